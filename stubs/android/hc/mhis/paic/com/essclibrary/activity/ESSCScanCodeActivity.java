/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * its QR-code scanning screen. Plain: there is no scanner here, so nothing is opened.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.util.Log;

public class ESSCScanCodeActivity {

    public static void toScanActivity(Activity activity) {
        Log.i("ESSC", "no code scanner here: scan not opened");
    }
}
