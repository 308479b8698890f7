// Stand-in for the maker's ad switch library (com.dotools.switchmodel): splash callbacks.
package com.dotools.switchmodel.splash;

public interface SMSplashCallBack {
    void onShow();

    void onVipClick();

    void onSuccess();

    void onFailed();

    void onClick();
}
