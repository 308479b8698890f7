/*
 * Adapts a list of API_TX_NativeBean items to an AdapterView, inflating one ad layout per row and
 * filling it through ViewHolder. getView inflates the row and looks up its views only when no
 * recycled view is offered, and stores the holder as the view's tag. On reuse it reads the holder
 * back from the tag. In both cases ViewHolder.showAdView then binds the current item, and each
 * bind also records a show event.
 */
package com.valvovo.flashlight.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.bean.API_TX_NativeBean;

import com.valvovo.flashlight.R;

import java.util.List;

public class GDTManager extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and read directly by getCount and getItem, so the list must be non-null.
     */
    private List<API_TX_NativeBean> datas;
    /**
     * Reassigned on every getView call, so it refers only to the holder of the most recently bound
     * row.
     */
    private ViewHolder viewHolder;

    public GDTManager(Context context, List<API_TX_NativeBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids do not stay with items if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(convertView == null){

            // The holder gets the adapter's context, which ViewHolder uses for image loading and
            // events.
            viewHolder = new ViewHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.ido_gdtinfo_custom_dialog, viewGroup,
                    false);
            viewHolder.mNameTxt = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.mDownloadCountTxt = (TextView) convertView.findViewById(R.id.text_size);
            viewHolder.mTextdesc = (TextView) convertView.findViewById(R.id.text_desc);
            // mIntroduceTxt and mDownLoadBtn both refer to the same view, R.id.btn_download.
            viewHolder.mIntroduceTxt = (TextView) convertView.findViewById(R.id.btn_download);
            viewHolder.mIconImg = (ImageView) convertView.findViewById(R.id.img_logo);
            viewHolder.mPosterImg = (ImageView) convertView.findViewById(R.id.img_poster);
            viewHolder.mNativeAdContainer = (RelativeLayout) convertView
                    .findViewById(R.id.ad_container);
            viewHolder.mDownLoadBtn = (Button) convertView.findViewById(R.id.btn_download);
            viewHolder.mCancleBtn = (Button) convertView.findViewById(R.id.close_btn);
            viewHolder.mMoreBtn = (Button) convertView.findViewById(R.id.btn_more);
            // The close and "more" buttons exist in the layout but are hidden in list rows.
            viewHolder.mCancleBtn.setVisibility(View.GONE);
            viewHolder.mMoreBtn.setVisibility(View.GONE);

            // The tag lets recycled rows skip inflation and the findViewById lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binds on every call, fresh or recycled, so content left from a previous position is
        // overwritten.
        viewHolder.showAdView(datas.get(i));
        return convertView;
    }

}
