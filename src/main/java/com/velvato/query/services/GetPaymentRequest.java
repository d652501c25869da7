/*
 * Holds the parameters of a payment query and turns them into a URL parameter string. Callers fill
 * the fields through the setters and then call getParam. getParam passes eight of the fields to a
 * BasicUrlParam in a fixed order and returns its output.
 */
package com.velvato.query.services;

import com.hebca.crypto.enroll.server.request.BasicUrlParam;
import com.hebca.crypto.enroll.server.request.UrlParam;

import java.io.UnsupportedEncodingException;

public class GetPaymentRequest implements UrlParam {

	private String    id;	
	private String    socialno;	
	private int    pagenum;	
	private String timestamp;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * Sent as an int under the key "channel" in getParam.
	 */
	private int channel;

    /**
     * Sent under the key "persionid", spelled exactly as the field name.
     */
    private String persionid;
    private int pagesize;
    private String qrydate;

    public String getQrydate() {
		return qrydate;
	}

	public void setQrydate(String qrydate) {
		this.qrydate = qrydate;
	}



	private String type;
    private String unittypecode;
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPersionid() {
		return persionid;
	}

	public void setPersionid(String persionid) {
		this.persionid = persionid;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public int getPagenum() {
		return pagenum;
	}
	
	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}
	
	public String getSocialno() {
		return socialno;
	}
	
	public void setSocialno(String socialno) {
		this.socialno = socialno;
	}


    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
    public String getUnittypecode() {
        return unittypecode;
    }

    public void setUnittypecode(String unittypecode) {
        this.unittypecode = unittypecode;
    }


	
	public String getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	



	/**
	 * Sends persionid, socialno, pagenum, type, timestamp, channel, qrydate and unittypecode, in
	 * that order.
	 */
	@Override
	public String getParam() throws UnsupportedEncodingException  {
	BasicUrlParam param = new BasicUrlParam();
	param.addParam("persionid", persionid);
	param.addParam("socialno", socialno);
	param.addParam("pagenum", pagenum);
	param.addParam("type", type);
		
	param.addParam("timestamp", timestamp);
        param.addParam("channel",channel);
        param.addParam("qrydate",qrydate);
        param.addParam("unittypecode",unittypecode);
	// Any UnsupportedEncodingException from the parameter builder reaches the caller unchanged.
	return param.getParam();
	}

}
