/*
 * Builds the query string for asking whether an identity photo must be uploaded. Callers set the
 * two fields, then getParam serialises them.
 */
package com.velvato.login.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 是否需要上传证件照片（/ifUploadPic.action）
 */
public class IfUploadPicRequest implements UrlParam {
    private String timestamp;
    private int channel;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        // Fields never set are passed as they stand: a null timestamp and channel 0.
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
