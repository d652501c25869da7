/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * its main screen, a web page of the e-SSC service opened at the URL it is started with.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class ESSCMainActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private static ESSCCallBack esscCallBack;

    public static void start(Context context, String url, ESSCCallBack callBack) {
        esscCallBack = callBack;
        Intent intent = new Intent(context, ESSCMainActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
