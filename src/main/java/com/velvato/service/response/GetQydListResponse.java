/*
 * Converts the records array of a JSON response into a list of Qyd items, each built by Qyd.parse
 * and kept in array order.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;
import com.velvato.service.entity.Qyd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权益单列表
 */
public class GetQydListResponse {
    private List<Qyd> data = new ArrayList<Qyd>();

    public List<Qyd> getData() {
        return data;
    }

    public static GetQydListResponse parse(JSONObject json) throws ResponseDataException {
        try {
            GetQydListResponse ret = new GetQydListResponse();
            // getJSONArray is strict: a missing or non-array records fails the whole parse, while
            // an empty array gives an empty list and no error.
            JSONArray records = json.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                ret.data.add(Qyd.parse(records.getJSONObject(i)));
            }
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
