/*
 * Holds the views of one ad row and fills them from an API_TX_NativeBean. The icon and poster load
 * through Glide, and the title, download count and description are set as text. The button label
 * is chosen from the item's app state. Each bind and each button click sends an event through
 * UMPostUtils.
 */
package com.valvovo.flashlight.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.bean.API_TX_NativeBean;

import com.bumptech.glide.Glide;
import com.dotools.umlibrary.UMPostUtils;

class ViewHolder {

    public ImageView mPosterImg;
    public ImageView mIconImg;
    public TextView mNameTxt;
    public TextView mTextdesc;
    public TextView mDownloadCountTxt;
    public TextView mIntroduceTxt;
    public Button mDownLoadBtn;
    public Button mCancleBtn;
    public Button mMoreBtn;
    public Context context;
    public RelativeLayout mAdBgRy;
    public RelativeLayout  mNativeAdContainer;

    public ViewHolder (Context context){
       this.context = context;
    }

    public  void  showAdView(final API_TX_NativeBean adData) {

        // mIconImg doubles as a check that the views have been looked up; if it is null, nothing
        // is bound.
        if (mIconImg == null || adData == null) {
            return;
        }

        Glide.with(context).load(adData.getIconUrl()).into(mIconImg);
        Glide.with(context).load(adData.getImgUrl()).into(mPosterImg);
        mNameTxt.setText(adData.getTitle());
        // E.g. a count of 120 shows "下载数:120次".
        mDownloadCountTxt.setText("下载数:" + adData.getDownloadCount() + "次");
        mTextdesc.setText(adData.getDesc());
        mDownLoadBtn.setText(getADButtonText(adData));
        // Fired on every bind, so scrolling a row back into view counts it again.
        UMPostUtils.INSTANCE.onEvent(context,"clean_show_count");
        // A new listener replaces the previous one on each bind; a click only records an event.
        mDownLoadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMPostUtils.INSTANCE.onEvent(context,"clean_click");
            }
        });

    }
    /**
     * Non-app items always read "查看详情". App statuses 0, 1, 2, 8 and 16 map to the download,
     * launch, update, install and retry-after-failure labels. Status 4 shows progress, e.g.
     * "下载中45%", and any other status falls back to "查看详情".
     */
    private String getADButtonText(API_TX_NativeBean nativeADData) {
        if (nativeADData == null) {
            return "……";
        }
        if (!nativeADData.isAPP()) {
            return "查看详情";
        }
        switch (nativeADData.getAPPStatus()) {
            case 0:
                return "点击下载";
            case 1:
                return "点击启动";
            case 2:
                return "点击更新";
            case 4:
                return "下载中" + nativeADData.getProgress()
                        + "%";
            case 8:
                return "点击安装";
            case 16:
                return "下载失败,点击重试";
            default:
                return "查看详情";
        }

    }
}
