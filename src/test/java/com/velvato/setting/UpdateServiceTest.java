/*
 * Drives the settings screen's update check through to UpdateService, then checks what the service
 * does with the package it downloads. Each test signs a person in and clicks the check-update row,
 * so SettingActivity records a service start. The captured intent is then built into a Robolectric
 * service and started by hand, because Robolectric only records started services. settleUntil lets
 * the service work until it stops itself, and only then are the started activity, notification,
 * toast and saved file inspected. start runs before each test and stop shuts the server after each
 * one, so every test talks to a fresh listener.
 */
package com.velvato.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvato.App;
import com.velvato.R;
import com.velvato.setting.activities.activities.SettingActivity;
import com.velvato.setting.activities.services.UpdateService;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.jar.JarInputStream;

/** The package download that the update check starts, and the installer it opens through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private App app;

    @Before
    public void start() throws Exception {
        SignedIn.startServer();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void downloadsThePackageAndOpensTheInstaller() throws Exception {
        Intent start = updateCheck();
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1; the download is not done when this returns, which is why the test waits on
        // isStoppedBySelf.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        SignedIn.settleUntil(() -> shadowOf(service).isStoppedBySelf());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Both flags are needed: a service has no task of its own to start an activity in, and the
        // installer can read a content URI only with the read grant.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.velvato.provider", uri.getAuthority());
        assertEquals("velvato.apk", uri.getLastPathSegment());

        // The saved file is opened from the folder named by the filePath extra, so the test checks
        // the bytes really written and not only the URI; Version-Code 2 matches the velvato-2.apk
        // the request names.
        File apk = new File(start.getStringExtra("filePath"), "velvato.apk");
        try (JarInputStream in = new JarInputStream(new FileInputStream(apk))) {
            assertEquals("2", in.getManifest().getMainAttributes().getValue("Version-Code"));
        }
        // The notification posted under the id R.layout.notification_item must carry a pending
        // intent opening the same URI as the installer just started.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(install.getData(), shadowOf(shadowOf(nm).getNotification(R.layout.notification_item).contentIntent)
                .getSavedIntent().getData());
    }

    @Test
    public void aMissingPackageOrAddressEndsWithAnError() throws Exception {
        Intent start = updateCheck();
        // Renaming the package in the address to one the server does not have makes the download
        // fail after the service has started.
        start.putExtra("downloadUrl", start.getStringExtra("downloadUrl").replace("velvato-2.apk", "velvato-9.apk"));
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        SignedIn.settleUntil(() -> shadowOf(service).isStoppedBySelf());
        // A failed download ends with the error toast only: no notification is left and no
        // installer is started.
        assertEquals("下载过程错误，请尝试重新更新", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.notification_item));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no downloadUrl the service fails without downloading, and the toast is already
        // shown when startCommand returns, so no settling is needed; start id 2 is a second start.
        start.removeExtra("downloadUrl");
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2);
        assertEquals("获取路径失败，请重试。。。", ShadowToast.getTextOfLatestToast());
        // After both failed starts no velvato.apk exists in the folder the intent names.
        assertFalse(new File(start.getStringExtra("filePath"), "velvato.apk").exists());
    }

    /** The service intent the settings screen's update check starts. */
    private Intent updateCheck() throws Exception {
        SignedIn.as(app, "130102198503150018", "张建国");
        // setup() takes the activity through create, start, resume and visible, so its click
        // listeners are bound before the row is clicked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_check_update).performClick();
        // The service start is not recorded at the moment of the click, so the test waits until
        // one has been recorded before taking it.
        SignedIn.settleUntil(() -> shadowOf(settings).peekNextStartedService() != null);
        return shadowOf(settings).getNextStartedService();
    }
}
