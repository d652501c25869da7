/*
 * Turns a mobile number plus timestamp and channel into URL parameters for requesting an SMS code;
 * the setters only store, and getParam reads the fields in one pass.
 */
package com.velvato.setting.activities.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 获取短信验证码（/sendMessage.action）
 */
public class GetVerifyCodeRequest implements UrlParam {
    /**
     * The key is mobilephone, the same key MobileVerifyRequest sends, so both steps carry the
     * number under one name.
     */
    private String mobilephone;
    private String timestamp;
    private int channel;

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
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
        param.addParam("mobilephone", mobilephone);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
