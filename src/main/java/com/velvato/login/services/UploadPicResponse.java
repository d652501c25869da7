/*
 * Reads the upload result flag from a JSON reply into a new response object, wrapping any failure.
 */
package com.velvato.login.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 上传证件照片的结果（"1"为成功）
 */
public class UploadPicResponse {
    private String flag;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public static UploadPicResponse parse(JSONObject json) throws ResponseDataException {
        try {
            UploadPicResponse ret = new UploadPicResponse();
            // A missing key does not throw here; the catch covers errors such as a null json.
            ret.setFlag(json.optString("flag"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
