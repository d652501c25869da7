/*
 * Part of the stand-in server (see StubServer): the social-insurance app server under /interface
 * (the paths of com.velvato.service.ServerManager and com.velvato.wk.http.SendRequest that the
 * app calls), its downloads and the guide under /resources. Answers come from people.json and
 * from what the server was told since it started.
 */
package com.velvato.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org2.bouncycastle.asn1.ASN1String;
import org2.bouncycastle.asn1.x500.RDN;
import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x500.style.BCStyle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each request is routed by the last segment of its path to one handler method, and all run-time
 * state lives in the maps below. answer and file are synchronized on this handler, so requests
 * that read or change that state run one at a time. Parsing the request and sending the reply
 * happen outside the lock.
 */
final class AppHandler implements HttpHandler {

    /**
     * Rows per page in page(): page 2 covers the rows at index 10 to 19 of the newest-first list.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * A challenge from newRandom counts for five minutes, which is 300000 ms. Expired entries are
     * removed only in newRandom, when the next challenge is issued.
     */
    private static final long RANDOM_LIFETIME = 5 * 60 * 1000L;

    /**
     * Holds the whole parsed people.json. people is its "people" array, and the records in it are
     * changed in place (phone, certcn, mail, jpush), so those changes last until the process ends.
     */
    private final JSONObject data;
    private final JSONArray people;
    private final SecureRandom random = new SecureRandom();

    // What the server is told at run time.
    private final Map<String, String> pendingSms = new HashMap<>();   // phone -> code not used yet
    /**
     * Unlike pendingSms, whose entry checkSms removes once the code matches, this map keeps every
     * phone's latest code, so lastSmsCode can still return it.
     */
    private final Map<String, String> lastSms = new HashMap<>();      // phone -> last code sent
    /**
     * Phones that passed checkSms. register accepts only these, and entries are never removed.
     */
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<String, String> registrations = new HashMap<>(); // socialno -> phone
    /**
     * Filled by bindCert. byCert resolves a certificate name only through this map, so login, the
     * mail settings and certUpload find a person only after a bind. A later bind of the same name
     * replaces the earlier person.
     */
    private final Map<String, String> boundCerts = new HashMap<>();    // cert CN (GIVENNAME) -> socialno
    /**
     * Keys are the 32-character hex challenges. verifyCertSign removes the one a signature
     * matches, so each challenge can be used once.
     */
    private final Map<String, Long> randoms = new HashMap<>();         // challenge -> issued at
    /**
     * download.action serves from this map. It holds the update package added by the constructor
     * plus every generated statement and proof; a name that is generated again overwrites the
     * earlier file.
     */
    private final Map<String, byte[]> files = new HashMap<>();         // download name -> content
    /**
     * The key is the social number, "/" and the insurance type, for example the social number
     * followed by "/1" for pension. checkIfApply reports the newest proof for each key.
     */
    private final Map<String, String> proofs = new HashMap<>();        // socialno/type -> proof file
    /**
     * The key is userid, key and the upload time in ms, so repeated uploads of the same key are
     * kept side by side.
     */
    private final Map<String, byte[]> pictures = new HashMap<>();      // uploaded ID-card photos

