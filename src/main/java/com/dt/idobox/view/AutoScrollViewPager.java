/*
 * Scrolls a ViewPager from a main-thread Handler: step turns one page, then reposts itself, so it
 * repeats until its callbacks are removed.
 */
package com.dt.idobox.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/** A ViewPager that turns to the next page every interval; with cycle on, the last page is followed by the first. */
public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds between turns; read on every repost, so a change applies from the next step.
     */
    private long interval = 1500;
    private boolean cycle;
    private double scrollFactor = 1.0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposting itself is what makes the loop; removeCallbacks stops it.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayMillis) {
        // Removing first keeps repeated starts from stacking several loops.
        handler.removeCallbacks(step);
        handler.postDelayed(step, delayMillis);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(step);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /** Page turns take factor times their usual time. */
    public void setScrollDurationFactor(double factor) {
        scrollFactor = factor;
        try {
            // Reaches ViewPager's private scroller by reflection; if the field is missing or
            // inaccessible, the error is printed and the default speed stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Example: a factor of 2 turns a 250 ms scroll into 500 ms.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With fewer than two pages there is nothing to turn, but the loop keeps running.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example: with 3 pages on page 2, next is 3, which is not below 3, so it goes to 0 with
        // cycle on and otherwise stays.
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (cycle) {
            setCurrentItem(0, true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler doesn't keep a detached view; after reattaching,
        // startAutoScroll must be called again.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
