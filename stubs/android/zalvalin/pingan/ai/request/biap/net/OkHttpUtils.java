/*
 * Stand-in for a part of the e-SSC (electronic social security card) SDK, which no registry serves:
 * the shared HTTP client of its requests.
 */
package zalvalin.pingan.ai.request.biap.net;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }
}
