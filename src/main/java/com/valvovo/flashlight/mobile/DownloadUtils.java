/*
 * Downloads a file from a URL into the GFFileUtils directory while driving a
 * DownloadProgressButton, and records start and finish events. A finished download is renamed with
 * a "success" prefix. A later call finds that file and just sets the button to 100 instead of
 * downloading again. The running download is kept in a static handle so cancelDownload can stop
 * it.
 */
package com.valvovo.flashlight.mobile;

import android.content.Context;
import android.os.Handler;

import com.dotools.umlibrary.UMPostUtils;
import com.ralrotro.two.box.GFFileUtils;
import com.valvovo.flashlight.view.DownloadProgressButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class DownloadUtils {

    /**
     * Only the most recent download is tracked; a second call overwrites the handle of the first.
     */
    public static HttpHandler<File> download;

    public static void download(final Context context, final String url, final DownloadProgressButton downloadBtn, Handler handler) {
        // The local name is "success" plus the URL's last path segment, e.g. ".../files/app.apk"
        // becomes mFilePath + "successapp.apk"; mFilePath must already be set by
        // GFFileUtils.initSDCardDir.
        String filePathComplete = GFFileUtils.mFilePath + "success" + url.substring(url.lastIndexOf("/") + 1);
        File file = new File(filePathComplete);
        if (file.exists()) {
            downloadBtn.setProgress(100);
        } else {
            // Downloads to the same path with "success" removed, e.g. mFilePath + "app.apk"; in
            // the xUtils call, true enables resuming a partial file and false turns off renaming
            // from the response.
            download = new HttpUtils().download(url, filePathComplete.replace("success", ""), true, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    LogUtils.e("下载成功");
                    UMPostUtils.INSTANCE.onEvent(context,"ql_download_finish");
                    File completeFile = new File(GFFileUtils.mFilePath + "success" + url.substring(url.lastIndexOf("/") + 1));
                    // The rename is what marks the file as complete; the result of renameTo is not
                    // checked.
                    responseInfo.result.renameTo(completeFile);
                    downloadBtn.setProgress(100);
                    downloadBtn.setEnabled(true);
                    // The programmatic click lets the button's own click handler act on the
                    // finished file as if the user had tapped it.
                    downloadBtn.performClick();
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    e.printStackTrace();
                    LogUtils.e("下载失败");
                    // Re-enables the button so the user can retry; the progress is left where it
                    // stopped.
                    downloadBtn.setEnabled(true);
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Float division gives a percentage, e.g. 512 of 2048 bytes gives 0.25 * 100 =
                    // 25.
                    int progress = Math.round((current + 0f) / (total + 0f) * 100);
                    downloadBtn.setProgress(progress);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The button stays disabled while the download runs, so it cannot start a
                    // second one.
                    downloadBtn.setEnabled(false);
                    LogUtils.e("开始下载");
                    UMPostUtils.INSTANCE.onEvent(context,"ql_download_start");
                }
            });
        }
    }

    /**
     * Cancels and clears the handle; it does nothing when no download is tracked.
     */
    public static void cancelDownload() {
        if (download != null) {
            download.cancel();
            download = null;
        }
    }
}
