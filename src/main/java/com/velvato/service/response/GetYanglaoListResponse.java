/*
 * Holds ten fields for one result read from JSON; parse fills seven text fields from keys of the
 * same name, except workdate, which comes from the insureddate key. success, flag and id are never
 * touched by parse, so they keep false, 0 and null until a caller uses their setters.
 */
package com.velvato.service.response;

import com.hebca.crypto.enroll.server.ResponseDataException;

import org.json.JSONObject;

/**
 * 返回的养老金数据
 */
public class GetYanglaoListResponse {
    private boolean success;
    private int flag;
    private String id;
    private String name;
    private String workdate;
    private String paymonths;
    private String arrmonths;
    private String retiredate;
    private String m_pension;
    private String storage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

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
     * Every read uses optString, so a missing key gives an empty string rather than an exception,
     * and the catch only rewraps failures such as a null jsonObject into ResponseDataException.
     */
    public static GetYanglaoListResponse parse(JSONObject jsonObject) throws ResponseDataException {

        GetYanglaoListResponse response=new GetYanglaoListResponse();
        try {

            // The order of these setter calls does not matter, as each writes a separate field.
            response.setArrmonths(jsonObject.optString("arrmonths"));
            response.setM_pension(jsonObject.optString("m_pension"));
            response.setName(jsonObject.optString("name"));
            response.setPaymonths(jsonObject.optString("paymonths"));
            response.setRetiredate(jsonObject.optString("retiredate"));
            response.setStorage(jsonObject.optString("storage"));
            // The JSON key differs from the field name: workdate is filled from insureddate, so a
            // JSON object carrying only a workdate key leaves this field as an empty string.
            response.setWorkdate(jsonObject.optString("insureddate"));
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
        return response;
    }
}
