/*
 * Lists the lock-screen themes stored on the device in a three-column grid. Tapping a theme
 * applies it through an external lock-screen app, or starts getting that app if it is absent;
 * themes selected in edit mode can be deleted. The list is loaded in the constructor and reloaded
 * whenever the ACTION_THEME_CHANGE broadcast arrives; the receiver is registered on the
 * application context in onCreate and unregistered in onDestroy. Edit mode is static state shared
 * through LocalLockScreenAdapter.editMode and LocalLockScreenState.isEditing. Deletions and theme
 * changes are reported to the web view page through ACTION_UPDATE_WEBVIEW_STATUS broadcasts.
 */
package com.ralrotro.beautify.center.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.prefs.SettingsPrefs;
import com.base.theme.ThemeConstants;
import com.base.utils.AppUtils;
import com.base.utils.DensityUtils;
import com.base.utils.PackageUtils;
import com.base.utils.ToastUtils;
import com.ralrotro.beautify.center.BTCApplication;
import com.ralrotro.beautify.center.adapter.ItemClickListener;
import com.ralrotro.beautify.center.adapter.LocalLockScreenAdapter;
import com.ralrotro.beautify.center.activity.BTCDialogDownloadActivity;
import com.ralrotro.beautify.center.bean.BTCLocalBean;
import com.ralrotro.beautify.center.local.LocalLockScreenState;
import com.ralrotro.beautify.center.manager.lockscreen.BTCThemeHelper;
import com.ralrotro.beautify.center.manager.lockscreen.BTCThemeUtils;
import com.ralrotro.beautify.center.R;

import java.io.File;
import java.util.ArrayList;

public class BTCLocalLockScreenFragment extends BTCBaseFragment {

    ArrayList<BTCLocalBean> localBeans = new ArrayList<>();
    private GridLayoutManager mGridLayoutManager;
    RelativeLayout.LayoutParams mLayoutParams;//用于长按时设置高度。
    Context mContext;
    RecyclerView mRecyclerView;
    LocalLockScreenAdapter mLocalAdapter;
    LinearLayout mDeleteLayout;
    private ImageView mDeleteTheme;

