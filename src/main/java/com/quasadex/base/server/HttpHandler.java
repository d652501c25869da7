/*
 * Sends GET or POST requests over HttpURLConnection and returns the parsed JSON answer. execute is
 * the only path: it opens the connection, sends the stored cookie, writes any JSON body, keeps the
 * new cookie, reads the body and always disconnects. After that it parses the text and sorts it
 * into a result or an exception. The session and connection fields are per-instance state, and
 * execute is synchronized so only one request uses them at a time.
 */
package com.quasadex.base.server;

import android.content.Context;

import com.quasadex.base.server.request.JsonParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 印章服务器HTTP通讯：GET请求参数在地址中，POST请求发送JSON；应答为JSONObject或JSONArray。
 * 服务器以会话(Cookie)记录登录证书，同一个HttpHandler的请求属于同一会话。
 * 应答状态不是200时，服务器返回的message作为ResponseDataException抛出。
 */
public class HttpHandler {

	private static final int TIMEOUT = 30000;

	private String session;
	private HttpURLConnection connection;

	public HttpHandler(Context context) {
	}

	public Object doGet(String url) throws ResponseDataException,
			HttpException, ServerResponseException {
		return execute(url, null);
	}

	public Object doPost(String url, JsonParam request)
			throws ResponseDataException, HttpException,
			ServerResponseException {
		return execute(url, request.getJson());
	}

	private synchronized Object execute(String url, String body)
			throws ResponseDataException, HttpException,
			ServerResponseException {
		int status;
		String text = "";
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (session != null) {
				connection.setRequestProperty("Cookie", session);
			}
			// A null body means GET, while doPost passes the request's JSON, which makes the
			// request a POST with a UTF-8 body.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("utf-8"));
				out.close();
			}
			status = connection.getResponseCode();
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Only the name=value pair before the first ';' is kept, so "sid=abc; Path=/" is
				// stored as "sid=abc" and sent back on the next request.
				session = cookie.split(";")[0];
			}
			// Statuses of 400 and above carry their body on the error stream, which can be null,
			// and then the text stays empty.
			InputStream in = status < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					data.write(buffer, 0, n);
				}
				in.close();
				text = data.toString("utf-8");
			}
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			// This runs on success and on failure, so the connection is released before the text
			// is parsed.
			closeClient();
		}

		Object json;
		try {
			// Text that cannot be parsed, including an empty body, gives null instead of an
			// exception, so the status check below still decides which error is raised.
			json = new JSONTokener(text).nextValue();
		} catch (JSONException e) {
			json = null;
		}
		// A non-200 answer whose JSON object has a message becomes ResponseDataException with that
		// text. Any other non-200 answer, such as 502 with an HTML page, becomes
		// ServerResponseException with the status in its message.
		if (status != HttpURLConnection.HTTP_OK) {
			if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
				throw new ResponseDataException(((JSONObject) json).optString("message"));
			}
			throw new ServerResponseException(1, "印章服务器响应错误：" + status);
		}
		// A 200 answer must be an object or an array; a bare string or number, or text that could
		// not be parsed, is reported as a JSON parse failure.
		if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
			throw new ServerResponseException(2, "解析JSON数据失败");
		}
		return json;
	}

	/**
	 * 结束会话
	 */
	public void shutdownHttp() {
		// Clearing the cookie makes the next request start a new server session; it does not close
		// any connection.
		session = null;
	}

	/**
	 * 断开当前连接
	 */
	public void closeClient() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
