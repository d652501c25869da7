/*
 * Drives the rights-statement tab of TabMainActivity under Robolectric against a StubServer
 * started once for the whole class, and signs people in by writing their keys straight into the
 * "config" preferences. Each test builds the tabs, taps the statement tab, and finds a page as a
 * child fragment of the visible QYDFragment. It then reads that page's list rows and taps one to
 * capture the ViewQydInfo intent. Finally it builds the viewer from that intent and waits for its
 * PDF to render. Because the app answers on worker threads, every wait goes through settle, which
 * alternates looper idling with real sleeps until a condition holds. PrintSpooler shadows
 * PrintManager so a print request can be driven through the adapter and its output captured.
 */
package com.velvato.rightsandinterests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasadex.pdf.seal.PDFView;
import com.velvato.App;
import com.velvato.R;
import com.velvato.ViewQydInfo;
import com.velvato.rightsandinterests.fragment.GongshangProfFragment;
import com.velvato.rightsandinterests.fragment.QYDFragment;
import com.velvato.rightsandinterests.fragment.ShengyuProfFragment;
import com.velvato.rightsandinterests.fragment.ShiyeProfFragment;
import com.velvato.rightsandinterests.fragment.YanglaoProfFragment;
import com.velvato.rightsandinterests.fragment.YiliaoProfFragment;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.TabMainActivity;
import com.velvato.util.ConfigUtil;
import com.velvato.util.MainEvent;
import com.velvato.util.StorageUtil;
import com.velvato.tab.SignedIn;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** The rights-statement tab lists a person's statements; a row opens its PDF in ViewQydInfo. */
@RunWith(RobolectricTestRunner.class)
public class RightsStatementsTest {

    /**
     * Fetched again before each test and cast to App, because StorageUtil and ConfigUtil are given
     * it to find preferences and storage paths.
     */
    private App app;

