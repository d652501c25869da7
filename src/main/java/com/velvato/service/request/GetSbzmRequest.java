/*
 * Holds the applicant's social number, name, persionid and query settings for a social-insurance
 * certificate request, and turns them into URL parameters when getParam is called.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 申请社保证明，获取pdf文件的链接（/applyCertificate.action）
 */
public class GetSbzmRequest implements UrlParam {
    private String socialno;
    /**
     * name is not encoded in this class; the UnsupportedEncodingException that getParam declares
     * can only come from the BasicUrlParam calls.
     */
    private String name;
    private String persionid;
    private String type;
    private String unittypecode;
    private String timestamp;
    private int channel;

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersionid(String persionid) {
        this.persionid = persionid;
    }

    public void setType(String type) {
        this.type = type;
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

    @Override
    public String getParam() throws UnsupportedEncodingException {
        // Each call builds a new BasicUrlParam, so a field changed between calls shows up in the
        // next result, while earlier returned strings stay as they were.
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("socialno", socialno);
        param.addParam("name", name);
        param.addParam("persionid", persionid);
        param.addParam("type", type);
        param.addParam("unittypecode", unittypecode);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        // Parameters are added with no checks, so a null field reaches addParam as null.
        return param.getParam();
    }
}
