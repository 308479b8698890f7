// Stand-in for the DU clean engine's ScanListener (not served): what a scan reports, on its thread.
package com.dianxinos.optimizer.engine.clean;

import java.util.List;

public interface ScanListener {
    void onScanStarted();

    /** percent: 0 to 100, message: the category just scanned. */
    void onScanProgress(int percent, String message);

    void onItemFound(ScanResult item);

    void onScanCompleted(List<ScanResult> results);
}
