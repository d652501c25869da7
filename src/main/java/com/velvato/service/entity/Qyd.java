/*
 * Holds one record of five text fields read from a JSON object; parse builds a fresh instance and
 * fills every field from the key of the same name, and the setters let callers change any value
 * afterwards.
 */
package com.velvato.service.entity;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 企业退
 */
public class Qyd {
    private String cbdate;
    private String year;
    private String username;
    private String unitname;
    private String retire;

    public String getCbdate() {
        return cbdate;
    }

    public void setCbdate(String cbdate) {
        this.cbdate = cbdate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public String getRetire() {
        return retire;
    }

    public void setRetire(String retire) {
        this.retire = retire;
    }

    /**
     * Each key is read with optString, so an absent key leaves that field as an empty string
     * instead of failing; an exception such as a NullPointerException from a null jsonObject is
     * rethrown wrapped in ResponseDataException.
     */
    public static Qyd parse(JSONObject jsonObject) throws ResponseDataException {
        Qyd qyd=new Qyd();
        try {
           qyd.setUsername(jsonObject.optString("username"));
            qyd.setUnitname(jsonObject.optString("unitname"));
            qyd.setYear(jsonObject.optString("year"));
            qyd.setRetire(jsonObject.optString("retire"));
            qyd.setCbdate(jsonObject.optString("cbdate"));
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
        return qyd;
    }
}
