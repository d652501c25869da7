/*
 * Sends the push-receive choice for one social number: the setters store the values, and getParam
 * adds jpush, socialno, timestamp and channel in that order to a new BasicUrlParam.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 设置是否接收推送（/setJpush.action）
 */
public class SetupJpushRequest implements UrlParam {
    /**
     * jpush is a String, not a boolean; nothing here limits its values, so whatever the caller
     * sets is passed unchanged to addParam.
     */
    private String jpush;
    private String socialno;
    private String timestamp;
    private int channel;

    public void setJpush(String jpush) {
        this.jpush = jpush;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("jpush", jpush);
        param.addParam("socialno", socialno);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
