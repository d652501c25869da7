/*
 * Turns a verify-code server reply into a response object; parse reads nothing from the JSON and
 * wraps any failure while constructing it in ResponseDataException.
 */
package com.velvato.setting.activities.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

public class GetVerifyCodeResponse {
    public static GetVerifyCodeResponse parse(JSONObject json) throws
            ResponseDataException {
        try {
            return new GetVerifyCodeResponse();
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
