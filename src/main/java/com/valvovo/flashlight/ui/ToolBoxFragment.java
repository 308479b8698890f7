/*
 * Fragment that lazily adds an IAboutView, with its banner hidden and a filing number shown, into
 * its inflated root, at most once per created view. onCreateView sets isPrepared and tries
 * lazyLoad. lazyLoad only proceeds when isPrepared and the inherited isVisible are both true, and
 * clears isPrepared after adding.
 */
package com.valvovo.flashlight.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.valvovo.flashlight.R;
import com.pelverix.body.IAboutView;

public class ToolBoxFragment extends BaseFragment {

    private boolean isPrepared;  //标志位，用于判断碎片是否已经准备好，准备好了才能调用懒加载

    private ViewGroup retView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and cast to ViewGroup so that lazyLoad can add a child to it.
        retView = (ViewGroup) inflater.inflate(R.layout.fragment_toolbox, null);
        isPrepared = true;
        lazyLoad();
        return retView;
    }

    //仅在视图已准备好且可见时加载
    @Override
    public void lazyLoad() {
        // Any call before the view exists or while not visible is a no-op.
        if (!isPrepared || !isVisible) {
            return;
        }

        IAboutView iAboutView = new IAboutView(getActivity());
        iAboutView.showBanner(false);
        iAboutView.showICP("京ICP备00000000号-0");
        retView.addView(iAboutView);

        isPrepared = false;//只加载一次
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onFragmentBackPress() {
        // Back presses are never consumed here.
        return false;
    }

    @Override
    public void onFragmentDismiss() {

    }
}
