/*
 * ColorActivity shows a MaterialLayout colour layer that spreads from the tapped button. It holds
 * the window at full brightness only while the colour is shown and the screen is resumed. Close or
 * back first hides the colour, and only a second one finishes the screen. PrivacyActivity is
 * checked for how it loads its page and for tearing down its WebView on destroy.
 */
package com.valvovo.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvovo.flashlight.R;
import com.valvovo.flashlight.view.MaterialLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

/** The colour-light screen and the privacy page that FlashFragment's boxes open. */
@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {

    /**
     * One second of looper time lets the layer's spread or hide finish before its state is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static float brightness(ColorActivity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void colourLightsTheScreenWhileShownAndInFront() {
        ActivityController<ColorActivity> controller = Robolectric.buildActivity(ColorActivity.class).setup();
        ColorActivity activity = controller.get();
        MaterialLayout layer = activity.findViewById(R.id.color_fragment);
        activity.findViewById(R.id.btn5).performClick();
        idle();
        assertEquals(1, layer.getCurAnimState());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(activity), 0f);

        // Pausing drops the brightness override, and resuming raises it again while the colour is
        // still shown.
        controller.pause();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0f);
        controller.resume();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, brightness(activity), 0f);

        // The first close hides the layer and drops the override without finishing; only a close
        // with no colour shown finishes.
        activity.findViewById(R.id.color_close).performClick();
        idle();
        assertEquals(0, layer.getCurAnimState());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(activity), 0f);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.color_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void colourSpreadsFromTheTappedButton() {
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
        idle();
        MaterialLayout layer = activity.findViewById(R.id.color_fragment);
        View blue = activity.findViewById(R.id.btn7); // right column
        blue.performClick();
        idle();
        // The layer is drawn onto a bitmap canvas so that ShadowCanvas records the circle it
        // paints.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888));
        layer.draw(canvas);
        int[] at = new int[2], origin = new int[2];
        layer.getLocationInWindow(origin);
        blue.getLocationInWindow(at);
        ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
        // The circle's centre must be the button's centre in the layer's coordinates: the button's
        // window position minus the layer's, plus half the button's size.
        assertEquals(at[0] - origin[0] + blue.getWidth() / 2, circle.centerX, 0f);
        assertEquals(at[1] - origin[1] + blue.getHeight() / 2, circle.centerY, 0f);
    }

    @Test
    public void backHidesTheColourBeforeLeaving() {
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
        activity.findViewById(R.id.btn1).performClick();
        idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the colour shows, back returns false and hides the colour instead of leaving.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(0, ((MaterialLayout) activity.findViewById(R.id.color_fragment)).getCurAnimState());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPageLoadsCacheFirstAndLetsGoOfItsWebView() {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        WebView web = controller.get().findViewById(R.id.privacy_webview);
        assertEquals("http://policy.example/privacy-policy-5", shadowOf(web).getLastLoadedUrl());
        // Pages come from the cache first, and from the network only when nothing is cached.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        ViewGroup layout = controller.get().findViewById(R.id.privacy_layout);
        controller.get().findViewById(R.id.privacy_back).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroy must take the WebView out of its layout, leaving one other child, and must call
        // destroy on it.
        controller.destroy();
        assertNull(web.getParent());
        assertEquals(1, layout.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