    /**
     * The org2 BouncyCastle provider is added only when no provider named BC2 is installed, and
     * the signature, certificate and key store lookups below ask for "BC2" by name. The update
     * package is put into files here, so download.action can serve it from the first request.
     */
    AppHandler() throws IOException {
        if (Security.getProvider("BC2") == null) {
            Security.addProvider(new org2.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        // The resource is decoded as UTF-8 so non-ASCII names and messages parse.
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = AppHandler.class.getResourceAsStream("people.json")) {
            data = JSON.parseObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
        }
        people = data.getJSONArray("people");
        files.put(updatePackageName(), updatePackage());
    }

    /**
     * Synchronized like answer, because sendSms writes lastSms under the same lock. A phone that
     * was never sent a code gives null.
     */
    synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            StubServer.Req r = new StubServer.Req(ex);
            // Only the last path segment picks the answer, so any path ending in login.action is
            // handled alike. A path ending in / gives an empty name, which answer maps to 404
            // unless the path is under /resources/.
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            StubServer.log(ex.getRequestMethod() + " " + r.path + " " + r.params.keySet());
            // Whatever the rest of the path, the same PDF is returned: the first readme line is
            // its title and the remaining lines are its body.
            if (r.path.startsWith("/resources/")) {
                List<String> readme = data.getJSONArray("readme").toJavaList(String.class);
                StubServer.send(ex, 200, "application/pdf", Pdf.document(readme.get(0), readme.subList(1, readme.size())));
            } else if ("download.action".equals(name)) {
                // A missing or unknown filename gives 404. The content type follows only the
                // requested name's extension, so any name not ending in .pdf is sent as an Android
                // package.
                byte[] file = file(r.get("filename"));
                if (file == null) {
                    StubServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    StubServer.send(ex, 200, r.get("filename").endsWith(".pdf") ? "application/pdf"
                            : "application/vnd.android.package-archive", file);
                }
            } else {
                // answer gives null only for an unknown name, which becomes 404. Failures inside a
                // handler come back as fail(...) envelopes instead.
                Object body = answer(name, r);
                if (body == null) {
                    StubServer.send(ex, 404, "text/plain", ("no such path " + r.path).getBytes(StandardCharsets.UTF_8));
                } else {
                    StubServer.sendJson(ex, body);
                }
            }
        } catch (Exception e) {
            StubServer.log("error: " + e);
            StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Synchronized because viewRightsForm and applyProof add to files under the same lock while
     * other requests download. A null name gives null, which becomes 404.
     */
    private synchronized byte[] file(String name) {
        return name == null ? null : files.get(name);
    }

    /**
     * Runs every handler under this handler's lock, so the maps and the people records change one
     * request at a time. A name not in the switch gives null.
     */
    private synchronized Object answer(String name, StubServer.Req r) throws Exception {
        switch (name) {
            case "login.action": return login(r);
            case "getunitname.action": return unitNames(r);
            case "getRandom.action": return newRandom();
            case "verifyCertSign.action": return verifyCertSign(r);
            case "regUser.action": return register(r);
            case "certBind.action": return bindCert(r);
            case "sendMessage.action": return sendSms(r);
            case "checkResMessage.action": return checkSms(r, false);
            case "checkMessage.action": return checkSms(r, true);
            case "findpassword.action": return findPassword(r);
            case "checkUpdate.action": return checkUpdate(r);
            case "getSocialInfo.action": return socialInfo(r);
            case "getSocialBill.action": return socialBill(r);
            case "getPensionPayment.action": return page(r, false);
            case "getPensionTreatment.action": return page(r, true);
            case "getRightsForm.action": return rightsForms(r);
            case "viewRightsForm.action": return viewRightsForm(r);
            case "checkIfApply.action": return checkIfApply(r);
            case "applyCertificate.action": return applyProof(r);
            case "sendmail.action": return sendMail(r);
            case "setupmail.action": return setupMail(r);
            case "setJpush.action": return setJpush(r);
            case "getJpush.action": return getJpush(r);
            // Answers from the top-level ifUploadPic value in people.json and reads no parameters.
            case "ifUploadPic.action": return ok(obj("ifUploadPic", data.getString("ifUploadPic")), "成功");
            case "uploadPic.action": return uploadPic(r);
            case "certUpload.action": return certUpload(r);
            default: return null;
        }
    }

    // ---- envelope: {"success":bool,"msg":text,"data":{...}}; data also carries success and msg ----

    private static JSONObject ok(JSONObject d, String msg) {
        // Example: ok(obj("jpush", "1"), m) gives
        // {"success":true,"msg":m,"data":{"jpush":"1","success":true,"msg":m}}, so the given
        // object is changed in place. When d is null the body has no data key; page, rightsForms
        // and viewRightsForm use this for no-data answers, and sendSms uses it for its
        // confirmation.
        JSONObject body = obj("success", true, "msg", msg);
        if (d != null) {
            d.put("success", true);
            d.put("msg", msg);
            body.put("data", d);
        }
        return body;
    }

    private static JSONObject fail(String msg) {
        // Unlike ok, a failure always carries data holding success false and the message, so a
        // reader of either level sees the failure.
        JSONObject body = obj("success", false, "msg", msg);
        body.put("data", obj("success", false, "msg", msg));
        return body;
    }

    private static JSONObject obj(Object... keysAndValues) {
        // Builds an ordered JSONObject (fastjson's ordered flag) from alternating keys and values,
        // so answers keep the field order written here. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException; both reach handle's 500.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    // ---- people ----

    private JSONObject bySocialno(String socialno) {
        // The parameter is trimmed and compared case-insensitively, so a lowercase letter in the
        // request matches an uppercase one in people.json. A null parameter gives null without
        // scanning, and with duplicate numbers the first person in the array wins.
        for (int i = 0; socialno != null && i < people.size(); i++) {
            if (people.getJSONObject(i).getString("socialno").equalsIgnoreCase(socialno.trim())) {
                return people.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject byCert(String certCn) {
        // Goes through boundCerts only, so a certificate name finds a person only after certBind.
        // A certcn value already stored on a record in people.json is not consulted here.
        return certCn == null ? null : bySocialno(boundCerts.get(certCn));
    }

    private static boolean sameName(JSONObject p, String name) {
        // A null name never matches. Otherwise the trimmed request value is compared
        // case-insensitively.
        return name != null && p.getString("name").equalsIgnoreCase(name.trim());
    }

    /** The unit the request names (by person id, else by unit type) if it has records of this kind, else the first that has. */
    private static JSONObject unit(JSONObject p, StubServer.Req r, String kind) {
        JSONArray units = p.getJSONArray("units");
        String id = r.get("persionid", "personid");
        String typeCode = r.get("unittypecode");
        // Pass 0 matches the persionid/personid parameter, pass 1 matches unittypecode and pass 2
        // takes any unit; every pass also needs the unit to have the kind's key. Example: unit A
        // has pension, unit B has injury, A's personid is requested and kind is injury. Pass 0
        // rejects A for lacking injury, pass 1 finds nothing with no typecode, and pass 2 returns
        // B.
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < units.size(); i++) {
                JSONObject u = units.getJSONObject(i);
                boolean named = pass == 0 ? u.getString("personid").equals(id)
                        : pass == 1 ? u.getString("unittypecode").equals(typeCode) : true;
                if (named && (kind == null || u.containsKey(kind))) {
                    return u;
                }
            }
        }
        return null;
    }

    /** "1" pension, "2" work injury; the other insurances have no records here. */
    private static String kind(String type) {
        return "1".equals(type) ? "pension" : "2".equals(type) ? "injury" : null;
    }

    private String retire(JSONObject pension, String year) {
        String date = pension.getString("retire_date");
        // Gives "1" when the first four characters of retire_date, its year, compare at or before
        // the given year as strings; an empty or missing date gives "0". Passing "9999" asks
        // whether any retirement is set, as socialBill and applyProof do. Example: a retire_date
        // starting 2015 with year "2014" gives "0", and with "2015" it gives "1".
        return date != null && !date.isEmpty() && date.substring(0, 4).compareTo(year) <= 0 ? "1" : "0";
    }

    // ---- records: one row per month, computed from the ranges in people.json ----

    private static List<String> months(JSONArray ranges) {
        // Each {from, to} range of yyyyMM months is expanded into every month in between, ends
        // included, in array order. A range whose to lies before its from adds nothing, and a null
        // array gives an empty list. Example: 202311 to 202402 gives 202311, 202312, 202401,
        // 202402.
        List<String> months = new ArrayList<>();
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            int m = toIndex(range.getString("from"));
            for (int end = toIndex(range.getString("to")); m <= end; m++) {
                // Converts an index back to yyyyMM: 24287 / 12 = 2023 and 24287 % 12 + 1 = 12,
                // which gives "202312".
                months.add(String.format("%04d%02d", m / 12, m % 12 + 1));
            }
        }
        return months;
    }

    private static int toIndex(String yyyyMM) {
        // Counts months from year 0 so that ranges can cross year ends. "202312" is 2023*12 + 12 -
        // 1 = 24287, and "202401" is 24288.
        return Integer.parseInt(yyyyMM.substring(0, 4)) * 12 + Integer.parseInt(yyyyMM.substring(4, 6)) - 1;
    }

    private static JSONObject rangeOf(JSONArray ranges, String month) {
        // String comparison orders correctly because every value is a six-digit yyyyMM. With
        // overlapping ranges the earlier range supplies the amounts. A month produced by months()
        // from the same array always finds a range.
        for (int i = 0; i < ranges.size(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            if (range.getString("from").compareTo(month) <= 0 && range.getString("to").compareTo(month) >= 0) {
                return range;
            }
        }
        return null;
    }

    private static String money(BigDecimal v) {
        // Rounds half up to two decimals and writes no exponent: 1234.565 gives "1234.57".
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private BigDecimal rate(String key) {
        // The rate is read as a BigDecimal from the top-level rates object, so amounts stay exact
        // until money() rounds them.
        return data.getJSONObject("rates").getBigDecimal(key);
    }

    /** Monthly contributions, oldest first; the month is under "JFAAE002" (pension) or "ALC020" (injury). */
    private List<JSONObject> payments(JSONObject u, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject insurance = u.getJSONObject(kind);
        JSONArray ranges = insurance.getJSONArray("payments");
        for (String m : months(ranges)) {
            BigDecimal wage = rangeOf(ranges, m).getBigDecimal("wage");
            if ("pension".equals(kind)) {
                // Example: a wage of 5000 with pensionUnit 0.16 and pensionPerson 0.08 gives
                // AIC041 "800.00", AIC045 "400.00" and AAE180 "1200.00". Each field is rounded on
                // its own, so the total is rounded from the exact sum and is not added from the
                // rounded parts.
                BigDecimal byUnit = wage.multiply(rate("pensionUnit"));
                BigDecimal byPerson = wage.multiply(rate("pensionPerson"));
                // AAE003 is the 15th of the month, written yyyy-MM-dd from the month key, so
                // 202401 gives 2024-01-15.
                rows.add(obj("JFAAE002", m, "AAA115", "正常缴费", "AAE003", m.substring(0, 4) + "-" + m.substring(4) + "-15",
                        "AAE180", money(byUnit.add(byPerson)), "AIC041", money(byUnit), "AIC045", money(byPerson),
                        "BAE152", u.getString("unitname"), "base", money(wage)));
            } else {
                // Injury contributions come from the unit only. The same rounded amount fills
                // ALC027, ALC026 and ALC030, and the person's share ALC031 is always 0.00.
                String byUnit = money(wage.multiply(rate("injuryUnit")));
                rows.add(obj("ALC020", m, "ALC027", byUnit, "ALC026", byUnit, "ALC030", byUnit, "ALC031", "0.00",
                        "ALC033", "正常缴费", "ALA040", data.getString("area")));
            }
        }
        return rows;
    }

    /** Monthly benefits, oldest first; the month is under "DYAAE002" (pension) or "AAE002" (injury). */
    private List<JSONObject> treatments(JSONObject u, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject insurance = u.getJSONObject(kind);
        JSONArray ranges = insurance.getJSONArray("treatments");
        // paid, care and count add up over the months in order, so ALC112, ALC114, ALC111 and
        // ALC113 on each injury row are running totals up to that month. Example: an allowance of
        // 3000 for three months gives ALC112 3000.00, 6000.00, 9000.00 and counts 1, 2, 3. Pension
        // rows ignore these totals.
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal care = BigDecimal.ZERO;
        int count = 0;
        for (String m : months(ranges)) {
            JSONObject range = rangeOf(ranges, m);
            count++;
            if ("pension".equals(kind)) {
                // The monthly pension BAC466, repeated in AIC263_2, is basic + account +
                // transition, for example 2000 + 500.5 + 300 = 2800.50. The three parts are passed
                // on as the strings found in people.json.
                BigDecimal total = range.getBigDecimal("basic").add(range.getBigDecimal("account"))
                        .add(range.getBigDecimal("transition"));
                rows.add(obj("DYAAE002", m, "BAC466", money(total), "AIC240", range.getString("basic"),
                        "AIC242", range.getString("account"), "AIC241", range.getString("transition"),
                        "AIC245", "0.00", "AIC244", "0.00", "AIC250", "0.00", "AIC256", "0.00", "BAC468", "0.00",
                        "BIE062", "0.00", "BAZ506", "0.00", "AIC263_2", money(total)));
            } else {
                paid = paid.add(range.getBigDecimal("allowance"));
                care = care.add(range.getBigDecimal("care"));
                rows.add(obj("AAE002", m, "ALCA08", range.getString("allowance"), "ALC112", money(paid),
                        "AAB019", "否", "ALBA34", "0.00", "ALC114", money(care), "ALCA33", range.getString("care"),
                        "ALCA12", "0.00", "ALCA05", "0.00", "ALCA06", insurance.getString("lumpsum"), "ALCA04", "0.00",
                        "ALC111", String.valueOf(count), "ALC113", String.valueOf(count),
                        "ALCA17", "0", "ALCA16", "0", "ALCA15", "0"));
            }
        }
        return rows;
    }

    private static String monthOf(JSONObject row) {
        // The keys are tried in this order, so the same helper serves pension and injury,
        // contribution and benefit rows. A row with none of them gives an empty string, which no
        // year in ofYear matches.
        for (String key : new String[]{"JFAAE002", "ALC020", "DYAAE002", "AAE002"}) {
            if (row.containsKey(key)) {
                return row.getString(key);
            }
        }
        return "";
    }

    private static List<JSONObject> ofYear(List<JSONObject> rows, String year) {
        // Keeps the rows whose month starts with the four-digit year, in their original
        // oldest-first order.
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (monthOf(row).startsWith(year)) {
                out.add(row);
            }
        }
        return out;
    }

    // ---- login, registration, password recovery ----

    private Object login(StubServer.Req r) {
        // The person is found only through a bound certificate, read from the cert parameter or
        // else certcn. The personid and unittypecode reported are always those of the first unit,
        // whatever other units the person has.
        JSONObject p = byCert(r.get("cert", "certcn"));
        if (p == null) {
            return fail("该证书未绑定参保人，请先注册");
        }
        JSONObject u = p.getJSONArray("units").getJSONObject(0);
        StubServer.log("login " + p.getString("name"));
        return ok(obj("personid", u.getString("personid"), "name", p.getString("name"), "socialno", p.getString("socialno"),
                "mobilephone", p.getString("phone"), "sex", p.getString("sex"), "mail", p.getString("mail"),
                "jpush", p.getString("jpush"), "unittypecode", u.getString("unittypecode")), "登录成功");
    }

    /** Raw body (read by fastjson): success is true when the certificate's person has several units. */
    private Object unitNames(StubServer.Req r) {
        // An unbound or unknown certificate gives an empty list with success false. A person with
        // a single unit also gets success false, even though that unit is listed.
        JSONObject p = byCert(r.get("certcn"));
        JSONArray list = new JSONArray();
        for (int i = 0; p != null && i < p.getJSONArray("units").size(); i++) {
            JSONObject u = p.getJSONArray("units").getJSONObject(i);
            list.add(obj("unitname", u.getString("unitname"), "unittypecode", u.getString("unittypecode"),
                    "persionid", u.getString("personid")));
        }
        JSONObject body = obj("success", list.size() > 1, "msg", p == null ? "该证书未绑定参保人" : "成功");
        body.put("data", list);
        return body;
    }

    private Object newRandom() {
        long now = System.currentTimeMillis();
        // Expired challenges are removed here, before the new one is added, so the map holds only
        // challenges from the last five minutes plus whatever verifyCertSign has not consumed.
        randoms.values().removeIf(issued -> now - issued > RANDOM_LIFETIME);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder code = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative Byte as unsigned, so -1 becomes "ff". Every byte gives
            // exactly two characters, and the whole challenge is 32 lowercase hex characters.
            code.append(String.format("%02x", b));
        }
        randoms.put(code.toString(), now);
        return ok(obj("randomcode", code.toString()), "成功");
    }

    /** Checks the SM3withSM2 signature of an outstanding random with the certificate, which must be bound to a person. */
    private Object verifyCertSign(StubServer.Req r) throws Exception {
        String certB64 = r.get("cert");
        String signB64 = r.get("randomsign");
        if (certB64 == null || signB64 == null) {
            return fail("缺少证书或签名");
        }
        X509Certificate cert;
        try {
            // The cert parameter is decoded as base64 and parsed with the BC2 provider. A parse
            // failure or a certificate outside its validity dates ends here, with the exception
            // message in the failure text.
            cert = certificate(base64(certB64));
            cert.checkValidity();
        } catch (Exception e) {
            return fail("证书无效：" + e.getMessage());
        }
        // The person comes from the certificate subject's GIVENNAME as bound by certBind, not from
        // any request parameter.
        JSONObject p = byCert(givenName(cert));
        if (p == null) {
            return fail("该证书未绑定参保人，请先注册");
        }
        byte[] sign = base64(signB64);
        // The signature does not say which challenge it signs, so each outstanding challenge is
        // tried as the UTF-8 bytes of its hex text. The first that verifies is removed, which
        // makes it single-use. With no outstanding challenge the loop does nothing and the answer
        // is a failure.
        for (Iterator<String> it = randoms.keySet().iterator(); it.hasNext(); ) {
            String challenge = it.next();
            Signature verifier = Signature.getInstance("SM3withSM2", "BC2");
            verifier.initVerify(cert.getPublicKey());
            verifier.update(challenge.getBytes(StandardCharsets.UTF_8));
            boolean valid;
            // A malformed signature throws from verify. It counts as not matching this challenge,
            // and the loop goes on to the next one.
            try {
                valid = verifier.verify(sign);
            } catch (Exception e) {
                valid = false;
            }
            if (valid) {
                it.remove();
                StubServer.log("signature login " + p.getString("name"));
                return ok(obj(), "验签成功");
            }
        }
        return fail("签名验证失败");
    }

    private Object register(StubServer.Req r) {
        // The checks run in order: the social number exists, the name matches it, and the phone
        // has passed checkSms. Only then is the phone recorded and written onto the person's
        // record, where login and findPassword read it.
        JSONObject p = bySocialno(r.get("socialno"));
        String phone = r.get("phonenum");
        if (p == null) {
            return fail("未查询到该社会保障号的参保信息");
        }
        if (!sameName(p, r.get("name"))) {
            return fail("姓名与社会保障号不符");
        }
        if (phone == null || !verifiedPhones.contains(phone)) {
            return fail("手机号未通过短信验证");
        }
        registrations.put(p.getString("socialno"), phone);
        p.put("phone", phone);
        StubServer.log("registered " + p.getString("name") + " " + phone);
        return ok(obj(), "注册成功");
    }

    /** Both the GET of ServerManager (reads data) and the POST of SendRequest (reads the top level). */
    private Object bindCert(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        String cn = r.get("scertcn");
        if (p == null || !sameName(p, r.get("name"))) {
            return fail("姓名与社会保障号不符");
        }
        if (cn == null) {
            return fail("缺少证书标识");
        }
        // Binding needs only a matching social number and name. A name that is already bound moves
        // to this person, and one person may hold several bound names; certcn on the record keeps
        // only the latest.
        boundCerts.put(cn, p.getString("socialno"));
        p.put("certcn", cn);
        StubServer.log("bound certificate " + cn + " to " + p.getString("name"));
        return ok(obj(), "绑定成功");
    }

    /** The SMS gateway: a random code, printed in the log and kept for the check. */
    private Object sendSms(StubServer.Req r) {
        String phone = r.get("mobilephone");
        // Only 11 digits starting with 1 are accepted. A new code replaces any pending one for the
        // phone, so only the latest code passes checkSms.
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        // nextInt(1000000) gives 0 to 999999, zero-padded to six digits, so 4217 becomes "004217".
        String code = String.format("%06d", random.nextInt(1000000));
        pendingSms.put(phone, code);
        lastSms.put(phone, code);
        StubServer.log("SMS to " + phone + ": 验证码 " + code);
        return ok(null, "验证码已发送");
    }

    /** checkResMessage (registration) checks the code; checkMessage also binds the phone to the person. */
    private Object checkSms(StubServer.Req r, boolean bindToPerson) {
        String phone = r.get("mobilephone");
        String code = r.get("code");
        // Both endpoints look up the person, but only checkMessage needs one; for checkResMessage
        // the social number is ignored.
        JSONObject p = bySocialno(r.get("socialno"));
        if (bindToPerson && p == null) {
            return fail("未查询到该社会保障号的参保信息");
        }
        // A code passes only once: on success its pending entry is removed, so sending the same
        // code again fails until a new one is sent. The phone stays in verifiedPhones for good.
        if (phone == null || code == null || !code.equals(pendingSms.get(phone))) {
            return fail("验证码错误");
        }
        pendingSms.remove(phone);
        verifiedPhones.add(phone);
        if (bindToPerson) {
            p.put("phone", phone);
        }
        return ok(obj(), "验证成功");
    }

    private Object findPassword(StubServer.Req r) {
        // Answers only when the name, the social number and the record's phone all match; phonenum
        // is compared exactly, without trimming. The certcn stored on the person, or an empty
        // string, is returned.
        JSONObject p = bySocialno(r.get("socialno"));
        if (p == null || !sameName(p, r.get("name")) || !p.getString("phone").equals(r.get("phonenum"))) {
            return fail("姓名、社会保障号与手机号不符");
        }
        String cn = p.getString("certcn");
        return ok(obj("certcn", cn == null ? "" : cn), "成功");
    }

    // ---- update ----

    private String updatePackageName() {
        // The constructor and checkUpdate both build the name here, so the advertised download
        // link matches the stored file; versionCode 12 gives a name ending in "-12.apk".
        return "velvato-" + data.getJSONObject("update").getIntValue("versionCode") + ".apk";
    }

    /** The newest package: a small zip that names its version. */
    private byte[] updatePackage() throws IOException {
        JSONObject update = data.getJSONObject("update");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            // The manifest lines end in \n. The zip is complete only after the try block closes
            // the stream, which is why toByteArray comes after it.
            zip.write(("Manifest-Version: 1.0\nVersion-Code: " + update.getIntValue("versionCode")
                    + "\nVersion-Name: " + update.getString("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private Object checkUpdate(StubServer.Req r) {
        JSONObject update = data.getJSONObject("update");
        String version = r.get("apkversion");
        // A missing apkversion counts as older, so the update is offered. Example: versionCode 12
        // with apkversion 11 gives isUpdate 1 and the configured forceUpdate; apkversion 12 gives
        // isUpdate 0, forceUpdate 0 and an empty downloadURL.
        boolean newer = version == null || Integer.parseInt(version) < update.getIntValue("versionCode");
        return ok(obj("isUpdate", newer ? 1 : 0, "forceUpdate", newer ? update.getIntValue("forceUpdate") : 0,
                "description", newer ? update.getString("description") : "已是最新版本",
                "downloadURL", newer ? r.base + "/interface/download.action?filename=" + updatePackageName() : ""), "成功");
    }

    // ---- bills ----

    private Object socialInfo(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        if (p == null) {
            return fail("未查询到参保信息");
        }
        return ok(obj("name", p.getString("name"), "socialno", p.getString("socialno"), "sex", p.getString("sex")), "成功");
    }

    /** records[0]: enrolment, the latest contribution and the latest benefit of pension (type 1) or injury (type 2). */
    private Object socialBill(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        if (p == null) {
            return fail("未查询到参保信息");
        }
        String kind = kind(r.get("type"));
        // An unknown type, or a person with no unit holding that kind, gives a successful answer
        // with an empty records array.
        JSONObject u = kind == null ? null : unit(p, r, kind);
        JSONArray records = new JSONArray();
        if (u != null) {
            JSONObject insurance = u.getJSONObject(kind);
            List<JSONObject> payments = payments(u, kind);
            List<JSONObject> treatments = treatments(u, kind);
            JSONObject row;
            if ("pension".equals(kind)) {
                // retire against "9999" is "1" whenever any retire_date is set. That choice
                // switches the identity, the payment and benefit status, and the issuing fields.
                boolean retired = "1".equals(retire(insurance, "9999"));
                row = obj("identify", retired ? "退休" : "在职", "unitname", u.getString("unitname"),
                        "insured_date", insurance.getString("insured_date"), "registe_date", insurance.getString("registe_date"),
                        "payment_status", retired ? "终止缴费" : "正常缴费", "pay_monthnum", String.valueOf(payments.size()),
                        "arr_monthnum", "0", "retire_date", retired ? insurance.getString("retire_date") : "",
                        "treat_status", retired ? "正常领取" : "未领取",
                        "issue_institution", retired ? data.getString("institution") : "",
                        "issue_account", retired ? insurance.getString("issue_account") : "");
            } else {
                row = obj("AAC001", u.getString("personid"), "AAC003", p.getString("name"), "AAC004", p.getString("sex"),
                        "AAC002", p.getString("socialno"), "AAC009", u.getString("unitname"), "AAC010", u.getString("unitcode"),
                        "AAE007", "参保缴费", "AAE006", "正常", "AAC012", p.getString("workdate"));
            }
            // The latest contribution row and then the latest benefit row are merged in. Their
            // keys differ from each other and from the summary's, so the row carries both months
            // side by side; with no rows of a kind, nothing of that kind is added.
            if (!payments.isEmpty()) {
                row.putAll(payments.get(payments.size() - 1));
            }
            if (!treatments.isEmpty()) {
                row.putAll(treatments.get(treatments.size() - 1));
            }
            records.add(row);
        }
        JSONObject d = obj();
        d.put("records", records);
        return ok(d, "成功");
    }

    /** Contributions or benefits, newest first, 10 to a page, of the month qrydate when given. */
    private Object page(StubServer.Req r, boolean benefits) {
        JSONObject p = bySocialno(r.get("socialno"));
        String kind = kind(r.get("type"));
        JSONObject u = p == null || kind == null ? null : unit(p, r, kind);
        List<JSONObject> rows = new ArrayList<>();
        if (u != null) {
            String month = r.get("qrydate");
            // qrydate must equal the yyyyMM month exactly, so at most one month's rows pass.
            // Without it, all rows pass.
            for (JSONObject row : benefits ? treatments(u, kind) : payments(u, kind)) {
                if (month == null || monthOf(row).equals(month)) {
                    rows.add(row);
                }
            }
        }
        // The list is reversed after filtering so that page 1 holds the newest months.
        Collections.reverse(rows);
        if (rows.isEmpty()) {
            return ok(null, "暂无数据");
        }
        // A pagenum below 1 counts as 1. Example: 25 rows and pagenum 3 give from = min(25, 20) =
        // 20, so records hold rows 20 to 24 and total is "25". A page past the end gives from = 25
        // and empty records, while total still counts every row.
        int pageNum = r.get("pagenum") == null ? 1 : Math.max(1, Integer.parseInt(r.get("pagenum")));
        int from = Math.min(rows.size(), (pageNum - 1) * PAGE_SIZE);
        JSONObject d = obj("total", String.valueOf(rows.size()));
        // The subList view is copied, so the JSONArray holds its own list.
        d.put("records", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)))));
        return ok(d, "成功");
    }

    // ---- rights statements and proofs ----

    private static TreeSet<String> years(List<JSONObject> rows) {
        // The reverse-order TreeSet keeps distinct four-digit years, newest first: rows of 202311
        // and 202402 give 2024, then 2023.
        TreeSet<String> years = new TreeSet<>(Collections.reverseOrder());
        for (JSONObject row : rows) {
            years.add(monthOf(row).substring(0, 4));
        }
        return years;
    }

    private Object rightsForms(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        String kind = kind(r.get("type"));
        JSONObject u = p == null || kind == null ? null : unit(p, r, kind);
        if (u == null) {
            return ok(null, "暂无数据");
        }
        // payments returns a new list, so adding the benefits to it changes nothing else. Because
        // benefits count too, a year with only benefits still gets a statement entry.
        List<JSONObject> rows = payments(u, kind);
        rows.addAll(treatments(u, kind));
        JSONArray records = new JSONArray();
        for (String year : years(rows)) {
            // The retire flag is computed for each year, so years before the retirement year show
            // "0".
            records.add(obj("year", year, "username", p.getString("name"), "unitname", u.getString("unitname"),
                    "retire", "pension".equals(kind) ? retire(u.getJSONObject(kind), year) : "0",
                    "cbdate", u.getJSONObject(kind).getString("insured_date")));
        }
        JSONObject d = obj();
        d.put("records", records);
        return ok(d, "成功");
    }

    private Object viewRightsForm(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        String type = r.get("type");
        String kind = kind(type);
        String year = r.get("year");
        JSONObject u = p == null || kind == null ? null : unit(p, r, kind);
        // year must be exactly four digits. Together with the unit lookup, any missing piece gives
        // the same failure.
        if (u == null || year == null || !year.matches("\\d{4}")) {
            return fail("未查询到权益单");
        }
        List<JSONObject> payments = ofYear(payments(u, kind), year);
        List<JSONObject> treatments = ofYear(treatments(u, kind), year);
        if (payments.isEmpty() && treatments.isEmpty()) {
            return fail(year + "年度无权益记录");
        }
        boolean pension = "pension".equals(kind);
        List<String> lines = personLines(p, u, kind);
        lines.add("");
        lines.add("一、缴费记录（" + payments.size() + "个月）");
        // byPerson stays zero for injury, whose rows carry only the unit's share.
        BigDecimal byUnit = BigDecimal.ZERO;
        BigDecimal byPerson = BigDecimal.ZERO;
        for (JSONObject row : payments) {
            if (pension) {
                lines.add(row.getString("JFAAE002") + "  缴费基数 " + row.getString("base") + "  单位缴费 "
                        + row.getString("AIC041") + "  个人缴费 " + row.getString("AIC045"));
                byUnit = byUnit.add(row.getBigDecimal("AIC041"));
                byPerson = byPerson.add(row.getBigDecimal("AIC045"));
            } else {
                lines.add(row.getString("ALC020") + "  单位缴费 " + row.getString("ALC030") + "  个人缴费 "
                        + row.getString("ALC031"));
                byUnit = byUnit.add(row.getBigDecimal("ALC030"));
            }
        }
        lines.add("本年合计：单位缴费 " + money(byUnit) + " 元，个人缴费 " + money(byPerson) + " 元");
        lines.add("");
        lines.add("二、待遇领取记录（" + treatments.size() + "个月）");
        BigDecimal benefits = BigDecimal.ZERO;
        for (JSONObject row : treatments) {
            String amount = row.getString(pension ? "BAC466" : "ALCA08");
            lines.add(monthOf(row) + (pension ? "  月发养老金 " : "  伤残津贴 ") + amount);
            // The amounts come from the row strings. For pension these are the rounded monthly
            // totals; for injury they are the allowance values from people.json.
            benefits = benefits.add(new BigDecimal(amount));
        }
        lines.add("本年合计：" + money(benefits) + " 元");
        // Example: type 1 and year 2023 give "qyd1_", the unit's personid, "_2023.pdf". Asking
        // again for the same year replaces the stored file.
        String fileName = "qyd" + type + "_" + u.getString("personid") + "_" + year + ".pdf";
        files.put(fileName, Pdf.document(year + "年度社会保险个人权益记录单", footer(lines)));
        StubServer.log("rights statement " + fileName);
        return ok(obj("filename", fileName, "url", r.base + "/interface/download.action?filename=" + fileName), "成功");
    }

    private List<String> personLines(JSONObject p, JSONObject u, String kind) {
        // Returns a new mutable list, which callers extend with their own sections and the footer.
        List<String> lines = new ArrayList<>();
        lines.add("姓名：" + p.getString("name") + "    性别：" + p.getString("sex"));
        lines.add("社会保障号码：" + p.getString("socialno"));
        lines.add("个人编号：" + u.getString("personid"));
        lines.add("单位名称：" + u.getString("unitname"));
        lines.add("险种：" + ("pension".equals(kind) ? "基本养老保险" : "工伤保险")
                + "    首次参保日期：" + u.getJSONObject(kind).getString("insured_date"));
        return lines;
    }

    private List<String> footer(List<String> lines) {
        // Appends to the given list and returns that same list. The print date is the server's
        // current date in its default time zone.
        lines.add("");
        lines.add("经办机构：" + data.getString("institution"));
        lines.add("打印日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return lines;
    }

    private Object checkIfApply(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        if (p == null) {
            return fail("未查询到参保信息");
        }
        String type = r.get("type");
        // Without a type, hasdata is true when any unit has pension or injury records, and the
        // proof looked up is the one of type 1. With an unknown type, hasdata is false. exist
        // tells whether applyProof has made a proof for this person and type since the process
        // started.
        boolean hasData = type == null ? unit(p, r, "pension") != null || unit(p, r, "injury") != null
                : kind(type) != null && unit(p, r, kind(type)) != null;
        String fileName = proofs.get(p.getString("socialno") + "/" + (type == null ? "1" : type));
        return ok(obj("exist", fileName != null, "filename", fileName == null ? "" : fileName, "hasdata", hasData), "成功");
    }

    private Object applyProof(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        // A missing type means "1", the same default checkIfApply uses, so the proof stored here
        // is found there.
        String type = r.get("type") == null ? "1" : r.get("type");
        String kind = kind(type);
        JSONObject u = p == null || kind == null ? null : unit(p, r, kind);
        if (u == null) {
            return fail("暂无该险种的参保记录，不能开具证明");
        }
        List<JSONObject> payments = payments(u, kind);
        JSONObject insurance = u.getJSONObject(kind);
        String title = "pension".equals(kind) ? "基本养老保险参保缴费证明" : "工伤保险参保证明";
        List<String> lines = personLines(p, u, kind);
        lines.add("");
        lines.add("兹证明该参保人参加" + ("pension".equals(kind) ? "基本养老保险" : "工伤保险")
                + "，累计缴费 " + payments.size() + " 个月。");
        // Each year is listed newest first with its month count and its last paid month. ofYear
        // keeps oldest-first order, so its last row is that year's latest month.
        for (String year : years(payments)) {
            List<JSONObject> ofYear = ofYear(payments, year);
            lines.add(year + "年  缴费 " + ofYear.size() + " 个月  至 " + monthOf(ofYear.get(ofYear.size() - 1)));
        }
        if ("pension".equals(kind) && "1".equals(retire(insurance, "9999"))) {
            List<JSONObject> treatments = treatments(u, kind);
            lines.add("已于 " + insurance.getString("retire_date") + " 退休，按月领取基本养老金"
                    + (treatments.isEmpty() ? "。" : "，" + monthOf(treatments.get(treatments.size() - 1)) + " 发放 "
                    + treatments.get(treatments.size() - 1).getString("BAC466") + " 元。"));
        }
        // The name carries today's date, so a second proof on the same day for the same type and
        // personid replaces the first file; proofs records only the newest name.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String fileName = "sbzm" + type + "_" + u.getString("personid") + "_" + date + ".pdf";
        // The proof number is the file name without its ".pdf" suffix.
        lines.add("证明编号：" + fileName.substring(0, fileName.length() - 4));
        files.put(fileName, Pdf.document(title, footer(lines)));
        proofs.put(p.getString("socialno") + "/" + type, fileName);
        StubServer.log("proof " + fileName);
        return ok(obj("filename", fileName, "url", r.base + "/interface/download.action?filename=" + fileName), "成功");
    }

    // ---- settings ----

    private Object sendMail(StubServer.Req r) {
        // Nothing is sent; the mail is only logged, after checking that the certificate is bound
        // and the person has a non-empty address. sendtype "0" is logged with the rights-statement
        // label, and any other value with the proof label.
        JSONObject p = byCert(r.get("certcn", "cert"));
        if (p == null) {
            return fail("该证书未绑定参保人");
        }
        if (p.getString("mail").isEmpty()) {
            return fail("请先设置邮箱");
        }
        StubServer.log("mail to " + p.getString("mail") + ": " + ("0".equals(r.get("sendtype")) ? "权益单 " : "社保证明 ")
                + r.get("year"));
        return ok(obj(), "邮件已发送");
    }

    private Object setupMail(StubServer.Req r) {
        JSONObject p = byCert(r.get("certcn", "cert"));
        if (p == null) {
            return fail("该证书未绑定参保人");
        }
        // dotype "1" sets the address, and a missing mail parameter clears it to an empty string.
        // Any other dotype only reads it. Either way the current address is returned.
        if ("1".equals(r.get("dotype"))) {
            p.put("mail", r.get("mail") == null ? "" : r.get("mail"));
        }
        return ok(obj("mail", p.getString("mail")), "成功");
    }

    private Object setJpush(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        if (p == null) {
            return fail("未查询到参保信息");
        }
        // Any jpush value other than "1", including a missing one, switches push off.
        p.put("jpush", "1".equals(r.get("jpush")) ? "1" : "0");
        return ok(obj("jpush", "1".equals(p.getString("jpush")) ? "已开启消息推送" : "已关闭消息推送"), "设置成功");
    }

    private Object getJpush(StubServer.Req r) {
        JSONObject p = bySocialno(r.get("socialno"));
        // The social number is tried first. Only when it finds nobody does the lookup fall back to
        // the bound certificate, read from certcn or else cert.
        p = p != null ? p : byCert(r.get("certcn", "cert"));
        return p == null ? fail("未查询到参保信息") : ok(obj("jpush", p.getString("jpush")), "成功");
    }

    private Object uploadPic(StubServer.Req r) {
        List<byte[]> picture = r.files.get("attachment");
        // Only the first file of the attachment field is kept, and the answer is flag "1". An
        // empty first file fails.
        if (picture == null || picture.get(0).length == 0) {
            return fail("未收到图片");
        }
        pictures.put(r.get("userid") + "/" + r.get("key") + "/" + System.currentTimeMillis(), picture.get(0));
        StubServer.log("picture " + r.get("description") + " " + picture.get(0).length + " bytes");
        return ok(obj("flag", "1"), "上传成功");
    }

    /** Raw body (UploadKeystoreBean): the person bound to each certificate found in the uploaded key stores. */
    private Object certUpload(StubServer.Req r) {
        JSONArray list = new JSONArray();
        List<byte[]> uploads = r.files.get("attachment");
        // Every attachment is searched, and every certificate in it whose GIVENNAME is bound
        // yields one entry; unbound certificates are left out. status 0 means at least one person
        // was found, 1 means none.
        for (int i = 0; uploads != null && i < uploads.size(); i++) {
            for (X509Certificate cert : certificatesIn(uploads.get(i))) {
                String cn = givenName(cert);
                JSONObject p = byCert(cn);
                if (p != null) {
                    list.add(obj("certCn", cn, "username", p.getString("name"), "phone", p.getString("phone"),
                            "idCard", p.getString("socialno")));
                }
            }
        }
        JSONObject body = obj("status", list.isEmpty() ? 1 : 0, "msg", list.isEmpty() ? "未找到证书对应的参保人" : "成功");
        body.put("data", list);
        return body;
    }

    // ---- certificates ----

    private static byte[] base64(String s) {
        // Spaces become + first, because a + in a form-encoded value arrives decoded as a space.
        // The MIME decoder then ignores line breaks and any other characters outside the base64
        // alphabet.
        return Base64.getMimeDecoder().decode(s.replace(' ', '+'));
    }

    private static X509Certificate certificate(byte[] der) throws Exception {
        // The certificate is parsed with the BC2 provider named explicitly, as for the signature
        // check. Malformed input throws.
        return (X509Certificate) CertificateFactory.getInstance("X.509", "BC2")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    /** The subject's GIVENNAME, the user id the app calls certCN. */
    private static String givenName(X509Certificate cert) {
        RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.GIVENNAME);
        // Takes the value of the first GIVENNAME in the subject. A subject without one gives null,
        // which byCert turns into no person.
        return rdns.length == 0 ? null : ((ASN1String) rdns[0].getFirst().getValue()).getString();
    }

    /** Certificates of a key store file (BKS or PKCS#12, read without its password) or of a certificate file. */
    private static List<X509Certificate> certificatesIn(byte[] file) {
        List<X509Certificate> certs = new ArrayList<>();
        // BKS is tried first, then PKCS12, each loaded with a null password. The first type that
        // loads returns its certificates, even when there are none; a type that throws moves on to
        // the next. Only when both fail is the file parsed as a single certificate, and a file
        // that is none of these gives an empty list.
        for (String type : new String[]{"BKS", "PKCS12"}) {
            try {
                KeyStore store = KeyStore.getInstance(type, "BC2");
                store.load(new ByteArrayInputStream(file), null);
                for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                    Certificate cert = store.getCertificate(aliases.nextElement());
                    if (cert instanceof X509Certificate) {
                        certs.add((X509Certificate) cert);
                    }
                }
                return certs;
            } catch (Exception e) {
                // not a key store of this type
            }
        }
        try {
            X509Certificate cert = certificate(file);
            if (cert != null) {
                certs.add(cert);
            }
        } catch (Exception e) {
            // not a certificate either
        }
        return certs;
    }
}
