/*
 * Finishes the given activity on any click, so one instance can serve as a screen's back button.
 */
package com.valvovo.flashlight.ui;

import android.app.Activity;
import android.view.View;

/**
 * Back button of a screen: leaves it.
 */
class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
