/*
 * A request that carries a social security number and a name as the URL parameters "socialno" and
 * "name".
 */
package com.velvato.prove.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

public class ApplyPdfSbzmRequest implements UrlParam {

    private String socialno;//社会保障号码
    private String name;//姓名

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("socialno",socialno);
        param.addParam("name",name);
        return param.getParam();
    }
}
