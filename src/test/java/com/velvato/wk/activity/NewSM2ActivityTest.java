/*
 * Tests NewSM2Activity, which replaces a person's certificate with a new SM2 certificate, against
 * StubServer, with the setup and waiting done by the Behind helpers. Type 3 upgrades the
 * certificate named in the intent and keeps the password given in certPassword. Type 1 takes the
 * people from the key stores on the device; each store must belong to a person the server knows,
 * and the new store opens with 123456. A successful upgrade starts Login and leaves the new CN
 * bound to the same person, and the CA will no longer renew the old CN. The last tests point a
 * MyUrl address at a local HTML page to see the screen give up.
 */
package com.velvato.wk.activity;

import static com.velvato.login.activities.Behind.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.hebca.crypto.Cert;
import com.hebca.crypto.ProviderManager;
import com.hebca.crypto.enroll.OnlineEnroll;
import com.hebca.crypto.enroll.OnlineException;
import com.hebca.crypto.enroll.server.request.RequestForm;
import com.velvato.App;
import com.velvato.login.activities.Behind;
import com.velvato.login.activities.Login;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.SignedIn;
import com.velvato.wk.http.MyUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;


/** A certificate is replaced by a new SM2 certificate: the old one deleted at the CA, the new one bound. */
@RunWith(RobolectricTestRunner.class)
public class NewSM2ActivityTest {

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
    public void upgradesTheLoggedInCertificateKeepingItsPassword() throws Exception {
        // enrolAndBind leaves a certificate enrolled on the device and bound to this person; its
        // CN is what the intent passes as certCN.
        Cert old = Behind.enrolAndBind(app, "王强", "13010419790909003X", "13900000003");
        String oldCN = old.getSubjectDN().getItem("GIVENNAME", 0);
        // The password is moved away from the default first, so the later login with it shows that
        // the new store kept the password given in certPassword.
        old.getContainer().getDevice().setPassword("123456", "wq_2024");

        Intent intent = new Intent(app, NewSM2Activity.class).putExtra("type", "3").putExtra("username", "王强")
                .putExtra("phonenum", "13900000003").putExtra("idcard", "13010419790909003X")
                .putExtra("certCN", oldCN).putExtra("certPassword", "wq_2024");
        NewSM2Activity upgrade = Behind.upgrade(app, intent);

        // Login being started is the sign that the upgrade finished successfully; awaitStarted
        // waits for it.
        awaitStarted(upgrade, Login.class);
        assertEquals("升级成功,请重新登录!", ShadowToast.getTextOfLatestToast());
        ProviderManager pm = Behind.providerManager(app);
        // Exactly one signing certificate remains, so the old one does not stay beside the new
        // one.
        assertEquals(1, pm.getSignCertCount());
        Cert cert = pm.getSignCert(0);
        String newCN = cert.getSubjectDN().getItem("GIVENNAME", 0);
        assertNotEquals(oldCN, newCN);
        // An issuer CN containing SM2 is the test's sign that the new certificate comes from an
        // SM2 issuer.
        assertTrue(cert.getIssuerItem("CN", 0).contains("SM2"));
        cert.getContainer().getDevice().login("wq_2024");
        // The server now gives the person's id for the new CN, so the binding followed the
        // certificate.
        assertEquals("13030001", Behind.personAtServer(app, newCN));
        assertDeletedAtCa(oldCN);
    }

    @Test
    public void replacesTheCertificatesOfTheKeyStoresTheServerKnows() throws Exception {
        Cert old = Behind.enrolAndBind(app, "李秀兰", "130103195806220026", "13900000002");
        String oldCN = old.getSubjectDN().getItem("GIVENNAME", 0);

        // Type 1 carries no person in the intent: the screen works from the key stores on the
        // device.
        NewSM2Activity upgrade = Behind.upgrade(app, new Intent(app, NewSM2Activity.class).putExtra("type", "1"));

        awaitStarted(upgrade, Login.class);
        assertEquals("初始密码为123456，请牢记！", ShadowToast.getTextOfLatestToast());
        ProviderManager pm = Behind.providerManager(app);
        assertEquals(1, pm.getSignCertCount());
        Cert cert = pm.getSignCert(0);
        String newCN = cert.getSubjectDN().getItem("GIVENNAME", 0);
        assertNotEquals(oldCN, newCN);
        // The subject CN of the new certificate is the person's name.
        assertEquals("李秀兰", cert.getSubjectDN().getItem("CN", 0));
        // With no old password given, the new store opens with 123456.
        cert.getContainer().getDevice().login("123456");
        assertEquals("13020001", Behind.personAtServer(app, newCN));
        assertDeletedAtCa(oldCN);
    }

