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
    private int channel;

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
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

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("socialno", socialno);
        param.addParam("timestamp", timestamp);
        param.addParam("channel", channel);
        return param.getParam();
    }
}
