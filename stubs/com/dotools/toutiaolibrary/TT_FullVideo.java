// Stand-in for the maker's wrapper of the Pangle/Toutiao full-screen video ad: ads are not
// rebuilt, every request answers "no fill" through onError.
package com.dotools.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import api.fullvideo.FullVideo_API_TT;

public class TT_FullVideo {
    public static final int NO_FILL = 20001;

    public void LoadTTFullVideo(Activity activity, String posId, int orientation,
                                FullVideo_API_TT.TTFullVideoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill"));
    }

    public void show(Activity activity) {
    }
}
