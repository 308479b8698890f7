/*
 * Runnable that calls showBatteryText on the fragment it was given.
 */
package com.valvovo.flashlight.ui;

/**
 * Shows FlashFragment's remaining battery time.
 */
class ElectricTask implements Runnable {
    private final FlashFragment fragment;

    ElectricTask(FlashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showBatteryText();
    }
}
