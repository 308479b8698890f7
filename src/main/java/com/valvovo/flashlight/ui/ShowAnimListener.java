package com.valvovo.flashlight.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the battery text shown once its show animation ends.
 */
class ShowAnimListener implements Animation.AnimationListener {
    private final FlashFragment fragment;

    ShowAnimListener(FlashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.batteryLifeText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
