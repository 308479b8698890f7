/*
 * Shows the wallpapers from BTCThemeHelper.getWallpaperData in a two-column grid, applies one on
 * tap, and lets the user mark several and delete them in an edit mode. The list localBeans is
 * filled in the constructor and refilled whenever an ACTION_THEME_CHANGE broadcast arrives, and
 * the adapter gets the list again after each refresh or deletion. A long press shows or hides the
 * bottom delete bar depending on LocalWallpaperAdapter.isDeleteMode. The delete button and doBack
 * leave edit mode by clearing the static flags on LocalWallpaperAdapter and LocalWallpaperState.
 * Applying or deleting a wallpaper whose file name holds "ralrotro_wallpaper" broadcasts
 * ACTION_UPDATE_WEBVIEW_STATUS so the store web view can update that item.
 */
package com.ralrotro.beautify.center.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.prefs.PrefsUtil;
import com.base.util.ContextUtil;
import com.base.util.DisplayUtil;
import com.ralrotro.beautify.center.adapter.ItemClickListener;
import com.ralrotro.beautify.center.adapter.LocalWallpaperAdapter;
import com.ralrotro.beautify.center.activity.BTCAdvertisementDialogActivity;
import com.ralrotro.beautify.center.bean.BTCLocalBean;
import com.ralrotro.beautify.center.local.LocalWallpaperState;
import com.ralrotro.beautify.center.manager.lockscreen.BTCThemeHelper;
import com.ralrotro.beautify.center.manager.wallpaper.BTCRalrotroWallpaperManager;
import com.ralrotro.beautify.center.utils.BTCImageLoaderUtil;
import com.ralrotro.beautify.center.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：本地wallpaper 主题资源
 **/

public class BTCLocalWallPaperFragment extends BTCBaseFragment implements View.OnClickListener {


    RecyclerView mRecyclerView;

    LocalWallpaperAdapter mLocalAdapter;

    private GridLayoutManager mGridLayoutManager;
    /**
     * Backing list for the adapter, filled in place by getInitData. deleteThemeFolder points this
     * field at a new list, so callers must pass localBeans to the adapter again after a deletion.
     */
    ArrayList<BTCLocalBean> localBeans = new ArrayList<>();

    /**
     * The recycler view's own layout params, captured in initData. Code changes bottomMargin and
     * sets them back so the grid makes room for the 60dp delete bar.
     */
    RelativeLayout.LayoutParams mLayoutParams;

    LinearLayout mDeleteLayout;

    private ImageView mDeleteTheme;

    /**
     * Runs before any view exists, so mLocalAdapter is still null and only the list is filled.
     */
    public BTCLocalWallPaperFragment() {
        getInitData();
    }

