/*
 * Posts a JSON body and reports the outcome through ZubronMashupResponse. call() builds the URL
 * and body on the caller's thread, sends the request on a shared pool, then posts to the main
 * looper, where the status chooses the callback: -1 (an I/O failure before any status) for a
 * network error, 200 for a response, anything else for an error. The static block installs a
 * process-wide cookie manager, which HttpURLConnection uses to store and resend cookies.
 */
package com.melralor.zubron.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melralor.zubron.exception.MelralorException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one mashup: POSTs the params as a JSON object to server/operation on a background thread
 * and hands the answer to the callbacks on the main thread. The server's session cookie is kept.
 */
public class ZubronClient {

    private static final String TAG = ZubronClient.class.getSimpleName();
    /**
     * Cached pool: a thread per concurrent call, reused when idle, so calls run in parallel and
     * their callbacks may arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    static {
        // Kept if a handler is already set; the null store holds cookies in memory only, so they
        // are lost when the process ends.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }

    public static void call(String server, final String operation, Map<String, Object> params,
                            final ZubronMashupResponse callback) {
        final String url = server + "/" + operation;
        // Serialized now, so changes to params after call() returns do not reach the request.
        final String body = toJson(params).toString();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String answer = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    // HttpURLConnection throws from getInputStream for statuses of 400 and up, so
                    // their body comes from getErrorStream; any status other than 200, including
                    // other 2xx, ends in mashupFinishedWithError with just the status and
                    // operation.
                    answer = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (IOException e) {
                    Log.d(TAG, operation + ": " + e);
                    answer = e.toString();
                }
                final int status = code;
                final String result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (status == -1) {
                                callback.mashupNetworkError(result);
                            } else if (status == 200) {
                                callback.mashupFinishedWithResponse(result);
                            } else {
                                callback.mashupFinishedWithError("HTTP " + status + " " + operation);
                            }
                        } catch (MelralorException e) {
                            Log.e(TAG, operation, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Null params give {}; null values become JSON null, a JSONObject stays nested, and others
     * become their toString (5 becomes "5"); an entry that put rejects is logged and dropped.
     */
    private static JSONObject toJson(Map<String, Object> params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                try {
                    json.put(entry.getKey(), value == null ? JSONObject.NULL
                            : value instanceof JSONObject ? value : value.toString());
                } catch (Exception e) {
                    Log.d(TAG, "param " + entry.getKey() + ": " + e);
                }
            }
        }
        return json;
    }

    /**
     * A null stream, which getErrorStream can return, reads as empty; bytes decode as UTF-8
     * whatever charset the server names.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
