// Stand-in for the HTTP library's entry point (minified name k.f.i.r):
// global OkHttpClient, logging switch, and GET / form-POST request factories.
package k.f.i;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class r {

    static final String TAG = "RxHttp";
    private static final int SEGMENT = 3 * 1024;

    private static volatile OkHttpClient client;
    private static volatile boolean debug;
    private static volatile boolean segmentPrint;

    /** Sets the client used for all requests. */
    public static void n(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Turns request/response logging on or off; segmentPrint splits long messages into ~3 KB chunks. */
    public static void q(boolean debugLog, boolean segment) {
        debug = debugLog;
        segmentPrint = segment;
    }

    /** A GET request. */
    public static t j(String url) {
        return new t("GET", url);
    }

    /** A form POST request. */
    public static t o(String url) {
        return new t("POST", url);
    }

    static OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (r.class) {
                if (client == null) client = new OkHttpClient();
                c = client;
            }
        }
        return c;
    }

    /** Absolute http(s) URLs are used as they are; others resolve against system property diy.http.baseUrl. */
    static HttpUrl resolve(String url) {
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return HttpUrl.get(url);
        }
        String base = System.getProperty("diy.http.baseUrl", "http://localhost:8080/");
        HttpUrl resolved = HttpUrl.get(base).resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("cannot resolve " + url + " against " + base);
        }
        return resolved;
    }

    static boolean debug() {
        return debug;
    }

    static void log(String message) {
        if (!debug) return;
        if (!segmentPrint || message.length() <= SEGMENT) {
            print(message);
            return;
        }
        for (int i = 0; i < message.length(); i += SEGMENT) {
            print(message.substring(i, Math.min(message.length(), i + SEGMENT)));
        }
    }

    private static void print(String s) {
        try {
            android.util.Log.d(TAG, s);
        } catch (RuntimeException | LinkageError notOnAndroid) {
            System.out.println(TAG + ": " + s);
        }
    }
}
