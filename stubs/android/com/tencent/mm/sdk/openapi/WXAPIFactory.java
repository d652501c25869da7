/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves in this package. Plain:
 * WeChat is not installed here, so registering and sending fail and nothing is shared. An answer
 * that arrives in an intent (as WeChat would send it to the entry activity) is still read and
 * handed to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        // Every call on this handle fails whatever its arguments, whereas the WeChat SDK checks
        // the installed WeChat app and sends to it.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "WeChat is not installed: request type " + req.getType() + " not sent");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only answers to a share reach the handler here; the WeChat SDK also dispatches
                // other answer types, and WeChat's requests through onReq.
                if (intent == null || BaseResp.typeOf(intent.getExtras()) != SendMessageToWX.COMMAND_TYPE) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
