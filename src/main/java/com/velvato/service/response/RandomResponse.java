/*
 * Wraps the single value read from a JSON response, randomcode, and exposes it through a getter.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 登录签名用的随机数
 */
public class RandomResponse {
    private String randomcode;

    public String getRandomcode() {
        return randomcode;
    }

    public void setRandomcode(String randomcode) {
        this.randomcode = randomcode;
    }

    public static RandomResponse parse(JSONObject json) throws ResponseDataException {
        try {
            RandomResponse ret = new RandomResponse();
            // getString, unlike the optString used in the other parsers, throws when randomcode is
            // missing, so an absent value fails the parse instead of yielding an empty string.
            ret.setRandomcode(json.getString("randomcode"));
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
