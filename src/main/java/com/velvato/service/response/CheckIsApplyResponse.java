/*
 * Holds two flags and a file name read from a JSON object by parse, which builds a new instance on
 * each call.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 是否已经下载模板
 */
public class CheckIsApplyResponse {
    private boolean exist;
    private boolean hasdata;
    private String filename;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isHasdata() {
        return hasdata;
    }

    public void setHasdata(boolean hasdata) {
        this.hasdata = hasdata;
    }

    /**
     * exist and hasdata use optBoolean, so a missing key gives false, but filename uses getString,
     * which throws JSONException when the key is absent; that exception is rewrapped as
     * ResponseDataException, making filename the one required key.
     */
    public static CheckIsApplyResponse parse(JSONObject jsonObject) throws ResponseDataException {

        CheckIsApplyResponse response=new CheckIsApplyResponse();
        try {
            response.setExist(jsonObject.optBoolean("exist"));
            response.setFilename(jsonObject.getString("filename"));
            response.setHasdata(jsonObject.optBoolean("hasdata"));
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
        return response;
    }
}
