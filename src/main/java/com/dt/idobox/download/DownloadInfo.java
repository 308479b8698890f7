/*
 * Holds one download's request details and live state. The package-private fields are filled and
 * updated by DownloadManager in the same package; only the getters are public. progress and
 * fileLength come from the last loading callback, and getState reports WAITING until a request
 * handler exists.
 */
package com.dt.idobox.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/** One download of the box: what is fetched, where to, and how far it is. */
public class DownloadInfo {
    String downloadUrl;
    String fileName;
    String fileSavePath;
    String packageName;
    boolean autoResume;
    DownloadManager.DLFromOrigin origin;
    long progress;
    long fileLength;
    /**
     * Replaced on each resume, so stopping acts only on the newest request.
     */
    HttpHandler<File> handler;

    public HttpHandler.State getState() {
        return handler == null ? HttpHandler.State.WAITING : handler.getState();
    }

    public String getFileName() {
        return fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getProgress() {
        return progress;
    }

    public long getFileLength() {
        return fileLength;
    }
}
