/*
 * Holds the parsed reply of a certificate upload: an integer status, a message, and a list of user
 * records. Each record has a certificate common name, a user name, a phone and an ID card number.
 * Values go in through setters and come back through getters, unchecked and unconverted. Fields
 * left unset keep Java's defaults: status 0 and null for the rest. So getData returns null when no
 * list was set.
 */
package com.velvato.wk.bean;

import java.util.List;

/**
 * certUpload.action 的返回：status 为 0 表示成功，data 为上传的证书对应的用户
 */
public class UploadKeystoreBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One user record per entry of data. All four fields are strings and stay null unless their
     * setter is called.
     */
    public static class DataBean {
        private String certCn;
        private String username;
        private String phone;
        private String idCard;

        public String getCertCn() {
            return certCn;
        }

        public void setCertCn(String certCn) {
            this.certCn = certCn;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }
    }
}
