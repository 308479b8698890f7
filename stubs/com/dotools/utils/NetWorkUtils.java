// Stand-in for the maker's network helpers (com.dotools.utils.NetWorkUtils): opens a URL in a browser.
package com.dotools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NetWorkUtils {

    public static void startBrowserByRI(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
