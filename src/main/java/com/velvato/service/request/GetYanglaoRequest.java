/*
 * Holds the inputs for a request and turns two of them into a parameter string through
 * BasicUrlParam; idCard, random and randomsign are kept with accessors but never added by
 * getParam.
 */
package com.velvato.service.request;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

/**
 * 提交查询养老金列表
 */
public class GetYanglaoRequest implements UrlParam {
    private String random;
    private String randomsign;
    private String idCard;
    private String socialno;
    /**
     * Spelled falg here and in its accessors, yet sent under the key flag by getParam.
     */
    private String falg;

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

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public String getFalg() {
        return falg;
    }

    public void setFalg(String falg) {
        this.falg = falg;
    }

    /**
     * Adds socialno first and then flag, using the field values as they are at call time.
     */
    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param=new BasicUrlParam();
        param.addParam("socialno", socialno);
        param.addParam("flag", falg);
        return param.getParam();
    }
}
