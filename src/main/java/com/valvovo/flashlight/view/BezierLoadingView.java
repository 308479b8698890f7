/*
 * Draws a round progress indicator: a grey circle filled from the bottom by a red wave whose
 * height follows the progress, with a broom bitmap drawn on top. onSizeChanged derives all the
 * geometry from the view size. onDraw draws the circle into an offscreen layer, then draws the
 * wave with SRC_ATOP so the wave appears only where the circle is. setProgress moves the water
 * level and starts an animator that slides the wave horizontally toward offset 0 in a repeating
 * loop, redrawing on each update. Setting the visibility to GONE cancels that animation.
 */
package com.valvovo.flashlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.animation.core.FloatAnimator;
import com.valvovo.flashlight.R;

/**
 * 圆形水波进度加载控件
 */
public class BezierLoadingView extends View {

    private RectF bounds;
    private PorterDuffXfermode xfermode;
    private Paint bezierPaint;  //波浪画笔
    private Paint circlePaint;  //圆画笔
    private Path wavePath;

    private float width;
    private float height;
    private float centerX;
    private float centerY;
    private float circleRadius;
    private float waveAmplitude; //波浪振幅

    private float waveOffset;  //波浪位移
    private float waterLevel;  //水位线
    private FloatAnimator waveAnimator;

    private int progress;
    private int waveWidth;

    private Bitmap broomBitmap;

    public BezierLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SRC_ATOP keeps only the parts of the wave that land on pixels the circle has already
        // drawn in the layer.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        bezierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bezierPaint.setDither(true);
        bezierPaint.setColor(Color.parseColor("#d00404"));
        bezierPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setDither(true);
        circlePaint.setColor(Color.parseColor("#c2c2c2"));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setStrokeWidth(5);

        wavePath = new Path();
        bounds = new RectF();

        broomBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_broom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = (float) w;
        height = (float) h;
        // One wavelength is two segments of waveWidth, which equals the view width. Shifting by a
        // full width therefore repeats the same shape and the loop looks seamless. Three
        // wavelengths starting at -width still cover 0..width at every offset.
        waveWidth = (int) (w / 2);
        // The level starts at the bottom edge, so the circle starts empty.
        waterLevel = height;
        waveOffset = -width;
        centerX = w / 2;
        centerY = h / 2;
        // The stroke width is subtracted so the stroke stays inside the view. For example, w=200
        // gives a radius of 100-5=95. The radius comes from the width alone.
        circleRadius = w / 2 - circlePaint.getStrokeWidth();

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;

        // Integer division, so h=200 gives an amplitude of 20.
        waveAmplitude = h / 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveCount = canvas.saveLayer(bounds, bezierPaint, Canvas.ALL_SAVE_FLAG);
        drawProgressCircle(canvas);
        // The xfermode is set only while the wave is drawn, so the circle is drawn normally. It is
        // cleared after the layer is restored.
        bezierPaint.setXfermode(xfermode);
        drawWave(canvas);
        canvas.restoreToCount(saveCount);
        bezierPaint.setXfermode(null);

        drawBroom(canvas);
    }

    private void drawBroom(Canvas canvas) {
        // The bitmap is drawn unscaled with its top-left corner at (width/14, height/10).
        canvas.drawBitmap(broomBitmap, (float) width / 14, (float) height / 10, null);
    }

    /**
     * 画水波
     * @param canvas
     */
    private void drawWave(Canvas canvas) {
        wavePath.reset();
        wavePath.moveTo(waveOffset, waterLevel);
        for (int i = 0; i < 3; i++) {
            // Relative curves: the first bows downward, since y grows downward, and the second
            // bows upward. Each pair advances 2*waveWidth.
            wavePath.rQuadTo(waveWidth / 2, waveAmplitude, waveWidth, 0);
            wavePath.rQuadTo(waveWidth / 2, -waveAmplitude, waveWidth, 0);
        }
        // The path is closed down to the bottom corners so the fill covers everything below the
        // wave.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        canvas.drawPath(wavePath, bezierPaint);
    }

    /**
     * 画水波外的圆圈
     * @param canvas
     */
    private void drawProgressCircle(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
    }

    /**
     * 水平位移动画
     */
    public void startWaveAnimation() {
        if (waveAnimator == null) {
            // The start value is the offset at creation time, -width once the view has been sized.
            // Later calls only restart a stopped animator.
            waveAnimator = FloatAnimator.create(new float[]{waveOffset, 0});
            waveAnimator.setDuration(2200);
            waveAnimator.setInterpolator(new LinearInterpolator());
            waveAnimator.setRepeatCount(-1);
            waveAnimator.addUpdateListener(new FloatAnimator.UpdateListener() {

                @Override
                public void onUpdate(FloatAnimator animation) {
                    waveOffset = (float) animation.getAnimatedValue();
                    // Every animation frame triggers a redraw with the new offset.
                    invalidate();
                }
            });
            waveAnimator.start();
        } else if (!waveAnimator.isRunning()) {
            waveAnimator.start();
        }
    }

    public void setProgress(int progress) {
        // Repeating the same value does nothing and does not restart the animation.
        if(this.progress != progress) {
            this.progress = progress;
            if(progress >= 100) {
                // At 100 or more, the level moves above the top by the amplitude so the wave's
                // troughs clear the top edge and the circle looks full.
                waterLevel = - waveAmplitude;
            } else if(progress <= 0) {
                waterLevel = height;
            } else {
                // Linear mapping: height 200 and progress 40 give 200-40*2=120.
                waterLevel = height - progress * (height / 100);
            }
            // Any change in progress also restarts a stopped wave.
            startWaveAnimation();
        }
    }

    public void setBezierPaintColor(int color) {
        bezierPaint.setColor(color);
        // The view is redrawn right away so the new colour shows without waiting for an animation
        // frame.
        invalidate();
    }

    public void stopWaveAnimation() {
        if(waveAnimator != null && waveAnimator.isRunning()) {
            waveAnimator.cancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE stops the wave. INVISIBLE leaves the animator running.
        if(visibility == View.GONE) {
            stopWaveAnimation();
        }
    }
}