    /**
     * The server lives for the whole class, so its request log keeps growing across tests; that is
     * why request counts are always compared with a value taken just before the action.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void pensionRowOpensItsStatement() throws Exception {
        // Arguments are name, id card number, person id and unit type code, in logIn's order.
        logIn("张建国", "130102198503150018", "13010001", "11");
        TabMainActivity tabs = statementsTab();
        View page = page(tabs, YanglaoProfFragment.class);
        assertEquals(4, rows(page)); // 2019 back to 2016
        PullToRefreshListView list = page.findViewById(R.id.qydlist);
        // Taking the count before the pull lets the test check that exactly one refresh request
        // went out, whatever earlier tests asked.
        int asked = requests("getRightsForm.action");
        pullDown(list);
        // Both halves are needed: the count alone can rise before the reply is bound, and the test
        // would then read the rows too early.
        settle(() -> requests("getRightsForm.action") > asked && !list.isRefreshing());
        assertEquals(asked + 1, requests("getRightsForm.action"));
        // Still four rows after the refresh, so the reply replaces the list rather than appending
        // to it.
        assertEquals(4, rows(page));

        View row = row(page, "浏览2019年度权益单");
        assertEquals("张建国", text(row, R.id.tv_qyd_name));
        assertEquals("石家庄华北机械有限公司", text(row, R.id.tv_qyd_unitname));
        assertEquals("在职", text(row, R.id.tv_qyd_retire));
        // On a pension row the click target is the detail caption, not the whole row.
        Intent opened = tap(tabs, row.findViewById(R.id.tv_qyd_detail));
        // The expected name joins the kind ("1" for pension, "2" for work injury in the next
        // test), the person id given to logIn and the year.
        assertEquals("qyd1_13010001_2019.pdf", opened.getStringExtra("filename"));
        assertEquals("2019", opened.getStringExtra("year"));
        ViewQydInfo viewer = open(opened);

        assertEquals("权益单浏览", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());
        // The dialog object is kept after it is dismissed, and its last message shows the download
        // reached 100%.
        assertEquals("下载中，请稍候...100%", shadowOf(viewer.mLoadingDialog).getMessage().toString());
        assertFalse(viewer.mLoadingDialog.isShowing());
        assertEquals(1, pdf(viewer).getPageCount());
        // The download lands in StorageUtil's storage directory, which is where
        // storedStatementOpensWithoutDownload later expects to find it.
        assertTrue(stored("qyd1_13010001_2019.pdf").length() > 0);
    }

    /** The work-injury page lists by insured date; the medical, unemployment and maternity pages show no data. */
    @Test
    public void otherKindsOfInsurance() throws Exception {
        logIn("王强", "13010419790909003X", "13030001", "11");
        TabMainActivity tabs = statementsTab();

        // The work-injury page only exists after its caption is clicked, so page() returns null
        // until then; the settle conditions therefore check for null before counting rows.
        tabs.findViewById(R.id.tv_right_injury_onjob).performClick();
        settle(() -> page(tabs, GongshangProfFragment.class) != null && rows(page(tabs, GongshangProfFragment.class)) > 0);
        View page = page(tabs, GongshangProfFragment.class);
        assertEquals(5, rows(page)); // 2019 back to 2015
        View row = row(page, "浏览2019年度权益单");
        assertEquals("200801", text(row, R.id.tv_gongs_qyd_cbriqi));
        assertEquals("河北建工集团第三分公司", text(row, R.id.tv_gongs_qyd_unitname));
        // For work-injury rows the whole row is the click target, unlike the pension page.
        Intent opened = tap(tabs, row);
        assertEquals("qyd2_13030001_2019.pdf", opened.getStringExtra("filename"));
        assertEquals("2", opened.getStringExtra("type"));
        assertEquals(1, pdf(open(opened)).getPageCount());
        assertTrue(stored("qyd2_13030001_2019.pdf").length() > 0);

        // Each pair holds the caption to click and the fragment class that should appear; the
        // casts in the loop depend on this order.
        Object[][] others = {{R.id.tv_right_medical_treatment, YiliaoProfFragment.class},
                {R.id.tv_right_unemployment, ShiyeProfFragment.class}, {R.id.tv_right_birth, ShengyuProfFragment.class}};
        for (Object[] other : others) {
            tabs.findViewById((Integer) other[0]).performClick();
            Class<?> kind = (Class<?>) other[1];
            // The page is first null, then made, and only then is its "none" view shown, so both
            // are checked.
            settle(() -> page(tabs, kind) != null && page(tabs, kind).findViewById(R.id.tv_none).isShown());
            // The fragment's simple name is the failure message, so a failure says which kind
            // broke.
            assertTrue(kind.getSimpleName(), page(tabs, kind).findViewById(R.id.tv_none).isShown());
        }
    }

