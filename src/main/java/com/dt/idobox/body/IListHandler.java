/*
 * Applies list and banner updates to the owning IListActivity by reading and calling its fields
 * directly. This lets background work post message codes instead of touching views. The handler
 * binds to the looper of the thread that creates it, so it must be created on the thread that owns
 * those views. Each case guards against a layout or adapter the activity has not set yet.
 */
package com.dt.idobox.body;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dt.idobox.R;

class IListHandler extends Handler
{
	final IListActivity activity;
	
	IListHandler(IListActivity iListActivity)
	{
	activity = iListActivity;
	}
	/**
	 * what 3 carries the banner JSON in obj and shows the banner. 4 hides the banner area. 1
	 * refreshes the list. 2 shows the network error toast posted by the tool list task.
	 */
	public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 3:
                if (activity.mBannerLayout != null)
                    activity.mBannerLayout.setVisibility(View.VISIBLE);
                // obj must be a String or null, or the cast throws.
                String banner = (String)msg.obj;
                activity.showToolBoxBanner(banner);
                // The list is refreshed after the banner is shown, the same refresh that code 1
                // performs.
                if (activity.mBoxAdapter != null)
                    activity.mBoxAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (activity.mBannerLayout != null)
                    activity.mBannerLayout.setVisibility(View.GONE);
                break;
            case 1:
                    if (activity.mBoxAdapter != null)
                        activity.mBoxAdapter.notifyDataSetChanged();
                   break;
            case 2:
                // mContext must be non-null when this message arrives.
                Toast.makeText(activity.mContext, R.string.ido_netwrok_error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
