/*
 * Carries the fields for requesting a rights-form PDF link. The caller fills them through setters,
 * and getParam copies all eight into a new BasicUrlParam in a fixed order and returns its string.
 * Setters only store, so any field left unset reaches addParam as its default: null for strings, 0
 * for channel.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 获取权益单pdf文件的链接（/viewRightsForm.action）
 */
public class GetPdfUrlRequest implements UrlParam {
    private String socialno;
    private String personid;
    private String type;
    private String retire;
    /**
     * year is kept as a String and passed through unchanged; no range or format check happens
     * here.
     */
    private String year;
    private String unittypecode;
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

    public void setRetire(String retire) {
        this.retire = retire;
    }

    public void setYear(String year) {
        this.year = year;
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
     * 个人编号与其他请求一样以 persionid 发送。
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("socialno", socialno);
        param.addParam("persionid", personid);
        param.addParam("type", type);
        param.addParam("retire", retire);
        param.addParam("year", year);
        param.addParam("unittypecode", unittypecode);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        // Values are added without validation or trimming, so an empty string from a setter is
        // passed on as it is.
        return param.getParam();
    }
}
