/*
 * Initializes the EsscSDK singleton from the host application's create hook, using the global
 * application instance and a fixed service address, so later EsscSDK.getInstance() calls return
 * non-null.
 */
package com.zt.ztsocialmodule;

import android.content.Context;
import android.util.Log;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import hc.mhis.paic.com.essclibrary.EsscSDK;

public class SocialDelegate extends ApplicationDelegate {

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        Log.v("caonima","EsscSDK.init");
        //初始化sdk
        EsscSDK.init(UZApplication.instance(), "https://ssc.mohrss.gov.cn");
    }

    @Override
    public boolean supportMulti() {
        return false;
    }
}