    /**
     * mContext is the application context from AppUtils, not the hosting activity. localBeans is
     * therefore filled before any view exists; mLocalAdapter is still null here, so getInitData
     * skips the adapter update.
     */
    public BTCLocalLockScreenFragment() {
        mContext = AppUtils.getContext();
        getInitData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BTCWebViewFragment.ACTION_THEME_CHANGE);
        // Uses the application context, so the registration is not tied to the activity; onDestroy
        // removes it.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle, container, false);
        initView(view);
        initData();
        // The adapter must exist before initEvent, which attaches the item listeners to it. The
        // delete button set up in initData reads mLocalAdapter only when it is clicked, by which
        // time the adapter exists.
        mLocalAdapter = new LocalLockScreenAdapter(getActivity(), localBeans);
        initEvent();
        mRecyclerView.setAdapter(mLocalAdapter);
        mGridLayoutManager = new GridLayoutManager(mContext,3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    private void initData() {
        // Keeps the grid's own params object. Later code changes its bottomMargin and passes it
        // back through setLayoutParams so the change takes effect.
        mLayoutParams =(RelativeLayout.LayoutParams)mRecyclerView.getLayoutParams();
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mDeleteTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static edit flags are cleared before the reload, so the items redraw in
                // normal mode.
                LocalLockScreenAdapter.editMode = LocalLockScreenState.isEditing = false;
                deleteThemeFolder();
                // deleteThemeFolder replaces localBeans with a new list, so the adapter has to be
                // given that new list.
                mLocalAdapter.setData(localBeans);
                mLocalAdapter.notifyDataSetChanged();
                //删除之后，去掉底部删除主题布局，设置recyclerview的高不变，及恢复到正常状态
                mLayoutParams.bottomMargin=0;
                mRecyclerView.setLayoutParams(mLayoutParams);
                mDeleteLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 删除文件夹(主题包)
     */
    public void deleteThemeFolder() {
        // Unselected beans are copied to newList. Selected beans are dropped from the list
        // whatever their style, but files are deleted only for style 10. Example: A is selected,
        // style 10, package "x.y"; B is unselected. The first file in THEME_ZIP_PATH whose name
        // contains "x.y" is deleted, a broadcast is sent with "x_y", and localBeans becomes [B].
        ArrayList<BTCLocalBean> newList = new ArrayList<>();
        ArrayList<String> updateIdList = new ArrayList<>();
        for (BTCLocalBean themeBean : localBeans) {
            if (themeBean.deleteSelected)
            {
                SettingsPrefs.putBoolean("theme_local_changed", true);
                if (themeBean.style==10) {
                    File dir = new File(ThemeConstants.THEME_ZIP_PATH);
                    if (dir.exists() && dir.isDirectory()) {
                        File[] fileArray = dir.listFiles();
                        for (File f : fileArray) {
                            if (f.getName().contains(themeBean.themePackageName)) {
                                // Keeps the file name up to its last dot, so "x.y.zip" becomes
                                // "x.y".
                                updateIdList.add(f.getName().substring(0, f.getName().lastIndexOf(".")));
                                BTCThemeHelper.deleteFile(f);
                                String identifier = null;
                                // The identifier stays null when the package name has no dot, so
                                // the broadcast then carries a null elementId.
                                if(themeBean.themePackageName.contains("."))
                                {
                                    identifier = themeBean.themePackageName.replace(".", "_");
                                }
                                sendWebViewUpdateStatusBroadcast("ralrotro_lockscreenTheme", identifier);
                                // Stops at the first matching file, so at most one file is deleted
                                // for each selected theme.
                                break;
                            }
                        }
                    }
                }
            } else {
                newList.add(themeBean);
            }
        }
        localBeans.clear();
        localBeans = newList;

    }
    /**
     * The broadcast goes through the application instance and carries type and elementId extras.
     * Any exception is printed and swallowed, so a failed send never stops a deletion or the
     * receiver.
     */
    final void sendWebViewUpdateStatusBroadcast(String type, String elementId){
        try{
            Intent intent = new Intent();
            intent.setAction(BTCWebViewFragment.ACTION_UPDATE_WEBVIEW_STATUS);
            intent.putExtra("type", type);
            intent.putExtra("elementId", elementId);
            BTCApplication.getInstance().sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 绑定监听事件
     */
    private void initEvent() {
        mLocalAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Taps are ignored while edit mode is on.
                    if (!LocalLockScreenAdapter.editMode) {
                        // Style 11 asks the lock-screen app's service for its default theme, and
                        // style 10 passes the theme's package name. If that app is not installed,
                        // both fall back to downloadLockScreenApk.
                        if (localBeans.get(position).style == 11) {
                            boolean installed_lockscreen = PackageUtils.isInstalled(mContext, "com.dotools.flashlockscreen");
                            if (installed_lockscreen) {
                                Intent intent = new Intent();
                                intent.setClassName("com.dotools.flashlockscreen", "com.dotools.fls.BootInvoker");
                                intent.putExtra("invoke_type", "theme");
                                intent.putExtra("theme_default", true);
                                mContext.startService(intent);
                            } else {
                                downloadLockScreenApk();
                            }
                        } else if (localBeans.get(position).style == 10) {
                            boolean installed = PackageUtils.isInstalled(mContext, "com.dotools.flashlockscreen");
                            if (installed) {
                                String pkg = localBeans.get(position).themePackageName;
                                Intent intent = new Intent();
                                intent.setClassName("com.dotools.flashlockscreen", "com.dotools.fls.BootInvoker");
                                intent.putExtra("invoke_type", "theme");
                                intent.putExtra("theme_pkg", pkg);
                                mContext.startService(intent);
                                // Example: "ralrotro_lockscreenTheme_abc" becomes "abc", and "a.b"
                                // becomes "a_b".
                                String elementId = null;
                                if(pkg.contains("ralrotro_lockscreenTheme")){
                                    elementId = pkg.replace("ralrotro_lockscreenTheme_", "");
                                }else{
                                    elementId = pkg.replace(".", "_");
                                }
                            } else {
                                downloadLockScreenApk();
                            }
                        }
                        // The flag is set for every tap outside edit mode, including styles other
                        // than 10 and 11 and the case where the app was missing.
                        SettingsPrefs.putBoolean("theme_local_changed", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
                // Redraws the items first. The bar is then chosen from editMode as read at this
                // point: false shows the delete bar, true hides it.
                mLocalAdapter.notifyDataSetChanged();
                if (!LocalLockScreenAdapter.editMode) {
                    // Raises the grid's bottom by 60dp, converted to pixels, while the delete bar
                    // is visible.
                    mLayoutParams.bottomMargin=DensityUtils.dp2px(60);
                    mRecyclerView.setLayoutParams(mLayoutParams);
                    mDeleteLayout.setBackgroundColor(Color.WHITE);
                    mDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    mLayoutParams.bottomMargin=0;
                    mRecyclerView.setLayoutParams(mLayoutParams);
                    mDeleteLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化View
     *
     * @param view
     */
    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        mDeleteLayout = (LinearLayout) view.findViewById(R.id.setting_theme_local_delete_layout);
        mDeleteTheme = (ImageView) view.findViewById(R.id.setting_theme_local_delete_theme);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BTCWebViewFragment.ACTION_THEME_CHANGE.equals(intent.getAction())) {
                // getInitData refills the list and already notifies a non-null adapter.
                getInitData();
                if(mLocalAdapter != null){
                    mLocalAdapter.notifyDataSetChanged();
                }
                // Dots become underscores, so "a.b" is sent as "a_b", the same id form that the
                // deletion path sends. An empty or null identifier sends nothing.
                String usedThemeIdentifier = BTCThemeUtils.getUsedTheme();
                if(!TextUtils.isEmpty(usedThemeIdentifier)){
                    if(usedThemeIdentifier.contains(".")){
                        usedThemeIdentifier = usedThemeIdentifier.replace(".","_");
                    }
                    sendWebViewUpdateStatusBroadcast("ralrotro_lockscreenTheme", usedThemeIdentifier);
                }
            }
        }
    };
    /**
     * 获取本地数据，如果不是第一次获取数据，就清空数据，重新查询加载
     */
    public void getInitData() {
        // Clearing and refilling in place keeps the same list object that was passed to the
        // adapter.
        if (!localBeans.isEmpty())
            localBeans.clear();
        localBeans.addAll(BTCThemeHelper.getThemeData());
        // The adapter is null until onCreateView runs, for example during the constructor call.
        if (mLocalAdapter != null) {
            mLocalAdapter.setData(localBeans);
            mLocalAdapter.notifyDataSetChanged();
        }
    }
    protected void downloadLockScreenApk() {
        try {
            File lockApk = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator + "iDoLockscreen" + File.separator + "flashlockscreen.apk");
            // There are three outcomes. If downloadId is -1 and the APK is already in Downloads,
            // it is installed and an analytics event is recorded. If a download id is set, a
            // "downloading" toast is shown. Otherwise the download dialog activity is opened.
            if (BTCDialogDownloadActivity.downloadId == -1 && (lockApk != null && lockApk.exists()) ){
                PackageUtils.install(mContext, lockApk.getAbsolutePath());
                BTCApplication.getInstance().getAnalytics().capture("theme_lockscreen_install");
            } else {
                if (BTCDialogDownloadActivity.downloadId != -1) {
                    ToastUtils.show(getResources().getString(R.string.string_downloading), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(mContext, BTCDialogDownloadActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Leaves edit mode and removes the delete bar without deleting anything. It needs the view to
     * have been created, because it uses the adapter, the grid and the delete layout.
     */
    public void doBack(){
        LocalLockScreenAdapter.editMode = LocalLockScreenState.isEditing = false;
        mLocalAdapter.notifyDataSetChanged();
        mLayoutParams.bottomMargin=0;
        mRecyclerView.setLayoutParams(mLayoutParams);
        mDeleteLayout.setVisibility(View.GONE);
    }
    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so any exception here
            // is ignored and super.onDestroy still runs.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
