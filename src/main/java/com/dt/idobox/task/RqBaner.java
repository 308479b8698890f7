/*
 * Runs the banner request off the main thread via AsyncTask and reports back to the caller's
 * Handler on the main thread.
 */
package com.dt.idobox.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.dt.idobox.global.Constants;
import com.dt.idobox.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the banners: what 3 with the JSON array of banners, or what 4 when there are none. */
public class RqBaner extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final Handler mHandler;

    public RqBaner(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Any network error, non-JSON reply, or missing or empty "data" array ends as null.
            String result = HttpUtils.commonGet(mContext, Constants.SERVER + "service/banner.do?pkg=" + mContext.getPackageName());
            JSONArray banners = new JSONObject(result).optJSONArray("data");
            if (banners != null && banners.length() > 0) {
                // Passed on as a JSON string, so the handler must parse it again.
                return banners.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String banners) {
        // Runs on the main thread; null covers both a failure and an empty list.
        if (banners != null) {
            mHandler.obtainMessage(3, banners).sendToTarget();
        } else {
            mHandler.sendEmptyMessage(4);
        }
    }
}
