package com.velvato.prove.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 申请社保证明的结果
 */
public class ApplyPdfSbzmResponse {
    public static ApplyPdfSbzmResponse parse(JSONObject json) throws ResponseDataException {
        try {
            ApplyPdfSbzmResponse ret = new ApplyPdfSbzmResponse();
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
