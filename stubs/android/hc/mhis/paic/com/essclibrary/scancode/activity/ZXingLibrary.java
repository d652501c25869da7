/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the scanner library's set-up, which keeps the display's density and size for drawing the
 * scanning frame.
 */
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    static float density;
    static int screenWidth;
    static int screenHeight;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
