/*
 * Runs the flashlight's main page: the switch toggles a steady light, the SOS box toggles the
 * blinking mode, and the remaining boxes open the photo, colour and privacy screens. onResume
 * copies mLedManager into flashController and starts battery updates; onPause turns the light off,
 * releases the manager and stops those updates, so each resume relies on a manager set again
 * through setLedManager. Steady light and SOS share one LED, so each control switches the other
 * mode off before changing its own. Light state is mirrored by the sector indicator through
 * showIndicator and hideIndicator, which also queue delayed messages to MainHandler, and the
 * remaining-time text is rebuilt from each battery reading.
 */
package com.valvovo.flashlight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dotools.umlibrary.UMPostUtils;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.util.GlobalConfig;
import com.valvovo.flashlight.view.BatteryChangeListener;
import com.valvovo.flashlight.view.BatteryView;

/**
 * Main screen. It toggles the LED through the LEDManager handed over by the activity, drives the SOS mode, shows the
 * remaining battery time and opens the other mode screens. It registers itself as the BatteryView
 * listener, so each battery change rewrites the remaining-time text.
 */
public class FlashFragment extends BaseFragment implements OnClickListener,
        BatteryChangeListener {
    private ImageButton switchButton;
    private LinearLayout photoBox;
    private LinearLayout colorBox;
    private LinearLayout sosBox;
    private LinearLayout toolboxBox;
    private ImageView batteryIndicator;
    BatteryView batteryView;
    TextView batteryLifeText;
    Activity activity;
    private MainFragmentStateListener host;
    private RelativeLayout previewHolder;
    /**
     * True after showIndicator ran and until hideIndicator runs; each method returns early when
     * the flag already matches, so the animations play only on a real change.
     */
    private boolean sectorShown;

    /**
     * Receives the delayed messages sent by showIndicator and hideIndicator and serves the switch
     * tap's delayed blinkTask; it is built with this fragment.
     */
    private Handler handler = new MainHandler(this);

    /**
     * Null until the first onResume, and null for good when setLedManager was never called; after
     * onPause it still points at the released manager, which is why the LED calls check isRelease.
     */
    private LEDManager flashController;
    /**
     * Each runnable is created once per fragment, so removeCallbacks finds a pending blinkTask by
     * the same reference that was posted.
     */
    private Runnable blinkTask = new BlinkTask(this);
    private Runnable hideTask = new HideTask(this);
    private Runnable electricTask = new ElectricTask(this);

    private ImageView modeBoxImage;
    private TextView modeBoxText;
    private TextView modeColorText;
    private TextView modeSosText;
    private TextView modePhotoText;

    private SharedPreferences prefs;
    private TextView privacyTextView;

    /**
     * Holds the id of the latest load, which is exactly the id onPause unloads.
     */
    private int tapSoundId;
    private SoundPool soundPool;

    private Typeface typeface;

    /**
     * Implemented by the activity: tells whether the light turns on when the page first resumes.
     */
    public interface MainFragmentStateListener {
        /**
         * Asked only from onResume, so the answer may differ between resumes.
         */
        boolean shouldOpenLed();
    }

    public FlashFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once and reused by the click handlers for usage events, toasts and transition
        // overrides.
        activity = getActivity();
        // Plays only the tap sound. It is loaded again on each resume, after the pool is created.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

        // Both branches assign typeface, so onCreateView, which runs after onCreate, finds it set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            typeface = Typeface.createFromAsset(activity.getAssets(),
                    "fonts/flash_en.ttf");
        else {
            typeface = Typeface.DEFAULT;
        }

    }

    @Override
    public void onDestroy() {
        // Created in onCreate and released here, so the pool survives every pause and resume in
        // between and can no longer play afterwards.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // host stays null when the activity is not a MainFragmentStateListener. The flash is then
        // never turned on automatically at resume.
        if (activity instanceof MainFragmentStateListener) {
            host = (MainFragmentStateListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The file is named after this class, so no other page shares it.
        prefs = getActivity().getSharedPreferences(
                FlashFragment.class.getName(), Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.fragment_main, container,
                false);

        previewHolder = (RelativeLayout) rootView
                .findViewById(R.id.rl_preview_holder);
        switchButton = (ImageButton) rootView.findViewById(R.id.ib_switch);
        batteryIndicator = (ImageView) rootView
                .findViewById(R.id.bpb_battery_indicator);
        switchButton.setOnClickListener(this);
        batteryLifeText = (TextView) rootView
                .findViewById(R.id.tv_battery_life);
        // Each typeface check only skips styling; a view without it keeps its layout font.
        if (typeface != null)
            batteryLifeText.setTypeface(typeface);
        batteryView = (BatteryView) rootView.findViewById(R.id.battery_layout);
        if (typeface != null)
            batteryView.setTypeface(typeface);

        // Every box and the switch route to this fragment's onClick, which tells them apart by
        // view id.
        toolboxBox = (LinearLayout) rootView.findViewById(R.id.mode_box_ly);
        toolboxBox.setOnClickListener(this);
        modeBoxImage = (ImageView) rootView.findViewById(R.id.mode_box_img);
        modeBoxText = (TextView) rootView.findViewById(R.id.mode_box_txt);
        if (typeface != null)
            modeBoxText.setTypeface(typeface);
        modeColorText = (TextView) rootView.findViewById(R.id.mode_color_txt);
        if (typeface != null)
            modeColorText.setTypeface(typeface);
        modeSosText = (TextView) rootView.findViewById(R.id.mode_sos_txt);
        if (typeface != null)
            modeSosText.setTypeface(typeface);
        modePhotoText = (TextView) rootView.findViewById(R.id.mode_photo_txt);
        if (typeface != null)
            modePhotoText.setTypeface(typeface);

        // This box is labelled "about", but tapping it opens PrivacyActivity.
        modeBoxImage.setBackgroundResource(R.drawable.about);
        modeBoxText.setText(getString(R.string.about));

        colorBox = (LinearLayout) rootView.findViewById(R.id.mode_color_ly);
        colorBox.setOnClickListener(this);
        sosBox = (LinearLayout) rootView.findViewById(R.id.mode_sos_ly);
        sosBox.setOnClickListener(this);
        photoBox = (LinearLayout) rootView.findViewById(R.id.mode_photo_ly);
        photoBox.setOnClickListener(this);

        privacyTextView = (TextView) rootView
                .findViewById(R.id.privacy_textview);
        privacyTextView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        // onStart and onStop add nothing; battery updates follow onResume and onPause instead.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is taken again on every resume because onPause releases it; the activity
        // hands over a new one on each resume and marks the flash supported or not in GlobalConfig,
        // which the click handlers check later.
        try {
            // If setLedManager was never called, this copies null and every LED call in this class
            // is skipped by its null check.
            flashController = mLedManager;
        } catch (Exception e) {
            GlobalConfig.IS_SUPPORT_LED = false;
            Toast.makeText(getActivity(), getText(R.string.not_support),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // When the flash is not turned on automatically, the indicator and battery text are reset
        // to their off state.
        if (host != null && host.shouldOpenLed() && GlobalConfig.IS_SUPPORT_LED) {
            // View.post queues blinkTask on the main thread, so the light turns on only after
            // onResume has returned.
            previewHolder.post(blinkTask);
        } else {
            batteryIndicator.clearAnimation();
            batteryIndicator.setBackgroundResource(R.drawable.sunshine_gone);
            batteryLifeText.clearAnimation();
            batteryLifeText.setVisibility(View.GONE);
        }

        // Only the switch and SOS depend on the LED. The color and photo boxes stay enabled, and
        // photo shows its own toast.
        if (!GlobalConfig.IS_SUPPORT_LED) {
            switchButton.setEnabled(false);
            sosBox.setEnabled(false);
        } else {
            switchButton.setEnabled(true);
            sosBox.setEnabled(true);
        }
        // The listener is attached before startListening, so readings produced once listening
        // starts reach onBatteryChanged.
        batteryView.setOnBatteryChangeListener(this);

        // SoundPool.load is asynchronous. A tap before loading finishes plays nothing.
        tapSoundId = soundPool.load(getActivity(), R.raw.tap, 1);
        // Paired with stopListening in onPause, so battery updates arrive only while the page is
        // resumed.
        batteryView.startListening();
    }

    @Override
    public void onPause() {
        System.out.println("onPuase");
        // Turn the LED off before releasing the camera so the light does not stay lit; a switch tap
        // still waiting to turn it on is dropped.
        handler.removeCallbacks(blinkTask);
        setFlashEnabled(false);
        // release the camera when leaving the screen
        if (flashController != null) {
            // isRelease avoids a second close and release when the photo box already gave the
            // camera up before PhotoActivity opened.
            if (!flashController.isRelease()) {
                flashController.closeAll();
                flashController.release();
            }
        }
        batteryView.stopListening();
        // onResume loads the tap sound again.
        soundPool.unload(tapSoundId);
        // Resets the SOS button look, since the camera release above also ends SOS.
        sosBox.setBackgroundResource(R.drawable.lizi_mode_selector);
        super.onPause();
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public void onClick(View v) {
        // Every case except the privacy text first logs a usage event.
        switch (v.getId()) {
            case R.id.ib_switch:
                UMPostUtils.INSTANCE.onEvent(activity, "flashlight");
                if (flashController != null) {
                    // A running SOS is stopped first, so the switch always lands in steady-light
                    // mode.
                    if (flashController.isSosWorking()) { // sos turned on
                        flashController.closeSos(); // sos turn off
                        sosBox.setBackgroundResource(R.drawable.lizi_mode_selector);
                    }
                }

                // Turning on is delayed 500 ms through blinkTask, while turning off is immediate;
                // with a null controller the else branch runs, so a tap only plays the sound and
                // hides the indicator.
                if (flashController != null && !flashController.isLedOpen()) { // flash off
                    // The tap sound plays on both paths, at full volume on both channels with no
                    // loop.
                    soundPool.play(tapSoundId, 1, 1, 1, 0, 1);
                    // Drops any queued blinkTask so rapid taps do not queue it twice.
                    handler.removeCallbacks(blinkTask);
                    handler.postDelayed(blinkTask, 500);
                } else {
                    soundPool.play(tapSoundId, 1, 1, 1, 0, 1);
                    setFlashEnabled(false);
                }
                break;
            case R.id.mode_box_ly:
                UMPostUtils.INSTANCE.onEvent(activity, "toolbox");
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.mode_photo_ly:
                UMPostUtils.INSTANCE.onEvent(activity, "camera");
                // The camera is released before PhotoActivity opens so that activity can take it.
                // onResume acquires it again on return.
                if (flashController != null) {
                    if (!flashController.isRelease()) {
                        flashController.closeAll();
                        flashController.release();
                    }
                }

                // The release above happens even when only the toast is shown, and the next
                // onResume takes the manager again.
                if (GlobalConfig.IS_SUPPORT_LED) {
                    startActivity(new Intent(getActivity(),
                            PhotoActivity.class));
                    // Must directly follow startActivity to apply to that transition.
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_by_hold_on);
                } else {
                    Toast.makeText(activity,
                            getText(R.string.not_support),
                            Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.mode_color_ly:
                UMPostUtils.INSTANCE.onEvent(activity, "color_light");
                startActivity(new Intent(getActivity(), ColorActivity.class));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_by_hold_on);
                break;
            case R.id.mode_sos_ly:
                UMPostUtils.INSTANCE.onEvent(activity, "sos");
                if (!GlobalConfig.IS_SUPPORT_LED) {
                    Toast.makeText(getActivity(),
                            getText(R.string.not_support),
                            Toast.LENGTH_LONG).show();
                    // Leaves the switch, not just the if.
                    break;
                }
                // Steady light and SOS share the LED, so the steady light goes off first.
                if (flashController != null) {
                    // isLedOpen is read before SOS is toggled, so pressing SOS while the steady
                    // light is on ends with only SOS running.
                    if (flashController.isLedOpen()) {
                        setFlashEnabled(false);
                    }
                }

                // Toggles SOS. With a null controller the else branch only resets the button look.
                if (flashController != null && !flashController.isSosWorking()) {
                    // A released manager is not opened, and the box keeps its previous look.
                    if (!flashController.isRelease()) {
                        flashController.openSos();
                        // The pressed look marks SOS as running until another control or onPause
                        // resets it.
                        sosBox.setBackgroundResource(R.drawable.mode_btn_press);
                    }
                } else {
                    if (flashController != null && !flashController.isRelease()) {
                        // The mode is closed only while the manager still holds the camera; the
                        // look is reset in every case.
                        flashController.closeSos();
                    }
                    sosBox.setBackgroundResource(R.drawable.lizi_mode_selector);
                }
                break;

            case R.id.privacy_textview:
                // No usage event is logged here, unlike the about box that opens the same screen.
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;

            default:
                break;
        }

    }

    /**
     * The indicator animation follows the requested state even when the controller is null or
     * released.
     */
    public final void setFlashEnabled(boolean enabled) {
        if (enabled) {
            if (flashController != null) {
                if (!flashController.isRelease()) {
                    flashController.openLed();
                }
            }
            showIndicator();
        } else {
            if (flashController != null) {
                if (!flashController.isRelease()) {
                    flashController.closeLed();
                }
            }
            hideIndicator();
        }
    }

    /**
     * Treats length as minutes and splits it into hours and minutes. For example, 135 gives 8100
     * seconds, which is 2 hours and 15 minutes. Any exception from formatting is printed, and the
     * old text stays.
     */
    final void showRemainingTime(int length) {
        // The product is computed in int and then widened; for values in the 0 to 100 range it
        // stays far below the int limit.
        long maxSecond = length * 60;
        try {
            // Dividing seconds by 60 gives minutes again, so hours are length / 60 and minutes
            // length % 60; 59 gives 0 hours and 59 minutes.
            setRemainingTimeText(maxSecond / 60 / 60, maxSecond / 60 % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only while the text is visible, so a hidden view keeps its stale value. Values 0 and
     * 1 use the singular strings, and larger values use the plural ones. If a number is absent
     * from the formatted string, indexOf returns -1 and setSpan throws. showRemainingTime catches
     * that.
     */
    private void setRemainingTimeText(long hourVal, long minVal) {
        String text = null;
        // Both locals are filled only inside the visibility check, which wraps the whole method
        // body.
        SpannableString sp = null;
        if (batteryLifeText.getVisibility() == View.VISIBLE) {
            // Without a whole hour only minutes are shown: 45 picks the plural minute string,
            // while 0 or 1 picks the singular one.
            if (hourVal == 0) {
                if (minVal > 1) {
                    text = getString(R.string.remaining_battery_can_time_Ms, String.valueOf(minVal));
                } else {
                    text = getString(R.string.remaining_battery_can_time_M,
                            String.valueOf(minVal));
                }
                sp = new SpannableString(text);
                // The span starts at the first occurrence of the digits, wherever the translation
                // places the number.
                int minStartIndex = text.indexOf(String.valueOf(minVal));
                int minEndIndex = minStartIndex + String.valueOf(minVal).length();

                // Both spans cover the same range, so the number is drawn at twice the text size
                // and in the accent colour.
                sp.setSpan(new RelativeSizeSpan(2f), minStartIndex, minEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#3f94ff")), minStartIndex, minEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (minVal > 1) {
                    // The minute count alone picks the plural form: 2 hours and 1 minute uses the
                    // HM string, 2 hours and 5 minutes the HMs string.
                    text = getString(R.string.remaining_battery_can_time_HMs, String.valueOf(hourVal), String.valueOf(minVal));
                } else {
                    text = getString(R.string.remaining_battery_can_time_HM, String.valueOf(hourVal), String.valueOf(minVal));
                }

                sp = new SpannableString(text);
                // indexOf takes the first occurrence of the hour digits, which is the hour itself
                // when the string places it before the minutes.
                int hStartIndex = text.indexOf(String.valueOf(hourVal));
                int hEndIndex = hStartIndex + String.valueOf(hourVal).length();

                // lastIndexOf finds the minute digits after the hour digits when both read the
                // same, for example 2 hours and 2 minutes.
                int mStartIndex = text.lastIndexOf(String.valueOf(minVal));
                int mEndIndex = mStartIndex + String.valueOf(minVal).length();

                // Hour and minute ranges get the same pair of spans, so both numbers share the
                // enlarged accent style.
                sp.setSpan(new RelativeSizeSpan(2f), hStartIndex, hEndIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#3f94ff")),
                        hStartIndex, hEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new RelativeSizeSpan(2f), mStartIndex, mEndIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#3f94ff")),
                        mStartIndex, mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // sp is set in both branches, so it is never null when this line runs.
            batteryLifeText.setText(sp);
        }
    }

    /**
     * The sectorShown guard makes repeat calls no-ops, so the show animation is not restarted.
     */
    @SuppressWarnings("deprecation")
    private void showIndicator() {
        if (sectorShown) {
            return;
        }
        // The background must be an AnimationDrawable for the cast below to succeed.
        batteryIndicator.setBackgroundResource(R.drawable.anim_sector_show);
        ((AnimationDrawable) batteryIndicator.getBackground()).start();
        // Message 0 reaches MainHandler 500 ms after the show animation starts, compared with 150
        // ms for the hide message.
        handler.sendEmptyMessageDelayed(0, 500);
        sectorShown = true;
    }

    /**
     * Mirrors showIndicator. It sends message 1 instead of 0.
     */
    @SuppressWarnings("deprecation")
    private void hideIndicator() {
        if (!sectorShown) {
            return;
        }
        batteryIndicator.setBackgroundResource(R.drawable.anim_sector_dismiss);
        ((AnimationDrawable) batteryIndicator.getBackground()).start();
        handler.sendEmptyMessageDelayed(1, 150);
        sectorShown = false;
    }

    /**
     * ElectricTask runs this; the text is rebuilt from the current battery reading before it fades
     * in.
     */
    public final void showBatteryText() {
        // Must become visible before showRemainingTime, which skips invisible text.
        batteryLifeText.setVisibility(View.VISIBLE);
        // getCurBattery goes through the same minute reading as onBatteryChanged, so both paths
        // print the same text for the same value.
        showRemainingTime(batteryView.getCurBattery());
        // The show animation is loaded fresh on each call, so each run gets its own listener.
        Animation anim = AnimationUtils.loadAnimation(activity,
                R.anim.electric_txt_show_anim);
        anim.setAnimationListener(new ShowAnimListener(this));
        // Cancels a hide animation that may still be running.
        batteryLifeText.clearAnimation();
        batteryLifeText.setAnimation(anim);
        anim.start();
    }

    public final void hideBatteryText() {
        Animation anim = AnimationUtils.loadAnimation(activity,
                R.anim.electric_txt_miss_anim);
        anim.setAnimationListener(new MissAnimListener(this));
        // Clearing first cancels a show animation that may still run, the same as in
        // showBatteryText.
        batteryLifeText.clearAnimation();
        batteryLifeText.setAnimation(anim);
        anim.start();
    }

    /**
     * Returns true when the steady light or SOS was stopped. SOS is checked only when the steady
     * light is off.
     */
    @Override
    public final boolean onFragmentBackPress() {
        boolean turned = false;
        if ((flashController != null && flashController.isLedOpen())) {
            // setFlashEnabled also hides the indicator, so the page reflects the change.
            setFlashEnabled(false);
            turned = true;
        } else if (flashController != null) {
            if (flashController.isSosWorking()) { // sos running
                flashController.closeSos();
                sosBox.setBackgroundResource(R.drawable.lizi_mode_selector);
                turned = true;
            }
        }

        // False means nothing was stopped, leaving the press to the caller's own back handling.
        return turned;
    }

    @Override
    public void onFragmentDismiss() {
        // Leaving the page stops SOS and resets the SOS box.
        if (flashController != null && !flashController.isRelease() && flashController.isSosWorking()) {
            flashController.closeSos();
        }
        // sosBox is null before onCreateView has run, so the look is reset only when the view
        // exists.
        if (sosBox != null) sosBox.setBackgroundResource(R.drawable.lizi_mode_selector);
    }

    /**
     * The percentage is passed unchanged into showRemainingTime, which reads it as minutes.
     */
    @Override
    public final void onBatteryChanged(int batteryPercentage) {
        showRemainingTime(batteryPercentage);
    }
}
