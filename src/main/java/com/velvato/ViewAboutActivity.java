/*
 * Shows the about screen: it loads config_about, sets the title text and makes the back control
 * visible, and tapping that control closes the activity.
 */
package com.velvato;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ViewAboutActivity extends Activity {
    private TextView iv_back;
    private TextView tvtitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_about);
        tvtitle = (TextView)findViewById(R.id.tv_title);
        tvtitle.setText("关于");
        iv_back = (TextView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        // The padding spaces the back text from its compound drawable.
        iv_back.setCompoundDrawablePadding(8);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
