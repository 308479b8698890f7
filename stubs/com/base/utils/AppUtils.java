// Stand-in for the maker's base library (com.base.utils): the context BaseInitializer.init kept.
package com.base.utils;

import android.content.Context;

import com.base.config.BaseInitializer;

public class AppUtils {
    public static Context getContext() {
        return BaseInitializer.getContext();
    }
}
