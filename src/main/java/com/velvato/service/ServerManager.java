/*
 * Central client for the app's server actions. Each public method joins the App property
 * server_base_url, an endpoint path such as /login.action, and a query string from a request
 * object's getParam or a BasicUrlParam. It sends the result through one lazily built
 * crypto-library HttpHandler and turns the reply's JSON data into a typed response, a Boolean, a
 * String or a Map. Callers reach the single shared instance through getManager, which rebinds its
 * Context on every call. Methods differ on absent data: some return null, an empty string or a
 * default object, while others read the JSON directly.
 */
package com.velvato.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.orhanobut.logger.Logger;
import com.velvato.App;
import com.velvato.login.services.IfUploadPicRequest;
import com.velvato.login.services.IfUploadPicResponse;
import com.velvato.login.services.UploadPicRequest;
import com.velvato.login.services.UploadPicResponse;
import com.velvato.prove.services.ApplyPdfSbzmRequest;
import com.velvato.prove.services.ApplyPdfSbzmResponse;
import com.velvato.prove.services.SendEmailResponse;
import com.velvato.prove.services.SendEmailUrlRequest;
import com.velvato.query.services.GetGongsPaymentResponse;
import com.velvato.query.services.GetGongsTreatmentResponse;
import com.velvato.query.services.GetPaymentRequest;
import com.velvato.query.services.GetPensionPaymentResponse;
import com.velvato.query.services.GetPensionTreatmentResponse;
import com.velvato.query.services.GetTreatmentRequest;
import com.velvato.service.request.BindCertCNRequest;
import com.velvato.service.request.BindPhoneNumRequest;
import com.velvato.service.request.CheckIsApplyRequest;
import com.velvato.service.request.FindPwdBackRequest;
import com.velvato.service.request.GetJpushRequest;
import com.velvato.service.request.GetMyVelvatoRequest;
import com.velvato.service.request.GetPdfUrlRequest;
import com.velvato.service.request.GetQydListRequest;
import com.velvato.service.request.GetSbzdListRequest;
import com.velvato.service.request.GetSbzmRequest;
import com.velvato.service.request.LoginRequest;
import com.velvato.service.request.RegistRequest;
import com.velvato.service.request.SetupJpushRequest;
import com.velvato.service.request.VerifyRequest;
import com.velvato.service.response.CheckIsApplyResponse;
import com.velvato.service.response.CheckUpdateResponse;
import com.velvato.service.response.GetMyVelvaToResponse;
import com.velvato.service.response.GetQydListResponse;
import com.velvato.service.response.GetSbzdBaseInfoResponse;
import com.velvato.service.response.LoginResponse;
import com.velvato.service.response.RandomResponse;
import com.velvato.setting.activities.services.GetVerifyCodeRequest;
import com.velvato.setting.activities.services.GetVerifyCodeResponse;
import com.velvato.setting.activities.services.MobileVerifyResponse;
import com.velvato.setting.activities.services.MobileVerifyRequest;
import com.velvato.setting.activities.services.VerifyEmailResponse;
import com.velvato.setting.activities.services.VerifyEmailUrlRequest;
import com.velvato.util.AndroidDes;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务管理者对象
 */
public class ServerManager {

	/**
	 * Created eagerly; because the constructor is private, getManager is the only way to reach it.
	 */
	private static ServerManager manager = new ServerManager();

	/**
	 * Overwritten by every getManager call, so the shared instance always uses the Context passed
	 * in last.
	 */
	private Context context;

	/**
	 * Built once, with the Context current on first use, and then reused even after setContext
	 * replaces the Context.
	 */
	private com.hebca.crypto.enroll.server.HttpHandler handler;

