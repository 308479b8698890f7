// Stand-in for the maker's Baidu self-update facade (api.commonAPI, not available): no update SDK is
// present, so getInstance answers null and the box skips this check.
package api.commonAPI;

import android.app.Activity;

public class BaiduUpdateAPI {
    public static BaiduUpdateAPI getInstance() {
        return null;
    }

    public void update(Activity activity) {
    }
}
