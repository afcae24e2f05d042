/*
 * Sends a map of fields as a UTF-8 form-encoded POST on a new thread and hands the response body,
 * or the FAILED text, to a listener. postAsync starts the thread, post does the blocking exchange,
 * and serverUrl rewrites the target address first when the gm.server property is set.
 */
package com.gm88.gmutils.http;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Form-encoded POSTs on a worker thread. The system property gm.server (for example
 * http://127.0.0.1:8765) sends every request to that scheme, host and port, keeping its path and
 * query; unset, a request goes out as written.
 */
public class HttpInvoker {

    private static final String TAG = HttpInvoker.class.getSimpleName();
    /**
     * Delivered to the listener in place of a body, so a caller tells a failure by comparing the
     * result with this text.
     */
    public static final String FAILED = "网络请求数据失败";

    public interface OnResponsetListener {
        void OnResponse(String result);
    }

    /**
     * The listener gets the body on the worker thread, or FAILED when the request fails.
     */
    public void postAsync(final String url, final Map<String, String> map, final OnResponsetListener listener) {
        new Thread() {
            @Override
            public void run() {
                String result;
                // Any exception ends here and becomes FAILED after it is logged: a bad address, a
                // timeout, the non-200 status thrown below, or a null field value, which
                // URLEncoder.encode rejects.
                try {
                    result = post(url, map);
                } catch (Exception e) {
                    SDKLog.e(TAG, "post " + url + " failed", e);
                    result = FAILED;
                }
                listener.OnResponse(result);
            }
        }.start();
    }

    private String post(String url, Map<String, String> map) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) serverUrl(url).openConnection();
        try {
            // The body is encoded before the request is configured, so an encoding error throws
            // before anything is sent.
            byte[] body = UCommUtil.buildQuery(map).getBytes("UTF-8");
            // Connecting and reading may each wait at most 10 seconds; past that an exception
            // reaches postAsync and becomes FAILED.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, other 2xx codes included, is thrown as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs whether the exchange succeeded or threw.
            connection.disconnect();
        }
    }

    private static URL serverUrl(String url) throws Exception {
        URL given = new URL(url);
        String server = System.getProperty("gm.server");
        if (server == null || server.isEmpty()) {
            return given;
        }
        return new URL(new URL(server), given.getFile());
    }
}
