/*
 * Builds its screen in code: a padded TextView holding a string resource inside a ScrollView, so
 * long text scrolls without a layout file.
 */
package com.dt.idobox.body;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dt.idobox.R;

/** Shows the text of the user experience programme. */
public class UserProjectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ido_user_project_title);
        TextView text = new TextView(this);
        // Padding is in raw pixels, not dp, so it looks smaller on dense screens.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.ido_user_project_content);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
