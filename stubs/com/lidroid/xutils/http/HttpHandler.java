// Replacement for xUtils 2's HttpHandler (not served): one download on its own thread over OkHttp.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    /** Set once by cancel(); the download thread's own state changes never undo it. */
    private volatile boolean cancelled;

    public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public void start() {
        Thread thread = new Thread(this::run, "xutils-download");
        thread.setDaemon(true);
        thread.start();
    }

    public State getState() {
        return cancelled ? State.CANCELLED : state;
    }

    public synchronized void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        cancelled = true;
        main.post(callBack::onCancelled);
    }

    /** Moves to the next state unless the download was cancelled meanwhile. */
    private synchronized boolean advance(State next) {
        if (cancelled) {
            return false;
        }
        state = next;
        return true;
    }

    @SuppressWarnings("unchecked")
    private void run() {
        if (!advance(State.STARTED)) {
            return;
        }
        main.post(callBack::onStart);
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long have = autoResume && target.exists() ? target.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (have > 0) {
                request.header("Range", "bytes=" + have + "-");
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new HttpException(response.message());
                }
                boolean append = have > 0 && response.code() == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? have : 0;
                long total = current + response.body().contentLength();
                if (!advance(State.LOADING)) {
                    return;
                }
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(target, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        // Every chunk of up to 8192 bytes posts an onLoading call, while xUtils 2
                        // spaces these out by the callback's rate, by default about once a second.
                        main.post(() -> callBack.onLoading(total, done, false));
                    }
                }
                if (!advance(State.SUCCESS)) {
                    return;
                }
                final ResponseInfo<T> info = new ResponseInfo<>((T) target);
                main.post(() -> callBack.onSuccess(info));
            }
        } catch (Exception e) {
            if (!advance(State.FAILURE)) {
                return;
            }
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            main.post(() -> callBack.onFailure(error, error.getMessage()));
        }
    }
}