    /**
     * Application context, so the receiver is registered and unregistered on the same context
     * whatever activity hosts the fragment.
     */
    private Context mContext = ContextUtil.getContext();
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BTCWebViewFragment.ACTION_THEME_CHANGE.equals(intent.getAction())) {

                // Reloads the wallpaper list so the grid matches the theme that was just changed.
                getInitData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BTCWebViewFragment.ACTION_THEME_CHANGE);
        // Paired with the unregisterReceiver call in onDestroy on the same context.
        mContext.registerReceiver(mReceiver, intentFilter);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycle, container, false);

        // The order matters: initView finds the views, initData builds the adapter on them, and
        // initEvent attaches listeners to both, so each step needs the one before it.
        initView(view);
        initData();
        initEvent();

        return view;
    }


    private void initEvent() {

        mDeleteTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chained assignment clears both edit-mode flags at once.
                LocalWallpaperAdapter.isDeleteMode = LocalWallpaperState.isEditing = false;
                deleteThemeFolder();
                // deleteThemeFolder has replaced localBeans with the list of kept items, so the
                // new list is handed over here.
                mLocalAdapter.setData(localBeans);
                mLocalAdapter.notifyDataSetChanged();
                mLayoutParams.bottomMargin = 0;
                mRecyclerView.setLayoutParams(mLayoutParams);
                mDeleteLayout.setVisibility(View.GONE);

            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Image loading pauses only during a fling (settling) and resumes when the user
                // drags or scrolling stops.
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        BTCImageLoaderUtil.getInstance().mUiImageLoader.resume();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        BTCImageLoaderUtil.getInstance().mUiImageLoader.resume();
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        BTCImageLoaderUtil.getInstance().mUiImageLoader.pause();
                        break;
                    default:
                        break;
                }
            }
        });

        mLocalAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {
                    // Taps are ignored in delete mode and on the item that is already selected.
                    if (!LocalWallpaperAdapter.isDeleteMode && !localBeans.get(position).isSelected) {


                        boolean result = false;
                        // Only beans with style 20 or above are applied as image files. Other
                        // styles only set the preference flag below.
                        if (localBeans.get(position).style >= 20) {
                            String imgPath = localBeans.get(position).imagePath;

                            result = BTCRalrotroWallpaperManager.getInstance().setWallpaperAsPath(getActivity(),imgPath);

                            if (localBeans.get(position).imagePath.contains("ralrotro_wallpaper")) {
                                // The element id is the text between the last "_" and the last
                                // ".", so ".../ralrotro_wallpaper_42.jpg" gives "42".
                                String elementId = imgPath.substring(imgPath.lastIndexOf("_") + 1, imgPath.lastIndexOf("."));
                                sendWebViewUpdateStatusBroadcast("ralrotro_wallpaper",elementId);

                            }
                        }

                        // Set even when applying fails or the style is below 20.
                        PrefsUtil.putBoolean("theme_local_changed", true);
                        // The advertisement dialog opens only after the wallpaper was actually
                        // set.
                        if (result) {

                            getActivity().startActivity(new Intent(getActivity(), BTCAdvertisementDialogActivity.class));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Redraws the items first so they reflect the edit mode the adapter is now in.
                mLocalAdapter.notifyDataSetChanged();
                if (!LocalWallpaperAdapter.isDeleteMode) {
                    // A 60dp bottom margin keeps the last row of the grid above the delete bar.
                    mLayoutParams.bottomMargin = DisplayUtil.dpToPx(60);
                    mRecyclerView.setLayoutParams(mLayoutParams);
                    mDeleteLayout.setBackgroundColor(Color.WHITE);
                    mDeleteLayout.setVisibility(View.VISIBLE);
                } else {
                    mLayoutParams.bottomMargin = 0;
                    mRecyclerView.setLayoutParams(mLayoutParams);
                    mDeleteLayout.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Received by BTCWebViewFragment, which escapes both extras and passes them to
     * WebInterface.updateStatus in the page.
     */
    final void sendWebViewUpdateStatusBroadcast(String type, String elementId) {

        Intent intent = new Intent();
        intent.setAction(BTCWebViewFragment.ACTION_UPDATE_WEBVIEW_STATUS);
        intent.putExtra("type", type);
        intent.putExtra("elementId", elementId);
        getActivity().sendBroadcast(intent);
    }

    private void initData() {

        // The cast requires the recycler view's parent in fragment_recycle to be a RelativeLayout.
        mLayoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setHasFixedSize(true);
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the same list instance that getInitData fills.
        mLocalAdapter = new LocalWallpaperAdapter(getActivity(), localBeans);
        mRecyclerView.setAdapter(mLocalAdapter);

    }


    private void initView(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        mDeleteLayout = (LinearLayout) view.findViewById(R.id.setting_theme_local_delete_layout);
        mDeleteTheme = (ImageView) view.findViewById(R.id.setting_theme_local_delete_theme);

    }

    /**
     * Builds a list of the beans not marked for deletion and makes it the new localBeans. Marked
     * beans with style exactly 20 also have their file deleted, and marked beans of other styles
     * are only dropped from the list.
     */
    public void deleteThemeFolder() {


        ArrayList<BTCLocalBean> kept = new ArrayList<>();

        for (BTCLocalBean bean : localBeans) {

            if (bean.deleteSelected) {
                PrefsUtil.putBoolean("theme_local_changed", true);

                if (bean.style == 20) {
                    String path = bean.imagePath;
                    // File name without folder or extension, so "/x/ralrotro_wallpaper_42.png"
                    // gives "ralrotro_wallpaper_42". Checking the name instead of the full path
                    // keeps folder names from matching.
                    String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    File file = new File(path);
                    if (name.contains("ralrotro_wallpaper")) {
                        String elementId = path.substring(path.lastIndexOf("_") + 1, path.lastIndexOf("."));
                        sendWebViewUpdateStatusBroadcast("ralrotro_wallpaper",elementId);
                    }


                    BTCThemeHelper.deleteFile(file);
                }


            } else {
                kept.add(bean);
            }
        }

        // The old list is emptied before the field is pointed at the kept list.
        localBeans.clear();
        localBeans = kept;
    }

    /**
     * Refills the current list instance in place. The adapter is updated only once onCreateView
     * has created it, which is why the constructor can call this.
     */
    public void getInitData() {

        if (!localBeans.isEmpty()) {
            localBeans.clear();
        }
        localBeans.addAll(BTCThemeHelper.getWallpaperData());
        if (mLocalAdapter != null) {
            mLocalAdapter.setData(localBeans);
            mLocalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Leaves edit mode without deleting anything and restores the grid's full height.
     */
    public void doBack() {

        LocalWallpaperAdapter.isDeleteMode = LocalWallpaperState.isEditing = false;
        mLocalAdapter.notifyDataSetChanged();
        mLayoutParams.bottomMargin = 0;
        mRecyclerView.setLayoutParams(mLayoutParams);
        mDeleteLayout.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {

        if (mReceiver != null) {
            // Same application context the receiver was registered on in onCreate.
            mContext.unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }
}
