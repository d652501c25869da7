/*
 * Downloads an installer package from a URL given in the start intent, shows progress in a
 * foreground notification, then opens the system installer on the saved file. onStartCommand
 * copies the intent extras into fields, deletes any old copy of the target file, builds the
 * notification through createNotification and submits the single downloadTask to TaskManager. The
 * task streams data in doBackground and redraws the notification through onProgress. On success it
 * points the notification and an activity launch at the file and stops the service. The task
 * callbacks read name, the URL, the path fields and notification, so onStartCommand and
 * createNotification must set them before the task is submitted.
 */
package com.velvato.setting.activities.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.task.Task;
import com.velvato.task.TaskManager;
import com.velvato.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@SuppressLint("NewApi")
public class UpdateService extends Service {
    // 设置通知栏
    private NotificationManager notificationManager;
    /**
     * Built by createNotification and later changed by the task callbacks; every notify call
     * reuses R.layout.notification_item as the id, so each update replaces the entry that
     * startForeground registered.
     */
    private Notification notification;
    private PendingIntent pendingIntent;
    /**
     * Created once per service instance in the constructor; onStartCommand resubmits this same
     * object instead of building a new task.
     */
    private Task downloadTask;
    /**
     * name through description come from the start intent extras; filePath and fileName are joined
     * with a separator to form the target file.
     */
    private String name;
    private String downloadUrl;
    private String filePath;
    private String fileName;
    private String description;
    /**
     * Last percentage drawn, used by onProgress to skip redrawing when the percentage has not
     * changed.
     */
    private int progress = 0;

    /**
     * Used both to create the channel on Android O and later and to delete it in onDestroy.
     */
    private String CHANNEL_ID_ONE = "com.velvato.channelOne";
    private String CHANNEL_NAME_ONE = "ChannelOne";

