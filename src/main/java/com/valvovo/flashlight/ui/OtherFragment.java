/*
 * Drives a screen with an SOS button, a night-camera button and seven colour buttons. A colour tap
 * stops SOS and expands a full-screen colour layer from the tapped button. When the layer's
 * animation ends, brightness goes to maximum on expand and is restored on collapse; if the app may
 * not change system settings, the write-settings screen opens instead. The SOS button toggles the
 * blink pattern of the LEDManager handed in through setLedManager, and pause, dismissal, back
 * press and camera taps also stop SOS. The camera button opens PhotoActivity once a
 * version-dependent permission set is held; otherwise it asks through DOPermissions and opens the
 * activity from the grant callback.
 */
package com.valvovo.flashlight.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dotools.umlibrary.UMPostUtils;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.colorlight.TabControler;
import com.valvovo.flashlight.manager.ScreenBrightnessManager;
import com.valvovo.flashlight.view.MaterialLayout;
import com.tools.permissions.library.DOPermissions;

import java.util.List;

public class OtherFragment extends BaseFragment implements View.OnClickListener,DOPermissions.DOPermissionsCallbacks{

    private Button mSOSBtn, mCameraBtn;

    private Button mLightBtn1,mLightBtn2,mLightBtn3,mLightBtn4,mLightBtn5,mLightBtn6,mLightBtn7;

    /**
     * Set once the view is inflated and cleared after initViews, so lazyLoad binds the views once
     * per inflated view and only while the fragment is visible.
     */
    private boolean isPrepared;

    private LinearLayout mColorContainerLeft, mColorContainerCenter, mColorContainerRight;

    private TabControler mTabControler;

    private LEDManager mLedManager;

