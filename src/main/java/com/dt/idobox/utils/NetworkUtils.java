/*
 * Both checks read the active network from ConnectivityManager; a missing service or no active
 * network makes them false.
 */
package com.dt.idobox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks of the idobox module, used by the app wall and the cleaner screen.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean hasActiveNetwork(Context context) {
        // True even while the network is still connecting.
        return activeNetwork(context) != null;
    }

    public static boolean isNetworkAvaialble(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Stricter: the active network must also report connected.
        return info != null && info.isConnected();
    }
}
