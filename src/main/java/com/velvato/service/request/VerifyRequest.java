/*
 * Holds a certificate and a signature value and, in getParam, adds them to a BasicUrlParam as cert
 * then randomsign and returns its parameter string.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 证书验证信息
 */
public class VerifyRequest implements UrlParam {
    private String cert;
    private String randomsign;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getRandomsign() {
        return randomsign;
    }

    public void setRandomsign(String randomsign) {
        this.randomsign = randomsign;
    }

    /**
     * Both fields are added even if never set, and no check is made here on their content.
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param=new BasicUrlParam();
        param.addParam("cert",this.cert);
        param.addParam("randomsign", this.randomsign);
        return param.getParam();
    }
}
