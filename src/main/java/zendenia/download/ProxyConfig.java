package zendenia.download;

import android.content.Context;

/**
 * Sets or clears the process-wide HTTP(S) proxy (the http(s).proxyHost/Port system properties),
 * which URL connections outside Downloader use.
 */
public final class ProxyConfig {

    public static void apply(Context context, String host, int port) {
        String portText = String.valueOf(port);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", portText);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", portText);
    }

    public static void clear(Context context) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
