// Replacement for OkGo 3's GetRequest (not served): one GET over OkHttp, its success on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    /** No cache is kept, so the mode changes nothing. */
    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    /** A bad URL, a failed request or a body that does not convert ends without a call. */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            // Network failures end silently here, while OkGo 3 reports them to the callback's
            // onError and then calls onFinish.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (response) {
                    if (response.isSuccessful()) {
                        final T body = callback.convertResponse(response);
                        main.post(() -> callback.onSuccess(new Response<>(body)));
                    }
                } catch (Throwable t) {
                    // not convertible: no call, as for a failed request
                }
            }
        });
    }
}
