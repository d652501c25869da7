/*
 * Reads the single upload flag from a JSON reply into a new response object.
 */
package com.velvato.login.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 是否需要上传证件照片（"1"为需要）
 */
public class IfUploadPicResponse {
    private String ifUploadPic;

    public String getIfUploadPic() {
        return ifUploadPic;
    }

    public void setIfUploadPic(String ifUploadPic) {
        this.ifUploadPic = ifUploadPic;
    }

    public static IfUploadPicResponse parse(JSONObject json) throws ResponseDataException {
        try {
            IfUploadPicResponse ret = new IfUploadPicResponse();
            // optString does not throw for a missing key, so the catch only wraps errors such as a
            // null json, as ResponseDataException.
            ret.setIfUploadPic(json.optString("ifUploadPic"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
