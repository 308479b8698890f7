/*
 * Pager adapter over a fixed, caller-supplied fragment array: page i is mList[i], and the page
 * count is the array length.
 */
package com.valvovo.flashlight.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class VPFragmentAdapter extends FragmentPagerAdapter {
    private Fragment[] mList;

    public VPFragmentAdapter(FragmentManager fm, Fragment[] list) {
        super(fm);
        // The array is stored by reference, so the caller's later changes to it show up here.
        this.mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList[position];
    }

    @Override
    public int getCount() {
        return mList.length;
    }
}
