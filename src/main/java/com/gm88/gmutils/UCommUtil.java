package com.gm88.gmutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for the fields of a request.
 */
public class UCommUtil {

    private static final String TAG = UCommUtil.class.getSimpleName();

    /**
     * Logs each field of a request before it goes; a null value would break the request, so it is
     * logged as an error.
     */
    public static void testMapInfo(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                SDKLog.e(TAG, "field " + entry.getKey() + " is null");
            } else {
                SDKLog.d(TAG, entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    /**
     * The fields as an encoded query string, e.g. "a=1&b=x+y".
     */
    public static String buildQuery(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // The fields go out in the map's iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // URLEncoder gives form encoding, with a space as '+'. A null value throws here, which
            // is why testMapInfo flags it.
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // An empty map gives "", and buildUrl then gives "url?".
        return query.toString();
    }

    /**
     * The address with the fields as an encoded query, for the log lines.
     */
    public static String buildUrl(String url, Map<String, String> map) {
        try {
            return url + "?" + buildQuery(map);
        } catch (Exception e) {
            // On any failure the map's own toString stands in, so building a log line never
            // throws.
            return url + "?" + map;
        }
    }
}
