/*
 * An empty onClick lets subclasses register themselves as click listener and override only the
 * clicks they handle.
 */
package com.ralrotro.beautify.center.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/** The module's screens: fragment hosts that take their views' clicks. */
public class BTCBaseActivity extends FragmentActivity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
