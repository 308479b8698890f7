/*
 * LocalWallpaperAdapter reports clicks with the adapter position; long clicks arrive before delete
 * mode flips.
 */
package com.ralrotro.beautify.center.adapter;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View view, int position);

	void onItemLongClick(View view, int position);
}
