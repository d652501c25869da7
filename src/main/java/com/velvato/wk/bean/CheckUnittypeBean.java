/*
 * Holds a success flag and a list of unit entries; there is no parse method, so the fields are
 * filled through setters from outside.
 */
package com.velvato.wk.bean;

import java.util.List;

/**
 * getunitname.action 的返回：一个证书对应多个单位时 success 为 true，data 为单位列表
 */
public class CheckUnittypeBean {

    private boolean success;
    /**
     * data is not initialized, so getData returns null until setData is called.
     */
    private List<DataBean> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * DataBean is static, so entries can be made without an enclosing CheckUnittypeBean instance.
     */
    public static class DataBean {
        private String unitname;
        private String unittypecode;
        private String persionid;

        public String getUnitname() {
            return unitname;
        }

        public void setUnitname(String unitname) {
            this.unitname = unitname;
        }

        public String getUnittypecode() {
            return unittypecode;
        }

        public void setUnittypecode(String unittypecode) {
            this.unittypecode = unittypecode;
        }

        public String getPersionid() {
            return persionid;
        }

        public void setPersionid(String persionid) {
            this.persionid = persionid;
        }
    }
}
