package com.velvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J10: the settings list and the about page it opens (nothing in the app starts the list). */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    @Test
    public void rowsOpenPasswordChangeAndAboutTheRestOnlyTell() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("系统设置", ((TextView) config.findViewById(R.id.tv_title)).getText().toString());
        ListView rows = (ListView) config.findViewById(R.id.lv_menu);
        String[] titles = {"检测更新", "更改密码", "社保证明提醒", "权益单提醒", "关于"};
        assertEquals(titles.length, rows.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            boolean reminder = i == 2 || i == 3;
            assertEquals(reminder, row.findViewById(R.id.cb_switch).getVisibility() == View.VISIBLE);
            assertEquals(!reminder, row.findViewById(R.id.iv_arrow_right).getVisibility() == View.VISIBLE);
        }

        rows.performItemClick(null, 0, 0);
        assertEquals("检查更新中", ShadowToast.getTextOfLatestToast());
        rows.performItemClick(null, 3, 3);
        assertEquals("此功能正在开发，敬请期待！", ShadowToast.getTextOfLatestToast());
        config.findViewById(R.id.bt_quit).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, 1, 1);
        assertEquals(UpdatePassword.class.getName(),
                shadowOf(config).getNextStartedActivity().getComponent().getClassName());
        rows.performItemClick(null, 4, 4);
        Intent about = shadowOf(config).getNextStartedActivity();
        assertEquals(ViewAboutActivity.class.getName(), about.getComponent().getClassName());

        ViewAboutActivity page = Robolectric.buildActivity(ViewAboutActivity.class, about).setup().get();
        assertEquals("关于", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
        config.findViewById(R.id.iv_back).performClick();
        assertTrue(config.isFinishing());
    }
}
