package com.valvovo.flashlight.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Colour-light layer: spreadAnim grows a circle of a colour from a point until it covers the
 * layout, reduceAnim shrinks it back. The state (0 collapsed, 1 spread) changes when an animation
 * starts; the listener hears when it ends. While spread the layer takes the touches.
 */
public class MaterialLayout extends FrameLayout {

    public interface onAnimListener {
        void onAnimEnd();
    }

    private static final long DURATION = 400;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    private int curAnimState;
    private ValueAnimator animator;
    private onAnimListener listener;

    public MaterialLayout(Context context) {
        this(context, null);
    }

    public MaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnAnimListener(onAnimListener listener) {
        this.listener = listener;
    }

    public int getCurAnimState() {
        return curAnimState;
    }

    public void spreadAnim(int color, int x, int y) {
        paint.setColor(color);
        centerX = x;
        centerY = y;
        curAnimState = 1;
        animate(radius, maxRadius());
    }

    public void reduceAnim() {
        curAnimState = 0;
        animate(radius, 0);
    }

    private float maxRadius() {
        float w = Math.max(centerX, getWidth() - centerX);
        float h = Math.max(centerY, getHeight() - centerY);
        return (float) Math.hypot(w, h);
    }

    private void animate(float from, float to) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            radius = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return curAnimState != 0 || super.onTouchEvent(event);
    }
}
