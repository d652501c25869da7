/*
 * Holds eight text fields for one record read from JSON; parse creates an instance and copies
 * seven of them from keys of the same name, while id is filled only through its setter. Every
 * value is kept as a string, so dates and month counts are neither validated nor converted.
 */
package com.velvato.service.entity;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 查询养老金基本信息
 */
public class Yanglao {
    /**
     * Not read by parse, so it stays null unless setId is called.
     */
    private String id;
    private String name;
    private String workdate;
    private String paymonths;
    private String arrmonths;
    private String retiredate;
    /**
     * Filled from the JSON key m_pension; the underscore matches that key and the accessor names.
     */
    private String m_pension;
    private String storage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorkdate() {
        return workdate;
    }

    public void setWorkdate(String workdate) {
        this.workdate = workdate;
    }

    public String getPaymonths() {
        return paymonths;
    }

    public void setPaymonths(String paymonths) {
        this.paymonths = paymonths;
    }

    public String getArrmonths() {
        return arrmonths;
    }

    public void setArrmonths(String arrmonths) {
        this.arrmonths = arrmonths;
    }

    public String getRetiredate() {
        return retiredate;
    }

    public void setRetiredate(String retiredate) {
        this.retiredate = retiredate;
    }

    public String getM_pension() {
        return m_pension;
    }

    public void setM_pension(String m_pension) {
        this.m_pension = m_pension;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * optString gives an empty string for any absent key, so a partial JSON object still produces
     * an instance; the try block only rewraps failures such as a null jsonObject into
     * ResponseDataException.
     */
    public static Yanglao parse(JSONObject jsonObject) throws ResponseDataException {
        Yanglao yanglao=new Yanglao();
        try {
           yanglao.setArrmonths(jsonObject.optString("arrmonths"));
            yanglao.setM_pension(jsonObject.optString("m_pension"));
            yanglao.setName(jsonObject.optString("name"));
            yanglao.setPaymonths(jsonObject.optString("paymonths"));
            yanglao.setRetiredate(jsonObject.optString("retiredate"));
            yanglao.setStorage(jsonObject.optString("storage"));
            yanglao.setWorkdate(jsonObject.optString("workdate"));
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
        return yanglao;
    }
}
