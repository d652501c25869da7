/*
 * Drives the Login activity under Robolectric against a StubServer that runs for the whole class.
 * It covers a successful login, empty, wrong and locked passwords, the choice between two units,
 * the path for a non-SM2 certificate, and the update check. Each login test first makes a
 * certificate on a new file device and binds its GIVENNAME to a person at the server. It then
 * places that certificate and the test's ProviderManager into a freshly set-up Login and presses
 * the login button. Outcomes are polled with await, which idles the main looper between checks
 * while worker threads and the server do their work. setUp clears the "config" preferences and
 * removeDevices deletes the device files, so each test starts with no stored login and none of the
 * earlier tests' certificates.
 */
package com.velvato.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.util.DES;
import com.velvato.App;
import com.velvato.R;
import com.velvato.service.ServerManager;
import com.velvato.service.request.BindCertCNRequest;
import com.velvato.setting.activities.services.UpdateService;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.TabMainActivity;
import com.velvato.util.ConfigUtil;
import com.velvato.wk.activity.NewSM2Activity;
import com.velvato.tab.SignedIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.Callable;

import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x500.X500NameBuilder;
import org2.bouncycastle.asn1.x500.style.BCStyle;
import org2.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org2.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org2.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Certificate login. The certificate list is behind the licence check, so each test begins
 * at the certificate choice: a certificate made on a file device (CA enrolment against the
 * stand-in server, bound to a person), chosen as the spinner would choose it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Password for formatting and logging in to every device and for protecting the PKCS#12 data.
     * The success tests type it and expect it back from cert_pwd once DES-decrypted.
     */
    private static final String PASSWORD = "pass1234";
    /** people.json: one unit. */
    private static final String LI = "130103195806220026";
    /** people.json: two units. */
    private static final String ZHANG = "130102198503150018";

    /**
     * Fetched again in every setUp, because Robolectric gives each test its own application;
     * config reads and the provider manager both go through it.
     */
    private App app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for all tests; the update-failure test stops the server and restarts it on the
        // same port, so the later tests and stopServer still find it running.
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Without this, assertions such as certCN being null after a failed login could see values
        // left by an earlier test.
        ConfigUtil.clearConfig(app, "config");
    }

    /**
     * The devices made here must not reach later tests (the SDK lists every certificate of the
     * process-wide manager): they are deleted and the manager released.
     */
    @After
    public void removeDevices() {
        // The devices live under hebsi on external storage. Deleting them before the manager is
        // released keeps a later listing from picking them up.
        delete(new File(Environment.getExternalStorageDirectory(), "hebsi"));
        ProviderManager.Factory.getInstance(app).finalize();
    }

    @Test
    public void logsInWithTheChosenCertificateToTheMainTabs() throws Exception {
        // Uses its own device name and the person with one unit, so the login goes straight to the
        // main tabs without a unit dialog.
        Cert cert = sm2Cert("li", LI, "李秀兰");
        Login login = loginWith(cert, PASSWORD);

        // The login finishes on worker threads, so the next intent is not there right after the
        // click; await polls until it is.
        Intent next = await(login, () -> shadowOf(login).getNextStartedActivity());
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A successful login stores in config the person's details from the server, the
        // certificate's GIVENNAME as certCN, and the password DES-encrypted under cert_pwd.
        assertEquals("李秀兰", config("userName"));
        assertEquals(cert.getSubjectDN().getItem("GIVENNAME", 0), config("certCN"));
        assertEquals(PASSWORD, DES.decrypt(config("cert_pwd")));
        assertEquals(LI, config("idcard"));
        assertEquals("13900000002", config("phoneNumber"));
        assertEquals("13020001", config("personid"));
        assertEquals("11", config("unittypecode"));
        // The device is left logged in, and the app's signing certificate is the very Cert object
        // that was chosen, not an equal copy.
        assertTrue(cert.getContainer().getDevice().isLogined());
        assertSame(cert, app.getSignCert());
    }

    @Test
    public void wrongPasswordEmptyPasswordAndLockedDeviceShowTheirMessages() throws Exception {
        // The device has its own name, so its count of remaining tries starts fresh in this test.
        Cert cert = sm2Cert("lock", LI, "李秀兰");
        Login login = loginWith(cert, "");
        // An empty field and a field of three blanks give different toasts, and both appear during
        // the click itself, with no waiting.
        assertEquals(app.getString(R.string.hint_password), ShadowToast.getTextOfLatestToast());
        type(login, "   ");
        assertEquals(app.getString(R.string.alert_emptypwd), ShadowToast.getTextOfLatestToast());

        // Wrong passwords count down the remaining tries as 4, 3, 2, 1; the fifth wrong try locks
        // the device.
        for (int tries = 4; tries >= 1; tries--) {
            assertEquals("密码错误，还可以尝试" + tries + "次", errorAfter(login, "wrong"));
        }
        assertEquals("设备已锁定，请点击忘记密码按钮解锁", errorAfter(login, "wrong"));
        // Once the device is locked, even the right password gets the lock message, and nothing is
        // started, stored or logged in.
        assertEquals("设备已锁定，请点击忘记密码按钮解锁", errorAfter(login, PASSWORD));

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(config("certCN"));
        assertFalse(cert.getContainer().getDevice().isLogined());
    }

    @Test
    public void certificateOfSeveralUnitsLogsInWithTheUnitChosen() throws Exception {
        // This person has two units, so the login stops at a dialog that lists them and goes on
        // only after one is clicked.
        Login login = loginWith(sm2Cert("zhang", ZHANG, "张建国"), PASSWORD);

        // Checks every dialog shown so far but only those still showing, and returns the first one
        // holding the unit list; null keeps await polling.
        LinearLayout units = await(login, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View list = dialog.isShowing() ? dialog.findViewById(R.id.ll_choose_unittype_list) : null;
                if (list != null) {
                    return (LinearLayout) list;
                }
            }
            return null;
        });
        // a line before each unit name
        assertEquals(4, units.getChildCount());
        // Children 1 and 3 are the unit names; clicking child 3 chooses the second unit.
        assertEquals("石家庄华北机械有限公司", ((TextView) units.getChildAt(1)).getText().toString());
        assertEquals("石家庄市长安区图书馆", ((TextView) units.getChildAt(3)).getText().toString());
        units.getChildAt(3).performClick();

        Intent next = await(login, () -> shadowOf(login).getNextStartedActivity());
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        // The person id and unit type stored are those of the second unit, the one clicked, not
        // the first.
        assertEquals("13010002", config("personid"));
        assertEquals("50", config("unittypecode"));
        assertEquals("张建国", config("userName"));
    }

    @Test
    public void nonSm2CertificateIsSentToTheSm2Upgrade() throws Exception {
        // The issuer is an RSA CA. Login therefore opens the SM2 activity with type "3" and hands
        // over the person's details and the password as extras.
        Cert cert = rsaCert("rsa", LI, "李秀兰");
        Login login = loginWith(cert, PASSWORD);

        Intent next = await(login, () -> shadowOf(login).getNextStartedActivity());
        assertEquals(NewSM2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("type"));
        assertEquals("李秀兰", next.getStringExtra("username"));
        assertEquals("13900000002", next.getStringExtra("phonenum"));
        assertEquals(LI, next.getStringExtra("idcard"));
        assertEquals(cert.getSubjectDN().getItem("GIVENNAME", 0), next.getStringExtra("certCN"));
        assertEquals(PASSWORD, next.getStringExtra("certPassword"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void updateDialogStartsTheUpdateService() throws Exception {
        // No certificate is chosen here; setting up the screen alone runs the update check, and
        // the server reports a newer version.
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        AlertDialog update = await(login, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
        });
        assertEquals("检测到新版本，立即更新吗",
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // The visible negative button means the update can be declined; the service then receives
        // forceFinish 0.
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Services are started through the application, so the application's shadow is polled
        // rather than the activity's.
        Intent service = await(login, () -> shadowOf(app).getNextStartedService());
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getIntExtra("forceFinish", -1));
        assertEquals("社保权益单", service.getStringExtra("name"));
        assertEquals("velvato.apk", service.getStringExtra("fileName"));
        // Only the end of the URL is checked, because its start depends on the server address.
        assertTrue(service.getStringExtra("downloadUrl").endsWith("/interface/download.action?filename=velvato-2.apk"));
        assertNotNull(service.getStringExtra("filePath"));
    }

    @Test
    public void failedUpdateCheckShowsItsErrorOnTheLoginScreen() throws Exception {
        // The stub server is stopped so that a plain ServerSocket can take its port and answer the
        // update check with connection resets.
        StubServer.stop();
        Login login;
        try (ServerSocket server = new ServerSocket(StubServer.DEFAULT_PORT)) {
            login = Robolectric.buildActivity(Login.class).setup().get();
            // the update check fails once the screen is up: its connection and the client's one retry are reset
            server.setSoTimeout(3000);
            // Accepts at most two connections, the check and its one retry. SO_LINGER with a zero
            // timeout makes close send a reset instead of an orderly close. If no second
            // connection arrives within 3 s, the loop ends early.
            for (int i = 0; i < 2; i++) {
                try (Socket check = server.accept()) {
                    check.setSoLinger(true, 0);
                } catch (SocketTimeoutException noRetry) {
                    break;
                }
            }
        } finally {
            // Sits in finally so the server comes back even if binding or accepting fails.
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        // The error is shown only after the retry has failed, so the test polls until the message
        // view is actually on screen.
        View tip = await(login, () -> {
            View message = login.findViewById(R.id.tv_error_message);
            return message != null && message.isShown() ? message : null;
        });
        assertEquals("网络连接失败", ((TextView) tip).getText().toString());
    }

    // ---- the steps before the certificate choice ----

    /** Login at its start (the certificate list refused by the licence check), then the choice of cert and the password. */
    private Login loginWith(Cert cert, String password) throws Exception {
        // The fields named mProviderManager and loginCert are set after setup, replacing what
        // creation left, so the click uses the test's manager and certificate.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Behind.set(login, "mProviderManager", Behind.providerManager(app));
        Behind.set(login, "loginCert", cert);
        type(login, password);
        return login;
    }

    /**
     * Replaces the password text and presses login, then returns at once. Checks for empty or
     * blank passwords happen during the click, while the server login finishes later through the
     * main looper.
     */
    private static void type(Login login, String password) {
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** An SM2 certificate from the CA on a new file device under PASSWORD, bound to the person. */
    private Cert sm2Cert(String deviceName, String socialno, String name) throws Exception {
        // The device is formatted under PASSWORD and logged in so the enrolment can write into it.
        // It is logged out afterwards, so logging it in is left to the login under test.
        ProviderManager pm = Behind.providerManager(app);
        Device device = pm.createFileDevice(deviceName, FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.format(PASSWORD, deviceName);
        device.login(PASSWORD);
        // Asks the online_url server for a new certificate for this project, name and id card
        // number, then installs the result on the device.
        OnlineEnroll enroll = new OnlineEnroll(app, app.getProperty("online_url"));
        RequestForm form = new RequestForm();
        form.SetStringItem("ProjectID", app.getProperty("project_id"));
        form.SetStringItem("UserName", name);
        form.SetStringItem("IdentityCard", socialno);
        enroll.doNew(enroll.requestNew(form), device, "", name, false);
        device.logout();
        // The GIVENNAME of the issued certificate is the id that gets bound to the person.
        return bound(pm, device.getCert(0).getSubjectDN().getItem("GIVENNAME", 0), socialno, name);
    }

    /** A certificate whose issuer is an RSA CA, on a file device made from a PKCS#12 file, bound to the person. */
    private Cert rsaCert(String deviceName, String socialno, String name) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC2");
        generator.initialize(2048);
        // The same 2048-bit generator makes both the CA key pair and the subject key pair; the CA
        // key only signs the certificate.
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair keys = generator.generateKeyPair();
        X500Name issuer = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "RSA Test CA").build();
        // nanoTime makes the GIVENNAME unique, so bound finds this certificate and no other with
        // the same name.
        String givenName = "RSA" + System.nanoTime();
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name)
                .addRDN(BCStyle.GIVENNAME, givenName).build();
        Date now = new Date();
        // The certificate is valid from one minute ago until one day (86400000 ms) ahead, and is
        // signed SHA256withRSA with the CA's private key.
        X509Certificate x509 = new JcaX509CertificateConverter().setProvider("BC2").getCertificate(
                new JcaX509v3CertificateBuilder(issuer, BigInteger.TEN, new Date(now.getTime() - 60000L),
                        new Date(now.getTime() + 86400000L), subject, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC2").build(caKeys.getPrivate())));
        KeyStore pkcs12 = KeyStore.getInstance("PKCS12", "BC2");
        // load(null, null) starts an empty store. The key and its one-certificate chain go in
        // under alias "key" with PASSWORD, and the whole store is written out as bytes for the
        // device.
        pkcs12.load(null, null);
        pkcs12.setKeyEntry("key", keys.getPrivate(), PASSWORD.toCharArray(), new X509Certificate[] {x509});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        pkcs12.store(file, PASSWORD.toCharArray());
        ProviderManager pm = Behind.providerManager(app);
        // Builds a new BKS file device on the SD card from those PKCS#12 bytes.
        pm.createFileDeviceWithPKCS12(deviceName, FileType.BKS, file.toByteArray(), PASSWORD,
                ProviderManager.FileDevicePosition.SDCard);
        return bound(pm, givenName, socialno, name);
    }

    /** Binds the certificate's user id to the person on the server; the certificate as the manager lists it. */
    private Cert bound(ProviderManager pm, String certCN, String socialno, String name) throws Exception {
        // Binds the certificate id to the person through channel 3; if the server refuses, the
        // test fails here.
        BindCertCNRequest bind = new BindCertCNRequest();
        bind.setSocialno(socialno);
        bind.setName(name);
        bind.setScertcn(certCN);
        bind.setChannel(3);
        assertTrue(ServerManager.getManager(app).BindCertCN(bind));
        // The reset comes before the search, so the listing includes the device made in this test.
        // The loop then returns the certificate whose GIVENNAME matches, not simply the first one.
        pm.reset();
        for (int i = 0; i < pm.getSignCertCount(); i++) {
            if (certCN.equals(pm.getSignCert(i).getSubjectDN().getItem("GIVENNAME", 0))) {
                return pm.getSignCert(i);
            }
        }
        // When no certificate matches, the test fails here rather than passing null on to the
        // login.
        throw new AssertionError("certificate not listed: " + certCN);
    }

    /**
     * Depth first: children go before their directory, because a directory that is not empty
     * cannot be deleted. listFiles returns null for plain files and missing paths, which ends the
     * recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /**
     * Returns null for a key never stored; the locked-device test relies on this for certCN.
     */
    private String config(String key) {
        return ConfigUtil.getString(app, "config", key);
    }

    /** Logs in with password; the error tip's text once it is shown (it is hidden first). */
    private static String errorAfter(Login login, String password) throws Exception {
        // Hiding the tip first lets await tell this attempt's message apart from the last one,
        // which would otherwise still be visible. The view is null before the first error.
        View shown = Behind.get(login, "errorTipView");
        if (shown != null) {
            shown.setVisibility(View.GONE);
        }
        type(login, password);
        return await(login, () -> {
            View tip = Behind.get(login, "errorTipView");
            return tip != null && tip.getVisibility() == View.VISIBLE
                    ? ((TextView) tip.findViewById(R.id.tv_error_message)).getText().toString() : null;
        });
    }

    /** Runs the main looper while the app's worker threads and the server work, until condition gives a value. */
    private static <T> T await(Activity activity, Callable<T> condition) throws Exception {
        // Up to 300 rounds, each running posted main-thread work and then sleeping 50 ms so worker
        // threads and the server can progress. That is about 15 s before failing, and the first
        // non-null value ends the wait.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out on " + activity.getClass().getSimpleName());
    }
}
