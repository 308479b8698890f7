/*
 * Runs a three-page ViewPager (other, flash, box) under a custom bottom tab bar and keeps each
 * tab's colour, icon and label in step with the selected page. Swipes reach onChangeFragment
 * through the page-change listener, and tab taps call it directly. It uses mLastPageIndex to
 * dismiss only the page being left. An LED manager is built on every resume, handed to the first
 * two pages and released on pause. Full-screen video ads are requested at launch, on a new intent
 * and on the first visit to page 0, and are shown only while the activity is in front.
 */
package com.valvovo.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import api.fullvideo.FullVideo_API_TT;

import com.bumptech.glide.Glide;
import com.dotools.dtcommon.privacy.PraiseDialog;
import com.dotools.dtcommon.utils.PackageUtils;
import com.dotools.toutiaolibrary.TT_FullVideo;
import com.dotools.umlibrary.UMPostUtils;
import com.valvovo.flashlight.colorlight.TabControler;
import com.valvovo.flashlight.ui.BaseFragment;
import com.valvovo.flashlight.ui.FlashFragment;
import com.valvovo.flashlight.ui.LEDManager;
import com.valvovo.flashlight.ui.OtherFragment;
import com.valvovo.flashlight.ui.ToolBoxFragment;
import com.valvovo.flashlight.ui.VPFragmentAdapter;
import com.valvovo.flashlight.util.GlobalConfig;

/**
 * Acts as its own tab click listener, as the flash page's state listener and as the tab controller
 * passed to the other page.
 */
