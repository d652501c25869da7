/*
 * Collects the values for a certificate-binding request and turns them into a parameter string
 * through BasicUrlParam when getParam is called. Callers set the fields first, since getParam
 * reads them at call time; random and randomsign are stored and exposed by accessors but are not
 * part of the string getParam builds.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 本地证书绑定cn
 */
public class BindCertCNRequest implements UrlParam {
    private String phonenum;
    private String name;
    private String socialno;
    private String random;
    private String randomsign;
    private String scertcn;
    private String timestamp;
    /**
     * Primitive int, so it defaults to 0 and is added to the parameters even if never set.
     */
    private int channel;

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

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getRandomsign() {
        return randomsign;
    }

    public void setRandomsign(String randomsign) {
        this.randomsign = randomsign;
    }

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScertcn() {
        return scertcn;
    }

    public void setScertcn(String scertcn) {
        this.scertcn = scertcn;
    }

    /**
     * Adds six entries in a fixed order, socialno, name, scertcn, phonenum, timestamp, channel,
     * and returns BasicUrlParam's own result; the UnsupportedEncodingException is passed through
     * from BasicUrlParam.
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param =new BasicUrlParam();
        param.addParam("socialno",this.socialno);
        param.addParam("name",this.name);
        param.addParam("scertcn",this.scertcn);
        param.addParam("phonenum",this.phonenum);
        param.addParam("timestamp",this.timestamp);
        param.addParam("channel",this.channel);
        return param.getParam();
    }
}
