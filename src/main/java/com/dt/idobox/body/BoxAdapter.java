/*
 * Binds a list of rows, each holding up to three apps, into a grid-like list where every row shows
 * three equal-width cells with icon, name, star rating, badges, an install button label and the
 * download state looked up from the shared DownloadManager. A tap on a cell records an analytics
 * event and then either launches the installed app, opens an installed market app, or goes through
 * downloadOrRun, which picks between launching, opening Google Play, and downAPKByUrl.
 * downAPKByUrl installs a cached APK, opens a market app, or starts or restarts a download. Two
 * values shape the analytics keys and the download origin: the static sIsFromBnrClick flag, which
 * is consumed once per downloadOrRun call, and mTabMode. DownloadRequestCallBack redraws the whole
 * list on every download event, so getView re-reads each DownloadInfo state.
 */
package com.dt.idobox.body;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dot.analyticsone.AnalyticsOne;
import com.dt.idobox.R;
import com.dt.idobox.bean.NotificationAppConfigVO;
import com.dt.idobox.bean.ToolBoxListVO;
import com.dt.idobox.bean.ToolBoxVO;
import com.dt.idobox.download.DownloadInfo;
import com.dt.idobox.download.DownloadManager;
import com.dt.idobox.download.DownloadService;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.IUtils;
import com.daldavel.library.MgrTmp.ChannelMgr;
import com.dt.idobox.utils.HttpUtils;
import com.dt.idobox.utils.NetworkUtils;
import com.dt.idobox.utils.PackageUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Each list position is one ToolBoxListVO whose data list supplies cells 1 to 3 from indexes 0 to
 * 2; the adapter keeps no per-row state of its own outside the recycled Holder views.
 */
public class BoxAdapter extends BaseAdapter {
    private static final String TAG = "BoxAdapter";

    /**
     * Public and static, so it is shared by every adapter instance; downloadOrRun copies it and
     * resets it to false at once, so a true value affects only the next single download request.
     */
    public static boolean sIsFromBnrClick = false; // 是否为bnr的item项下载
    private Context mContext;
    /**
     * Replaced wholesale by setmList; every binder and click listener re-reads it by position, so
     * listeners see whatever list is current when the tap happens.
     */
    ArrayList<ToolBoxListVO> mList = new ArrayList<ToolBoxListVO>();
    /**
     * Built once in the constructor and passed to every displayImage call, so all icons share the
     * same placeholder, caching and rounded display.
     */
    DisplayImageOptions options;
    /**
     * -1 means keep the layout's own background; the value is applied only when a row view is
     * first inflated.
     */
    private int itemBg = -1;
    /**
     * -1 means keep the layout's own text color; like itemBg, it only reaches rows inflated after
     * it is set.
     */
    private int itemFontColor = -1;
    /**
     * 0 means unset; getDefaultImgResId replaces 0 with the small app icon drawable the first time
     * it is read.
     */
    private int defaultImgResId = 0;
    private int errorImgResId = 0;
    /**
     * Selects the "notifcation" rather than the "apps" variant of every analytics key built in
     * this class and is passed into the download origin.
     */
    private boolean isFromNotifcation = false; // 是否来自通知栏

    private ImageLoader mUilImageLoader;
    private LayoutInflater mInflater;
    /**
     * Obtained from DownloadService in the constructor; getView queries it by package name for
     * every cell on every bind, and downAPKByUrl adds, stops or resumes tasks through it.
     */
    private DownloadManager downloadManager;
    private View.OnClickListener fbClickListener;
    private View.OnTouchListener fbTouchListener;

    /**
     * Only 1 or 2 are ever stored, via changeTabAppsTitle; downloadOrRun uses it to pick the
     * page-view analytics key, and downAPKByUrl passes mTabMode == 2 as the must-install flag of a
     * new download.
     */
    private int mTabMode = 1; // 1 apps 2 do tools
    private Shader mTabTextShader;

    private String mustAppTitleName;

    private ChangeTabCallBack mCallback;
    private int tabTitleTextNormalColor;
    private int tabTitleTextPressedColor;
    private int feedbackTextColor;

    /**
     * Caches the views of one inflated row so findViewById runs only at inflation; the
     * downloadinfo fields keep the last DownloadInfo found for each cell so the later button-label
     * step can test its file name and state.
     */
    public static class Holder {
        public LinearLayout layout_1;
        public LinearLayout layout_2;
        public LinearLayout layout_3;

        private ImageView imageView_1;
        private TextView nameTxt_1;
        RatingBar rate_1;
        private Button install_1_btn;
        private TextView newLogo_1;
        ProgressBar progress_1;
        private DownloadInfo downloadinfo_1;
        TextView download_success_1;
        private ImageView hot_1;

        private ImageView imageView_2;
        private TextView nameTxt_2;
        RatingBar rate_2;
        private Button install_2_btn;
        private TextView newLogo_2;
        ProgressBar progress_2;
        private DownloadInfo downloadinfo_2;
        TextView download_success_2;
        private ImageView hot_2;

