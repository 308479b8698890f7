/*
 * Hosts a scrollable title bar over one content area: one tab per title bean plus a fixed local
 * tab. All web tabs share a single BTCWebViewFragment, whose page is driven through
 * javascript:WebInterface calls for back, share statistics and returning to the app. The local tab
 * shows BTCLocalFragment. initTitleView builds the tabs, initEvent wires clicks and showFirstTitle
 * opens tab 0. showFragment then hides both fragments, shows or adds the chosen one and moves the
 * underline indicator. The back key is handed to the page or to whichever local editor is open.
 */
package com.ralrotro.beautify.center.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.thread.ThreadHelper;
import com.base.utils.ScreenUtils;
import com.ralrotro.beautify.center.bean.BTCTitleBeanResp;
import com.ralrotro.beautify.center.fragment.BTCLocalFragment;
import com.ralrotro.beautify.center.fragment.BTCLocalLockScreenFragment;
import com.ralrotro.beautify.center.fragment.BTCLocalWallPaperFragment;
import com.ralrotro.beautify.center.fragment.BTCWebViewFragment;
import com.ralrotro.beautify.center.local.LocalLockScreenState;
import com.ralrotro.beautify.center.local.LocalWallpaperState;
import com.ralrotro.beautify.center.manager.BTCJSInterface;
import com.ralrotro.beautify.center.model.ModelManager;
import com.ralrotro.beautify.center.R;

import java.util.ArrayList;
import java.util.List;

public class BTCMainActivity extends BTCBaseActivity {
	/**
	 * Index of the selected web tab; showFirstTitle resets it to 0.
	 */
	int currentPosition;
	private HorizontalScrollView hs_horizon_scroll_title_layout;
	private ImageView mPagerProgressBar;
	private int mScreenWidth;

	public BTCWebViewFragment webViewFragment;
	private BTCLocalFragment localFragment;
	ArrayList<TextView> textViewList;

	private TextView tv_title_local;
	LinearLayout ll_title_layout;
	public LinearLayout ll_home_title;
	public View rl_second_title_layout;
	private LinearLayout.LayoutParams mLayoutParams;
	private FragmentManager mFragmentManager;

	/**
	 * Width of every tab, a quarter of the screen, so four tabs fill it and further tabs scroll.
	 */
	private int titleWidth;
	/**
	 * Set once to titleWidth on the first initTitleView; tabMove steps the indicator by this
	 * amount per tab.
	 */
	private int mOneTabWidth = 0;
	private boolean mIsFirstMeasure = true;

	public TextView tv_content_title;
	public ImageView iv_back;
	public ImageView iv_share;
	public ImageView btn_iv_toogle;
	public boolean fromHomeBack = false;

	public static final int FLAG_WEBVIEW_FRAGMENT = 0;
	public static final int FLAG_LOCAL_FRAGMENT = 1;
	public String shareUrl;
	public String appName;

	/**
	 * Sizes are in sp, the unit TextView.setTextSize(float) uses. Tabs are 16 when created, 14
	 * once cleared and 16 when selected.
	 */
	private int defaultSize = 14;
	private int selectedSize = 16;
	List<BTCTitleBeanResp> titleBeanList = null;

	/**
	 * Saves the category first. When it has titles, the tab rebuild is posted through
	 * ThreadHelper.runOnUiThread so views change only on the UI thread. A null or empty list
	 * leaves the bar as it is, though the category is still saved.
	 */
	public void setTabFromJS(String categoryId) {
		mModelManager.saveTabData(categoryId);
		List<BTCTitleBeanResp> titleBeans = mModelManager.getTitleList(categoryId);
		if (titleBeans != null && !titleBeans.isEmpty()) {
			ThreadHelper.runOnUiThread(new TabUpdateTask(this, titleBeans));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btc_activity_main);
		initView();
		initData(getIntent().getStringExtra("appName"));
		mFragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager already holds the tagged fragments, so they are
		// looked up here and showFragment shows them instead of adding second copies.
		if (savedInstanceState != null) {
			webViewFragment = (BTCWebViewFragment) mFragmentManager.findFragmentByTag("WebViewTab");
			localFragment = (BTCLocalFragment) mFragmentManager.findFragmentByTag("LocalTab");
		}
	}

