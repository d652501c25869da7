/*
 * Handles JPush broadcasts. For a custom message it parses JSON holding certcn and model, then
 * stores "true" in the config store named certcn + "_message" under the key model. If the
 * "show_notification" setting is "true" and certcn matches the GIVENNAME in the app's signing
 * certificate, it posts a text notification that opens TabMainActivity. A received-notification
 * broadcast only logs the notification ID.
 */
package com.velvato.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.velvato.App;
import com.velvato.tab.TabMainActivity;
import com.velvato.util.ConfigUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            if (!TextUtils.isEmpty(msg)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // getString throws JSONException when a key is missing; that is caught below,
                    // so nothing is stored.
                    String certcn = jsonObject.getString("certcn");
                    String model = jsonObject.getString("model");
                    // Stored before the setting check, so the message is recorded even when
                    // notifications are turned off.
                    ConfigUtil.putString(context, certcn + "_message", model, "true");
                    String show = ConfigUtil.getString(context, "config", "show_notification");
                    if (!"true".equals(show)) {
                        return;
                    }
                    try {
                        App app = (App)context.getApplicationContext();
                        String name = app.getSignCert().getSubjectDN().getItem("GIVENNAME", 0);
                        // Only notifies when the message's certcn matches the given name of the
                        // current signing certificate; any exception in this lookup is printed and
                        // ignored.
                        if (certcn.equals(name)) {
                            Intent notificationIntent = new Intent(context,TabMainActivity.class);
                            // Needed because the activity is started from outside an activity's
                            // task.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            NotificationController.getInstance().sendTextNotification(context,"社保","您有新的消息，请及时查看。",notificationIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.d("接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Logger.d("接收到推送下来的通知的ID: " + notificationId);
        }
    }

}
