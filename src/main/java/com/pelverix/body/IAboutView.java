/*
 * Builds a centred vertical column in code: launcher icon, app label, version text, an empty 60 dp
 * banner container and a hidden text line. Callers toggle the banner and fill the text through the
 * two public methods.
 */
package com.pelverix.body;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * About page of an app: its icon, name and version, a banner slot and the ICP filing number.
 */
public class IAboutView extends LinearLayout {
    private final FrameLayout banner;
    private final TextView icp;

    public IAboutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = context.getApplicationInfo();

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(app.loadIcon(pm));
        addView(icon, new LayoutParams(dp(72), dp(72)));
        addView(text(app.loadLabel(pm).toString(), 20));
        // On lookup failure the version line is still added, empty, so the column keeps its order.
        String version = "";
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            version = "V" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addView(text(version, 14));
        banner = new FrameLayout(context);
        // Visible but empty by default; showBanner(false) collapses its 60 dp.
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, dp(60)));
        icp = text("", 12);
        // Hidden until showICP sets its text.
        icp.setVisibility(View.GONE);
        addView(icp);
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(getContext());
        t.setText(s);
        // setTextSize(float) takes sp, so sizes follow the user's font scale.
        t.setTextSize(sp);
        t.setTextColor(Color.DKGRAY);
        t.setPadding(0, dp(8), 0, 0);
        return t;
    }

    private int dp(int v) {
        // Truncates: 72 dp at density 2.75 is 198 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public void showBanner(boolean show) {
        banner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showICP(String text) {
        icp.setText(text);
        // Shown even when the text is empty; nothing here hides it again.
        icp.setVisibility(View.VISIBLE);
    }
}