    private boolean writeSettingsOpened = false;
    private boolean isclick = false;
    /**
     * Requested below API 33. From TIRAMISU on, persTo13 is used instead, where image access needs
     * READ_MEDIA_IMAGES rather than the storage permissions.
     */
    private String[] pers = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private String[] persTo13 = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES
    };

    private RelativeLayout spinView;

    private MaterialLayout mColorLayout;
    private ImageButton mBackBtn;
    private View mView;

    private Activity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_other, null);
        isPrepared = true;
        lazyLoad();
        return mView;
    }

    @Override
    public void lazyLoad() {
        // isVisible comes from the base class. If the fragment is not yet visible, nothing is
        // bound here, and the views stay null until a later lazyLoad call finds it visible.
        if (isPrepared && isVisible) {
            // Created before initViews, so the animation listener set up there already has a
            // brightness manager to call.
            mBrightManager = ScreenBrightnessManager.newTransaction(mContext);
            initViews(mView);
            isPrepared = false;
        }
    }

    private void initViews(View mView) {

        spinView = mView.findViewById(R.id.round_spin_view);

        mColorContainerLeft = mView.findViewById(R.id.color_ly_left);
        mColorContainerCenter = mView.findViewById(R.id.color_light_center_ly);
        mColorContainerRight = mView.findViewById(R.id.color_ly_rigth);

        //获取色彩界面背景对象
        mColorLayout = mView.findViewById(R.id.color_fragment);
        //设置色彩界面动画结束监听
        mColorLayout.setOnAnimListener(new MaterialLayout.onAnimListener() {

            @Override
            public void onAnimEnd() {
                // A state of 0 is treated as collapsed, matching the back handlers that collapse
                // only on a non-zero state. This branch therefore runs after a collapse and
                // restores brightness; the other runs after an expand.
                if (mColorLayout.getCurAnimState() == 0) {
                    if (!Settings.System.canWrite(getActivity())) {
                        // The write-settings screen opens at most once per fragment instance,
                        // because writeSettingsOpened is never reset. It opens only after a colour
                        // button has been tapped.
                        if (!writeSettingsOpened && isclick) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            // The package: URI makes the settings screen open directly on this
                            // app's entry.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            writeSettingsOpened = true;
                        }
                    } else {
                        mBrightManager.recoverLight();
                    }
                } else {
                    if (!Settings.System.canWrite(getActivity())) {
                        if (!writeSettingsOpened && isclick) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                            writeSettingsOpened = true;
                        }
                    } else {
                        mBrightManager.setMaxLight();
                    }
                    // The close button is made visible only once an expansion has finished.
                    mBackBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        mSOSBtn = mView.findViewById(R.id.sos_btn);
        mCameraBtn = mView.findViewById(R.id.camera_btn);
        mBackBtn = mView.findViewById(R.id.color_close);

        mLightBtn1 =  mView.findViewById(R.id.btn1);
        mLightBtn2 =  mView.findViewById(R.id.btn2);
        mLightBtn3 =  mView.findViewById(R.id.btn3);
        mLightBtn4 =  mView.findViewById(R.id.btn4);
        mLightBtn5 =  mView.findViewById(R.id.btn5);
        mLightBtn6 =  mView.findViewById(R.id.btn6);
        mLightBtn7 =  mView.findViewById(R.id.btn7);

        mSOSBtn.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mLightBtn1.setOnClickListener(this);
        mLightBtn2.setOnClickListener(this);
        mLightBtn3.setOnClickListener(this);
        mLightBtn4.setOnClickListener(this);
        mLightBtn5.setOnClickListener(this);
        mLightBtn6.setOnClickListener(this);
        mLightBtn7.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                // Each colour button passes its column index to getViewRawX, so the layer spreads
                // from that button. The index is 0 (left) for btn1 and btn2, 1 (centre) for btn3
                // to btn5, and 2 (right) for btn6 and btn7. The colour resource number need not
                // match the button number.
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn6), getViewRawX(v, 0), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_purple");
                isclick = true;
                break;

            case R.id.btn2:
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn7), getViewRawX(v, 0), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_blue");
                isclick = true;
                break;

            case R.id.btn3:
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn1), getViewRawX(v, 1), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_glod");
                isclick = true;
                break;

            case R.id.btn4:
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn2), getViewRawX(v, 1), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_red");
                isclick = true;
                break;
            case R.id.btn5:
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn3), getViewRawX(v, 1), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_cyan");
                isclick = true;
                break;
            case R.id.btn6:
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn4), getViewRawX(v, 2), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_yellow");
                isclick = true;
                break;

            case R.id.btn7:
                mColorLayout.spreadAnim(getResources().getColor(R.color.btn5), getViewRawX(v, 2), getViewRawY(v));

                if (mTabControler != null) mTabControler.dismissTab();
                closeSos();
                UMPostUtils.INSTANCE.onEvent(getActivity(),"color_green");
                isclick = true;
                break;

            case R.id.sos_btn:
                UMPostUtils.INSTANCE.onEvent(getActivity(),"sos");
                // A missing manager and a running SOS both lead to closeSos, which resets the
                // button image. With a released manager and SOS idle, nothing happens.
                if (mLedManager == null || mLedManager.isSosWorking()) {
                    closeSos();
                } else if (mLedManager != null && !mLedManager.isRelease()) {
                    mLedManager.openSos();
                    mSOSBtn.setBackgroundResource(R.drawable.sos_on);
                }

                break;

            case R.id.color_close:
                UMPostUtils.INSTANCE.onEvent(getActivity(),"close_color");
                mBackBtn.setVisibility(View.GONE);

                // Collapses only when the layer is expanded; the brightness restore then happens
                // in the animation-end listener.
                if (mColorLayout.getCurAnimState() != 0) {
                    mColorLayout.reduceAnim();
                }

                if (mTabControler != null) mTabControler.showTab();
                break;

            case R.id.camera_btn:
                UMPostUtils.INSTANCE.onEvent(getActivity(),"camera");
                closeSos();

                // TIRAMISU is API 33. Each branch uses its own permission set and request code, 22
                // or 0, with DOPermissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    if(DOPermissions.getInstance().hasPermission(requireContext(), persTo13)) {
                        jumpPhotoActivity();
                    } else {
                        DOPermissions.getInstance()
                                .getPermissions(OtherFragment.this, "夜视相机功能需要相机权限!", 22,persTo13);
                    }
                } else {
                    if(DOPermissions.getInstance().hasPermission(requireContext(), pers)) {
                        jumpPhotoActivity();
                    } else {
                        DOPermissions.getInstance()
                                .getPermissions(OtherFragment.this, "相机与存储权限是夜视相机功能必须依赖的权限", 0,pers);
                    }
                }
                break;

                default:
                    break;
        }
    }
    /**
     * overridePendingTransition must follow startActivity directly for the slide-in animation to
     * apply to this launch.
     */
    public void jumpPhotoActivity(){
        Intent i = new Intent(getActivity(),PhotoActivity.class);
        startActivity(i);
        mContext.overridePendingTransition(R.anim.in_from_right,R.anim.out_by_hold_on);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to DOPermissions together with this fragment, which implements the
        // grant and deny callbacks below.
        DOPermissions.getInstance().setRequestPermission(OtherFragment.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The full set is checked again, because the grant callback may cover only part of it. If
        // anything is still missing, the user has just refused it: the next tap asks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(DOPermissions.getInstance().hasPermission(requireContext(), persTo13)) {
                jumpPhotoActivity();
            }
        } else {
            if(DOPermissions.getInstance().hasPermission(requireContext(), pers)) {
                jumpPhotoActivity();
            }
        }
    }

    /**
     * A refusal needs no handling: nothing was started, and SOS was already stopped when the
     * camera button was tapped.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private ScreenBrightnessManager.LightnessControlTransaction mBrightManager;

    /**
     * Can run before initViews, since the button image is reset only when mSOSBtn exists. The
     * image is reset even when the manager's SOS was not running.
     */
    private void closeSos() {
        if (mLedManager != null && !mLedManager.isRelease() && mLedManager.isSosWorking()) {
            mLedManager.closeSos();
        }
        if (mSOSBtn != null) mSOSBtn.setBackgroundResource(R.drawable.sos_off);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The blink pattern runs on a static Handler that is not tied to this fragment's
        // lifecycle, so it is stopped when the fragment pauses.
        closeSos();
    }

    /**
     * Returns the x of the column container's left edge plus half the button's width. Example:
     * container left 40 and button width 100 give 90. An index outside 0 to 2 gives 0.
     */
    private int getViewRawX(View v, int pos) {
        switch (pos) {
            case 0:
                return mColorContainerLeft.getLeft() + v.getWidth() / 2;

            case 1:
                return mColorContainerCenter.getLeft() + v.getWidth() / 2;

            case 2:
                return mColorContainerRight.getLeft() + v.getWidth() / 2;
        }
        return 0;
    }

    /**
     * Adds the button's top, the spin view's top and half the button's height. Example: top 200,
     * spin view top 300 and height 80 give 540.
     */
    private int getViewRawY(View v) {
        return v.getTop() + spinView.getTop() + v.getHeight() / 2;
    }

    public void setTabControl(TabControler tabControler) {
        mTabControler = tabControler;
    }

    /**
     * 判断SOS是否正在工作或色彩界面是否处于展开状态，如果是则将其关闭并返回true
     *
     * @return 是否处理了返回事件
     */
    @Override
    public boolean onFragmentBackPress() {

        boolean handled;

        // SOS is checked before the colour layer, so one back press undoes only one of them.
        if (mLedManager != null && !mLedManager.isRelease() && mLedManager.isSosWorking()) {
            handled = true;
            mLedManager.closeSos();
            mSOSBtn.setBackgroundResource(R.drawable.sos_off);
        } else if (mColorLayout.getCurAnimState() != 0) {
            handled = true;
            mBackBtn.setVisibility(View.GONE);
            mColorLayout.reduceAnim();
            if (mTabControler != null) mTabControler.showTab();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onFragmentDismiss() {
        closeSos();
    }

    @Override
    public void setLedManager(LEDManager ledManager) {
        mLedManager = ledManager;
        // The same manager is also handed to the base class.
        super.setLedManager(mLedManager);
    }
}
