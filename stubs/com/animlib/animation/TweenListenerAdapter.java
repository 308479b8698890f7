// Stand-in for the animlib library's TweenListenerAdapter (not served): a listener that does nothing
// until overridden.
package com.animlib.animation;

public abstract class TweenListenerAdapter implements BaseAnimator.AnimatorListener {
    @Override
    public void onAnimationStart(BaseAnimator animation) {
    }

    @Override
    public void onAnimationEnd(BaseAnimator animation) {
    }

    @Override
    public void onAnimationCancel(BaseAnimator animation) {
    }

    @Override
    public void onAnimationRepeat(BaseAnimator animation) {
    }
}
