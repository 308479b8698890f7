// Replacement for xUtils 2 (com.lidroid.xutils, not served): the HTTP download that the app calls,
// run on a background thread over OkHttp, with callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /**
     * Downloads url into target. autoResume continues a partial file with a Range request; the
     * file keeps target's name (autoRename, which no caller sets, is not supported).
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(url, new File(target), autoResume, callBack);
        handler.start();
        return handler;
    }
}
