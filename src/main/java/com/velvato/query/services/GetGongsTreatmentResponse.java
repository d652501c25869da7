/*
 * Turns one JSON result page into a holder with a total string and a list of
 * GongshangTreatmentEntity objects, one per records element, kept in array order.
 */
package com.velvato.query.services;

import com.hebca.crypto.enroll.server.ResponseDataException;
import com.velvato.query.models.GongshangTreatmentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工伤待遇明细
 */
public class GetGongsTreatmentResponse {
    private String total;
    /**
     * The list is created with the object and only appended to; getData hands out this same list,
     * not a copy.
     */
    private List<GongshangTreatmentEntity> data = new ArrayList<GongshangTreatmentEntity>();

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<GongshangTreatmentEntity> getData() {
        return data;
    }

    /**
     * total 为总条数（每页10条），records 为本页记录
     */
    public static GetGongsTreatmentResponse parse(JSONObject json) throws ResponseDataException {
        try {
            GetGongsTreatmentResponse ret = new GetGongsTreatmentResponse();
            // optString cannot throw, so a missing total leaves an empty string, but a missing
            // records array makes getJSONArray throw.
            ret.setTotal(json.optString("total"));
            JSONArray records = json.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                ret.data.add(GongshangTreatmentEntity.parse(records.getJSONObject(i)));
            }
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
