/*
 * Posts system notifications through a lazily created singleton that keeps one
 * NotificationManager, one Notification.Builder and the last built Notification. Every post uses
 * R.layout.notification_item as its ID, so each new notification replaces the one before it. The
 * text and progress methods share the builder, so each method resets or overrides the state the
 * other set. If building through the builder throws, both methods fall back to the older
 * Notification constructor; the progress fallback draws its own RemoteViews layout.
 * sendSilentNotification and cancelNotification only use the manager and notification left by an
 * earlier send call.
 */
package com.velvato.receive;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.velvato.R;

@SuppressLint("NewApi")
public class NotificationController {

    /**
     * Created on the first getInstance call and kept after that.
     */
    private static NotificationController controller;

    /**
     * Looked up from the caller's Context on the first send call.
     */
    private NotificationManager notificationManager;
    private RemoteViews contentView;
    /**
     * Last notification built by a send method; sendSilentNotification posts it again.
     */
    private Notification notification;

    private Notification.Builder builder;

    public static NotificationController getInstance() {
        if (controller == null) {
            controller = new NotificationController();
        }
        return controller;
    }

    public void sendTextNotification(Context context,String title,String text,Intent intent){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (intent == null) {
            intent = new Intent();
        }
        // Request code 0 with flags 0 means the system may return an existing PendingIntent for an
        // equal intent, keeping that intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        try {
            // The builder is shared with sendProgressNotification, so the ongoing flag and the
            // progress bar set there are cleared here.
            if (builder == null) {
                builder = new Notification.Builder(context);
            }
            builder.setOngoing(false);
            builder.setProgress(0, 0, false);
            builder.setContentTitle(title);
            builder.setTicker(text);
            builder.setContentText(text);
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon2));
            builder.setSmallIcon(R.mipmap.icon2);
            builder.setDefaults(Notification.DEFAULT_ALL);
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            notification = builder.build();
        } catch (Throwable e) {
            // Fallback for builders that fail on this platform
            notification = new Notification(R.mipmap.icon2, text, System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.tickerText = text;
        }

        // Uses the same fixed ID as the other methods, so this replaces any progress notification
        // still shown.
        notificationManager.notify(R.layout.notification_item, notification);
    }

    public void sendProgressNotification(Context context,String title,int progress){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        try {
            if (builder == null) {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(title);
            // A progress of 0 shows an indeterminate bar and uses the title as ticker. For
            // example, 45 shows a bar at 45 of 100 and the text "45%".
            if (progress == 0) {
                builder.setProgress(100, 0, true);
                builder.setTicker(title);
            } else {
                builder.setProgress(100, progress, false);
                builder.setContentText(progress + "%");
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    android.R.drawable.stat_sys_download));
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            // Keeps the notification from being swiped away until sendTextNotification clears the
            // ongoing flag.
            builder.setOngoing(true);
            notification = builder.build();
        } catch (Throwable e) {
            notification = new Notification(
                    android.R.drawable.stat_sys_download, title,
                    System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, new Intent(), 0);
            notification.contentIntent = contentIntent;
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            // The fallback fills the notification_item layout's title, percent text and bar, using
            // the same rule for 0 as the builder path.
            contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_item);
            contentView.setTextViewText(R.id.tv_title, title);
            contentView.setTextViewText(R.id.tv_percent, progress + "%");
            if (progress == 0) {
                contentView.setProgressBar(R.id.pb_percent, 100, 0, true);
            } else {
                contentView.setProgressBar(R.id.pb_percent, 100, progress,
                        false);
            }
            notification.contentView = contentView;
        }

        notificationManager.notify(R.layout.notification_item, notification);
    }

    public void sendSilentNotification(Context context,String title,String text,Intent intent){
        if (intent == null) {
            intent = new Intent();
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        // Requires an earlier send call in this process, because that call sets notification and
        // notificationManager.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.mipmap.icon2;
        notificationManager.notify(R.layout.notification_item, notification);
    }

    /**
     * The send methods post under R.layout.notification_item, so pass that ID to remove them. This
     * also needs the manager set by an earlier send.
     */
    public void cancelNotification(int id){
        notificationManager.cancel(id);
    }

}
