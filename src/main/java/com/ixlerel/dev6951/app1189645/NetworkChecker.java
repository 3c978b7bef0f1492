package com.ixlerel.dev6951.app1189645;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkChecker {

    /** Whether the ACCESS_NETWORK_STATE permission was looked up, and its answer; YouTubeService fills them. */
    public static boolean checked = false;
    public static boolean permitted = false;

    private NetworkChecker() {
    }

    /** True when the URL gives any HTTP answer within a few seconds. */
    public static boolean isReachable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The connection blocks up to these timeouts, so call it off the main thread.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // HEAD fetches no body. Any status, even 404 or 500, counts as reachable.
            connection.setRequestMethod("HEAD");
            try {
                return connection.getResponseCode() > 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
