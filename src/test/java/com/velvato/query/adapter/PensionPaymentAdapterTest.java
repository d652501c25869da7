package com.velvato.query.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.velvato.R;
import com.velvato.query.models.PensionPaymentEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PensionPaymentAdapterTest {

    @Test
    public void rendersPaymentRowFromServerRecord() throws Exception {
        JSONObject record = new JSONObject()
                .put("JFAAE002", "202001").put("AAA115", "正常应缴").put("AAE003", "")
                .put("AAE180", "1200.00").put("AIC041", "800.00").put("AIC045", "400.00")
                .put("BAE152", "测试单位");
        List<PensionPaymentEntity> rows = new ArrayList<>();
        rows.add(PensionPaymentEntity.parse(record));
        PensionPaymentAdapter adapter = new PensionPaymentAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(rows);

        View row = adapter.getView(0, null, null);

        assertEquals("2020年度01月", text(row, R.id.tv_payment_year));
        assertEquals("1200.00", text(row, R.id.tv_payment_AAE180));
        assertEquals("暂无数据", text(row, R.id.tv_payment_AAE003));
        assertEquals("测试单位", text(row, R.id.tv_payment_BAE152));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
