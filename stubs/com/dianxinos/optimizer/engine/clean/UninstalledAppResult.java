// Stand-in for the DU clean engine's UninstalledAppResult (not served): what an uninstalled app left
// in shared storage: its Android/obb folder (size) and its Android/data folder (dataSize).
package com.dianxinos.optimizer.engine.clean;

import android.content.Context;

import java.io.File;

public class UninstalledAppResult extends ScanResult {
    public final String dataPath;
    public long dataSize;

    public UninstalledAppResult(File obbDir, File dataDir) {
        super(ScanType.UNINSTALLED_APP, obbDir);
        this.dataPath = dataDir.getPath();
        this.dataSize = sizeOf(dataDir);
    }

    @Override
    public void clean(Context context) {
        super.clean(context);
        delete(new File(dataPath));
    }
}
