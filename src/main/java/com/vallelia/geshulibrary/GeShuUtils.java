/*
 * Forwards analytics calls to the GsManager SDK through one shared wrapper, whose init sets the
 * session timeout and starts the SDK; page and custom timed events are opened with onBeginEvent
 * and closed with onEndEvent under the same name.
 */
package com.vallelia.geshulibrary;

import android.content.Context;
import android.text.format.DateUtils;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;

import java.util.Properties;

public class GeShuUtils {

    private static GeShuUtils instance = null;

    public static GeShuUtils getInstance() {
        if (instance == null) {
            instance = new GeShuUtils();
        }
        return instance;
    }


    public void init(Context context) {
        // The session timeout is 30 × 1000 = 30000 ms, set before the SDK is initialized.
        GsConfig.setSessionTimoutMillis(DateUtils.SECOND_IN_MILLIS * 30);
        GsManager.getInstance().init(context);

    }


    public void onEvent(String event){
        GsManager.getInstance().onEvent(event,null);
    }

    public void onEventMap(String event, Properties properties){
        GsManager.getInstance().onEvent(event,properties);
    }

    /**
     * Page tracking sends null properties; startEvent and stopEvent pass caller-supplied ones
     * instead.
     */
    public void onPageResume(String pageName){
        GsManager.getInstance().onBeginEvent(pageName,null);
    }

    public void onPagePause(String pageName){
        GsManager.getInstance().onEndEvent(pageName,null);
    }

    public void startEvent(String pageName,Properties properties){
        GsManager.getInstance().onBeginEvent(pageName,properties);
    }

    public void stopEvent(String pageName,Properties properties){
        GsManager.getInstance().onEndEvent(pageName,properties);
    }

}
