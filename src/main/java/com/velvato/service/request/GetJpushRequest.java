/*
 * Turns socialno, timestamp and channel into URL parameters for the push-setting query, using a
 * new BasicUrlParam on each getParam call.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 查询是否接收推送（/getJpush.action）
 */
public class GetJpushRequest implements UrlParam {
    private String socialno;
    private String timestamp;
    /**
     * channel is a primitive int, so it defaults to 0 and is always added.
     */
    private int channel;

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("socialno", socialno);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
