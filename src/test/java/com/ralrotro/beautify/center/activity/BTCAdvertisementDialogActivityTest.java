/*
 * Starts BTCAdvertisementDialogActivity while BTCApplication.nativeAdList is still null, then
 * checks that the dialog image falls back to the default drawable and that the confirm button
 * finishes the activity.
 */
package com.ralrotro.beautify.center.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.ralrotro.beautify.center.BTCApplication;
import com.ralrotro.beautify.center.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BTCAdvertisementDialogActivityTest {
	@Test
	public void withNoAdShowsPlaceholderAndConfirmLeaves() {
		BTCAdvertisementDialogActivity a = Robolectric.buildActivity(BTCAdvertisementDialogActivity.class).setup().get();
		// Runs work posted to the main looper during setup, so the image is checked after any
		// deferred loading.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(BTCApplication.nativeAdList);
		ImageView image = a.findViewById(R.id.iv_custom_dialog);
		assertEquals(R.drawable.img_dialog_default_ralrotro, shadowOf(image.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.btn_comfirm).performClick();
		assertTrue(a.isFinishing());
	}
}
