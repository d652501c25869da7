/*
 * Parses a send reply by ignoring its JSON content and returning a new, empty result object.
 */
package com.velvato.prove.services;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 发送邮件的结果
 */
public class SendEmailResponse {
    public static SendEmailResponse parse(JSONObject json) throws ResponseDataException {
        try {
            return new SendEmailResponse();
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
