/*
 * Lazily builds one OkHttpClient on the first call and returns that same instance to every later
 * caller. Synchronization stops two concurrent first calls from each building one.
 */
package com.velvato.wk.http;

import okhttp3.OkHttpClient;

/**
 * 全局共用的OkHttpClient
 */
public class HttpUtils {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
