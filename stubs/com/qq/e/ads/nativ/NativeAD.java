// Stand-in for the GDT ad SDK (com.qq.e.ads.nativ): a native ad loader that never fills; each
// load answers onNoAD on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeAD {
    /** The SDK's "no ad" error code. */
    public static final int NO_AD = 501;
    private final NativeAdListener listener;

    /**
     * The context, appId and posId are ignored because no ad is ever requested, while the GDT SDK
     * uses the app and slot IDs to fetch ads.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(NO_AD));
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);
    }
}
