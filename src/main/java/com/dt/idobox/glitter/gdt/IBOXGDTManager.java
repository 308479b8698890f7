/*
 * Loads a GDT native ad for one glitter entry. When the ad arrives, it downloads the first ad's
 * image into the icon directory under its last URL path segment and attaches the ad to that entry.
 * SplashManager.glitterLogic reads that attachment to decide whether the ad image is ready. The
 * NativeAD is created once per manager, and the no-ad and status callbacks do nothing.
 */
package com.dt.idobox.glitter.gdt;

import android.content.Context;

import com.dt.idobox.bean.GlitterVO;
import com.dt.idobox.global.Constants;
import com.dt.idobox.utils.FileHelper;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

public class IBOXGDTManager implements NativeAD.NativeAdListener {

	private NativeAD nativeAD;
	private Context mContext;
	private GlitterVO mBeanContainer;
	private int mAdShowCount;

	public IBOXGDTManager() {}

	public IBOXGDTManager(Context context, GlitterVO beanContainer) {
		mContext = context;
		mBeanContainer = beanContainer;
	}

	public void loadAD(String appID,String nativePosID,int adShowCount,int adLoadNum){
		mAdShowCount = adShowCount;
		if(nativeAD == null){
			nativeAD = new NativeAD(mContext,appID,nativePosID, this);
		}
		nativeAD.loadAD(adLoadNum);
	}

	private void onNativeAdSuccessV2(List<NativeADDataRef> dataRefs) {
		if(mBeanContainer == null || dataRefs == null || dataRefs.size() <= 0) return;
		NativeADDataRef nativeADDataRef = dataRefs.get(0);
		String type = nativeADDataRef.getImgUrl().substring(nativeADDataRef.getImgUrl().lastIndexOf("/") + 1, nativeADDataRef.getImgUrl().length());
		FileHelper.downFile(nativeADDataRef.getImgUrl(),Constants.ICONDIR, type);
		// The entry belongs to the live list in SplashManager.mGlitterData, so this change is seen
		// there; the cache file was written before the load began and lacks it.
		mBeanContainer.nativeADDataRef = nativeADDataRef;
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> dataRefs) {
		onNativeAdSuccessV2(dataRefs);
	}

	@Override
	public void onNoAD(int arg0) {
	}

	@Override
	public void onADStatusChanged(NativeADDataRef arg0) {
	}


}
