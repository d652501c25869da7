/*
 * Declares five private string fields and no methods to set or read them.
 */
package com.velvato.service.response;

/**
 * 证书绑定CN更新
 */
public class BindCertCNResponse {

    private String socialno;
    private String name;
    private String personid;
    private String mobilephone;
    private String sex;
}
