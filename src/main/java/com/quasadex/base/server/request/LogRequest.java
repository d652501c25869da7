package com.quasadex.base.server.request;

/**
 * 签章日志(/doLog.do)
 */
public class LogRequest {
	private String appName;
	private String appVersion;
	private String docDigest;
	private String docName;
	private String hostIp;
	private String hostMac;
	private String hostName;
	/** 操作类型："1" 盖章 */
	private String opType;
	private String sealSN;
	private String sealResult;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDocDigest(String docDigest) {
		this.docDigest = docDigest;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public void setHostMac(String hostMac) {
		this.hostMac = hostMac;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public void setSealSN(String sealSN) {
		this.sealSN = sealSN;
	}

	public void setSealResult(String sealResult) {
		this.sealResult = sealResult;
	}
}
