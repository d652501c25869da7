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
    private int pagenum;
    private String unittypecode;
    private String timestamp;
    private int channel;

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQrydate() {
        return qrydate;
    }

    public void setQrydate(String qrydate) {
        this.qrydate = qrydate;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public String getUnittypecode() {
        return unittypecode;
    }

    public void setUnittypecode(String unittypecode) {
        this.unittypecode = unittypecode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * 参数与缴费查询（GetPaymentRequest）相同，个人编号以 persionid 发送。
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("persionid", personid);
        param.addParam("socialno", socialno);
        param.addParam("pagenum", pagenum);
        param.addParam("type", type);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        param.addParam("qrydate", qrydate);
        param.addParam("unittypecode", unittypecode);
        return param.getParam();
    }
}
