/*
 * Shows a panel of seven colour buttons over a MaterialLayout. Tapping one starts the layout's
 * spreadAnim with that button's colour and the button's centre. Close or Back then either calls
 * reduceAnim or, when the animation state is 0, finishes with a custom exit transition. A
 * brightness transaction raises the screen to full on resume while a colour is shown and restores
 * it on pause, and most actions also log an analytics event.
 */
package com.valvovo.flashlight.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valvovo.flashlight.R;
import com.valvovo.flashlight.manager.ScreenBrightnessManager;
import com.valvovo.flashlight.view.MaterialLayout;
import com.umeng.analytics.MobclickAgent;

public class ColorActivity extends FragmentActivity implements View.OnClickListener {

    MaterialLayout colorLayout;
    private RelativeLayout spinView;
    private ImageButton closeButton;
    private TextView titleView;
    private Button colorButton1;
    private Button colorButton2;
    private Button colorButton3;
    private Button colorButton4;
    private Button colorButton5;
    private Button colorButton6;
    private Button colorButton7;
    private Typeface typeface;
    /**
     * Created once in onCreate and used only by onResume and onPause, so setMaxLight is always
     * paired with a later recoverLight.
     */
    ScreenBrightnessManager.LightnessControlTransaction lightController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only devices above FROYO load the bundled font; older ones fall back to the default
        // typeface for the title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            typeface  = Typeface.createFromAsset(getAssets(), "fonts/flash_en.ttf");
        } else {
            typeface = Typeface.DEFAULT;
        }
        setContentView(R.layout.activity_color);
        // Must be set here, because onResume runs after onCreate and dereferences it.
        lightController = ScreenBrightnessManager.newTransaction(this);

        spinView = (RelativeLayout) findViewById(R.id.round_spin_view);
        colorLayout = findViewById(R.id.color_fragment);
        titleView = (TextView) findViewById(R.id.title_name);
        if(typeface != null){
            titleView.setTypeface(typeface);
        }
        // The listener gets this activity, so it can react to the layout's animation events.
        colorLayout.setOnAnimListener(new ColorRevealListener(this));
        closeButton = (ImageButton) findViewById(R.id.color_close);
        closeButton.setOnClickListener(this);

        colorButton1 = (Button) findViewById(R.id.btn1);
        colorButton2 = (Button) findViewById(R.id.btn2);
        colorButton3 = (Button) findViewById(R.id.btn3);
        colorButton4 = (Button) findViewById(R.id.btn4);
        colorButton5 = (Button) findViewById(R.id.btn5);
        colorButton6 = (Button) findViewById(R.id.btn6);
        colorButton7 = (Button)findViewById(R.id.btn7);
        colorButton1.setOnClickListener(this);
        colorButton2.setOnClickListener(this);
        colorButton3.setOnClickListener(this);
        colorButton4.setOnClickListener(this);
        colorButton5.setOnClickListener(this);
        colorButton6.setOnClickListener(this);
        colorButton7.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below are ignored, so a new colour button needs its own case as well as a
        // listener.
        switch (view.getId()) {
            case R.id.color_close:
                MobclickAgent.onEvent(this,"close_color");
               // State 0 means no colour is shown, so close leaves the screen. Otherwise it only
               // calls reduceAnim, so closing from a colour takes two taps.
               if(colorLayout.getCurAnimState() == 0)
                   finishWithAnimation();
                else
                   colorLayout.reduceAnim();
                break;
            case R.id.btn1:
                // The centre is taken in the activity's coordinates (see centerX), so the
                // animation starts under the tapped button rather than at the panel's corner.
                colorLayout.spreadAnim(getResources().getColor(R.color.btn1),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_glod");
                break;
            case R.id.btn2:
                colorLayout.spreadAnim(getResources().getColor(R.color.btn2),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_red");
                break;
            case R.id.btn3:
                colorLayout.spreadAnim(getResources().getColor(R.color.btn3),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_cyan");
                break;
            case R.id.btn4:
                colorLayout.spreadAnim(getResources().getColor(R.color.btn4),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_yellow");
                break;
            case R.id.btn5:
                colorLayout.spreadAnim(getResources().getColor(R.color.btn5),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_green");
                break;
            case R.id.btn6:
                colorLayout.spreadAnim(getResources().getColor(R.color.btn6),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_purple");
                break;
            case R.id.btn7:
                colorLayout.spreadAnim(getResources().getColor(R.color.btn7),
                        centerX(view), centerY(view));
                MobclickAgent.onEvent(this,"color_blue");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A non-zero state means a colour is currently shown
        if(colorLayout.getCurAnimState() != 0)
            lightController.setMaxLight();
    }

    @Override
    protected void onPause() {
        // Brightness is restored before super.onPause on every pause, whether or not a colour was
        // shown, so the raised level never outlives this screen.
        lightController.recoverLight();
        MobclickAgent.onPause(this);
        super.onPause();
    }
    private int centerX(View v) {
        // getLeft is relative to the button's parent, so spinView's left is added, e.g. 20 + 100 +
        // 80/2 = 160.
        return spinView.getLeft() + v.getLeft() + v.getWidth() / 2;
    }

    private int centerY(View v) {
        // Same offset as centerX, vertically: with spinView top 300, button top 40 and height 80,
        // the result is 300 + 40 + 40 = 380.
        return spinView.getTop() + v.getTop() + v.getHeight() / 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // With a colour shown, returning before super skips the default Back handling, so the
            // activity stays open while reduceAnim runs.
            if(colorLayout.getCurAnimState() != 0) {
                colorLayout.reduceAnim();
                return false;
            }
            // With nothing shown, Back finishes with the same exit transition as the close button,
            // then still passes the key to super.
            finishWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithAnimation() {
        finish();
        // This comes right after finish() so the two animations replace the default transition for
        // this exit.
        overridePendingTransition(R.anim.out_by_hold_on, R.anim.out_to_right);
    }
}
