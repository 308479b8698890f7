/*
 * Sets up process-wide state: a shared image loader, a first native ad load, the singleton,
 * analytics, storage paths and locale. Activities reach the loader, the cached ad list and
 * analytics through static fields, so these hold values only after onCreate has run.
 */
package com.ralrotro.beautify.center;

import android.app.Application;

import com.base.config.BaseInitializer;
import com.base.config.InitConfig;
import com.dot.analyticsone.AnalyticsOne;
import com.ralrotro.beautify.center.utils.BTCConstans;
import com.ralrotro.beautify.center.utils.BTCInternationalManager;
import com.ralrotro.beautify.center.utils.BTCPathConstanceBeautifyCenter;
import com.query.ViewQuery;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class BTCApplication extends Application {
	/**
	 * Read by the ad dialog, which picks one entry at random and calls loadNativeAd again when
	 * this is null or empty.
	 */
	public static List<NativeADDataRef> nativeAdList;
	public static AnalyticsOne analytics;
	public static ViewQuery imageLoader;
	public NativeAD nativeAD;
	private String appId;
	private String nativePosId;
	private int adCount = 3;

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = new ViewQuery(this);
		loadNativeAd();
		// Set before initLocal, which is passed this field rather than this.
		instance=this;
		initAnalytics();
		BTCPathConstanceBeautifyCenter.init();
		initPlaceholder();
		BTCInternationalManager.initLocal(instance);
		analytics = AnalyticsOne.getInstance(this);
	}

	/**
	 * The ad loader is built once. Ids from setAdConfig apply only if it runs before that first
	 * build, which onCreate already performs; adCount is read again on every load.
	 */
	public void loadNativeAd() {
		if (nativeAD == null) {
			if (appId == null || nativePosId == null) {
				appId = BTCConstans.APPID;
				nativePosId = BTCConstans.NativePosID;
			}
			nativeAD = new NativeAD(this, appId, nativePosId, new NativeAdLoadListener(this));
		}
		nativeAD.loadAD(adCount);
	}

	public void setAdConfig(String appId, String nativePosId, int adCount) {
		this.appId = appId;
		this.nativePosId = nativePosId;
		this.adCount = adCount;
	}

	private void initPlaceholder() {
	}

	private static BTCApplication instance;

	public static BTCApplication getInstance() {
		return instance;
	}
	
	/**
	 * @return AnalyticsOne
	 */
	public AnalyticsOne getAnalytics(){
		return analytics;
	}

	public void initAnalytics() {
		InitConfig config = new InitConfig();
		config.context = this;
		config.tag = "App";
		config.packageName = "com.dotools.flashlockscreen";
		config.debug = false;
		config.showLog = false;
		config.autoStart = false;
		config.moduleName = "beautifycenter";
		config.testMode = false;
		config.flags = 134217728;
		try{
			// Exceptions are swallowed so startup continues if this initialisation fails.
			BaseInitializer.init(config);
		} catch (Exception e){}
	}
	
	@Override
	public void onLowMemory(){
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

}
