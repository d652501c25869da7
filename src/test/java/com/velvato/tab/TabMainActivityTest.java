/*
 * Checks the main tab screen of a signed-in person, with the person, units and figures the server
 * answers for that social security number. The first test reads the home header, then clicks each
 * insurance card and replays the intent the card starts through onNewIntent. It expects the query
 * tab at that card's page, returns home after each card, and then walks the tab bar and the
 * bt_addsbzm button. The second test changes the stored unit before the screen is built, to show
 * the header follows "config". The server is started once for the class and stopped after it.
 */
package com.velvato.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velvato.App;
import com.velvato.R;
import com.velvato.home.fragment.HomeFragment;
import com.velvato.prove.SBZMFragment2;
import com.velvato.query.fragment.QueryFragment;
import com.velvato.rightsandinterests.fragment.QYDFragment;
import com.velvato.setting.activities.activities.SettingActivity;
import com.velvato.stubserver.StubServer;
import com.velvato.util.ConfigUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main tabs as Login opens them, the home cards that open the bill pages, the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SignedIn.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void homeCardsOpenTheBillPagesAndTheTabBarSwitches() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        SignedIn.as(app, "130102198503150018", "张建国");
        // setup creates, starts and resumes the activity, so the first tab fragment is added and
        // its views exist before they are read.
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class,
                new Intent(app, TabMainActivity.class)).setup();
        TabMainActivity tabs = controller.get();

        HomeFragment home = (HomeFragment) shown(tabs);
        assertEquals("我的社保", text(home, R.id.tv_title));
        assertEquals("张建国", text(home, R.id.dzzd_username));
        assertEquals("130102198503150018", text(home, R.id.dzzd_idcard));
        // The card number follows the personid stored in "config", as the second test shows by
        // changing it to 13010002.
        assertEquals("13010001", text(home, R.id.dzzd_sbcardno));
        // The pension label follows unittypecode: the login's unit gives this label, and code 50
        // in the second test gives the institution one.
        assertEquals("企业养老", text(home, R.id.tv_homefragment_pension));

        // a card starts this same single-task activity again; Android hands the intent to onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, TabMainActivity.class), 0).launchMode);
        // Card order is page order: the card at index i must bring the query tab's ViewPager to
        // page i.
        int[] cards = {R.id.dzzd_yanglao, R.id.dzzd_yiliao, R.id.dzzd_shiye, R.id.dzzd_gongshang, R.id.dzzd_shengyu};
        // Going from the last card to the first means each click asks for a page other than the
        // one the pager is on, starting with 4 against the default 0, so a click that left the
        // pager alone would fail.
        for (int page = cards.length - 1; page >= 0; page--) {
            home.getView().findViewById(cards[page]).performClick();
            // The card does not switch tabs itself; it starts TabMainActivity, and because
            // Robolectric only records that start, the test hands the intent to newIntent itself.
            Intent card = shadowOf(tabs).getNextStartedActivity();
            assertEquals(TabMainActivity.class.getName(), card.getComponent().getClassName());
            controller.newIntent(card);
            // Idling the main looper runs any work onNewIntent posted before the shown tab and its
            // page are read.
            shadowOf(Looper.getMainLooper()).idle();
            QueryFragment query = (QueryFragment) shown(tabs);
            assertEquals(page, ((ViewPager) query.getView().findViewById(R.id.vp_list)).getCurrentItem());
            tabs.findViewById(R.id.id_tab_home).performClick();
            // Home must be the same fragment instance after every round trip, so tab switches show
            // and hide fragments rather than replacing them.
            assertEquals(home, shown(tabs));
        }

        // Both the text and the image parts of the tab bar take clicks; id_tab_sbzm_img and
        // id_tab_home_img cover the image views.
        tabs.findViewById(R.id.id_tab_qyd).performClick();
        assertTrue(shown(tabs) instanceof QYDFragment);
        tabs.findViewById(R.id.id_tab_sbzm_img).performClick();
        assertTrue(shown(tabs) instanceof SBZMFragment2);
        tabs.findViewById(R.id.id_tab_query).performClick();
        assertTrue(shown(tabs) instanceof QueryFragment);
        tabs.findViewById(R.id.id_tab_home_img).performClick();
        assertEquals(home, shown(tabs));

        // The bt_addsbzm button leaves the tab screen for SettingActivity instead of switching
        // tabs.
        home.getView().findViewById(R.id.bt_addsbzm).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUnitOfAnotherTypeShowsTheInstitutionPension() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        SignedIn.as(app, "130102198503150018", "张建国");
        // the person has two units; Login stores the one picked from the list
        ConfigUtil.putString(app, "config", "unittypecode", "50");
        ConfigUtil.putString(app, "config", "personid", "13010002");
        // The screen is built only after "config" has been changed, because the header is filled
        // from those values when the home fragment is created.
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class,
                new Intent(app, TabMainActivity.class)).setup().get();

        HomeFragment home = (HomeFragment) shown(tabs);
        assertEquals("机关事业养老", text(home, R.id.tv_homefragment_pension));
        assertEquals("13010002", text(home, R.id.dzzd_sbcardno));
    }

    /** The one tab fragment on screen. */
    private static Fragment shown(TabMainActivity tabs) {
        // Pending transactions run first so a tab switch just clicked is reflected in isAdded and
        // isHidden.
        tabs.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            // A tab counts as shown when it is added and not hidden; a second such fragment fails
            // at once, so the helper also proves the tabs hide each other. It returns null when
            // none is shown.
            if (f.isAdded() && !f.isHidden()) {
                assertEquals("one tab shown", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
