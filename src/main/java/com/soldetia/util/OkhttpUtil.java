package com.soldetia.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * Form POSTs to the shop server, made asynchronously with one shared OkHttpClient.
 */
public class OkhttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts params as a form to url and hands the reply to callback (on OkHttp's thread).
     * A null value is sent as an empty one, as a form cannot carry null.
     */
    public static void onPost(String url, Map<String, String> params, Callback callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .post(form.build())
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * When the system property shop.server is set (e.g. http://127.0.0.1:8123), replaces the
     * scheme and host of url with it; otherwise returns url unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("shop.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(server));
    }
}
