/*
 * Carries a socialno plus random and randomsign values, but getParam builds a parameter string
 * from socialno alone, so the other two are only held for callers that read them back.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 查询我的社保信息
 */
public class GetMyVelvatoRequest implements UrlParam {

    private String random;
    private String randomsign;
    private String socialno;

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

    /**
     * Returns BasicUrlParam's string for the single socialno entry; changing random or randomsign
     * does not alter it.
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param=new BasicUrlParam();
        param.addParam("socialno",this.socialno);
        return param.getParam();
    }
}
