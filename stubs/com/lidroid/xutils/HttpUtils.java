// Replacement for xUtils 2 (com.lidroid.xutils, not served): the HTTP download that the app calls,
// run on a background thread over OkHttp, with callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /**
     * Downloads url into target. autoResume continues a partial file with a Range request;
     * autoRename names the file after the server's Content-Disposition when it gives one.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(url, new File(target), autoResume, autoRename, callBack);
        handler.start();
        return handler;
    }
}