        private ImageView imageView_3;
        private TextView nameTxt_3;
        RatingBar rate_3;
        private Button install_3_btn;
        private TextView newLogo_3;
        ProgressBar progress_3;
        private DownloadInfo downloadinfo_3;
        TextView download_success_3;
        private ImageView hot_3;
    }

    /**
     * Takes a tab mode as an int; the adapter only stores the registered instance through
     * setmCallback.
     */
    public interface ChangeTabCallBack {
        public void changeTabState(int mode);
    }

    /**
     * Icons get a loading placeholder, memory and disk caching, EXIF-aware decoding and corners
     * rounded with radius 20.
     */
    public BoxAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_small_app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        // Configures the image loader before getInstance is taken, so the singleton used for every
        // icon has a configuration in place.
        IUtils.initImageLoaderConfig(mContext);
        mUilImageLoader = ImageLoader.getInstance();

        // The manager comes from DownloadService, so the download state shown in the rows is
        // shared with the rest of the app rather than owned by this adapter.
        downloadManager = DownloadService.getDownloadManager(mContext);

    }

    public void setDefaultImgResId(int defaultImgResId) {
        this.defaultImgResId = defaultImgResId;
    }

    /**
     * Lazily defaults: a stored 0 is overwritten with the small app icon, so later calls return
     * that drawable until a setter stores another value.
     */
    public int getDefaultImgResId() {
        if (this.defaultImgResId == 0)
            defaultImgResId = R.drawable.default_small_app_icon;
        return this.defaultImgResId;
    }

    public void setErrorImgResId(int errorImgResId) {
        this.errorImgResId = errorImgResId;
    }

    public void setFromNotifcation(boolean bl) {
        this.isFromNotifcation = bl;
    }

    public void setTabTextShader(Shader shader) {
        this.mTabTextShader = shader;
    }

    public void setItemBg(int bg) {
        this.itemBg = bg;
    }

    public void setMustAppTitleName(String tabName) {
        this.mustAppTitleName = tabName;
    }

    public void setTabTitleTextNormalColor(int color) {
        this.tabTitleTextNormalColor = color;
    }

    public void setTabTitleTextPressedColor(int color) {
        this.tabTitleTextPressedColor = color;
    }

    public void setFeedbackTextColor(int color) {
        this.feedbackTextColor = color;
    }

    public void setmCallback(ChangeTabCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * Stores the caller's list reference as is; the list view only redraws after
     * notifyDataSetChanged, and a null list makes getCount report 0.
     */
    public void setmList(ArrayList<ToolBoxListVO> mList) {
        this.mList = mList;
    }

    public void setItemFontColor(int color) {
        this.itemFontColor = color;
    }

    public void setFbClickListener(View.OnClickListener fbClickListener) {
        this.fbClickListener = fbClickListener;
    }

    public void setFbTouchListener(View.OnTouchListener fbTouchListener) {
        this.fbTouchListener = fbTouchListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getView never runs
        // against it.
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are never looked up by item or id; everything in this class works from the position
        // index alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;
        // First use of a row view: inflate, cache every child view in a new Holder and apply the
        // optional background and name color, which therefore never change on recycled rows.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.ido_app_list_item, null);

            holder.layout_1 = (LinearLayout) convertView.findViewById(R.id.layout_1);
            holder.nameTxt_1 = (TextView) convertView.findViewById(R.id.name_1);
            holder.imageView_1 = (ImageView) convertView.findViewById(R.id.imageview_1);
            holder.rate_1 = (RatingBar) convertView.findViewById(R.id.rating_1);
            holder.install_1_btn = (Button) convertView.findViewById(R.id.install_1_btn);
            holder.newLogo_1 = (TextView) convertView.findViewById(R.id.new_logo_txt_1);
            holder.progress_1 = (ProgressBar) convertView.findViewById(R.id.progress_1);
            holder.download_success_1 = (TextView) convertView.findViewById(R.id.download_success_txt_1);
            holder.hot_1 = (ImageView)convertView.findViewById(R.id.hot_1);
            
            holder.layout_2 = (LinearLayout) convertView.findViewById(R.id.layout_2);
            holder.nameTxt_2 = (TextView) convertView.findViewById(R.id.name_2);
            holder.imageView_2 = (ImageView) convertView.findViewById(R.id.imageview_2);
            holder.rate_2 = (RatingBar) convertView.findViewById(R.id.rating_2);
            holder.install_2_btn = (Button) convertView.findViewById(R.id.install_2_btn);
            holder.newLogo_2 = (TextView) convertView.findViewById(R.id.new_logo_txt_2);
            holder.progress_2 = (ProgressBar) convertView.findViewById(R.id.progress_2);
            holder.download_success_2 = (TextView) convertView.findViewById(R.id.download_success_txt_2);
            holder.hot_2 = (ImageView)convertView.findViewById(R.id.hot_2);
            
            holder.layout_3 = (LinearLayout) convertView.findViewById(R.id.layout_3);
            holder.nameTxt_3 = (TextView) convertView.findViewById(R.id.name_3);
            holder.imageView_3 = (ImageView) convertView.findViewById(R.id.imageview_3);
            holder.rate_3 = (RatingBar) convertView.findViewById(R.id.rating_3);
            holder.install_3_btn = (Button) convertView.findViewById(R.id.install_3_btn);
            holder.newLogo_3 = (TextView) convertView.findViewById(R.id.new_logo_txt_3);

            holder.progress_3 = (ProgressBar) convertView.findViewById(R.id.progress_3);
            holder.download_success_3 = (TextView) convertView.findViewById(R.id.download_success_txt_3);
            holder.hot_3 = (ImageView)convertView.findViewById(R.id.hot_3);
            
            // Only a value other than -1 is applied, leaving the layout's own background
            // otherwise.
            if (itemBg != -1) {
                holder.layout_1.setBackgroundResource(itemBg);
                holder.layout_2.setBackgroundResource(itemBg);
                holder.layout_3.setBackgroundResource(itemBg);
            }
            if (itemFontColor != -1) {
                holder.nameTxt_1.setTextColor(itemFontColor);// 设置字体颜色
                holder.nameTxt_2.setTextColor(itemFontColor);
                holder.nameTxt_3.setTextColor(itemFontColor);
            }
            // Storing the holder in the tag lets the else branch skip all findViewById calls when
            // the view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // init width of every box item
        holder.layout_1.getLayoutParams().width = (Constants.SCREEN_WIDTH - 32) / 3;
        // Each of the three cells gets one third of the screen width left after 32 units of
        // margin, using integer division: with SCREEN_WIDTH 1080 the width is (1080 - 32) / 3 =
        // 1048 / 3 = 349.
        holder.layout_2.getLayoutParams().width = (Constants.SCREEN_WIDTH - 32) / 3;
        holder.layout_3.getLayoutParams().width = (Constants.SCREEN_WIDTH - 32) / 3;

        // A row whose data list is null skips every binding step and listener, and the view is
        // returned as it was last bound.
        if (mList.get(position).data != null) {
            // Cell 1 shows its icon and name, then its DownloadInfo decides the state view: none
            // shows the rating, SUCCESS shows the success text, and any other state shows the
            // progress bar instead of the rating.
            try {
                if (mList != null && mList.get(position) != null
                        && mList.get(position).data != null
                        && mList.get(position).data.size() > 0) {
                    mUilImageLoader.displayImage(mList.get(position).data.get(0).icon, holder.imageView_1, options);
                    holder.nameTxt_1.setText(mList.get(position).data.get(0).name);
                    holder.downloadinfo_1 = downloadManager.findDownloadInfoByPackageName(
                          mList.get(position).data.get(0).packageName);
                    if (holder.downloadinfo_1 != null) {
                        holder.rate_1.setVisibility(View.GONE);
                        if(holder.downloadinfo_1.getState() == HttpHandler.State.SUCCESS){
                            holder.progress_1.setVisibility(View.GONE);
                            holder.download_success_1.setVisibility(View.VISIBLE);
                        }else{
                            holder.progress_1.setVisibility(View.VISIBLE);
                            // Length and progress come from the same DownloadInfo, so the bar fill
                            // is their ratio: a length of 5,000,000 with progress 1,250,000 fills
                            // a quarter of the bar.
                            holder.progress_1.setMax((int)holder.downloadinfo_1.getFileLength());
                            holder.progress_1.setProgress((int)holder.downloadinfo_1.getProgress());
                            holder.download_success_1.setVisibility(View.GONE);
                        }
                    } else {
                        holder.rate_1.setVisibility(View.VISIBLE);
                        holder.progress_1.setVisibility(View.GONE);
                        holder.download_success_1.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure while binding this cell is printed and binding continues with the
                // next cell.
                e.printStackTrace();
            }

            // Only the download state of cell 2 is set here; its icon and name are filled by the
            // block for three entries and by the size-based branch below.
            try {
                if (mList != null && mList.get(position) != null
                        && mList.get(position).data != null
                        && mList.get(position).data.size() > 1){
                    // The result is kept in the holder because the button-label step further down
                    // reads downloadinfo_2 again instead of repeating the lookup.
                    holder.downloadinfo_2=downloadManager.findDownloadInfoByPackageName(
                            mList.get(position).data.get(1).packageName);
                    if (holder.downloadinfo_2 != null) {
                        holder.rate_2.setVisibility(View.GONE);
                        if(holder.downloadinfo_2.getState() == HttpHandler.State.SUCCESS){
                            holder.progress_2.setVisibility(View.GONE);
                            holder.download_success_2.setVisibility(View.VISIBLE);
                        }else{
                            holder.progress_2.setVisibility(View.VISIBLE);
                            holder.progress_2.setMax((int)holder.downloadinfo_2.getFileLength());
                            holder.progress_2.setProgress((int)holder.downloadinfo_2.getProgress());
                            holder.download_success_2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.rate_2.setVisibility(View.VISIBLE);
                        holder.progress_2.setVisibility(View.GONE);
                        holder.download_success_2.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Runs only when there are at least three entries; besides cell 3's state, it sets the
            // icons and names of cells 1 and 2 again.
            try {
                if (mList != null && mList.get(position) != null
                        && mList.get(position).data != null
                        && mList.get(position).data.size() > 2){
                    mUilImageLoader.displayImage(mList.get(position).data.get(0).icon, holder.imageView_1, options);
                    holder.nameTxt_1.setText(mList.get(position).data.get(0).name);
                    mUilImageLoader.displayImage(mList.get(position).data.get(1).icon, holder.imageView_2, options);
                    holder.nameTxt_2.setText(mList.get(position).data.get(1).name);
                    holder.downloadinfo_3=downloadManager.findDownloadInfoByPackageName(
                            mList.get(position).data.get(2).packageName);
                    if (holder.downloadinfo_3 != null) {
                        holder.rate_3.setVisibility(View.GONE);
                        if(holder.downloadinfo_3.getState() == HttpHandler.State.SUCCESS){
                            holder.progress_3.setVisibility(View.GONE);
                            holder.download_success_3.setVisibility(View.VISIBLE);
                        }else{
                            holder.progress_3.setVisibility(View.VISIBLE);
                            holder.progress_3.setMax((int)holder.downloadinfo_3.getFileLength());
                            holder.progress_3.setProgress((int)holder.downloadinfo_3.getProgress());
                            holder.download_success_3.setVisibility(View.GONE);
                        }
                    } else {
                        holder.rate_3.setVisibility(View.VISIBLE);
                        holder.progress_3.setVisibility(View.GONE);
                        holder.download_success_3.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // The listener captures the final position and reads mList when tapped, so it acts on
            // entry 0 of whatever row now sits at that position in the current list.
            holder.layout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged for every tap before any branching, so it counts taps whether they
                    // lead to a launch, a market page or a download.
                    AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(0).packageName + "_" + mContext.getPackageName() + "_toolbox_listitem_open", 1);
                    // An installed entry not flagged for update is launched, except when its
                    // package is this app itself, in which case the tap only records the first
                    // event.
                    if (mList.get(position).data.get(0).isInstall && !mList.get(position).data.get(0).isUpdate) {
                        if (!mList.get(position).data.get(0).packageName.equals(mContext.getPackageName())) {
                            PackageUtils.startupApp(mContext, mList.get(position).data.get(0).packageName);
                            if(isFromNotifcation){
                            	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(0).packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_open", 1);
                            }else{
                            	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(0).packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_open", 1);
                            }
                        }
                    } else { //先下载再安装
                        // A market app is used only when checkJump2Market accepts the entry's
                        // market data; the market analytics event is logged only when jumpMarket
                        // reports success.
                        if(checkJump2Market(mList.get(position).data.get(0).extInfo3)){ //跳转到市场
                            boolean flag = ChannelMgr.jumpMarket(mList.get(position).data.get(0).extInfo3.marketPackage.packageName, 
                                    mList.get(position).data.get(0).extInfo3.marketPackage.searchViewName, 
                                    mList.get(position).data.get(0).packageName, mContext);
                            if(flag){
                                if(isFromNotifcation){
                                	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(0).packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_market", 1);
                                }else{
                                	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(0).packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_market", 1);
                                }
                            }
                        }else{
                            // All remaining cases go to downloadOrRun; a null extInfo3 passes a
                            // null market package, which makes downAPKByUrl skip its own market
                            // branch.
                            downloadOrRun(mList.get(position).data.get(0).isInstall, mList.get(position).data.get(0).packageName,
                                    mList.get(position).data.get(0).name, mList.get(position).data.get(0).downloadUrl,
                                    mList.get(position).data.get(0).version, mList.get(position).data.get(0).icon, 
                                    mList.get(position).data.get(0).categoryName,
                                    mList.get(position).data.get(0).extInfo3 == null?
                                            null
                                            :mList.get(position).data.get(0).extInfo3.marketPackage);
                        }
                    }
                }
            });

            // Same decision flow as cell 1, applied to entry 1 of the row.
            holder.layout_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(1).packageName + "_" + mContext.getPackageName() + "_toolbox_listitem_open", 1);
                    if (mList.get(position).data.get(1).isInstall && !mList.get(position).data.get(1).isUpdate) {
                        if (!mList.get(position).data.get(1).packageName.equals(mContext.getPackageName())) {
                            PackageUtils.startupApp(mContext, mList.get(position).data.get(1).packageName);
                            if(isFromNotifcation){
                            	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(1).packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_open", 1);
                            }else{
                            	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(1).packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_open", 1);
                            }
                        }
                    } else { //先下载再安装
                        if(checkJump2Market(mList.get(position).data.get(1).extInfo3)){ //跳转到市场
                            boolean flag = ChannelMgr.jumpMarket(mList.get(position).data.get(1).extInfo3.marketPackage.packageName, 
                                    mList.get(position).data.get(1).extInfo3.marketPackage.searchViewName, 
                                    mList.get(position).data.get(1).packageName, mContext);
                            if(flag){
                                if(isFromNotifcation){
                                	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(1).packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_market", 1);
                                }else{
                                	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(1).packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_market", 1);
                                }
                            }
                        }else{
                            downloadOrRun(mList.get(position).data.get(1).isInstall, mList.get(position).data.get(1).packageName,
                                    mList.get(position).data.get(1).name, mList.get(position).data.get(1).downloadUrl,
                                    mList.get(position).data.get(1).version, mList.get(position).data.get(1).icon, 
                                    mList.get(position).data.get(1).categoryName,
                                    mList.get(position).data.get(1).extInfo3 == null?
                                            null
                                            :mList.get(position).data.get(1).extInfo3.marketPackage);
                        }
                    }
                }
            });

            // Same decision flow as cell 1, applied to entry 2; with fewer than three entries,
            // data.get(2) throws IndexOutOfBoundsException when tapped.
            holder.layout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(2).packageName + "_" + mContext.getPackageName() + "_toolbox_listitem_open", 1);
                    if (mList.get(position).data.get(2).isInstall && !mList.get(position).data.get(2).isUpdate) {
                        if (!mList.get(position).data.get(2).packageName.equals(mContext.getPackageName())) {
                            PackageUtils.startupApp(mContext, mList.get(position).data.get(2).packageName);
                            if(isFromNotifcation){
                            	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(2).packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_open", 1);
                            }else{
                            	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(2).packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_open", 1);
                            }
                        }
                    } else {
                        if(checkJump2Market(mList.get(position).data.get(2).extInfo3)){ //跳转到市场
                            boolean flag = ChannelMgr.jumpMarket(mList.get(position).data.get(2).extInfo3.marketPackage.packageName, 
                                    mList.get(position).data.get(2).extInfo3.marketPackage.searchViewName, 
                                    mList.get(position).data.get(2).packageName, mContext);
                            if(flag){
                                if(isFromNotifcation){
                                	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(2).packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_market", 1);
                                }else{
                                	AnalyticsOne.getInstance(mContext).capture(mList.get(position).data.get(2).packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_market", 1);
                                }
                            }
                        }else{
                            downloadOrRun(mList.get(position).data.get(2).isInstall, mList.get(position).data.get(2).packageName,
                                    mList.get(position).data.get(2).name, mList.get(position).data.get(2).downloadUrl,
                                    mList.get(position).data.get(2).version, mList.get(position).data.get(2).icon,
                                    mList.get(position).data.get(2).categoryName,
                                    mList.get(position).data.get(2).extInfo3 == null?
                                            null
                                            :mList.get(position).data.get(2).extInfo3.marketPackage);
                        }
                    }
                }
            });

            // Visibility follows the entry count; missing cells become INVISIBLE rather than GONE,
            // so they keep their width and the visible cells stay in the same columns.
            if (mList.get(position).data.size() == 3) {
                holder.layout_1.setVisibility(View.VISIBLE);
                holder.layout_2.setVisibility(View.VISIBLE);
                holder.layout_3.setVisibility(View.VISIBLE);

                mUilImageLoader.displayImage(mList.get(position).data.get(0).icon, holder.imageView_1, options);
                // The hot badge shows only when extInfo3 exists and downloadRecommend is exactly
                // 1; any other value hides it, clearing a badge left over from a recycled row.
                if(mList.get(position).data.get(0).extInfo3 != null && mList.get(position).data.get(0).extInfo3.downloadRecommend == 1){
                    holder.hot_1.setVisibility(View.VISIBLE);
                }else{
                    holder.hot_1.setVisibility(View.GONE);
                }
                holder.nameTxt_1.setText(mList.get(position).data.get(0).name);
                // The rating is halved into stars, so a rate of 7 shows 3.5 stars and a rate of 10
                // shows 5.
                holder.rate_1.setRating(mList.get(position).data.get(0).rate / 2.0F);
                // The new mark follows isUpdate and is set in both directions, so recycled rows
                // never keep a stale mark.
                holder.newLogo_1.setVisibility(mList.get(position).data.get(0).isUpdate ? View.VISIBLE : View.GONE);

                mUilImageLoader.displayImage(mList.get(position).data.get(1).icon, holder.imageView_2, options);
                if(mList.get(position).data.get(1).extInfo3 != null && mList.get(position).data.get(1).extInfo3.downloadRecommend == 1){
                    holder.hot_2.setVisibility(View.VISIBLE);
                }else{
                    holder.hot_2.setVisibility(View.GONE);
                }
                holder.nameTxt_2.setText(mList.get(position).data.get(1).name);
                holder.rate_2.setRating(mList.get(position).data.get(1).rate / 2.0F);
                holder.newLogo_2.setVisibility(mList.get(position).data.get(1).isUpdate ? View.VISIBLE : View.GONE);

                mUilImageLoader.displayImage(mList.get(position).data.get(2).icon, holder.imageView_3, options);
                if(mList.get(position).data.get(2).extInfo3 != null && mList.get(position).data.get(2).extInfo3.downloadRecommend == 1){
                    holder.hot_3.setVisibility(View.VISIBLE);
                }else{
                    holder.hot_3.setVisibility(View.GONE);
                }
                holder.nameTxt_3.setText(mList.get(position).data.get(2).name);
                holder.rate_3.setRating(mList.get(position).data.get(2).rate / 2.0F);
                holder.newLogo_3.setVisibility(mList.get(position).data.get(2).isUpdate ? View.VISIBLE : View.GONE);

            } else if (mList.get(position).data.size() == 2) {
                holder.layout_1.setVisibility(View.VISIBLE);
                holder.layout_2.setVisibility(View.VISIBLE);
                holder.layout_3.setVisibility(View.INVISIBLE);

                mUilImageLoader.displayImage(mList.get(position).data.get(0).icon, holder.imageView_1, options);
                if(mList.get(position).data.get(0).extInfo3 != null && mList.get(position).data.get(0).extInfo3.downloadRecommend == 1){
                    holder.hot_1.setVisibility(View.VISIBLE);
                }else{
                    holder.hot_1.setVisibility(View.GONE);
                }
                holder.nameTxt_1.setText(mList.get(position).data.get(0).name);
                holder.rate_1.setRating(mList.get(position).data.get(0).rate / 2.0F);
                holder.newLogo_1.setVisibility(mList.get(position).data.get(0).isUpdate ? View.VISIBLE : View.GONE);

                mUilImageLoader.displayImage(mList.get(position).data.get(1).icon, holder.imageView_2, options);
                if(mList.get(position).data.get(1).extInfo3 != null && mList.get(position).data.get(1).extInfo3.downloadRecommend == 1){
                    holder.hot_2.setVisibility(View.VISIBLE);
                }else{
                    holder.hot_2.setVisibility(View.GONE);
                }
                holder.nameTxt_2.setText(mList.get(position).data.get(1).name);
                holder.rate_2.setRating(mList.get(position).data.get(1).rate / 2.0F);
                holder.newLogo_2.setVisibility(mList.get(position).data.get(1).isUpdate ? View.VISIBLE : View.GONE);
            } else {
                // Any other count hides cells 2 and 3 and sets only badge, rating and new mark for
                // cell 1, relying on the earlier block for its icon and name.
                holder.layout_2.setVisibility(View.INVISIBLE);
                holder.layout_3.setVisibility(View.INVISIBLE);
                if(mList.get(position).data.get(0).extInfo3 != null && mList.get(position).data.get(0).extInfo3.downloadRecommend == 1){
                    holder.hot_1.setVisibility(View.VISIBLE);
                }else{
                    holder.hot_1.setVisibility(View.GONE);
                }
                holder.rate_1.setRating(mList.get(position).data.get(0).rate / 2.0F);
                holder.newLogo_1.setVisibility(mList.get(position).data.get(0).isUpdate ? View.VISIBLE : View.GONE);
            }

            // Labels are set cell by cell; for a row with fewer than three entries, data.get on
            // the missing index throws, the empty catch ends the block, and only the buttons
            // before it are updated.
            try {
                if (mList.get(position).data.get(0) != null && mList.get(position).data.get(0).isInstall) {
                    // Installed entries get the installed background, labelled update when
                    // isUpdate is set and open otherwise.
                    holder.install_1_btn.setBackgroundResource(R.drawable.ido_btn_installed);
                    holder.install_1_btn.setText(mList.get(position).data.get(0).isUpdate ? mContext.getString(R.string.ido_update) : mContext.getString(R.string.ido_open));
                } else {
                    holder.install_1_btn.setBackgroundResource(R.drawable.ido_btn_install);
                    // For uninstalled entries, the re-download label appears only when the cached
                    // DownloadInfo's file name equals the entry name and its state is WAITING;
                    // otherwise the label is install.
                    if(holder.downloadinfo_1 != null && mList.get(position).data.get(0).name.equals(holder.downloadinfo_1.getFileName())
                            && holder.downloadinfo_1.getState() == HttpHandler.State.WAITING){
                        holder.install_1_btn.setText(mContext.getString(R.string.ido_re_download));
                    }else{
                        holder.install_1_btn.setText(R.string.ido_install);
                    }
                }
                if (mList.get(position).data.get(1) != null && mList.get(position).data.get(1).isInstall) {
                    holder.install_2_btn.setBackgroundResource(R.drawable.ido_btn_installed);
                    holder.install_2_btn.setText(mList.get(position).data.get(1).isUpdate ? mContext.getString(R.string.ido_update) : mContext.getString(R.string.ido_open));
                } else {
                    holder.install_2_btn.setBackgroundResource(R.drawable.ido_btn_install);
                    if(holder.downloadinfo_2 != null && mList.get(position).data.get(1).name.equals(holder.downloadinfo_2.getFileName())
                            && holder.downloadinfo_2.getState() == HttpHandler.State.WAITING){
                        holder.install_2_btn.setText(mContext.getString(R.string.ido_re_download));
                    }else{
                        holder.install_2_btn.setText(R.string.ido_install);
                    }
                }
                if (mList.get(position).data.get(2) != null && mList.get(position).data.get(2).isInstall) {
                    holder.install_3_btn.setBackgroundResource(R.drawable.ido_btn_installed);
                    holder.install_3_btn.setText(mList.get(position).data.get(2).isUpdate ? mContext.getString(R.string.ido_update) : mContext.getString(R.string.ido_open));
                } else {
                    holder.install_3_btn.setBackgroundResource(R.drawable.ido_btn_install);
                    if(holder.downloadinfo_3 != null && mList.get(position).data.get(2).name.equals(holder.downloadinfo_3.getFileName())
                            && holder.downloadinfo_3.getState() == HttpHandler.State.WAITING){
                        holder.install_3_btn.setText(mContext.getString(R.string.ido_re_download));
                    }else{
                        holder.install_3_btn.setText(R.string.ido_install);
                    }
                }

            } catch (Exception e) {
            }

        }

        // Always returns the view, whether it was newly inflated, rebound, or left unbound because
        // data was null.
        return convertView;
    }

    /**
     * 跳市场验证
     * @param extInfo3
     * @return
     */
    final boolean checkJump2Market(ToolBoxVO.extInfo3 extInfo3) {
        // True only when all four checks pass: extInfo3 present, marketPackage present, a
        // non-empty marketName, and the market's packageName installed on the device; the caller
        // then opens that package, not marketName.
        if(extInfo3 == null || extInfo3.marketPackage == null
                || TextUtils.isEmpty(extInfo3.marketPackage.marketName)
                || !PackageUtils.isAppInstalled(mContext, extInfo3.marketPackage.packageName)) {
            return false;
        }
        return true;
    }

    /**
     * 判断是启动还是更新下载
     *
     * @param isInstall：本地是否安装过
     * @param packageName：包报名
     * @param appName：应用名称
     * @param url：下载地址
     * @param version：版本号
     */
    final void downloadOrRun(boolean isInstall, String packageName,
            String appName, String url, String version, String icon,String appCate,NotificationAppConfigVO.marketPackage marketPackage) {
        // The static flag is copied and cleared before anything else, so even a launch or an
        // exception later still consumes it and the next request starts from false.
        boolean isFromBnrClick = sIsFromBnrClick;
        sIsFromBnrClick = false;
        if (!isFromBnrClick) {
            // One page-view event per request, keyed by tab: mode 1 logs an apps key, mode 2 a
            // dotools key, and a click flagged as coming from the bnr logs neither.
            switch (mTabMode) {
                case 1:
                    AnalyticsOne.getInstance(mContext).capture(packageName + "_"+mContext.getPackageName()+"_"+(isFromNotifcation? "notifcation_apps_item_pv":"ibox_apps_item_pv"), 1);
                    break;
                case 2:
                    AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName()+"_"+(isFromNotifcation? "notifcation_dotools_item_pv":"ibox_dotools_item_pv"), 1);
                    break;
            }
        }
        // This launch test uses IUtils.isNewUpdate with the entry's version rather than the
        // isUpdate field used by the click listeners, so the two checks can disagree.
        if (isInstall && !IUtils.isNewUpdate(mContext, packageName, version)) { // 启动
            // Launching this app's own package is skipped, so such a tap does nothing further.
            if (!packageName.equals(mContext.getPackageName())) {
                PackageUtils.startupApp(mContext, packageName); // 运行APP
                if(isFromNotifcation){
                	AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_open", 1);
                }else{
                	AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_open", 1);
                }
            }
        } else { // 下载
            // Builds with isGPVersion open Google Play for the package and ping the download URL
            // in the background; other builds go through downAPKByUrl.
            if (Constants.isGPVersion) {
                ChannelMgr.jump2GooglePlay(mContext, packageName);
                new addDownCountTask(url).execute();
            } else {
                downAPKByUrl(url, appName, icon, appCate, packageName,version,marketPackage,isFromNotifcation,isFromBnrClick);
            }
        }
    }

    /**
     * 显示下载进度
     *
     * @param progress_bar
     */
    final void showProcess(ProgressBar progress_bar, View nameTxt) {
        // Without a network only a toast is shown; otherwise the bar is reset to 0 of 100 and the
        // given view is hidden so the bar takes its place.
        if (!NetworkUtils.isNetworkAvaialble(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.ido_network_unusual), Toast.LENGTH_SHORT).show();
        } else {
            progress_bar.setVisibility(View.VISIBLE);
            progress_bar.setMax(100);
            progress_bar.setProgress(0);
            nameTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Every event of a download, from start through progress to success, failure or cancel,
     * redraws the whole list, which is how getView's progress bars and success text follow the
     * download.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {
        private void refreshListItem() {
            BoxAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
        
    }

    /**
     * Only modes 1 and 2 change mTabMode; any other value leaves the previous mode in place.
     */
    public void changeTabAppsTitle(int mode) {
        switch (mode) {
            case 1: // 点击tab应用
                mTabMode = 1;
                break;
            case 2: // 点击tab必装
                mTabMode = 2;
                break;
        }
    }

    /**
     * 根据下载地址
     *
     * @param downloadUrl
     * @param appName
     * @param icon
     * @param category
     */
    private void downAPKByUrl(String downloadUrl, String appName, String icon, String category,String packageName,String versionName,NotificationAppConfigVO.marketPackage m_marketPackage,boolean isFromNotifcation,boolean isFromBnrClick) {
    	
    	// The file name is derived from package name and version, so the same app and version
    	// always map to the same path, and a finished download is found again on the next tap.
    	String filePath = Constants.DOWNDIR+IUtils.getMD5APKName(packageName, versionName);
        final File apkFile = new File(filePath);
    
        // Three outcomes in priority order: install an existing APK that passes the validity
        // check, otherwise open an installed market app, otherwise download.
        if (apkFile.exists() && PackageUtils.checkApkValidity(mContext, apkFile.getAbsolutePath())) {
            installAPK(filePath, mContext);
            if(isFromNotifcation){
                AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_install", 1);
            }else{
                AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_install", 1);
            }
        } else if (m_marketPackage != null && !TextUtils.isEmpty(m_marketPackage.packageName)
				&& PackageUtils.isAppInstalled(mContext, m_marketPackage.packageName)
				&& ChannelMgr.jumpMarket(m_marketPackage.packageName, m_marketPackage.searchViewName,
					packageName, mContext)) { // 跳应用市场
			// jumpMarket runs only after the market package name is non-empty and installed,
			// because && stops at the first false; if it returns false, control falls through to
			// the download branch.
			if(isFromNotifcation){
               	AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName() + "_toolbox_from_notifcation_listitem_market", 1);
            }else{
               	AnalyticsOne.getInstance(mContext).capture(packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_market", 1);
            }
		} else {
			// The download analytics event is logged before the manager is touched, so it counts
			// requests even when an existing task is left alone.
			try {
				if (!isFromBnrClick) {// bnr点击不在此统计下载
					if(isFromNotifcation){
						AnalyticsOne.getInstance(mContext).capture(
								packageName + "_" + mContext.getPackageName()
										+ "_toolbox_from_notifcation_listitem_download", 1);
					}else{
						AnalyticsOne.getInstance(mContext).capture(
								packageName + "_" + mContext.getPackageName() + "_toolbox_from_apps_listitem_download",
								1);
					}
				}
				// 判断下载地址在downloadManager中是否被包含
				DownloadInfo info = downloadManager.findDownloadInfoByUrl(downloadUrl);
				// The URL lookup comes first; the package-name lookup catches a task for the same
				// app registered under a different URL.
				if (info == null) {
					info = downloadManager.findDownloadInfoByPackageName(packageName);
				}
				if (info != null) {
					HttpHandler.State state = info.getState();
					// Finished, failed or cancelled tasks are stopped and resumed, restarting
					// them; tasks in any other state, such as waiting or loading, are left running
					// untouched.
					if (state == HttpHandler.State.SUCCESS || state == HttpHandler.State.FAILURE
							|| state == HttpHandler.State.CANCELLED) {
						downloadManager.stopDownload(info);
						downloadManager.resumeDownload(info, null);
						Log.d(TAG, "重新下载" + state);
					} else {
						Log.d(TAG, "已经存在,不做任何事情状态是" + state);
					}
				} else {
					// 添加一个下载任务
					DownloadManager.DLFromOrigin dlOrigin = DownloadManager.logicDlFromState(false, isFromBnrClick,
							mTabMode == 2, // 必装
							isFromNotifcation, false);

					// A new task writes to the same path checked above, with its origin built from
					// the bnr flag, whether the tab is must-install (mode 2) and the notification
					// flag.
					downloadManager.addNewDownload(downloadUrl, appName, filePath, packageName,
							category, true, dlOrigin, null);
				}

			} catch (Exception e) {
				// Any failure while querying or starting the download is printed and the tap has
				// no further effect.
				e.printStackTrace();

			}
		}
    }
    
    private void installAPK(String filePath,Context mContext) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
    
    /**
     * add down count
     */
    class addDownCountTask extends AsyncTask<Void, Void, Void> {
        /**
         * Defaults to the empty string until the constructor stores the URL pinged in the
         * background.
         */
        String downloadUrl = "";

        public addDownCountTask(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A plain GET to the download URL that only registers the download count; its response
            // is ignored and any exception is printed, so a failed ping never reaches the user.
            try {
                HttpUtils.commonGet(mContext, downloadUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
