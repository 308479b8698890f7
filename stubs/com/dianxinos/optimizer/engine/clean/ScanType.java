// Stand-in for the DianXin (DU) clean engine (com.dianxinos.optimizer.engine.clean, not served):
// the junk categories a scan can ask for.
package com.dianxinos.optimizer.engine.clean;

public enum ScanType {
    APK_FILE, APP_CACHE, EMPTY_FOLDER, INVALID_TYPE, LARGE_FILE, LOG_FILE, TEMP_FILE, THUMBNAIL,
    UNINSTALLED_APP, APP_TRASH_FILE
}
