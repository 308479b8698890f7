// Replacement for xUtils 2's HttpHandler (not served): one download on its own thread over OkHttp.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;

    public HttpHandler(String url, File target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void start() {
        Thread thread = new Thread(this::run, "xutils-download");
        thread.setDaemon(true);
        thread.start();
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    public void cancel() {
        if (state == State.SUCCESS || state == State.FAILURE) {
            return;
        }
        state = State.CANCELLED;
        post(callBack::onCancelled);
    }

    private void post(Runnable r) {
        if (callBack != null) {
            main.post(r);
        }
    }

    @SuppressWarnings("unchecked")
    private void run() {
        state = State.STARTED;
        post(callBack::onStart);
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
                    throw new HttpException(response.code(), response.message());
                }
                boolean append = have > 0 && response.code() == 206;
                long current = append ? have : 0;
                long total = current + response.body().contentLength();
                state = State.LOADING;
                try (InputStream in = response.body().byteStream();
                     FileOutputStream out = new FileOutputStream(target, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (state == State.CANCELLED) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        current += n;
                        final long done = current;
                        post(() -> callBack.onLoading(total, done, false));
                    }
                }
                File result = target;
                String name = fileName(response.header("Content-Disposition"));
                if (autoRename && name != null) {
                    result = new File(target.getParentFile(), name);
                    target.renameTo(result);
                }
                state = State.SUCCESS;
                final ResponseInfo<T> info = new ResponseInfo<>((T) result);
                post(() -> callBack.onSuccess(info));
            }
        } catch (Exception e) {
            if (state == State.CANCELLED) {
                return;
            }
            state = State.FAILURE;
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(() -> callBack.onFailure(error, error.getMessage()));
        }
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        return m.find() ? new File(m.group(1)).getName() : null;
    }
}
