package com.valvovo.flashlight.ui;

/**
 * Hides FlashFragment's remaining battery time.
 */
class HideTask implements Runnable {
    private final FlashFragment fragment;

    HideTask(FlashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hideBatteryText();
    }
}
