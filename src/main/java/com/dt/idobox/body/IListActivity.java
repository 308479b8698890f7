/*
 * Runs a toolbox screen with a banner pager header above a list of app rows, plus bottom tabs for
 * a recommended list, an optional second list and an about page. onCreate loads intent extras and
 * stored config into Constants and builds the views. It then fills both lists from serialized
 * caches and starts background requests; each response rewrites its cache and passes through
 * resetList again. resetList flags installed and updatable apps, moves installed ones to the end,
 * filters items by channel and groups them into rows of three. mCurTabMode decides which list the
 * single BoxAdapter shows, and changeTabBtnState switches it. Banner clicks find the package's
 * row, switch tab, scroll there and click the matching cell through a delayed retry.
 */
package com.dt.idobox.body;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.commonAPI.BaiduUpdateAPI;
import api.commonAPI.UmengUpdateAPI;
import api.feedback.FeedbackApi;

import com.dot.analyticsone.AnalyticsOne;
import com.dt.idobox.R;
import com.dt.idobox.bean.ProConfigDiyBoxInfoVO;
import com.dt.idobox.bean.ToolBoxListVO;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.global.IUtils;
import com.daldavel.library.MgrTmp.ChannelMgr;
import com.dt.idobox.mgr.GGSManager;
import com.dt.idobox.noti.INotification;
import com.dt.idobox.task.RqBaner;
import com.dt.idobox.task.RqSwitchConfig;
import com.dt.idobox.utils.DeviceUtil;
import com.dt.idobox.utils.HttpUtils;
import com.dt.idobox.utils.LogHelper;
import com.dt.idobox.utils.NetworkUtils;
import com.dt.idobox.utils.PackageUtils;
import com.dt.idobox.utils.SerializableUtils;
import com.dt.idobox.view.AutoScrollViewPager;
import com.dt.idobox.weekday.IWDNotification;
import com.google.gson.Gson;
import com.vallelia.autoupdate.a_2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the back, retry, join and user-project views, and as the banner
 * adapter's download listener.
 */
@SuppressLint("NewApi") public class IListActivity extends FragmentActivity implements OnClickListener, BnrAdapter.OnBannerClickDownloadListener
{
    private Button mPreviousBtn, mRetryBtn, mSettingBtn, mUserProjectCheck;
    RelativeLayout mBannerLayout;
    private RelativeLayout mIListLayout, update_wifi_autodl, mUserProjectLayout;
    private RelativeLayout updata_ry, info_ry, more_info_dlmgr_ry, more_layout, mShockSwitchLayout, mSoundSwitchLayout;
    private LinearLayout mQQgroupLayout, mWeiXingroup_Layout, mLogoLayout;
    /**
     * Set only by checkAutoUpdate, which makes a new instance on each call.
     */
    private a_2 mAutoUpdate;
    private PackageManager mPkgManager;
    private ApplicationInfo mPkgInfo;
    private ListView mIListView;
    private TextView toolbox_titile_txt, aboutName, aboutInfo, more_name_text, mUserProjectText, fb_txt;
    private ImageView more_app_icon, mWiFiShock, feedback_icon_img;
    private AutoScrollViewPager mBannerView;
    private String appTitleName, mAppName;
    /**
     * Resource id passed as the "iconId" extra; -1 means the extra was absent and the icon chosen
     * in initView stays.
     */
    private int mIconId;
    private BnrAdapter mBannerAdapter;
    ImageView mShockImg, mSoundImg;
    Context mContext;
    BoxAdapter mBoxAdapter;
    private LinearLayout mPagesPointLayout, tab_1_layout, tab_2_layout, feedback_layout, tab_layout;
    private RelativeLayout fb_ry;
    private TextView mDownloadCount, tab_1_txt, tab_2_txt;
    private ImageView tab_1_icon_img, tab_2_icon_img;
    private Gson mGson = new Gson();
    private boolean mHideSetting;
    /**
     * One flag per banner page, so each page's show event is captured once until
     * resetStatisticBannerHelper allocates a fresh array.
     */
    private boolean[] statisticHelper;
    /**
     * Page indicator dots, one per banner entry; it must be sized before addPagePoints fills it by
     * index.
     */
    ImageView [] mPointImg;
    /**
     * Rows of the second tab, built by resetList from the diySearch data; each row holds up to
     * three apps in its data list.
     */
    public ArrayList<ToolBoxListVO> mTab2List = new ArrayList<ToolBoxListVO>();
    TextView mQQText, mWeiXinText;

