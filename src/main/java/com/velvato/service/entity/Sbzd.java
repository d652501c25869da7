/*
 * Holds one record of five text fields taken from a JSON object, with parse creating a new
 * instance and copying each key of the same name into it; all values stay strings, so numbers such
 * as paybase are not checked or converted.
 */
package com.velvato.service.entity;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 社保证大基本信息
 */
public class Sbzd {
    private String id;
    private String year;
    private String months;
    private String paybase;
    private String handlingunit;

    public String getPaybase() {
        return paybase;
    }

    public void setPaybase(String paybase) {
        this.paybase = paybase;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getHandlingunit() {
        return handlingunit;
    }

    public void setHandlingunit(String handlingunit) {
        this.handlingunit = handlingunit;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A missing key yields an empty string via optString rather than an exception; only a failure
     * such as a null jsonObject reaches the catch, which rewraps it as ResponseDataException.
     */
    public static Sbzd parse(JSONObject jsonObject) throws ResponseDataException {
        Sbzd sbzd=new Sbzd();
        try {
            sbzd.setId(jsonObject.optString("id"));
            sbzd.setYear(jsonObject.optString("year"));
            sbzd.setMonths(jsonObject.optString("months"));
            sbzd.setPaybase(jsonObject.optString("paybase"));
            sbzd.setHandlingunit(jsonObject.optString("handlingunit"));
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
        return sbzd;
    }
}
