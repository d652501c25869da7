/*
 * Exercises PDFView and the SDK's signing, verifying and deleting end to end under Robolectric.
 * Each test builds a PDF with PDFBox, opens it in a view inside a live Activity, and checks both
 * the view's state and the file on disk. Signing, verification and deletion finish on SDK
 * background tasks and report through listeners, so helpers set a one-element flag in the listener
 * and waitFor pumps the main looper until it is set. installSignerAndSeal generates a CA and a
 * signer certificate with BouncyCastle, puts the CA into the SDK's trust setting and the signer's
 * PKCS#12 key into a memory device, and makes a seal bound to that certificate.
 */
package com.quasadex.pdf.seal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.R;
import com.hebca.crypto.Device;
import com.hebca.crypto.FileType;
import com.hebca.crypto.ProviderManager;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.sign.SealImageView;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.quasadex.pdf.seal.written.views.WrittenSignView;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.quasadex.seseal.tx.seal.written.HSCert;
import com.quasadex.seseal.tx.seal.written.HSSeal;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org2.bouncycastle.asn1.x500.X500Name;
import org2.bouncycastle.asn1.x509.Extension;
import org2.bouncycastle.asn1.x509.KeyUsage;
import org2.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org2.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org2.bouncycastle.jce.provider.BouncyCastleProvider;
import org2.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org2.bouncycastle.util.encoders.Base64;

