/*
 * Parses and stores the title tabs sent by the store page, and supplies them back when the page
 * asks again. saveTabData validates through getTitleList before writing, so only JSON that yields
 * at least one tab replaces the stored copy and its time stamp.
 */
package com.ralrotro.beautify.center.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrotro.beautify.center.bean.BTCTitleBeanResp;
import com.ralrotro.beautify.center.utils.BTCConstans;
import com.ralrotro.beautify.center.utils.BTCInternationalManager;
import com.ralrotro.beautify.center.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's title tabs. The page hands them over as a JSON array of {titleKey, loadUrl}; they
 * are kept with the time they came, which the page gets back as the tab time stamp.
 */
public class ModelManager {
	private static final String KEY_TABS = "tab_data";
	private static final String KEY_TIME = "tab_timestamp";
	private final Context mContext;
	private final SharedPreferences mPrefs;

	public ModelManager(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("btc_model", Context.MODE_PRIVATE);
	}

	public void saveTabData(String tabs) {
		// An empty array or any parse error gives an empty list here, so the previous tabs and
		// time stamp are kept.
		if (!getTitleList(tabs).isEmpty()) {
			// The time is stored as a decimal string of epoch milliseconds.
			mPrefs.edit().putString(KEY_TABS, tabs).putString(KEY_TIME, String.valueOf(System.currentTimeMillis())).apply();
		}
	}

	/**
	 * The tabs in the given JSON; with null, the saved tabs or, before any were saved, the one
	 * default tab. Bad JSON gives an empty list.
	 */
	public List<BTCTitleBeanResp> getTitleList(String tabs) {
		List<BTCTitleBeanResp> list = new ArrayList<>();
		if (tabs == null) {
			tabs = mPrefs.getString(KEY_TABS, null);
			if (tabs == null) {
				BTCTitleBeanResp bean = new BTCTitleBeanResp();
				bean.titleKey = mContext.getString(R.string.btc_tab_wallpaper);
				// For example, with a zh_CN locale the default tab loads WALL_PAGER_PATH followed
				// by zh_CN.
				bean.loadUrl = BTCConstans.WALL_PAGER_PATH + BTCInternationalManager.getLanguage_Country();
				list.add(bean);
				return list;
			}
		}
		try {
			JSONArray array = new JSONArray(tabs);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				BTCTitleBeanResp bean = new BTCTitleBeanResp();
				bean.titleKey = obj.getString("titleKey");
				bean.loadUrl = obj.getString("loadUrl");
				list.add(bean);
			}
		} catch (Exception e) {
			// A single bad element discards the tabs already parsed, so callers never see a
			// partial list.
			list.clear();
		}
		return list;
	}

	/** The time stamp of the saved tabs, "0" before any. */
	public String getTabTimeStamp() {
		return mPrefs.getString(KEY_TIME, "0");
	}
}
