// Stand-in for the GDT ad SDK (com.qq.e.ads.nativ): one loaded native ad.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getImgUrl();

    int getProgress();

    void onExposured(View view);

    void onClicked(View view);
}
