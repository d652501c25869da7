/*
 * Gathers the fields for a query request and builds its parameter string with BasicUrlParam in
 * getParam; every field except type is always added, while type is included only when it holds
 * text.
 */
package com.velvato.service.request;

import android.text.TextUtils;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 判断文件是否已经下载
 */
public class CheckIsApplyRequest implements UrlParam {
    private String socialno;
    private String persionid;
    private String timestamp;
    private String type;
    /**
     * Defaults to 0 when unset, and that value is still sent.
     */
    private int channel;
    private String unittypecode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public String getPersionid() {
        return persionid;
    }

    public void setPersionid(String persionid) {
        this.persionid = persionid;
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

    public String getUnittypecode() {
        return unittypecode;
    }

    public void setUnittypecode(String unittypecode) {
        this.unittypecode = unittypecode;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param=new BasicUrlParam();
        param.addParam("socialno",this.socialno);
        param.addParam("persionid",this.persionid);
        // TextUtils.isEmpty is true for null and for a zero-length string, so both omit the type
        // entry; only the one following line is conditional because the if has no braces, and a
        // line added after it without braces would run unconditionally.
        if (!TextUtils.isEmpty(type))
        param.addParam("type",this.type);
        param.addParam("timestamp",this.timestamp);
        param.addParam("channel",this.channel);
        param.addParam("unittypecode",this.unittypecode);
        return param.getParam();
    }
}
