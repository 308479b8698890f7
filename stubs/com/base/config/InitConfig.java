// Stand-in for the maker's base library (com.base.config): the settings BaseInitializer.init takes.
package com.base.config;

import android.content.Context;

public class InitConfig {
    public Context context;
    public String tag;
    public String packageName;
    public boolean debug;
    public boolean showLog;
    public boolean autoStart;
    public String moduleName;
    public boolean testMode;
    public int flags;
}
