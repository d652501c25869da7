package com.velvato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.hebca.crypto.util.DES;
import com.velvato.login.activities.Login;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;
import com.velvato.tab.SignedIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The app starts from its launcher, asks for its permissions, checks the network and reaches Login. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.READ_PHONE_STATE"};

    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void startsFromLauncherAndReachesLoginWithAndWithoutStoredCertificate() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        for (boolean storedCert : new boolean[] {false, true}) {
            ConfigUtil.clearConfig(app, "config");
            if (storedCert) {
                ConfigUtil.putString(app, "config", "certCN", "130100199001011234");
                ConfigUtil.putString(app, "config", "cert_pwd", DES.encrypt("123456"));
            }
            Activity start = launch(app);

            PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
            assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
            shadowOf(app).grantPermissions(PERMISSIONS);
            start.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(Login.class.getName(), next.getComponent().getClassName());
            assertTrue(start.isFinishing());
            Activity login = Robolectric.buildActivity(Login.class, next).setup().get();
            assertEquals("河北省社保权益单", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("河北省社保权益单V1",
                    ((TextView) login.findViewById(R.id.tv_login_versioncode)).getText().toString());
            shadowOf(app).denyPermissions(PERMISSIONS);
        }
    }

    @Test
    public void deniedPermissionsAreToldAndLoginIsReached() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity start = launch(app);
        PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();

        start.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("申请权限失败，请前往设置开启,否则影响正常使用", ShadowToast.getTextOfLatestToast());
        // as with a partial grant, the splash moves on to Login once
        assertEquals(Login.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(start).getNextStartedActivity().getAction());
        assertTrue(start.isFinishing());
    }

    /** Starts the activity the launcher would start for this package. */
    @SuppressWarnings("unchecked")
    private static Activity launch(App app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    launcher.getComponent().getClassName());
            return Robolectric.buildActivity(cls, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int[] results(int result) {
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, result);
        return results;
    }
}
