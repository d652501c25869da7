/*
 * A request that carries a certificate name, a delivery method, a certificate year and a
 * certificate type as four URL parameters.
 */
package com.velvato.prove.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

public class SendEmailUrlRequest implements UrlParam {

    private String cert;//证书名
    private String sendtype;//送达方式
    private String year;//证明年度
    private String type;//证明类型

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getSendtype() {
        return sendtype;
    }

    public void setSendtype(String sendtype) {
        this.sendtype = sendtype;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        // The wire key for cert is "certcn", not the field name. The other three keys match their
        // field names.
        param.addParam("certcn",cert);
        param.addParam("sendtype",sendtype);
        param.addParam("year",year);
        param.addParam("type",type);
        return param.getParam();
    }
}
