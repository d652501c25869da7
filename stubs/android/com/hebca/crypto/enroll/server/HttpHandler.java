/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the HTTP client of the app server and the CA. Answers read through doGet/doPost are the JSON
 * envelope {"success": bool, "msg": text, "data": {...}}: success false is an OnlineException
 * carrying msg; a transport failure or a status other than 200 is an HttpException.
 */
package com.hebca.crypto.enroll.server;

import android.content.Context;

import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {

    private static final String BOUNDARY = "----hebcaFormBoundary7MA4YWxk";

    public HttpHandler(Context context) {
    }

    public Result doGet(String url) throws HttpException, OnlineException {
        return new Result(readAll(open(url, "GET", null, null)));
    }

    public Result doPost(String url, RequestForm form) throws HttpException, OnlineException {
        try {
            if (form.getFileItems().isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> item : form.getStringItems().entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(item.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(item.getValue() == null ? "" : item.getValue(), "UTF-8"));
                }
                return new Result(readAll(open(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8",
                        body.toString().getBytes("UTF-8"))));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> item : form.getStringItems().entrySet()) {
                part(body, "name=\"" + item.getKey() + "\"", null);
                body.write((item.getValue() == null ? "" : item.getValue()).getBytes("UTF-8"));
                body.write("\r\n".getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> item : form.getFileItems().entrySet()) {
                File file = new File(item.getValue());
                part(body, "name=\"" + item.getKey() + "\"; filename=\"" + file.getName() + "\"",
                        "application/octet-stream");
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return new Result(readAll(open(url, "POST", "multipart/form-data; boundary=" + BOUNDARY,
                    body.toByteArray())));
        } catch (IOException e) {
            throw new HttpException("网络连接失败", e);
        }
    }

    public InputStream doGetStream(String url) throws HttpException {
        try {
            return open(url, "GET", null, null).getInputStream();
        } catch (IOException e) {
            throw new HttpException("网络连接失败", e);
        }
    }

    /** [the body as an InputStream, its length (Integer, -1 when unknown)]. */
    public List doGetAttachmentStream(String url) throws HttpException {
        HttpURLConnection connection = open(url, "GET", null, null);
        List<Object> attachment = new ArrayList<Object>();
        try {
            attachment.add(connection.getInputStream());
        } catch (IOException e) {
            throw new HttpException("网络连接失败", e);
        }
        attachment.add(Integer.valueOf(connection.getContentLength()));
        return attachment;
    }

    private static void part(OutputStream body, String disposition, String contentType) throws IOException {
        String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (contentType == null ? "" : "Content-Type: " + contentType + "\r\n") + "\r\n";
        body.write(head.getBytes("UTF-8"));
    }

    private static HttpURLConnection open(String url, String method, String contentType, byte[] body)
            throws HttpException {
        LogUtil.d(method + " " + url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new HttpException("服务器响应错误: HTTP " + status);
            }
            return connection;
        } catch (IOException e) {
            throw new HttpException("网络连接失败", e);
        }
    }

    private static String readAll(HttpURLConnection connection) throws HttpException {
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
                connection.disconnect();
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException("网络连接失败", e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /** One answer of the envelope. */
    public static class Result {

        private final boolean success;
        private final JSONObject data;

        Result(String body) throws OnlineException {
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // not the envelope (for instance a portal's HTML page): its text is the message
                throw new OnlineException(body);
            }
            success = json.optBoolean("success", false);
            if (!success) {
                throw new OnlineException(json.optString("msg", "服务器拒绝了请求"));
            }
            data = json.optJSONObject("data");
        }

        /** The "data" object, null when the answer has none. */
        public JSONObject getData() {
            return data;
        }

        public boolean getSuccess() {
            return success;
        }
    }
}
