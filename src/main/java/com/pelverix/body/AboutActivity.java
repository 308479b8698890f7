/*
 * Builds its screen entirely in code from an IAboutView; there is no XML layout.
 */
package com.pelverix.body;

import android.app.Activity;
import android.os.Bundle;

/** A plain screen that shows the app's IAboutView. */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new IAboutView(this));
    }
}