    /** A kind the person has no records of: the server sends no data, the page says so. */
    @Test
    public void noStatementsShowsNone() throws Exception {
        logIn("李秀兰", "130103195806220026", "13020001", "11");
        TabMainActivity tabs = statementsTab();

        tabs.findViewById(R.id.tv_right_injury_onjob).performClick();
        settle(() -> page(tabs, GongshangProfFragment.class) != null
                && page(tabs, GongshangProfFragment.class).findViewById(R.id.tv_none).isShown());
        View page = page(tabs, GongshangProfFragment.class);
        assertTrue(page.findViewById(R.id.tv_none).isShown());
        // The empty reply also leaves zero adapter rows, not just the visible message.
        assertEquals(0, rows(page));
        // The empty reply also raises a toast, and it must be the latest one.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    /** Back in the list, the same row opens the copy already stored, with no second download. */
    @Test
    public void storedStatementOpensWithoutDownload() throws Exception {
        logIn("李秀兰", "130103195806220026", "13020001", "11");
        TabMainActivity tabs = statementsTab();
        View row = row(page(tabs, YanglaoProfFragment.class), "浏览2020年度权益单");
        // This person's 2020 row is marked retired, unlike the in-service row of the first test.
        assertEquals("退休", text(row, R.id.tv_qyd_retire));
        open(tap(tabs, row));
        // Counted after the first viewer has finished its download, so any rise later could only
        // come from the second opening.
        int downloads = requests("download.action");

        // Built without open() and without settling, so the page count checked next must already
        // be there right after setup; the stored copy is shown with no wait on a worker thread.
        ViewQydInfo again = Robolectric.buildActivity(ViewQydInfo.class, tap(tabs, row)).setup().get();
        assertEquals(1, pdf(again).getPageCount());
        assertEquals(downloads, requests("download.action"));
    }

    /** The menu: print hands the stored file to the system's print service, save copies it to the downloads. */
    @Test
    @Config(shadows = PrintSpooler.class)
    public void menuPrintsAndSavesTheStatement() throws Exception {
        logIn("张建国", "130102198503150018", "13010001", "11");
        TabMainActivity tabs = statementsTab();
        ViewQydInfo viewer = open(tap(tabs, row(page(tabs, YanglaoProfFragment.class), "浏览2019年度权益单")));
        // Read after the viewer has opened, so these are the downloaded bytes that print and save
        // must both reproduce exactly.
        byte[] statement = Files.readAllBytes(stored("qyd1_13010001_2019.pdf").toPath());

        menu(viewer, R.id.dialog_printer);
        assertEquals("print", PrintSpooler.job);
        assertArrayEquals(statement, PrintSpooler.printed);

        menu(viewer, R.id.dialog_send_email);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast carries the full destination path after its prefix; only the part up to "(" is
        // fixed, so the rest of the file name is not asserted.
        assertTrue(toast, toast.startsWith("保存成功：" + StorageUtil.getDownloadStorageFilePath(app) + File.separator + "张建国权益单浏览("));
        // Stripping the prefix recovers the path, and the saved copy must equal the stored file
        // byte for byte.
        assertArrayEquals(statement, Files.readAllBytes(new File(toast.substring("保存成功：".length())).toPath()));

        menu(viewer, R.id.dialog_share_weixin); // no WeChat on this device
        assertEquals("请安装微信或者手机上微信版本不支持分享到朋友圈", ShadowToast.getTextOfLatestToast());
        // After the failed share the menu dialog has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A transfer that breaks off midway leaves no partial statement for the next opening to show. */
    @Test
    public void brokenDownloadLeavesNoPartialFile() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 and the loopback address limit
        // it to the one local connection the viewer makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Reads the request once (up to 4096 bytes), then announces a chunk of 0x400 =
                // 1024 bytes but sends only 9, and closes the socket when the try block ends, so
                // the transfer breaks off mid-chunk.
                try (Socket peer = server.accept()) {
                    peer.getInputStream().read(new byte[4096]);
                    peer.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4\n".getBytes("UTF-8"));
                } catch (IOException closed) {
                    // the viewer has given up
                }
            }).start();
            // The intent is built by hand with a url extra aimed at the local socket, bypassing
            // the tab and the stub server; the file name is used nowhere else.
            ViewQydInfo viewer = Robolectric.buildActivity(ViewQydInfo.class, new Intent(app, ViewQydInfo.class)
                    .putExtra("filename", "qyd1_broken.pdf").putExtra("url", "http://127.0.0.1:" + server.getLocalPort() + "/x")).setup().get();
            // The viewer has finished with the failed download once its loading dialog is gone;
            // the server socket closes when the try block exits.
            settle(() -> viewer.mLoadingDialog != null && !viewer.mLoadingDialog.isShowing());
        }
        // Checked after both sockets are closed: no file of any length may remain under the name.
        assertFalse(stored("qyd1_broken.pdf").exists());
    }

    /** A row whose PDF address the server refuses shows the refusal and opens no viewer. */
    @Test
    public void refusedAddressOpensNoViewer() throws Exception {
        logIn("王强", "13010419790909003X", "13030001", "11");
        TabMainActivity tabs = statementsTab();
        // The pension row's view is kept before switching pages, so it can still be clicked once
        // the work-injury page is showing.
        View pension = row(page(tabs, YanglaoProfFragment.class), "浏览2019年度权益单").findViewById(R.id.tv_qyd_detail);
        tabs.findViewById(R.id.tv_right_injury_onjob).performClick();
        settle(() -> page(tabs, GongshangProfFragment.class) != null && rows(page(tabs, GongshangProfFragment.class)) > 0);
        View injury = row(page(tabs, GongshangProfFragment.class), "浏览2019年度权益单");
        // The id card is changed after both rows have loaded, so the rows remain but the next
        // viewRightsForm request carries an id the stub server does not know.
        ConfigUtil.putString(app, "config", "idcard", "130100190001010000"); // no longer known to the server
        for (View row : new View[] {pension, injury}) {
            // A fresh baseline for each row, since both rows call the same path.
            int asked = requests("viewRightsForm.action");
            row.performClick();
            // Waits for the request and for the tab's loading dialog to close.
            settle(() -> requests("viewRightsForm.action") > asked && !tabs.mLoadingDialog.isShowing());
            // The short real sleep gives the worker thread time to post anything it still has
            // after closing the dialog, and the idle runs it before the assertions.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("未查询到权益单", ((TextView) tabs.findViewById(R.id.tv_error_message)).getText().toString());
            // getNextStartedActivity takes the queued intent off; null means no viewer was
            // started.
            assertNull(shadowOf(tabs).getNextStartedActivity());
        }
    }

    /** An "updateQyd" event replaces the rows of the pension and work-injury pages. */
    @Test
    public void updateEventReplacesTheRows() throws Exception {
        logIn("王强", "13010419790909003X", "13030001", "11");
        TabMainActivity tabs = statementsTab();
        // Only the year gets a value; the other keys are present but empty.
        HashMap<String, Object> row = new HashMap<>();
        for (String key : new String[] {"username", "unitname", "retire", "cbdate"}) {
            row.put(key, "");
        }
        row.put("year", "2014");
        // The rows are checked right after post with no settle, so the page must change within
        // post itself.
        EventBus.getDefault().post(new MainEvent("updateQyd", new ArrayList<>(Collections.singletonList(row))));
        // Exactly one row remains, so the event replaces the loaded rows rather than adding to
        // them.
        assertEquals(1, rows(page(tabs, YanglaoProfFragment.class)));

        tabs.findViewById(R.id.tv_right_injury_onjob).performClick();
        settle(() -> page(tabs, GongshangProfFragment.class) != null && rows(page(tabs, GongshangProfFragment.class)) > 0);
        // Posted again once the work-injury page exists, which then also ends up with only the one
        // row.
        EventBus.getDefault().post(new MainEvent("updateQyd", new ArrayList<>(Collections.singletonList(row))));
        assertEquals(1, rows(page(tabs, GongshangProfFragment.class)));
    }

    // ---- helpers ----

    /** The person's keys that Login's success leaves in "config" (these screens read no others), for one of their units. */
    private void logIn(String name, String socialno, String personid, String unittypecode) {
        // Cleared first so no key left by an earlier test, such as the changed id card, leaks into
        // this one.
        ConfigUtil.clearConfig(app, "config");
        ConfigUtil.putString(app, "config", "userName", name);
        ConfigUtil.putString(app, "config", "idcard", socialno);
        ConfigUtil.putString(app, "config", "personid", personid);
        ConfigUtil.putString(app, "config", "unittypecode", unittypecode);
    }

    /** The main tabs as Login opens them, with the rights-statement tab tapped and its first page loaded. */
    private TabMainActivity statementsTab() throws Exception {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        tabs.findViewById(R.id.id_tab_qyd).performClick();
        // The tab's loading dialog having been made and then closed marks the reply for the first
        // page as handled.
        settle(() -> tabs.mLoadingDialog != null && !tabs.mLoadingDialog.isShowing());
        return tabs;
    }

    /** The view of the rights-statement page of this kind, or null while it is not made. */
    private static View page(TabMainActivity tabs, Class<?> kind) {
        // Takes the first child of the requested class under the visible QYDFragment; a page whose
        // fragment is not yet made gives null.
        for (Fragment tab : tabs.getSupportFragmentManager().getFragments()) {
            if (tab instanceof QYDFragment && tab.isVisible()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (kind.isInstance(page)) {
                        return page.getView();
                    }
                }
            }
        }
        return null;
    }

    /** The number of rows of the page's list. */
    private static int rows(View page) {
        // The pull-to-refresh list wraps a ListView whose adapter is a HeaderViewListAdapter;
        // counting the wrapped adapter leaves out header and footer rows.
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.qydlist)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row of the page's list whose year caption is this text. */
    private static View row(View page, String yearText) {
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.qydlist)).getRefreshableView();
        // Only children that are laid out are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.rl_assistant_location_one);
            // Pension and work-injury rows use different ids for the year caption, so either one
            // may match.
            if (row != null && (yearText.equals(text(row, R.id.tv_qyd_year)) || yearText.equals(text(row, R.id.tv_gongs_qyd_year)))) {
                return row;
            }
        }
        throw new AssertionError("no row " + yearText);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null when the row lacks the view, which lets row() try both caption ids.
        return view == null ? null : view.getText().toString();
    }

    /** Taps a row and returns the ViewQydInfo intent its task starts. */
    private static Intent tap(Activity tabs, View view) throws Exception {
        view.performClick();
        // A one-element array lets the lambda hand back the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is stored inside the
        // condition that takes it.
        settle(() -> (next[0] = shadowOf(tabs).getNextStartedActivity()) != null);
        assertEquals(ViewQydInfo.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static ViewQydInfo open(Intent intent) throws Exception {
        ViewQydInfo viewer = Robolectric.buildActivity(ViewQydInfo.class, intent).setup().get();
        // Ready once the PDF view reports at least one page.
        settle(() -> pdf(viewer).getPageCount() > 0);
        return viewer;
    }

    private static PDFView pdf(Activity viewer) {
        return viewer.findViewById(R.id.qyd_pdf_view);
    }

    private File stored(String filename) {
        // The same directory the viewer downloads into.
        return new File(StorageUtil.getStorageFilePath(app), filename);
    }

    /** How many requests of this path the server has had. */
    private static int requests(String path) {
        int n = 0;
        // Substring match, so any log line that merely contains the path counts as a request.
        for (String line : StubServer.log()) {
            n += line.contains(path) ? 1 : 0;
        }
        return n;
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View list) {
        // All events share downTime t, and each event's time grows with its y.
        long t = SystemClock.uptimeMillis();
        // Down at (100, 10), then moves in 20-pixel steps from y 30 to 590 (29 moves), then up at
        // y 600 after 700 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Opens the viewer's menu and taps one of its items. */
    private static void menu(ViewQydInfo viewer, int item) {
        // bt_addsbzm opens the menu dialog, which must be the latest dialog.
        viewer.findViewById(R.id.bt_addsbzm).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(item).performClick();
        // Runs whatever the item's click posted before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's print service: lays out and writes the document the app hands over, as the print dialog would. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Static so the test can read them after print returns; they are written only by print and
         * keep their values across tests.
         */
        static String job;
        static byte[] printed;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) throws Exception {
            job = name;
            File out = File.createTempFile("print", ".pdf");
            // Calls the adapter in its lifecycle order: start, layout, write, finish.
            document.onStart();
            // Layout gets no old attributes and A4 as the new ones; the empty callbacks ignore
            // whatever the adapter reports.
            document.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
                    new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() { }, null);
            // The adapter writes into this descriptor on the temporary file.
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE);
            document.onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() { });
            try {
                fd.close();
            } catch (RuntimeException closedByTheAdapter) {
                // the adapter has closed the file; the platform's second close reflects into java.io, which the JVM refuses
            }
            document.onFinish();
            // Read only after onFinish, so the bytes are whatever the adapter had written in full.
            printed = Files.readAllBytes(out.toPath());
            // No PrintJob is made; the test checks only the captured name and bytes.
            return null;
        }
    }

    /** Runs the main looper while the app's worker threads answer, until the condition holds (at most 10 s). */
    private static void settle(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms looper time plus a 50 ms real sleep, about 10 s of each; when
        // time runs out it returns quietly and the caller's assertions report the failure.
        for (int i = 0; i < 200; i++) {
            // idleFor advances the looper clock and runs the tasks that fall due, while the sleep
            // gives worker threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
