/*
 * Switches the back camera's torch on and off through CameraManager, and plays an SOS blink
 * pattern by posting a self-rescheduling runnable to a static Handler. One instance is kept in a
 * static field. createLedManager releases any previous instance before it builds the new one.
 * release clears the field, so getInstance returns null afterwards. openLed, closeLed, closeAll
 * and the SOS steps all reach changeFlashLight, so isLedOpen follows the last torch switch that
 * succeeded. SOS state is sosWorking plus sosCount, the pattern's step counter.
 */
package com.valvovo.flashlight.ui;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.valvovo.flashlight.util.CameraOpenException;
import com.valvovo.flashlight.util.MotoLED;
import com.valvovo.flashlight.util.NoCameraException;
import com.valvovo.flashlight.util.NoLedException;

import java.io.IOException;

public class LEDManager {
	private Context context;

	private Camera camera;
	private boolean isLedOpen = false;

	/**
	 * Step of the SOS pattern, from 1 to 12 while it runs. It is not reset when SOS stops, so a
	 * restart continues from the step after the last one played.
	 */
	private int sosCount = 0;
	private boolean sosWorking = false;

	public static final String[] MOTO_DEVICES = {"MB525", "ME525", "MB526","ME526", "ME525+", "ME811"};
	public static final String[] DONT_NEED_PREVIEW = new String[]{"GT-I9103", "A0001", "NX507J", "XM50h","LT26i", "WT19i", "LT22i", "Z1i", "MT11i", "R800i"};

	private boolean isMoto;
	private boolean isDontNeedPreview;

	private MotoLED motoLED;

	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first touches
	 * LEDManager. Every instance shares it, and SOS steps run on that thread.
	 */
	private static Handler mHandler = new Handler();
	private SurfaceView surfaceView;

	/**
	 * Set only by release, and only when a camera object existed. Once it is set, openSos and
	 * closeSos do nothing.
	 */
	private boolean isRelease;

	private static LEDManager ledManager;

	/**
	 * Any earlier instance is released first, which turns its light and SOS off, so the static
	 * slot holds a single live instance.
	 */
	public static LEDManager createLedManager(Context context,
			ViewGroup container) throws CameraOpenException, NoLedException,
			NoCameraException {
		if (ledManager != null) {
			ledManager.release();
			ledManager = new LEDManager(context, container);
		} else {
			ledManager = new LEDManager(context, container);
		}
		return ledManager;
	}

	public static LEDManager getInstance() {
		return ledManager;
	}

	private LEDManager(Context context, ViewGroup container)
			throws CameraOpenException, NoLedException, NoCameraException {
		this.context = context;
	}

	public boolean closeLed() {
		return changeFlashLight(context, false);
	}

	public boolean isLedOpen() {
		return isLedOpen;
	}

	/**
	 * The flag changes only when the torch was switched, so the state returned is the torch's even
	 * when the call throws or no suitable camera is found.
	 */
	private boolean changeFlashLight(Context context,boolean isOpen){
		try {
			CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			for (String cameraId : cameraManager.getCameraIdList()) {
				CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
				// 检查后置摄像头是否支持闪光灯
				Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
				// Either key may be absent, hence the null checks. Only the first back-facing
				// camera that reports a flash is switched.
				if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
					cameraManager.setTorchMode(cameraId,isOpen);
					this.isLedOpen = isOpen;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("joker", "EX:"+e.getMessage());
		}
		return this.isLedOpen;
	}

	public boolean openLed() {
		return changeFlashLight(context,true);
	}


	private void turnOnMotoFlashlight() {
		if (motoLED != null) {
			motoLED.enable(true);
			isLedOpen = true;
		}
	}

	private void turnOffMotoFlashlight() {
		if (motoLED != null) {
			motoLED.enable(false);
			isLedOpen = false;
		}
	}

	/**
	 * Attaches the preview surface, starts the preview unless the model is in DONT_NEED_PREVIEW,
	 * then sets torch flash mode. If attaching the surface throws, the method returns with
	 * isLedOpen unchanged.
	 */
	private synchronized void turnOnNormalFlashlight() {
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (!isDontNeedPreview) {
			Log.e("isDontNeedPreview", "");
			camera.startPreview();
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		isLedOpen = true;
	}

	/**
	 * Each step has its own try, so a failure while clearing the flash mode still lets the preview
	 * stop. The flag is cleared either way.
	 */
	private synchronized void turnOffNormalFlashlight() {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!isDontNeedPreview)
				camera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isLedOpen = false;
	}

	/**
	 * Turns the light and SOS off before stopping and releasing the camera. The static slot is
	 * cleared even when no camera was held.
	 */
	public void release() {
		if(camera != null) {
			closeAll();
			try {
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRelease = true;
		}
		camera = null;
		ledManager = null;
	}

	public boolean isRelease() {
		return isRelease;
	}

	/**
	 * A matching model sets isMoto. A model that matches nothing leaves the field as it was, and
	 * only a null model clears it.
	 */
	private void checkIsMoto() {
		String model = Build.MODEL;
		if (model != null) {
			for (int i = 0; i < MOTO_DEVICES.length; i++) {
				if (model.equals(MOTO_DEVICES[i])) {
					isMoto = true;
				}
			}
			return;
		}
		isMoto = false;
	}

	private void checkIsDontNeedPreview() {
		String model = Build.MODEL;
		if (model != null) {
			for (int i = 0; i < DONT_NEED_PREVIEW.length; i++) {
				if (model.equals(DONT_NEED_PREVIEW[i])) {
					isDontNeedPreview = true;
				}
			}
			return;
		}
		isDontNeedPreview = false;
	}

	public boolean openSos() {
		if (isRelease) {
			return false;
		}
		// Stops any running SOS and turns the light off first, so calling this while SOS runs
		// restarts the pattern with a freshly posted runnable.
		closeAll();
        if(sosWorking) return true;

		sosWorking = true;
		mHandler.post(sosRunnable);
		return true;
	}

	public void closeSos() {
		if (isRelease) {
			return;
		}
		// Dropping the pending step before switching off keeps a queued openLed from relighting
		// the torch afterwards.
		mHandler.removeCallbacks(sosRunnable);
		if (isLedOpen()) {
			closeLed();
		}
		sosWorking = false;
	}

	public boolean isSosWorking() {
		return sosWorking;
	}

	private SOSRunnable sosRunnable = new SOSRunnable();

	public void closeAll() {
		if (isSosWorking()) {
			closeSos();
		}
		closeLed();
	}

	class SOSRunnable implements Runnable {
		public SOSRunnable() {
		}

		@Override
		public void run() {
			// Example: from 0, the first run makes step 1 (on, then wait 500 ms). Steps 1 to 6
			// give three 500 ms flashes, steps 7 to 12 give three 250 ms flashes, and step 13
			// wraps back to 1.
			sosCount++;
			// A null token removes every queued copy of this runnable, so only the step posted
			// below stays queued.
			mHandler.removeCallbacks(sosRunnable, null);
			if (sosCount > 12) {
				sosCount = 1;
			}
			switch (sosCount) {
			case 1:
			case 3:
			case 5:
				openLed();
				mHandler.postDelayed(sosRunnable, 500L);
				break;
			case 2:
			case 4:
			case 6:
				closeLed();
				mHandler.postDelayed(sosRunnable, 500L);
				break;
			case 7:
			case 9:
			case 11:
				openLed();
				mHandler.postDelayed(sosRunnable, 250L);
				break;
			case 8:
			case 10:
			case 12:
				closeLed();
				mHandler.postDelayed(sosRunnable, 250L);
				break;
			}
		}
	}
}
