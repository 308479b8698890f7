/*
 * Runnable that turns the fragment's light on; FlashFragment posts it with a delay after a switch
 * tap.
 */
package com.valvovo.flashlight.ui;

/**
 * Turns the light on for FlashFragment.
 */
class BlinkTask implements Runnable {
    private final FlashFragment fragment;

    BlinkTask(FlashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setFlashEnabled(true);
    }
}
