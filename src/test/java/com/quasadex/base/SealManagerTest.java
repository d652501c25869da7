/*
 * Runs SealManager's seal-server operations end to end against StubServer on a local port. Covered
 * are installing seals by installation code, listing and reading them, checking a seal's status,
 * verifying seal data, uninstalling, changing the key password, logging a signing, and signing
 * through PDFView. setUp points the SDK's shared settings at the server. tearDown puts those
 * settings back and clears the installed devices, so one test's state does not reach the next. The
 * android.seal.edition setting picks 1, which installs the seals on the device, or 2, which
 * installs only the key.
 */
package com.quasadex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.Looper;

import com.hebca.crypto.ProviderManager;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.PDFViewTest;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.seseal.SealInfo;
import com.velvato.stubserver.StubServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org2.bouncycastle.util.encoders.Base64;

/** The seal server jobs through SealManager and PDFApplication, against the stand-in seal server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SealManagerTest.TestApp.class, shadows = PDFViewTest.ShadowAlphaBitmapFactory.class)
public class SealManagerTest {

    /**
     * Lets Robolectric create a PDFApplication as the process application.
     */
    public static class TestApp extends PDFApplication {
    }

    /** An installation code of the stand-in seal server (stubs/server/.../seals.json) and its holder. */
    private static final String CODE = "130100-0001";
    /**
     * The certificate that installSeal(CODE) puts on the device is looked up by this name.
     */
    private static final String HOLDER = "石家庄市社会保险事业管理局";

    private Application app;
    private Properties settings;
    private Properties saved;
    private SealManager manager;
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server choose a free port. The returned port builds the URLs and lets a
        // test restart the server on the same port.
        port = StubServer.start(0);
        settings = new ConfigManager(app).getProperty();
        // The copy is taken before any change. The settings object is shared, so tearDown writes
        // the copy back into the same object instead of replacing it.
        saved = (Properties) settings.clone();
        settings.setProperty("android.seal.net.server.url", "http://127.0.0.1:" + port + "/seal");
        settings.setProperty("android.seal.register.server.url", "http://127.0.0.1:" + port + "/seal");
        // Created only after both server URLs point at the local server.
        manager = new SealManager(app);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // the SDK's settings are shared: later tests get them as read
        settings.clear();
        settings.putAll(saved);
        // nor do they find the devices installed here
        ProviderManager.Factory.getInstance(app).finalize();
    }

    @Test
    public void installsTheSealsOfACodeIntoTheCryptoDevice() throws Exception {
        // Edition 1 installs the code's seals into the device, so the list comes from there.
        PDFCert cert = install(1);

        assertEquals("[社会保险业务专用章, 社会保险证明专用章]", names(manager.getSealListByCert(cert.getSignCert())));
    }

    @Test
    public void anUnknownCodeInstallsNothing() throws Exception {
        // Set explicitly, because this test does not go through install().
        settings.setProperty("android.seal.edition", "2");
        try {
            manager.installSeal("000000-0000");
            // Reached only if no exception was thrown. The server's error text arrives as the
            // exception message.
            fail();
        } catch (ResponseDataException e) {
            assertEquals("安装码无效", e.getMessage());
        }
    }

    @Test
    public void listsTheSealsOfACertificateFromTheSealServer() throws Exception {
        PDFCert cert = install(2);

        // the server edition keeps only the key on the device
        assertArrayEquals(new String[] {"soConfig.dat"}, cert.getSignCert().getContainer().getDevice().enumData());
        assertEquals("[社会保险业务专用章, 社会保险证明专用章]", names(manager.getSealListByCert(cert.getSignCert())));
    }

    @Test
    public void readsTheSealsOfACertificateFromTheSealServerWithoutAnEarlierLogin() throws Exception {
        PDFCert cert = install(2);

        // One parser entry per seal of the code.
        assertEquals(2, manager.getSealParserListByCert(cert.getSignCert()).size());
    }

    @Test
    public void getsTheStatusOfASealAndVerifiesItInTheSealServer() throws Exception {
        IPDFSeal seal = serverSeal(install(2));

        // The test expects 1 for a seal the server issued and 0 for an unknown serial such as 99.
        assertEquals(1, manager.getSealStatusInSealServer(seal.getSerialNumber(), System.currentTimeMillis()));
        assertEquals(0, manager.getSealStatusInSealServer("99", System.currentTimeMillis()));
        manager.verifySealInServer(seal.getSealBase64(), seal.getFormatType(), new Date());
        // Decodes the seal, flips the lowest bit of its last byte and re-encodes it. The result
        // differs from the issued seal by one bit.
        byte[] forged = Base64.decode(seal.getSealBase64());
        forged[forged.length - 1] ^= 1;
        try {
            manager.verifySealInServer(Base64.toBase64String(forged), seal.getFormatType(), new Date());
            fail();
        } catch (ResponseDataException e) {
            assertEquals("印章不是本服务签发的或已被篡改", e.getMessage());
        }
    }

    @Test
    public void uninstallsASealFromTheDeviceAndTheServer() throws Exception {
        PDFCert cert = install(1);
        SealInfo first = manager.getSealListByCert(cert.getSignCert()).get(0);
        String sealB64 = manager.getSealParserListByCert(cert.getSignCert()).get(0).getSealBase64();

        manager.uninstallSeal(first, cert.getSignCert());

        assertEquals("[社会保险证明专用章]", names(manager.getSealListByCert(cert.getSignCert())));
        // After the uninstall the server reports 3 for this serial and refuses to verify the
        // seal's old data.
        assertEquals(3, manager.getSealStatusInSealServer(first.getSealSerialNumber(), System.currentTimeMillis()));
        try {
            manager.verifySealInServer(sealB64, 0, new Date());
            fail();
        } catch (ResponseDataException e) {
            assertEquals("印章已停用或注销", e.getMessage());
        }
    }

    @Test
    public void changesTheKeyPasswordInTheServerAndTheDevice() throws Exception {
        PDFCert cert = install(2);
        try {
            // A wrong old password is refused before anything changes, so the later login checks
            // still start from 123456.
            manager.setCertPasswordToService(cert.getSignCert(), "000000", "654321");
            fail();
        } catch (ResponseDataException e) {
            assertEquals("原密码错误", e.getMessage());
        }

        manager.setCertPasswordToService(cert.getSignCert(), "123456", "654321");
        // assertLogin checks both that the old password now fails and that the new one works.
        assertLogin("654321", "123456");
        // a new installation gets the key under the password the server now keeps
        manager.installSeal(CODE);
        assertLogin("654321", "123456");
    }

    @Test
    public void logsASigningInTheSealServer() throws Exception {
        IPDFSeal seal = serverSeal(install(2));
        LogRequest log = new LogRequest();
        log.setOpType("1");
        log.setSealSN(seal.getSerialNumber());
        log.setDocName("社保证明.pdf");

        // The test passes only if the server's log has a line with this serial and document name.
        manager.logToSealServer(log);

        assertTrue(serverLogged(seal.getSerialNumber(), "社保证明.pdf"));
    }

    @Test
    public void signsAPdfThroughPDFViewInTheServerEdition() throws Exception {
        IPDFSeal seal = serverSeal(install(2));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFView view = new PDFView(activity);
        activity.setContentView(view);
        File pdf = new File(activity.getFilesDir(), "proof.pdf");
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        doc.save(pdf);
        doc.close();
        // Opens at page 0. idle() runs the queued main-thread work so the page is shown before
        // signing.
        view.openFile(pdf.getPath(), 0);
        idle();

        assertEquals("success", sign(view, seal));
        doc = PDDocument.load(pdf);
        assertEquals(1, doc.getSignatureDictionaries().size());
        doc.close();
        // serverLogged matches document names by substring, so proof matches any logged name that
        // contains it.
        assertTrue(serverLogged(seal.getSerialNumber(), "proof"));

        // a seal server that never issued the seal refuses it
        StubServer.stop();
        StubServer.start(port);
        assertEquals("签章服务器不存在该签章", sign(view, seal));
    }

    /** Installs the code's key (offline edition: and its seals); the key's certificate, logged in. */
    private PDFCert install(int edition) throws Exception {
        // Must be set before installSeal, which reads it.
        settings.setProperty("android.seal.edition", String.valueOf(edition));
        manager.installSeal(CODE);
        // Reloads the certificate list so the key just installed is found by holder name.
        PDFApplication.loadCerts();
        PDFCert cert = PDFApplication.getCert(HOLDER);
        // 123456 is the key password an installation delivers unless it has been changed through
        // setCertPasswordToService.
        cert.login("123456");
        return cert;
    }

    /** The first seal of the server edition, as an app hands it to PDFView. */
    private IPDFSeal serverSeal(PDFCert cert) throws Exception {
        // Logs the certificate into the seal server, as an app does before signing.
        PDFApplication.loginSealServer(cert);
        return new PDFSeal(manager.getSealParserListByCert(cert.getSignCert()).get(0).getSealBase64(), cert);
    }

    private void assertLogin(String password, String oldPassword) throws Exception {
        PDFApplication.loadCerts();
        PDFCert cert = PDFApplication.getCert(HOLDER);
        try {
            // The old password must raise PDFException, which is caught and ignored. Success falls
            // through to fail().
            cert.login(oldPassword);
            fail();
        } catch (PDFException expected) {
        }
        // Any exception from the new password fails the test.
        cert.login(password);
    }

    private static String names(List<SealInfo> seals) {
        List<String> names = new ArrayList<String>();
        for (SealInfo seal : seals) {
            names.add(seal.getSealName());
        }
        return names.toString();
    }

    private static boolean serverLogged(String sealSN, String docName) {
        for (String line : StubServer.log()) {
            // A match needs the seal log prefix, the serial as a JSON sealSN field, and the
            // document name anywhere in the same line.
            if (line.startsWith("seal log ") && line.contains("\"sealSN\":\"" + sealSN + "\"")
                    && line.contains(docName)) {
                return true;
            }
        }
        return false;
    }

    /** Signs on the first page; "success" or the failure's message. */
    private static String sign(PDFView view, IPDFSeal seal) throws Exception {
        // Written by the listener on the main thread and polled by the loop below.
        final String[] result = new String[1];
        view.signSealByLocation(seal, new Point(150, 200), new IPDFSignListener() {
            @Override
            public void onSignPre() {
            }

            @Override
            public void onSignSuccess() {
                result[0] = "success";
            }

            @Override
            public void onSignFailed(PDFException e) {
                result[0] = e.getErrorMessage();
            }
        });
        // 20-second deadline. Each pass idles the main looper so the listener callbacks can run,
        // then sleeps 10 ms so background work can progress.
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        // One more idle runs any main-thread work posted along with the result.
        idle();
        return result[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
