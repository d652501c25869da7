/*
 * Parses one page of work-injury payment records from a JSON reply. total is kept as its raw
 * string, and each element of records becomes an entity appended to data in order.
 */
package com.velvato.query.services;

import com.hebca.crypto.enroll.server.ResponseDataException;
import com.velvato.query.models.GongshangPaymentEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工伤缴费明细
 */
public class GetGongsPaymentResponse {
    private String total;
    private List<GongshangPaymentEntity> data = new ArrayList<GongshangPaymentEntity>();

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<GongshangPaymentEntity> getData() {
        return data;
    }

    /**
     * total 为总条数（每页10条），records 为本页记录
     */
    public static GetGongsPaymentResponse parse(JSONObject json) throws ResponseDataException {
        try {
            GetGongsPaymentResponse ret = new GetGongsPaymentResponse();
            ret.setTotal(json.optString("total"));
            // getJSONArray throws when records is missing, unlike optString for total. A reply
            // without records therefore fails as a whole with ResponseDataException rather than
            // giving an empty list.
            JSONArray records = json.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                ret.data.add(GongshangPaymentEntity.parse(records.getJSONObject(i)));
            }
            return ret;
        } catch (Exception e) {
            throw new ResponseDataException(e);
        }
    }
}