public class FlashLightActivity extends FragmentActivity implements
		View.OnClickListener, FlashFragment.MainFragmentStateListener, TabControler {
	private Context mContext;

	private VPFragmentAdapter mBaseAdapter;
	private ViewPager mViewPager;
	/**
	 * Static, so it outlives this activity: the page-0 ad is requested at most once per process,
	 * not once per activity instance.
	 */
	private static boolean isShowHalfScreenAD;
	private LinearLayout mMainTabLy;
	private RelativeLayout rlPreviewHolder;
	private LinearLayout mFunctionOtherLy;
	private LinearLayout mFunctionFlashLy;
	private LinearLayout mFunctionBoxLy;

	private ImageView mOtherImg;
	private ImageView mFlashImg;
	private ImageView mBoxImg;
	private TextView mOtherTxt;
	private TextView mFlashTxt;
	private TextView mBoxTxt;

	ToolBoxFragment mToolBoxFragment;
	/**
	 * Read once in onCreate from the app-wall switch. It picks tool-box or about wording and
	 * artwork for the third tab, and which analytics events are sent for it.
	 */
	private static boolean isShowGJX;

	/**
	 * Eight-digit strings are parsed as alpha then RGB, so the unchecked text colour is a
	 * translucent white while the others are opaque.
	 */
	private int iconCheckedColor = Color.parseColor("#2079FF");
	private int iconUnCheckedColor = Color.parseColor("#3787FF");
	private int textCheckedColor = Color.parseColor("#FFFFFF");
	private int textUnCheckedColor = Color.parseColor("#70FFFFFF");

	/**
	 * These indexes are positions both in fragments and in the ViewPager, so the order filled in
	 * by initViews must match them.
	 */
	private static final int FRAGMENT_MODE_OTHER = 0;
	private static final int FRAGMENT_MODE_FLASH = 1;
	private static final int FRAGMENT_MODE_BOX = 2;
	/**
	 * initViews' setCurrentItem(1) reaches onPageSelected before the first layout, which sets this
	 * to 1, so the first switch away from flash dismisses the flash page.
	 */
	private int mLastPageIndex = FRAGMENT_MODE_OTHER;

	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the main
	 * looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Marks the box page as visible to the user. It is queued from onCreate only after the first
	 * layout pass.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			fragments[FRAGMENT_MODE_BOX].setUserVisibleHint(true);
		}
	};

	private FlashFragment mFlashFragment;
	private LEDManager mLedManager;
	private BaseFragment[] fragments;
	/**
	 * Consumed by shouldOpenLed, so that method reports true once per activity instance.
	 */
	private boolean shouldOpenLed = true;
	/**
	 * Set in onResume and cleared in onPause. An ad whose video finishes caching while this is
	 * false is dropped, not shown.
	 */
	private boolean isActivityShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 布局完成后手动将第三个 fragment 设为可见
		getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						// Posting on the decor view waits until it is attached and laid out. The
						// handler post then queues the visibility change one message later still.
						mHandler.post(mRunnable);
					}
				});
		// 根据开关判断是否显示应用墙
		isShowGJX = ADVConstant.INSTANCE.getAppWallOpen(this);
		// Must run before the tab image and text are set below, because initViews is what looks
		// those views up.
		initViews();

		mContext = this;
		showPraiseDialog();
		// Only the first call sets the third tab's initial artwork. After that setBoxImg keeps it
		// in sync on every page change.
		if (isShowGJX) {
			mBoxImg.setBackgroundResource(R.drawable.tab_ic_toolbox_normal);
			mBoxTxt.setText(R.string.tool_box);
		} else {
			mBoxImg.setBackgroundResource(R.drawable.tab_ic_about_normal);
			mBoxTxt.setText(R.string.about);
		}
		initSplashClickEyeData();
		showHalfSplash();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private boolean isSplash = false;
	private boolean isShowHalfSplash = false;

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// With three pages, a limit of 2 keeps every page alive whichever one is selected, so
		// swiping never destroys and rebuilds a page.
		mViewPager.setOffscreenPageLimit(2);
		rlPreviewHolder = (RelativeLayout) findViewById(R.id.rl_preview_holder);

		mMainTabLy = (LinearLayout) findViewById(R.id.botton_indicate_container);
		mFunctionOtherLy = (LinearLayout) findViewById(R.id.function_other_ly);
		mFunctionFlashLy = (LinearLayout) findViewById(R.id.function_flash_ly);
		mFunctionBoxLy = (LinearLayout) findViewById(R.id.function_toolbox_ly);

		mOtherImg = (ImageView) findViewById(R.id.function_other_img);
		mFlashImg = (ImageView) findViewById(R.id.function_flash_img);
		mBoxImg = (ImageView) findViewById(R.id.function_toolbox_img);
		mOtherTxt = (TextView) findViewById(R.id.function_other_txt);
		mFlashTxt = (TextView) findViewById(R.id.function_flash_txt);
		mBoxTxt = (TextView) findViewById(R.id.function_toolbox_txt);
		ido_layout_gdt = (LinearLayout) findViewById(R.id.ido_layout_gdt);

		mFunctionOtherLy.setOnClickListener(this);
		mFunctionFlashLy.setOnClickListener(this);
		mFunctionBoxLy.setOnClickListener(this);
		fragments = new BaseFragment[3];
		mFlashFragment = new FlashFragment();
		OtherFragment otherFragment = new OtherFragment();
		otherFragment.setTabControl(this);
		mToolBoxFragment = new ToolBoxFragment();
		fragments[FRAGMENT_MODE_OTHER] = otherFragment;// 设置顺序
		fragments[FRAGMENT_MODE_FLASH] = mFlashFragment;
		fragments[FRAGMENT_MODE_BOX] = mToolBoxFragment;// 箱

		mBaseAdapter = new VPFragmentAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(mBaseAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				onChangeFragment(position);

				// Shows the page-0 ad only when its remote switch is on, the install channel is
				// neither of the two excluded names, and it has not yet been shown in this
				// process.
				if (position == FRAGMENT_MODE_OTHER) {
					String channel = PackageUtils.getUmengChannel(getApplicationContext());
					if (ADVConstant.INSTANCE.getMainInteractionOpen(FlashLightActivity.this) && !channel.equalsIgnoreCase("honor")&&
							!channel.equalsIgnoreCase("bubugao"))
						if (!isShowHalfScreenAD) {
							showHalfInteraction(FlashLightActivity.this,
									"FlashLightActivity",
									"<TT_FULLVIDEO_SLOT_ID_PAGE>");
							isShowHalfScreenAD = true;
						}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.e("aabb","onPageScrolled");
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.e("aabb","onPageScrollStateChanged");
			}
		});

		// Jumping straight to page 1 fires onPageSelected(1), which paints the initial tab state
		// and records the flash page as current.
		mViewPager.setCurrentItem(FRAGMENT_MODE_FLASH, false);

		if (isShowGJX) {
			UMPostUtils.INSTANCE.onEvent(this, "box_show");
		}else {
			UMPostUtils.INSTANCE.onEvent(this, "about_show");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		isActivityShow = true;
		// Any exception from createLedManager marks the device as unsupported and shows a long
		// toast. mLedManager stays null, so the pages are not given a manager on this resume.
		try {
			mLedManager = LEDManager.createLedManager(mContext,
					rlPreviewHolder);
			GlobalConfig.IS_SUPPORT_LED = true;
		} catch (Exception e) {
			GlobalConfig.IS_SUPPORT_LED = false;
			mLedManager = null;
			Toast.makeText(this, getText(R.string.not_support),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		// Only the other and flash pages receive the manager; the box page never does.
		if (mLedManager != null) {
			fragments[FRAGMENT_MODE_OTHER].setLedManager(mLedManager);
			fragments[FRAGMENT_MODE_FLASH].setLedManager(mLedManager);
		}

		UMPostUtils.INSTANCE.onActivityResume(this);
	}

	private void showPraiseDialog() {
		// On the first launch the flag is only recorded. From later launches the dialog appears
		// while isPraise is still set and the day check passes. Storing the show time lets
		// isOverDay gate the next showing.
		boolean isFirstPraise = GlobalConfig.getIsFirstPraise(this);
		if (!isFirstPraise) {
			GlobalConfig.setIsFirstPraise(this, true);
		} else {
			boolean isPraise = GlobalConfig.getIsPraise(this);
			boolean isOverDay = GlobalConfig.isOverDay(this);
			if (isPraise && isOverDay) {
				new PraiseDialog(this, new PraiseDialog.PraiseBtnClickListener() {

					@Override
					public void onCloseClick() {
					}

					@Override
					public void onCheckedClick(boolean isChecked) {
						// Ticking the box, complaining or giving a thumbs-up all clear isPraise,
						// so the dialog stops appearing. Closing leaves it set, so it can return
						// on a later day.
						if (isChecked) {
							GlobalConfig.setIsPraise(FlashLightActivity.this,
									false);
						}
					}

					@Override
					public void onComplainClick() {
						GlobalConfig.setIsPraise(FlashLightActivity.this,
								false);
					}

					@Override
					public void onThumbUpClick() {
						GlobalConfig.setIsPraise(FlashLightActivity.this,
								false);
					}
				}).show();
				GlobalConfig.setLongMillisPraise(this,
						System.currentTimeMillis());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityShow = false;
		UMPostUtils.INSTANCE.onActivityPause(this);

		// The isRelease check keeps closeAll and release from running twice if onPause comes again
		// before onResume builds a new manager.
		if (mLedManager != null && !mLedManager.isRelease()) {
			// 释放资源
			mLedManager.closeAll();
			mLedManager.release();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void dismissTab() {
	}

	@Override
	public void showTab() {
	}

	@Override
	public boolean shouldOpenLed() {
		// Returns true on the first call only and false on every later call.
		if (shouldOpenLed) {
			shouldOpenLed = false;
			return true;
		}
		return false;
	}

	private void onChangeFragment(int position) {
		// Shows the new page and repaints all three tabs. It then dismisses the previous page if
		// it differs and records the new position. Example: moving from page 2 to page 0 dismisses
		// the box page, then sets mLastPageIndex to 0.
		fragments[position].onFragmentShow();
		switch (position) {
		case FRAGMENT_MODE_OTHER:// OtherFragment
			mFunctionOtherLy.setBackgroundColor(iconCheckedColor);
			mFunctionFlashLy.setBackgroundColor(iconUnCheckedColor);
			mFunctionBoxLy.setBackgroundColor(iconUnCheckedColor);

			mOtherImg.setBackgroundResource(R.drawable.tab_ic_other_pressed);
			mFlashImg.setBackgroundResource(R.drawable.tab_ic_flash_normal);
			setBoxImg(false);

			mOtherTxt.setTextColor(textCheckedColor);
			mFlashTxt.setTextColor(textUnCheckedColor);
			mBoxTxt.setTextColor(textUnCheckedColor);

			// 根据上次的选择 关闭
			if (mLastPageIndex == FRAGMENT_MODE_FLASH) {
				fragments[FRAGMENT_MODE_FLASH].onFragmentDismiss();
			} else if (mLastPageIndex == FRAGMENT_MODE_BOX) {
				fragments[FRAGMENT_MODE_BOX].onFragmentDismiss();
			}

			mLastPageIndex = FRAGMENT_MODE_OTHER;
			UMPostUtils.INSTANCE.onEvent(this, "more_function_show");

			break;
		case FRAGMENT_MODE_FLASH:// FlashFragment
			mFunctionOtherLy.setBackgroundColor(iconUnCheckedColor);
			mFunctionFlashLy.setBackgroundColor(iconCheckedColor);
			mFunctionBoxLy.setBackgroundColor(iconUnCheckedColor);

			mOtherImg.setBackgroundResource(R.drawable.tab_ic_other_normal);
			mFlashImg.setBackgroundResource(R.drawable.tab_ic_flash_pressed);
			setBoxImg(false);

			mOtherTxt.setTextColor(textUnCheckedColor);
			mFlashTxt.setTextColor(textCheckedColor);
			mBoxTxt.setTextColor(textUnCheckedColor);

			// 根据上次的选择 关闭
			if (mLastPageIndex == FRAGMENT_MODE_OTHER) {
				fragments[FRAGMENT_MODE_OTHER].onFragmentDismiss();
			} else if (mLastPageIndex == FRAGMENT_MODE_BOX) {
				fragments[FRAGMENT_MODE_BOX].onFragmentDismiss();
			}

			mLastPageIndex = FRAGMENT_MODE_FLASH;
			break;
		case FRAGMENT_MODE_BOX:// ToolBoxFragment
			// The box analytics event is sent on every entry to page 2, whether by swipe or by
			// tap.
			if (isShowGJX) {
				UMPostUtils.INSTANCE.onEvent(this, "newh5box_click");
			}else {
				UMPostUtils.INSTANCE.onEvent(this, "about_click");
			}
			mFunctionOtherLy.setBackgroundColor(iconUnCheckedColor);
			mFunctionFlashLy.setBackgroundColor(iconUnCheckedColor);
			mFunctionBoxLy.setBackgroundColor(iconCheckedColor);

			mOtherImg.setBackgroundResource(R.drawable.tab_ic_other_normal);
			mFlashImg.setBackgroundResource(R.drawable.tab_ic_flash_normal);
			setBoxImg(true);

			mOtherTxt.setTextColor(textUnCheckedColor);
			mFlashTxt.setTextColor(textUnCheckedColor);
			mBoxTxt.setTextColor(textCheckedColor);

			// 根据上次的选择 关闭
			if (mLastPageIndex == FRAGMENT_MODE_FLASH) {
				fragments[FRAGMENT_MODE_FLASH].onFragmentDismiss();
			} else if (mLastPageIndex == FRAGMENT_MODE_OTHER) {
				fragments[FRAGMENT_MODE_OTHER].onFragmentDismiss();
			}

			mLastPageIndex = FRAGMENT_MODE_BOX;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap calls onChangeFragment and then setCurrentItem, whose onPageSelected runs
		// onChangeFragment again. On that second run mLastPageIndex already equals the position,
		// so nothing is dismissed twice, but onFragmentShow runs again. The other tab skips both
		// calls when it is already the current page.
		switch (v.getId()) {
		case R.id.function_other_ly:
			if (mViewPager.getCurrentItem() != FRAGMENT_MODE_OTHER) {
				onChangeFragment(FRAGMENT_MODE_OTHER);
				mViewPager.setCurrentItem(FRAGMENT_MODE_OTHER);
			}

			break;
		case R.id.function_flash_ly:
			onChangeFragment(FRAGMENT_MODE_FLASH);
			mViewPager.setCurrentItem(FRAGMENT_MODE_FLASH);
			break;
		case R.id.function_toolbox_ly:
			onChangeFragment(FRAGMENT_MODE_BOX);
			mViewPager.setCurrentItem(FRAGMENT_MODE_BOX);
			break;
		}
	}


	/**
	 * The current page handles back first; the activity leaves only when the page had nothing
	 * to close.
	 */
	@Override
	public void onBackPressed() {
		// The index comes from the pager's current item, so it always names one of the three
		// pages.
		if (!fragments[mViewPager.getCurrentItem()].onFragmentBackPress()) {
			super.onBackPressed();
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// For request 888, RESULT_OK counts as an install, result code 1 as a cancel, and any
		// other code as a failure.
		if (requestCode == 888) {
			if (resultCode == RESULT_OK) {
				UMPostUtils.INSTANCE.onEvent(FlashLightActivity.this, "pkg_install_ok");
				Log.e("packer","pkg_install_ok");
			} else if (resultCode == 1) {
				Log.e("packer", "dl_install_cannel");
				UMPostUtils.INSTANCE.onEvent(FlashLightActivity.this, "dl_install_cannel");
			} else {
				Log.e("packer", "dl_install_failed");
				UMPostUtils.INSTANCE.onEvent(FlashLightActivity.this, "dl_install_failed");
			}
		}
	}

	private LinearLayout ido_layout_gdt;

	private void setBoxImg(boolean isBox) {
		if (isBox) {
			if (isShowGJX) {
				mBoxImg.setBackgroundResource(R.drawable.tab_ic_toolbox_pressed);
				mBoxTxt.setText(R.string.tool_box);
			} else {
				mBoxImg.setBackgroundResource(R.drawable.tab_ic_about_pressed);
				mBoxTxt.setText(R.string.about);
			}
		} else {
			if (isShowGJX) {
				mBoxImg.setBackgroundResource(R.drawable.tab_ic_toolbox_normal);
				mBoxTxt.setText(R.string.tool_box);
			} else {
				mBoxImg.setBackgroundResource(R.drawable.tab_ic_about_normal);
				mBoxTxt.setText(R.string.about);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isDestroyed()) {
			Glide.with(this).pauseRequests();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Calling getResources here resets the font scale before the superclass handles the
		// change.
		if (config.fontScale != 1)//非默认值
		{
			getResources();
		}
		super.onConfigurationChanged(config);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// Example: with a system font scale of 1.3, a fresh Configuration is reset to defaults and
		// applied, so text renders at scale 1.0. setToDefaults resets every field, not just
		// fontScale.
		if (res.getConfiguration().fontScale != 1) {//非默认值
			Configuration newConfig = new Configuration();
			newConfig.setToDefaults();//设置默认
			res.updateConfiguration(newConfig, res.getDisplayMetrics());
		}
		return res;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets showHalfSplash read this intent's extras through
		// getIntent.
		setIntent(intent);
		if (intent != null) {
			// The extra defaults to false, so a new intent without it turns isSplash off again.
			isSplash = intent.getBooleanExtra("isSplash", false);
		}
		if (isSplash) {
			initSplashClickEyeData();
		}
		showHalfSplash();
	}

	private void showHalfSplash() {
		if (getIntent() != null) {
			// If getIntent returns null, the flag keeps whatever value it last had.
			isShowHalfSplash = getIntent().getBooleanExtra("isShowHalfSplash", false);
		}
		// 按启动参数显示插屏广告
		if (isShowHalfSplash) {
			Log.e("aabb","showHalfInteraction");
			showHalfInteraction(FlashLightActivity.this,
					"FlashLightActivity",
					"<TT_FULLVIDEO_SLOT_ID_SPLASH>");
		}
	}

	public void showHalfInteraction(final Activity context, final String tag, String posId) {
		// Loads a full-screen video for posId and shows it only if the activity is still resumed
		// once the video is cached. Show, click, skip and load-error outcomes are sent as
		// analytics events.
		final TT_FullVideo tt = new TT_FullVideo();
		tt.LoadTTFullVideo(context, posId, 1, new FullVideo_API_TT.TTFullVideoListener() {
			@Override
			public void onFullScreenVideoCachedReady() {
				if (isActivityShow) {
					tt.show(context);
				}
			}

			@Override
			public void onObShow() {
				UMPostUtils.INSTANCE.onEvent(context, "main_chaping_show");
			}

			@Override
			public void onObVideoBarClick() {
				UMPostUtils.INSTANCE.onEvent(context, "main_chaping_click");
			}

			@Override
			public void onObClose() {

			}

			@Override
			public void onVideoComplete() {

			}

			@Override
			public void onSkippedVideo() {
				UMPostUtils.INSTANCE.onEvent(context, "main_chaping_skip");
			}

			@Override
			public void onError(int code, String message) {
				Log.e("FlashActivity", "TTERROR:" + code + "-" + message);
				UMPostUtils.INSTANCE.onEvent(context, "main_chaping_pullfailed");
			}
		});
	}

	private void initSplashClickEyeData() {
	}

}
