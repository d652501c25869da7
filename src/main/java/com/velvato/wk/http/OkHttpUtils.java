/*
 * Sends requests asynchronously through the shared client from HttpUtils.getInstance(), handing
 * each response or failure to the given callback.
 */
package com.velvato.wk.http;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {

    /**
     * Returns at once, and OkHttp runs the callback later on its own thread.
     */
    public static void MyPost(RequestBody formBody, String url ,MOkCallBack callBack){
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = HttpUtils.getInstance().newCall(request);
        call.enqueue(callBack);
    }

    /**
     * No method is set on the builder, so OkHttp's default, GET, is used.
     */
    public  static  void MyGet(String url,MOkCallBack callback){
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call=HttpUtils.getInstance().newCall(request);
        call.enqueue(callback);
    }
}
