/*
 * POST body describing one signing operation: the app, the document, the host, the operation type,
 * the seal serial number and the result. Fields appear in the JSON in the order their setters are
 * first called, and fields never set are left out.
 */
package com.quasadex.base.server.request;

public class LogRequest extends JsonParam {

	public void setAppName(String appName) {
		put("appName", appName);
	}

	public void setAppVersion(String appVersion) {
		put("appVersion", appVersion);
	}

	public void setDocDigest(String docDigest) {
		put("docDigest", docDigest);
	}

	public void setDocName(String docName) {
		put("docName", docName);
	}

	public void setHostIp(String hostIp) {
		put("hostIp", hostIp);
	}

	public void setHostMac(String hostMac) {
		put("hostMac", hostMac);
	}

	public void setHostName(String hostName) {
		put("hostName", hostName);
	}

	public void setOpType(String opType) {
		put("opType", opType);
	}

	public void setSealSN(String sealSN) {
		put("sealSN", sealSN);
	}

	public void setSealResult(String sealResult) {
		put("sealResult", sealResult);
	}
}