	private ServerManager() {

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getBaseUrl() {
		// Read again on every call, so it follows the current Context; the application object must
		// be an App for this cast to succeed.
		return  ((App) context.getApplicationContext())
				.getProperty("server_base_url");
	}

	public com.hebca.crypto.enroll.server.HttpHandler getHandler() {
		if (handler == null) {
			// Created only on the first call; later calls return this same object.
			handler = new com.hebca.crypto.enroll.server.HttpHandler(context);

		}
		return handler;
	}

	public static ServerManager getManager(Context context) {
		// Every call rebinds the shared instance's Context before returning it, so the URLs and
		// package info that follow come from this Context.
		manager.setContext(context);
		return manager;
	}

	private String getAbsoluteUrl(String url) {

		// Plain concatenation with no slash added or removed: a base B and the path /login.action
		// give B/login.action.
		return new StringBuffer().append(getBaseUrl()).append(url).toString();

	}
	
	/** 下载权益单位申请的表格pdf文件 */
	public InputStream downloadQydPdf(String fileName) throws Exception{

		BasicUrlParam basicUrlParam = new BasicUrlParam();
		// The file name travels as the filename query parameter after /download.action.
		basicUrlParam.addParam("filename", fileName);
		StringBuffer url = new StringBuffer();
		url.append(getAbsoluteUrl("/download.action"));
		url.append(basicUrlParam.getParam());

		// Returns the handler's stream directly; the caller owns it from here.
		return getHandler().doGetStream(url.toString());
	}
	
	/** 获得查看权益表单的pdf文件的链接 */
	public Map<String,String> getPdfUrl(GetPdfUrlRequest request)
			throws Exception {
		

		StringBuffer url = new StringBuffer();
		url.append(getAbsoluteUrl("/viewRightsForm.action"));
		url.append(request.getParam());
		Logger.e(url.toString());
		// getString throws a JSONException if filename or url is missing, and that exception
		// reaches the caller.
		JSONObject ret = getHandler().doGet(url.toString()).getData();

		Log.e("sss", ""+ret);
		String filename = ret.getString("filename");
		
		String fileUrl = ret.getString("url");
		Logger.e(fileUrl);
		
		
		// Repackages the two strings under the same keys, filename and url.
		Map<String,String> map = new HashMap<String,String>();
		map.put("filename", filename);
		map.put("url", fileUrl);
		return map;
	}
	
	/** 申请社保证明，获取pdf文件的链接 */
	public Map<String,String> getSbzmPdfUrl(GetSbzmRequest request)
			throws Exception {
		
		StringBuffer urls = new StringBuffer();
		// Same endpoint as ApplyPdfSbzm, but only filename and url are taken from the reply, which
		// is printed first.
		urls.append(getAbsoluteUrl("/applyCertificate.action"));
		urls.append(request.getParam());
		
		JSONObject ret = getHandler().doGet(urls.toString()).getData();

		System.out.println("------getSbzmPdfUrl------ret-----------"+ret.toString());
		String filename = ret.getString("filename");
		String fileUrl = ret.getString("url");
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("filename", filename);
		map.put("url", fileUrl);
		
		return map;
	}
	
	/** 下载APK用的文件*/
	public  List getDownloadFileInfo(String uri)
	throws Exception {
		Logger.e("下载apk的："+uri);
		// Unlike every other call here, uri is used as given and is not joined to the base URL;
		// the list's contents come from doGetAttachmentStream.
		return getHandler().doGetAttachmentStream(uri);
	}
	
	/** 检查软件更新 */
	public CheckUpdateResponse checkUpdate() throws Exception {

		BasicUrlParam basicUrlParam = new BasicUrlParam();
		/** 获取当前软件版本 */
		PackageManager pmanager = context.getPackageManager();
		// The installed package's versionCode is sent as apkversion, and OS is fixed to Android.
		PackageInfo info = pmanager.getPackageInfo(context.getPackageName(), 0);
		int versionCode = info.versionCode;
		basicUrlParam.addParam("apkversion", versionCode);
		basicUrlParam.addParam("OS", "Android");
		// 时间加密
		String date = StringUtil.getTime();
		// Same timestamp scheme as the bill query: the text from StringUtil.getTime, DES-encrypted
		// with ConfigUtil.mobileCode.
		String dateTime = AndroidDes.encryptDES(date, ConfigUtil.mobileCode);
		basicUrlParam.addParam("timestamp", dateTime);
		// 渠道
		basicUrlParam.addParam("channel", ConfigUtil.CHANNEL);
		StringBuffer url = new StringBuffer();
		url.append(getAbsoluteUrl("/checkUpdate.action"));
		url.append(basicUrlParam.getParam());

		Logger.e("url："+url);
		
		JSONObject json = getHandler().doGet(url.toString()).getData();

		// The JSON goes to the parser with no null check, unlike getQydList below.
		return CheckUpdateResponse.parse(json);
	}	
	
	/** 查询权益单位列表，无数据时返回null */
	public GetQydListResponse getQydList(GetQydListRequest request)
			throws Exception {
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/getRightsForm.action"));
		urls.append(request.getParam());
		Logger.e("getQydLists："+urls.toString());
		JSONObject json = getHandler().doGet(urls.toString()).getData();
		Log.e("sss", ""+json);
		// Null data becomes a null response, so callers must check the result before using it.
		return json != null ? GetQydListResponse.parse(json) : null;
	}
	
	/** 检查是否已申请*/
	public CheckIsApplyResponse checkIfApply(CheckIsApplyRequest request)
			throws Exception {
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/checkIfApply.action"));
		urls.append(request.getParam());
		Logger.e("checkIfApply："+urls.toString());
		JSONObject json = getHandler().doGet(urls.toString()).getData();
		Log.e("sss", ""+json);
		// Same null handling as getQydList: null data gives a null response, not an exception.
		return json != null ? CheckIsApplyResponse.parse(json) : null;
	}
	
	/** 返回我的社保信息*/
	public GetMyVelvaToResponse getMyVelvaToInfo(GetMyVelvatoRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/getSocialInfo.action"));
		urls.append(request.getParam());
		getHandler().doGet(urls.toString()).getSuccess();
		JSONObject json = getHandler().doGet(urls.toString()).getData();
		
		return json != null ? GetMyVelvaToResponse.parse(json) : null;
	}	
	
	/** 获取社保账单基本信息*/
	public GetSbzdBaseInfoResponse getSbzdBaseInfo(GetSbzdListRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/getSocialBill.action"));
		urls.append(request.getParam());
		// Starts from an empty response, so the caller gets a non-null object even when the server
		// sends no data; only non-null JSON replaces it.
		GetSbzdBaseInfoResponse  response = new GetSbzdBaseInfoResponse();
		String url = urls.toString();
		Logger.e(url);
				
		JSONObject json = getHandler().doGet(url).getData();
		Log.e("response", ""+json);
		if(json != null){
			 response = GetSbzdBaseInfoResponse.parse(json);
			 Log.e("response", ""+response);
		}
		return response;
	}		
	
	/**用户注册*/
	public Boolean registUser(RegistRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/regUser.action"));
		urls.append(request.getParam());
		
		JSONObject json = getHandler().doGet(urls.toString()).getData();
		
		// A missing or JSON-null success field gives false. Otherwise optBoolean gives true only
		// for a boolean true or the string "true"; for example, "yes" gives false.
		return   !json.isNull("success")? json.optBoolean("success"):false;  
	}
	
    /**
     * login根据用户的证书信息登录
     * 
     * @return
     * LoginResponse
     */
	public LoginResponse login(LoginRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/login.action"));
		urls.append(request.getParam());
		
		String url = urls.toString();
		
		Logger.e(urls.toString());
		
		org.json.JSONObject json = getHandler().doGet(url).getData();
		System.out.println("--ret----"+json.toString());
	
		
		// LoginResponse.parse receives the JSON without a null check.
		return LoginResponse.parse(json);
	}
    /**
     * getRandom获取用户随机数
     * 
     * @return
     * RandomResponse
     */
	public RandomResponse signLogin() throws Exception{
		
		StringBuffer urls = new StringBuffer();
		// Takes no query parameters: the random value comes from the bare endpoint.
		urls.append(getAbsoluteUrl("/getRandom.action"));
		
		String url = urls.toString();
		
		Logger.e(urls.toString());
		
		org.json.JSONObject json = getHandler().doGet(url).getData();
		System.out.println("--ret----"+json.toString());
	
		
		return RandomResponse.parse(json);
		
	}  
	
	/** 用户第一次登陆验签 */
	public Boolean verify(VerifyRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/verifyCertSign.action"));
		urls.append(request.getParam());
		
		org.json.JSONObject json = getHandler().doGet(urls.toString()).getData();
		
		System.out.println("--ret----"+json.toString());
		
		// optBoolean gives false when success is absent, whereas BindCertCN and BindPhoneNum use
		// getBoolean, which throws in that case.
		return json.optBoolean("success");
	}
	/** 证书绑定*/
	public Boolean BindCertCN(BindCertCNRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/certBind.action"));
		urls.append(request.getParam());		
		Log.e("wkBindCertCN","s=="+urls.toString());
		org.json.JSONObject json = getHandler().doGet(urls.toString()).getData();
		Log.e("wkBindCertCN","ret=="+json.toString());
		
		// getBoolean throws a JSONException if success is missing or not boolean-like, so a
		// malformed reply surfaces as an exception rather than as false.
		return json.getBoolean("success");		
	}	
	
	
	/** 绑定手机号*/
	public Boolean BindPhoneNum(BindPhoneNumRequest request) throws Exception{
		
		StringBuffer urls = new StringBuffer();
		// Uses /checkMessage.action, the same endpoint as mobileVerify; this variant keeps only
		// the success flag instead of a parsed response.
		urls.append(getAbsoluteUrl("/checkMessage.action"));
		urls.append(request.getParam());			
		org.json.JSONObject json = getHandler().doGet(urls.toString()).getData();
		return json.getBoolean("success");		
	}	
	
	/** 获得邮箱设置链接*/
	public VerifyEmailResponse  getEmailVerify(VerifyEmailUrlRequest request)
			throws Exception {

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/setupmail.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		// Null data gives a null response; callers must check before reading fields.
		return ret != null ? VerifyEmailResponse.parse(ret) : null;
	}

	/** 发送邮件*/
	public SendEmailResponse sendEmail(SendEmailUrlRequest request)
			throws Exception {

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/sendmail.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? SendEmailResponse.parse(ret) : null;
	}	
	
	/** 申请社保证明 */
	public ApplyPdfSbzmResponse ApplyPdfSbzm(ApplyPdfSbzmRequest request)
			throws Exception {

		StringBuffer urls = new StringBuffer();
		// Same endpoint as getSbzmPdfUrl, but here the whole reply is parsed into
		// ApplyPdfSbzmResponse.
		urls.append(getAbsoluteUrl("/applyCertificate.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? ApplyPdfSbzmResponse.parse(ret) : null;
	}	
	
	
	/** 获得验证码*/
	public GetVerifyCodeResponse getVerifyCode(GetVerifyCodeRequest request)
			throws Exception {

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/sendMessage.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? GetVerifyCodeResponse.parse(ret) : null;
	}
	
	/** 注册校验手机验证码是否正确 */
	public MobileVerifyResponse regMobileVerify(MobileVerifyRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		// Registration checks codes at /checkResMessage.action, while mobileVerify uses
		// /checkMessage.action; both parse into MobileVerifyResponse.
		urls.append(getAbsoluteUrl("/checkResMessage.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? MobileVerifyResponse.parse(ret) : null;
	}
	/** 在绑定手机号时，校验手机验证码是否正确 */
	public MobileVerifyResponse mobileVerify(MobileVerifyRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/checkMessage.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? MobileVerifyResponse.parse(ret) : null;
	}
	
	
	/** 获取退休人员支付信息 */
	public GetPensionPaymentResponse getPensionPayment(GetPaymentRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/getPensionPayment.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		Log.e("sssssssssssssssssss", ""+ret);
		// A null data object returns null, so an empty reply and a missing reply look the same to
		// the caller.
		return ret != null ? GetPensionPaymentResponse.parse(ret) : null;
	}
	
	/** 获取退休人员待遇*/
	public GetPensionTreatmentResponse getPensionTreatment(GetTreatmentRequest request)
			throws Exception {

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/getPensionTreatment.action"));
		urls.append(request.getParam());
		String url = urls.toString();

		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? GetPensionTreatmentResponse.parse(ret) : null;
	}
	
	/** 获取支付信息，与退休人员支付信息使用同一接口 */
	public GetGongsPaymentResponse getGongsPayment(GetPaymentRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		// Only the response type differs from getPensionPayment: the URL and parameters are
		// identical, and the reply is parsed into GetGongsPaymentResponse.
		urls.append(getAbsoluteUrl("/getPensionPayment.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		Log.e("sssssssssssssssssss", ""+ret);
		return ret != null ? GetGongsPaymentResponse.parse(ret) : null;
	}
	
	/** 获取待遇信息，与退休人员待遇使用同一接口*/
	public GetGongsTreatmentResponse getGongsTreatment(GetTreatmentRequest request)
			throws Exception {

		StringBuffer urls = new StringBuffer();
		// Identical request to getPensionTreatment; only the parser and the returned type differ.
		urls.append(getAbsoluteUrl("/getPensionTreatment.action"));
		urls.append(request.getParam());
		String url = urls.toString();

		JSONObject ret = getHandler().doGet(url).getData();
		return ret != null ? GetGongsTreatmentResponse.parse(ret) : null;
	}	
	
	/** 找回密码 */
	public String  FindPwdBackCertCn(FindPwdBackRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/findpassword.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		
		JSONObject ret = getHandler().doGet(url).getData();
		// Both null data and data without certcn give an empty string, so an empty result cannot
		// tell the two cases apart.
		return ret != null ? ret.optString("certcn") : "";
	}	
	
	//设置极光推送
	public String setupJpush(SetupJpushRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/setJpush.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData(); 
	
		// Returns the jpush value as a string. It is empty when the data is null and also when the
		// key is absent.
		return ret != null ? ret.optString("jpush") : "";
	}
	
	//获取极光推送是否开启
	public String getJpush(GetJpushRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/getJpush.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		
		JSONObject ret = getHandler().doGet(url).getData();
		// Same empty-string rule as setupJpush.
		return ret != null ? ret.optString("jpush") : "";
	}		
	

	/** 上传用户图片*/
	public UploadPicResponse setUploadPic(UploadPicRequest request) throws Exception {

		String uri = getAbsoluteUrl("/uploadPic.action");
		// The only POST in this class: the form from getForm goes in the request body, not in a
		// query string.
		JSONObject ret = getHandler().doPost(uri,
                 request.getForm()).getData();
		return ret != null ? UploadPicResponse.parse(ret) : null;
	}		

	/** 判断是否需要上传用户身份证照*/
	public IfUploadPicResponse getSvCardUploadSwitch(IfUploadPicRequest request) throws Exception{

		StringBuffer urls = new StringBuffer();
		urls.append(getAbsoluteUrl("/ifUploadPic.action"));
		urls.append(request.getParam());
		String url = urls.toString();
		Logger.e(urls.toString());
		
		JSONObject ret = getHandler().doGet(url).getData();
		// Null data gives a null response rather than an exception.
		return ret != null ? IfUploadPicResponse.parse(ret) : null;
	}		
	

}
