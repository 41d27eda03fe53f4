// Stand-in for an image loader library's URL-connection downloader (obfuscated name com.a.a.b.b.b): opens a stream on an image URL with connect and read timeouts.
package com.a.a.b.b;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class b {
    private static final int MAX_REDIRECTS = 5;

    private final int connectTimeout;
    private final int readTimeout;

    public b(int connectTimeoutMs, int readTimeoutMs) {
        connectTimeout = connectTimeoutMs;
        readTimeout = readTimeoutMs;
    }

    /** Opens the image at uri; follows redirects (also http to https); the caller closes the stream. */
    public InputStream a(String uri) throws IOException {
        URL url = new URL(uri);
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (!(conn instanceof HttpURLConnection)) {
                return conn.getInputStream();
            }
            HttpURLConnection http = (HttpURLConnection) conn;
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                http.disconnect();
                url = new URL(url, location);
                continue;
            }
            if (code >= 400) {
                http.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            return http.getInputStream();
        }
        throw new IOException("too many redirects for " + uri);
    }
}
