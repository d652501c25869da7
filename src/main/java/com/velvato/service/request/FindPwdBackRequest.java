/*
 * Collects the name, social number and phone number a user enters and turns exactly these three
 * into URL parameters; unlike most requests here it adds no timestamp or channel.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 找回密码，查询证书CN（/findpassword.action）
 */
public class FindPwdBackRequest implements UrlParam {
    private String name;
    private String socialno;
    private String phonenum;

    public void setName(String name) {
        this.name = name;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        // A fresh BasicUrlParam on every call lets getParam run repeatedly, each time using the
        // current field values.
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("name", name);
        param.addParam("socialno", socialno);
        param.addParam("phonenum", phonenum);
        return param.getParam();
    }
}
