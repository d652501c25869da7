/*
 * Packs a certificate identifier, a timestamp and a channel into URL parameters for certificate
 * login; the setters only store, and the values are read only when getParam runs.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 用证书登录（/login.action）
 */
public class LoginRequest implements UrlParam {
    private String cert;
    /**
     * timestamp comes from the caller and is not checked here; this request carries no separate
     * random value field.
     */
    private String timestamp;
    private int channel;

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * cert 为证书的CN（GIVENNAME）。
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("cert", cert);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
