package com.velvato.login.activities;

import static com.velvato.login.activities.Behind.awaitStarted;
import static com.velvato.login.activities.Behind.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.server.HttpHandler;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.exception.PasswordException;
import com.hebca.crypto.util.DES;
import com.velvato.App;
import com.velvato.R;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;
import com.velvato.util.StorageUtil;
import com.velvato.wk.activity.NewSM2Activity;
import com.velvato.tab.SignedIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** A forgotten password is reset after an SMS check, by unlocking the certificate or enrolling again. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    private App app;

    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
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

    @Test
    public void enrolsAgainWhenThePhoneHoldsNoCertificate() throws Exception {
        // the server knows the person's certificate, the phone holds none: the certificate is renewed
        String certCN = Behind.enrolAndBind(app, "王强", "13010419790909003X", "13900000003")
                .getSubjectDN().getItem("GIVENNAME", 0);
        StorageUtil.deleteFile(StorageUtil.getStorageFilePath(app), false);

        Activity find = verifiedByPhone("", "王强", "13010419790909003X", "13900000003");
        FindBackPasswordActivity renew = setPassword(awaitStarted(find, FindBackPasswordActivity.class), "wq_new1");
        awaitStarted(renew, Login.class);
        Cert cert = Behind.providerManager(app).getSignCert(0);
        assertEquals(certCN, cert.getSubjectDN().getItem("GIVENNAME", 0));
        cert.getContainer().getDevice().login("wq_new1");
        assertEquals("wq_new1", DES.decrypt(ConfigUtil.getString(app, "config", "cert_pwd")));

        // the server knows no certificate of the person: a new one is enrolled and bound
        find = verifiedByPhone("", "张建国", "130102198503150018", "13900000001");
        FindBackPasswordActivity enrol = setPassword(awaitStarted(find, FindBackPasswordActivity.class), "zjg_new1");
        awaitStarted(enrol, Login.class);
        assertEquals("证书初始密码为123456，请牢记！", ShadowToast.getTextOfLatestToast());
        String newCN = ConfigUtil.getString(app, "config", "certCN");
        assertEquals("13010001", Behind.personAtServer(app, newCN));
        ProviderManager pm = Behind.providerManager(app);
        assertEquals(2, pm.getSignCertCount());
        cert = pm.getSignCert(0).getSubjectDN().getItem("GIVENNAME", 0).equals(newCN) ? pm.getSignCert(0) : pm.getSignCert(1);
        assertEquals(newCN, cert.getSubjectDN().getItem("GIVENNAME", 0));
        cert.getContainer().getDevice().login("123456");
    }

    @Test
    public void aRenewalTheCaRefusesBecomesANewCertificate() throws Exception {
        String certCN = Behind.enrolAndBind(app, "李秀兰", "130103195806220026", "13900000002")
                .getSubjectDN().getItem("GIVENNAME", 0);
        StorageUtil.deleteFile(StorageUtil.getStorageFilePath(app), false);
        RequestForm delete = new RequestForm();
        delete.SetStringItem("certcn", certCN);
        new HttpHandler(app).doPost(app.getProperty("online_url") + "certDelete2.action", delete);

        Activity find = verifiedByPhone("", "李秀兰", "130103195806220026", "13900000002");
        FindBackPasswordActivity renew = setPassword(awaitStarted(find, FindBackPasswordActivity.class), "lxl_new1");
        Intent next = awaitStarted(renew, NewSM2Activity.class);
        assertEquals("2", next.getStringExtra("type"));
        NewSM2Activity upgrade = Behind.upgrade(app, next);
        awaitStarted(upgrade, Login.class);
        assertEquals("初始密码为123456，请牢记！", ShadowToast.getTextOfLatestToast());
        Cert cert = Behind.providerManager(app).getSignCert(0);
        cert.getContainer().getDevice().login("123456");
        assertEquals("13020001", Behind.personAtServer(app, cert.getSubjectDN().getItem("GIVENNAME", 0)));
    }

    @Test
    public void refusesAWrongCodeAPersonTheServerDoesNotKnowAndUnequalPasswords() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                new Intent(app, FindPasswordActivity.class).putExtra("certCN", "")).setup().get();
        type(find, R.id.et_findpwd_username, "李秀");
        type(find, R.id.et_findpwd_sbcardnum, "130103195806220026");
        type(find, R.id.et_findpwd_sbphonenum, "13900000002");
        // the server cannot be reached: the request for a code reports the failure, not a sent SMS
        StubServer.stop();
        find.findViewById(R.id.btn_findpwd_getcode).performClick();
        Behind.await("the failure", () -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        SignedIn.startServer();
        String code = Behind.smsCode(find, R.id.btn_findpwd_getcode, "13900000002");
        type(find, R.id.et_findpwd_phoneyzm, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        find.findViewById(R.id.bt_resetpassword_next).performClick();
        Behind.awaitErrorTip(find, "验证码错误");

        type(find, R.id.et_findpwd_phoneyzm, code);
        find.findViewById(R.id.bt_resetpassword_next).performClick();
        Behind.awaitErrorTip(find, "姓名、社会保障号与手机号不符");
        assertNull(shadowOf(find).getNextStartedActivity());

        Intent next = new Intent(app, FindBackPasswordActivity.class).putExtra("username", "李秀兰")
                .putExtra("idcard", "130103195806220026").putExtra("certCN", "").putExtra("phonenum", "13900000002");
        FindBackPasswordActivity back = Robolectric.buildActivity(FindBackPasswordActivity.class, next).setup().get();
        type(back, R.id.et_back_login_pwd, "abcd1");
        type(back, R.id.et_back_confirm_pwd, "abcd2");
        back.findViewById(R.id.btn_back_confirm_login).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(back).getNextStartedActivity());

        // the server refuses the login after the unlock (a certificate bound to nobody)
        Cert unbound = Behind.enrol(app, "李秀兰", "130103195806220026");
        next = new Intent(app, RegainCertActivity.class).putExtra("username", "李秀兰")
                .putExtra("idcard", "130103195806220026").putExtra("certCN", unbound.getSubjectDN().getItem("GIVENNAME", 0));
        RegainCertActivity regain = Robolectric.buildActivity(RegainCertActivity.class, next).setup().get();
        Behind.set(regain, "certManager", Behind.certManager(app));
        type(regain, R.id.regain_login_pwd, "new_pass1");
        type(regain, R.id.regain_confirm_pwd, "new_pass1");
        regain.findViewById(R.id.regain_confirm_login).performClick();
        Behind.awaitErrorTip(regain, "该证书未绑定参保人，请先注册");
        assertNull(shadowOf(regain).getNextStartedActivity());

        // no certificate on the phone has that name: the unlock fails, and no success is shown
        int toasts = ShadowToast.shownToastCount();
        RegainCertActivity unknown = Robolectric.buildActivity(RegainCertActivity.class, next.putExtra("certCN", "nobody")).setup().get();
        Behind.set(unknown, "certManager", Behind.certManager(app));
        type(unknown, R.id.regain_login_pwd, "new_pass1");
        type(unknown, R.id.regain_confirm_pwd, "new_pass1");
        unknown.findViewById(R.id.regain_confirm_login).performClick();
        Behind.await("error tip", () -> unknown.findViewById(R.id.tv_error_message) != null);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The password screen after the check, behind its licensed managers, given the new password twice. */
    private FindBackPasswordActivity setPassword(Intent next, String password) throws Exception {
        FindBackPasswordActivity back = Robolectric.buildActivity(FindBackPasswordActivity.class, next).setup().get();
        Behind.set(back, "mProviderManager", Behind.providerManager(app));
        Behind.set(back, "certManager", Behind.certManager(app));
        type(back, R.id.et_back_login_pwd, password);
        type(back, R.id.et_back_confirm_pwd, password);
        back.findViewById(R.id.btn_back_confirm_login).performClick();
        return back;
    }

    /** Fills the first screen, asks for the SMS code, enters it and goes on. */
    private Activity verifiedByPhone(String certCN, String name, String socialno, String phone) throws Exception {
        Intent intent = new Intent(app, FindPasswordActivity.class).putExtra("certCN", certCN);
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        type(find, R.id.et_findpwd_username, name);
        type(find, R.id.et_findpwd_sbcardnum, socialno);
        type(find, R.id.et_findpwd_sbphonenum, phone);
        type(find, R.id.et_findpwd_phoneyzm, Behind.smsCode(find, R.id.btn_findpwd_getcode, phone));
        find.findViewById(R.id.bt_resetpassword_next).performClick();
        return find;
    }
}
