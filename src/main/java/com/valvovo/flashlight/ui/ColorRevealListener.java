/*
 * Switches the screen brightness when ColorActivity's reveal animation ends, using the layout's
 * animation state to tell spreading from collapsing.
 */
package com.valvovo.flashlight.ui;

import com.valvovo.flashlight.view.MaterialLayout;

/**
 * Light of ColorActivity: full brightness once a colour has spread, the old brightness once it
 * has collapsed.
 */
class ColorRevealListener implements MaterialLayout.onAnimListener {
    private final ColorActivity activity;

    ColorRevealListener(ColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimEnd() {
        // A state of 0 counts as collapsed; every other state counts as spread.
        if (activity.colorLayout.getCurAnimState() != 0) {
            activity.lightController.setMaxLight();
        } else {
            activity.lightController.recoverLight();
        }
    }
}
