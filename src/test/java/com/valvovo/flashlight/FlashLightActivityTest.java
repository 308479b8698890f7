/*
 * Drives the main flashlight screen under Robolectric with one back-facing camera that has a
 * flash, so the torch mode of camera "0" shows what the screen did. Each test builds the activity
 * through start(), then clicks views, moves the pager and lets the main looper run for set times
 * so that delayed work fires before it asserts. Pager item 0 is the OtherFragment page, item 1 the
 * flash page and item 2 the about or tool-box page. Analytics events are checked through log
 * lines. Brightness, started intents and dialogs are checked through Robolectric shadows.
 */
package com.valvovo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelverix.body.IAboutView;
import com.valvovo.flashlight.ui.ColorActivity;
import com.valvovo.flashlight.ui.FlashFragment;
import com.valvovo.flashlight.ui.LEDManager;
import com.valvovo.flashlight.ui.OtherFragment;
import com.valvovo.flashlight.ui.PhotoActivity;
import com.valvovo.flashlight.ui.PrivacyActivity;
import com.valvovo.flashlight.ui.ToolBoxFragment;
import com.valvovo.flashlight.util.GlobalConfig;
import com.valvovo.flashlight.util.SharedPref;
import com.valvovo.flashlight.view.MaterialLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
    private Application app;
    private ShadowCameraManager camera;
    private FlashLightActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A back-facing camera with a flash is registered as id "0", and every torch assertion
        // below reads that id.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        camera = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        camera.addCamera("0", back);
        // The static half-screen ad flag is forced off before each build, since a static value
        // left by an earlier launch would otherwise carry into this one.
        ReflectionHelpers.setStaticField(FlashLightActivity.class, "isShowHalfScreenAD", false);
        // A sticky broadcast is what a battery receiver gets back on registering, so the flash
        // page reads level 135 of scale 100 from it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 135).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void start() {
        activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        // One second of looper time lets work posted during setup, such as the first torch switch,
        // finish before a test looks.
        idle(1000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.viewpager);
    }

    /**
     * Takes the first attached fragment of the given type; get() throws when none is attached,
     * which fails the test.
     */
    private <T> T page(Class<T> type) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /**
     * Sets the write-settings app op for this app's uid, which decides whether the screen may
     * change the system brightness.
     */
    private void allowWriteSettings(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * A full down and up pair goes through dispatchKeyEvent, as a real back press would arrive,
     * and then delayed work is let run.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    /**
     * True if any line under that tag is exactly "onEvent " plus the event name; older lines count
     * too, so tests clear the log before checking that an event did not happen.
     */
    private static boolean logged(String event) {
        return ShadowLog.getLogsForTag("UMPostUtils").stream().anyMatch(l -> l.msg.equals("onEvent " + event));
    }

    @Test
    public void opensOnTheFlashPageAndSwitchesPagesByTabAndSwipe() {
        start();
        // The app opens on item 1, the flash page, and with the app-wall preference unset the
        // third tab reads "about".
        assertEquals(1, pager().getCurrentItem());
        TextView boxTab = activity.findViewById(R.id.function_toolbox_txt);
        assertEquals(app.getString(R.string.about), boxTab.getText().toString());
        // The selected tab's text is opaque white, while unselected tabs use 0x70 alpha.
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.function_flash_txt)).getCurrentTextColor());

        activity.findViewById(R.id.function_toolbox_ly).performClick();
        idle(500);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(0xFFFFFFFF, boxTab.getCurrentTextColor());
        assertEquals(0x70FFFFFF, ((TextView) activity.findViewById(R.id.function_flash_txt)).getCurrentTextColor());
        // Setting the item directly, as a swipe does, must move the highlight too, not only a tab
        // click.
        pager().setCurrentItem(0);
        idle(500);
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.function_other_txt)).getCurrentTextColor());

        // With this preference on, the third tab reads "tool box" instead; the label is set when
        // the screen is created, so a fresh activity is started.
        SharedPref.getInstance(app).putBoolean("adv_app_wall_open", true);
        start();
        assertEquals(app.getString(R.string.tool_box), ((TextView) activity.findViewById(R.id.function_toolbox_txt)).getText().toString());
    }

    @Test
    public void torchTurnsOnAtFirstResumeAndTheSwitchTogglesIt() throws Exception {
        start();
        // The torch is on after start() with no click, because the first resume turns it on.
        assertTrue(camera.getTorchMode("0"));
        View page = page(FlashFragment.class).getView();
        TextView time = page.findViewById(R.id.tv_battery_life);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The remaining-time text comes from the sticky battery broadcast in setUp: level 135 must
        // come out as the pair "2" and "15".
        assertEquals(app.getString(R.string.remaining_battery_can_time_HMs, "2", "15"), time.getText().toString());

        page.findViewById(R.id.ib_switch).performClick();
        idle(500);
        assertFalse(camera.getTorchMode("0"));
        assertNotNull(LEDManager.getInstance()); // switching off does not let the manager go
        page.findViewById(R.id.ib_switch).performClick();
        idle(500);
        assertTrue(camera.getTorchMode("0"));
    }

    @Test
    public void sosBoxBlinksUntilTappedAgain() {
        start();
        View sos = page(FlashFragment.class).getView().findViewById(R.id.mode_sos_ly);
        sos.performClick();
        // Ten milliseconds after the tap the first flash is already on, and each later 500 ms step
        // flips it, giving on, off, on.
        idle(10);
        assertTrue(camera.getTorchMode("0"));
        idle(500);
        assertFalse(camera.getTorchMode("0"));
        idle(500);
        assertTrue(camera.getTorchMode("0"));
        // A second tap stops the blinking, and three seconds later the torch must be off rather
        // than caught between flashes.
        sos.performClick();
        idle(3000);
        assertFalse(camera.getTorchMode("0"));
    }

    @Test
    public void leavingTheFlashPageStopsItsSos() {
        start();
        page(FlashFragment.class).getView().findViewById(R.id.mode_sos_ly).performClick();
        idle(10);
        assertTrue(camera.getTorchMode("0"));
        // Moving to page 0 without tapping the SOS box again must end the pattern as well.
        pager().setCurrentItem(0);
        idle(3000);
        assertFalse(camera.getTorchMode("0"));
    }

    @Test
    public void backClosesWhatThePageHasOpenThenLeaves() {
        // Write settings are allowed and brightness is preset to 90, so a later check can see that
        // value put back.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        start();
        assertTrue(camera.getTorchMode("0"));
        // The first back only turns the torch off, and the activity stays open.
        back();
        assertFalse(camera.getTorchMode("0"));
        assertFalse(activity.isFinishing());

        pager().setCurrentItem(0);
        idle(500);
        View page = page(OtherFragment.class).getView();
        // btn3 on page 0 opens the colour layer, which raises brightness; the next back must close
        // it and restore 90, and only a further back may finish.
        page.findViewById(R.id.btn3).performClick();
        idle(1000);
        back();
        assertEquals(0, ((MaterialLayout) page.findViewById(R.id.color_fragment)).getCurAnimState());
        assertEquals(90, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashPageBoxesOpenTheOtherScreens() {
        start();
        View page = page(FlashFragment.class).getView();
        // The two arrays pair by index, and both the box and the privacy link open
        // PrivacyActivity. getNextStartedActivity removes each intent it returns, so each click is
        // matched only against its own start.
        int[] boxes = {R.id.mode_color_ly, R.id.mode_photo_ly, R.id.mode_box_ly, R.id.privacy_textview};
        Class<?>[] screens = {ColorActivity.class, PhotoActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < boxes.length; i++) {
            page.findViewById(boxes[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void colourButtonSpreadsAtFullBrightnessAndCloseRestoresIt() {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        start();
        // Tapping the other tab reaches page 0 in the same way a swipe does.
        activity.findViewById(R.id.function_other_ly).performClick();
        idle(500);
        View page = page(OtherFragment.class).getView();
        MaterialLayout layer = page.findViewById(R.id.color_fragment);
        page.findViewById(R.id.btn3).performClick();
        idle(1000);
        // State 1 means the colour layer is spread and state 0 means it is hidden.
        assertEquals(1, layer.getCurAnimState());
        // Both the system setting, at its top value 255, and the window override are raised, and
        // the close below must return the setting to the preset 90.
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(logged("color_glod"));

        page.findViewById(R.id.color_close).performClick();
        idle(1000);
        assertEquals(0, layer.getCurAnimState());
        assertEquals(90, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // Closing also hides the close button itself.
        assertEquals(View.GONE, page.findViewById(R.id.color_close).getVisibility());
    }

    @Test
    public void colourWithoutWriteSettingsOpensTheSettingsScreenOnce() {
        // With the app op errored the app may not write settings, so opening a colour sends the
        // user to the system screen that grants it.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        start();
        activity.findViewById(R.id.function_other_ly).performClick();
        idle(500);
        View page = page(OtherFragment.class).getView();
        page.findViewById(R.id.btn1).performClick();
        idle(1000);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Closing must not send the user there a second time; a null next intent shows that
        // nothing more was started.
        page.findViewById(R.id.color_close).performClick();
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherPageSosAndCameraAfterPermissions() {
        start();
        activity.findViewById(R.id.function_other_ly).performClick();
        idle(500);
        OtherFragment other = page(OtherFragment.class);
        // The SOS button on page 0 blinks like the flash page's box: the first flash comes within
        // 10 ms, and the torch is off three seconds after a second tap.
        View sos = other.getView().findViewById(R.id.sos_btn);
        sos.performClick();
        idle(10);
        assertTrue(camera.getTorchMode("0"));
        sos.performClick();
        idle(3000);
        assertFalse(camera.getTorchMode("0"));
        // The SOS is started again and then the flash tab is chosen, so leaving page 0 must stop
        // this SOS too.
        sos.performClick();
        activity.findViewById(R.id.function_flash_ly).performClick();
        idle(3000);
        assertFalse(camera.getTorchMode("0"));
        activity.findViewById(R.id.function_other_ly).performClick();
        idle(500);

        // The camera button needs both permissions, and the results below are fed back by hand
        // with request code 22.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        other.getView().findViewById(R.id.camera_btn).performClick();
        // With neither permission held, a tap starts the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // photos refused: not asked again at once
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // the answer ends the request
        other.onRequestPermissionsResult(22, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One refused permission means the photo screen must not open.
        assertNull(shadowOf(app).getNextStartedActivity());
        other.getView().findViewById(R.id.camera_btn).performClick();
        // A second tap asks again for what is still missing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(perms);
        other.onRequestPermissionsResult(22, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both permissions granted, the result opens PhotoActivity.
        assertEquals(PhotoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPageShowsTheAboutViewOnce() {
        start();
        View page = page(ToolBoxFragment.class).getView();
        // The about page's root holds exactly one child, the about view.
        assertEquals(1, ((android.view.ViewGroup) page).getChildCount());
        assertTrue(((android.view.ViewGroup) page).getChildAt(0) instanceof IAboutView);
        // Choosing the tab again must not add a second about view.
        activity.findViewById(R.id.function_toolbox_ly).performClick();
        idle(500);
        assertEquals(1, ((android.view.ViewGroup) page).getChildCount());
    }

    @Test
    public void praiseShowsFromTheSecondLaunchUntilTurnedOff() {
        start();
        // The first launch shows no praise dialog, and the first-praise flag stays set for the
        // next launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(GlobalConfig.getIsFirstPraise(app));

        // A second launch in the same test counts as a later run, so the dialog shows.
        start();
        AlertDialog praise = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(praise);
        assertFalse(GlobalConfig.isOverDay(app));
        // The positive button turns praise off for good.
        praise.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(GlobalConfig.getIsPraise(app));
    }

    @Test
    public void theSplashInterstitialFollowsTheNewestIntent() {
        // The extra asks for the half-screen splash ad, and logging the failed-pull event is the
        // visible sign that it was requested.
        org.robolectric.android.controller.ActivityController<FlashLightActivity> c = Robolectric.buildActivity(FlashLightActivity.class,
                new Intent(app, FlashLightActivity.class).putExtra("isShowHalfSplash", true)).setup();
        idle(1000);
        assertTrue(logged("main_chaping_pullfailed"));
        // The log is cleared so the next check sees only what the new intent caused.
        ShadowLog.clear();
        // A new intent without the extra must not ask again, so the decision follows the newest
        // intent rather than the first.
        c.newIntent(new Intent(app, FlashLightActivity.class));
        idle(1000);
        assertFalse(logged("main_chaping_pullfailed"));
    }

    @Test
    public void interstitialIsAskedForOnPageZeroOncePerProcessWhenSwitchedOn() {
        // With the main interaction preference on, reaching page 0 asks for the interstitial.
        SharedPref.getInstance(app).putBoolean("adv_main_interaction_open", true);
        start();
        pager().setCurrentItem(0);
        idle(500);
        assertTrue(logged("main_chaping_pullfailed"));
        ShadowLog.clear();
        // Leaving page 0 and coming back in the same process must not ask again.
        pager().setCurrentItem(1);
        pager().setCurrentItem(0);
        idle(500);
        assertFalse(logged("main_chaping_pullfailed"));
    }
}
