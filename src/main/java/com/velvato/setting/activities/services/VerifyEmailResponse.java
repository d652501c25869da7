/*
 * Reads the mail field of an email-setting response into a holder; optString turns a missing key
 * into an empty string.
 */
package com.velvato.setting.activities.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 邮箱设置结果
 */
public class VerifyEmailResponse {
    private String mail;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public static VerifyEmailResponse parse(JSONObject json) throws ResponseDataException {
        try {
            VerifyEmailResponse ret = new VerifyEmailResponse();
            ret.setMail(json.optString("mail"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