    /**
     * 0 when opened normally and 1 when opened from the notification. It picks the analytics
     * events, the about-page texts and how checkUpdate behaves.
     */
    int mJumpType=0;
    ClipboardManager clipboard=null;
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ido_toolbox_layout);
        mContext = this;
        mPkgManager = mContext.getPackageManager();
        mPkgInfo = getApplicationInfo();
        // Screen size must be known before initView, which sizes the tabs and banner from
        // Constants.SCREEN_WIDTH.
        IUtils.initScreenSize(IListActivity.this);
        IUtils.initBoxServerUrlVersion(IListActivity.this);
        // Missing extras fall back to jumpType 0, no app name, iconId -1 and a visible settings
        // button.
        if(getIntent() != null)
        {
            mJumpType=getIntent().getIntExtra("jumpType", 0);
            mAppName=getIntent().getStringExtra("appName");
            mIconId=getIntent().getIntExtra("iconId",-1);
            mHideSetting=getIntent().getBooleanExtra("hideSetting", false);
        }
        // These Constants are filled before initView and initToolsBoxValues because both read
        // them; resetList filters by UMENGCHANNEL, and isShowTabSecond decides whether the second
        // tab and its request exist.
        Constants.UMENGCHANNEL = ChannelMgr.getUmengChannel(mContext);
        Constants.isSettingSwitchInNotifcationToolBox = GlobalConfigMgr.getSettingSwitchForNTBox(mContext);
        Constants.isShowTabSecond = GlobalConfigMgr.getTab2Switch(this);
        Constants.TAB_chTitle = GlobalConfigMgr.getTab1TitleNameCN(mContext);
        Constants.TAB_enTitle = GlobalConfigMgr.getTab1TitleNameEN(mContext);
        // initView must come before initToolsBoxValues, since it creates mBoxAdapter, which that
        // method hands the cached lists to.
        initView();
        new RqSwitchConfig(this).execute();
        initToolsBoxValues();
        IBoxManager.statisticFromNotifiForBoxActivity(getIntent(), IListActivity.this);
        // Any jumpType other than 0 or 1 records no entry event.
        switch (mJumpType)
        {
            case 0:
                AnalyticsOne.getInstance(mContext).capture("apps_ibox_uv", 1, 1);
                AnalyticsOne.getInstance(mContext).capture("apps_ibox_pv", 1, 2);
                break;
            case 1:
                MobclickAgent.onEvent(this, "n_toolbox");
                AnalyticsOne.getInstance(mContext).capture("notifcation_ibox_uv", 1, 1);
                AnalyticsOne.getInstance(mContext).capture("notifcation_ibox_pv", 1, 2);
                break;
            default:
                break;
        }
        INotification.showINotification(mContext);
        IWDNotification.showWeekDayNoti(mContext);
        initBannerData();
        // An intent with the about action opens the about tab directly instead of tab 1.
        if ("action_tab_about".equals(getIntent().getAction()))
            changeTabBtnState(3);
        else if ("action_tab_second".equals(getIntent().getAction()))
        {
        }
    }

    /**
     * Finds and sizes every view, sets visibility from package name, stored switches and
     * Constants, builds the adapter and wires the click handlers. It ends by applying the cloud
     * switch, which can hide the tabs and list entirely.
     */
    private void initView()
    {
        mBoxPro = (ProgressBar) findViewById(R.id.toolbox_progress);
        mLogoLayout = (LinearLayout) findViewById(R.id.dotools_logo_layout);
        mRetryBtn = (Button) findViewById(R.id.retry_btn);
        mIListLayout = (RelativeLayout) findViewById(R.id.toolbox_layout_list);
        mIListView = (ListView) findViewById(R.id.listview);
        mSettingBtn = (Button) findViewById(R.id.setting_btn);
        tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
        mDownloadCount = (TextView) findViewById(R.id.more_info_dlmgr_info_text);
        mUserProjectCheck = (Button)findViewById(R.id.ido_user_project_check);
        mUserProjectLayout = (RelativeLayout)findViewById(R.id.user_project_layout);
        mUserProjectText = (TextView)findViewById(R.id.ido_user_project_text);
        mUserProjectText.setText(Html.fromHtml(this.getString(R.string.ido_user_project_join)));
        mQQgroupLayout=(LinearLayout)findViewById(R.id.QQgroup_Layout);
        mWeiXingroup_Layout=(LinearLayout)findViewById(R.id.weixingroup_Layout);
        mSoundSwitchLayout=(RelativeLayout)findViewById(R.id.sound_switch_layout);
        mSoundImg=(ImageView)findViewById(R.id.sound_img);
        mShockSwitchLayout=(RelativeLayout)findViewById(R.id.shock_switch_layout);
        mShockImg=(ImageView)findViewById(R.id.shock_img);
        // The group rows, copy-to-clipboard handlers and sound and shock switches are shown only
        // when the host package equals this exact name; for every other package they are hidden.
        if(mContext.getPackageName().equals("com.valvovo.calculators"))
        {
            mQQText=(TextView)findViewById(R.id.QQNumText);
            mWeiXinText=(TextView)findViewById(R.id.weChatNumText);

            mQQText.setOnClickListener(new OnClickListener(){

                @Override public void onClick(View v)
                {
                    // Below API 11 the older setText clipboard call is used; from API 11 the text
                    // goes in as a ClipData primary clip.
                    if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.HONEYCOMB){
                        clipboard=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // 得到剪贴板管理器
                        clipboard.setText(mQQText.getText().toString().trim());
                    }else {
                        ClipData cd = ClipData.newPlainText("data", mQQText.getText());
                        ClipboardManager cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(cd);
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.ido_ui_add_qqgroup_success), Toast.LENGTH_SHORT).show();
                }
            });

            mWeiXinText.setOnClickListener(new OnClickListener(){

                @Override public void onClick(View v)
                {
                    if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.HONEYCOMB){
                        clipboard=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // 得到剪贴板管理器
                        clipboard.setText(mWeiXinText.getText().toString().trim());
                    }else {
                        ClipData cd = ClipData.newPlainText("data", mWeiXinText.getText());
                        ClipboardManager cm=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(cd);
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.ido_ui_add_weixin_success), Toast.LENGTH_SHORT).show();
                }
            });

            mQQgroupLayout.setVisibility(View.VISIBLE);
            mWeiXingroup_Layout.setVisibility(View.VISIBLE);
            mSoundSwitchLayout.setVisibility(View.VISIBLE);
            mShockSwitchLayout.setVisibility(View.VISIBLE);

            // The switch images start from the layout's drawable and are only changed to the open
            // drawable when the stored flag is true.
            if(GlobalConfigMgr.getShock(mContext))
                mShockImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switchopen_bg));

            if(GlobalConfigMgr.getSound(mContext))
                mSoundImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switchopen_bg));

            mShockImg.setOnClickListener(new OnClickListener(){
                @Override public void onClick(View v)
                {
                    // Each tap reads the stored flag, flips it and shows the matching drawable, so
                    // the image and the stored value move together.
                    if(GlobalConfigMgr.getShock(mContext)){
                        mShockImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switchclose_bg));
                        GlobalConfigMgr.setShock(mContext,false);
                    }
                    else{
                        mShockImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switchopen_bg));
                        GlobalConfigMgr.setShock(mContext,true);
                    }
                }
            });

            mSoundImg.setOnClickListener(new OnClickListener(){

                @Override public void onClick(View v)
                {
                    if(GlobalConfigMgr.getSound(mContext)){
                        mSoundImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switchclose_bg));
                        GlobalConfigMgr.setSound(mContext,false);
                    }
                    else{
                        mSoundImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.switchopen_bg));
                        GlobalConfigMgr.setSound(mContext,true);
                    }
                }
                
            });

        }else{
            mQQgroupLayout.setVisibility(View.GONE);
            mWeiXingroup_Layout.setVisibility(View.GONE);
            mSoundSwitchLayout.setVisibility(View.GONE);
            mShockSwitchLayout.setVisibility(View.GONE);
        }

        fb_ry = (RelativeLayout)findViewById(R.id.more_info_fb_ry);
        // The feedback row appears only when a FeedbackApi instance exists; the click handler
        // below checks again before using it.
        if(FeedbackApi.getInstance(this) == null)
            fb_ry.setVisibility(View.GONE);
        else
            fb_ry.setVisibility(View.VISIBLE);
        // This overrides the GONE set above for other packages with INVISIBLE, so the group row
        // keeps its space while hidden.
        if(mContext.getPackageName().equals("com.valvovo.calculators"))
            mQQgroupLayout.setVisibility(View.VISIBLE);
        else
            mQQgroupLayout.setVisibility(View.INVISIBLE);
        
        // The join button reflects the "accept" flag in the "user_project" preferences, which
        // defaults to false.
        mUserProjectCheck.setBackgroundResource(isUserProjectAccepted() ? R.drawable.ido_btn_join : R.drawable.ido_btn_not_join);
        if(Constants.isShowUserProject)
            mUserProjectLayout.setVisibility(View.VISIBLE);
        else
            mUserProjectLayout.setVisibility(View.GONE);
        // The banner header is added before setAdapter, as older ListView versions require. It
        // takes list position 0, so row r of the adapter sits at list position r + 1.
        mIListView.addHeaderView(getHeadView());
        mBoxAdapter = new BoxAdapter(IListActivity.this, getLayoutInflater());
        mBoxAdapter.setFromNotifcation(mJumpType == 1);
        // mCallback is a field initializer, so it is already set by the time onCreate runs.
        mBoxAdapter.setmCallback(this.mCallback);
        mBoxAdapter.setFeedbackTextColor(Color.parseColor("#D2D2D2"));
        mBoxAdapter.setTabTitleTextNormalColor(Color.parseColor("#D6D6D6"));
        mBoxAdapter.setTabTitleTextPressedColor(Color.parseColor("#ffffff"));
        mBoxAdapter.setItemBg(R.drawable.ido_corners);
        mBoxAdapter.setFbClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FeedbackApi.getInstance(IListActivity.this) == null)
                {
                    return;
                }
                FeedbackApi.getInstance(IListActivity.this).init();
                FeedbackApi.getInstance(IListActivity.this).openFeedbackActivity();
            }
        });
        mUserProjectCheck.setOnClickListener(this);
        mUserProjectText.setOnClickListener(this);
        initSettingBtn();
        mIListView.setAdapter(mBoxAdapter);
        mPreviousBtn = (Button) findViewById(R.id.previousBtn);
        mPreviousBtn.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        more_layout = (RelativeLayout) findViewById(R.id.ido_toolbox_info);
        more_name_text = (TextView) findViewById(R.id.more_name);
        more_app_icon = (ImageView) findViewById(R.id.more_icon);

        updata_ry = (RelativeLayout) findViewById(R.id.more_info_updata_ry);
        more_info_dlmgr_ry = (RelativeLayout) findViewById(R.id.more_info_dlmgr_ry);
        // Builds marked as GP hide the download manager entry.
        if(Constants.isGPVersion)
            more_info_dlmgr_ry.setVisibility(View.GONE);
        info_ry = (RelativeLayout) findViewById(R.id.more_info_about_ry);
        aboutName = (TextView) findViewById(R.id.more_info_about_name);
        aboutInfo = (TextView) findViewById(R.id.more_info_about_info_text);
        toolbox_titile_txt = (TextView) findViewById(R.id.toolbox_title);
        // Type 0 shows the host app's label, version name and icon; type 1 shows the toolbox name,
        // Constants.BoxVCode and the toolbox icon.
        switch (mJumpType)
        {
            case 0:
                more_name_text.setText(mPkgManager.getApplicationLabel(mPkgInfo));
                aboutInfo.setText(PackageUtils.getVersionName(mContext, getPackageName()));
                more_app_icon.setBackgroundResource(mPkgInfo.icon);
                aboutName.setText(R.string.ido_versionname);
                break;
            case 1:
                more_name_text.setText(R.string.ido_name);
                aboutInfo.setText(Constants.BoxVCode + "");
                more_app_icon.setBackgroundResource(R.drawable.ido_luncher_icon);
                aboutName.setText(R.string.ido_about_name);
                break;
            default:
                break;
        }
        updata_ry.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                checkUpdate();
            }
        });

        more_info_dlmgr_ry.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(IListActivity.this, DownloadMgrActivity.class));
            }
        });

        info_ry.setOnClickListener(new OnClickListener()
        {
            @SuppressWarnings("deprecation")
				public void onClick(View v)
            {
                appRank(mContext);
            }
        });

        fb_ry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (FeedbackApi.getInstance(IListActivity.this) == null)
                {
                    return;
                }
                FeedbackApi.getInstance(IListActivity.this).init();
                FeedbackApi.getInstance(IListActivity.this).openFeedbackActivity();
            }
        });
        fb_txt = (TextView)findViewById(R.id.fb_txt);
        feedback_layout = (LinearLayout) findViewById(R.id.feedback_layout);
        feedback_icon_img = (ImageView) findViewById(R.id.feedback_icon);
        tab_1_txt = (TextView) findViewById(R.id.app_txt);
        tab_1_layout = (LinearLayout) findViewById(R.id.app_layout);
        tab_1_icon_img = (ImageView) findViewById(R.id.app_icon);
        tab_2_txt = (TextView) findViewById(R.id.must_app_txt);
        tab_2_layout = (LinearLayout) findViewById(R.id.must_app_layout);
        tab_2_icon_img = (ImageView) findViewById(R.id.must_app_icon);

        // Each tab takes a third of the screen width; on a 1080 px wide screen that is 360 px.
        tab_1_layout.getLayoutParams().width = Constants.SCREEN_WIDTH/3;
        tab_2_layout.getLayoutParams().width = Constants.SCREEN_WIDTH/3;
        feedback_layout.getLayoutParams().width = Constants.SCREEN_WIDTH/3;

        // Any locale containing "zh" gets the stored Chinese title for tab 1; all others get the
        // English one.
        if(DeviceUtil.getLocalLanguage().contains("zh"))
            tab_1_txt.setText(GlobalConfigMgr.getTab1TitleNameCN(mContext));
        else
            tab_1_txt.setText(GlobalConfigMgr.getTab1TitleNameEN(mContext));
        
        // The feedback layout also acts as the tab that opens the about page (mode 3).
        if(!Constants.isShowFbBtn)
        {
            feedback_layout.setVisibility(View.GONE);
        }else{
            feedback_layout.setVisibility(View.VISIBLE);
        }
        feedback_layout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                changeTabBtnState(3);
            }
        });

        if(Constants.isShowTabSecond)
        {
            tab_2_layout.setVisibility(View.VISIBLE);    
        }else{
            tab_2_layout.setVisibility(View.GONE);
        }
        
        tab_1_layout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                changeTabBtnState(1);
            }
        });
        tab_2_layout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                changeTabBtnState(2);
            }
        });
        // The extras are applied after the jump-type switch, so a passed name or icon replaces
        // what that switch set.
        if (mAppName != null)
        {
            more_name_text.setText(mAppName);
        }
        if (mIconId != -1)
        {
            more_app_icon.setBackgroundResource(mIconId);
        }
        // Runs last so that the cloud switch can override the tab and list visibility set above.
        initStatusSDKCloseForMarket();
    }

    /**
     * 云端开关关闭时隐藏标签栏和工具列表，直接显示关于页。
     */
    private void initStatusSDKCloseForMarket()
    {
        // When on, the list shows under the toolbox title; when off, only the about page shows
        // under the about title.
        if (GGSManager.getSwitchStatus(GGSManager.GJX, mContext))
        {
            tab_layout.setVisibility(View.VISIBLE);
            mIListLayout.setVisibility(View.VISIBLE);
            more_layout.setVisibility(View.GONE);
            toolbox_titile_txt.setText(R.string.ido_bottom_toolbox);
        }
        else
        {
            tab_layout.setVisibility(View.GONE);
            mIListLayout.setVisibility(View.GONE);
            more_layout.setVisibility(View.VISIBLE);
            toolbox_titile_txt.setText(R.string.ido_about);
        }
    }

    /**
     * With no network it shows an error toast and stops. Type 0 then starts the auto-update check,
     * and type 1 only reports that the current version is the latest.
     */
    public void checkUpdate()
    {
        if (!NetworkUtils.isNetworkAvaialble(mContext))
        {
            inflaterToast(mContext, mContext.getString(R.string.ido_netwrok_error));
            return;
        }
        switch (mJumpType)
        {
            case 0:
                checkAutoUpdate();
                break;
            case 1:
                inflaterToast(mContext, mContext.getString(R.string.ido_last_version));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the update API has no instance.
     */
    public void checkUpdateByUmeng()
    {
        if (UmengUpdateAPI.getInstance() != null)
            UmengUpdateAPI.getInstance().versionUpdate(this);
    }

    /**
     * Does nothing when the update API has no instance.
     */
    public void checkUpdateByBaidu()
    {
        if (BaiduUpdateAPI.getInstance() != null)
            BaiduUpdateAPI.getInstance().update(this);
    }

    public void checkAutoUpdate()
    {
        mAutoUpdate = new a_2();
        mAutoUpdate.a(this);
    }

    /**
     * The settings button shows only when the build is not GP, notifications are enabled, the
     * hideSetting extra is false, the cloud switch is on and the stored setting switch is on.
     */
    private void initSettingBtn()
    {
        try
        {
            if (!Constants.isGPVersion && Constants.isHaveNotification && !mHideSetting)
            {
                // 云端开关关闭时不显示设置入口
            	if(!GGSManager.getSwitchStatus(GGSManager.GJX, mContext))
            	{
            		mSettingBtn.setVisibility(View.GONE);
            	}
            	else
            	{
                if (GlobalConfigMgr.getSettingSwitchForNTBox(mContext))
                    mSettingBtn.setVisibility(View.VISIBLE);
                else
                    mSettingBtn.setVisibility(View.GONE);
                
                // The stored URI is parsed even when the stored switch hides the button. If
                // parsing throws, the catch below leaves the button with no listener.
                mSettingIntent = Intent.parseUri(GlobalConfigMgr.getSettingIntentUri(mContext), 0);
                mSettingBtn.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        startActivity(mSettingIntent);
                    }
                });
            	}
            }
            else
                mSettingBtn.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Lets the adapter switch tabs through the same path as the tab views.
     */
    BoxAdapter.ChangeTabCallBack mCallback=new BoxAdapter.ChangeTabCallBack() {
        @Override
        public void changeTabState(int mode) {
            changeTabBtnState(mode);
        }
    };
    Intent mSettingIntent=null;
    /**
     * Rows of tab 1, built by resetList from the toolSearch data.
     */
    ArrayList<ToolBoxListVO> mList = new ArrayList<ToolBoxListVO>();
    /**
     * Hides the list when the current tab's rows are empty. It never shows the list again;
     * initToolsBoxValues does that.
     */
    public void logicListViewVisible()
    {
        switch(mCurTabMode)
        {
            case 1:
                if(mList == null || mList.size() == 0)
                    mIListView.setVisibility(View.GONE);
                break;
            case 2:
                if(mTab2List == null || mTab2List.size() == 0)
                    mIListView.setVisibility(View.GONE);
                break;
        }   
    }
    /**
     * Returns null when vo or its data is null; otherwise it returns row objects of up to three
     * items each. It sets isInstall and isUpdate on vo's items and reorders and filters vo.data in
     * place, so the caller's vo changes too. If an exception occurs, the rows built so far are
     * returned.
     */
    private ArrayList<ToolBoxListVO> resetList(ToolBoxListVO vo)
    {
        ArrayList<ToolBoxListVO> moduleList = null;
        if (vo == null || vo.data == null )
        {
            return moduleList;
        }
            moduleList = new ArrayList<ToolBoxListVO>();
            ToolBoxListVO li = new ToolBoxListVO();
            li.data = new ArrayList<>();
        try
        {
            for (int i = 0; i < vo.data.size(); i++)
            {
                // Installation and update state are read fresh on each call, which is why onResume
                // rebuilds the list from the cache.
                if (PackageUtils.isAppInstalled(mContext, vo.data.get(i).packageName))
                {
                    vo.data.get(i).isInstall = true;
                }
                else
                {
                    vo.data.get(i).isInstall = false;
                }

                if (IUtils.isNewUpdate(mContext, vo.data.get(i).packageName, vo.data.get(i).versionCode))
                {
                    vo.data.get(i).isUpdate = true;
                }
                else
                {
                    vo.data.get(i).isUpdate = false;
                }
            }
            // temp collects installed items that have an update and temp2 the other installed
            // ones. For example, A (installed, update), B, C (installed) and D come out as B, D,
            // A, C.
            ArrayList temp = new ArrayList<>();
            ArrayList temp2 = new ArrayList<>();
            // Installed items are taken out and appended at the end: those with an update first,
            // then the up-to-date ones. Removing at k shifts the next item into k, so k is looked
            // at again.
            for (int j = 0; j < vo.data.size(); j++)
            {
                if (j <= vo.data.size() - 1)
                {
                    for (int k = 0; k < vo.data.size(); k++)
                    {
                        if (vo.data.get(k).isInstall)
                        {
                            if (vo.data.get(k).isUpdate)
                                temp.add(vo.data.get(k));
                            else
                                temp2.add(vo.data.get(k));
                            vo.data.remove(k--);
                        }
                    }
                }
            }

            if (temp.size() > 0)
                vo.data.addAll(temp);

            if (temp2.size() > 0)
                vo.data.addAll(temp2);

            // 按extInfo1中的渠道过滤条目
            ArrayList temp3 = new ArrayList<>();
            // When extInfo3 exists and its extInfo1_extField1 is 0, extInfo1 acts as an allow
            // list: the item is removed unless extInfo1 contains the channel. An empty channel or
            // extInfo1 also keeps the item. Otherwise it acts as a block list, and the item is
            // removed when extInfo1 contains the channel. With channel "c1" and extInfo1 "c1,c2",
            // the first case keeps the item and the second removes it.
            for (int l = 0; l < vo.data.size(); l++)
            {
                if (vo.data.get(l).extInfo3 != null && vo.data.get(l).extInfo3.extInfo1_extField1 == 0)
                {
                    if (TextUtils.isEmpty(Constants.UMENGCHANNEL) || TextUtils.isEmpty(vo.data.get(l).extInfo1))
                        continue;
                    if (!vo.data.get(l).extInfo1.contains(Constants.UMENGCHANNEL))
                        temp3.add(vo.data.get(l));

                }
                else
                {
                    if (!TextUtils.isEmpty(Constants.UMENGCHANNEL) && !TextUtils.isEmpty(vo.data.get(l).extInfo1))
                    {
                        if (vo.data.get(l).extInfo1.contains(Constants.UMENGCHANNEL))
                            temp3.add(vo.data.get(l));
                    }
                }
            }
            // Removal waits until after the loop, so the indexes in the loop stay stable.
            vo.data.removeAll(temp3);

            // After every third item (j = 2, 5, 8 …) the current row is closed and a new one
            // started, and the last item closes the final row. For 7 items the rows are [0-2],
            // [3-5] and [6].
            for (int j = 0; j < vo.data.size(); j++)
            {
                li.data.add(vo.data.get(j));
                if ((j + 1) % 3 == 0)
                {
                    if(j != 0)
                    {
                        moduleList.add(li);
                        li = new ToolBoxListVO();
                        li.data = new ArrayList<>();
                    }    
                }
                if (j == vo.data.size() - 1)
                    moduleList.add(li);
            }
            // With a multiple of three items, for example 6, the last item both closes a row and
            // adds the fresh empty row. This removes that trailing empty row.
            if(moduleList.size() > 0)
            {
                if(moduleList.get(moduleList.size()-1).data != null && moduleList.get(moduleList.size()-1).data.size() == 0)
                    moduleList.remove(moduleList.size()-1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return moduleList;
    }

    /**
     * Builds the banner header; its height is width / 4.5, for example 240 px on a 1080 px screen.
     */
    private View getHeadView()
    {
        View v = getLayoutInflater().inflate(R.layout.ido_toolbox_banner, null);
        mBannerView = (AutoScrollViewPager) v.findViewById(R.id.banner);
        mBannerView.getLayoutParams().width=Constants.SCREEN_WIDTH;
        mBannerView.getLayoutParams().height=(int) (Constants.SCREEN_WIDTH / 4.5f);
        mBannerLayout = (RelativeLayout) v.findViewById(R.id.banner_layout);
        mPagesPointLayout = (LinearLayout) v.findViewById(R.id.pages_point_layout);
        return v;
    }
    /**
     * Starts at 1, so cached data and task results go to tab 1 until another tab is chosen.
     */
    private int mCurTabMode=1;
    /**
     * Modes: 1 is the recommended tab, 2 the second tab and 3 the about page. Visibility, tab
     * backgrounds and mCurTabMode change here, and tabs 1 and 2 hand their list to the adapter.
     * The about case also refreshes the download count.
     */
    final void changeTabBtnState(int mode)
    {
        switch (mode)
        {
            case 3:
                /****About页面of 3*****/
                mCurTabMode=3;
                mIListLayout.setVisibility(View.GONE);
                more_layout.setVisibility(View.VISIBLE);
                mDownloadCount.setText(String.valueOf(DownloadService.getDownloadManager(mContext).getDownloadInfoListCount()));
                feedback_layout.setBackgroundResource(R.drawable.ido_top_banner_pressed);
                feedback_icon_img.setBackgroundResource(R.drawable.ido_feedback_pressed);
                tab_1_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
                tab_1_icon_img.setBackgroundResource(R.drawable.ido_recommend_app_normal);
                tab_2_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
                tab_2_icon_img.setBackgroundResource(R.drawable.ido_beautify_normal_black);
                break;
            case 1:
                /*****推荐页面of1*****/
                mCurTabMode=1;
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
                /******精品页面of 2*******/
                mCurTabMode=2;
                mIListLayout.setVisibility(View.VISIBLE);
                more_layout.setVisibility(View.GONE);
                tab_1_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
                tab_1_icon_img.setBackgroundResource(R.drawable.ido_recommend_app_normal);
                tab_2_layout.setBackgroundResource(R.drawable.ido_top_banner_pressed);
                tab_2_icon_img.setBackgroundResource(R.drawable.ido_beautify_pressed);
                feedback_layout.setBackgroundResource(R.drawable.ido_top_banner_normal);
                feedback_icon_img.setBackgroundResource(R.drawable.ido_feedback_normal);
                break;
            default:
                break;
        }
        // Mode 1 hands the adapter mList, and any other mode except 3 hands it mTab2List; mode 3
        // leaves the adapter's list unchanged.
        if (mode != 3) {
            mBoxAdapter.setmList(mode == 1 ? mList : mTab2List);
            mBoxAdapter.changeTabAppsTitle(mode);
            mBoxAdapter.notifyDataSetChanged();
        }
    }

    
    /**
     * Clears every show flag by allocating a new array sized to the current banner count; nothing
     * changes when there is no adapter or it has no pages.
     */
    public void resetStatisticBannerHelper(){
        if(mBannerAdapter != null && mBannerAdapter.getDataCount() > 0){
        statisticHelper= new boolean[mBannerAdapter.getDataCount()];
        }
    }
    
    /**
     * Captures a show event for the banner page at this position the first time it appears, named
     * after the host package and that page's package. The array is created lazily from the
     * adapter's count, and exceptions such as a null adapter or a position beyond the array are
     * caught and printed.
     */
    public synchronized void ayalysisBannerShow(int posiiton){

        try{
        if (statisticHelper== null){
            statisticHelper= new boolean[mBannerAdapter.getDataCount()];
        }
        if(!statisticHelper[posiiton]){
            statisticHelper[posiiton]=true;
            AnalyticsOne.getInstance(mContext).capture(mContext.getPackageName()+"_ibox_scroll_banner_show_"+mBannerAdapter.getPackageNameByPosition(posiiton)
                    , 1);
        }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Parses the banner JSON into one page and one indicator dot per entry, then starts cyclic
     * auto-scroll. Invalid JSON stops everything after the parse, leaving the banner as it was.
     */
    final void showToolBoxBanner(String received)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(received);
            mPointImg = new ImageView[jsonArray.length()];
            initPointView(jsonArray.length());
            mBannerView.setVisibility(View.VISIBLE);
            mBannerAdapter = new BnrAdapter(jsonArray, this);
            mBannerAdapter.setOnBannerClickListener(this);
            mBannerView.setAdapter(mBannerAdapter);
            mBannerView.startAutoScroll(5000);
            mBannerView.setCycle(true);
            mBannerView.setScrollDurationFactor(3.0);
            mBannerView.setInterval(3000);
            mBannerView.setOnPageChangeListener(new BannerPageChangeListener(this));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Old dots are removed first, so repeated banner loads do not stack dots.
     */
    private void initPointView(int length)
    {
    	clearPagesPoint();
        for (int i = 0; i < length; i++)
        	addPagePoints(i, new ImageView(mContext));
    }

    private void  clearPagesPoint(){
        if(mPagesPointLayout != null){
            mPagesPointLayout.removeAllViews();
        }
    }
    /**
     * The passed view is replaced by a new one. Dot 0 starts selected, and each dot is also kept
     * in mPointImg at index i.
     */
    private void addPagePoints(int i, ImageView p)
    {
        p = new ImageView(mContext);
        if (i == 0)
        	p.setBackgroundResource(R.drawable.point_selected);
        else
        	p.setBackgroundResource(R.drawable.point_normal);
        mPagesPointLayout.addView(p);
        mPointImg[i] = p;
    }

    /**
     * Opens the market page for the host package; if no activity can handle it, the failure is
     * caught and a toast is shown.
     */
    public void appRank(Context mContext)
    {
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent intent =new Intent(Intent.ACTION_VIEW,uri);
	    	try {
	    			mContext.startActivity(intent);
	    	} catch (Exception e) {
	    			Toast.makeText(mContext, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
	    	}
    }

    /**
     * Works cache-first. Both lists are rebuilt from their serialized caches and the network
     * requests start, but whether the list or the logo and retry button shows is decided from
     * cache alone, since the tasks finish later on the UI thread. The retry button calls this
     * again, which restarts the requests.
     */
    private void initToolsBoxValues()
    {
        mIListView.setVisibility(View.VISIBLE);
        mList = new ArrayList<ToolBoxListVO>();
        mTab2List = new ArrayList<ToolBoxListVO>();
        ToolBoxListVO vo = (ToolBoxListVO)SerializableUtils.readSerializableFile("toolSearch", this);
        if(vo != null)
            mList.addAll(resetList(vo));
        vo = (ToolBoxListVO) SerializableUtils.readSerializableFile("diySearch", this); 
        if(vo != null)
            mTab2List.addAll(resetList(vo));
        // The tab 1 request always starts, while the tab 2 request only starts when the second tab
        // is enabled.
        new requestToolSearchTask().execute();

        if(Constants.isShowTabSecond)
            new requestDiySearch().execute();
        // The logo is hidden when either list has rows, even if the current tab's list is empty.
        if((mList != null && mList.size() > 0) || (mTab2List!=null && mTab2List.size() > 0))
        {
            switch(mCurTabMode)
            {
                case 1:
                    mBoxAdapter.setmList(mList);
                    mBoxAdapter.changeTabAppsTitle(1);
                    break;
                case 2:
                    mBoxAdapter.setmList(mTab2List);
                    mBoxAdapter.changeTabAppsTitle(2);
                    break;
            }   
            mLogoLayout.setVisibility(View.GONE);
        }
        else
        {
            mLogoLayout.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
        }

            if (mBoxAdapter != null) {
                mBoxAdapter.notifyDataSetChanged();
            }
        GlobalConfigMgr.changeToolBox(this, false);
    }

    /**
     * Compares the clicked view by identity with the stored buttons; any other view does nothing.
     */
    public void onClick(View v)
    {
        if (v == mPreviousBtn)
            backActivity();
        else if (v == mRetryBtn)
            initToolsBoxValues();
        else if (v == mUserProjectCheck)
        {
            // Leaving the programme asks for confirmation through a dialog, where confirm stores
            // false and deny only closes it; joining is stored at once with no dialog.
            if(isUserProjectAccepted())
            {
                AlertDialog dialog = new AlertDialog.Builder(IListActivity.this).create();
                // The custom layout is set after show, and the buttons are looked up afterwards so
                // they come from that layout.
                dialog.show();
                dialog.setContentView(R.layout.ido_user_project_dialog);
                Button deny = (Button)dialog.findViewById(R.id.ido_user_project_deny);
                Button confirm = (Button)dialog.findViewById(R.id.ido_user_project_confirm);
                confirm.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        setUserProject(false);
                        try{
                        dialog.dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                
                deny.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                
           }
            else
            {
                setUserProject(true);
            }
        }else if(v == mUserProjectText)
        {
            startActivity(new Intent(IListActivity.this, UserProjectActivity.class));
        }
    }

        /**
         * Stores the flag with apply, which writes in the background, and updates the button to
         * match right away.
         */
        final void  setUserProject(boolean flag)
        {
            getSharedPreferences("user_project", MODE_PRIVATE).edit().putBoolean("accept", flag).apply();
            if(flag)
            {
                mUserProjectCheck.setBackgroundResource(R.drawable.ido_btn_join);
             }
            else
            {
                mUserProjectCheck.setBackgroundResource(R.drawable.ido_btn_not_join);
            }
        }

        private boolean isUserProjectAccepted()
        {
            return getSharedPreferences("user_project", MODE_PRIVATE).getBoolean("accept", false);
        }

    private void backActivity()
    {
        finish();
    }
    /**
     * Rebuilds the current tab's list from its cache (toolSearch, or diySearch for tab 2) so the
     * install and update flags catch up with apps installed while the activity was in the
     * background. Without a cache the list stays as it is.
     */
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("iDOBox");
    	MobclickAgent.onResume(this);
    	DownloadService.getDownloadManager(this).bindUIContext(this);
	        try
	        {
	            // Only mList is checked here, even though adapterNotifyForInstall may rebuild
	            // mTab2List.
	            if(mBoxAdapter!=null && mList != null)
	                adapterNotifyForInstall();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
    };
	
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("iDOBox");
    	MobclickAgent.onPause(this);
    };

    /**
     * Reads the cache for the current tab and runs resetList again so the install and update flags
     * are current. The about tab (mode 3) counts as tab 1 here and rebuilds mList.
     */
    public void  adapterNotifyForInstall(){
    	ToolBoxListVO vo = (ToolBoxListVO)SerializableUtils.readSerializableFile(mCurTabMode == 2 ? "diySearch" : "toolSearch", mContext);
    	if (vo == null)
    		return;
    	if (mCurTabMode == 2)
    		mTab2List = resetList(vo);
    	else
    		mList = resetList(vo);
    	mBoxAdapter.setmList(mCurTabMode == 2 ? mTab2List : mList);
    	mBoxAdapter.notifyDataSetChanged();
    }
    /**
     * Fetches the second tab's list for the host package; an empty response or an exception gives
     * null.
     */
    class requestDiySearch extends AsyncTask<Void, Void, String>{

        @Override protected String doInBackground(Void... params)
        {
        	try
            {
        		String result = HttpUtils.commonGet(IListActivity.this, Constants.SERVER + "service/diySearch.do?pkg=" + mContext.getPackageName());
                if (!TextUtils.isEmpty(result))
                    return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                
            }
            return null;
        }
        @Override protected void onPostExecute(String result)
        {
            try
            {
                // The title config request starts whether or not this response arrived.
                new RequestProConfigDiyBoxInfoTask().execute();
                // A null result parses to null with Gson, so the cache and list stay untouched.
                ToolBoxListVO vo = mGson.fromJson(result, ToolBoxListVO.class);
                if (vo != null && vo.data!=null)
                {
                    // The cache is given vo before resetList reorders and filters it.
                    SerializableUtils.inputSerializableFile(vo, "diySearch", IListActivity.this);
                    mTab2List = new ArrayList<ToolBoxListVO>();
                    mTab2List.addAll(resetList(vo));
                    // The adapter is only switched to the new rows when tab 2 is showing;
                    // otherwise changeTabBtnState picks them up later.
                    if (mCurTabMode == 2)
                    {
                        mBoxAdapter.setmList(mTab2List);
                        mBoxAdapter.notifyDataSetChanged();
                        mLogoLayout.setVisibility(View.GONE);
                    }
                }
                if(mCurTabMode==2)
                    logicListViewVisible();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        
        }
    }
    /**
     * Progress indicator shown while the tab 1 request runs.
     */
    private ProgressBar mBoxPro;
    class requestToolSearchTask extends AsyncTask<Void, Void, String>
    {
        @Override protected String doInBackground(Void... params)
        {
            try
            {
                String result = HttpUtils.commonGet(IListActivity.this, Constants.SERVER + "service/toolSearch.do?pkg=" + mContext.getPackageName());
                if (!TextUtils.isEmpty(result))
                {
                	return result;
                }
            }
            catch (Exception e)
            {
                // On an exception, message 2 goes to mHandler and null is returned, so
                // onPostExecute leaves the list unchanged.
                mHandler.sendEmptyMessage(2);
            }
            return null;
        }

        protected void onPreExecute()
        {
            // onPreExecute runs on the UI thread before doInBackground, so the progress bar
            // appears before the request starts.
            mBoxPro.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                mBoxPro.setVisibility(View.GONE);
                ToolBoxListVO vo = mGson.fromJson(result, ToolBoxListVO.class);
                if (vo != null && vo.data != null)
                {
                    SerializableUtils.inputSerializableFile(vo, "toolSearch", IListActivity.this);
                    mList = new ArrayList<ToolBoxListVO>();
                    mList.addAll(resetList(vo));
                    // Only an active tab 1 gets the new rows, the GlobalConfigMgr.clickToolBox
                    // call and the hidden logo.
                    if (mCurTabMode == 1)
                    {
                        mBoxAdapter.setmList(mList);
                        mBoxAdapter.notifyDataSetChanged();
                        GlobalConfigMgr.clickToolBox(IListActivity.this);
                        mLogoLayout.setVisibility(View.GONE);
                    }
                }
                if(mCurTabMode==1)
                    logicListViewVisible();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the tab 1 titles from the config service into the static Constants on a background
     * thread. onPostExecute then shows the title for the current locale and stores it for the next
     * start. If the request or parse fails, the titles loaded in onCreate remain.
     */
    class RequestProConfigDiyBoxInfoTask extends AsyncTask<Void, Void, Void>
    {
        private Gson mGson = new Gson();

        @Override protected Void doInBackground(Void... params)
        {
        	try
            {
        		String result = HttpUtils.commonGet(IListActivity.this, Constants.SERVER + "service/proConfig.do?code=DIYBOX_INFO&pkg=" + mContext.getPackageName());
                ProConfigDiyBoxInfoVO vo = mGson.fromJson(result, ProConfigDiyBoxInfoVO.class);
                if (vo != null)
                {
                    // A response without data or DIYBOX_INFO throws here and is caught, which
                    // leaves the titles unchanged.
                    Constants.TAB_chTitle = vo.data.DIYBOX_INFO.chTitle;
                    Constants.TAB_enTitle = vo.data.DIYBOX_INFO.enTitle;
                    Constants.TAB_subEnTitle = vo.data.DIYBOX_INFO.subEnTitle;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result)
        {
            if (mBoxAdapter != null)
            {
                if (DeviceUtil.getLocalLanguage().contains("zh"))
                {
                    tab_1_txt.setText(Constants.TAB_chTitle);
                    GlobalConfigMgr.setTab1TitleNameCN(mContext,Constants.TAB_chTitle);
                }
                else
                {
                    tab_1_txt.setText(Constants.TAB_enTitle);
                    GlobalConfigMgr.setTab1TitileNameEN(mContext,Constants.TAB_enTitle);
                }
                mBoxAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a long toast with the given message.
     */
    private void inflaterToast(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Banners are only requested on API 11 and up, where executeOnExecutor exists. The thread pool
     * lets this request run alongside the list tasks instead of queuing behind them.
     */
    public void initBannerData()
    {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new RqBaner(mContext, mHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Handler given to RqBaner and used by the tab 1 task for its error message.
     */
    Handler mHandler=new IListHandler(this);

    /**
     * Registers the three download receivers and refreshes the download count each time the
     * activity becomes visible; they are unregistered in onDestroy.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        registerReceiver(downReceiver, new IntentFilter("com.notifcation.action.download"));
        registerReceiver(stopdownReceiver, new IntentFilter("com.notifcation.action.cancel"));
        registerReceiver(errordownReceiver, new IntentFilter("com.notifcation.action.error"));
        DownloadService.getDownloadManager(this).bindUIContext(this);
        mDownloadCount.setText(String.valueOf(DownloadService.getDownloadManager(mContext).getDownloadInfoListCount()));
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * Unregisters the receivers and then starts the APK cache cleanup thread. An exception from
     * any unregister call skips the cleanup.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
        unregisterReceiver(downReceiver);
        unregisterReceiver(stopdownReceiver);
        unregisterReceiver(errordownReceiver);
        new clearCacheApkFiles().start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each download receiver marks the second tab's view for refresh when that tab is visible,
     * then redraws the list so download state shows.
     */
    public BroadcastReceiver downReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            // 第二个标签可见时，标记其界面需要刷新
            if(tab_2_layout.getVisibility()==View.VISIBLE)
                ToolBoxBabyView.setUiNeededToBeUpdated(true);
            mBoxAdapter.notifyDataSetChanged();
        }
    };

    public BroadcastReceiver stopdownReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            if(tab_2_layout.getVisibility()==View.VISIBLE)
                ToolBoxBabyView.setUiNeededToBeUpdated(true);
            mBoxAdapter.notifyDataSetChanged();
        }
    };
    public BroadcastReceiver errordownReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            if(tab_2_layout.getVisibility()==View.VISIBLE)
                ToolBoxBabyView.setUiNeededToBeUpdated(true);
            mBoxAdapter.notifyDataSetChanged();
        }
    };
	/**
	 * Log tag used when a banner package is not found in either list.
	 */
	private String TAG="DoToolsBox";

	/**
	 * Deletes cached APK files on its own thread, keeping the file work off the UI thread.
	 */
	private class clearCacheApkFiles extends Thread{

	    @Override public void run()
	    {
            IUtils.clearCacheDownloadAPK();
	    }
	};

    /**
     * Banner的点击下载：先切换到包含该应用的标签并定位到所在列表项，再触发该项的点击。
     */
    private boolean isBnrClickHandled=true;
    /**
     * isBnrClickHandled lets one banner click run at a time. It goes back to true when the
     * row's cell is clicked, the package is not found or the click fails, and banner clicks in
     * between are ignored.
     * Tab 1 is searched first, so a package in both lists opens tab 1.
     */
    @Override
    public void onBannerClickDownload(final String packageName,final int clickType) {
        // listType 1 means the package was found in mList (tab 1) and 0 means it was found in
        // mTab2List.
        if(isBnrClickHandled){
            isBnrClickHandled=false;
        int listType=1;
        Position position=getPositionByPackageName(mList, packageName);
        if(position==null){
            listType=0;
            position=getPositionByPackageName(mTab2List, packageName);
            }
        if(position==null){
            LogHelper.e(TAG,"banner上的应用不存在于当前的推荐列表中或者必备列表中");
            isBnrClickHandled=true;
            return;
        }
        if(listType!=0){
            // performClick runs the tab's listener, so changeTabBtnState swaps the adapter list
            // before setSelection picks a row.
            tab_1_layout.performClick();
        }else{
            tab_2_layout.performClick();
        }
        Toast.makeText(mContext, R.string.ido_wait_for_exec, Toast.LENGTH_SHORT).show();
        // Row indexes from getPositionByPackageName are passed straight to setSelection; the
        // header offset is handled in DownloadWhenAlreadyPositioned.
        mIListView.setSelection(position.position);
            // The 500 ms delay gives the list time to lay out the selected row before its cell is
            // looked up.
            new Handler().postDelayed(new DownloadWhenAlreadyPositioned(position,clickType), 500);
    }
    }
    private class DownloadWhenAlreadyPositioned implements Runnable{
        private Position mPosition;
        private int clickType;
        public DownloadWhenAlreadyPositioned(Position mPosition,int clickType){
            this.mPosition=mPosition;
            this.clickType=clickType;
        }
        /**
         * Retries every 500 ms until the row is on screen. It then clicks the cell at
         * innerPosition (0 to 2), matching the three-per-row layout built by resetList.
         */
        public void run() {
            try {
            // Row r sits at list position r + 1 because of the header, so the check needs first
            // visible <= r and r + 1 <= last visible. For example, with first 3, last 8 and r = 5,
            // the row's view is child 5 - 3 + 1 = 3.
            if(mIListView.getFirstVisiblePosition() <= mPosition.position && mPosition.position + 1 <= mIListView.getLastVisiblePosition()){
              // 列表头部占一个子视图，所以要加1
              BoxAdapter.Holder holder=(BoxAdapter.Holder) mIListView.getChildAt(mPosition.position - mIListView.getFirstVisiblePosition() + 1).getTag();
              switch(clickType){
              case 0:
                  // Click type 0 sets the adapter's static flag before the cell click, so the
                  // adapter's click handler can tell the click came from a banner.
                  BoxAdapter.sIsFromBnrClick=true;
                  break;
                  default:
                      break;
              }
              switch(mPosition.innerPosition){
              case 0:
                  holder.layout_1.performClick();
                  break;
              case 1:
                  holder.layout_2.performClick();
                  break;
              case 2:
                  holder.layout_3.performClick();
                  break;
                  default:
                      break;
              
              }
              isBnrClickHandled=true;
            }else{
                // The row is selected again before each retry in case the list scrolled away while
                // it was waiting.
                mIListView.setSelection(mPosition.position);
                new Handler().postDelayed(new DownloadWhenAlreadyPositioned(mPosition,clickType), 500);
            }
            }catch (Exception e) {
                isBnrClickHandled=true;
                e.printStackTrace();
            }
        };
    }
    /**
     * Scans the rows in order and returns the first match as (row, cell). A package in the third
     * cell of the second row gives Position(1, 2); null means it is in no row.
     */
    public Position getPositionByPackageName(ArrayList<ToolBoxListVO> list,String packageName){
        ToolBoxListVO tmp;
        for (int i = 0; i < list.size(); i++) {
            tmp=list.get(i);
            for (int j = 0; j < tmp.data.size(); j++) {
                if(tmp.data.get(j).packageName.equals(packageName)){
                    return new Position(i,j);
                }
            }
        }
        return null;
    }
    /**
     * Row index in the adapter list (position) and cell index within that row (innerPosition, 0 to
     * 2).
     */
    static class Position{
        int position;
        int innerPosition;
        public Position(int position,int innerPosition){
            this.position=position;
            this.innerPosition=innerPosition;
        }
    }
}
