/*
 * Resumes JPush when a broadcast arrives, there is an active network and push has been stopped.
 */
package com.velvato.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

public class PushStartReceiver extends BroadcastReceiver {

    private ConnectivityManager connManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and then nothing is
        // done.
        if (mNetworkInfo != null && JPushInterface.isPushStopped(context.getApplicationContext())) {
            JPushInterface.resumePush(context.getApplicationContext()); // 恢复推送服务
        }
    }
}
