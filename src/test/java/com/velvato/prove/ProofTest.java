/*
 * Tests the proof screens: from the proof tab of TabMainActivity to SBZMActivity, applying for a
 * proof and showing the downloaded PDF, then the share, print and save menu. Further tests cover
 * reusing a stored proof, expiry, kinds that are refused, and server refusals or failures. Each
 * test starts its own StubServer and writes into "config" the values a successful login would
 * leave, so no login is performed. ShadowPrinting takes the place of PrintManager.print and keeps
 * the adapter, so the test can lay it out and read the document name. The "cache" preferences
 * carry the proof's path, URL, file name and expiry, while await and settle poll the main looper
 * as worker threads and the server run.
 */
package com.velvato.prove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;

import com.quasadex.pdf.seal.PDFView;
import com.velvato.App;
import com.velvato.R;
import com.velvato.prove.activities.SBZMActivity;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.TabMainActivity;
import com.velvato.util.ConfigUtil;
import com.velvato.util.TimeUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Proofs, from the proof tab to the open PDF, and the branches on the way. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProofTest.ShadowPrinting.class)
public class ProofTest {

    /** The system print service: keeps the document handed to it. */
    @Implements(PrintManager.class)
    public static class ShadowPrinting {
        /**
         * Static so the test can read what the screen handed over; setUp clears it before every
         * test.
         */
        static PrintDocumentAdapter printed;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            printed = adapter;
            return null;
        }
    }

    private App app;

    @Before
    public void setUp() throws Exception {
        // Started for each test rather than once per class, so a test that stops the server leaves
        // the next test unaffected.
        StubServer.start(StubServer.DEFAULT_PORT);
        ShadowPrinting.printed = null;
        app = (App) RuntimeEnvironment.getApplication();
        // what Login's success leaves in "config" for 张建国 (people.json), logged in at his enterprise unit
        loggedIn("张建国", "130102198503150018", "13010001", "11");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void proofFromTheTabToTheOpenPdfThenSharePrintAndSave() throws Exception {
        // With nothing on file, the screen shows both the apply button and the empty-state text.
        SBZMActivity proof = openFromTab(R.id.sbzm_yanglao_ll);
        assertEquals("养老保险证明", text(proof, R.id.tv_title));
        await(() -> visible(proof, R.id.apply_bt));
        assertTrue(visible(proof, R.id.tv_none));

        // The time is taken before applying because the expiry may be computed on either side of
        // the click, and getToVoidTime can differ across a month boundary.
        long applied = System.currentTimeMillis();
        proof.findViewById(R.id.apply_bt).performClick();
        PDFView pdf = (PDFView) proof.findViewById(R.id.qyd_pdf_view);
        // The PDF view has pages only once the download and loading are done.
        await(() -> pdf.getPageCount() > 0);
        assertFalse(visible(proof, R.id.apply_bt) || visible(proof, R.id.tv_none));
        // The cache entries must agree: the file at PDFPath carries the stored name, and the
        // stored URL ends with filename= followed by that name.
        String name = ConfigUtil.getString(app, "cache", "sbzmpdffilename1");
        File file = new File(ConfigUtil.getString(app, "cache", "PDFPath"));
        assertEquals(name, file.getName());
        assertTrue(ConfigUtil.getString(app, "cache", "sbzmpdfurl1").endsWith("filename=" + name));
        long expiry = Long.parseLong(ConfigUtil.getString(app, "cache", "ToVoidTime")); // 1st of the month after next
        assertTrue(expiry == TimeUtils.getToVoidTime(applied) || expiry == TimeUtils.getToVoidTime(System.currentTimeMillis()));
        // PDFBox pulls out the text to confirm that the file is the proof for this person.
        try (PDDocument doc = PDDocument.load(file)) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("基本养老保险参保缴费证明") && text.contains("张建国"));
        }
        // The bytes are kept so the saved copy can be compared with them later.
        byte[] content = Files.readAllBytes(file.toPath());

        menu(proof, R.id.dialog_share_weixin); // no WeChat on this device
        assertEquals("请安装微信或者手机上微信版本不支持分享到朋友圈", ShadowToast.getTextOfLatestToast());

        menu(proof, R.id.dialog_printer); // handed to the system's print service
        String[] printed = new String[1];
        // Lays out the adapter that ShadowPrinting kept, with default attributes. The name
        // reported to the callback must be the proof's file name.
        ShadowPrinting.printed.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        printed[0] = info.getName();
                    }
                }, null);
        assertEquals(name, printed[0]);

        menu(proof, R.id.dialog_send_email);
        // The save toast gives the path after its prefix, and the file at that path must hold
        // exactly the downloaded bytes.
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("保存成功：") && saved.contains("张建国养老保险证明("));
        assertArrayEquals(content, Files.readAllBytes(new File(saved.substring("保存成功：".length())).toPath()));
    }

    @Test
    public void proofOnFileIsOpenedWithoutApplyingAgain() throws Exception {
        // Applies for kind 2 and sets an old timestamp on the file; downloading it again would
        // change lastModified.
        File file = apply(2);
        assertTrue(file.setLastModified(1000L));
        // The log size before reopening; afterwards only checkIfApply calls may appear, with no
        // new application or download.
        int asked = StubServer.log().size();

        SBZMActivity again = openFromTab(R.id.sbzm_gongshang_ll);
        assertEquals("工伤保险证明", text(again, R.id.tv_title));
        PDFView pdf = (PDFView) again.findViewById(R.id.qyd_pdf_view);
        await(() -> pdf.getPageCount() > 0);
        assertFalse(visible(again, R.id.apply_bt) || visible(again, R.id.tv_none));
        assertEquals(1000L, file.lastModified());
        for (String call : StubServer.log().subList(asked, StubServer.log().size())) {
            assertTrue(call, call.contains("/checkIfApply.action"));
        }
    }

    @Test
    public void expiredProofIsDeletedAndMustBeAppliedForAgain() throws Exception {
        File file = apply(1);
        // Sets ToVoidTime from a moment 100 days ago, so the stored kind-1 proof has expired by
        // the time the screen opens.
        long monthsAgo = System.currentTimeMillis() - 100L * 24 * 3600 * 1000;
        ConfigUtil.putString(app, "cache", "ToVoidTime", String.valueOf(TimeUtils.getToVoidTime(monthsAgo)));

        SBZMActivity again = start(1);
        await(() -> visible(again, R.id.apply_bt));
        // The expired proof's file is deleted, PDFPath is cleared to an empty string, and the
        // screen goes back to offering an application with no pages.
        assertFalse(file.exists());
        assertEquals("", ConfigUtil.getString(app, "cache", "PDFPath"));
        assertTrue(visible(again, R.id.tv_none));
        assertEquals(0, ((PDFView) again.findViewById(R.id.qyd_pdf_view)).getPageCount());
    }

    @Test
    public void kindsTheCodeRefusesAskNothing() throws Exception {
        TabMainActivity tab = proofTab();
        // These taps must cause no server call, which the log size compared at the end shows.
        int asked = StubServer.log().size();
        // medical, unemployment and maternity proofs are not offered
        for (int kind : new int[] {R.id.sbzm_yiliao_ll, R.id.sbzm_shiye_ll, R.id.sbzm_shengyu_ll}) {
            tap(tab.findViewById(kind));
        }
        // pension and work injury only for the enterprise (11) and "50" unit types
        ConfigUtil.putString(app, "config", "unittypecode", "30");
        tap(tab.findViewById(R.id.sbzm_yanglao_ll));
        tap(tab.findViewById(R.id.sbzm_gongshang_ll));
        // Gives any work the taps started time to reach the server before the log is counted.
        settle();

        assertNull(shadowOf(tab).getNextStartedActivity());
        assertEquals(asked, StubServer.log().size());
    }

    @Test
    public void serverRefusalsAndTransportFailuresAreShown() throws Exception {
        // no records of this kind: 李秀兰 has no work-injury insurance
        loggedIn("李秀兰", "130103195806220026", "13020001", "11");
        TabMainActivity tab = proofTab();
        tap(tab.findViewById(R.id.sbzm_gongshang_ll));
        settle();
        assertNull(shadowOf(tab).getNextStartedActivity());
        // The tab only asked checkIfApply and started nothing.
        assertTrue(StubServer.log().get(StubServer.log().size() - 1).contains("/checkIfApply.action"));

        // a person the server does not know
        loggedIn("赵六", "130100190001010000", "13099999", "11");
        tap(tab.findViewById(R.id.sbzm_yanglao_ll));
        // The server's refusal appears as the error text on the tab itself.
        await(() -> visible(tab, R.id.tv_error_message));
        assertEquals("未查询到参保信息", text(tab, R.id.tv_error_message));
        assertNull(shadowOf(tab).getNextStartedActivity());

        // no server: neither the check nor the application gets through, and nothing is downloaded
        StubServer.stop();
        // Opening kind 1 directly with no server makes the check fail, showing both the error text
        // and a toast.
        SBZMActivity proof = start(1);
        await(() -> visible(proof, R.id.tv_error_message));
        assertEquals("网络连接失败", text(proof, R.id.tv_error_message));
        assertEquals("网络错误，请确保网络畅通", ShadowToast.getTextOfLatestToast());
        // The signature item fails too. PDFPath was never written, so it reads null, unlike the
        // empty string left after expiry.
        menu(proof, R.id.dialog_send_signature);
        settle();
        assertEquals("网络连接失败", text(proof, R.id.tv_error_message));
        assertEquals(0, ((PDFView) proof.findViewById(R.id.qyd_pdf_view)).getPageCount());
        assertNull(ConfigUtil.getString(app, "cache", "PDFPath"));
    }

    // ---- helpers ----

    private void loggedIn(String name, String socialno, String personid, String unittypecode) {
        // Writes only the four values the proof screens read; a later call overwrites them, which
        // switches the person in the middle of a test.
        ConfigUtil.putString(app, "config", "userName", name);
        ConfigUtil.putString(app, "config", "idcard", socialno);
        ConfigUtil.putString(app, "config", "personid", personid);
        ConfigUtil.putString(app, "config", "unittypecode", unittypecode);
    }

    private TabMainActivity proofTab() throws Exception {
        // Builds the main tabs and switches to the proof tab, letting its loading settle before
        // any tap.
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        tab.findViewById(R.id.id_tab_sbzm).performClick();
        settle();
        return tab;
    }

    /** Taps a kind on the proof tab and starts the proof screen it asks for. */
    private SBZMActivity openFromTab(int kind) throws Exception {
        TabMainActivity tab = proofTab();
        tap(tab.findViewById(kind));
        Intent next = await(() -> shadowOf(tab).getNextStartedActivity());
        assertEquals(SBZMActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SBZMActivity.class, next).setup().get();
    }

    private SBZMActivity start(int type) {
        // Opens the proof screen directly with the kind as the type extra, skipping the tab's
        // checks.
        return Robolectric.buildActivity(SBZMActivity.class, new Intent(app, SBZMActivity.class)
                .putExtra("type", type)).setup().get();
    }

    /** Applies for a proof of this kind on its screen and returns the downloaded file. */
    private File apply(int type) throws Exception {
        SBZMActivity proof = start(type);
        await(() -> visible(proof, R.id.apply_bt));
        proof.findViewById(R.id.apply_bt).performClick();
        await(() -> ((PDFView) proof.findViewById(R.id.qyd_pdf_view)).getPageCount() > 0);
        // Finishing the screen leaves the file and the cache entries behind for the next screen to
        // find.
        proof.finish();
        return new File(ConfigUtil.getString(app, "cache", "PDFPath"));
    }

    private static void menu(Activity proof, int item) throws Exception {
        // Opens the screen's menu dialog and clicks the item in the latest dialog, then settles so
        // the item's work can run.
        proof.findViewById(R.id.bt_addsbzm).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        settle();
    }

    private static void tap(View view) throws InterruptedException {
        Thread.sleep(850); // StringUtil.isDClick drops a second tap within 800 ms
        view.performClick();
    }

    /**
     * False when the view is absent or not VISIBLE itself; unlike isShown, its parents are not
     * checked.
     */
    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper and the app's worker threads until the condition holds (10 s at most). */
    private static <T> T await(Callable<T> condition) throws Exception {
        // Up to 200 rounds, each advancing the looper by 50 ms and sleeping 50 ms of real time,
        // which gives the 10 s bound. Boolean false keeps waiting just as null does, so a
        // condition may return a boolean or an object.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Lets the main looper and the app's worker threads run for half a second. */
    private static void settle() throws InterruptedException {
        // Has no condition and always runs all ten rounds, for checks that something did not
        // happen.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
