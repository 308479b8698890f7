// Stand-in for the maker's base library (com.base.config): init keeps the application context
// that the base helpers (AppUtils, ContextUtil, prefs, toasts) work with.
package com.base.config;

import android.content.Context;

public class BaseInitializer {
    private static Context context;

    public static void init(InitConfig config) {
        context = config.context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
