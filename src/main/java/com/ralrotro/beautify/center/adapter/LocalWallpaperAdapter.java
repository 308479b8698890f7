/*
 * RecyclerView adapter over BTCLocalBean items: it binds each item's image and check mark, and its
 * click handlers flip the bean flags in place and report to an ItemClickListener. Delete mode
 * lives in a static flag behind isEditMode and setEditMode, which subclasses override to keep
 * their own.
 */
package com.ralrotro.beautify.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrotro.beautify.center.bean.BTCLocalBean;
import com.ralrotro.beautify.center.local.LocalWallpaperState;
import com.ralrotro.beautify.center.utils.BTCImageLoaderUtil;
import com.ralrotro.beautify.center.R;

import java.util.ArrayList;

/**
 * The local wallpapers grid. A long press toggles delete mode after the listener has seen it; in
 * delete mode a tap chooses or unchooses the item.
 */
public class LocalWallpaperAdapter extends RecyclerView.Adapter<LocalWallpaperAdapter.Holder> {
	/**
	 * Static: shared by every wallpaper adapter and mirrored into LocalWallpaperState.isEditing.
	 */
	public static boolean isDeleteMode;
	protected final Context mContext;
	protected ArrayList<BTCLocalBean> mData;
	private ItemClickListener mListener;

	public LocalWallpaperAdapter(Context context, ArrayList<BTCLocalBean> data) {
		mContext = context;
		mData = data;
	}

	public void setData(ArrayList<BTCLocalBean> data) {
		// Doesn't notify, so the caller must refresh the list; data must not be null, as
		// getItemCount reads its size.
		mData = data;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		mListener = listener;
	}

	protected boolean isEditMode() {
		return isDeleteMode;
	}

	protected void setEditMode(boolean editMode) {
		isDeleteMode = LocalWallpaperState.isEditing = editMode;
	}

	protected void bindImage(ImageView image, TextView name, BTCLocalBean bean) {
		BTCImageLoaderUtil.getInstance().displayFile(bean.imagePath, image);
		name.setVisibility(View.GONE);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.btc_item_local, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		final BTCLocalBean bean = mData.get(position);
		bindImage(holder.image, holder.name, bean);
		// In delete mode the mark shows deleteSelected with the checked icon, otherwise isSelected
		// with the in-use icon. Example: an item in use but not chosen shows no mark in delete
		// mode.
		if (isEditMode() ? bean.deleteSelected : bean.isSelected) {
			holder.check.setImageResource(isEditMode() ? R.drawable.btc_ic_checked : R.drawable.btc_ic_in_use);
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the default lock-screen theme (11) cannot be deleted
				if (isEditMode() && bean.style != 11) {
					bean.deleteSelected = !bean.deleteSelected;
					// Rebinds the item so the mark follows the toggled flag.
					notifyItemChanged(holder.getAdapterPosition());
				}
				// Reported in both modes; getAdapterPosition can be NO_POSITION (-1) while the
				// item is being removed.
				if (mListener != null) mListener.onItemClick(v, holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener sees the long press before the mode flips, and returning true keeps
				// a click from following. The flip itself doesn't refresh the rows.
				if (mListener != null) mListener.onItemLongClick(v, holder.getAdapterPosition());
				setEditMode(!isEditMode());
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public static class Holder extends RecyclerView.ViewHolder {
		final ImageView image;
		final ImageView check;
		final TextView name;

		Holder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.iv_local_image);
			check = (ImageView) itemView.findViewById(R.id.iv_local_check);
			name = (TextView) itemView.findViewById(R.id.tv_local_name);
		}
	}
}
