/*
 * Synchronous HTTP GET over one shared OkHttp client; it blocks, so it must not run on the main
 * thread.
 */
package com.dt.idobox.utils;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    /**
     * One client serves all calls, so connections are pooled; connect and read each give up after
     * 15 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    /** GETs url and returns the body; throws when the server can't be reached or answers an error. */
    public static String commonGet(Context context, String url) throws IOException {
        // try-with-resources closes the response and its body on every path.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }
}
