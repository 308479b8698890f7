/*
 * Shows an exit prompt dialog with one promotional image and two buttons, driven by the GlitterVO
 * given through setGlittervo before the dialog is created. The exit button runs the caller's
 * listener, and the close button logs an event and dismisses. Tapping the image either forwards
 * the click to the item's nativeADDataRef or runs actionClick, which launches, installs or
 * downloads an app, or opens a web page. Four broadcast receivers are registered while the dialog
 * is attached to a window. After an error broadcast, the next connectivity change that finds Wi-Fi
 * retries the download once.
 */
package com.dt.idobox.glitter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dot.analyticsone.AnalyticsOne;
import com.dt.idobox.analysis.AnalysisMgr;
import com.dt.idobox.bean.GlitterVO;
import com.dt.idobox.body.IWebViewActivity;
import com.dt.idobox.download.DownloadManager;
import com.dt.idobox.download.DownloadManager.DLFromOrigin;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.IUtils;
import com.dt.idobox.mgr.ChannelMgr;
import com.dt.idobox.utils.ImageUtil;
import com.dt.idobox.utils.LayoutResIDUtils;
import com.dt.idobox.utils.NetworkUtils;
import com.dt.idobox.utils.PackageUtils;
import com.ralrotro.http.b.d;
import com.ralrotro.http.d.b;
import com.ralrotro.http.d.c;
import com.ralrotro.http.k;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExitDialog extends AlertDialog {

	private ImageView mSplashImg;
	private Bitmap mSplashBmp;
	private Button mExitBtn;
	private Button mCloseBtn;
	private LayoutInflater mInflater;
	private View.OnClickListener exitClick;

	/**
	 * The two-argument constructor swaps in the application context and the three-argument one
	 * keeps the given context; inflation, analytics and every startActivity call use this field.
	 */
	Context mContext;

	private DownloadManager downloadManager;

	/**
	 * Starts as an empty GlitterVO and is replaced by setGlittervo, which must run before show()
	 * because onCreate and initView read it only once.
	 */
	GlitterVO mGlittervo = new GlitterVO();

	public ExitDialog(Context context, int defStyle,
			View.OnClickListener clickListener) {
		super(context, defStyle);
		mContext = context;
		exitClick = clickListener;
	}

	public ExitDialog(Context context, View.OnClickListener clickListener) {
		super(context);
		mContext = context.getApplicationContext();
		exitClick = clickListener;
	}

	public void setGlittervo(GlitterVO vo) {
		mGlittervo = vo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before initView because the image click can reach downAPKByUrl, which uses
		// downloadManager.
		downloadManager = DownloadService.getDownloadManager(mContext);
		initView(mContext);
		MobclickAgent.onEvent(mContext, "exit_sp_show");
		if(mGlittervo!=null){
			if(isGDTAD(mGlittervo)){
				Map<String,String> params = new HashMap<String,String>();
				// When nativeADDataRef is present, the ad's title is reported under the
				// packageName key instead of the package name.
				params.put("packageName", mGlittervo.nativeADDataRef != null ? mGlittervo.nativeADDataRef.getTitle() : mGlittervo.packageName);
				MobclickAgent.onEvent(mContext, "exit_sp_show_packagename",params);
			} else {
				Map<String,String> params = new HashMap<String,String>();
				params.put("packageName", mGlittervo.packageName);
				MobclickAgent.onEvent(mContext, "exit_sp_show_packagename",params);
			}
		}
	}

	private void initView(Context mContext) {
		mInflater = LayoutInflater.from(mContext);
		View v = mInflater.inflate(
				LayoutResIDUtils.getLayoutResIDByName(mContext,
						"ido_exit_splash_layout_new"), null);
		mSplashImg = (ImageView) v.findViewById(LayoutResIDUtils
				.getIdResIDByName(mContext, "ad_img"));

		if(isGDTAD(mGlittervo)){
			if (mGlittervo.nativeADDataRef != null
					&& !TextUtils.isEmpty(mGlittervo.nativeADDataRef.getImgUrl())) {
				AnalyticsOne.getInstance(mContext).capture("exit_sp_gdt_show");
				final String imgurl = mGlittervo.nativeADDataRef.getImgUrl();
				String GDTIMGName = imgurl.substring(imgurl.lastIndexOf("/")+1,imgurl.length());
				mSplashBmp = ImageUtil.decodeSampledBitmapFromFile(Constants.ICONDIR+"/"+GDTIMGName,
						ImageUtil.dip2px(mContext, 293), ImageUtil.dip2px(mContext, 143));
				if (mSplashBmp != null) {
					mSplashImg.setImageBitmap(ImageUtil.toRoundCorner(
							mSplashBmp, 10));
				} else {
					// Not showing yet during onCreate, so the dismiss waits until it is.
					mSplashImg.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			}
		} else {
			if (!TextUtils.isEmpty(mGlittervo.picture)) {
				AnalyticsOne.getInstance(mContext).capture("exit_sp_custom_show");
				final String imgurl = mGlittervo.picture;
				String GDTIMGName = imgurl.substring(imgurl.lastIndexOf("/")+1,imgurl.length());
				mSplashBmp = ImageUtil.decodeSampledBitmapFromFile(Constants.ICONDIR+"/"+GDTIMGName,
						ImageUtil.dip2px(mContext, 293), ImageUtil.dip2px(mContext, 143));
				if (mSplashBmp != null) {
					mSplashImg.setImageBitmap(ImageUtil.toRoundCorner(
							mSplashBmp, 10));
				} else {
					// Not showing yet during onCreate, so the dismiss waits until it is.
					mSplashImg.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			}
		}

		mExitBtn = (Button) v.findViewById(LayoutResIDUtils.getIdResIDByName(
				mContext, "exit_btn"));
		mCloseBtn = (Button) v.findViewById(LayoutResIDUtils
				.getIdResIDByName(mContext, "latter_exit_btn"));
		mExitBtn.setOnClickListener(exitClick);
		// The close button only logs and dismisses; what exiting does is decided by the listener
		// passed to the constructor.
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AnalysisMgr(mContext.getPackageName()+"_exit_splash_cannel_click", mContext).start();
				dismiss();
			}
		});
		mSplashImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGDTAD(mGlittervo)){
					if (mGlittervo.nativeADDataRef != null)
						mGlittervo.nativeADDataRef.onClicked(v);
					AnalyticsOne.getInstance(mContext).capture("exit_sp_gdt_clicked");
				} else {
					actionClick();
					AnalyticsOne.getInstance(mContext).capture("exit_sp_custom_clicked");
				}
			}
		});
		// The content view is set only after every listener is wired onto the inflated view.
		setContentView(v);
		new AnalysisMgr(
				mContext.getPackageName() + "_exit_splash_show_uv", mContext, 1)
				.start();
		new AnalysisMgr(
				mContext.getPackageName() + "_exit_splash_show_pv", mContext)
				.start();
		if (mGlittervo != null) {
			new AnalysisMgr(
					mGlittervo.buttonUrl + "_" + mContext.getPackageName()
							+ "_exit_splash_item_show_uv", mContext, 1).start();
			new AnalysisMgr(
							mGlittervo.buttonUrl + "_"
									+ mContext.getPackageName()
									+ "_exit_splash_item_show_pv", mContext)
					.start();
		}
	}

	/**
	 * buttonType 1 downloads or installs the app, 2 opens buttonUrl in IWebViewActivity, and any
	 * other value only logs the Umeng event.
	 */
	public void actionClick(){
		MobclickAgent.onEvent(mContext, "exit_sp_click_download");
		switch (mGlittervo.buttonType) {
		case 1:
			downAPKByUrl(mGlittervo);
			if (mGlittervo != null) {
				new AnalysisMgr(
						mGlittervo.buttonUrl + "_" + mContext.getPackageName()
								+ "_exit_splash_download_click", mContext)
						.start();
			}
			break;
		case 2:
			Intent mIntent = new Intent(mContext, IWebViewActivity.class);
			mIntent.putExtra("url", mGlittervo.buttonUrl);
			mIntent.putExtra("isFromExitSplash", true);
			// FLAG_ACTIVITY_NEW_TASK is needed because mContext may be the application context
			// rather than an Activity.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);

			if (mGlittervo != null) {
				new AnalysisMgr(
						mGlittervo.buttonUrl + "_" + mContext.getPackageName()
								+ "_exit_splash_look_click", mContext).start();
			}
			break;
		default:
			break;
		}
	}

	private void installAPK(String path, Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Time of the last accepted click, in seconds. Clicks no more than 3 seconds apart are
	 * ignored: after a click at 100 s, a click at 103 s gives 3, which is not greater than 3, so
	 * nothing happens; a click at 104 s goes through.
	 */
	long downClickTime = 0;
	final void downAPKByUrl(GlitterVO vo) {
		if (vo != null
				&& (System.currentTimeMillis() / 1000) - downClickTime > 3) {
			downClickTime = (System.currentTimeMillis() / 1000);
			// The checks run in a fixed order: Play Store build, then an already installed app is
			// launched, then a cached APK is installed, and only then is a download started. Every
			// path updates downClickTime first.
			if(Constants.isGPVersion){
				ChannelMgr.jump2GooglePlay(mContext, vo.packageName);
				return;
			}
			if (PackageUtils.isAppInstalled(mContext, vo.packageName)) {
				PackageUtils.startupApp(mContext, vo.packageName);
				return;
			}

			// The file name comes from package name and versionCode, so a newer version is stored
			// as a different file and is never mistaken for an old one.
			String realFilePath = Constants.DOWNDIR
					+ IUtils.getMD5APKName(vo.packageName, vo.versionCode);
			File realfile = new File(realFilePath);
			if (realfile.exists()) {
				installAPK(realFilePath, mContext);

				new AnalysisMgr(vo.packageName + "_"
								+ mContext.getPackageName()
								+ "_exit_splash_install_click", mContext)
						.start();
			} else {

				try {
					// The download is written to realFilePath, so a later click finds the finished
					// file and takes the install branch instead.
					downloadManager.addNewDownload(vo.buttonUrl,
							vo.packageName, realFilePath, vo.packageName,
							null, true, DLFromOrigin.EXIT_GLITTER,
							new d<File>() {

								@Override
								public void onStart() {
									MobclickAgent.onEvent(mContext, "exit_sp_start_download");
									super.onStart();
								}

								@Override
								public void onSuccess(k<File> responseInfo) {
									MobclickAgent.onEvent(mContext, "exit_sp_download_success");
								}

								@Override
								public void onFailure(c error, String msg) {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									super.onLoading(total, current, isUploading);
								}
							}, false);
				} catch (b e) {
					// Returning here keeps the loading toast from showing when the download could
					// not be queued.
					e.printStackTrace();
					return;
				}
				Toast.makeText(mContext,
						LayoutResIDUtils.getStringResIDByName(mContext, "ido_loading"),
						Toast.LENGTH_SHORT).show();

			}

		}
	}

	public BroadcastReceiver stopdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};

	public void stopDownloadService(Context context, String act, Intent intent) {
	}

	public BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};

	public BroadcastReceiver errordownReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(
					mContext,
					LayoutResIDUtils.getStringResIDByName(mContext,
							"ido_netwrok_error"), Toast.LENGTH_LONG).show();
			// Marks the failure so networkReceiver knows a retry is pending.
			isDownloadError = true;
		}
	};
	boolean isDownloadError = false;
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The retry needs Wi-Fi and runs once per error, because the flag is cleared first;
			// the 3-second throttle in downAPKByUrl still applies.
			if (NetworkUtils.isWifiNetworkAvaialble(mContext)) {
				if (isDownloadError) {
					isDownloadError = false;
					if (mGlittervo != null) {
						downAPKByUrl(mGlittervo);
					}
				}
			}
		}
	};

	/*******************************************************************************************
	 * 注册 & 解注册
	 ***********************************************************************/
	public void registerDownLoadReceiver() {
		// All registrations share one try, so if one throws, the receivers after it stay
		// unregistered.
		try {
			mContext.registerReceiver(networkReceiver, new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE"));
			mContext.registerReceiver(downReceiver, new IntentFilter(
					"com.notifcation.action.download"));
			mContext.registerReceiver(stopdownReceiver, new IntentFilter(
					"com.notifcation.action.cancel"));
			mContext.registerReceiver(errordownReceiver, new IntentFilter(
					"com.notifcation.action.error"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unRegisterDownLoadReceiver() {
		// Any exception from unregistering, such as a receiver that was never registered, is
		// caught and printed, and the receivers after it are skipped.
		try {
			mContext.unregisterReceiver(downReceiver);
			mContext.unregisterReceiver(stopdownReceiver);
			mContext.unregisterReceiver(errordownReceiver);
			mContext.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Pairs receiver registration with the window's lifetime, so the receivers are live only
		// while the dialog is attached.
		registerDownLoadReceiver();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		unRegisterDownLoadReceiver();
		super.onDetachedFromWindow();
	}

	final boolean isGDTAD(GlitterVO vo){
		if(vo.buttonUrl.indexOf("gdt://")==0) return true;
		return false;
	}
}
