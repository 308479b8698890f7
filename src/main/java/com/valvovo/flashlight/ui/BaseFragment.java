/*
 * Gives the pager pages default no-op hooks, so a page overrides only the callbacks it needs;
 * isVisible and mLedManager are set from outside and read by subclasses.
 */
package com.valvovo.flashlight.ui;

import androidx.fragment.app.Fragment;

/**
 * Page of the main ViewPager. The pager's adapter reports visibility through setUserVisibleHint,
 * which sets isVisible and gives the page its lazyLoad call; the activity hands the LED manager
 * over and tells the page when it is shown, dismissed or asked to handle back.
 */
public class BaseFragment extends Fragment {

    protected boolean isVisible;

    protected LEDManager mLedManager;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // lazyLoad runs on every visibility change, both showing and hiding, so an override must
        // check isVisible itself.
        lazyLoad();
    }

    public void lazyLoad() {
    }

    public void setLedManager(LEDManager ledManager) {
        mLedManager = ledManager;
    }

    public void onFragmentShow() {
    }

    public void onFragmentDismiss() {
    }

    /**
     * @return whether the page handled the back press
     */
    public boolean onFragmentBackPress() {
        return false;
    }
}
