/*
 * Sends URL-encoded form POSTs on a shared thread pool and hands the reply text back on the main
 * thread. asyncPost wraps post, which builds the body, opens the connection, writes, reads, and
 * throws on anything but HTTP 200. asyncPost turns every throw into NETWORK_BAD_MSG, so callers
 * receive either the raw body or that fixed message through the same callback.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    public static final String NETWORK_BAD_MSG = "您当前网络不佳，请稍后再试";
    /**
     * A cached pool reuses idle threads and creates a new one whenever all are busy, so concurrent
     * requests never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 表单POST，在子线程请求，回调在主线程：成功为响应体（空响应为""），失败为NETWORK_BAD_MSG
     */
    public static void asyncPost(final String url, final Map params, final Map headers,
                                 final int connectTimeout, final int readTimeout, final Callable<String> callback) {
        // The handler is made before the task runs, so results reach the main looper whatever
        // thread called asyncPost.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String result;
            try {
                result = post(url, params, headers, connectTimeout, readTimeout);
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求失败：" + url, e);
                result = NETWORK_BAD_MSG;
            }
            final String body = result;
            // With a null callback the request still runs, and only its result is dropped.
            if (callback != null) {
                mainHandler.post(() -> callback.call(body));
            }
        });
    }

    private static String post(String url, Map params, Map headers, int connectTimeout, int readTimeout) throws Exception {
        // Entries join in the map's iteration order. For example, {a="x y", b=null} encodes to
        // a=x+y&b=, with the null value becoming an empty string.
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Object entry : params.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Object entry : headers.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    // Headers are set after Content-Type, so a header with that name replaces the
                    // form type.
                    conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A 204 or any other non-200 status is thrown and reaches the callback as
            // NETWORK_BAD_MSG.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int n;
                // Reads until end of stream, so an empty body yields "" rather than null.
                while ((n = in.read(bytes)) > 0) {
                    buffer.write(bytes, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
