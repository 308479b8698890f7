/*
 * Shows one cached native ad as a dialog image with a confirm button. onCreate finds the views,
 * makes the activity itself the click listener, picks an ad from the application's shared list and
 * displays it. When no ad is cached it only triggers a reload, and the dialog shows no ad. The
 * ad's exposure and image taps go both to the ad object and to analytics, while the confirm tap is
 * logged and closes the dialog.
 */
package com.ralrotro.beautify.center.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrotro.beautify.center.BTCApplication;
import com.ralrotro.beautify.center.R;
import com.query.ViewQuery;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.Random;

@SuppressLint("NewApi")
public class BTCAdvertisementDialogActivity extends BTCBaseActivity{
	
	public ImageView adImage;
	public Button confirmButton;
	private NativeADDataRef nativeAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement_dialog);
		try{
			findViews();
			bindListeners();
			pickRandomAd();
			showAd();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * With one ad the index stays 0; with n greater than 1 it is uniform in 0..n-1, so 3 ads give
	 * 0, 1 or 2.
	 */
	private void pickRandomAd() {
		int index = 0;
		if (BTCApplication.nativeAdList == null || BTCApplication.nativeAdList.isEmpty()) {
			BTCApplication.getInstance().loadNativeAd();
			return;
		}
		if (BTCApplication.nativeAdList.size() != 1) {
			index = (new Random()).nextInt(BTCApplication.nativeAdList.size());
		}
		if (index < BTCApplication.nativeAdList.size()) {
			nativeAd = BTCApplication.nativeAdList.get(index);
		} else
			BTCApplication.getInstance().loadNativeAd();
	}
	
	public void showAd() {
		if (nativeAd != null) {
			ViewQuery imageLoader = BTCApplication.imageLoader;
			imageLoader.target(adImage).image(nativeAd.getImgUrl(), true, true);
			// Shows the default dialog picture as background while the image is still loading,
			// that is while progress is below 100.
			if (nativeAd.getProgress() < 100)
				adImage.setBackground(getResources().getDrawable(R.drawable.img_dialog_default_ralrotro));
			nativeAd.onExposured(adImage);
			// Routes image taps to this activity's onClick, where the iv_custom_dialog branch
			// reports the click to the ad and to analytics.
			imageLoader.target(adImage).clicked(this);
			BTCApplication.getInstance().getAnalytics().capture("NativeAds_view");
		}
	}
	
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
	}
	
	private void findViews() {
		adImage = (ImageView) findViewById(R.id.iv_custom_dialog);
		confirmButton = (Button) findViewById(R.id.btn_comfirm);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_custom_dialog) {
			if (nativeAd != null) {
				nativeAd.onClicked(v);
				BTCApplication.getInstance().getAnalytics().capture("NativeAds_click");
			}
		} else if (v.getId() == R.id.btn_comfirm) {
			BTCApplication.getInstance().getAnalytics().capture("dialog_used_ok");
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (nativeAd != null) nativeAd = null;
		super.onDestroy();
	}
}
