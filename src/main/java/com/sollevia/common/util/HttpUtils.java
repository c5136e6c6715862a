/*
 * Blocking HTTP helpers over HttpURLConnection. get and post both go through request, which sets
 * the timeouts, writes the optional body, checks the status and reads the full answer into memory.
 */
package com.sollevia.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls: they must run off the main thread. Any answer other than 200 throws an IOException.
 */
public final class HttpUtils {

    /**
     * Used for both the connect and the read timeout, each in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private HttpUtils() {
    }

    /**
     * GETs the url and returns the body.
     */
    public static byte[] get(String url) throws IOException {
        return request(url, null);
    }

    /**
     * POSTs the XML body to the url and returns the answer's body.
     */
    public static byte[] post(String url, String body) throws IOException {
        return request(url, body);
    }

    private static byte[] request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A null body means a GET; setDoOutput(true) turns the request into a POST.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    // The body stream is closed before the response code is asked for, so the
                    // whole body is written before the answer is read.
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Every other code, other 2xx codes such as 204 included, throws, and the error body
            // is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    data.write(buffer, 0, count);
                }
                return data.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on every exception, so this method never returns with the
            // connection still open.
            connection.disconnect();
        }
    }
}
