/*
 * Feeds a ViewPager with one ImageView per entry of the banner JSON array, creating views on
 * demand and removing them when paged away. Each view starts with a default icon and loads its
 * imgUrl through the shared image loader when one is present. A tap records an analytics event and
 * passes the entry's package name to the listener set with setOnBannerClickListener. The array is
 * read live, but the pager only notices changes after notifyDataSetChanged.
 */
package com.dt.idobox.body;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dot.analyticsone.AnalyticsOne;
import com.dt.idobox.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/** The banner pages: one image per banner ({"packageName", "imgUrl"}); a tap hands its app on. */
public class BnrAdapter extends PagerAdapter {

    public interface OnBannerClickDownloadListener {
        /** clickType 0: the tap came from the banner. */
        void onBannerClickDownload(String packageName, int clickType);
    }

    /**
     * Its length is the page count.
     */
    private final JSONArray mData;
    private final Context mContext;
    /**
     * Null until set; taps are then still counted but go nowhere.
     */
    private OnBannerClickDownloadListener mListener;

    public BnrAdapter(JSONArray data, Context context) {
        mData = data;
        mContext = context;
    }

    public void setOnBannerClickListener(OnBannerClickDownloadListener listener) {
        mListener = listener;
    }

    public int getDataCount() {
        return mData.length();
    }

    public String getPackageNameByPosition(int position) {
        JSONObject banner = mData.optJSONObject(position);
        // A missing or non-object entry gives an empty name, and so does an entry without
        // packageName, since optString defaults to an empty string.
        return banner == null ? "" : banner.optString("packageName");
    }

    @Override
    public int getCount() {
        return getDataCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object, so a page matches only its
        // own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder stays when imgUrl is missing or empty, and until the loader replaces it.
        image.setImageResource(R.drawable.default_small_app_icon);
        JSONObject banner = mData.optJSONObject(position);
        if (banner != null && banner.optString("imgUrl").length() > 0) {
            ImageLoader.getInstance().displayImage(banner.optString("imgUrl"), image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the name up at tap time, so whatever the array holds at that position then
                // decides.
                String pkg = getPackageNameByPosition(position);
                // The event name joins the host package, a fixed tag and the banner's package,
                // e.g. a.b_ibox_banner_click_c.d; an empty package leaves the name ending in the
                // tag.
                AnalyticsOne.getInstance(mContext).capture(mContext.getPackageName() + "_ibox_banner_click_" + pkg, 1);
                if (mListener != null) {
                    mListener.onBannerClickDownload(pkg, 0);
                }
            }
        });
        // The pager needs the view added to the container here; destroyItem removes it again.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
