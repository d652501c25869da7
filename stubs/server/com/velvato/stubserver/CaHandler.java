/*
 * Stand-in for the CA's online enrolment service that the com.hebca enrolment client
 * (OnlineEnroll) and the app (certDelete2.action) call, mounted at /ca/interface/. It holds its
 * own SM2 CA key, made at start, keeps the applications and the certificates it issues, and
 * answers in the envelope {"success", "msg", "data"}:
 *   apply.action        form BusinessType (new, renew, regain, postpone) and the application's
 *                       items -> data.acceptNo
 *   issue.action        acceptNo, csr (Base64 PKCS#10, SM3withSM2) -> data.cert, data.caCert:
 *                       subject CN = the applicant's name, GIVENNAME = the user id (certCN),
 *                       issuer CN containing "SM2"
 *   certDelete2.action  certcn, delreason -> revokes the user id's certificates
 */
package com.velvato.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org2.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x500.X500NameBuilder;
import org2.bouncycastle.asn1.x500.style.BCStyle;
import org2.bouncycastle.asn1.x509.BasicConstraints;
import org2.bouncycastle.asn1.x509.Extension;
import org2.bouncycastle.asn1.x509.KeyUsage;
import org2.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org2.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org2.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org2.bouncycastle.pkcs.PKCS10CertificationRequest;
import org2.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org2.bouncycastle.util.encoders.Base64;

public class CaHandler implements HttpHandler {

    private static final String BC2 = BouncyCastleProvider.PROVIDER_NAME;
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    /** An application: its business, the user id and the applicant's name; used once. */
    private static class Application {
        String type;
        String certCN;
        String name;
        boolean used;
    }

    /** A certificate issued, with the user id it was issued to. */
    private static class Issued {
        String certCN;
        String name;
        X509Certificate cert;
        boolean revoked;
    }

    private final SecureRandom random = new SecureRandom();
    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final Map<String, Application> applications = new HashMap<String, Application>();
    private final List<Issued> issued = new ArrayList<Issued>();
    private long acceptSeq;

    public CaHandler() {
        if (Security.getProvider(BC2) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC2);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair keys = generator.generateKeyPair();
            caKey = keys.getPrivate();
            X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN")
                    .addRDN(BCStyle.O, "velvato stand-in").addRDN(BCStyle.CN, "Stand-in SM2 CA").build();
            Date now = new Date();
            caCert = new JcaX509CertificateConverter().setProvider(BC2).getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now.getTime() - 3600000L),
                            new Date(now.getTime() + 20 * YEAR), name, keys.getPublic())
                            .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                            .addExtension(Extension.keyUsage, true,
                                    new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
                            .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC2).build(caKey)));
        } catch (Exception e) {
            throw new IllegalStateException("CA key could not be made", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        JSONObject answer;
        synchronized (this) {
            if ("apply.action".equals(action)) {
                answer = apply(form);
            } else if ("issue.action".equals(action)) {
                answer = issue(form);
            } else if ("certDelete2.action".equals(action)) {
                answer = delete(form.get("certcn"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] body = answer.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject apply(Map<String, String> form) {
        Application application = new Application();
        application.type = form.get("BusinessType");
        if ("new".equals(application.type)) {
            application.name = form.get("UserName");
            if (empty(application.name)) {
                return failure("申请人姓名不能为空");
            }
            application.certCN = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        } else if ("renew".equals(application.type) || "regain".equals(application.type)
                || "postpone".equals(application.type)) {
            application.certCN = "postpone".equals(application.type) ? form.get("Certcn") : form.get("certCN");
            Issued last = last(application.certCN);
            if (last == null) {
                return failure("证书不存在: " + application.certCN);
            }
            application.name = empty(form.get("userName")) ? last.name : form.get("userName");
        } else {
            return failure("不支持的业务类型: " + application.type);
        }
        String acceptNo = String.format("%tY%<tm%<td%06d", new Date(), ++acceptSeq);
        applications.put(acceptNo, application);
        JSONObject data = new JSONObject();
        data.put("acceptNo", acceptNo);
        return success("申请已受理", data);
    }

    private JSONObject issue(Map<String, String> form) {
        Application application = applications.get(form.get("acceptNo"));
        if (application == null || application.used) {
            return failure("受理号无效: " + form.get("acceptNo"));
        }
        try {
            JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(
                    new PKCS10CertificationRequest(Base64.decode(form.get("csr")))).setProvider(BC2);
            if (!GMObjectIdentifiers.sm2sign_with_sm3.equals(csr.getSignatureAlgorithm().getAlgorithm())
                    || !csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC2)
                            .build(csr.getPublicKey()))) {
                return failure("证书请求不是有效的SM2请求");
            }
            Date notBefore = new Date(System.currentTimeMillis() - 60000L);
            Date notAfter = new Date(notBefore.getTime() + YEAR);
            Issued last = last(application.certCN);
            if ("postpone".equals(application.type) && last.cert.getNotAfter().after(notBefore)) {
                notAfter = new Date(last.cert.getNotAfter().getTime() + YEAR);
            }
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN")
                    .addRDN(BCStyle.CN, application.name).addRDN(BCStyle.GIVENNAME, application.certCN).build();
            X509Certificate cert = new JcaX509CertificateConverter().setProvider(BC2).getCertificate(
                    new JcaX509v3CertificateBuilder(caCert, new BigInteger(63, random), notBefore, notAfter,
                            subject, csr.getPublicKey())
                            .addExtension(Extension.keyUsage, true,
                                    new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
                            .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC2).build(caKey)));
            application.used = true;
            Issued record = new Issued();
            record.certCN = application.certCN;
            record.name = application.name;
            record.cert = cert;
            issued.add(record);
            System.out.println("CA: issued " + cert.getSerialNumber() + " to " + application.name
                    + " (" + application.certCN + ")");
            JSONObject data = new JSONObject();
            data.put("cert", Base64.toBase64String(cert.getEncoded()));
            data.put("caCert", Base64.toBase64String(caCert.getEncoded()));
            return success("证书已签发", data);
        } catch (Exception e) {
            return failure("证书签发失败: " + e.getMessage());
        }
    }

    private JSONObject delete(String certCN) {
        int count = 0;
        for (Issued record : issued) {
            if (record.certCN.equals(certCN) && !record.revoked) {
                record.revoked = true;
                count++;
            }
        }
        return count == 0 ? failure("证书不存在: " + certCN) : success("已注销" + count + "张证书", null);
    }

    /** The last certificate issued to the user id and not revoked. */
    private Issued last(String certCN) {
        for (int i = issued.size() - 1; i >= 0; i--) {
            Issued record = issued.get(i);
            if (record.certCN.equals(certCN) && !record.revoked) {
                return record;
            }
        }
        return null;
    }

    private static JSONObject success(String msg, JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject failure(String msg) {
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        answer.put("msg", msg);
        return answer;
    }

    private static boolean empty(String text) {
        return text == null || text.length() == 0;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (query == null || query.length() == 0) {
            return form;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
