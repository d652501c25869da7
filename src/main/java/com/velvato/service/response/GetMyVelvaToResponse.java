/*
 * Pulls the name and social number from a JSON object into a small result holder; both use
 * optString, so absent keys become empty strings instead of errors.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 我的社保信息
 */
public class GetMyVelvaToResponse {
    private String name;
    private String socialno;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public static GetMyVelvaToResponse parse(JSONObject json) throws ResponseDataException {
        try {
            GetMyVelvaToResponse ret = new GetMyVelvaToResponse();
            ret.setName(json.optString("name"));
            ret.setSocialno(json.optString("socialno"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
