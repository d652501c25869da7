/*
 * A plain holder for a success flag and a message, with getters and setters and no parsing of its
 * own.
 */
package com.velvato.wk.bean;

/**
 * certBind.action 的返回
 */
public class BindCertBean {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
