/*
 * Turns a phone number, social number and the SMS code the user typed, plus timestamp and channel,
 * into URL parameters for checking the code. The class is not final, and BindPhoneNumRequest
 * extends it without changes, so both share this exact parameter set.
 */
package com.velvato.setting.activities.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 校验短信验证码（/checkResMessage.action、/checkMessage.action）
 */
public class MobileVerifyRequest implements UrlParam {
    private String mobilephone;
    private String socialno;
    /**
     * code is kept as a String, so leading zeros in an entered code such as 0123 are preserved.
     */
    private String code;
    private String timestamp;
    private int channel;

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        // All five values are added on every call, none of them conditionally, and channel
        // defaults to 0.
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("mobilephone", mobilephone);
        param.addParam("socialno", socialno);
        param.addParam("code", code);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
