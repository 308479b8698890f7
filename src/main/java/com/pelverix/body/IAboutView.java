package com.pelverix.body;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The app's icon, name and version, an optional banner and the ICP record line. (Minimal; the lead's replaces it.) */
public class IAboutView extends LinearLayout {
    private final View mBanner;
    private final TextView mIcp;

    public IAboutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ApplicationInfo app = context.getApplicationInfo();
        ImageView icon = new ImageView(context);
        icon.setImageResource(app.icon);
        addView(icon);
        TextView name = new TextView(context);
        name.setText(app.loadLabel(context.getPackageManager()));
        addView(name);
        TextView version = new TextView(context);
        try {
            version.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(version);
        mBanner = new View(context);
        addView(mBanner, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mIcp = new TextView(context);
        addView(mIcp);
    }

    public void showBanner(boolean show) {
        mBanner.setVisibility(show ? VISIBLE : GONE);
    }

    public void showICP(String icp) {
        mIcp.setText(icp);
    }
}
