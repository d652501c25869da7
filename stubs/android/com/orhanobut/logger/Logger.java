/*
 * Stand-in for the Logger library 1.x (com.orhanobut.logger), which no registry serves in the 1.x
 * line the app calls (Logger.init(String) is 1.x only): writes each message through
 * android.util.Log under the tag given to init.
 */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {

    private static volatile String tag = "PRETTYLOGGER";

    private Logger() {
    }

    public static void init(String newTag) {
        if (newTag != null) {
            tag = newTag;
        }
    }

    public static void d(String message, Object... args) {
        // Logger 1.x frames each message with borders, thread and caller lines; this stub logs
        // only the bare text.
        Log.d(tag, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    // Arguments are formatted into the message only when there are any, so a message holding '%'
    // and no arguments is logged as it stands.
    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
