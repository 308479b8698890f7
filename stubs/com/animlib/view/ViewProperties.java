// Stand-in for the animlib library's ViewProperties (not served): view properties set through
// android.view.View.
package com.animlib.view;

import android.view.View;

public final class ViewProperties {
    private ViewProperties() {
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }
}
