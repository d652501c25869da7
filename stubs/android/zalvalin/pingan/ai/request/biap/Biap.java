/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the client of the SDK's back end (base URL, public key, version check, cashier desk). Plain: there
 * is no e-SSC back end here. The public key is not posted; the version check accepts a version no
 * older than the oldest these parts serve; the cashier desk is at the configured base URL.
 */
package zalvalin.pingan.ai.request.biap;

import android.util.Log;

public class Biap {

    private static final String OLDEST_SUPPORTED_VERSION = "1.0.0";
    private static Biap instance;

    private String baseUrl;
    private boolean versionFlag;

    public static synchronized Biap getInstance() {
        if (instance == null) {
            instance = new Biap();
        }
        return instance;
    }

    public void setConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void postPublicKey() {
        Log.i("ESSC", "no e-SSC back end here: public key not posted to " + baseUrl);
    }

    public void checkVersionCode(String version) {
        versionFlag = compareVersions(version, OLDEST_SUPPORTED_VERSION) >= 0;
    }

    public boolean getVersionFlag() {
        return versionFlag;
    }

    public String getPayDesk() {
        return baseUrl;
    }

    // Dotted versions compared number by number; a missing number counts as 0.
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
