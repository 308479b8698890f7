// Stand-in for the DU clean engine's ScanResult (not served): one junk item, a file or folder, with
// its size; clean deletes it.
package com.dianxinos.optimizer.engine.clean;

import android.content.Context;

import java.io.File;

public class ScanResult {
    public final ScanType type;
    public final String path;
    public long size;

    public ScanResult(ScanType type, File file) {
        this.type = type;
        this.path = file.getPath();
        this.size = sizeOf(file);
    }

    public void clean(Context context) {
        delete(new File(path));
    }

    static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
