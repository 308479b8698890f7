// Stand-in for the maker's self-update SDK (com.vallelia.autoupdate, not available; its names are
// kept as called): there is no update server, so a check always finds no newer version.
package com.vallelia.autoupdate;

import android.content.Context;
import android.widget.Toast;

public class a_2 {
    public void a(Context context) {
        Toast.makeText(context, "No newer version", Toast.LENGTH_SHORT).show();
    }
}
