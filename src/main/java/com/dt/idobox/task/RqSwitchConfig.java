/*
 * Downloads a config document in the background and writes three optional switch values through
 * GlobalConfigMgr; nothing is returned or posted to the caller.
 */
package com.dt.idobox.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dt.idobox.global.Constants;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.utils.HttpUtils;

import org.json.JSONObject;

/**
 * Fetches the box switches (proConfig.do?code=BOX_SWITCH: tab2Switch, settingSwitch,
 * settingIntentUri) and stores those given; the box reads them when it next opens.
 */
public class RqSwitchConfig extends AsyncTask<Void, Void, Void> {
    private final Context mContext;

    public RqSwitchConfig(Context context) {
        // The application context is kept so that a task which outlives an activity doesn't hold
        // it.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String result = HttpUtils.commonGet(mContext, Constants.SERVER + "service/proConfig.do?code=BOX_SWITCH&pkg=" + mContext.getPackageName());
            // A missing "data" or "BOX_SWITCH" object throws, and then nothing is stored.
            JSONObject config = new JSONObject(result).getJSONObject("data").getJSONObject("BOX_SWITCH");
            // Each key is stored only when present; a later key of the wrong type throws after the
            // earlier ones are already saved.
            if (config.has("tab2Switch"))
                GlobalConfigMgr.setTab2Switch(mContext, config.getBoolean("tab2Switch"));
            if (config.has("settingSwitch"))
                GlobalConfigMgr.setSettingSwitchForNTBox(mContext, config.getBoolean("settingSwitch"));
            if (config.has("settingIntentUri"))
                GlobalConfigMgr.setSettingIntentUri(mContext, config.getString("settingIntentUri"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
