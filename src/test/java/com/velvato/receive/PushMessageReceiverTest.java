/*
 * Broadcasts custom push messages to the app as the push service would, and checks what is stored
 * and which notification is posted. Before each test the stub server starts, the
 * NotificationController singleton is reset by reflection, and a sign-in yields the certificate's
 * GIVENNAME. A message's model is stored as "true" under a preference file named after its certcn.
 * A notification is posted only when the certcn matches the signed-in one and config
 * show_notification is "true". Notifications are looked up by the id R.layout.notification_item.
 */
package com.velvato.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.velvato.App;
import com.velvato.R;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.SignedIn;
import com.velvato.tab.TabMainActivity;
import com.velvato.util.ConfigUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A custom push message as the push service broadcasts it to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private App app;
    private String certCN;

    @Before
    public void signIn() throws Exception {
        SignedIn.startServer();
        app = (App) RuntimeEnvironment.getApplication();
        // the controller keeps the notification manager of the first application it served; each test has a new one
        Field controller = NotificationController.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, null);
        // Messages must carry this GIVENNAME as certcn to be notified.
        certCN = SignedIn.as(app, "130103195806220026", "李秀兰").getSubjectDN().getItem("GIVENNAME", 0);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void aMessageIsStoredAndNotifiedOnlyWithTheGateOpen() {
        push("{\"certcn\":\"" + certCN + "\",\"model\":\"qyd\"}");
        assertEquals("true", ConfigUtil.getString(app, certCN + "_message", "qyd"));
        assertNull(notification());

        // nothing in the app opens this gate; the test does
        ConfigUtil.putString(app, "config", "show_notification", "true");
        push("{\"certcn\":\"" + certCN + "\",\"model\":\"sbzm\"}");
        assertEquals("true", ConfigUtil.getString(app, certCN + "_message", "sbzm"));
        Notification shown = notification();
        assertEquals("社保", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有新的消息，请及时查看。", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent opens TabMainActivity.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TabMainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aMessageForAnotherCertificateOrWithoutModelIsNotNotified() {
        ConfigUtil.putString(app, "config", "show_notification", "true");
        push("{\"certcn\":\"0000000000000000\",\"model\":\"qyd\"}");
        assertEquals("true", ConfigUtil.getString(app, "0000000000000000_message", "qyd"));
        assertNull(notification());

        push("{\"certcn\":\"" + certCN + "\"}");
        push("qyd");
        assertEquals(0, app.getSharedPreferences(certCN + "_message", Context.MODE_PRIVATE).getAll().size());
        assertNull(notification());
    }

    @Test
    public void aMessageAfterADownloadProgressCanBeDismissed() {
        ConfigUtil.putString(app, "config", "show_notification", "true");
        NotificationController.getInstance().sendProgressNotification(app, "下载", 42);
        push("{\"certcn\":\"" + certCN + "\",\"model\":\"qyd\"}");
        Notification shown = notification();
        assertEquals("您有新的消息，请及时查看。", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(0, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    /**
     * The category must be the app's package name for the broadcast to reach the receiver, and
     * idling the looper lets the receiver run before the checks.
     */
    private void push(String message) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no notification with this id has been posted.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.notification_item);
    }
}
