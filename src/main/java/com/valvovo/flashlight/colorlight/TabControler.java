/*
 * Lets a page hide and show the host's bottom tab bar.
 */
package com.valvovo.flashlight.colorlight;

/**
 * The bottom tab bar, hidden while a colour light covers the page.
 */
public interface TabControler {
    void dismissTab();

    void showTab();
}
