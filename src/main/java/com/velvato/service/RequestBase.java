/*
 * Sends a form-encoded HTTP POST and returns the reply body as text. post creates a new
 * DefaultHttpClient on each call and sends only the socialno value from the JSON argument as the
 * form field. It reads the reply line by line as UTF-8 and shuts the client's connection manager
 * down whether the call succeeds or fails.
 */
package com.velvato.service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestBase {
	
	public static String post(String url, JSONObject json) throws Exception { 
		HttpPost httpRequest =null;
		HttpClient httpClient = new DefaultHttpClient();

		httpRequest = new HttpPost(url); 
		System.out.println("-----------------Url DATA: "+ url);
		// names() gives the keys only, so no field values are printed.
		System.out.println("--------------POST DATA: "+ json.names());
		StringBuffer buffer = new StringBuffer();    
		try{ 
			List <NameValuePair> nvps = new ArrayList <NameValuePair>(); 
	         
			// json.get throws when socialno is absent; the catch below prints that exception and
			// rethrows it.
			nvps.add(new BasicNameValuePair("socialno", 
	        		    json.get("socialno").toString())); 
	         
			httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8")); 

			HttpResponse httpresponse = httpClient.execute(httpRequest);       
			InputStream is = null;             
			// 获取输入流              
			is = httpresponse.getEntity().getContent();	
			BufferedReader in = new BufferedReader(new InputStreamReader(is,"UTF-8")); 
			String line = null;
			// readLine strips line endings, so each line gets a newline appended, and any
			// non-empty result ends with one.
			while((line = in.readLine()) != null){ 
				buffer.append(line); 
				buffer.append("\n");
			} 
		    
		} catch (Exception e) {   
			System.out.println("----------错误是------------"+ e.getMessage()); 
			e.printStackTrace(); 
			throw e;
		} finally {
			// Runs on both the success path and the failure path, releasing the connections of the
			// client created for this call.
			httpClient.getConnectionManager().shutdown();
		}
		return buffer.toString(); 
	} 
	
}
