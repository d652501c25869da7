/*
 * Turns the records array of a JSON object into a list of SocialSecurityEntity values in array
 * order, each built by SocialSecurityEntity.parse.
 */
package com.velvato.service.response;

import com.velvato.query.models.SocialSecurityEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询社保证大基本信息列表
 */
public class GetSbzdBaseInfoResponse {
  /**
   * Starts as an empty list, so getData returns an empty list when records is empty, unless
   * setData replaced it.
   */
  private List<SocialSecurityEntity> data = new ArrayList<>();

  public List<SocialSecurityEntity> getData() {
    return data;
  }

  public void setData(List<SocialSecurityEntity> data) {
    this.data = data;
  }

  public static GetSbzdBaseInfoResponse parse(JSONObject jsonObject) throws Exception {
    GetSbzdBaseInfoResponse response=new GetSbzdBaseInfoResponse();
    // A missing records key throws here, and the exception propagates unwrapped.
    JSONArray records = jsonObject.getJSONArray("records");
    if(records!=null && records.length()>0) {
      for (int i = 0; i < records.length(); i++) {
        JSONObject object = records.getJSONObject(i);
        SocialSecurityEntity entity = SocialSecurityEntity.parse(object);
        response.data.add(entity);
      }
    }

    return response;
  }
}
