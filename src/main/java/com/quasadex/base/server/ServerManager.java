/*
 * Sends requests to a remote service through one shared HttpHandler and turns the JSON replies
 * into typed response objects. Each public method joins the configured base URL with a fixed path.
 * It then either sends a GET, whose query text comes from the request's UrlParam, or a POST that
 * carries the request object, and it passes the result to the matching response class's parse
 * method. All callers share the single static instance. getManager should run before the first
 * request, because the handler is built from whatever context is set at that moment.
 */
package com.quasadex.base.server;

import android.content.Context;
import android.util.Log;

import com.hebca.crypto.Cert;
import com.hebca.crypto.exception.CertDetachedContainerException;
import com.hebca.crypto.exception.CertException;
import com.hebca.crypto.exception.LoginException;
import com.hebca.crypto.exception.SignException;
import com.quasadex.base.server.request.GetKeyAndSealRequest;
import com.quasadex.base.server.request.GetKeyRequest;
import com.quasadex.base.server.request.GetSealConfigRequest;
import com.quasadex.base.server.request.GetSealListRequest;
import com.quasadex.base.server.request.GetSealRequest;
import com.quasadex.base.server.request.GetSealStatusRequest;
import com.quasadex.base.server.request.InvalidSealRequest;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.base.server.request.LoginRequest;
import com.quasadex.base.server.request.ModifyPasswordRequest;
import com.quasadex.base.server.request.UrlParam;
import com.quasadex.base.server.request.VerifyCertRequest;
import com.quasadex.base.server.request.VerifySealDetailRequest;
import com.quasadex.base.server.request.VerifySealRequest;
import com.quasadex.base.server.response.GetInvalidSealResponse;
import com.quasadex.base.server.response.GetKeyAndSealResponse;
import com.quasadex.base.server.response.GetKeyResponse;
import com.quasadex.base.server.response.GetRandomResponse;
import com.quasadex.base.server.response.GetSealConfigResponse;
import com.quasadex.base.server.response.GetSealListResponse;
import com.quasadex.base.server.response.GetSealResponse;
import com.quasadex.base.server.response.GetSealStatusResponse;
import com.quasadex.base.server.response.ModifyPasswordResponse;
import com.quasadex.base.server.response.VerifyCertResponse;
import com.quasadex.base.server.response.VerifySealDetailResponse;
import com.quasadex.base.server.response.VerifySealResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {
	/**
	 * Created when the class loads; getManager overwrites its context and base URL on every call,
	 * so the most recent caller's values apply to everyone.
	 */
	private static ServerManager manager = new ServerManager();
	private Context context;
	private String baseURL;
	private HttpHandler handler;

	private ServerManager() {

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getBaseUrl() {
		return baseURL;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseURL = baseUrl;
	}

	/**
	 * The handler is built once, from the context set at first use, and then kept; a later
	 * setContext does not reach a handler that already exists.
	 */
	private HttpHandler getHandler() {
		if (handler == null) {
			handler = new HttpHandler(getContext());
		}
		return handler;
	}

	/**
	 * Plain string concatenation, so a base of "/api" and the path "/getKey.do" give
	 * "/api/getKey.do"; if no base URL was set, the result starts with the text "null".
	 */
	private String getAbsoluteUrl(String url) {
		return getBaseUrl() + url;
	}

	/**
	 * Whatever getParam returns is appended with no separator added here, so any query delimiter
	 * has to come from it.
	 */
	private String getAbsoluteUrl(String url, UrlParam params)
			throws UnsupportedEncodingException {
		return getBaseUrl() + url + params.getParam();
	}

	private void debug(String msg) {
		Log.d("ServerManager", msg);
	}

	/**
	 * Like closeClient, this creates a handler first if no request has run yet.
	 */
	public void shutdown() {
		getHandler().shutdownHttp();
	}

	public void closeClient() {
		getHandler().closeClient();
	}

	public GetKeyAndSealResponse getKeyAndSeal(GetKeyAndSealRequest request)
			throws UnsupportedEncodingException, ResponseDataException,
			HttpException, ServerResponseException {
		// The cast expects doGet to return a JSONObject; any other type throws ClassCastException,
		// which is unchecked and so does not appear in the throws list.
		JSONObject json = (JSONObject) getHandler().doGet(
				getAbsoluteUrl("/getKeyAndSeal.do", request));
		return GetKeyAndSealResponse.parse(json);
	}

	public GetKeyResponse getKey(GetKeyRequest request)
			throws UnsupportedEncodingException, ResponseDataException,
			HttpException, ServerResponseException {
		JSONObject json = (JSONObject) getHandler().doGet(
				getAbsoluteUrl("/getKey.do", request));
		return GetKeyResponse.parse(json);
	}

	public GetInvalidSealResponse invalidSeal(InvalidSealRequest request)
			throws UnsupportedEncodingException, HttpException,
			ServerResponseException, ResponseDataException {
		JSONObject json = (JSONObject) getHandler().doGet(
				getAbsoluteUrl("/invalidSeal.do", request));
		return GetInvalidSealResponse.parse(json);
	}

	public GetRandomResponse getRandom() throws ResponseDataException,
			HttpException, ServerResponseException {
		JSONObject json = (JSONObject) getHandler().doGet(
				getAbsoluteUrl("/getRandom.do"));
		return GetRandomResponse.parse(json);
	}

	public void login(final Cert aCert, final String randomStr)
			throws SignException, CertDetachedContainerException,
			LoginException, CertException, HttpException,
			ServerResponseException, ResponseDataException {

		LoginRequest loginReq = new LoginRequest();

		// Signs the bytes of randomStr, encoded in the platform default charset, with SHA1WithRSA;
		// the server receives the certificate and the signature together.
		String signValue = aCert.createSigner("SHA1WithRSA").signB64(randomStr.getBytes());

		loginReq.setSignCert(aCert.getCertB64());

		loginReq.setSignature(signValue);

		// The POST result is discarded, so a login succeeds exactly when no exception is thrown.
		getHandler().doPost(getAbsoluteUrl("/login.do"), loginReq);
	}

	public void logToServer(LogRequest request) throws HttpException,
			ServerResponseException, ResponseDataException {
		getHandler().doPost(getAbsoluteUrl("/doLog.do"), request);
	}

	public GetSealListResponse getSealList(GetSealListRequest request)
			throws UnsupportedEncodingException, ResponseDataException,
			HttpException, ServerResponseException {
		// This endpoint's reply is cast to a JSONArray rather than a JSONObject.
		JSONArray json = (JSONArray) getHandler().doGet(
				getAbsoluteUrl("/getSealList.do", request));
		return GetSealListResponse.parse(json);
	}

	public GetSealResponse getSeal(GetSealRequest request)
			throws HttpException, ServerResponseException,
			ResponseDataException, IOException {
		JSONObject json = (JSONObject) getHandler().doGet(
				getAbsoluteUrl("/getSeal.do", request));
		return GetSealResponse.parse(json);
	}

	public ModifyPasswordResponse setPassword(ModifyPasswordRequest request)
			throws UnsupportedEncodingException, HttpException,
			ServerResponseException, ResponseDataException {
		JSONObject json = (JSONObject) getHandler().doGet(
				getAbsoluteUrl("/modifyKeyPass.do", request));
		return ModifyPasswordResponse.parse(json);
	}

	public GetSealStatusResponse getSealStatus(GetSealStatusRequest request)
			throws HttpException, ServerResponseException,
			ResponseDataException, IOException {
		try {
			// The result is turned into text and parsed again, so either a JSONObject or a JSON
			// string works; a parse failure becomes ServerResponseException code 2 with a message
			// saying JSON parsing failed.
			Object json = getHandler().doGet(
					getAbsoluteUrl("/getSealStatus.do", request));
			return GetSealStatusResponse.parse(new JSONObject(json.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ServerResponseException(2, "解析JSON数据失败");
		}
	}

	public GetSealConfigResponse getSealConfig(GetSealConfigRequest request)
			throws HttpException, ServerResponseException,
			ResponseDataException, IOException {
		try {
			Object json = getHandler().doGet(
					getAbsoluteUrl("/getConfig.do", request));
			// Uses the same re-parse and error code 2 as getSealStatus.
			return GetSealConfigResponse.parse(new JSONObject(json.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ServerResponseException(2, "解析JSON数据失败");
		}
	}

	public VerifySealResponse verifySeal(VerifySealRequest request)
			throws ResponseDataException, HttpException,
			ServerResponseException {
		// The verify calls POST the request as the body, so their URLs carry no query part.
		JSONObject json = (JSONObject) getHandler().doPost(
				getAbsoluteUrl("/verifySeal.do"), request);
		return VerifySealResponse.parse(json);
	}

	public VerifySealDetailResponse verifySealDetail(
			VerifySealDetailRequest request) throws ResponseDataException,
			HttpException, ServerResponseException {
		JSONObject json = (JSONObject) getHandler().doPost(
				getAbsoluteUrl("/verifySealDetail.do"), request);
		return VerifySealDetailResponse.parse(json);
	}

	public VerifyCertResponse verifyCert(VerifyCertRequest request)
			throws ResponseDataException, HttpException,
			ServerResponseException {
		JSONObject json = (JSONObject) getHandler().doPost(
				getAbsoluteUrl("/verifyCert.do"), request);
		return VerifyCertResponse.parse(json);
	}

	/**
	 * Changes the shared instance for every holder, not just this caller.
	 */
	public static ServerManager getManager(Context context, String baseUrl) {
		manager.setContext(context);
		manager.setBaseUrl(baseUrl);
		return manager;
	}

	interface AutoLoginAction<Request, Response> {
		/**
		 * Lets a caller wrap one request-to-response call that may throw any exception.
		 */
		Response doAction(Request request) throws Exception;
	}
}