    @Test
    public void keyStoresOfNoKnownPersonAreRefused() throws Exception {
        // enrol without bind: the key store exists, but the server links its certificate to no
        // person.
        Behind.enrol(app, "张建国", "130102198503150018");

        NewSM2Activity upgrade = Behind.upgrade(app, new Intent(app, NewSM2Activity.class).putExtra("type", "1"));

        Behind.await("the screen to close", upgrade::isFinishing);
        assertEquals("未找到证书对应的参保人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        // The refused key store is left where it was, under hebsi/ on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "hebsi/张建国.keystore").isFile());
    }

    @Test
    public void withNoKeyStoreFolderTheScreenCloses() throws Exception {
        // Nothing is enrolled here, so the screen finds no key store; only its closing is checked.
        NewSM2Activity upgrade = Behind.upgrade(app, new Intent(app, NewSM2Activity.class).putExtra("type", "1"));
        Behind.await("the screen to close", upgrade::isFinishing);
    }

    @Test
    public void anHtmlReplyToTheUploadClosesTheScreen() throws Exception {
        closesOnAnHtmlPageAt(MyUrl.class.getField("UPLOAD"));
    }

    @Test
    public void anHtmlReplyToTheBindClosesTheScreen() throws Exception {
        closesOnAnHtmlPageAt(MyUrl.class.getField("CERTBIND"));
    }

    /** The address in this MyUrl field answers with an HTML page: the upgrade shows its message and closes. */
    private void closesOnAnHtmlPageAt(Field address) throws Exception {
        Behind.enrolAndBind(app, "李秀兰", "130103195806220026", "13900000002");
        // The MyUrl field is static, so get and set take null; its value is kept and restored in
        // finally so later tests reach the server again.
        Object kept = address.get(null);
        HttpServer html = htmlPage();
        try {
            // The port is the one the system gave the local server, and every path on it answers
            // the same page.
            address.set(null, "http://127.0.0.1:" + html.getAddress().getPort() + "/");
            // The person is enrolled and bound first, so the upgrade gets as far as the request
            // sent to the replaced address.
            NewSM2Activity upgrade = Behind.upgrade(app, new Intent(app, NewSM2Activity.class).putExtra("type", "1"));
            Behind.await("the screen to close", upgrade::isFinishing);
            assertEquals("无法从后台拿到数据，请尝试重新打开", ShadowToast.getTextOfLatestToast());
        } finally {
            address.set(null, kept);
            // stop(0) closes the local server at once, without waiting for open exchanges.
            html.stop(0);
        }
    }

    /** A server that answers every request with an error page, as a gateway in front of the app server does. */
    private static HttpServer htmlPage() throws Exception {
        // Port 0 lets the system pick a free port, so the local server never clashes with
        // StubServer; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            // The status is 200 with the page's exact length, so the failure must come from the
            // body not being the data the app expects, not from an HTTP error.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        return server;
    }

    /** The CA no longer knows a valid certificate of certCN: it refuses to renew it. */
    private void assertDeletedAtCa(String certCN) throws Exception {
        RequestForm form = new RequestForm();
        form.SetStringItem("certCN", certCN);
        try {
            // requestRenew must throw OnlineException; fail runs only if the CA accepted the form.
            new OnlineEnroll(app, app.getProperty("online_url")).requestRenew(form);
            fail("renewal of a deleted certificate accepted");
        } catch (OnlineException expected) {
            // The error detail must name certCN, so the refusal concerns this certificate and not
            // some other failure of the request.
            assertTrue(expected.getDetailMessage(), expected.getDetailMessage().contains(certCN));
        }
    }
}
