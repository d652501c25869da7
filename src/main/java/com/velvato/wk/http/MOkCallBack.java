/*
 * Adapts OkHttp's background-thread callbacks to two abstract methods that run on the Android main
 * thread. The whole body is read as text on OkHttp's thread and then posted through a Handler
 * bound to the main Looper.
 */
package com.velvato.wk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp回调：在主线程回调onSuccess(响应文本)或onFailure
 */
public abstract class MOkCallBack implements Callback {

    /**
     * Static, so every callback instance posts to the same main-thread queue.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String body);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read before posting, off the main thread. If reading fails, the error
            // goes to the failure path, so onSuccess is not called for that response.
            final String body = response.body().string();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body);
                }
            });
        } catch (IOException e) {
            onFailure(call, e);
        } finally {
            // Runs in every case, after the body text has been captured or the read has failed,
            // and closes the response.
            response.close();
        }
    }
}
