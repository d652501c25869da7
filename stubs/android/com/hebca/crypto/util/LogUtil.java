/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * the SDK's log switch; messages at or above the level go to android.util.Log.
 */
package com.hebca.crypto.util;

import android.util.Log;

public final class LogUtil {

    private static int level = Log.INFO;

    private LogUtil() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void d(String message) {
        if (level <= Log.DEBUG) {
            Log.d("hebca", message);
        }
    }
}
