package com.valvovo.flashlight.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler of FlashFragment: message 0 follows the indicator's show animation and brings the
 * battery text in, message 1 follows the hide animation and takes it out.
 */
class MainHandler extends Handler {
    private final WeakReference<FlashFragment> fragmentRef;

    MainHandler(FlashFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        FlashFragment f = fragmentRef.get();
        if (f == null || f.getView() == null) {
            return;
        }
        if (msg.what == 0) {
            f.showBatteryText();
        } else if (msg.what == 1) {
            f.hideBatteryText();
        }
    }
}
