/*
 * Collects registration data, namely social number, name and phone number, plus timestamp and
 * channel, and turns them into URL parameters through a fresh BasicUrlParam each time getParam
 * runs.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 用户注册（/regUser.action）
 */
public class RegistRequest implements UrlParam {
    private String socialno;
    private String name;
    /**
     * phonenum gets no format check; FindPwdBackRequest uses the same key name, while the SMS
     * requests use mobilephone.
     */
    private String phonenum;
    private String timestamp;
    private int channel;

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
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
        param.addParam("socialno", socialno);
        param.addParam("name", name);
        param.addParam("phonenum", phonenum);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
