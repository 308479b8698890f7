// Stand-in for the maker's download manager (api.download.API_DownloadMgr): downloads an APK through
// xUtils' HttpUtils (the replacement over OkHttp), hands each step to the caller's callback and,
// when asked, opens the installer for the finished APK (request code 888).
package api.download;

import android.app.Activity;
import android.content.Context;

import com.dotools.utils.PackageUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class API_DownloadMgr {

    public enum DL_TYPE { H5BOX }

    private static API_DownloadMgr sInstance;
    private final HttpUtils mHttpUtils = new HttpUtils();
    private final Map<DL_TYPE, List<HttpHandler<File>>> mRunning = new EnumMap<>(DL_TYPE.class);

    public static synchronized API_DownloadMgr getInstance() {
        if (sInstance == null) {
            sInstance = new API_DownloadMgr();
        }
        return sInstance;
    }

    /** appName, packName, icon and context are not used here; autoInstall opens the installer from activity when it is done. */
    public HttpHandler<File> addNewDownload(String url, String appName, String target, String packName, String icon,
                                            final boolean autoInstall, final RequestCallBack<File> callBack, final DL_TYPE type,
                                            Context context, final Activity activity) {
        final List<HttpHandler<File>> running = running(type);
        final HttpHandler<File>[] self = new HttpHandler[1];
        self[0] = mHttpUtils.download(url, target, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                if (callBack != null) callBack.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (callBack != null) callBack.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                running.remove(self[0]);
                if (callBack != null) callBack.onSuccess(responseInfo);
                if (autoInstall && activity != null && !activity.isFinishing()) {
                    PackageUtils.installAppFroResult(activity, responseInfo.result.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                running.remove(self[0]);
                if (callBack != null) callBack.onFailure(error, msg);
            }

            @Override
            public void onCancelled() {
                if (callBack != null) callBack.onCancelled();
            }
        });
        running.add(self[0]);
        return self[0];
    }

    /** Cancels the running downloads of one kind. */
    public void stopAll(DL_TYPE type) {
        List<HttpHandler<File>> running = running(type);
        for (HttpHandler<File> handler : new ArrayList<>(running)) {
            handler.cancel();
        }
        running.clear();
    }

    private synchronized List<HttpHandler<File>> running(DL_TYPE type) {
        List<HttpHandler<File>> list = mRunning.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mRunning.put(type, list);
        }
        return list;
    }
}
