/*
 * Builds, for a test, the state a successful login leaves, and waits for asynchronous app work.
 * Tests call startServer first; `as` then enrols a certificate into a newly formatted file key
 * store, binds its CN to the person and logs in with it at the server. Finally it copies the login
 * answer into App and the "config" preferences, the same keys the screens read. All calls in `as`
 * return their answers directly on the calling thread. settleUntil is the polling loop the tests
 * use to wait for work done by the app's own threads.
 */
package com.velvato.tab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hebca.crypto.Cert;
import com.hebca.crypto.Device;
import com.hebca.crypto.FileType;
import com.hebca.crypto.Provider;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.config.CryptoConfigFactory;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.server.request.BusinessType;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.hebca.crypto.util.DES;
import com.velvato.App;
import com.velvato.service.ServerManager;
import com.velvato.service.request.BindCertCNRequest;
import com.velvato.service.request.LoginRequest;
import com.velvato.service.response.LoginResponse;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the state Login's success leaves. A certificate is enrolled at the stand-in CA into a
 * file device (set up as App.getProviderManager sets it up) and bound to a person of people.json;
 * the device is logged in, App holds it and "config" holds what /login.action answers.
 */
public final class SignedIn {

    /**
     * The password the file device is formatted and opened with; `as` also stores its DES
     * encryption under cert_pwd.
     */
    public static final String PASSWORD = "123456";

    private SignedIn() {
    }

    /**
     * Safe to call from every test or class setup in one run: a second start ends in the swallowed
     * BindException rather than a failure.
     */
    public static void startServer() throws Exception {
        try {
            StubServer.start(StubServer.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // the stand-in server is already listening on the port the settings name
        }
    }

    /** Signs in the person with this social security number and name; returns the signing certificate. */
    public static Cert as(App app, String socialno, String name) throws Exception {
        // Providers are registered from the crypto.xml asset before initialize is called, and only
        // then is the file device created.
        ProviderManager pm = ProviderManager.Factory.getInstance(app);
        for (Provider p : CryptoConfigFactory.getInstance(app).create(app, app.getAssets().open("crypto.xml"))
                .createProviders()) {
            pm.addProvider(p);
        }
        pm.initialize();
        // The BKS file device is named after the person and placed at the SD card position; it is
        // formatted with PASSWORD and logged in before enrolment writes the new certificate into
        // it.
        Device device = pm.createFileDevice(name, FileType.BKS, ProviderManager.FileDevicePosition.SDCard);
        device.format(PASSWORD, name);
        device.login(PASSWORD);
        // Enrolment is two calls: requestNew sends the form with ProjectID from the app properties
        // and the person's name and identity card, and doNew installs the answer into the
        // logged-in device.
        OnlineEnroll enroll = new OnlineEnroll(app, app.getProperty("online_url"));
        RequestForm form = new RequestForm();
        form.SetStringItem("ProjectID", app.getProperty("project_id"));
        form.SetStringItem("BusinessType", BusinessType.doNew);
        form.SetStringItem("UserName", name);
        form.SetStringItem("IdentityCard", socialno);
        enroll.doNew(enroll.requestNew(form), device, "", name, false);
        pm.reset();
        // Index 0 is the certificate just enrolled, since the device was formatted empty before
        // enrolment.
        Cert cert = device.getCert(0);
        // The subject's GIVENNAME item is the CN that binding and login both use.
        String certCN = cert.getSubjectDN().getItem("GIVENNAME", 0);

        // Binding links certCN to the social security number and name; login then gives only
        // certCN, so the bind must come first or login finds no person.
        BindCertCNRequest bind = new BindCertCNRequest();
        bind.setSocialno(socialno);
        bind.setName(name);
        bind.setScertcn(certCN);
        bind.setChannel(3);
        ServerManager.getManager(app).BindCertCN(bind);
        LoginRequest login = new LoginRequest();
        login.setCert(certCN);
        login.setChannel(3);
        LoginResponse r = ServerManager.getManager(app).login(login);

        // The device and signing certificate go onto App, and the login answer's fields go into
        // "config", so screens built afterwards see a signed-in person without running Login.
        app.setDevice(device);
        app.setSignCert(cert);
        ConfigUtil.putString(app, "config", "userName", r.getName());
        ConfigUtil.putString(app, "config", "certCN", certCN);
        ConfigUtil.putString(app, "config", "cert_pwd", DES.encrypt(PASSWORD));
        ConfigUtil.putString(app, "config", "idcard", r.getSocialno());
        ConfigUtil.putString(app, "config", "phoneNumber", r.getMobilephone());
        ConfigUtil.putString(app, "config", "sex", r.getSex());
        ConfigUtil.putString(app, "config", "mail", r.getMail());
        ConfigUtil.putString(app, "config", "jpush", r.getJpush());
        ConfigUtil.putString(app, "config", "personid", r.getPersonid());
        ConfigUtil.putString(app, "config", "unittypecode", r.getUnittypecode());
        return cert;
    }

    /** Lets the main looper and the app's worker threads run until done() holds (at most ten seconds). */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real
        // time, so about ten seconds at most; the sleep gives background threads real time, and
        // the idle runs what they posted back.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A last idle runs what the final round or the condition's success posted; it also runs
        // when time ran out, since no failure is raised here and the caller's assertions report
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
