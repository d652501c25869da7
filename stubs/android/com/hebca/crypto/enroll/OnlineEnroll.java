/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the client of the CA's online enrolment service. requestX posts the application form to
 * <url>apply.action (form item BusinessType says which business) and returns the CA's acceptance
 * number; doX makes the key in the logged-in device, posts a PKCS#10 request signed with it to
 * <url>issue.action and installs the certificate the CA issues. Answers use the envelope of
 * HttpHandler: {"success", "msg", "data"}.
 */
package com.hebca.crypto.enroll;

import android.content.Context;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Container;
import com.hebca.crypto.Device;
import com.hebca.crypto.exception.CryptoException;
import com.hebca.crypto.enroll.server.HttpHandler;
import com.hebca.crypto.enroll.server.request.BusinessType;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.util.Jca;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

import org.json.JSONObject;
import org2.bouncycastle.asn1.x500.X500NameBuilder;
import org2.bouncycastle.asn1.x500.style.BCStyle;
import org2.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org2.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org2.bouncycastle.util.encoders.Base64;

public class OnlineEnroll {

    private final String url;
    private final HttpHandler http;

    public OnlineEnroll(Context context, String url) {
        this.url = url == null || url.endsWith("/") ? url : url + "/";
        this.http = new HttpHandler(context);
    }

    public String requestNew(RequestForm form) throws CryptoException {
        return apply(BusinessType.doNew, form);
    }

    public String requestRenew(RequestForm form) throws CryptoException {
        return apply(BusinessType.doRenew, form);
    }

    public String requestRegain(RequestForm form) throws CryptoException {
        return apply(BusinessType.doRegain, form);
    }

    public String requestPostpone(RequestForm form) throws CryptoException {
        return apply(BusinessType.doPostpone, form);
    }

    /** Enrols the logged-in device for the application acceptNo; code and flag are not used by this CA. */
    public void doNew(String acceptNo, Device device, String code, String userName, boolean flag)
            throws CryptoException {
        enrol(acceptNo, device, userName);
    }

    public void doRenew(String acceptNo, Device device, String code, String userName, boolean flag)
            throws CryptoException {
        enrol(acceptNo, device, userName);
    }

    public void doRegain(String acceptNo, Device device, String code, String userName, boolean flag)
            throws CryptoException {
        enrol(acceptNo, device, userName);
    }

    /**
     * A new validity for the container's key: the CA certifies the same key again and the
     * certificate is replaced. With checkStartTime a certificate not yet valid is refused.
     */
    public void doPostpone(String acceptNo, String code, Container container, String certCN, boolean checkStartTime)
            throws CryptoException {
        Cert cert = container.getCert(true);
        if (checkStartTime && cert.getNotBefore().after(new Date())) {
            throw new OnlineException("证书尚未生效，不能延期");
        }
        Device device = container.getDevice();
        PrivateKey key = device.getPrivateKey(container.getName());
        device.installCert(container.getName(), key,
                issue(acceptNo, certCN, cert.getX509Certificate().getPublicKey(), key));
    }

    private String apply(String businessType, RequestForm form) throws CryptoException {
        form.SetStringItem("BusinessType", businessType);
        JSONObject data = http.doPost(url + "apply.action", form).getData();
        if (data == null || data.optString("acceptNo").length() == 0) {
            throw new OnlineException("CA未返回受理号");
        }
        return data.optString("acceptNo");
    }

    private void enrol(String acceptNo, Device device, String userName) throws CryptoException {
        KeyPair keys = device.generateKeyPair();
        device.installCert(null, keys.getPrivate(), issue(acceptNo, userName, keys.getPublic(), keys.getPrivate()));
    }

    /** The certificate chain the CA issues for the key, asked for with a PKCS#10 request. */
    private Certificate[] issue(String acceptNo, String userName, PublicKey publicKey, PrivateKey privateKey)
            throws CryptoException {
        RequestForm form = new RequestForm();
        form.SetStringItem("acceptNo", acceptNo);
        try {
            byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500NameBuilder().addRDN(BCStyle.CN, userName == null ? "" : userName).build(), publicKey)
                    .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(Jca.provider()).build(privateKey))
                    .getEncoded();
            form.SetStringItem("csr", Base64.toBase64String(csr));
        } catch (Exception e) {
            throw new CryptoException("证书请求生成失败", e);
        }
        JSONObject data = http.doPost(url + "issue.action", form).getData();
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", Jca.provider());
            return new Certificate[] {
                factory.generateCertificate(new ByteArrayInputStream(Base64.decode(data.getString("cert")))),
                factory.generateCertificate(new ByteArrayInputStream(Base64.decode(data.getString("caCert"))))
            };
        } catch (Exception e) {
            throw new OnlineException("CA返回的证书无效");
        }
    }
}
