// Stand-in for the animlib library's BaseAnimator (com.animlib, not served): the base of its
// animators and their listener, handed on to android.animation.
package com.animlib.animation;

public abstract class BaseAnimator {

    public interface AnimatorListener {
        void onAnimationStart(BaseAnimator animation);

        void onAnimationEnd(BaseAnimator animation);

        void onAnimationCancel(BaseAnimator animation);

        void onAnimationRepeat(BaseAnimator animation);
    }
}