    public UpdateService() {
        downloadTask = new Task() {

            @Override
            protected void onSuccess() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Same path doBackground wrote to, joined from filePath and fileName.
                File apkfile = new File(filePath + File.separator + fileName);
                Log.e("wk", "file" + apkfile);
                // A missing file after a reported success only shows a toast; the service is not
                // stopped and the ongoing notification stays.
                if (!apkfile.exists()) {
                    Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_LONG)
                            .show();
                } else {

                    // 7.0以上判断
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Log.e("wkfile", apkfile + "...." + filePath);
                        // On Android N and later the file is made world readable and shared
                        // through a content URI, because passing a file URI to another app throws
                        // there.
                        apkfile.setReadable(true, false);

                        // The authority must match the provider declared in the manifest,
                        // otherwise getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(UpdateService.this, "com.velvato.provider", apkfile);//在AndroidManifest中的android:authorities值
                        Log.e("wk", "====");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        // Below N a plain file URI built from the file path is accepted by the
                        // installer.
                        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                    }

                    // Tapping the finished notification fires the same install intent.
                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent,
                            0);
                    // Replaces FLAG_ONGOING_EVENT, so the finished notification can be swiped away
                    // and is dismissed when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.contentIntent = pendingIntent;
                    notificationManager.notify(R.layout.notification_item, notification);
                    // The installer also opens right away; the FLAG_ACTIVITY_NEW_TASK set above is
                    // required because the start comes from a service rather than an activity.
                    startActivity(intent);
                    // Stopping the service runs onDestroy, which calls stopForeground(true) and on
                    // O and later deletes the channel.
                    UpdateService.this.stopSelf();
                }

            }

            @Override
            protected void onBegin() {
                Toast.makeText(UpdateService.this, "开始下载安装包", Toast.LENGTH_LONG).show();
            }

            // Writes the stream to filePath/fileName in 40000-byte chunks and returns
            // RESULT_SUCCESS when the stream ends or RESULT_CANCELED when the task was canceled
            // part way.
            @Override
            protected int doBackground() throws Exception {
                // 获取要下载的文件资源的长度  inputStream,contentLength
                List<Object> fileInfo = ServerManager.getManager(UpdateService.this).getDownloadFileInfo(downloadUrl);
                // The result of getDownloadFileInfo is read as two elements: the open InputStream
                // at index 0 and, at index 1, a value whose string form parses as an int byte
                // count.
                InputStream inputStream = (InputStream) fileInfo.get(0);
                int contentLength = Integer.parseInt(fileInfo.get(1).toString());
                // Truncates any file at the target path; onStartCommand has already deleted an old
                // copy.
                OutputStream out = new FileOutputStream(filePath + "/" + fileName);
                try {
                    double downloadSize = 0;
                    byte[] buffer = new byte[40000];
                    int size = 0;
                    // The cancel check comes after each read, so the chunk read when cancellation
                    // is noticed is not written.
                    while ((size = inputStream.read(buffer)) > 0 && !isCanceled()) { // 读取到数据且任务未取消
                        downloadSize += size;
                        out.write(buffer, 0, size);
                        onProgress(contentLength, downloadSize);
                    }
                    // read returns -1 at end of stream, so the loop can only leave with size above
                    // zero when isCanceled() became true; size therefore tells the two outcomes
                    // apart.
                    if (size <= 0) {  //下载完成
                        return RESULT_SUCCESS;
                    } else {
                        //取消下载
                        return RESULT_CANCELED;
                    }
                } finally {
                    // Runs on every exit from the try, including exceptions from read or write,
                    // and flushes the file before closing it.
                    inputStream.close();
                    out.flush();
                    out.close();
                }
            }

            // Turns bytes so far into a whole percentage and redraws only when it changed and is
            // below 100; for example 100000 of 400000 bytes gives (int)(0.25 * 100) = 25, and a
            // later call still at 25 draws nothing.
            protected void onProgress(int contentLength, double downloadSize) {
                int percent = (int) (downloadSize / contentLength * 100);
                // 100 is never drawn here, so the bar stops at the last value below 100; onSuccess
                // only changes the flags and the tap action.
                if (progress != percent && percent < 100) {
                    // 需要进度条跟随进度变化所以用remoteView
                    RemoteViews contentView = new RemoteViews(getPackageName(),
                            R.layout.notification_item);
                    contentView.setTextViewText(R.id.notificationTitle, "正在下载"
                            + name);
                    contentView.setTextColor(R.id.notificationTitle, Color.RED);
                    contentView.setTextViewText(R.id.notificationPercent, "已完成"
                            + percent + "%");
                    contentView.setTextColor(R.id.notificationPercent, Color.RED);
                    contentView.setProgressBar(R.id.notificationProgress, 100,
                            percent, false);
                    // A new RemoteViews replaces the whole custom content each time, so title,
                    // colors and bar are all set again on every redraw.
                    notification.contentView = contentView;
                    notificationManager.notify(R.layout.notification_item,
                            notification);
                    progress = percent;
                }
            }

            // After any download error the user gets a toast, the progress entry is removed and
            // the service stops.
            @Override
            protected void onException(Exception e) {
                Toast.makeText(UpdateService.this, "下载过程错误，请尝试重新更新",
                        Toast.LENGTH_LONG).show();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.cancel(R.layout.notification_item);
                stopSelf();
            }
        };

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can pass a null intent when it restarts the service; then the fields are left
        // untouched and nothing is submitted.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        name = intent.getStringExtra("name");
        downloadUrl = intent.getStringExtra("downloadUrl");
        filePath = intent.getStringExtra("filePath");
        fileName = intent.getStringExtra("fileName");
        description = intent.getStringExtra("description");
        // Deleting an earlier file first means the existence check in onSuccess refers to this
        // download's output.
        File file = new File(filePath + File.separator + fileName);
        if (file.exists()) {
            file.delete();
        }
        /**
         * 通知开始下载相关准备工作
         */
        createNotification();
        // The notification is built even when downloadUrl is empty, in which case only a toast
        // follows and the service stays in the foreground.
        if (!StringUtil.isNullOrEmpty(downloadUrl)) {
            // Submitting only when the task was never submitted or has finished keeps a second
            // start command from queueing the same Task while it runs.
            if (!downloadTask.isSubmited() || downloadTask.isFinished()) {
                TaskManager.getManager().submit(downloadTask);
            }
        } else {
            Toast.makeText(this, "获取路径失败，请重试。。。", Toast.LENGTH_LONG).show();
        }
        // The default return value decides restart behavior; for current target SDKs it is
        // START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建下载进度通知
     */
    public void createNotification() {
        // Must run before any task callback, because it assigns notificationManager and
        // notification, which onProgress, onSuccess and onException use.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建NotificationChannel通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_ONE, CHANNEL_NAME_ONE, NotificationManager.IMPORTANCE_LOW);
            // Android O and later show nothing without a channel; IMPORTANCE_LOW keeps the
            // frequent progress updates silent.
            notificationManager.createNotificationChannel(notificationChannel);

            notification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ID_ONE)
                    .setSmallIcon(R.mipmap.icon2).setTicker(name + "正在下载...")
                    .setWhen(System.currentTimeMillis()).build();
        } else {
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.icon2).setTicker(name + "正在下载...")
                    .setWhen(System.currentTimeMillis()).build();
        }

        // Overwrites the builder's flags with FLAG_ONGOING_EVENT so the progress entry cannot be
        // swiped away while downloading.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // 需要进度条跟随进度变化所以用remoteView
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        contentView.setTextViewText(R.id.notificationTitle, "正在下载" + name);
        contentView.setTextColor(R.id.notificationTitle, Color.RED);
        contentView.setTextViewText(R.id.notificationPercent, "0%");
        contentView.setTextColor(R.id.notificationPercent, Color.RED);
        contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        // The custom layout starts at 0% with the bar maximum fixed at 100, matching the
        // percentages onProgress computes.
        notification.contentView = contentView;
        notificationManager.notify(R.layout.notification_item, notification);

        // Using the same id turns the entry just posted into the service's foreground
        // notification.
        startForeground(R.layout.notification_item, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification; on O and later the channel created in
        // createNotification is deleted too.
        stopForeground(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(CHANNEL_ID_ONE);
        }
    }


}
