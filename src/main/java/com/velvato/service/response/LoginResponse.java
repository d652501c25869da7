/*
 * Holds the nine text fields of a login result, each copied by parse from the JSON key of the same
 * name into a new instance, and afterwards read or replaced through the accessors. All values are
 * strings, including sex and unittypecode, so no conversion or range check happens here.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 登陆返回参数
 */
public class LoginResponse {
    private String personid;
    private String name;
    private String socialno;
    private String mobilephone;
    private String sex;
    private String mail;
    private String jpush;
    private String unittypecode;
    /**
     * Read from the camel-case key certType while every other key is all lower case, so the JSON
     * key must match that exact spelling.
     */
    private String certType;

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSocialno() {
        return socialno;
    }

    public void setSocialno(String socialno) {
        this.socialno = socialno;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUnittypecode() {
        return unittypecode;
    }

    public void setUnittypecode(String unittypecode) {
        this.unittypecode = unittypecode;
    }

    public String getJpush() {
        return jpush;
    }

    public void setJpush(String jpush) {
        this.jpush = jpush;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    /**
     * optString returns an empty string for any absent key, so a login result missing, for
     * example, mail still parses with mail set to an empty string; only failures such as a null
     * jsonObject reach the catch and are rewrapped as ResponseDataException.
     */
    public static LoginResponse parse(JSONObject jsonObject) throws ResponseDataException {

        LoginResponse response=new LoginResponse();
        try {
                                // Values are stored as returned, with no trimming.
                                response.setPersonid(jsonObject.optString("personid"));
                                response.setName(jsonObject.optString("name"));
                               response.setSocialno(jsonObject.optString("socialno"));
                                response.setMobilephone(jsonObject.optString("mobilephone"));
                                response.setSex(jsonObject.optString("sex"));
                                response.setMail(jsonObject.optString("mail"));
                                response.setJpush(jsonObject.optString("jpush"));
                                response.setUnittypecode(jsonObject.optString("unittypecode"));
            response.setCertType(jsonObject.optString("certType"));
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
        return response;
    }
}
