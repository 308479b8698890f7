/*
 * Reuses the wallpaper grid but swaps the mode flag and the binding: it has its own static
 * editMode, mirrored into LocalLockScreenState, and binds a placeholder image with a name.
 */
package com.ralrotro.beautify.center.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrotro.beautify.center.bean.BTCLocalBean;
import com.ralrotro.beautify.center.local.LocalLockScreenState;
import com.ralrotro.beautify.center.R;

import java.util.ArrayList;

/**
 * The local lock-screen themes grid: the wallpaper grid with its own delete mode, showing each
 * theme by name.
 */
public class LocalLockScreenAdapter extends LocalWallpaperAdapter {
	/**
	 * Static, so it is shared by all instances and kept after the adapter goes; separate from the
	 * wallpaper isDeleteMode.
	 */
	public static boolean editMode;

	public LocalLockScreenAdapter(Context context, ArrayList<BTCLocalBean> data) {
		super(context, data);
	}

	@Override
	protected boolean isEditMode() {
		return editMode;
	}

	@Override
	protected void setEditMode(boolean edit) {
		editMode = LocalLockScreenState.isEditing = edit;
	}

	@Override
	protected void bindImage(ImageView image, TextView name, BTCLocalBean bean) {
		image.setImageResource(R.drawable.btc_theme_default);
		// Style 11 shows the default-theme string; other styles show the zip name.
		name.setText(bean.style == 11 ? mContext.getString(R.string.btc_theme_default) : bean.themePackageName);
		name.setVisibility(View.VISIBLE);
	}
}
