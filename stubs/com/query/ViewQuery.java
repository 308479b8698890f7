// Stand-in for the maker's view/image helper (com.query.ViewQuery, an AQuery-like facade): binds
// a target view, loads images into it through Glide and sets its click listener.
package com.query;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ViewQuery {
    private final Context context;
    private View target;

    public ViewQuery(Context context) {
        this.context = context.getApplicationContext();
    }

    public ViewQuery target(View view) {
        target = view;
        return this;
    }

    public ViewQuery image(String url, boolean memCache, boolean fileCache) {
        Glide.with(context).load(url).skipMemoryCache(!memCache)
                .diskCacheStrategy(fileCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .into((ImageView) target);
        return this;
    }

    public ViewQuery clicked(View.OnClickListener listener) {
        target.setOnClickListener(listener);
        return this;
    }
}
