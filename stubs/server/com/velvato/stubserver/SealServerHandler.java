/*
 * Stand-in for the seal server of the e-seal SDK: the *.do paths of
 * com.quasadex.base.server.ServerManager. An installation code (seals.json beside it) gives a seal
 * key, issued from the seal CA in seals.json and handed out as PKCS#12, and the seals bound to that
 * key's certificate, made by the SDK's own TXSealUtil. Keys, seals and sessions are kept in memory,
 * signing logs go to the server's log. GET parameters come in the query, POST parameters as a JSON
 * object; answers are JSON, refusals carry {"code","message"} with an HTTP error status.
 */
package com.velvato.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.base.AesUtils;
import com.quasadex.seseal.SESealUtilFactory;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org2.bouncycastle.asn1.x500.X500NameBuilder;
import org2.bouncycastle.asn1.x500.style.BCStyle;
import org2.bouncycastle.asn1.x509.Extension;
import org2.bouncycastle.asn1.x509.KeyUsage;
import org2.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SealServerHandler implements HttpHandler {

    /** The key the SDK's SealManager encrypts device passwords with (its PASSWORD_PRIVATE_KEY). */
    static final String PASSWORD_KEY = "AES_KEY_16_BYTES";
    /** The device password while the owner has set none; the SDK then uses its default. */
    static final String DEFAULT_PASSWORD = "123456";
    static final long YEAR = 365L * 24 * 3600 * 1000;

    /** A refusal: the HTTP status and the message. */
    static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class SealKey {
        final String certCN;
        final X509Certificate cert;
        final PrivateKey privateKey;
        /** null until the owner sets one */
        String password;
        final List<Seal> seals = new ArrayList<>();

        SealKey(String certCN, X509Certificate cert, PrivateKey privateKey) {
            this.certCN = certCN;
            this.cert = cert;
            this.privateKey = privateKey;
        }
    }

    static final class Seal {
        final String sn;
        final String base64;
        final SealKey key;
        int status = 1;

        Seal(String sn, String base64, SealKey key) {
            this.sn = sn;
            this.base64 = base64;
            this.key = key;
        }
    }

    static final class Session {
        String random;
        SealKey login;
    }

    private final X509Certificate caCert;
    private final PrivateKey caKey;
    private final Map<String, JSONObject> codes = new HashMap<>();
    private final Map<String, SealKey> keys = new HashMap<>();
    private final Map<String, Seal> seals = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextSn = 10001;

    public SealServerHandler() throws IOException {
        if (Security.getProvider("BC2") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // the platform provider the seal maker asks for by "BC" (Android's; Robolectric registers it)
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        JSONObject data;
        try (InputStream in = SealServerHandler.class.getResourceAsStream("seals.json")) {
            data = JSON.parseObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        }
        for (Object code : data.getJSONArray("codes")) {
            codes.put(((JSONObject) code).getString("code"), (JSONObject) code);
        }
        JSONObject ca = data.getJSONObject("sealCA");
        try {
            caCert = certificate(ca.getString("cert"));
            caKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(ca.getString("key"))));
        } catch (Exception e) {
            throw new IOException("seal CA in seals.json", e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            synchronized (this) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), p, session(ex));
            }
        } catch (Refused e) {
            status = e.status;
            answer = result(String.valueOf(e.status), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = result("500", String.valueOf(e));
        }
        StubServer.log("seal " + ex.getRequestURI().getPath() + " -> " + status);
        StubServer.send(ex, status, "application/json;charset=UTF-8",
                JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String name, Map<String, String> p, Session session) throws Exception {
        switch (name) {
            case "getKeyAndSeal.do": {
                SealKey key = issue(p.get("code"));
                Map<String, Object> answer = keyAnswer(key);
                List<String> inUse = new ArrayList<>();
                for (Seal seal : key.seals) {
                    if (seal.status == 1) {
                        inUse.add(seal.base64);
                    }
                }
                answer.put("seal", String.join(",", inUse));
                return answer;
            }
            case "getKey.do":
                return keyAnswer(issue(p.get("code")));
            case "getRandom.do":
                session.random = hex(16);
                return map("randomString", session.random);
            case "login.do": {
                X509Certificate cert = certificate(p.get("signCert"));
                SealKey key = keyOf(cert);
                String challenge = session.random;
                session.random = null;
                if (challenge == null || !verify(cert, "SHA1withRSA", challenge, p.get("signature"))) {
                    throw new Refused(403, "登录签名验证失败");
                }
                session.login = key;
                return result("0", "登录成功");
            }
            case "getSealList.do": {
                SealKey key = loggedIn(session);
                if (!key.certCN.equals(p.get("certId"))) {
                    throw new Refused(403, "无权查询该证书的印章");
                }
                JSONArray list = new JSONArray();
                for (Seal seal : key.seals) {
                    list.add(map("sealSN", seal.sn, "sealStatus", String.valueOf(seal.status)));
                }
                return list;
            }
            case "getSeal.do":
                return map("sealInfo", seal(p.get("sealSN")).base64);
            case "getSealStatus.do": {
                Seal seal = seals.get(p.get("sealSN"));
                return map("status", seal == null ? "0" : String.valueOf(seal.status));
            }
            case "invalidSeal.do": {
                SealKey key = loggedIn(session);
                Seal seal = seals.get(p.get("sealSN"));
                if (seal == null || seal.key != key) {
                    return map("code", "1", "message", "印章不存在");
                }
                X509Certificate cert = certificate(p.get("cert"));
                if (!cert.equals(key.cert)
                        || !verify(cert, cert.getSigAlgName(), seal.sn, p.get("signature"))) {
                    return map("code", "2", "message", "证书签名验证失败");
                }
                seal.status = 3;
                return map("code", "0", "message", "印章已注销");
            }
            case "modifyKeyPass.do": {
                SealKey key = loggedIn(session);
                if (!certificate(p.get("cert")).equals(key.cert)) {
                    throw new Refused(403, "证书与登录证书不符");
                }
                String current = key.password == null ? DEFAULT_PASSWORD : key.password;
                if (!current.equals(AesUtils.decrypttoStr(p.get("oldPass"), PASSWORD_KEY))) {
                    throw new Refused(403, "原密码错误");
                }
                key.password = AesUtils.decrypttoStr(p.get("newPass"), PASSWORD_KEY);
                return keyAnswer(key);
            }
            case "doLog.do": {
                SealKey key = loggedIn(session);
                if (seal(p.get("sealSN")).key != key) {
                    throw new Refused(403, "印章不属于登录证书");
                }
                StubServer.log("seal log " + JSON.toJSONString(new TreeMap<>(p)));
                return result("0", "日志已记录");
            }
            case "getConfig.do":
                return map("verifySealEndDate", "1");
            case "verifySeal.do":
            case "verifySealDetail.do":
                return verifySeal(p.get("seal"), at(p.get("time")));
            case "verifyCert.do": {
                X509Certificate cert = certificate(p.get("cert"));
                try {
                    cert.verify(caCert.getPublicKey());
                } catch (Exception e) {
                    return map("code", "1", "msg", "不是本印章服务签发的证书");
                }
                Date at = at(p.get("time"));
                if (at.before(cert.getNotBefore()) || at.after(cert.getNotAfter())) {
                    return map("code", "2", "msg", "证书已过期或未生效");
                }
                return map("code", "0", "msg", "证书有效");
            }
            default:
                throw new Refused(404, "未知的请求 " + name);
        }
    }

    /** The key of an installation code, issued on the first request for it. */
    private SealKey issue(String code) throws Exception {
        SealKey key = keys.get(code);
        if (key != null) {
            return key;
        }
        JSONObject entry = code == null ? null : codes.get(code);
        if (entry == null) {
            throw new Refused(404, "安装码无效");
        }
        String holder = entry.getString("holder");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert,
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000),
                new Date(now.getTime() + 3 * YEAR),
                new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN")
                        .addRDN(BCStyle.CN, holder).build(), pair.getPublic());
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509Certificate cert = certificate(Base64.getEncoder().encodeToString(builder
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded()));
        key = new SealKey(holder, cert, pair.getPrivate());

        String certB64 = Base64.getEncoder().encodeToString(cert.getEncoded());
        TXSealUtil util = (TXSealUtil) SESealUtilFactory.getInstance(0);
        for (Object name : entry.getJSONArray("seals")) {
            String sn = String.valueOf(nextSn++);
            HSSeal hsSeal = new HSSeal();
            hsSeal.setSealSn(sn);
            hsSeal.setSealCn("SEAL" + sn);
            hsSeal.setSealType(entry.getIntValue("sealType"));
            hsSeal.setSealName((String) name);
            hsSeal.setSealOwner(holder);
            hsSeal.setSealIssueDate(now);
            hsSeal.setSealStartDate(now);
            hsSeal.setSealExpiryDate(new Date(now.getTime() + 3 * YEAR));
            hsSeal.setSealDataType(0);
            String base64 = util.makeSeal(caCert.getSubjectX500Principal().getName(), hsSeal,
                    new HSCert(certB64), picture(), 40, 40, "png");
            Seal seal = new Seal(sn, base64, key);
            key.seals.add(seal);
            seals.put(sn, seal);
        }
        keys.put(code, key);
        return key;
    }

    /** key (PKCS#12, Base64), certCN and password (AES; "" while the default one holds) */
    private Map<String, Object> keyAnswer(SealKey key) throws Exception {
        char[] password = (key.password == null ? DEFAULT_PASSWORD : key.password).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12", "BC2");
        store.load(null, null);
        store.setKeyEntry(key.certCN, key.privateKey, password, new Certificate[] {key.cert, caCert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password);
        return map("key", Base64.getEncoder().encodeToString(out.toByteArray()),
                "certCN", key.certCN,
                "password", key.password == null ? "" : AesUtils.encrypttoStr(key.password, PASSWORD_KEY));
    }

    /** code "0" when the seal is one this server issued, in use and valid at the time */
    private Map<String, Object> verifySeal(String base64, Date at) {
        SealInfo info;
        try {
            info = new TXSealUtil().parseSeal(base64);
        } catch (Exception e) {
            return map("code", "1", "msg", "印章格式错误");
        }
        Seal seal = seals.get(info.getSealSerialNumber());
        if (seal == null || !seal.base64.equals(base64)) {
            return map("code", "2", "msg", "印章不是本服务签发的或已被篡改");
        }
        if (seal.status != 1) {
            return map("code", "3", "msg", "印章已停用或注销");
        }
        if (at.before(info.getBeginDate()) || at.after(info.getEndDate())) {
            return map("code", "4", "msg", "印章已过期或未生效");
        }
        return map("code", "0", "msg", "印章有效");
    }

    private SealKey keyOf(X509Certificate cert) throws Refused {
        for (SealKey key : keys.values()) {
            if (key.cert.equals(cert)) {
                return key;
            }
        }
        throw new Refused(403, "证书未在印章服务注册");
    }

    private static SealKey loggedIn(Session session) throws Refused {
        if (session.login == null) {
            throw new Refused(403, "未登录印章服务");
        }
        return session.login;
    }

    private Seal seal(String sn) throws Refused {
        Seal seal = sn == null ? null : seals.get(sn);
        if (seal == null) {
            throw new Refused(404, "印章不存在");
        }
        return seal;
    }

    /** The session named by the request's cookie; a new one (and its cookie) otherwise. */
    private synchronized Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String id = cookie != null && cookie.startsWith("SEALSESSION=") ? cookie.substring(12) : null;
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            id = hex(16);
            session = new Session();
            sessions.put(id, session);
            ex.getResponseHeaders().add("Set-Cookie", "SEALSESSION=" + id + "; Path=/");
        }
        return session;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if ("POST".equals(ex.getRequestMethod())) {
            JSONObject body = JSON.parseObject(
                    new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            for (String name : body.keySet()) {
                p.put(name, body.getString(name));
            }
        }
        return p;
    }

    private static boolean verify(X509Certificate cert, String algorithm, String data, String b64)
            throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(cert.getPublicKey());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        try {
            return b64 != null && signature.verify(Base64.getDecoder().decode(b64));
        } catch (Exception e) {
            return false;
        }
    }

    private static X509Certificate certificate(String b64) throws Exception {
        if (b64 == null) {
            throw new Refused(400, "缺少证书");
        }
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
    }

    private static Date at(String seconds) {
        return seconds == null || "0".equals(seconds) ? new Date() : new Date(Long.parseLong(seconds) * 1000);
    }

    /** A red seal ring with a star, PNG with alpha, Base64. */
    private static String picture() throws IOException {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(220, 20, 20));
        g.setStroke(new BasicStroke(12));
        g.drawOval(10, 10, 220, 220);
        Polygon star = new Polygon();
        for (int i = 0; i < 10; i++) {
            double r = i % 2 == 0 ? 60 : 24;
            double a = Math.PI / 2 + i * Math.PI / 5;
            star.addPoint((int) (120 + r * Math.cos(a)), (int) (120 - r * Math.sin(a)));
        }
        g.fill(star);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private static Map<String, Object> result(String code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
