/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the switch of its debug log.
 */
package zalvalin.pingan.ai.request.biap.net;

public class LogUtils {

    static boolean debug;

    public static void setDEBUG(boolean on) {
        debug = on;
    }
}
