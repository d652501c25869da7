/*
 * Holds a certificate CN, a type code and an email address and turns them into URL parameters
 * through BasicUrlParam, sending the address only for type 1.
 */
package com.velvato.setting.activities.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

public class VerifyEmailUrlRequest implements UrlParam {
    private String cert;// 证书CN
    private String dotype;// 类型（"1"时附带邮箱）
    private String mail;// 邮箱

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getDotype() {
        return dotype;
    }

    public void setDotype(String dotype) {
        this.dotype = dotype;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    @Override
    public String getParam() throws UnsupportedEncodingException {
        BasicUrlParam param = new BasicUrlParam();
        param.addParam("certcn", cert);
        param.addParam("dotype", dotype);
        // Only the exact string 1 adds mail; for example dotype 2 or null yields just certcn and
        // dotype, and mail is ignored even if set.
        if ("1".equals(dotype)) {
            param.addParam("mail", mail);
        }
        return param.getParam();
    }

}
