package com.valvovo.flashlight.util;

import android.content.Context;

import com.dotools.toutiaolibrary.TTManagerHolder;
import com.dt.idobox.mgr.GGSManager;
import com.dotools.umlibrary.UMPostUtils;

public class Utils {

    /**
     * Starts the third-party SDKs, and asks for the feature switches that the app wall reads;
     * called only once the user has accepted the privacy agreement.
     */
    public static void initThirdSdk(Context context) {
        UMPostUtils.INSTANCE.init(context);
        TTManagerHolder.init(context);
        new GGSManager.Builder(context).build().initSwitchState(context);
    }
}
