/*
 * Covers launching: the shortcut activity, the first-run agreement dialog on SplashActivity, later
 * cold starts and the hot splash shown when the app returns from the background. Splash waits are
 * covered with five seconds of looper time. Each test reads the started intents off the
 * application shadow in the order they were sent.
 */
package com.valvovo.flashlight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dotools.toutiaolibrary.TTManagerHolder;
import com.valvovo.flashlight.FlashLightActivity;
import com.valvovo.flashlight.MyApplication;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        // The SDK-init and hot-splash statics are reset, since static fields outlive a single test
        // and a leftover value would change what the next test sees.
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(TTManagerHolder.class, "initSuccess", false);
        MyApplication.Companion.setHotSplashIng(false);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void shortcutForwardsToSplashAndDisablesItselfOnListedModels() {
        ComponentName self = new ComponentName(app, ShortCutAct.class);
        Robolectric.buildActivity(ShortCutAct.class).setup();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // On a model not on the list, the shortcut still forwards to the splash but stays enabled.
        assertTrue(app.getPackageManager().getComponentEnabledSetting(self) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        // With Build.MODEL set to a listed model, the shortcut disables its own component and
        // finishes after forwarding.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "OPPO A57");
        ShortCutAct act = Robolectric.buildActivity(ShortCutAct.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(self));
        assertTrue(act.isFinishing());
    }

    @Test
    public void firstRunAsksForAgreementThenOpensTheMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.privacy_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Refusing writes the first-run flag as false, starts nothing, and leaves back unconsumed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(5000);
        assertFalse(SharedPref.getInstance(app).getBoolean("flashlight_first", true));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Agreeing stores the flag and marks the SDK initialised at once. After the wait it starts
        // the main screen marked as coming from the splash, without the half-screen splash flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SharedPref.getInstance(app).getBoolean("flashlight_first", false));
        assertTrue(TTManagerHolder.getInitSuccess());
        idle(5000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashLightActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isSplash", false));
        assertFalse(main.getBooleanExtra("isShowHalfSplash", true));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void laterRunsSkipTheDialog() {
        SharedPref.getInstance(app).putBoolean("flashlight_first", true);
        // A later run is set up as the stored flag plus an SDK that is already initialised.
        TTManagerHolder.init(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        idle(5000);
        assertEquals(FlashLightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackFromTheBackgroundShowsAHotSplashThatOnlyFinishes() {
        SharedPref.getInstance(app).putBoolean("flashlight_first", true);
        TTManagerHolder.init(app);
        ActivityController<PrivacyActivity> screen = Robolectric.buildActivity(PrivacyActivity.class).setup();
        // Stopping alone starts nothing; it is the return to the foreground that sends the hot
        // splash.
        screen.pause().stop();
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.restart().start().resume();
        Intent hot = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), hot.getComponent().getClassName());
        assertTrue(MyApplication.Companion.isHotSplashIng());

        // Built from that intent, the hot splash finishes after its wait and starts no main
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, hot).setup().get();
        idle(5000);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
