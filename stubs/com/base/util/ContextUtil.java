// Stand-in for the maker's base library (com.base.util): the context BaseInitializer.init kept.
package com.base.util;

import android.content.Context;

import com.base.config.BaseInitializer;

public class ContextUtil {
    public static Context getContext() {
        return BaseInitializer.getContext();
    }
}
