// Stand-in for the animlib library's TweenAnimator (not served): a value animator that hands on to
// android.animation.ValueAnimator (repeat mode 1 restarts, 2 reverses, as there).
package com.animlib.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class TweenAnimator extends BaseAnimator {

    public interface UpdateListener {
        void onUpdate(TweenAnimator animator);
    }

    private final ValueAnimator animator;

    private TweenAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public static TweenAnimator ofFloat(float... values) {
        return new TweenAnimator(ValueAnimator.ofFloat(values));
    }

    public TweenAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setRepeatMode(int mode) {
        animator.setRepeatMode(mode);
    }

    public void start() {
        animator.start();
    }

    /** Stops where it is; listeners get onAnimationCancel and onAnimationEnd. */
    public void stop() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(a -> listener.onUpdate(this));
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                listener.onAnimationStart(TweenAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd(TweenAnimator.this);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                listener.onAnimationCancel(TweenAnimator.this);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                listener.onAnimationRepeat(TweenAnimator.this);
            }
        });
    }
}
