/*
 * Raises and restores screen brightness for one screen through a transaction object: the window
 * override always changes, and the system setting changes only with write-settings permission.
 * savedBrightness of -1 means nothing is saved, so the first setMaxLight records the old mode and
 * level and later calls keep that record; recoverLight writes them back once and clears the
 * marker.
 */
package com.valvovo.flashlight.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness for the colour lights. A transaction raises the brightness to the maximum and
 * later puts back what it found.
 */
public class ScreenBrightnessManager {

    public static LightnessControlTransaction newTransaction(Context context) {
        return new LightnessControlTransaction(context);
    }

    public static class LightnessControlTransaction {
        private final Context context;
        private int savedMode = -1;
        private int savedBrightness = -1;

        LightnessControlTransaction(Context context) {
            this.context = context;
        }

        /**
         * The window of an activity goes to full brightness; the system setting too, when the app
         * may write settings, after its old value is saved.
         */
        public void setMaxLight() {
            setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
            if (!Settings.System.canWrite(context)) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            // Repeated setMaxLight calls therefore never overwrite the saved level with 255.
            if (savedBrightness < 0) {
                savedMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                savedBrightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
            }
            // Manual mode comes first, so the 255 written next, the top of the setting's 0 to 255
            // range, is the level in use.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        }

        /**
         * Puts back the saved system brightness and leaves the window to follow it.
         */
        public void recoverLight() {
            setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
            if (savedBrightness < 0 || !Settings.System.canWrite(context)) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            // The level is restored before the mode, so a saved automatic mode is switched on
            // last.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, savedMode);
            savedBrightness = -1;
        }

        private void setWindowBrightness(float brightness) {
            // With a context that is not an activity, only the system setting changes.
            if (context instanceof Activity) {
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.screenBrightness = brightness;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        }
    }
}
