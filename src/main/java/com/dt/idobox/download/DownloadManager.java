/*
 * Keeps an in-memory list of the box's downloads and starts each through one HttpUtils, wrapping
 * the caller's callback in ManagerCallBack. That wrapper updates the DownloadInfo and broadcasts
 * each event to this app's package only, with the package name as an extra. On success it also
 * records a count per origin and opens the installer when the file passes the APK check. It then
 * forwards each event to the caller's callback, if there is one. Events go through the screen
 * bound with bindUIContext when one is set, else through the application context.
 */
package com.dt.idobox.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dot.analyticsone.AnalyticsOne;
import com.dt.idobox.utils.PackageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * The box's APK downloads. Each event is broadcast as com.notifcation.action.download (start,
 * progress, success), .cancel or .error; a finished valid APK is handed to the installer.
 */
public class DownloadManager {

    /** Where a download was started. */
    public enum DLFromOrigin { APPS_LIST, MUST_LIST, BANNER, NOTIFICATION, EXIT_GLITTER, SPLASH }

    /**
     * Several true flags resolve by fixed priority: exit glitter, splash, banner, notification,
     * then must list or apps list. For example, banner and notification both true gives BANNER.
     */
    public static DLFromOrigin logicDlFromState(boolean isFromExitGlitter, boolean isFromBnr, boolean isMust,
                                                boolean isFromNotifcation, boolean isFromSplash) {
        if (isFromExitGlitter) return DLFromOrigin.EXIT_GLITTER;
        if (isFromSplash) return DLFromOrigin.SPLASH;
        if (isFromBnr) return DLFromOrigin.BANNER;
        if (isFromNotifcation) return DLFromOrigin.NOTIFICATION;
        return isMust ? DLFromOrigin.MUST_LIST : DLFromOrigin.APPS_LIST;
    }

    /**
     * Only grows here. A repeated url adds a second entry, and the find methods return the first
     * match.
     */
    private final ArrayList<DownloadInfo> downloadInfoList = new ArrayList<>();
    private final Context mContext;
    /**
     * Stays referenced and used for events until another context, or null, is bound.
     */
    private Context uiContext;
    private final HttpUtils http = new HttpUtils();

    DownloadManager(Context context) {
        // The application context, so a manager that outlives any screen does not keep one alive.
        mContext = context.getApplicationContext();
    }

    /** The screen in front: download events are sent through it. */
    public void bindUIContext(Context context) {
        uiContext = context;
    }

    private Context context() {
        // When this falls back to the application context, starting an activity needs
        // FLAG_ACTIVITY_NEW_TASK, which onSuccess always adds.
        return uiContext != null ? uiContext : mContext;
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * Linear search; a null url matches nothing, since equals(null) is false.
     */
    public DownloadInfo findDownloadInfoByUrl(String url) {
        for (DownloadInfo info : downloadInfoList) {
            if (info.downloadUrl != null && info.downloadUrl.equals(url)) return info;
        }
        return null;
    }

    public DownloadInfo findDownloadInfoByPackageName(String packageName) {
        for (DownloadInfo info : downloadInfoList) {
            if (info.packageName != null && info.packageName.equals(packageName)) return info;
        }
        return null;
    }

    /**
     * category is accepted but not stored.
     */
    public void addNewDownload(String url, String fileName, String target, String packageName, String category,
                               boolean autoResume, DLFromOrigin origin, RequestCallBack<File> callback) {
        DownloadInfo info = new DownloadInfo();
        info.downloadUrl = url;
        info.fileName = fileName;
        info.fileSavePath = target;
        info.packageName = packageName;
        info.autoResume = autoResume;
        info.origin = origin;
        downloadInfoList.add(info);
        // The info is listed before the request starts, so the find methods already see it during
        // onStart.
        resumeDownload(info, callback);
    }

    public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) {
        // progress resets to 0, but fileLength keeps its old value until the first loading
        // callback.
        info.progress = 0;
        // With autoResume set, the library continues a partial file at fileSavePath. The false
        // argument turns off renaming from the response, so the file keeps that path.
        info.handler = http.download(info.downloadUrl, info.fileSavePath, info.autoResume, false,
                new ManagerCallBack(info, callback));
    }

    public void stopDownload(DownloadInfo info) {
        if (info.handler != null) {
            // Cancelling leads the library to call onCancelled, which broadcasts the cancel
            // action.
            info.handler.cancel();
        }
    }

    private void broadcast(String action, DownloadInfo info) {
        // setPackage limits delivery to receivers inside this app; packageName is the only extra.
        context().sendBroadcast(new Intent(action).putExtra("packageName", info.packageName)
                .setPackage(mContext.getPackageName()));
    }

    private class ManagerCallBack extends RequestCallBack<File> {
        private final DownloadInfo info;
        private final RequestCallBack<File> base;

        ManagerCallBack(DownloadInfo info, RequestCallBack<File> base) {
            this.info = info;
            this.base = base;
        }

        @Override
        public void onStart() {
            // Start, progress and success share this one action, so the intent alone does not say
            // which event it is.
            broadcast("com.notifcation.action.download", info);
            if (base != null) base.onStart();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // The totals are stored before the broadcast so a receiver reading this info sees the
            // new numbers; every loading call broadcasts.
            info.fileLength = total;
            info.progress = current;
            broadcast("com.notifcation.action.download", info);
            if (base != null) base.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            broadcast("com.notifcation.action.download", info);
            // Joins package, origin name and a suffix: origin BANNER gives
            // <package>_BANNER_download_success, and a null origin writes null.
            AnalyticsOne.getInstance(mContext).capture(info.packageName + "_" + info.origin + "_download_success", 1);
            // A file failing the check is still broadcast and forwarded as a success, but no
            // installer opens.
            if (PackageUtils.checkApkValidity(mContext, info.fileSavePath)) {
                try {
                    // Opens the saved path as a file URI. A failed start is caught, so the
                    // caller's onSuccess still runs.
                    context().startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse("file://" + info.fileSavePath), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The caller is told last, after the installer was tried.
            if (base != null) base.onSuccess(responseInfo);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Errors and cancels use their own actions, unlike the shared start, progress and
            // success action.
            broadcast("com.notifcation.action.error", info);
            if (base != null) base.onFailure(error, msg);
        }

        @Override
        public void onCancelled() {
            broadcast("com.notifcation.action.cancel", info);
            if (base != null) base.onCancelled();
        }
    }
}
