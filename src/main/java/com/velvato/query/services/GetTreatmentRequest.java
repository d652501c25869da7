/*
 * Holds the fields of a benefit-detail query and turns them into a URL parameter string through
 * BasicUrlParam when getParam is called. The setters only store values, so every field must be set
 * before getParam; unset strings stay null and the two int fields stay 0.
 */
package com.velvato.query.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 查询待遇明细（/getPensionTreatment.action）
 */
public class GetTreatmentRequest implements UrlParam {
    private String socialno;
    private String personid;
    private String type;
    private String qrydate;
    /**
     * pagenum is a primitive int, so a request built without setPagenum still carries a page
     * number of 0.
     */
    private int pagenum;
    private String unittypecode;
    /**
     * timestamp is stored exactly as given; this class neither generates nor encrypts it.
     */
    private String timestamp;
    private int channel;

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setQrydate(String qrydate) {
        this.qrydate = qrydate;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void setUnittypecode(String unittypecode) {
        this.unittypecode = unittypecode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * 参数与缴费查询（GetPaymentRequest）相同，个人编号以 persionid 发送。
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        // A new BasicUrlParam is made on each call, so the result always reflects the current
        // field values.
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("persionid", personid);
        param.addParam("socialno", socialno);
        param.addParam("pagenum", pagenum);
        param.addParam("type", type);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        param.addParam("qrydate", qrydate);
        param.addParam("unittypecode", unittypecode);
        // Any UnsupportedEncodingException raised while building the string passes straight out of
        // getParam.
        return param.getParam();
    }
}
