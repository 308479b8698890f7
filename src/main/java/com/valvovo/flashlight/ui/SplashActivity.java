/*
 * Launch screen that, on first run, shows a privacy agreement and then either a short countdown or
 * a third-party splash view, and finally opens FlashLightActivity, or only finishes during a hot
 * splash. Acceptance is stored in SharedPref, third-party SDKs are initialised, and a permission
 * check comes before showsp. showsp picks the countdown or a runnable that polls SDK
 * initialisation before showing the splash view. Every exit goes through jumpWhenCanClick, which
 * treats canJumpImmediately as a latch together with onPause and onResume. A jump asked for while
 * the activity is in the background therefore happens when it returns.
 */
package com.valvovo.flashlight.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dotools.dtcommon.privacy.AgreementDialog;
import com.dotools.switchmodel.SMADVTypeEnum;
import com.dotools.switchmodel.SMHolder;
import com.dotools.switchmodel.splash.SMSplashCallBack;
import com.dotools.switchmodel.splash.SplashViewBuilder;
import com.dotools.toutiaolibrary.TTManagerHolder;
import com.dotools.umlibrary.UMPostUtils;
import com.valvovo.flashlight.ADVConstant;
import com.valvovo.flashlight.FlashLightActivity;
import com.valvovo.flashlight.MyApplication;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.util.SharedPref;
import com.valvovo.flashlight.util.Utils;
import com.tools.permissions.library.DOPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends FragmentActivity implements DOPermissions.DOPermissionsCallbacks {

    private FrameLayout mContainer;

    /**
     * Passed to DOPermissions for both the check and the request (request code 11).
     */
    private String[] pers = new String[]{};

    /**
     * Makes sure the non-countdown branch of showsp posts runnable only once, even if showsp is
     * reached again.
     */
    private boolean isShowed = false;

    /**
     * Read from the launching intent, true by default, and only used for the event map.
     */
    private boolean isIcon = true;

    /**
     * Countdown state. The first run sees 2, decrements it and reposts after 1000 ms. The second
     * run sees 1 and jumps, about 1 s after start.
     */
    private int time = 2;

    private Runnable runnableHalfSplash = null;

    /**
     * Set when the countdown path is taken, and passed on to FlashLightActivity.
     */
    private boolean isShowHalfSplash = false;

    private Runnable runnable = null;
    // 等待SDK初始化的轮询次数，每500ms检查一次，超过5次直接跳转
    private int count = 0;

    /**
     * Configured in createSplashView. The polling runnable later sets the ad order and logo-only
     * mode on it.
     */
    private SplashViewBuilder builder;

    private Handler handler = new Handler();
    // 是否可以立即跳走
    public boolean canJumpImmediately = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        mContainer = findViewById(R.id.container);

        // Must run before showsp can be reached, or runnable and builder would still be null when
        // it posts runnable.
        createSplashView();

        if (getIntent() != null) {
            isIcon = getIntent().getBooleanExtra("isIcon", true);

            Map<String, String> map = new HashMap<>();
            if (isIcon) {
                map.put("splash", "isIcon");
            } else {
                map.put("splash", "noIcon");
            }

            UMPostUtils.INSTANCE.onEventMap(this, "flash_show_in_app", map);

            UMPostUtils.INSTANCE.onEvent(this, "splash_activity_create");
        }

        // The agreement dialog appears until the user accepts once. After that, showsp runs
        // directly.
        if (!SharedPref.getInstance(this).getBoolean("flashlight_first", false)) {
            AgreementDialog agreementDialog = new AgreementDialog(SplashActivity.this, getResources().getString(R.string.privacy_text));
            agreementDialog.setOkClick(new AgreementDialog.OnBtnClickListener() {
                @Override
                public void onOkClick() {
                    UMPostUtils.INSTANCE.submitPolicyGrant(getApplication(), true);
                    SharedPref.getInstance(getApplicationContext()).putBoolean("flashlight_first", true);
                    // Third-party SDKs are only initialised after acceptance, and only then does
                    // the permission step run.
                    Utils.initThirdSdk(getApplicationContext());
                    initPermissionAndShowSplash();
                }

                @Override
                public void onUnOKClick() {
                    UMPostUtils.INSTANCE.submitPolicyGrant(getApplication(), false);
                    // Declining keeps the flag false, so the dialog is shown on the next launch,
                    // and nothing navigates from here.
                    SharedPref.getInstance(SplashActivity.this).putBoolean("flashlight_first", false);
                }
            });
            agreementDialog.show();
        } else {
            showsp();
        }
    }

    /**
     * If the permissions are already held, the splash is shown at once. Otherwise DOPermissions
     * reports back through onPermissionsGranted or onPermissionsDenied, and both call showsp.
     */
    private void initPermissionAndShowSplash() {
        if (DOPermissions.getInstance().hasPermission(SplashActivity.this, pers)) {
            showsp();
        } else {
            DOPermissions.getInstance().getPermissions(SplashActivity.this, "", 11, pers);
        }
    }


    private void showsp() {
        // The countdown replaces the splash view entirely when this flag is on.
        if (ADVConstant.INSTANCE.getMainInteractionOpen(this)) {
            showHalfSplashImg();
        } else {
            if (!isShowed) {
                isShowed = true;
                handler.postDelayed(runnable, 300);
            }
        }
    }

    private void showHalfSplashImg() {
        try {
            isShowHalfSplash = true;
            // Each run either jumps or reposts itself one second later.
            runnableHalfSplash = () -> {
                if (time == 1) {
                    handler.removeCallbacks(runnableHalfSplash);
                    jumpWhenCanClick();
                } else {
                    time--;
                    handler.postDelayed(runnableHalfSplash, 1000);
                }
            };
            handler.post(runnableHalfSplash);

        } catch (Exception e) {
            // A failure while scheduling still leads to a jump attempt.
            e.printStackTrace();
            jumpWhenCanClick();
        }
    }

    /**
     * Polls every 500 ms after an initial 300 ms delay. Trace: runs at 300, 800, 1300, 1800 and
     * 2300 ms raise count to 5, and the run at 2800 ms gives up and jumps if the SDK never
     * reported success.
     */
    private void initRunnable() {
        if (runnable == null) {
            runnable = () -> {
                if (TTManagerHolder.getInitSuccess()) {
                    boolean isSpOpen = ADVConstant.INSTANCE.getSpOpen(getApplicationContext());
                    if (!isSpOpen) {
                        //开屏广告关闭
                        Log.e("SplashActivity", "SplashActivity IS OFF");
                    }
                    // With splash ads off, the view is shown in logo-only mode with no ad order.
                    SMADVTypeEnum[] advOrder = isSpOpen ? ADVConstant.INSTANCE.getSpOrder(getApplicationContext()) : null;
                    builder.setOnlyShowLogoMode(!isSpOpen);
                    builder.setADVOrderArr(advOrder);
                    SMHolder.Companion.getInstance().getSplash().showSplashView();
                } else if (count >= 5) {
                    // Set first so that jumpWhenCanClick navigates right away instead of only
                    // arming the latch.
                    canJumpImmediately = true;
                    jumpWhenCanClick();
                } else {
                    count++;
                    handler.postDelayed(runnable, 500);
                }
            };
        }
    }

    private void createSplashView() {

        initRunnable();

        // Every callback except onShow ends in jumpWhenCanClick, so success, failure, a click or
        // the VIP button all leave the splash.
        builder = new SplashViewBuilder(this)
                .setViewGroup(mContainer)
                .setTxNativePosID("")
                .setTtNativePosID("YOUR_TT_NATIVE_POS_ID")
                .setCountDownDuration(3)
                .setIsShowVip(false)
                .setCallBack(new SMSplashCallBack() {


                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onVipClick() {
                        jumpWhenCanClick();
                    }

                    @Override
                    public void onSuccess() {
                        jumpWhenCanClick();
                    }

                    @Override
                    public void onFailed() {
                        jumpWhenCanClick();
                    }

                    @Override
                    public void onClick() {
                        jumpWhenCanClick();
                    }


                });
        // Only registers the view here. It is shown later by the polling runnable.
        SMHolder.Companion.getInstance().getSplash().createSplashView(builder);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is not passed to the default handling, so it does not leave the splash.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 可跳转时进入主界面，否则标记为下次可跳转
     */
    private void jumpWhenCanClick() {
        if (canJumpImmediately) {
            // During a hot splash, finishing returns to the activity underneath instead of
            // starting a new main screen.
            if (MyApplication.Companion.isHotSplashIng()) {
                finish();
            } else {
                Intent intent = new Intent(this, FlashLightActivity.class);
                intent.putExtra("isSplash", true);
                intent.putExtra("isShowHalfSplash", isShowHalfSplash);
                startActivity(intent);
                finish();
            }
        } else {
            // The first call while not ready only arms the latch. The next call, or onResume,
            // performs the jump.
            canJumpImmediately = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开屏广告从后台跳回来
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        // From here on, a jump request navigates at once until onPause clears the flag.
        canJumpImmediately = true;
        UMPostUtils.INSTANCE.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, jump requests are only recorded.
        canJumpImmediately = false;
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the hot-splash state whichever way this screen ends.
        MyApplication.Companion.setHotSplashIng(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DOPermissions turns the raw result into the granted or denied callbacks below.
        DOPermissions.getInstance().setRequestPermission(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showsp();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial does not block launch, and the splash goes ahead either way.
        showsp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
        {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Same font-scale reset as the camera screen: any non-default scale replaces the configuration
     * with defaults.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1)//非默认值
        {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

}
