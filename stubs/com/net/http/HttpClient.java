// Replacement for the HTTP client library com.net.http (not served): GET requests handed on to
// OkHttp, answered on the main thread.
package com.net.http;

import android.os.Handler;
import android.os.Looper;

import com.net.http.cache.CacheMode;
import com.net.http.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** No cache is kept, so the mode changes nothing. */
    public HttpClient setCacheMode(CacheMode mode) {
        return this;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static class GetRequest {
        private final String url;

        GetRequest(String url) {
            this.url = url;
        }

        public void execute(final StringCallback callback) {
            INSTANCE.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    INSTANCE.main.post(() -> callback.onError(call, null, e));
                }

                @Override
                public void onResponse(final Call call, final Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final String body = response.body().string();
                        INSTANCE.main.post(() -> callback.onSuccess(body, call, response));
                    } catch (final IOException e) {
                        INSTANCE.main.post(() -> callback.onError(call, response, e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
