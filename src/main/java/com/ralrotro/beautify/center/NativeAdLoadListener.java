/*
 * Ad load callbacks: each successful load replaces the static BTCApplication.nativeAdList, and the
 * error code of a failed load is ignored.
 */
package com.ralrotro.beautify.center;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.List;

/** Keeps the loaded native ads where the ad dialog reads them; with no fill the list stays. */
class NativeAdLoadListener implements NativeAD.NativeAdListener {
	NativeAdLoadListener(BTCApplication application) {
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> list) {
		BTCApplication.nativeAdList = list;
	}

	@Override
	public void onNoAD(int errorCode) {
	}
}
