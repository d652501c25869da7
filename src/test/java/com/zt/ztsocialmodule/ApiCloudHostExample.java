/*
 * Gathers the host's and the module's two start-up steps into static calls a test can make in the
 * order the class comment gives.
 */
package com.zt.ztsocialmodule;

import android.app.Activity;

import com.uzmap.pkg.uzapp.UZApplication;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * Plays the APICloud host of the module ztsocialmodule. When the host's Application has been
 * created, the host creates the module's delegate and hands it the Application; later a page of
 * the host's web app calls the module, which opens SocialActivity at an e-SSC URL, and
 * SocialActivity hands that URL to the SDK's main screen.
 */
public class ApiCloudHostExample {

    /** What the host does once its Application is created. */
    public static void onHostCreated(UZApplication application) {
        ApplicationDelegate delegate = new SocialDelegate();
        // A freshly constructed AppInfo is passed; what matters is that the delegate receives the
        // Application before any page opens the module.
        delegate.onApplicationCreate(application, new AppInfo());
    }

    /** What the module does when a page of the web app asks it to open the e-SSC service. */
    public static void openEssc(Activity page, String url, ESSCCallBack callBack) {
        // start only starts SocialActivity from the page; the SDK's screen is opened afterwards by
        // SocialActivity itself.
        SocialActivity.start(page, url, callBack);
    }
}
