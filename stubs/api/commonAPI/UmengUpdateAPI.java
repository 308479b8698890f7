// Stand-in for the maker's Umeng self-update facade (api.commonAPI, not available): no update SDK is
// present, so getInstance answers null and the box skips this check.
package api.commonAPI;

import android.app.Activity;

public class UmengUpdateAPI {
    public static UmengUpdateAPI getInstance() {
        return null;
    }

    public void versionUpdate(Activity activity) {
    }
}
