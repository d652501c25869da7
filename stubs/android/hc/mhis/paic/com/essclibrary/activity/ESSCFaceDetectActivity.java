/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * its face-detection screen. Plain: there is no face-detection engine here, so nothing is opened.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.util.Log;

import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import zalvalin.pingan.ai.request.biap.bean.CheckPhotoBean;

public class ESSCFaceDetectActivity {

    public static void toNextActivity(Activity activity, CheckPhotoBean bean, PingAnFaceLitener listener) {
        Log.i("ESSC", "no face-detection engine here: face check not opened");
    }
}
