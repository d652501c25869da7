/*
 * Opens the SDK page through a short-lived activity: start stores the callback in a static field
 * and launches this activity with the url as an extra. onCreate then reads that url and hands it,
 * with the stored callback, to EsscSDK.startSdk before finishing, or finishes at once if no url
 * arrived. Two private helpers send data with OkHttp on its background threads: one posts a signed
 * form, the other sends a GET with a built query string, and both only log the outcome.
 */
package com.zt.ztsocialmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zt.config.EsccardConfig;
import com.zt.utils.SignUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SocialActivity extends Activity {

    /**
     * Static because an Intent extra cannot carry the callback object; each start call overwrites
     * it, so the latest caller's callback is the one onCreate passes on.
     */
    private static ESSCCallBack esscCallBack;

    /**
     * The callback is stored before startActivity so it is already set when onCreate runs.
     */
    public static void start(Context context, String sdkUrl, ESSCCallBack callBack) {
        esscCallBack = callBack;
        Intent intent = new Intent(context, SocialActivity.class);
        intent.putExtra("url", sdkUrl); // 携带sdkUrl
        context.startActivity(intent);
    }


    @Override
    @JavascriptInterface
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mo_demo_main_activity);

        Intent intent = getIntent();
        // Null when the activity was launched without the "url" extra, which sends onCreate down
        // the close branch.
        String url = intent.getStringExtra("url");
               Log.i("lany","onCreate:url ="+url);
        //带url的跳转
        if (url!=null) {
            goSDK(url);
        }else{
            //没有获取到跳转的url信息,请确保跳转时携带url
            closeSocialActivity();
        }

    }

    /**
     * 启动sdk的同时立刻关闭当前页面
     */
    private void goSDK(String sdkUrl) {
        Log.i("lany","goSDK startSdk url="+sdkUrl);
        // EsscSDK.getInstance() returns null until EsscSDK.init has run, which SocialDelegate does
        // at application creation; finish() right after keeps this activity off the back stack.
        EsscSDK.getInstance().startSdk(this, sdkUrl, esscCallBack);
        finish();
    }


    /**
     * 关闭当前页面
     */
    private void closeSocialActivity() {
        finish();
    }


    /**
     * 当前app上传社保平台
     */
    private void uploadEsccardAction(String callback, Boolean isFaceSign) {
        String url;
        // isFaceSign is a boxed Boolean, so passing null throws NullPointerException on unboxing
        // here.
        if (isFaceSign) {
            url = EsccardConfig.REQUEST_POST_SCENE_CALLBACK;
        } else {
            url = EsccardConfig.REQUEST_POST_ESCCARD_CALLBACK;
        }
        // Computed once so the header value and the signed value are the same string, with slashes
        // after the date part and after the time part.
        final String timestamp = new SimpleDateFormat("yyyyMMdd/HHmmss/").format(new Date());
        // TreeMap keeps keys sorted, so SignUtils sees them in the order app_id, area_code,
        // callback_json, timestamp.
        TreeMap<String, String> reqMap = new TreeMap<>();
        reqMap.put("area_code", EsccardConfig.AREA_CODE);
        reqMap.put("app_id", EsccardConfig.APPID);
        reqMap.put("timestamp", timestamp);
        reqMap.put("callback_json", callback);
        // The signature covers all four values, but only area_code and callback_json go in the
        // body; app_id and timestamp travel as headers next to api_sign.
        String sign = SignUtils.sign(reqMap, EsccardConfig.CLIENT_KEY);
        FormBody requestBody = new FormBody.Builder()
                .add("area_code", EsccardConfig.AREA_CODE)
                .add("callback_json", callback)
                .build();
        Request request = new Request.Builder()
                .addHeader("app_id", EsccardConfig.APPID)
                .addHeader("timestamp", timestamp)
                .addHeader("api_sign", sign)
                .url(url)
                .post(requestBody)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so they must
        // not touch views; both only log.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("lany", "uploadEsccardAction:onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("lany", "onResponse: code=" + response.code());
            }
        });

    }


    /**
     * eSIC卡信息上传
     */
    private void uploadESICardState(String signType, String signSeq, String busiCertNo, String esicCardNo) {
        // 参数设置
        StringBuffer sb = new StringBuffer();
        // Builds "?signType=…&signSeq=…&signNo=…&signLevel=…", where signNo takes busiCertNo and
        // signLevel takes esicCardNo; a null argument is appended as the text "null".
        sb.append("?signType=");
        Log.v("lany","signType="+signType);
        sb.append(signType);
        sb.append("&signSeq=");
        Log.v("lany","signSeq="+signSeq);
        sb.append(signSeq);
        sb.append("&signNo=");
        Log.v("lany","signNo="+busiCertNo);
        sb.append(busiCertNo);
        sb.append("&signLevel=");
        Log.v("lany","signLevel="+esicCardNo);
        sb.append(esicCardNo);
        // The base constant must not carry its own query string, since the built part begins with
        // "?".
        String url = EsccardConfig.REQUEST_UPLOAD_ESICARD + sb.toString();
        // GET请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        OkHttpClient okHttpClient  = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("lany", "uploadESICardState:onFailure =" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a non-2xx status is logged; a successful response is not read.
                if (!response.isSuccessful()) {
                    Log.i("lany", "uploadESICardState:!isSuccessful =" + response);
                }
            }
        });


    }
}
