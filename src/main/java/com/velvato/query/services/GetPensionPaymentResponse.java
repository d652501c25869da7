/*
 * Parses one page of pension payment JSON: total is copied as text, and each element of the
 * records array becomes a PensionPaymentEntity appended in order to the data list.
 */
package com.velvato.query.services;

import com.hebca.crypto.enroll.server.ResponseDataException;
import com.velvato.query.models.PensionPaymentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 养老缴费明细
 */
public class GetPensionPaymentResponse {
    private String total;
    private List<PensionPaymentEntity> data = new ArrayList<PensionPaymentEntity>();

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<PensionPaymentEntity> getData() {
        return data;
    }

    /**
     * total 为总条数（每页10条），records 为本页记录
     */
    public static GetPensionPaymentResponse parse(JSONObject json) throws ResponseDataException {
        try {
            GetPensionPaymentResponse ret = new GetPensionPaymentResponse();
            // total is read leniently and becomes an empty string when absent; records is read
            // strictly, so its absence stops the parse.
            ret.setTotal(json.optString("total"));
            JSONArray records = json.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                ret.data.add(PensionPaymentEntity.parse(records.getJSONObject(i)));
            }
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
