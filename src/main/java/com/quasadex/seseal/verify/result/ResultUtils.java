/*
 * Turns verification results into JSON, wrapped under "resultDetail" for a list or "result" for a
 * single Result. The JSON text is encoded as UTF-8, AES-encrypted with a fixed key string through
 * AesUtils, and returned as Base64 text.
 */
package com.quasadex.seseal.verify.result;

import com.quasadex.seseal.AesUtils;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org2.bouncycastle.util.encoders.Base64;

public class ResultUtils {

	/*证书签名验证列表的json小写*/
	public static String toVerifyResultString(List<ResultDetail> resultDetail) throws Exception{

		// Each ResultDetail is turned into a JSON object from its bean properties.
		JSONArray details = JSONArray.fromObject(resultDetail);
		JSONObject json = new JSONObject();
		json.put("resultDetail", details);

		byte[] encrypted = AesUtils.encrypt(json.toString().getBytes("UTF-8"),"CHANGE_ME_AESKEY");
		return new String(Base64.encode(encrypted));

	}
	
	/*证书签名验证结果json 小写*/
	public static String toVerifyResultString(Result result)throws Exception{
		JSONObject json = new JSONObject();
		json.put("result", JSONObject.fromObject(result));
		byte[] encrypted = AesUtils.encrypt(json.toString().getBytes("UTF-8"),"CHANGE_ME_AESKEY");
		return new String(Base64.encode(encrypted));
	}
}
