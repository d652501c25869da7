/*
 * Reply parser that reads nothing from the JSON. It only gives callers a new, empty result object.
 */
package com.velvato.prove.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 申请社保证明的结果
 */
public class ApplyPdfSbzmResponse {
    public static ApplyPdfSbzmResponse parse(JSONObject json) throws ResponseDataException {
        try {
            return new ApplyPdfSbzmResponse();
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
