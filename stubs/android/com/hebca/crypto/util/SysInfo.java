/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the id of this device as the seal server knows it.
 */
package com.hebca.crypto.util;

import android.content.Context;
import android.provider.Settings;

public final class SysInfo {

    private SysInfo() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