	BroadcastReceiver mHomeKeyEventReceiver = new HomeKeyEventReceiver(this);
	private int defaultColor;
	private int selectedColor;
	public void initData(String appName) {
		this.appName = appName;
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS on a home key press, among other cases; the
		// receiver is unregistered in onDestroy.
		IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyEventReceiver, mIntentFilter);
		defaultColor = getResources().getColor(R.color.color_main_title_default_tv_color);
		selectedColor = getResources().getColor(R.color.color_white);
		// Created before LoadTitleTask starts; setTabFromJS and showFragment read it as well.
		mModelManager = new ModelManager(getApplicationContext());
		ThreadHelper.execute(new LoadTitleTask(this));
	}

	ModelManager mModelManager;

	final void initTitleView() {
		try {
			if (titleBeanList == null || titleBeanList.isEmpty())
				return;
			// For example, a 1080-pixel screen gives 270-pixel tabs.
			titleWidth = ScreenUtils.getScreenWidth() / 4;
			if (textViewList == null) {
				textViewList = new ArrayList<TextView>();
			} else
				textViewList.clear();
			TextView tab = null;
			LinearLayout.LayoutParams layoutParams = null;
			for (int i = 0; i < titleBeanList.size(); i++) {
				tab = new TextView(this);
				// The view id equals the tab index, which showFragment passes to tabMove to place
				// the indicator.
				tab.setId(i);
				tab.setText(titleBeanList.get(i).titleKey);
				tab.setTextSize(16);
				tab.setTextColor(defaultColor);
				tab.setGravity(Gravity.CENTER);
				layoutParams = new LinearLayout.LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
				// Inserting at index i puts the dynamic tabs ahead of children already in the
				// layout; onClick scrolls to index titleBeanList.size() for the local title.
				ll_title_layout.addView(tab, i, layoutParams);
				textViewList.add(tab);
			}
			layoutParams = (LinearLayout.LayoutParams) tv_title_local.getLayoutParams();
			layoutParams.width = titleWidth;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			tv_title_local.setLayoutParams(layoutParams);

			mLayoutParams = (LinearLayout.LayoutParams) mPagerProgressBar.getLayoutParams();
			// The indicator is half a tab wide, 135 px for 270-px tabs, and is sized only on the
			// first build.
			if (mIsFirstMeasure) {
				mIsFirstMeasure = false;
				mOneTabWidth = titleWidth;
				mLayoutParams.width = mOneTabWidth / 2;
				mPagerProgressBar.setLayoutParams(mLayoutParams);
			}

			initEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		try {
			tv_title_local.setOnClickListener(this);
			iv_back.setOnClickListener(this);
			iv_share.setOnClickListener(this);
			// With no tabs, the back, share and local listeners are still set, but no tab is
			// opened.
			if (textViewList == null || textViewList.isEmpty())
				return;
			for (int i = 0; i < textViewList.size(); i++) {
				textViewList.get(i).setOnClickListener(new TabClickListener(this));
			}
			showFirstTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		ll_home_title = (LinearLayout) findViewById(R.id.ll_home_title);
		hs_horizon_scroll_title_layout = (HorizontalScrollView) findViewById(R.id.id_horizon_scroll_title);
		ll_title_layout = (LinearLayout) findViewById(R.id.id_ll_title);
		rl_second_title_layout = findViewById(R.id.rl_second_title_layout);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_title_local = (TextView) findViewById(R.id.tv_title_local);
		mPagerProgressBar = (ImageView) findViewById(R.id.iv_cursor);
		btn_iv_toogle = (ImageView) findViewById(R.id.iv_toogle);
		mScreenWidth = ScreenUtils.getScreenWidth();
		ll_title_layout.setMinimumWidth(mScreenWidth);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_back) {
			if (webViewFragment != null && webViewFragment.getWebView() != null) {
				webViewFragment.getWebView().loadUrl("javascript:WebInterface.back()");
			}
		} else if (v.getId() == R.id.iv_share) {
			shareMsg();
		} else if (v.getId() == R.id.tv_title_local) {
			showFragment(tv_title_local, FLAG_LOCAL_FRAGMENT);
			slideTab(titleBeanList.size());
		}
	}

	public void shareMsg() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		intent.setType("text/plain");
		startActivity(intent);
		if (webViewFragment != null && webViewFragment.getWebView() != null) {
			webViewFragment.getWebView().loadUrl("javascript:WebInterface.statShareButtonClick()");
		}
	}

	private void tabMove(int currentIndex) {
		// Example with a 1080-px screen and 270-px tabs. Three children take 810 px, so the row
		// gets a centring offset of 135 px, and the 135-px indicator is inset 67 px to sit
		// mid-tab; tab 1 lands at 270 + 135 + 67 = 472. With five children (1350 px) there is no
		// centring offset, and tab 1 lands at 270 + 67 = 337.
		mPagerProgressBarMoveLength = mOneTabWidth * currentIndex;
		if (ScreenUtils.getScreenWidth() > titleWidth * ll_title_layout.getChildCount()) {
			mPagerProgressBarMoveLength += (ScreenUtils.getScreenWidth() - titleWidth * ll_title_layout.getChildCount()) / 2 + (titleWidth / 4);
		} else
			mPagerProgressBarMoveLength += titleWidth / 4;
		mLayoutParams.leftMargin = mPagerProgressBarMoveLength;
		mPagerProgressBar.setLayoutParams(mLayoutParams);
	}

	private int mPagerProgressBarMoveLength;

	protected void slideTab(int currentIndex) {
		// For a tab at left 810 that is 270 wide on a 1080 screen, the scroll target is 810 + 135
		// - 540 = 405.
		TextView currentTextView = (TextView) ll_title_layout.getChildAt(currentIndex);
		int measuredWidth = currentTextView.getMeasuredWidth();
		// center the selected tab in the horizontal scroll view
		hs_horizon_scroll_title_layout.smoothScrollTo(currentTextView.getLeft() + measuredWidth / 2 - mScreenWidth / 2, 0);
	}

	public boolean canGetSwitchPageAction = false;

	final void showFragment(TextView tab, int flag) {
		if (tab == null)
			return;
		// Every tab is reset first, so only the chosen tab stays highlighted.
		clearTextColor();
		tab.setTextColor(selectedColor);
		tab.setTextSize(selectedSize);
		if (mFragmentManager == null)
			mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding both fragments before showing one keeps them from overlapping in id_fl_content.
		hideAllFragment(transaction);
		if (flag == FLAG_WEBVIEW_FRAGMENT) {
			if (webViewFragment != null) {
				transaction.show(webViewFragment);
			} else {
				// Built once and reused for every web tab, using the tab timestamp from the model
				// manager and this activity's app name.
				webViewFragment = new BTCWebViewFragment(mModelManager.getTabTimeStamp(), appName);
				transaction.add(R.id.id_fl_content, webViewFragment, "WebViewTab");
				webViewFragment.setOnWebviewPageFinishedListener(new PageFinishedListener(this));
			}
			tabMove(tab.getId());
		} else {
			if (localFragment != null) {
				transaction.show(localFragment);
			} else {
				localFragment = new BTCLocalFragment();
				transaction.add(R.id.id_fl_content, localFragment, "LocalTab");
			}
			// The local tab's indicator slot is the one after the last web tab.
			tabMove(textViewList.size());
		}
		// Allows the commit even after state has been saved, where commit() would throw; such a
		// change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * position indexes titleBeanList; an out-of-range index or a null list is caught and only
	 * logged.
	 */
	final void loadUrl(int position) {
		try {
			if (webViewFragment != null && webViewFragment.getWebView() != null) {
				webViewFragment.getWebView().loadUrl(titleBeanList.get(position).loadUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideAllFragment(FragmentTransaction fragmentTransaction) {
		if (webViewFragment != null && !webViewFragment.isHidden()) {
			fragmentTransaction.hide(webViewFragment);
		}
		if (localFragment != null && !localFragment.isHidden()) {
			fragmentTransaction.hide(localFragment);
		}
	}

	private void clearTextColor() {
		TextView view = null;
		for (int i = 0; i < textViewList.size(); i++) {
			view = textViewList.get(i);
			view.setTextColor(defaultColor);
			view.setTextSize(defaultSize);
		}
		if (tv_title_local != null) {
			tv_title_local.setTextColor(defaultColor);
			tv_title_local.setTextSize(defaultSize);
		}
	}
	public void showFirstTitle() {
		try {
			currentPosition = 0;
			showFragment(textViewList.get(currentPosition), FLAG_WEBVIEW_FRAGMENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The page is told once per return; clearing the flag keeps later resumes silent.
		if (fromHomeBack) {
			if (webViewFragment != null && webViewFragment.getWebView() != null) {
				webViewFragment.getWebView().loadUrl("javascript:WebInterface.iAmBack()");
			}
			fromHomeBack = false;
		}
		super.onResume();
	}

	public void setTitleLayoutBackgroundColor(int color) {
		ll_home_title.setBackgroundColor(color);
		rl_second_title_layout.setBackgroundColor(color);
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered; that error is swallowed
			// here.
			unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the web fragment is visible, back asks the page to step back and clears
		// theme_root's background. The key is consumed only when BTCJSInterface.isSecondView is
		// set; otherwise default handling proceeds. With the local tab showing, an open wallpaper
		// editor (child 0) or lock-screen editor (child 1) takes the back press instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webViewFragment != null && webViewFragment.getWebView() != null && !webViewFragment.isHidden()) {
				webViewFragment.getWebView().loadUrl("javascript:WebInterface.back()");
				webViewFragment.theme_root.setBackgroundColor(Color.TRANSPARENT);
				if (BTCJSInterface.isSecondView) {
					return true;
				}
			} else if (LocalWallpaperState.isEditing) {
				((BTCLocalWallPaperFragment) localFragment.fragmentList.get(0)).doBack();
				return true;
			} else if (LocalLockScreenState.isEditing) {
				((BTCLocalLockScreenFragment) localFragment.fragmentList.get(1)).doBack();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
}
