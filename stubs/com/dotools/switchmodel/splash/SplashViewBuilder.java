// Stand-in for the maker's ad switch library (com.dotools.switchmodel): the splash's settings.
package com.dotools.switchmodel.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.dotools.switchmodel.SMADVTypeEnum;

public class SplashViewBuilder {
    public final Activity activity;
    public ViewGroup viewGroup;
    public int countDownDuration;
    public SMSplashCallBack callBack;
    public boolean isOnlyShowLogoMode;
    public SMADVTypeEnum[] advOrderArr;

    public SplashViewBuilder(Activity activity) {
        this.activity = activity;
    }

    public SplashViewBuilder setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
        return this;
    }

    public SplashViewBuilder setTxNativePosID(String id) {
        return this;
    }

    public SplashViewBuilder setTtNativePosID(String id) {
        return this;
    }

    public SplashViewBuilder setCountDownDuration(int seconds) {
        this.countDownDuration = seconds;
        return this;
    }

    public SplashViewBuilder setIsShowVip(boolean show) {
        return this;
    }

    public SplashViewBuilder setCallBack(SMSplashCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void setOnlyShowLogoMode(boolean onlyLogo) {
        this.isOnlyShowLogoMode = onlyLogo;
    }

    public void setADVOrderArr(SMADVTypeEnum[] order) {
        this.advOrderArr = order;
    }
}
