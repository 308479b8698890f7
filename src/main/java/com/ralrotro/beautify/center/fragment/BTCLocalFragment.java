/*
 * Shows a tab bar of radio buttons above a ViewPager of local content pages (wallpaper and lock
 * screen) and keeps the two in step. Checking a button moves the pager, and swiping the pager
 * checks the matching button. onCreateView must run initView before initEvent and initData,
 * because both use the views that initView looks up. The page list is a field that outlives the
 * view, so the child page fragments are built only once for each instance of this fragment.
 */
package com.ralrotro.beautify.center.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrotro.beautify.center.R;

import java.util.ArrayList;

public class BTCLocalFragment extends BTCBaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Handed to the pager adapter by reference. Index 0 is the wallpaper page and index 1 is the
     * lock-screen page, which is the order that onCheckedChanged and onPageSelected expect.
     */
    public ArrayList<BTCBaseFragment> fragmentList = new ArrayList<>();
    private ViewPager mViewPager;
    private RadioGroup radio_group_title;
    RadioButton radio_wallpaper, radio_lockscreen,
            radio_widget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        initView(view);
        initEvent();

        initData();
        return view;
    }

    private void initData() {
        // This runs after initEvent has registered the group listener, so checking the button goes
        // through onCheckedChanged. The first tab then matches the pager's starting page 0.
        radio_wallpaper.setChecked(true);
        // The pages are made once; a view made again reuses them.
        if (fragmentList.isEmpty()) {
            fragmentList.add(new BTCLocalWallPaperFragment());
            fragmentList.add(new BTCLocalLockScreenFragment());
        }
        setAdapter();
    }

    private void setAdapter() {

        // The child fragment manager nests the pages inside this fragment. getItem and getCount
        // read fragmentList each time the pager asks, so they use the list's current contents.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
    }

    private void initEvent() {
        radio_group_title.setOnCheckedChangeListener(this);
        addOnPageChangeListener();
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.id_local_viewpager);
        radio_group_title = (RadioGroup) view.findViewById(R.id.radio_group_title);
        radio_wallpaper = (RadioButton) view.findViewById(R.id.radio_wallpaper);
        radio_lockscreen = (RadioButton) view.findViewById(R.id.radio_lockscreen);
        radio_widget = (RadioButton) view.findViewById(R.id.radio_widget);
        // Only two pages exist, so the widget tab is hidden and has no page to show.
        radio_widget.setVisibility(View.GONE);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id, such as the hidden widget button, leaves the pager where it is.
        if (checkedId == R.id.radio_wallpaper) {
            mViewPager.setCurrentItem(0);
        } else if (checkedId == R.id.radio_lockscreen) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void addOnPageChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page index back to its tab. Checking a button that is already checked
                // does not fire the group listener again, so the tab listener and the page
                // listener do not call each other in a loop.
                switch (position) {
                    case 0:
                        radio_wallpaper.setChecked(true);
                        break;
                    case 1:
                        radio_lockscreen.setChecked(true);
                        break;
                    case 2:
                        radio_widget.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
