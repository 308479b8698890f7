/*
 * Asks a remote switch endpoint, keyed by this app's package name, channel and version code,
 * whether a feature is open and for a list of strings, then hands the outcome to a Callback. fetch
 * does the request and the JSON parsing on a background thread. postResult and postError then
 * deliver on the UI thread, so callers may touch views from the callback.
 */
package com.dt.idobox.mgr;

import android.content.Context;

import com.base.thread.ThreadHelper;
import com.dt.idobox.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADSwitchManager {

	Context mContext;
	String mPackageName;
	String mChannel;
	int mVersionCode;

	ADSwitchManager(Context context, String packageName, String channel, int versionCode) {
		mContext = context;
		mPackageName = packageName;
		mChannel = channel;
		mVersionCode = versionCode;
	}

	private static final String SERVER = "http://switchproxy.example:3001/server/dadata";

	public static final String AD_TOOLBOX = "gjx";
	public static final String AD_FOLDER = "wjj";

	/**
	 * Expects a JSON object with a boolean "open" and, when it is true, a "data" array of strings.
	 * A false switch yields an empty array, while any network, parse or missing-key exception ends
	 * in onError.
	 */
	public void fetch(final Callback callback) {
		ThreadHelper.runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					String result = HttpUtils.commonGet(mContext, SERVER + "?packageName=" + mPackageName
							+ "&channel=" + mChannel + "&version=" + mVersionCode);
					JSONObject responseObj = new JSONObject(result);
					boolean switchOn = responseObj.getBoolean("open");
					if (switchOn) {
						JSONArray intervalArray = responseObj.getJSONArray("data");
						String[] intervals = new String[intervalArray.length()];
						for (int i=0; i<intervalArray.length(); i++)
							intervals[i] = intervalArray.getString(i);
						postResult(intervals, callback);
					}
					else {
						postResult(new String[0], callback);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					postError(callback);
				}
			}
		});
	}

	/**
	 * The null check runs on the UI thread; a null callback just drops the result.
	 */
	final void postResult(final String[] intervals, final Callback callback) {
		ThreadHelper.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (callback != null) callback.onSuccess(intervals);
			}
		});
	}

	final void postError(final Callback callback) {
		ThreadHelper.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (callback != null) callback.onError();
			}
		});
	}

	public interface Callback {
		void onSuccess(String[] result);
		void onError();
	}
}
