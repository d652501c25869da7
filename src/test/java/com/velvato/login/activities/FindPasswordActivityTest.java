package com.velvato.login.activities;

import static com.velvato.login.activities.Behind.awaitStarted;
import static com.velvato.login.activities.Behind.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.exception.PasswordException;
import com.hebca.crypto.util.DES;
import com.velvato.App;
import com.velvato.R;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;

/** J4: a forgotten password is reset after an SMS check, by unlocking the certificate or enrolling again. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    private App app;

    @BeforeClass
    public static void startServer() throws Exception {
        try {
            StubServer.start(StubServer.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // the stand-in server is already listening on the port the settings name
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void phone() {
        app = (App) RuntimeEnvironment.getApplication();
        Behind.phone(app);
    }

    @Test
    public void unlocksTheCertificateOnThePhoneWithANewPassword() throws Exception {
        Cert cert = Behind.enrolAndBind(app, "李秀兰", "130103195806220026", "13900000002");
        String certCN = cert.getSubjectDN().getItem("GIVENNAME", 0);
        Device device = cert.getContainer().getDevice();
        for (int i = 0; i < 5; i++) {
            try {
                device.login("forgotten");
                fail();
            } catch (PasswordException expected) {
                // five wrong passwords lock the device
            }
        }

        Activity find = verifiedByPhone(certCN, "李秀兰", "130103195806220026", "13900000002");
        Intent next = awaitStarted(find, RegainCertActivity.class);
        RegainCertActivity regain = Robolectric.buildActivity(RegainCertActivity.class, next).setup().get();
        Behind.set(regain, "certManager", Behind.certManager(app));
        type(regain, R.id.regain_login_pwd, "new_pass1");
        type(regain, R.id.regain_confirm_pwd, "new_pass1");
        regain.findViewById(R.id.regain_confirm_login).performClick();

        awaitStarted(regain, Login.class);
        assertEquals("设置密码成功，请牢记您的新密码！", ShadowToast.getTextOfLatestToast());
        assertEquals(certCN, ConfigUtil.getString(app, "config", "certCN"));
        assertEquals("new_pass1", DES.decrypt(ConfigUtil.getString(app, "config", "cert_pwd")));
        assertEquals("13020001", ConfigUtil.getString(app, "config", "personid"));
        device.login("new_pass1");
        assertTrue(device.isLogined());
    }

    /** Fills the first screen, asks for the SMS code, enters it and goes on. */
    private Activity verifiedByPhone(String certCN, String name, String socialno, String phone) throws Exception {
        Intent intent = new Intent(app, FindPasswordActivity.class).putExtra("certCN", certCN);
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        type(find, R.id.et_findpwd_username, name);
        type(find, R.id.et_findpwd_sbcardnum, socialno);
        type(find, R.id.et_findpwd_sbphonenum, phone);
        find.findViewById(R.id.btn_findpwd_getcode).performClick();
        Behind.await("SMS code", () -> StubServer.lastSmsCode(phone) != null);
        type(find, R.id.et_findpwd_phoneyzm, StubServer.lastSmsCode(phone));
        find.findViewById(R.id.bt_resetpassword_next).performClick();
        return find;
    }
}