/**
 * Runs with TestApp as the process application and decodes bitmaps through
 * ShadowAlphaBitmapFactory. SealManagerTest reuses that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = PDFViewTest.TestApp.class, shadows = PDFViewTest.ShadowAlphaBitmapFactory.class)
public class PDFViewTest {

    public static class TestApp extends PDFApplication {
    }

    /** Robolectric's legacy bitmaps keep no alpha channel: a decoded image gets the one its data has. */
    @Implements(BitmapFactory.class)
    public static class ShadowAlphaBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeByteArray(byte[] data, int offset, int length) {
            // Robolectric builds the bitmap. ImageIO reads the same bytes again only to learn
            // whether they carry alpha; e.g. the TYPE_INT_ARGB seal picture reports true.
            Bitmap bitmap = ShadowBitmapFactory.decodeByteArray(data, offset, length);
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data, offset, length));
                // Either reader may return null on data it cannot read. The alpha flag is set only
                // when both produced an image.
                if (bitmap != null && image != null) {
                    bitmap.setHasAlpha(image.getColorModel().hasAlpha());
                }
            } catch (IOException e) {
                // not an image ImageIO reads: left as decoded
            }
            return bitmap;
        }
    }

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is a long so that 365 * DAY
     * (31,536,000,000) does not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Protects the PKCS#12 store and is also the device login in installSignerAndSeal.
     */
    private static final String PASSWORD = "111111";

    private Activity activity;
    private PDFView pdfView;
    /**
     * Listener callbacks append short texts here, such as move 0/3 or sign failed followed by the
     * message. Tests compare the list as a string.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Filled when the seal menu's verify button hands a signature to the host listener.
     */
    private final List<IPDFSignature> menuSignatures = new ArrayList<IPDFSignature>();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Added only once per JVM, because the Security registry is shared across tests. Later
        // code asks for the provider by the name BC2.
        if (Security.getProvider("BC2") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // setup() takes the Activity through create, start and resume, so the view is attached
        // before files are opened.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pdfView = new PDFView(activity);
        // Set before any file is opened, so every page move is recorded.
        pdfView.setListener(new ViewListener());
        activity.setContentView(pdfView);
        dir = activity.getFilesDir();
    }

    @Test
    public void opensPdfAndGoesThroughItsPages() throws Exception {
        File pdf = makePdf("pages.pdf", 3);

        pdfView.openFile(pdf.getPath(), 0);
        idle();
        // Three calls starting from page 0 end on page 2, the last page. The listener records
        // exactly three moves, 0/3 through 2/3.
        pdfView.gotoNextPage();
        pdfView.gotoNextPage();
        pdfView.gotoNextPage();

        assertEquals(3, pdfView.getPageCount());
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals("[move 0/3, move 1/3, move 2/3]", events.toString());
    }

    @Test
    public void brokenOrLockedFileIsNotOpened() throws Exception {
        File broken = new File(dir, "broken.pdf");
        Files.write(broken.toPath(), "not a pdf at all".getBytes());
        File locked = makePdf("locked.pdf", 1);
        PDDocument doc = PDDocument.load(locked);
        // A user password means the file cannot be read without it. The test expects openFile to
        // report the same code 2 as for a non-PDF.
        StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", new AccessPermission());
        doc.protect(policy);
        doc.save(locked);
        doc.close();

        // openError returns -1 when openFile throws nothing, so an open that quietly succeeds
        // fails this check.
        assertEquals(2, openError(broken));
        assertEquals(2, openError(locked));
    }

    @Test
    public void signsWithSealThenVerifiesByTheSignatureMenu() throws Exception {
        File pdf = makePdf("seal.pdf", 2);
        // The seal stays valid for thirty more days, inside the signer certificate's one-year
        // validity.
        PDFSeal seal = installSignerAndSeal(new Date(System.currentTimeMillis() + 30 * DAY));
        pdfView.openFile(pdf.getPath(), 0);
        idle();

        sign(seal);

        assertEquals(1, signaturesInFile(pdf));
        // The file already shows the signature. drain lets queued background work finish before
        // the view's count is read.
        drain();
        assertEquals(1, pdfView.getSignatureCount());
        // a tap on the seal opens its menu, whose 验证 reaches the host
        tapOnPage(150, 200);
        // Clicking OK in the seal menu calls onPDFMenuClickVerifySignature, which stores the
        // signature in menuSignatures.
        PDFSealVerifier.getInstance(activity).getVerifierView().findViewById(R.id.seal_menu_button_ok).performClick();
        IPDFSignature signature = menuSignatures.get(0);
        pdfView.verifySignature(signature);
        assertEquals(1, signature.getVerifyStatus().mStatus);
        // Auth type 0 for a seal. A handwritten signature is expected to report 1.
        assertEquals(0, signature.getAuthType());
        assertEquals("测试公章", signature.getPDFSeal().getName());
    }

    @Test
    public void handwrittenSignatureIsAddedAndTheLastSignatureDeleted() throws Exception {
        File pdf = makePdf("written.pdf", 1);
        PDFSeal seal = installSignerAndSeal(new Date(System.currentTimeMillis() + 30 * DAY));
        pdfView.openFile(pdf.getPath(), 0);
        idle();
        sign(seal);
        // Snapshot after the first signature. Deleting the second signature must bring the file
        // back to exactly these bytes.
        byte[] sealedOnce = Files.readAllBytes(pdf.toPath());

        PDFSign written = writeByHand();
        final boolean[] done = new boolean[1];
        // signByLocation takes a PDFSign, where signSealByLocation takes a seal.
        pdfView.signByLocation(written, new Point(120, 300), new SignListener(done));
        waitFor(done);
        drain();
        assertEquals(2, signaturesInFile(pdf));
        assertEquals(2, pdfView.getSignatureCount());

        verifyAll();
        // The handwritten signature was made second. It sorts at index 1 and is reported as the
        // last one.
        List<IPDFSignature> all = PDFSealVerifier.getInstance(activity).getSignatureSortList();
        assertEquals(1, all.get(1).getAuthType());
        assertEquals(1, all.get(1).getVerifyStatus().mStatus);
        assertTrue(all.get(1).isLast());

        final boolean[] deleted = new boolean[1];
        // onDeleteFailed does not set the flag, so a failed delete shows up as a timeout in
        // waitFor, with the message kept in events.
        pdfView.deleteSignature(all.get(1), new IPDFDeleteListener() {
            @Override
            public void onDeletePre() {
            }

            @Override
            public void onDeleteSuccess() {
                deleted[0] = true;
            }

            @Override
            public void onDeleteFailed(PDFException e) {
                events.add("delete failed " + e.getErrorMessage());
            }
        });
        waitFor(deleted);
        drain();
        assertArrayEquals(sealedOnce, Files.readAllBytes(pdf.toPath()));
        assertEquals(1, pdfView.getSignatureCount());
    }

    @Test
    public void verificationFailsOnFileChangedAfterSigning() throws Exception {
        File pdf = makePdf("changed.pdf", 1);
        PDFSeal seal = installSignerAndSeal(new Date(System.currentTimeMillis() + 30 * DAY));
        pdfView.openFile(pdf.getPath(), 0);
        idle();
        sign(seal);
        byte[] data = Files.readAllBytes(pdf.toPath());
        // the binary comment after the header: the file stays a readable PDF
        data[10] ^= 0x01;
        Files.write(pdf.toPath(), data);
        // Closing and reopening makes the view read the changed bytes. verifyAll pumps the looper
        // while it waits, so no separate idle is needed.
        pdfView.closeFile();
        pdfView.openFile(pdf.getPath(), 0);

        verifyAll();

        IPDFSignature signature = PDFSealVerifier.getInstance(activity).getSignatureSortList().get(0);
        // Status 2 with a tampering message, where an intact signature gave 1.
        assertEquals(2, signature.getVerifyStatus().mStatus);
        assertEquals("签章已被篡改", signature.getVerifyStatus().mMessage);
        // the page draws an invalid signature crossed by two grey bars
        View page = ((android.widget.AdapterView<?>) findReader(pdfView)).getSelectedView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        page.draw(canvas);
        // The shadow counts drawRect calls on this canvas. Drawing the selected page must produce
        // exactly two.
        assertEquals(2, shadowOf(canvas).getRectPaintHistoryCount());
    }

    @Test
    public void expiredSealOrEncryptedFileIsNotSigned() throws Exception {
        File pdf = makePdf("expired.pdf", 1);
        // The seal expired a day ago while the signer certificate is still valid, so only the
        // seal's date can stop signing.
        PDFSeal expired = installSignerAndSeal(new Date(System.currentTimeMillis() - DAY));
        pdfView.openFile(pdf.getPath(), 0);
        idle();
        byte[] before = Files.readAllBytes(pdf.toPath());

        assertEquals("签章已过期, 无法盖章", signError(expired));
        // A refused signing leaves the file byte for byte unchanged.
        assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));

        File locked = makePdf("owner-locked.pdf", 1);
        PDDocument doc = PDDocument.load(locked);
        // An empty user password lets the file open. Owner protection still blocks signing, unlike
        // the earlier file that could not be opened at all.
        doc.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
        doc.save(locked);
        doc.close();
        pdfView.closeFile();
        pdfView.openFile(locked.getPath(), 0);
        idle();
        assertEquals("文档已加密无法盖章", signError(expired));
    }

    @Test
    public void signingWithNoPageShownFailsOnceAndStartsNoSigning() throws Exception {
        PDFSeal seal = installSignerAndSeal(new Date(System.currentTimeMillis() + 30 * DAY));
        // A PDF with zero pages opens, but no page is shown.
        pdfView.openFile(makePdf("empty.pdf", 0).getPath(), 0);
        idle();

        // All three signing entry points are tried on the empty document. Each must fail through
        // its listener with the same message.
        pdfView.signSealByLocation(seal, new Point(150, 200), new SignListener(new boolean[1]));
        pdfView.signByLocation(new PDFSign(), new Point(150, 200), new SignListener(new boolean[1]));
        pdfView.signSealByDraggable(seal, new Point(150, 200), new SignListener(new boolean[1]));
        drain();

        assertEquals(Collections.nCopies(3, "sign failed 无效的PDF文档页"), events);
        // No failed attempt may leave the view in signing mode.
        assertFalse(pdfView.isSigningState());
    }

    @Test
    public void aViewRestoreAfterAFailedReopenReturns() throws Exception {
        File pdf = makePdf("gone.pdf", 1);
        pdfView.openFile(pdf.getPath(), 0);
        idle();
        assertTrue(pdf.delete());
        pdfView.reOpenFile(pdf.getPath());

        // resumeScale runs on its own thread, so a hang shows up as a 5-second join timeout
        // instead of blocking the test. Daemon, so a stuck thread cannot keep the JVM alive.
        Thread restore = new Thread(pdfView::resumeScale);
        restore.setDaemon(true);
        restore.start();
        restore.join(5000);
        assertFalse(restore.isAlive());
    }

    @Test
    public void aSealImageWithoutClickListenerGetsTheWholeTouch() {
        final int[] clicks = new int[1];
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new SealImageView(activity) {
            @Override
            protected void onSingleClick() {
                clicks[0]++;
            }
        }, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(frame);
        idle();

        // (50, 50) lies inside the 100×100 view. The down and up pair must produce exactly one
        // onSingleClick.
        touch(frame, MotionEvent.ACTION_DOWN, 50, 50);
        touch(frame, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, clicks[0]);
    }

    // ---------------------------------------------------------------------------------------

    private class ViewListener implements IPDFViewListener {
        /**
         * Records the callbacks the tests assert on as text in events. The others are ignored.
         */
        @Override
        public void onPDFDocPageMoveProgress(int page, int pageCount) {
            events.add("move " + page + "/" + pageCount);
        }

        @Override
        public void onPDFTapDocMainArea() {
            events.add("tap page");
        }

        @Override
        public void onPDFTapSignatureArea() {
            events.add("tap signature");
        }

        @Override
        public void onPDFDocMotion() {
        }

        @Override
        public void onPDFDocLongPress(int x, int y) {
        }

        @Override
        public void onPDFMenuClickVerifySignature(IPDFSignature signature) {
            // Keeps the signature for the test to verify, in the order the menu delivers them.
            menuSignatures.add(signature);
        }

        @Override
        public void onPDFMenuClickDeleteSignature(IPDFSignature signature) {
        }
    }

    /**
     * Both success and failure set the flag, so waitFor returns either way. Failures are also
     * written to events for failures() and signError().
     */
    private class SignListener implements IPDFSignListener {
        private final boolean[] done;

        SignListener(boolean[] done) {
            this.done = done;
        }

        @Override
        public void onSignPre() {
        }

        @Override
        public void onSignSuccess() {
            done[0] = true;
        }

        @Override
        public void onSignFailed(PDFException e) {
            events.add("sign failed " + e.getErrorMessage());
            done[0] = true;
        }
    }

    private int openError(File file) {
        try {
            pdfView.openFile(file.getPath(), 0);
        } catch (PDFException e) {
            // openFile throws PDFException directly for unreadable files. The error code is the
            // result.
            return e.getErrorCode();
        }
        return -1;
    }

    private void sign(PDFSeal seal) throws Exception {
        boolean[] done = new boolean[1];
        pdfView.signSealByLocation(seal, new Point(150, 200), new SignListener(done));
        waitFor(done);
        // "[]" means no failure event has been recorded so far.
        assertEquals("[]", failures());
    }

    private String signError(PDFSeal seal) throws Exception {
        // Cleared so that index 0 is this attempt's failure. The substring strips the prefix
        // SignListener adds.
        events.clear();
        boolean[] done = new boolean[1];
        pdfView.signSealByLocation(seal, new Point(150, 200), new SignListener(done));
        waitFor(done);
        return events.get(0).substring("sign failed ".length());
    }

    private String failures() {
        List<String> failures = new ArrayList<String>();
        for (String e : events) {
            if (e.contains("failed")) {
                failures.add(e);
            }
        }
        return failures.toString();
    }

    private void verifyAll() throws Exception {
        final boolean[] done = new boolean[1];
        // Verifies every signature in the open document. onVerifyFinish sets the flag once all are
        // done.
        pdfView.verifySignature(new IPDFVerifyListener() {
            @Override
            public void onVerifyPre() {
            }

            @Override
            public void onVerifyFinish() {
                done[0] = true;
            }
        });
        waitFor(done);
    }

    /** The hand-written signature as the SDK's pad makes it: strokes on the pad, then its OK icon. */
    private PDFSign writeByHand() throws Exception {
        final PDFSign[] result = new PDFSign[1];
        // The SDK's writing pad comes from the PDFSealSigner singleton for this activity.
        WrittenSignView written = PDFSealSigner.getInstance(activity).getWrittenSignView();
        written.startSign(new WrittenSignView.OnMenuClickListener() {
            @Override
            public void showWaitDlg(String caption) {
            }

            @Override
            public void hideWaitDlg() {
            }

            @Override
            public void onClickOK(PDFSign sign, PDFCert cert, Point location) {
                result[0] = sign;
            }

            @Override
            public void onClickCancel() {
            }
        }, 1f);
        idle();
        View writtenView = PDFSealSigner.getInstance(activity).getWrittenView();
        View pad = writtenView.findViewById(R.id.signer_written_signaturepad);
        // One stroke of four points on the pad. The up event on toSignIv then acts as the pad's
        // OK.
        touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 50);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 30);
        touch(pad, MotionEvent.ACTION_UP, 140, 60);
        touch(writtenView.findViewById(R.id.toSignIv), MotionEvent.ACTION_UP, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        // A handwritten signature carries auth type 1.
        assertEquals(1, result[0].getAuthType());
        return result[0];
    }

    private void tapOnPage(float x, float y) {
        View reader = findReader(pdfView);
        View page = ((android.widget.AdapterView<?>) reader).getSelectedView();
        // x and y are relative to the page. Adding the page's left and top gives reader
        // coordinates.
        float rx = page.getLeft() + x;
        float ry = page.getTop() + y;
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, ry, 0));
        // A down event, then an up event 50 ms later at the same spot.
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rx, ry, 0));
        idle();
        // On failure the message lists every recorded event.
        assertTrue(events.toString(), events.contains("tap signature"));
    }

    private static View findReader(View view) {
        // Depth-first search for the MuPDF reader view inside PDFView. Returns null if there is
        // none.
        if (view instanceof com.artifex.mupdf.MuPDFReaderView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findReader(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal. Meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void idle() {
        // Runs everything queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(final boolean[] flag) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flag[0];
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 60-second deadline. Between checks the main looper is idled, so posted callbacks run,
        // and the thread sleeps 10 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so work posted together with the flag also
        // runs.
        idle();
    }

    /** Waits until the SDK's background tasks queued so far have run (they run one after another). */
    private static void drain() throws Exception {
        final boolean[] done = new boolean[1];
        // An empty task. Its onPostExecute runs only after every task queued before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitFor(done);
    }

    private File makePdf(String name, int pages) throws Exception {
        File file = new File(dir, name);
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            // A4 pages, each with a filled 200×100 rectangle at y = 50 + 10i, e.g. y = 70 on the
            // third page, so each page has content.
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDPageContentStream content = new PDPageContentStream(doc, page);
            content.addRect(50, 50 + 10 * i, 200, 100);
            content.fill();
            content.close();
        }
        doc.save(file);
        doc.close();
        return file;
    }

    private static int signaturesInFile(File pdf) throws Exception {
        // Counts signature dictionaries. The document is closed even if counting throws.
        PDDocument doc = PDDocument.load(pdf);
        try {
            return doc.getSignatureDictionaries().size();
        } finally {
            doc.close();
        }
    }

    /**
     * A CA trusted by the SDK's settings, a signer certificate from it installed in a crypto device
     * (logged in, as after the user's login), and a seal bound to it made by the SDK's seal maker.
     */
    private PDFSeal installSignerAndSeal(Date sealEnd) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA for both the CA key and the signer key.
        kpg.initialize(2048);
        KeyPair caKeys = kpg.generateKeyPair();
        KeyPair userKeys = kpg.generateKeyPair();
        Date from = new Date(System.currentTimeMillis() - DAY);
        Date to = new Date(System.currentTimeMillis() + 365 * DAY);
        X500Name caName = new X500Name("C=CN,CN=Test Root CA");
        // Self-signed: issuer and subject are both caName, with serial 1, valid from yesterday for
        // a year.
        X509Certificate ca = new JcaX509CertificateConverter().setProvider("BC2").getCertificate(
                new JcaX509v3CertificateBuilder(caName, BigInteger.ONE, from, to, caName, caKeys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256WithRSA").setProvider("BC2").build(caKeys.getPrivate())));
        // Issued by the CA with serial 1001. Key usage is digital signature and non-repudiation,
        // marked critical. The GIVENNAME value is later used to find the certificate.
        X509Certificate user = new JcaX509CertificateConverter().setProvider("BC2").getCertificate(
                new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(1001), from, to,
                        new X500Name("C=CN,CN=张三,GIVENNAME=130100199001010011"), userKeys.getPublic())
                        .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
                        .build(new JcaContentSignerBuilder("SHA256WithRSA").setProvider("BC2").build(caKeys.getPrivate())));
        // The result is discarded. The call only ensures Config has been asked for this setting
        // before Config.configManager is used on the next line.
        Config.getProperty("cert.localverify.chain");
        // The CA's DER encoding, in base64, becomes the chain the SDK verifies signer certificates
        // against locally.
        Config.configManager.getProperty().setProperty("cert.localverify.chain", Base64.toBase64String(ca.getEncoded()));

        KeyStore p12 = KeyStore.getInstance("PKCS12", "BC2");
        p12.load(null, null);
        // The key entry carries its chain, signer first and CA second, under PASSWORD.
        p12.setKeyEntry("signer", userKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { user, ca });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, PASSWORD.toCharArray());
        PDFApplication.loadCerts();
        // An in-memory BKS file device built from the PKCS#12 bytes, opened with the same
        // password.
        Device device = ProviderManager.Factory.getInstance(activity).createFileDeviceWithPKCS12("signer", FileType.BKS,
                out.toByteArray(), PASSWORD, ProviderManager.FileDevicePosition.Memory);
        device.login(PASSWORD);
        // Reloads after the device is logged in, so the new certificate can be found by its
        // GIVENNAME value.
        PDFApplication.loadCerts();
        PDFCert cert = PDFApplication.getCert("130100199001010011");
        assertNotNull(cert);

        HSSeal hsSeal = new HSSeal();
        hsSeal.setSealSn("20260001");
        hsSeal.setSealCn("TESTSEAL01");
        hsSeal.setSealName("测试公章");
        hsSeal.setSealOwner("测试单位");
        // Issue and start dates are yesterday. The expiry is the caller's sealEnd, which decides
        // whether signing is allowed.
        hsSeal.setSealIssueDate(from);
        hsSeal.setSealStartDate(from);
        hsSeal.setSealExpiryDate(sealEnd);
        hsSeal.setSealDataType(0);
        // makeSeal binds the seal to the signer certificate and embeds the PNG picture.
        String sealB64 = new TXSealUtil().makeSeal("CN=Test Seal Maker,C=CN", hsSeal,
                new HSCert(Base64.toBase64String(user.getEncoded())), Base64.toBase64String(sealPicture()), 40, 40, "png");
        return new PDFSeal(sealB64, cert);
    }

    private static byte[] sealPicture() throws Exception {
        // 100×100 ARGB with an opaque red ring between radii 40 and 45 around (50, 50); the rest
        // stays transparent. E.g. pixel (50, 7) has dy = -43, and 1849 lies between 1600 and 2025,
        // so it is red.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                int dx = x - 50;
                int dy = y - 50;
                if (dx * dx + dy * dy < 45 * 45 && dx * dx + dy * dy > 40 * 40) {
                    image.setRGB(x, y, 0xFFD00000);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
