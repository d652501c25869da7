/*
 * Reads an update-check JSON object into four fields using only opt accessors, so a missing key
 * never fails the parse and yields a default instead.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 检查软件更新的结果
 */
public class CheckUpdateResponse {
    private int isUpdate;
    private int forceUpdate;
    private String description;
    private String downloadURL;

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * isUpdate 为1时有新版本；forceUpdate 为0时可以稍后更新。
     */
    public static CheckUpdateResponse parse(JSONObject json) throws ResponseDataException {
        try {
            CheckUpdateResponse ret = new CheckUpdateResponse();
            // optInt gives 0 for a missing or non-numeric key, so an empty object reads as
            // isUpdate 0 and forceUpdate 0; a numeric string such as "1" is still read as 1.
            ret.setIsUpdate(json.optInt("isUpdate"));
            ret.setForceUpdate(json.optInt("forceUpdate"));
            // optString falls back to an empty string, so after parse description and downloadURL
            // are never null.
            ret.setDescription(json.optString("description"));
            ret.setDownloadURL(json.optString("downloadURL"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
