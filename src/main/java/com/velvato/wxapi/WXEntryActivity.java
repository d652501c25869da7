/*
 * Receives the result WeChat returns after a share and reports it as a short toast. onCreate hands
 * the launching intent to the WeChat API, which calls back onReq or onResp here, and then finishes
 * the activity.
 */
package com.velvato.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 类名: WXEntryActivity
 * 描述: 分享到微信的回调
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		this.finish();
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Stays null when the user cancels, so no toast appears; any code other than success or
		// cancel counts as failure.
		String result = null;
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消操作
				break;
			default:
				result = "分享失败";
				break;
		}
		if (result != null) {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
	}

}
