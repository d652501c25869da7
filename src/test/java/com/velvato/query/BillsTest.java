/*
 * Drives the bill tab end to end under Robolectric against one stub server shared by the class.
 * queryTab writes the login config and opens the main tabs on the bill tab. cards waits for a
 * child page's card list, and next builds whatever activity a card click started. drag and
 * awaitRows then page through the pull-to-refresh lists. Every wait goes through await, which
 * idles the main looper while the app's worker threads fetch, so each test must await a visible
 * condition before asserting. One test checks the list adapters directly, without the server.
 */
package com.velvato.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvato.App;
import com.velvato.R;
import com.velvato.query.activities.GongShangPaymentActivity;
import com.velvato.query.activities.GongshangTreatmentActivity;
import com.velvato.query.activities.PensionPaymentActivity;
import com.velvato.query.activities.PensionTreatmentActivity;
import com.velvato.query.adapter.GongshangBillAdapter;
import com.velvato.query.adapter.SocialSecurityBillAdapter;
import com.velvato.query.adapter.YanglaoBillAdapter;
import com.velvato.query.fragment.GongshangBillFragment;
import com.velvato.query.fragment.QueryFragment;
import com.velvato.query.fragment.ShengyuBillFragment;
import com.velvato.query.fragment.ShiyeBillFragment;
import com.velvato.query.fragment.YanglaoBillFragment;
import com.velvato.query.fragment.YiliaoBillFragment;
import com.velvato.query.models.SocialSecurityEntity;
import com.velvato.stubserver.StubServer;
import com.velvato.tab.TabMainActivity;
import com.velvato.util.ConfigUtil;
import com.velvato.tab.SignedIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The bill tab (QueryFragment), its pension and work-injury pages and their four detail lists. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    // people.json: 张建国 has an enterprise unit ("11") and a public institution ("50"),
    // 李秀兰 is retired with pension benefits and no work-injury insurance, 王强 has work-injury benefits.
    private static final String ZHANG = "130102198503150018";
    private static final String LI = "130103195806220026";
    private static final String WANG = "13010419790909003X";

    /**
     * One stub server serves every test; failedLoads stops and restarts it mid-test, so it is
     * running again whenever a test ends.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * The payment list loads 10 records per pull-up until the 42 records are exhausted; a further
     * pull-up finds nothing, toasts and turns pull-up off.
     */
    @Test
    public void pensionPageOpensItsPaymentListThatPagesToTheEnd() {
        TabMainActivity tab = queryTab(ZHANG, "13010001", "11");
        ListView cards = cards(tab, YanglaoBillFragment.class, 3);
        assertEquals("石家庄华北机械有限公司", text(row(cards, 0), R.id.tv_insureinfo_data1));
        View payment = row(cards, 1);
        assertEquals("缴费明细", text(payment, R.id.tv_treatment_title));
        assertEquals("201906", text(payment, R.id.tv_JFAAE002));
        assertEquals("1392.00", text(payment, R.id.tv_AAE180));
        assertEquals("月发养老金", text(row(cards, 2), R.id.tv_payment_jine));

        payment.findViewById(R.id.tv_treatment_more).performClick();
        PensionPaymentActivity list = next(tab, PensionPaymentActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.refresh_lv_data);
        awaitRows(pull, 10);
        assertEquals("2019年度06月", text(row(pull, 0), R.id.tv_payment_year));
        // Each pull-up appends one page, so the counts go 10, 20, 30, 40 and then 42 when the last
        // page holds only 2 rows.
        for (int rows : new int[] {20, 30, 40, 42}) {
            drag(pull, false);
            awaitRows(pull, rows);
        }
        assertEquals("2016年度01月", text(row(pull, 41), R.id.tv_payment_year));

        // This pull-up leaves the count at 42, so awaitRows has nothing to wait for; the looper is
        // instead run for a fixed 1.1 s before the toast is checked.
        drag(pull, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("已经到底了！", ShadowToast.getTextOfLatestToast());
        // Only pull-down is left once the end is reached, so a later pull-up cannot ask for a page
        // past the last.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        assertEquals(42, rows(pull).getCount());
    }

    /**
     * The pension page is shown first, so the work-injury label must be clicked to switch the
     * child page before its cards can be awaited.
     */
    @Test
    public void workInjuryPageShowsPaymentTypeAndOpensBothLists() {
        TabMainActivity tab = queryTab(WANG, "13030001", "11");
        fragment(tab, QueryFragment.class).getView().findViewById(R.id.tv_injury_onjob).performClick();
        ListView cards = cards(tab, GongshangBillFragment.class, 3);
        assertEquals("王强", text(row(cards, 0), R.id.tv_AAC003));
        View payment = row(cards, 1);
        assertEquals("201912", text(payment, R.id.tv_ALC020));
        assertEquals("23.00", text(payment, R.id.tv_ALC030));
        assertEquals("正常缴费", text(payment, R.id.tv_ALC033));
        View benefit = row(cards, 2);
        assertEquals("伤残津贴", text(benefit, R.id.tv_payment_jine));
        assertEquals("65100.00", text(benefit, R.id.tv_ALC112));

        // The payment card's "more" opens the payment list, and the benefit card's "more" opens
        // the benefit list; each is checked from a fresh activity built from the started intent.
        payment.findViewById(R.id.tv_gongs_treatment_more).performClick();
        PullToRefreshListView payments = (PullToRefreshListView) next(tab, GongShangPaymentActivity.class)
                .findViewById(R.id.refresh_lv_data);
        awaitRows(payments, 10);
        assertEquals("2019年度12月", text(row(payments, 0), R.id.tv_payment_year));
        assertEquals("正常缴费", text(row(payments, 0), R.id.tv_ALC033));

        benefit.findViewById(R.id.tv_gongs_payment_more).performClick();
        PullToRefreshListView benefits = (PullToRefreshListView) next(tab, GongshangTreatmentActivity.class)
                .findViewById(R.id.refresh_lv_data);
        awaitRows(benefits, 10);
        drag(benefits, false);
        // The second page of the benefit list fills rows 10 to 19, so row 19 is the twentieth
        // record.
        awaitRows(benefits, 20);
        assertEquals("2018年度05月", text(row(benefits, 19), R.id.tv_treatment_year));
        assertEquals("2100.00", text(row(benefits, 19), R.id.tv_ALCA08));
    }

    /**
     * Picking a month reloads the benefit list with only that month, and a pull-down drops the
     * filter and reloads the first page.
     */
    @Test
    public void monthFromTheSearchIconNarrowsTheListAndPullingDownShowsAllAgain() {
        TabMainActivity tab = queryTab(LI, "13020001", "11");
        row(cards(tab, YanglaoBillFragment.class, 3), 2).findViewById(R.id.tv_payment_more).performClick();
        PensionTreatmentActivity list = next(tab, PensionTreatmentActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.refresh_lv_data);
        awaitRows(pull, 10);
        assertEquals("2020年度12月", text(row(pull, 0), R.id.tv_treatment_year));

        // The month is zero-based as in DatePicker, so 0 is January and the row reads 2019年度01月.
        pickMonth(list, 2019, 0);
        awaitRows(pull, 1);
        assertEquals("2019年度01月", text(row(pull, 0), R.id.tv_treatment_year));
        assertEquals("2610.50", text(row(pull, 0), R.id.tv_treatment_BAC466));

        // The pull-down is what clears the month; afterwards the first row is again the latest
        // month, 2020年度12月.
        drag(pull, true);
        awaitRows(pull, 10);
        assertEquals("2020年度12月", text(row(pull, 0), R.id.tv_treatment_year));
    }

    @Test
    public void emptyAnswersLeaveTheirPagesWithoutRows() {
        TabMainActivity tab = queryTab(LI, "13020001", "11");
        cards(tab, YanglaoBillFragment.class, 3);
        QueryFragment query = fragment(tab, QueryFragment.class);
        // no work-injury insurance: an empty records array, no cards
        Dialog pensionLoading = ShadowDialog.getLatestDialog();
        query.getView().findViewById(R.id.tv_injury_onjob).performClick();
        await(() -> ShadowDialog.getLatestDialog() != pensionLoading && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) page(query, GongshangBillFragment.class).getView().findViewById(R.id.lv_list))
                .getAdapter().getCount());
        // medical, unemployment and maternity insurance ask for nothing and show no data
        int[] labels = {R.id.tv_medical_treatment, R.id.tv_unemployment, R.id.tv_birth};
        Class<?>[] pages = {YiliaoBillFragment.class, ShiyeBillFragment.class, ShengyuBillFragment.class};
        // labels[i] opens pages[i]; a single settle is enough because nothing is fetched.
        for (int i = 0; i < labels.length; i++) {
            query.getView().findViewById(labels[i]).performClick();
            settle();
            assertEquals(View.VISIBLE, page(query, pages[i]).getView().findViewById(R.id.tv_none).getVisibility());
        }

        // a month without a payment: no data, the list is emptied
        query.getView().findViewById(R.id.tv_pension).performClick();
        row(cards(tab, YanglaoBillFragment.class, 3), 1).findViewById(R.id.tv_treatment_more).performClick();
        PensionPaymentActivity list = next(tab, PensionPaymentActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.refresh_lv_data);
        awaitRows(pull, 10);
        // January 2018 has no payment, so the list must go from 10 rows to 0 rather than keep the
        // earlier rows.
        pickMonth(list, 2018, 0);
        awaitRows(pull, 0);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With unit type "50" the cards use other titles, show the unit name, and swap which benefit
     * rows are visible.
     */
    @Test
    public void publicInstitutionUnitGetsItsOwnLabelsRowsAndRecords() {
        TabMainActivity tab = queryTab(ZHANG, "13010002", "50");
        ListView cards = cards(tab, YanglaoBillFragment.class, 3);
        View payment = row(cards, 1);
        assertEquals("基本养老保险缴费明细", text(payment, R.id.tv_treatment_title));
        assertEquals("石家庄市长安区图书馆", text(payment, R.id.tv_BAE152));
        View benefit = row(cards, 2);
        assertEquals("月发待遇总额", text(benefit, R.id.tv_payment_jine));
        assertEquals("基本退休费", text(benefit, R.id.tv_payment_head_sumyearmoney));
        assertEquals(View.GONE, benefit.findViewById(R.id.rl_assistant_location_yearlixi).getVisibility());
        assertEquals(View.VISIBLE, benefit.findViewById(R.id.rl_assistant_location_butuifajine).getVisibility());

        payment.findViewById(R.id.tv_treatment_more).performClick();
        PullToRefreshListView pull = (PullToRefreshListView) next(tab, PensionPaymentActivity.class)
                .findViewById(R.id.refresh_lv_data);
        awaitRows(pull, 10);
        assertEquals("2020年度12月", text(row(pull, 0), R.id.tv_payment_year));
        // The second page holds only 8 records, so the count stops at 18 and row 17 is the last,
        // 2019年度07月.
        drag(pull, false);
        awaitRows(pull, 18);
        assertEquals("2019年度07月", text(row(pull, 17), R.id.tv_payment_year));
    }

    /**
     * A null unit type gives the same card titles as type "50", not those of "11".
     */
    @Test
    public void pensionPageWithoutAUnitTypeShowsItsCards() {
        ListView cards = cards(queryTab(ZHANG, "13010001", null), YanglaoBillFragment.class, 3);
        assertEquals("基本养老保险缴费明细", text(row(cards, 1), R.id.tv_treatment_title));
        assertEquals("月发待遇总额", text(row(cards, 2), R.id.tv_payment_jine));
    }

    /**
     * Each adapter gets two rows; drawing row 1 into the view made for row 0 must show row 1's
     * month, so no field is left over from the reused view.
     */
    @Test
    public void aRowTheListReusesShowsItsOwnEntry() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        YanglaoBillAdapter pension = new YanglaoBillAdapter(app);
        pension.setData(twoRows("缴费明细", "JFAAE002"));
        assertReusedRow(pension, R.id.tv_JFAAE002);
        SocialSecurityBillAdapter bill = new SocialSecurityBillAdapter(app);
        bill.setData(twoRows("缴费明细", "JFAAE002"));
        assertReusedRow(bill, R.id.tv_JFAAE002);
        GongshangBillAdapter injury = new GongshangBillAdapter(app);
        injury.setData(twoRows("事故明细", "ALC020"));
        assertReusedRow(injury, R.id.tv_ALC020);
    }

    /**
     * The same failure sequence runs on all four detail lists; each call passes the month view id,
     * the first row's month and the eleventh row's month.
     */
    @Test
    public void failedLoadsKeepTheRowsAndTheFailedPageLoadsNext() throws Exception {
        TabMainActivity tab = queryTab(ZHANG, "13010001", "11");
        row(cards(tab, YanglaoBillFragment.class, 3), 1).findViewById(R.id.tv_treatment_more).performClick();
        failedLoads(next(tab, PensionPaymentActivity.class), R.id.tv_payment_year, "2019年度06月", "2018年度08月");

        tab = queryTab(LI, "13020001", "11");
        row(cards(tab, YanglaoBillFragment.class, 3), 2).findViewById(R.id.tv_payment_more).performClick();
        failedLoads(next(tab, PensionTreatmentActivity.class), R.id.tv_treatment_year, "2020年度12月", "2020年度02月");

        tab = queryTab(WANG, "13030001", "11");
        fragment(tab, QueryFragment.class).getView().findViewById(R.id.tv_injury_onjob).performClick();
        ListView cards = cards(tab, GongshangBillFragment.class, 3);
        row(cards, 1).findViewById(R.id.tv_gongs_treatment_more).performClick();
        failedLoads(next(tab, GongShangPaymentActivity.class), R.id.tv_payment_year, "2019年度12月", "2019年度02月");
        row(cards, 2).findViewById(R.id.tv_gongs_payment_more).performClick();
        failedLoads(next(tab, GongshangTreatmentActivity.class), R.id.tv_treatment_year, "2019年度12月", "2019年度02月");
    }

    // ---- helpers ----

    /** With the server down a pull-up fails, then loads on the next pull-up; a failed pull-down keeps the rows. */
    private static void failedLoads(Activity list, int month, String first, String eleventh) throws Exception {
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.refresh_lv_data);
        awaitRows(pull, 10);
        // The first pass pulls up and the second pulls down, each while the server is stopped.
        for (boolean down : new boolean[] {false, true}) {
            // The request of this drag fails; finally restarts the server even if the wait times
            // out, so later tests still have one.
            StubServer.stop();
            try {
                drag(pull, down);
                // Only the end of refreshing is awaited, since a failed load leaves the count at
                // 10 or 20.
                await(() -> !pull.isRefreshing());
            } finally {
                SignedIn.startServer();
            }
            // After the failed pull-up, the next pull-up must fetch the second page again. If the
            // page counter had moved past it, row 10 would hold a later record than the eleventh.
            if (!down) {
                drag(pull, false);
                awaitRows(pull, 20);
                assertEquals(eleventh, text(row(pull, 10), month));
            }
        }
        // The failed pull-down must neither clear nor replace the 20 rows.
        assertEquals(20, rows(pull).getCount());
        assertEquals(first, text(row(pull, 0), month));
    }

    /**
     * Builds two entities that differ only in the month field named by monthKey, 201901 then
     * 201902, each with the given mark. This lets assertReusedRow tell which entity a view shows.
     */
    private static List<SocialSecurityEntity> twoRows(String mark, String monthKey) throws Exception {
        List<SocialSecurityEntity> rows = new ArrayList<>();
        for (String month : new String[] {"201901", "201902"}) {
            SocialSecurityEntity entity = SocialSecurityEntity.parse(new JSONObject().put(monthKey, month));
            entity.setMark(mark);
            rows.add(entity);
        }
        return rows;
    }

    /** Row 1 drawn into the view of row 0, as a list does with a row scrolled out of sight. */
    private static void assertReusedRow(BaseAdapter adapter, int id) {
        // Row 0's view is passed as the convertView for row 1, so the expected text is row 1's
        // month, 201902.
        assertEquals("201902", text(adapter.getView(1, adapter.getView(0, null, null), null), id));
    }

    /** The config Login leaves after a successful login of this person with this unit, then the main tabs on the bill tab. */
    private static TabMainActivity queryTab(String socialno, String personid, String unittypecode) {
        // Any id other than the first two gets the third name.
        String name = ZHANG.equals(socialno) ? "张建国" : LI.equals(socialno) ? "李秀兰" : "王强";
        App app = (App) RuntimeEnvironment.getApplication();
        // The config is cleared first so values from an earlier test, such as a unit type, do not
        // carry over; a null unit type is written as given.
        ConfigUtil.clearConfig(app, "config");
        ConfigUtil.putString(app, "config", "userName", name);
        ConfigUtil.putString(app, "config", "idcard", socialno);
        ConfigUtil.putString(app, "config", "personid", personid);
        ConfigUtil.putString(app, "config", "unittypecode", unittypecode);
        // setup takes the activity through create, start and resume; the tab click then needs a
        // settle for the bill tab's fragment to attach.
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        tab.findViewById(R.id.id_tab_query).performClick();
        settle();
        return tab;
    }

    /**
     * Waits until the child page of class cls exists, has its view, and that view's lv_list holds
     * exactly count cards. It returns that list and fails after await's time limit.
     */
    private static ListView cards(FragmentActivity tab, Class<? extends Fragment> cls, int count) {
        QueryFragment query = fragment(tab, QueryFragment.class);
        await(() -> page(query, cls) != null && page(query, cls).getView() != null
                && ((ListView) page(query, cls).getView().findViewById(R.id.lv_list)).getAdapter().getCount() == count);
        return (ListView) page(query, cls).getView().findViewById(R.id.lv_list);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * Same search among QueryFragment's child fragments, where the bill pages live.
     */
    private static Fragment page(QueryFragment query, Class<?> cls) {
        for (Fragment f : query.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Takes the next started intent from the queue, checks that it targets cls, and builds the
     * activity from that intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The search button opens the date picker; day 1 is set because only year and month matter,
     * and the positive button applies the choice.
     */
    private static void pickMonth(Activity list, int year, int month) {
        list.findViewById(R.id.bt_addsbzm).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Unwraps a HeaderViewListAdapter so counts and positions exclude the list's header and footer
     * views.
     */
    private static Adapter rows(PullToRefreshListView pull) {
        Adapter adapter = pull.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Requiring refreshing to have ended keeps asserts from running while a load is still shown.
     */
    private static void awaitRows(PullToRefreshListView pull, int count) {
        await(() -> rows(pull).getCount() == count && !pull.isRefreshing());
    }

    /**
     * Builds a fresh view for the position with no view to reuse, so it shows that entry alone.
     */
    private static View row(PullToRefreshListView pull, int position) {
        return rows(pull).getView(position, null, pull.getRefreshableView());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drags the list down from its top (pull down) or up from its end (pull up), then lets go. */
    private static void drag(PullToRefreshListView pull, boolean down) {
        ListView list = pull.getRefreshableView();
        int direction = down ? -1 : 1;
        // The list is first scrolled to the matching end, at most 100 screens, because the pull
        // only starts from the list's edge.
        for (int i = 0; i < 100 && list.canScrollList(direction); i++) {
            list.scrollListBy(direction * list.getHeight());
            settle();
        }
        float x = pull.getWidth() / 2f;
        float from = pull.getHeight() / 2f;
        // A pull-down moves the finger down by half the height and a pull-up moves it up by the
        // same amount, both starting from the middle.
        float by = (down ? 1 : -1) * pull.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves 10 ms apart reach the full distance, and the finger lifts at 110 ms.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, from + by, 0));
    }

    /**
     * Runs 100 ms of simulated main-looper time, executing the tasks that fall due in it.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper while the app's worker threads talk to the server, until the condition holds. */
    private static void await(BooleanSupplier done) {
        // The limit is 15 s of wall-clock time, since the worker threads run in real time; when it
        // passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives the worker threads real time to finish before the looper runs
                // again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
