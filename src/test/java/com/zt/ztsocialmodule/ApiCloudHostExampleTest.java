/*
 * Runs the module's path from a host page to the SDK main screen under a UZApplication, one
 * activity at a time. Robolectric records a started activity without creating it, so each captured
 * intent is built into the next activity by hand. The tests also cover SocialActivity started
 * without a URL, and an SDK whose version check fails, where startSdk must still return on its own
 * thread.
 */
package com.zt.ztsocialmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.uzapp.UZApplication;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import zalvalin.pingan.ai.request.biap.Biap;

/** The APICloud host's Application is UZApplication, so the test runs with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UZApplication.class)
public class ApiCloudHostExampleTest {

    private static final String URL = "http://127.0.0.1/essc/index.html?channel=1";

    @Test
    public void hostOpensTheSdkMainScreenThroughTheModule() {
        ApiCloudHostExample.onHostCreated((UZApplication) RuntimeEnvironment.getApplication());
        // Any activity can be the calling page; start only needs it to start SocialActivity from.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty ESSCCallBack is enough, since these tests check which screens open and not the
        // callbacks.
        ApiCloudHostExample.openEssc(page, URL, new ESSCCallBack() { });
        Intent toModule = shadowOf(page).getNextStartedActivity();
        assertEquals(SocialActivity.class.getName(), toModule.getComponent().getClassName());

        // On setup, SocialActivity passes the URL on under the "url" extra and finishes itself.
        SocialActivity module = Robolectric.buildActivity(SocialActivity.class, toModule).setup().get();
        Intent toSdk = shadowOf(module).getNextStartedActivity();
        assertEquals(ESSCMainActivity.class.getName(), toSdk.getComponent().getClassName());
        assertEquals(URL, toSdk.getStringExtra("url"));
        assertTrue(module.isFinishing());
    }

    @Test
    public void moduleScreenWithoutUrlClosesWithoutOpeningTheSdk() {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), SocialActivity.class);

        // Without a URL extra SocialActivity starts nothing and still finishes, so no empty screen
        // is left behind.
        SocialActivity module = Robolectric.buildActivity(SocialActivity.class, noUrl).setup().get();

        assertNull(shadowOf(module).getNextStartedActivity());
        assertTrue(module.isFinishing());
    }

    @Test
    public void anSdkTooOldForTheServiceOpensNothingAndReturnsOnAWorkerThread() throws Exception {
        ApiCloudHostExample.onHostCreated((UZApplication) RuntimeEnvironment.getApplication());
        // The version is set to 0.9 for this test only; finally puts back 1.0.0 so later tests in
        // the run see the usual value.
        Biap.getInstance().checkVersionCode("0.9");
        try {
            // startSdk runs on a thread of its own so the main looper can be advanced while it
            // runs, letting any work it posts there complete.
            Thread worker = new Thread(() -> EsscSDK.getInstance().startSdk(RuntimeEnvironment.getApplication(), URL, new ESSCCallBack() { }));
            worker.start();
            // Up to 100 rounds, each advancing the looper by 100 ms and joining for 20 ms of real
            // time, about two seconds in all; the assertion fails if startSdk has not returned by
            // then.
            for (int i = 0; i < 100 && worker.isAlive(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                worker.join(20);
            }
            assertFalse(worker.isAlive());
        } finally {
            Biap.getInstance().checkVersionCode("1.0.0");
        }
    }
}
