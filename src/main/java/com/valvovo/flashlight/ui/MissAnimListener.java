package com.valvovo.flashlight.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Takes the battery text away once its hide animation ends.
 */
class MissAnimListener implements Animation.AnimationListener {
    private final FlashFragment fragment;

    MissAnimListener(FlashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.batteryLifeText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
