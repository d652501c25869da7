/*
 * Builds a GetPensionTreatmentResponse from JSON by reading total as a string and converting every
 * records element with PensionTreatmentEntity.parse; callers get either a complete result or a
 * ResponseDataException.
 */
package com.velvato.query.services;

import com.hebca.crypto.enroll.server.ResponseDataException;
import com.velvato.query.models.PensionTreatmentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 养老待遇明细
 */
public class GetPensionTreatmentResponse {
    private String total;
    /**
     * Starts empty and grows only inside parse; an empty records array leaves it empty, even when
     * total holds nonzero text.
     */
    private List<PensionTreatmentEntity> data = new ArrayList<PensionTreatmentEntity>();

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<PensionTreatmentEntity> getData() {
        return data;
    }

    /**
     * total 为总条数（每页10条），records 为本页记录
     */
    public static GetPensionTreatmentResponse parse(JSONObject json) throws ResponseDataException {
        try {
            GetPensionTreatmentResponse ret = new GetPensionTreatmentResponse();
            ret.setTotal(json.optString("total"));
            JSONArray records = json.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                ret.data.add(PensionTreatmentEntity.parse(records.getJSONObject(i)));
            }
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
