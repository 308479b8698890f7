/*
 * Builds and drives a tool-box screen made of a banner carousel, a two-tab list of promoted apps
 * shown three to a row, and a "more" panel with update, download-manager, about and feedback
 * entries. One instance is shared through getInstance, and the calls must come in order:
 * initPlatform copies configuration into Constants and sets the inflater, getBoxView inflates and
 * wires every view, then load does its work. load first shows the lists cached in serialized
 * files, then starts network tasks that refresh the cache and regroup the apps through resetList.
 * Banner JSON and cross-thread UI work reach the screen through mHandler, and download broadcasts
 * make adapterNotifyForInstall rebuild the current tab from the cache.
 */
package com.dt.idobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dot.analyticsone.AnalyticsOne;
import com.dot.autoupdater.AutoUpdater;
import com.dt.idobox.bean.ProConfigDiyBoxInfoVO;
import com.dt.idobox.bean.ToolBoxListVO;
import com.dt.idobox.body.BnrAdapter;
import com.dt.idobox.body.BoxAdapter;
import com.dt.idobox.body.IBoxManager;
import com.dt.idobox.body.IBoxView;
import com.dt.idobox.body.UserProjectActivity;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.global.IUtils;
import com.dt.idobox.mgr.ChannelMgr;
import com.dt.idobox.mgr.GGSManager;
import com.dt.idobox.noti.INotifiMgr;
import com.dt.idobox.task.CompareBoxData;
import com.dt.idobox.task.RqAppConfig;
import com.dt.idobox.task.RqBanr;
import com.dt.idobox.task.RqRateConfig;
import com.dt.idobox.task.RqSwitchConfig;
import com.dt.idobox.utils.DeviceUtil;
import com.dt.idobox.utils.FileHelper;
import com.dt.idobox.utils.HttpUtils;
import com.dt.idobox.utils.LogHelper;
import com.dt.idobox.utils.NetworkUtils;
import com.dt.idobox.utils.PackageUtils;
import com.dt.idobox.utils.SerializableUtils;
import com.dt.idobox.utils.TimeUtil;
import com.dt.idobox.view.AutoScrollViewPager;
import com.dt.idobox.weekday.IWDNotification;
import com.google.gson.Gson;
import com.vallelia.autoupdate.a_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SSPelf implements View.OnClickListener, BnrAdapter.OnBannerClickDownloadListener {

	/**
	 * Intent actions that jump2BoxActivity sets on the box intent to choose the opening tab;
	 * jump2ToolAboutActivity uses ACTION_TAB_ABOUT.
	 */
	public static final String ACTION_TAB_FIRST = "action_tab_first";
	public static final String ACTION_TAB_SECOND = "action_tab_second";
	public static final String ACTION_TAB_ABOUT = "action_tab_about";
	public static final int JUMP_INNER_APP = 0;
	public static final int JUMP_FROM_NOTIFCATION = 1;

	/**
	 * Written by changeTabBtnState and read by load, the request tasks, logicListViewVisible and
	 * adapterNotifyForInstall to decide which list the adapter holds; in mode 3 load still gives
	 * the adapter the tab-1 list.
	 */
	public int mCurTABMode = 1;// 当前tab：1推荐应用，2必备应用，3关于/反馈
	/**
	 * Rows produced by resetList, each holding up to three apps; refreshes replace the list object
	 * rather than change it.
	 */
	ArrayList<ToolBoxListVO> mTab1List = new ArrayList<ToolBoxListVO>();
	public ArrayList<ToolBoxListVO> mTab2List = new ArrayList<ToolBoxListVO>();
	private RelativeLayout mIListLayout;
	private ListView mIListView;
	private RelativeLayout mTitleLayout;
	/**
	 * Shared by the request tasks to parse the server responses into value objects.
	 */
	public Gson mGson = new Gson();
	/**
	 * Receives unread-marker updates; passed to each CompareBoxData task and called directly by
	 * the setting button.
	 */
	public BoxMsgChangeListener msgChangeListener;

	ClipboardManager clipboard = null;

	private RelativeLayout mBoxLayout;

	private TextView fb_txt;

	/**
	 * 尝试改变Tab列表的按钮的callBack
	 */
	BoxAdapter.ChangeTabCallBack mCallback = new BoxAdapter.ChangeTabCallBack() {

		/**
		 * 修改Tab列表的使用中tab
		 */
		@Override
		public void changeUserNowList() {
			// Routes to changeTabListData, which only changes the adapter's title for tab 1 and
			// calls changeAppsList.
			changeTabListData(1);
		}

		/**
		 * 修改tab列表的必备精品
		 */
		@Override
		public void changeMustInstallList() {
			changeTabListData(2);
		}

		@Override
		public void changeAppsList() {

		}

		@Override
		public void changeAppsListForStatusChanged(int caseStatePos/*
																 * 哪一个应用发生了状态改变
																 */) {

		}
	};

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	public static volatile SSPelf instance;
	Context mContext;
	BoxAdapter mBoxAdapter;
	private LinearLayout mLogoLayout;
	private TextView more_name_text, more_info_dlmgr_name_txt, aboutName,
			aboutInfo, updataName, fbName;
	private RelativeLayout more_layout;
	private ImageView more_app_icon;
	private RelativeLayout updata_ry, more_info_dlmgr_ry, version_ry, fb_ry;
	private LinearLayout more_info_ly;
	public static AutoUpdater autoupdater;
	a_2 mAutoUpdate;
	private IBoxView mIBoxView;
	private ImageView feedback_icon_img;
	private TextView tab_2_txt;
	private LinearLayout tab_2_layout;
	private ImageView tab_2_icon_img;
	private TextView tab_1_txt;
	private LinearLayout tab_1_layout;
	private ImageView tab_1_icon_img;
	RelativeLayout mBannerLayout;
	private LinearLayout mQQgroupLayout;

	private LinearLayout mWeiXingroup_Layout;

	private RelativeLayout mSoundSwitchLayout;

	private RelativeLayout mShockSwitchLayout;

	private Button mRetryBtn;
	private Button mSettingBtn;

	private ProgressBar mBoxPro;
	private LinearLayout feedback_layout;
	private int mBoxBg;
	TextView mQQText, mWeiXinText;
	ImageView mShockImg, mSoundImg;
	private RelativeLayout mUserProjectLayout;
	private Button mUserProjectCheck;
	private TextView mUserProjectText;
	Dialog mDialog;

	/**
	 * Performs a banner's click on the matching list cell once that row is on screen, scrolling
	 * and retrying every 500 ms until it is.
	 */
	private class DownloadWhenAlreadyPositioned implements Runnable {

		private Position mPosition;
		private int clickType = 0;

		public DownloadWhenAlreadyPositioned(Position mPosition, int clickType) {
			this.mPosition = mPosition;
			this.clickType = clickType;
		}

		@Override
		public void run() {
			// Checks that the target row lies between the first and last visible adapter positions
			// before it reaches for the row's child view.
			if (mIListView.getFirstVisiblePosition() <= mPosition.position
					&& mPosition.position <= mIListView
							.getLastVisiblePosition()) {
				// The banner header occupies adapter position 0, so row r sits at adapter position
				// r+1; with row 4 and first visible 2, the child index is 4 - 2 + 1 = 3.
				int position = mPosition.position
						- mIListView.getFirstVisiblePosition() + 1;
				BoxAdapter.Holder holder = (BoxAdapter.Holder) mIListView.getChildAt(position)
						.getTag();
				// Click type 0 sets the adapter's static flag before the cell click, so the
				// adapter can tell the click came from a banner.
				switch (clickType) {
				case 0:
					BoxAdapter.sIsFromBnrClick = true;
					break;
				}

				// The inner index picks one of the row's three cells; any other value clicks
				// nothing but still re-enables banner clicks below.
				switch (mPosition.innderPosition) {
				case 0:
					holder.layout_1.performClick();
					break;
				case 1:
					holder.layout_2.performClick();
					break;
				case 2:
					holder.layout_3.performClick();
					break;
				}
				// Re-opens the gate that onBannerClickDownload closed, so the next banner tap is
				// accepted.
				isBannerClickHandled = true;
			} else {
				// The row is off screen: scroll to it and schedule a fresh attempt, which repeats
				// for as long as the row stays invisible.
				mIListView.setSelection(mPosition.position);
				new Handler().postDelayed(
						new DownloadWhenAlreadyPositioned(mPosition, clickType),
						500);
			}

		}
	}

	/**
	 * banner点击可能存在的一些问题，如：快速点击banner；滑动banner至同一位置的过程中不停的在点击banner
	 * 
	 * 增加此变量，若为false，则表明当前的点击事件不合法
	 */
	private boolean isBannerClickHandled = true;

	/**
	 * Log tag passed to LogHelper when a banner app is found in neither list.
	 */
	private String TAG = "DoToolsBox";

	/**
	 * Moves work from background tasks to the thread that built this object: 1 refreshes the list,
	 * 2 shows the network-error toast, 3 shows the banner from the JSON in msg.obj, and 4 hides
	 * the banner. It overrides dispatchMessage, so messages are handled there rather than in
	 * handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mBoxAdapter != null) {
					mBoxAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				Toast.makeText(mContext,
						mContext.getString(R.string.ido_network_unusual),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (mBannerLayout != null) {
					mBannerLayout.setVisibility(View.VISIBLE);
				}
				// Message 3 must carry the banner JSON array as a String; showToolBoxBanner parses
				// it.
				final String json = (String) msg.obj;
				showToolBoxBanner(json);
				if (mBoxAdapter != null) {
					mBoxAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				if (mBannerLayout != null) {
					mBannerLayout.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	/**
	 * Locates an app as its row index in a tab list plus its index inside that row's data, which
	 * is 0 to 2.
	 */
	static class Position {
		int position;
		int innderPosition;

		public Position(int position, int innderPosition) {
			this.position = position;
			this.innderPosition = innderPosition;
		}
	}

	/**
	 * 获取当前showbox的实例
	 * 
	 * @param context
	 * @return
	 */
	public static SSPelf getInstance(Context context) {
		// The check is repeated under the lock so two threads cannot both construct an instance;
		// the context from the first call is kept and later contexts are ignored.
		if (instance == null) {
			synchronized (SSPelf.class) {

				if (instance == null) {
					instance = new SSPelf(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the context and sets the server URL version from it; views come later from
	 * getBoxView.
	 */
	public SSPelf(Context context) {
		super();
		this.mContext = context;
		IUtils.initBoxServerUrlVersion(mContext);
	}

	/**
	 * Must run before getBoxView, which inflates with mInflater and sizes views from the screen
	 * size set here.
	 */
	public void initPlatform() {
		IUtils.initImageLoaderConfig(mContext);
		INotifiMgr.mkSurePosition(mContext);
		DownloadService.getDownloadManager(mContext);
		// Copies the cache limits and the channel into static Constants, where resetList's channel
		// filter reads UMENGCHANNEL.
		Constants.CACHEAPKSIZE = GlobalConfigMgr.getCacheAPKDirSize(mContext);
		Constants.CACHEAPKTIME = GlobalConfigMgr.getCacheAPKTime(mContext);
		Constants.UMENGCHANNEL = ChannelMgr.getUmengChannel(mContext);
		IUtils.initScreenSize(mContext);// 初始化屏幕
		// getBoxView and getHeadView inflate with this; it stays null until initPlatform runs.
		mInflater = LayoutInflater.from(mContext);
		initRq();
		IWDNotification.showWeekDayNoti(mContext);
	}

	/**
	 * Starts the app and switch configuration requests in parallel on the thread pool, then checks
	 * whether the rating configuration is needed.
	 */
	private void initRq() {
		new RqAppConfig(mContext).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		new RqSwitchConfig(mContext).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		rqRankForMarket();
	}

	/**
	 * Builds a new IBoxView on every call and rebinds all view fields to it, so views from an
	 * earlier call stop receiving updates.
	 */
	public IBoxView getBoxView() {
		mIBoxView = new IBoxView(mContext);
		mIListLayout = mIBoxView.getIListLayout();
		mIListView = mIBoxView.getIListView();
		mBoxLayout = mIBoxView.getBoxLayout();
		mBoxLayout.setBackgroundResource(mBoxBg);
		mLogoLayout = mIBoxView.getLogoLayout();
		mTitleLayout = (RelativeLayout) mIBoxView
				.findViewById(R.id.title_layout);
		mSettingBtn = (Button) mIBoxView.findViewById(R.id.setting_btn);
		showTitle(mTitleLayout);
		mRetryBtn = mIBoxView.getmRetryBtn();
		mBoxPro = mIBoxView.getBoxPro();
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		mIListView.addHeaderView(getHeadView());
		mBoxAdapter = new BoxAdapter(mContext, mInflater);
		mBoxAdapter.setmCallback(mCallback);
		mIListView.setAdapter(mBoxAdapter);
		mDownloadCount = (TextView) mIBoxView
				.findViewById(R.id.more_info_dlmgr_info_text);
		mUserProjectCheck = (Button) mIBoxView
				.findViewById(R.id.ido_user_project_check);
		mUserProjectText = (TextView) mIBoxView
				.findViewById(R.id.ido_user_project_text);
		mUserProjectText.setText(Html.fromHtml(mContext
				.getString(R.string.ido_user_project_join)));
		mUserProjectCheck.setOnClickListener(this);
		mUserProjectText.setOnClickListener(this);
		// The button's drawable reflects the stored acceptance; setUserProject keeps it in line
		// later.
		mUserProjectCheck.setBackgroundResource(isUserProjectAccepted() ? R.drawable.ido_btn_join
				: R.drawable.ido_btn_not_join);

		mQQgroupLayout = (LinearLayout) mIBoxView
				.findViewById(R.id.QQgroup_Layout);
		mWeiXingroup_Layout = (LinearLayout) mIBoxView
				.findViewById(R.id.weixingroup_Layout);
		mSoundSwitchLayout = (RelativeLayout) mIBoxView
				.findViewById(R.id.sound_switch_layout);
		mSoundImg = (ImageView) mIBoxView.findViewById(R.id.sound_img);

		mShockSwitchLayout = (RelativeLayout) mIBoxView
				.findViewById(R.id.shock_switch_layout);
		mShockImg = (ImageView) mIBoxView.findViewById(R.id.shock_img);

		// Contact rows and the sound and shock switches are wired and shown only for one host
		// package name; for every other host they are hidden.
		if (mContext.getPackageName().equals("com.valvovo.calculators")) {
			mQQText = (TextView) mIBoxView.findViewById(R.id.QQNumText);
			mWeiXinText = (TextView) mIBoxView.findViewById(R.id.weChatNumText);
			mQQText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies a fixed account text to the clipboard under the label "myClipboard"
					// and confirms with a toast.
					clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(
							"myClipboard", 123456789 + ""));
					Toast.makeText(mContext, "复制QQ号成功，赶快粘贴去申请加入吧！",
							Toast.LENGTH_SHORT).show();
				}
			});
			mWeiXinText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText(
							"myClipboard", "demo_wechat_id"));
					Toast.makeText(mContext, "复制微信号成功，赶快粘贴去申请加入吧！",
							Toast.LENGTH_SHORT).show();
				}
			});
			mQQgroupLayout.setVisibility(View.VISIBLE);
			mWeiXingroup_Layout.setVisibility(View.VISIBLE);
			mSoundSwitchLayout.setVisibility(View.VISIBLE);
			mShockSwitchLayout.setVisibility(View.VISIBLE);
			// 比较震动开关的状态
			if (GlobalConfigMgr.getShock(mContext)) {
				mShockImg.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.switchopen_bg));
			}

			if (GlobalConfigMgr.getSound(mContext)) {
				mSoundImg.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.switchopen_bg));
			}
			// 设置震动开关点击事件
			mShockImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each toggle reads the stored value rather than the image, so the picture and
					// the stored preference flip together.
					boolean mShock = GlobalConfigMgr.getShock(mContext);
					if (mShock) {
						GlobalConfigMgr.setShock(mContext, false);
						mShockImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.bn_switch_bg));
					} else {
						mShockImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.switchopen_bg));
						GlobalConfigMgr.setShock(mContext, true);
					}
				}
			});
			// 设置铃声开关点击事件
			mSoundImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean mSound = GlobalConfigMgr.getSound(mContext);
					if (mSound) {
						GlobalConfigMgr.setSound(mContext, false);
						mSoundImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.bn_switch_bg));
					} else {
						mSoundImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.switchopen_bg));
						GlobalConfigMgr.setSound(mContext, true);
					}
				}
			});
		} else {
			mQQgroupLayout.setVisibility(View.GONE);
			mWeiXingroup_Layout.setVisibility(View.GONE);
			mSoundSwitchLayout.setVisibility(View.GONE);
			mShockSwitchLayout.setVisibility(View.GONE);
		}

		mUserProjectLayout = (RelativeLayout) mIBoxView
				.findViewById(R.id.user_project_layout);
		// INVISIBLE hides the agreement row but keeps its space in the layout.
		if (Constants.isShowUserProject) {
			mUserProjectLayout.setVisibility(View.VISIBLE);
		} else {
			mUserProjectLayout.setVisibility(View.INVISIBLE);
		}
		// Retry re-requests the app configuration and both tab lists, the second list even when
		// isShowTabSecond is false.
		mRetryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvaialble(mContext)) {
					mHandler.sendEmptyMessage(2);
					return;
				}
				// A failed fetch hid the list; the answer decides again.
				mIListView.setVisibility(View.VISIBLE);
				RqAppConfig rqAppCfg = new RqAppConfig(mContext);
				// executeOnExecutor exists only from Honeycomb on; earlier systems fall back to
				// execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					rqAppCfg.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					rqAppCfg.execute(new Void[] {});
				}
				new requestToolSearchTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new requestDiySearch().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					new requestDiySearch().execute(new Void[] {});
				}
			}
		});
		if (Constants.isGPVersion) {
			mSettingBtn.setVisibility(View.GONE);
		}
		mSettingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvaialble(mContext)) {
					IUtils.inflaterToast(mContext,
							mContext.getString(R.string.ido_network_unusual));
					return;
				}
				// Broadcasts the enable status (not in GP builds), then recomputes the unread
				// markers; any exception is only printed.
				try {
					if (!Constants.isGPVersion) {
						Intent intent = new Intent(INotifiMgr.NOTI_INTERNAL_ACTION);
						intent.putExtra(INotifiMgr.STATUS, INotifiMgr.ENABLE);
						mContext.sendBroadcast(intent);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new CompareBoxData(mContext, msgChangeListener)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[] {});
					} else {
						new CompareBoxData(mContext, msgChangeListener).execute(new Void[] {});
					}
					// The listener is told at once, without waiting for the CompareBoxData result.
					if (msgChangeListener != null) {
						msgChangeListener.onNewMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		more_layout = (RelativeLayout) mIBoxView
				.findViewById(R.id.ido_toolbox_info);
		more_name_text = (TextView) mIBoxView.findViewById(R.id.more_name);
		more_app_icon = (ImageView) mIBoxView.findViewById(R.id.more_icon);
		// The icon is square at one eighth of the screen height, so a 1920 px tall screen gives
		// 240 x 240 px.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) more_app_icon
				.getLayoutParams();
		lp.width = Constants.SCREEN_HEIGHT / 8;
		lp.height = Constants.SCREEN_HEIGHT / 8;
		more_app_icon.setLayoutParams(lp);
		more_app_icon.postInvalidate();
		more_info_ly = (LinearLayout) mIBoxView.findViewById(R.id.more_info);
		more_info_ly.postInvalidate();

		updata_ry = (RelativeLayout) mIBoxView.findViewById(R.id.more_info_updata_ry);
		more_info_dlmgr_ry = (RelativeLayout) mIBoxView.findViewById(R.id.more_info_dlmgr_ry);
		version_ry = (RelativeLayout) mIBoxView.findViewById(R.id.more_info_about_ry);
		fb_ry = (RelativeLayout) mIBoxView.findViewById(R.id.more_info_fb_ry);
		// 指南针和手电筒不显示反馈入口

		if (mContext.getPackageName().equals("com.ltt.compass")
				|| mContext.getPackageName().equals("com.valvovo.flashlight")) {
			fb_ry.setVisibility(View.INVISIBLE);
		} else {
			fb_ry.setVisibility(View.VISIBLE);
		}
		more_info_dlmgr_name_txt = (TextView) mIBoxView.findViewById(R.id.more_info_dlmgr_name);
		aboutName = (TextView) mIBoxView.findViewById(R.id.more_info_about_name);
		aboutInfo = (TextView) mIBoxView.findViewById(R.id.more_info_about_info_text);
		updataName = (TextView) mIBoxView.findViewById(R.id.more_info_updata_name);
		fbName = (TextView) mIBoxView.findViewById(R.id.more_info_fb_name);
		updata_ry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!NetworkUtils.isNetworkAvaialble(mContext)) {
					IUtils.inflaterToast(mContext,
							mContext.getString(R.string.ido_network_unusual));
				} else {
					mAutoUpdate = new a_2();
					// The cast requires mContext to be an Activity; a plain application context
					// would throw ClassCastException here.
					mAutoUpdate.a((Activity)mContext);
				}
			}
		});

		more_info_dlmgr_ry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the download manager through an implicit action; FLAG_ACTIVITY_NEW_TASK
				// lets a non-Activity context start it.
				Intent mIDownLoadManagerIntent = new Intent(
						"com.vallelia.downloadmanager");
				mIDownLoadManagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIDownLoadManagerIntent);
			}
		});

		version_ry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FloatingWindow.getInstance(mContext).showFWindow();
			}
		});

		fb_ry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the update row, this needs mContext to be an Activity.
				FeedBack.startFeedBack((Activity) mContext);
			}
		});

		fb_txt = (TextView) mIBoxView.findViewById(R.id.fb_txt);
		feedback_layout = (LinearLayout) mIBoxView
				.findViewById(R.id.feedback_layout);
		feedback_icon_img = (ImageView) mIBoxView.findViewById(R.id.feedback_icon);

		tab_1_txt = (TextView) mIBoxView.findViewById(R.id.app_txt);
		tab_1_layout = (LinearLayout) mIBoxView.findViewById(R.id.app_layout);
		tab_1_icon_img = (ImageView) mIBoxView.findViewById(R.id.app_icon);
		
		tab_2_txt = (TextView) mIBoxView.findViewById(R.id.must_app_txt);
		tab_2_layout = (LinearLayout) mIBoxView.findViewById(R.id.must_app_layout);
		tab_2_icon_img = (ImageView) mIBoxView.findViewById(R.id.must_app_icon);
		// The three tab buttons each take a third of the screen width, so 1080 px gives 360 px
		// each.
		tab_1_layout.getLayoutParams().width = Constants.SCREEN_WIDTH / 3;
		tab_2_layout.getLayoutParams().width = Constants.SCREEN_WIDTH / 3;
		feedback_layout.getLayoutParams().width = Constants.SCREEN_WIDTH / 3;

		// Picks the stored tab-1 title by locale; RequestProConfigDiyBoxInfoTask replaces and
		// re-stores it when the server answers.
		if (DeviceUtil.getLocalLanguage().contains("zh")) {
			tab_1_txt.setText(GlobalConfigMgr.getTab1TitleNameCN(mContext));
		} else {
			tab_1_txt.setText(GlobalConfigMgr.getTab1TitleNameEN(mContext));
		}

		if (!Constants.isShowFbBtn) {
			feedback_layout.setVisibility(View.GONE);
		} else {
			feedback_layout.setVisibility(View.VISIBLE);
		}

		// The feedback tab opens feedback and also switches the screen to mode 3, the "more"
		// panel.
		feedback_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBack.startFeedBack((Activity) mContext);
				mCurTABMode = 3;
				changeTabBtnState(3);
			}
		});

		if (Constants.isShowTabSecond) {
			tab_2_layout.setVisibility(View.VISIBLE);
		} else {
			tab_2_layout.setVisibility(View.GONE);
		}

		// Each tab click restyles the tabs, then rebuilds that tab's list from its cache file.
		tab_1_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTabBtnState(1);
				adapterNotifyForInstall();
			}
		});
		tab_2_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTabBtnState(2);
				adapterNotifyForInstall();
			}
		});

		return mIBoxView;
	}

	/**
	 * Does nothing until getBoxView has set mIListView; it shows the cached lists at once, starts
	 * the refreshes, styles the adapter and the panel, and requests the banner last.
	 */
	public void load() {
		if (mIListView != null) {
			mIListView.setVisibility(View.VISIBLE);
			// The tab bar appears only when the view allows it and the remote switch named "gjx"
			// is on.
			if (mIBoxView.getIsShowTabLayout()) {
				if (GGSManager.getSwitchStatus("gjx",
						mContext)) {
					mIBoxView.getTabLayout().setVisibility(View.VISIBLE);
				} else {
					mIBoxView.getTabLayout().setVisibility(View.GONE);
				}
			} else {
				mIBoxView.getTabLayout().setVisibility(View.GONE);
			}

			mTab1List = new ArrayList<ToolBoxListVO>();
			mTab2List = new ArrayList<ToolBoxListVO>();

			ToolBoxListVO toolVo = null;
			// Only this first cache read is inside a try; an exception while reading "diySearch"
			// below is not caught here.
			try {
				toolVo = (ToolBoxListVO) SerializableUtils
						.readSerializableFile("toolSearch", mContext);
				if (toolVo != null) {
					mTab1List.addAll(resetList(toolVo));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			ToolBoxListVO diyVo = (ToolBoxListVO) SerializableUtils
					.readSerializableFile("diySearch", mContext);
			if (diyVo != null) {
				mTab2List.addAll(resetList(diyVo));
			}

			// The tab-1 list is always refreshed from the network; the tab-2 list only when the
			// second tab is shown.
			new requestToolSearchTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

			if (Constants.isShowTabSecond) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new requestDiySearch().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				} else {
					new requestDiySearch().execute(new Void[] {});
				}
			}
			// With no cache at all, the logo stays visible until a request task hides it.
			if (toolVo == null && diyVo == null) {
				mLogoLayout.setVisibility(View.VISIBLE);
			}

			// 若两个list均长度为0 显示logo和重试按钮
			if (mTab1List != null && mTab1List.size() > 0
					|| mTab2List != null && mTab2List.size() > 0) {
				// Modes 1 and 3 both give the adapter the tab-1 list; mode 2 gives it the tab-2
				// list.
				switch (mCurTABMode) {
				case 1:
				case 3:
					mBoxAdapter.setmList(mTab1List);
					mBoxAdapter.changeTabAppsTitle(1);
					break;
				case 2:
					mBoxAdapter.setmList(mTab2List);
					mBoxAdapter.changeTabAppsTitle(2);
					break;
				}
				mLogoLayout.setVisibility(View.GONE);
			} else {
				mLogoLayout.setVisibility(View.VISIBLE);
				mRetryBtn.setVisibility(View.VISIBLE);
			}

			// Colours, images and the feedback listener are copied from the IBoxView into the
			// adapter on every load.
			mBoxAdapter.setItemBg(mIBoxView.getListItemBg());
			mBoxAdapter.setItemFontColor(mIBoxView.getListItemFontColor());
			mBoxAdapter.setTabTitleTextNormalColor(mIBoxView
					.getTabTitleTextNormalColor());
			mBoxAdapter.setTabTitleTextPressedColor(mIBoxView
					.getTabTitleTextPressedColor());
			mBoxAdapter.setFeedbackTextColor(mIBoxView.getFeedbackTextColor());
			mBoxAdapter.setFbClickListener(mIBoxView.getFeedbackOnClickListener());
			mBoxAdapter.setDefaultImgResId(mIBoxView.getDefaultImgResId());
			mBoxAdapter.setErrorImgResId(mIBoxView.getErrorImgResId());

			if (mBoxAdapter != null) {
				mBoxAdapter.notifyDataSetChanged();
			}

			fb_txt.setTextColor(mIBoxView.getBoxTitleTextColor());
			tab_1_txt.setTextColor(mIBoxView.getBoxTitleTextColor());

			more_name_text.setText(mIBoxView.getAppName());
			more_name_text.setTextColor(mIBoxView.getAppNameTextColor());
			more_name_text.setTextSize(mIBoxView.getAppNameTextSize());

			more_app_icon.setImageResource(mIBoxView.getLogoImg());

			more_info_dlmgr_ry.setBackgroundColor(mIBoxView.getAboutItemBg());
			updata_ry.setBackgroundColor(mIBoxView.getAboutItemBg());
			version_ry.setBackgroundColor(mIBoxView.getAboutItemBg());
			fb_ry.setBackgroundColor(mIBoxView.getAboutItemBg());

			aboutName
					.setText(mContext.getString(R.string.ido_versionname));
			aboutInfo.setText(mIBoxView.getAboutInfo());
			more_info_dlmgr_name_txt.setTextColor(mIBoxView
					.getAboutItemTextColor());
			aboutName.setTextColor(mIBoxView.getAboutItemTextColor());
			updataName.setTextColor(mIBoxView.getAboutItemTextColor());
			fbName.setTextColor(mIBoxView.getAboutItemTextColor());
			aboutInfo.setTextColor(mIBoxView.getAboutItemTextColor());

			more_info_dlmgr_name_txt.setTextSize(mIBoxView.getInfoTextSize());
			aboutName.setTextSize(mIBoxView.getInfoTextSize());
			updataName.setTextSize(mIBoxView.getInfoTextSize());
			fbName.setTextSize(mIBoxView.getInfoTextSize());
			aboutInfo.setTextSize(mIBoxView.getInfoTextSize());
			// The banner request runs last; its JSON comes back through mHandler as message 3 or
			// 4.
			initBanrData();
		}
	}

	@Override
	public void onClick(View v) {
		// An unaccepted agreement is accepted directly without a dialog. An accepted one opens the
		// dialog, whose confirm leaves the programme.
		if (v == mUserProjectCheck) {
			if (isUserProjectAccepted()) {
				showUserProjectDialog(null);
			} else {
				setUserProject(true);
			}
		} else if (v == mUserProjectText) {
			Intent intent = new Intent(mContext, UserProjectActivity.class);
			mContext.startActivity(intent);
		}

	}

	/**
	 * 显示用户使用协议Dialog
	 * 
	 * @param callBack
	 */
	public void showUserProjectDialog(final userProjectCallBack callBack) {
		// Builds the dialog from a custom layout; both buttons cancel it, and any failure while
		// building is only printed.
		try {
			final AlertDialog dialog = new AlertDialog.Builder(mContext)
					.create();
			dialog.show();
			dialog.setContentView(R.layout.ido_user_project_dialog);
			Button denyButton = (Button) dialog
					.findViewById(R.id.ido_user_project_deny);
			Button confirmButton = (Button) dialog
					.findViewById(R.id.ido_user_project_confirm);
			confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Confirm stores the agreement as not accepted; callBack may be null,
							// as it is when onClick opens this dialog.
							dialog.cancel();
							setUserProject(false);
							if (callBack != null) {
								callBack.confim();
							}
						}
					});

			denyButton.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.cancel();
							if (callBack != null) {
								callBack.cannel();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户时候接受用户协议
	 * 
	 * @param aaccpet
	 */
	public void setUserProject(boolean aaccpet) {
		// Stored under key "accept" in the private "user_project" preferences; apply writes to
		// disk in the background.
		SharedPreferences preferences = mContext.getSharedPreferences(
				"user_project", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("accept", aaccpet).apply();
		if (aaccpet) {
			if (mUserProjectCheck != null) {
				mUserProjectCheck.setBackgroundResource(R.drawable.ido_btn_join);
			}
		} else {
			if (mUserProjectCheck != null) {
				mUserProjectCheck
						.setBackgroundResource(R.drawable.ido_btn_not_join);
			}
		}
	}

	/**
	 * 询问用户是否同意用户协议了
	 * 
	 * @return
	 */
	public boolean isUserProjectAccepted() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"user_project", Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install counts as not accepted.
		return preferences.getBoolean("accept", false);
	}

	/**
	 * 根据当前列表中的数据判断，listview是否需要屏蔽
	 */
	public void logicListViewVisible() {
		// Only ever hides the list when the current tab's rows are empty; it never shows the list
		// again, and mode 3 is ignored.
		switch (mCurTABMode) {
		case 1:
			if (mTab1List == null || mTab1List.size() == 0) {
				mIListView.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (mTab2List == null || mTab2List.size() == 0) {
				mIListView.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Lets a caller of showUserProjectDialog learn which button was pressed.
	 */
	public interface userProjectCallBack {

		void confim();

		void cannel();

	}

	public void initBanrData() {
		// RqBanr reports back through mHandler, so this call returns before the banner data
		// arrives.
		new RqBanr(mContext, mHandler).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * 根据版本显示title
	 * 
	 * @param view
	 */
	private void showTitle(View view) {
		try {
			// The title bar shows only when the notification switch is off; any exception is
			// printed and the visibility is left as it was.
			if (!INotifiMgr.getNotifiSwitch()) {/* 无通知栏 */

				view.setVisibility(View.VISIBLE);
			} else {/* 有通知栏 */

				view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One indicator per banner page; showToolBoxBanner sizes this array before initPointView fills
	 * it.
	 */
	ImageView[] mPointImg;

	private TextView mDownloadCount;

	private LayoutInflater mInflater;

	private LinearLayout mPagesPointLayout;

	private AutoScrollViewPager mBnrView;

	private BnrAdapter mBnrAdapter;

	/**
	 * 初始化point
	 */
	private void initPointView(int max) {
		// Clears the old dots and adds max new ones, the first drawn as selected.
		clearPagesPoint();
		for (int i = 0; i < max; i++) {
			addPagePoints(i, new ImageView(mContext));
		}
	}

	@SuppressWarnings("deprecation")
	private void addPagePoints(int position, ImageView point) {

		try {
			ImageView point1 = new ImageView(mContext);

			if (position == 0) {

				point1.setBackgroundResource(R.drawable.point_selected);
			} else {

				point1.setBackgroundResource(R.drawable.point_normal);
			}
			mPagesPointLayout.addView(point1);

			// Relies on mPointImg having at least position + 1 slots, which showToolBoxBanner sets
			// before calling initPointView.
			mPointImg[position] = point1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空原来布局内容
	 */
	private void clearPagesPoint() {
		if (mPagesPointLayout != null) {
			mPagesPointLayout.removeAllViews();
		}
	}

	
	/**
	 * Parses the banner JSON array, rebuilds the dots and the adapter, and starts cycling
	 * auto-scroll; it does nothing while no box view exists.
	 */
	final void showToolBoxBanner(String json) {
		if (mIBoxView != null) {
			JSONArray array;
			try {
				array = new JSONArray(json);
				// The array must be sized before initPointView, because addPagePoints stores each
				// dot into it.
				mPointImg = new ImageView[array.length()];
				initPointView(array.length());
				mBnrView.setVisibility(View.VISIBLE);
				mBnrAdapter = new BnrAdapter(array, mContext);
				mBnrAdapter.setOnBannerClickListener(this);
				mBnrView.setAdapter(mBnrAdapter);
				mBnrView.startAutoScroll(5000);
				mBnrView.setCycle(true);
				mBnrView.setScrollDurationFactor(3);
				mBnrView.setInterval(3000);
				mBnrView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// 当滑动状态改变时调用
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					// 当前页面被滑动时调用
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						// onPageScrolled fires many times during one swipe; analysisBannerShow
						// reports each page only once.
						analysisBannerShow(arg0);
					}

					// 当新的页面被选中时调用
					@Override
					public void onPageSelected(int arg0) {
						// Every dot is set selected and then all but arg0 are reset, so only the
						// dot of the selected page ends up marked.
						for (int i = 0; i < mPointImg.length; i++) {
							mPointImg[i]
									.setBackgroundResource(R.drawable.point_selected);
							if (arg0 != i) {
								mPointImg[i]
										.setBackgroundResource(R.drawable.point_normal);
							}
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 记录每个banner是否已统计过展示
	 */
	private boolean[] statisticHelper;

	/**
	 * Re-arms the once-per-banner reporting with a fresh all-false array; with no banner data the
	 * old array stays.
	 */
	public void resetStatisticBannerHelper() {
		if (mBnrAdapter != null && mBnrAdapter.getDataCount() > 0) {
			statisticHelper = new boolean[mBnrAdapter.getDataCount()];
		}
	}

	/**
	 * 分析banner的展示行为
	 * 
	 * @param position
	 */
	public synchronized void analysisBannerShow(final int position) {

		// The array is created lazily at the banner count; synchronized keeps two callers from
		// creating it twice.
		if (statisticHelper == null) {
			statisticHelper = new boolean[mBnrAdapter.getDataCount()];
		}
		if (!statisticHelper[position]) {

			statisticHelper[position] = true;

			// The event name joins the host package, the fixed infix and the banner's package, as
			// in "com.host_ibox_scroll_banner_show_com.app".
			AnalyticsOne
					.getInstance(mContext)
					.capture(
							mContext.getPackageName()
									+ "_ibox_scroll_banner_show_"
									+ mBnrAdapter.getPackageNameByPosition(position),
							1, 2);
		}
	}

	/**
	 * 切换List
	 * 
	 * @param i
	 */
	final void changeTabListData(int i) {
		// Case 1 only changes the adapter title; case 2 also restyles the tab buttons. Neither
		// changes mCurTABMode or the adapter's list.
		switch (i) {
		case 1:
			mBoxAdapter.changeTabAppsTitle(1);
			mCallback.changeAppsList();
			break;
		case 2:
			mBoxAdapter.changeTabAppsTitle(2);
			mCallback.changeAppsList();
			tab_1_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			tab_1_icon_img.setBackgroundResource(R.drawable.ido_recommend_app_normal);
			tab_2_layout.setBackgroundResource(R.drawable.ido_top_banner_pressed);
			tab_2_icon_img.setBackgroundResource(R.drawable.ido_beautify_pressed);
			break;
		default:

			break;
		}
	}

	/**
	 * 如果是标签栏即显示appLsiLay出来
	 */
	public void showListLayout() {
		// Any exception here, including one thrown when no view exists, is swallowed silently.
		try {
			if (mIBoxView != null)
				mIBoxView.getTabLayout().setVisibility(View.VISIBLE);
			changeTabBtnState(1);
		} catch (Exception e) {

		}
	}

	/**
	 * 切换功能栏的布局
	 * 
	 * @param tab
	 */
	final void changeTabBtnState(int tab) {
		// Sets the mode, switches between the list and the "more" panel, and restyles all three
		// tab buttons; values other than 1 to 3 change nothing.
		switch (tab) {
		case 1:
			mCurTABMode = 1;
			mIListLayout.setVisibility(View.VISIBLE);
			more_layout.setVisibility(View.GONE);
			tab_1_layout.setBackgroundResource(R.drawable.ido_top_banner_pressed);
			tab_1_icon_img.setBackgroundResource(R.drawable.ido_recommend_app_pressed);
			tab_2_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			tab_2_icon_img.setBackgroundResource(R.drawable.ido_beautify_normal_black);
			feedback_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			feedback_icon_img.setBackgroundResource(R.drawable.ido_feedback_normal);
			break;
		case 2:
			mCurTABMode = 2;
			mIListLayout.setVisibility(View.VISIBLE);
			more_layout.setVisibility(View.GONE);
			tab_1_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			tab_1_icon_img.setBackgroundResource(R.drawable.ido_recommend_app_normal);
			tab_2_layout.setBackgroundResource(R.drawable.ido_top_banner_pressed);
			tab_2_icon_img.setBackgroundResource(R.drawable.ido_beautify_pressed);
			feedback_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			feedback_icon_img.setBackgroundResource(R.drawable.ido_feedback_normal);
			break;
		case 3:
			mCurTABMode = 3;
			mIListLayout.setVisibility(View.GONE);
			more_layout.setVisibility(View.VISIBLE);
			// Entering mode 3 refreshes the shown number of entries in the download manager.
			int downListCount = DownloadService.getDownloadManager(mContext)
					.getDownloadInfoListCount();
			mDownloadCount.setText(String.valueOf(downListCount));
			feedback_layout.setBackgroundResource(R.drawable.ido_top_banner_pressed);
			feedback_icon_img.setBackgroundResource(R.drawable.ido_feedback_pressed);
			tab_1_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			tab_1_icon_img.setBackgroundResource(R.drawable.ido_recommend_app_normal);
			tab_2_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
			tab_2_icon_img.setBackgroundResource(R.drawable.ido_beautify_normal_black);
			break;
		}
	}

	/**
	 * 获取头部视图
	 * 
	 * @return
	 */
	private View getHeadView() {
		// Inflated with no parent, because the view becomes a ListView header; the banner is
		// screen-wide and width/4.5 tall, so 1080 px gives 240 px.
		View contentView = mInflater.inflate(R.layout.ido_toolbox_banner, null);
		mBnrView = (AutoScrollViewPager) contentView.findViewById(R.id.banner);
		mBnrView.getLayoutParams().width = Constants.SCREEN_WIDTH;
		mBnrView.getLayoutParams().height = (int) (Constants.SCREEN_WIDTH / 4.5f);
		mBannerLayout = (RelativeLayout) contentView
				.findViewById(R.id.banner_layout);
		mPagesPointLayout = (LinearLayout) contentView
				.findViewById(R.id.pages_point_layout);

		return contentView;
	}

	/**
	 * Changes searchVO.data in place, setting install and update flags, moving installed apps to
	 * the end and dropping channel-hidden apps, then groups the rest into rows of three. It
	 * returns null when the input or its data is null; after an exception it returns whatever rows
	 * were built so far.
	 */
	private ArrayList<ToolBoxListVO> resetList(ToolBoxListVO searchVO) {
		if (searchVO == null || searchVO.data == null) {
			return null;
		}
		ToolBoxListVO groupVO = null;
		ArrayList<ToolBoxListVO> tempList = new ArrayList<ToolBoxListVO>();
		groupVO = new ToolBoxListVO();
		groupVO.data = new ArrayList<>();
		try {
			for (int i = 0; i < searchVO.data.size(); i++) {
				// The flags are recomputed on every call, so a fresh cache read reflects installs
				// made since the last rebuild.
				if (PackageUtils.isAppInstalled(mContext,
						searchVO.data.get(i).packageName)) {
					searchVO.data.get(i).isInstall = true;
				} else {
					searchVO.data.get(i).isInstall = false;
				}
				if (IUtils.isNewUpdate(mContext,
						searchVO.data.get(i).packageName,
						searchVO.data.get(i).versionCode)) {
					searchVO.data.get(i).isUpdate = true;
				} else {
					searchVO.data.get(i).isUpdate = false;
				}

			}

			// 已安装的应用移到末尾：有更新的在前，其余在后
			ArrayList tempListA = new ArrayList<>();
			ArrayList tempListB = new ArrayList<>();
			ArrayList tempListC = new ArrayList<>();

			// Apps not installed keep their order at the front, followed by installed apps with an
			// update, then the other installed apps; [A(installed, update), B, C(installed), D]
			// becomes [B, D, A, C].
			for (int j = 0; j < searchVO.data.size(); j++) {
				if (searchVO.data.get(j).isInstall) {
					if (searchVO.data.get(j).isUpdate) {
						tempListB.add(searchVO.data.get(j));
					} else {
						tempListC.add(searchVO.data.get(j));
					}
					tempListA.add(searchVO.data.get(j));
				}
			}
			searchVO.data.removeAll(tempListA);// 移除
			if (tempListB.size() > 0) {
				searchVO.data.addAll(tempListB);// 重加
			}
			if (tempListC.size() > 0) {
				searchVO.data.addAll(tempListC);// 重加
			}
			
			
			//按渠道过滤：extInfo1_extField1为0时extInfo1为可显示的渠道，否则extInfo1为需隐藏的渠道
			ArrayList tempListD = new ArrayList<>();
			// contains is a substring test; an empty channel or an empty extInfo1 keeps the app.
			// With extField1 0, extInfo1 "a,b" and channel "c", the app is removed. A null
			// extInfo3 takes the hide-list branch.
			for(int k = 0; k < searchVO.data.size(); k++){
				if(searchVO.data.get(k).extInfo3 != null && searchVO.data.get(k).extInfo3.extInfo1_extField1 == 0){
					if(!TextUtils.isEmpty(Constants.UMENGCHANNEL) && !TextUtils.isEmpty(searchVO.data.get(k).extInfo1)){
						if(!searchVO.data.get(k).extInfo1.contains(Constants.UMENGCHANNEL)){
							tempListD.add(searchVO.data.get(k));
						}
					}
				}else if(!TextUtils.isEmpty(Constants.UMENGCHANNEL) && 
						!TextUtils.isEmpty(searchVO.data.get(k).extInfo1) && searchVO.data.get(k).extInfo1.contains(Constants.UMENGCHANNEL)){
					
					tempListD.add(searchVO.data.get(k));
				}
			}
			searchVO.data.removeAll(tempListD);

			// A row is closed after every third app and the open row is added at the last index,
			// so 7 apps give rows of 3, 3 and 1.
			for (int i = 0; i < searchVO.data.size(); i++) {
				groupVO.data.add(searchVO.data.get(i));
				if ((i + 1) % 3 == 0 && i != 0) {
					tempList.add(groupVO);
					groupVO = new ToolBoxListVO();
					groupVO.data = new ArrayList<>();
				}
				if (i == searchVO.data.size() - 1) {
					tempList.add(groupVO);
				}
			}
			// 如果最后一个列表的数据为空，则移除
			if (tempList.size() > 0
					&& tempList.get(tempList.size() - 1).data != null
					&& tempList.get(tempList.size() - 1).data.size() == 0) {
				tempList.remove(tempList.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tempList;
	}

	/**
	 * 配置市场评分的的请求
	 */
	public void rqRankForMarket() {
		// Requests the rating configuration only when the user has not rated and no rating alert
		// was shown on the current day; the current time is passed in seconds.
		boolean isRank = GlobalConfigMgr.getIsRank(mContext);
		long lastRankAlertTime = GlobalConfigMgr.getLastRankAlertTime(mContext);
		boolean isToday = TimeUtil.checkSameDay(lastRankAlertTime,
				System.currentTimeMillis() / 1000);
		if (!isRank && !isToday) {
			new RqRateConfig(mContext).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}

	}

	/**
	 * 跳转至showbox的指定tab
	 * 
	 * @param boxType
	 */
	public void jump2BoxActivity(int boxType) {
		// FLAG_ACTIVITY_NEW_TASK lets this start the box from a non-Activity context.
		Intent boxIntent = IBoxManager.getBoxIntent(boxType, mContext);
		boxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(boxIntent);
	}

	/**
	 * 跳转指定的box，并指定跳转的标题，跳转后定位的指定的tab
	 * 
	 * @param boxType
	 * @param IBoxTab
	 * @param toolBoxTitleName
	 * @param toolBoxIconId
	 * @param hideSetting
	 */
	public void jump2BoxActivity(int boxType, String IBoxTab,
			String toolBoxTitleName, int toolBoxIconId,
			boolean hideSetting) {
		// The tab travels as the intent action; appName is added only when given, and the
		// two-argument overload passes icon id -1 and hideSetting false.
		Intent boxIntent = IBoxManager.getBoxIntent(boxType, mContext);
		if (toolBoxTitleName != null) {
			boxIntent.putExtra("appName", toolBoxTitleName);
		}
		boxIntent.putExtra("iconId", toolBoxIconId);
		boxIntent.putExtra("hideSetting", hideSetting);
		boxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boxIntent.setAction(IBoxTab);
		mContext.startActivity(boxIntent);
	}

	public void jump2BoxActivity(int boxType, String IBoxTab) {
		this.jump2BoxActivity(boxType, IBoxTab, null, -1, false);
	}

	/**
	 * 跳转至默认的关于界面
	 */
	public void jump2ToolAboutActivity() {
		// Opens box type 0 on its about tab.
		jump2BoxActivity(0, ACTION_TAB_ABOUT);
	}

	@Override
	public void onBannerClickDownload(String packageName, int clickType) {
		// The gate stays closed until DownloadWhenAlreadyPositioned clicks the cell, so taps that
		// arrive meanwhile are dropped.
		if (isBannerClickHandled) { // 若当前的点击可用则使他不可用
			isBannerClickHandled = false;
			// Marks which list matched: 1 for the tab-1 list, searched first, and 0 for the tab-2
			// list, searched only on a miss.
			int position = 1;
			Position fromWhich = getPositionByPackageName(mTab1List,
					packageName);

			if (fromWhich == null) {
				fromWhich = getPositionByPackageName(mTab2List, packageName);
				position = 0;
			}

			if (fromWhich == null) { // 若两个列表都不存在该应用，则打印log
				LogHelper.e(TAG, "banner上的应用不存在于当前的推荐列表中或者必备列表中");
				isBannerClickHandled = true;
			} else { // 若存在，则立即下载
				if (position == 0) { // 如果在必备列表中存在，切换至必备列表
					// performClick runs the tab's listener, which switches the mode and rebuilds
					// that list from its cache before the scroll below.
					tab_2_layout.performClick();
				} else { // 切换至推荐列表
					tab_1_layout.performClick();
				}

				Toast.makeText(mContext,
						mContext.getString(R.string.ido_wait_for_init),
						Toast.LENGTH_SHORT).show();
				// Scrolls first and clicks 500 ms later, giving the list time to lay out the
				// target row.
				mIListView.setSelection(fromWhich.position); // 先定位至检索到的position
				new Handler().postDelayed(new DownloadWhenAlreadyPositioned(
						fromWhich, clickType), 500); // 开始执行点击
			}
		}
	}

	/**
	 * 根据packagename到列表中获取字段组成的索引
	 * 
	 * @param mTab1List
	 *            指定列表中检索
	 * @param packageName
	 *            需要检索的应用的包名
	 * 
	 * @return index在list中的position，及其在innerlist中的position
	 */
	public Position getPositionByPackageName(ArrayList<ToolBoxListVO> mTab1List,
			String packageName) {

		// Linear scan that returns the first match; each app's packageName must be non-null, since
		// equals is called on it. The parameter hides the field of the same name.
		for (int i = 0; i < mTab1List.size(); i++) { // 遍历list字段
			ToolBoxListVO obj = mTab1List.get(i);
			for (int i1 = 0; i1 < obj.data.size(); i1++) {
				if (obj.data.get(i1).packageName.equals(packageName)) { // 检索到所有字段的数据之后判断包名相等
					return new Position(i, i1); // 相等直接返回
				}
			}
		}
		return null;
	}

	/**
	 * Fetches the second tab's title information, stores the titles in Constants, downloads the
	 * icon when a URL is given, and serializes the result; onPostExecute shows and persists the
	 * title for the current locale.
	 */
	class RequestProConfigDiyBoxInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String resultDiyBoxInfo = HttpUtils
						.commonGet(
								mContext,
								Constants.SERVER
										+ "service/proConfig.do?code=DIYBOX_INFO&pkg="
										+ mContext.getPackageName());
				ProConfigDiyBoxInfoVO voDiyBoxInfo = mGson.fromJson(
						resultDiyBoxInfo, ProConfigDiyBoxInfoVO.class);
				// A response without data or DIYBOX_INFO throws here, and the catch below only
				// prints it.
				if (voDiyBoxInfo != null) {
					Constants.TAB_chTitle = voDiyBoxInfo.data.DIYBOX_INFO.chTitle;
					Constants.TAB_enTitle = voDiyBoxInfo.data.DIYBOX_INFO.enTitle;
					Constants.TAB_subEnTitle = voDiyBoxInfo.data.DIYBOX_INFO.subEnTitle;
					if (!TextUtils.isEmpty(voDiyBoxInfo.data.DIYBOX_INFO.icon)) {
						FileHelper.downFile(voDiyBoxInfo.data.DIYBOX_INFO.icon,
								Constants.ICONDIR,
								IUtils.getIconNameByUrl(voDiyBoxInfo.data.DIYBOX_INFO.icon));
					}

					SerializableUtils.inputSerializableFile(Constants.IBOXDIR,
							voDiyBoxInfo, "proconfigdiyboxinfo");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Applies whatever the Constants titles hold at this point, whether or not this run's
			// fetch succeeded.
			if (mBoxAdapter != null) {
				if (DeviceUtil.getLocalLanguage().contains("zh")) {
					tab_1_txt.setText(Constants.TAB_chTitle);
					GlobalConfigMgr.setTab1TitleNameCN(mContext,
							Constants.TAB_chTitle);
				} else {
					tab_1_txt.setText(Constants.TAB_enTitle);
					GlobalConfigMgr.setTab1TitileNameEN(mContext,
							Constants.TAB_enTitle);
				}

				mBoxAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Fetches the second tab's list; an empty response or a failed request yields null.
	 */
	class requestDiySearch extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String result = HttpUtils.commonGet(mContext, Constants.SERVER
						+ "service/diySearch.do?pkg=" + mContext.getPackageName());
				// 判断返回值不为空
				if (!TextUtils.isEmpty(result)) {
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The title-information request starts after every list fetch, including a failed
				// one.
				new RequestProConfigDiyBoxInfoTask().execute();
				// Gson returns null for null input, so a failed fetch skips the update but still
				// reaches the visibility check.
				ToolBoxListVO searchVO = mGson.fromJson(result,
						ToolBoxListVO.class);
				if (searchVO != null && searchVO.data != null) {
					// The cache is written before resetList reorders and filters searchVO.data in
					// memory.
					SerializableUtils.inputSerializableFile(searchVO,
							"diySearch", mContext);
					mTab2List = new ArrayList<ToolBoxListVO>();
					mTab2List.addAll(resetList(searchVO));
					// The adapter is switched only when tab 2 is showing; otherwise the new rows
					// wait in mTab2List.
					if (mCurTABMode == 2) {
						mBoxAdapter.setmList(mTab2List);
						mBoxAdapter.notifyDataSetChanged();
						mLogoLayout.setVisibility(View.GONE);
					}
				}
				if (mCurTABMode == 2) {
					logicListViewVisible();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the tab-1 list, showing the progress bar until the answer arrives.
	 */
	class requestToolSearchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			if (mBoxPro != null) {
				mBoxPro.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String result = HttpUtils.commonGet(mContext, Constants.SERVER
						+ "service/toolSearch.do?pkg=" + mContext.getPackageName());
				// 判断返回值不为空
				if (!TextUtils.isEmpty(result)) {
					return result;
				}
			} catch (Exception e) {
				// doInBackground runs off the UI thread, so the network-error toast is posted
				// through mHandler.
				mHandler.sendEmptyMessage(2);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Hides the progress bar even when the fetch failed.
				mBoxPro.setVisibility(View.GONE);
				ToolBoxListVO mToolBoxListVO = mGson.fromJson(result,
						ToolBoxListVO.class);

				if (mToolBoxListVO != null && mToolBoxListVO.data != null) {
					SerializableUtils.inputSerializableFile(mToolBoxListVO,
							"toolSearch", mContext);
					mTab1List = new ArrayList<ToolBoxListVO>();
					mTab1List.addAll(resetList(mToolBoxListVO));
					if (mCurTABMode == 1) {
						mBoxAdapter.setmList(mTab1List);
						mBoxAdapter.notifyDataSetChanged();
						mLogoLayout.setVisibility(View.GONE);
					}
				}
				// Runs even after a failed fetch, hiding the list when tab 1 still has no rows.
				if (mCurTABMode == 1) {
					logicListViewVisible();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 注册下载广播接收器
	 */
	public void registerDownLoadReceiver() {

		// All three download actions lead to adapterNotifyForInstall; one try covers them, so a
		// failure skips the registrations after it.
		try {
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

	/**
	 * Unregistering a receiver that was never registered throws IllegalArgumentException; the
	 * catch prints it and skips the rest.
	 */
	public void unRegisterDownLoadReceiver() {

		try {
			mContext.unregisterReceiver(downReceiver);
			mContext.unregisterReceiver(stopdownReceiver);
			mContext.unregisterReceiver(errordownReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装后刷新页面显示
	 */
	public void adapterNotifyForInstall() {
		// Re-reads the current tab's cache and re-runs resetList so the install and update flags
		// are current; mode 3 and a missing adapter do nothing.
		if (mCurTABMode == 3 || mBoxAdapter == null) {
			return;
		}
		ArrayList<ToolBoxListVO> list = new ArrayList<ToolBoxListVO>();
		try {
			ToolBoxListVO vo = null;
			switch (mCurTABMode) {
			case 1:
				vo = (ToolBoxListVO) SerializableUtils.readSerializableFile(
						"toolSearch", mContext);
				break;
			case 2:
				vo = (ToolBoxListVO) SerializableUtils.readSerializableFile(
						"diySearch", mContext);
				break;
			}
			if (vo != null) {
				list.addAll(resetList(vo));
				if (mCurTABMode == 2) {
					mTab2List = list;
				} else {
					mTab1List = list;
				}
				mBoxAdapter.setmList(list);
				// The refresh goes through mHandler as message 1 instead of calling
				// notifyDataSetChanged directly.
				mHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops only the box view; the static instance, its context and the other view fields stay
	 * set.
	 */
	public void destroySSPelf() {
		if (mIBoxView != null) {
			mIBoxView = null;
		}
	}

	/**
	 * 给推广入口,小红点用
	 */
	public void setBoxMsgChangeListener(BoxMsgChangeListener msgChangeListener) {
		// The listener is stored for the setting button and also used for an immediate marker
		// check.
		this.msgChangeListener = msgChangeListener;
		new CompareBoxData(mContext, msgChangeListener)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	public interface BoxMsgChangeListener {
		public void onNewMsg();
	}

	/**
	 * Download errors, cancels and progress each rebuild the current list, so its install and
	 * update state stays current.
	 */
	public BroadcastReceiver errordownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapterNotifyForInstall();
		}
	};

	public BroadcastReceiver stopdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapterNotifyForInstall();
		}
	};

	public BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapterNotifyForInstall();
		}
	};

	/**
	 * Shown unless the "shown" flag is stored; the dialog cannot be dismissed with back, so one of
	 * its buttons must close it.
	 */
	public void showPermissionDialog(Activity activity) {
		if (!GlobalConfigMgr.getShownPermission(activity)) {
			mDialog = new Dialog(activity, R.style.ido_gdt_native_ad_dialog);
			mDialog.setCancelable(false);
			View inflate = LayoutInflater.from(activity).inflate(
					R.layout.ido_permission_dialog, null);
			mDialog.setContentView(inflate);
			mDialog.show();
			final CheckBox noAlertCheckbox = (CheckBox) inflate
					.findViewById(R.id.no_alert_chk);
			Button confirmBtn = (Button) inflate.findViewById(R.id.confirm);
			Button cannelBtn = (Button) inflate.findViewById(R.id.cannel);
			confirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 设置震动开关为允许状态
					GlobalConfigMgr.setShock(mContext, true);
					// Stores the checkbox state as the "shown" flag, so leaving it unchecked
					// brings the dialog back next time.
					GlobalConfigMgr.setSound(mContext, true);
					GlobalConfigMgr.setShownPermission(mContext,
							noAlertCheckbox.isChecked());
					if (mDialog != null) {
						mDialog.cancel();
					}
					if (mShockImg != null) {
						mShockImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.switchopen_bg));
					}

					if (mSoundImg != null) {
						mSoundImg.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.switchopen_bg));
					}
				}
			});
			cannelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.cancel();
					}
					// Cancel turns both switches off and stores no "shown" flag, so the dialog
					// appears again on the next call.
					GlobalConfigMgr.setShock(mContext, false);
					GlobalConfigMgr.setSound(mContext, false);
					mShockImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bn_switch_bg));
					mSoundImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bn_switch_bg));
				}
			});

			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
		
		}
	}
}
