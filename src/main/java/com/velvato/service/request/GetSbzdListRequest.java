/*
 * Builds the parameter string for the social-bill query from the values stored by its setters,
 * adding them to a fresh BasicUrlParam in a fixed order and returning the result.
 */
package com.velvato.service.request;

import android.text.TextUtils;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 查询社保账单基本信息（/getSocialBill.action）
 */
public class GetSbzdListRequest implements UrlParam {
    private String socialno;
    private String persionid;
    private String unittypecode;
    private String type;
    private String timestamp;
    /**
     * channel is a primitive int, so it is 0 until set and, unlike type, is always added.
     */
    private int channel;

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setPersionid(String persionid) {
        this.persionid = persionid;
    }

    public void setUnittypecode(String unittypecode) {
        this.unittypecode = unittypecode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * type（1养老，2工伤）只在设置了时才发送。
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("socialno", socialno);
        param.addParam("persionid", persionid);
        param.addParam("unittypecode", unittypecode);
        // TextUtils.isEmpty treats null and an empty string alike, so both leave the type key out;
        // a whitespace-only value such as " " is not empty and is added.
        if (!TextUtils.isEmpty(type)) {
            param.addParam("type", type);
        }
        // timestamp and channel are added whether or not type was, so skipping type changes only
        // which keys appear.
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
