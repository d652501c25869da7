/*
 * Reads the outcome of an SMS-code check, a success flag and a message, from a JSON object, using
 * lenient opt accessors.
 */
package com.velvato.setting.activities.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 短信验证码校验结果
 */
public class MobileVerifyResponse {
    private boolean success;
    private String msg;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static MobileVerifyResponse parse(JSONObject json) throws ResponseDataException {
        try {
            MobileVerifyResponse ret = new MobileVerifyResponse();
            // optBoolean gives false for a missing key, so a response without success counts as a
            // failed check; the string "true" still reads as true.
            ret.setSuccess(json.optBoolean("success"));
            // Missing msg becomes an empty string, never null.
            ret.setMsg(json.optString("msg"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
