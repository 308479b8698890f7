/*
 * Shows a panel of seven color buttons plus SOS, camera and close-color buttons, and binds them
 * lazily, only once the view exists and the fragment is visible. A color tap reveals that color
 * over the screen from the tapped button's column and row, hides the tab bar through the optional
 * TabSwitcher, and stops any SOS or steady flash. When the reveal layout finishes animating, its
 * animation state decides whether the color light controller is turned on (and the close button
 * shown) or turned off. The flash controller is handed in from outside, and until then every SOS
 * and reset path does nothing. Leaving the screen or hiding the tab runs resetSos, so the flash
 * does not stay lit.
 */
package com.valvovo.flashlight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dotools.umlibrary.stats.StatsTracker;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.flash.FlashController;
import com.valvovo.flashlight.util.FeatureFlags;
import com.valvovo.flashlight.util.ColorLightManager;
import com.valvovo.flashlight.util.ColorLightManager.ColorLightController;
import com.valvovo.flashlight.main.TabSwitcher;
import com.valvovo.flashlight.view.MaterialLayout;

public class FlashlightFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set true on every onCreateView and cleared after binding, so a recreated view is bound again
	 * rather than keeping references to the old one.
	 */
	private boolean needsSetup;
	private View rootView;
	private ColorLightController colorController;
	private FlashController flashController;
	private Activity activity;
	private RelativeLayout spinView;
	private LinearLayout leftLayout;
	private LinearLayout centerLayout;
	private LinearLayout rightLayout;

	private MaterialLayout colorLayout;
	private Button sosButton;
	private Button cameraButton;

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;

	private ImageButton closeColorButton;

	/**
	 * Optional; every use checks it for null, so the fragment also works without a tab bar.
	 */
	private TabSwitcher tabSwitcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_other, null);
		needsSetup = true;
		// If the fragment is not yet visible this does nothing, and binding waits for a later
		// lazyLoad call.
		lazyLoad();
		return rootView;
	}

	// Binds the views once, after the view exists and the fragment is visible
	@Override
	public void lazyLoad() {
		if (needsSetup && visibleToUser) {
			// Created before bindViews because the animation listener registered there calls this
			// controller.
			colorController = ColorLightManager.create(activity);
			bindViews(rootView);
			needsSetup = false;
		}
	}

	private void bindViews(View rootView) {
		spinView = (RelativeLayout)rootView.findViewById(R.id.round_spin_view);
		leftLayout = (LinearLayout)rootView.findViewById(R.id.color_ly_left);
		centerLayout = (LinearLayout)rootView.findViewById(R.id.color_light_center_ly);
		rightLayout = (LinearLayout)rootView.findViewById(R.id.color_ly_rigth);
		colorLayout = (MaterialLayout)rootView.findViewById(R.id.color_fragment);
		colorLayout.setOnAnimListener(new MaterialLayout.AnimListener() {
			@Override
			public void onAnimEnd() {
				// Animation state 0 is treated as the collapsed state and anything else as
				// revealed, so the close button appears only after a reveal has fully run.
				if(colorLayout.getCurAnimState() == 0){
					colorController.turnOff();
				}else{
					colorController.turnOn();
					closeColorButton.setVisibility(View.VISIBLE);
				}
			}
		});
		sosButton = (Button)rootView.findViewById(R.id.sos_btn);
		cameraButton = (Button)rootView.findViewById(R.id.camera_btn);
		closeColorButton = (ImageButton)rootView.findViewById(R.id.color_close);

		btn1 = (Button)rootView.findViewById(R.id.btn1);
		btn2 = (Button)rootView.findViewById(R.id.btn2);
		btn3 = (Button)rootView.findViewById(R.id.btn3);
		btn4 = (Button)rootView.findViewById(R.id.btn4);
		btn5 = (Button)rootView.findViewById(R.id.btn5);
		btn6 = (Button)rootView.findViewById(R.id.btn6);
		btn7 = (Button)rootView.findViewById(R.id.btn7);

		sosButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		closeColorButton.setOnClickListener(this);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn1:
			// Buttons map to columns by position: btn1 and btn2 use the left column (0), btn3 to
			// btn5 the center (1), btn6 and btn7 the right (2). Note that each button reveals a
			// color resource numbered differently from its own id.
			colorLayout.reveal(getResources().getColor(R.color.btn6), getTabCenterX(v,0), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_purple");
			break;
		case R.id.btn2:
			colorLayout.reveal(getResources().getColor(R.color.btn7), getTabCenterX(v,0), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_blue");
			break;
		case R.id.btn3:
			colorLayout.reveal(getResources().getColor(R.color.btn1), getTabCenterX(v,1), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_glod");
			break;
		case R.id.btn4:
			colorLayout.reveal(getResources().getColor(R.color.btn2), getTabCenterX(v,1), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_red");
			break;
		case R.id.btn5:
			colorLayout.reveal(getResources().getColor(R.color.btn3), getTabCenterX(v,1), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_cyan");
			break;
		case R.id.btn6:
			colorLayout.reveal(getResources().getColor(R.color.btn4), getTabCenterX(v,2), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_yellow");
			break;
		case R.id.btn7:
			colorLayout.reveal(getResources().getColor(R.color.btn5), getTabCenterX(v,2), getTabCenterY(v));
			if (tabSwitcher != null) {
				tabSwitcher.dismissTab();
			}
			resetSos();
			StatsTracker.onEvent(getActivity(), "color_green");
			break;
		case R.id.sos_btn:
			StatsTracker.onEvent(getActivity(), "sos");
			// SOS starts only while the flash is off and SOS is idle. Otherwise the tap falls to
			// resetSos, which stops a running SOS.
			if(flashController!=null && !flashController.isFlashOn()){
				if(flashController!=null && !flashController.isSosOn()){
					flashController.startSos();
					sosButton.setBackgroundResource(R.drawable.sos_on);
				}else{
					resetSos();
				}
			}else{
				resetSos();
			}
			break;
		case R.id.camera_btn:
			StatsTracker.onEvent(getActivity(), "camera");
			resetSos();
                // Without camera support the user gets a long toast instead of the photo screen.
                if(FeatureFlags.cameraSupported){
                    Intent intent = new Intent(getActivity(),PhotoActivity.class);
    				startActivity(intent); 
                	// Called right after startActivity so the slide-in transition applies to this
                	// launch.
                	activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_by_hold_on);
                }else{
                    Toast.makeText(activity,getText(R.string.not_support), Toast.LENGTH_LONG).show();
                }
			break;
		case R.id.color_close:
			StatsTracker.onEvent(getActivity(), "close_color");
			closeColorButton.setVisibility(View.GONE);
			// Collapse runs only when the layout is not already in state 0, which avoids starting
			// a collapse on an already collapsed layout.
			if(colorLayout.getCurAnimState() != 0) {
				colorLayout.collapse();
			}
			if(tabSwitcher != null) {
				tabSwitcher.showTab();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs from onPause and onTabHidden as well as from clicks, possibly before bindViews, so it
	 * must tolerate a null controller and a null button.
	 */
	private void resetSos() {
		// A running SOS is stopped, then a steady flash. The button switches to the off image
		// either way.
		if(flashController!=null && flashController.isSosOn()){
			flashController.stopSos();
		}
		// isSosOn is checked again after stopSos, so a steady flash is turned off only once no SOS
		// is running.
		if(flashController!=null && !flashController.isSosOn() && flashController.isFlashOn()){
			flashController.stopFlash();
		}
		if(sosButton != null){
			sosButton.setBackgroundResource(R.drawable.sos_off);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsTracker.onPageStart(getActivity(), "OtherFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops SOS, turns off a steady flash and resets the SOS image.
		resetSos();
		StatsTracker.onPageEnd(getActivity(), "OtherFragment");
	}

	/**
	 * Uses the column layout's left edge plus half the tapped button's width. Example: left column
	 * at 40 and button width 100 give 40 + 50 = 90. Any type other than 0, 1 or 2 yields 0.
	 */
	private int getTabCenterX(View v, int lightnessType) {
		int centerX = 0;
		switch (lightnessType){
		case 0:
			centerX = leftLayout.getLeft() + v.getWidth()/2;
			break;
		case 1:
			centerX = centerLayout.getLeft() + v.getWidth()/2;
			break;
		case 2:
			centerX = rightLayout.getLeft() + v.getWidth()/2;
			break;
		default:
			break;
		}
		return centerX;
	}

	private int getTabCenterY(View v) {
		// Adds the button's top inside its parent to the spin view's top, then half the height.
		// Example: top 200, spin view top 300, height 80 give 200 + 300 + 40 = 540.
		return (v.getTop()+ spinView.getTop() + v.getHeight()/2);
	}

	public void setTabSwitcher(TabSwitcher tabSWitcher) {
		this.tabSwitcher = tabSWitcher;
	}

	@Override
	public void onTabHidden(){
		resetSos();
	}

	@Override
	public void setFlashController(FlashController flashController) {
		// Kept locally for the SOS logic and also passed on to the base class.
		this.flashController = flashController;
		super.setFlashController(flashController);
	}
}
