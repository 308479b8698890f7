// Stand-in for the DU clean engine's ScanTask (not served): one junk scan on its own thread over the
// app's cache folders and the shared storage that the app may read. Rules per category:
// APP_CACHE: the files in the app's cache folders but a disk cache's journal; APK_FILE: an .apk that does not parse or whose
// package is installed; LOG_FILE: *.log; TEMP_FILE: *.tmp, *.temp; THUMBNAIL: files in a
// .thumbnails folder; LARGE_FILE: any other file of 10 MB or more; EMPTY_FOLDER: a folder below
// the top level that holds no file; UNINSTALLED_APP: Android/data and Android/obb folders of
// packages not installed; APP_TRASH_FILE: Android/data/<pkg>/cache of other installed apps.
package com.dianxinos.optimizer.engine.clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScanTask {
    static final long LARGE_FILE_SIZE = 10L * 1024 * 1024;

    private final CleanManager manager;
    private final Context context;
    private final ScanType[] types;
    private final ScanListener listener;
    private final Handler handler;
    private final Map<ScanType, List<ScanResult>> found = new EnumMap<>(ScanType.class);
    private volatile boolean cancelled;

    ScanTask(CleanManager manager, ScanType[] types, ScanListener listener, Handler handler) {
        this.manager = manager;
        this.context = manager.context;
        this.types = types;
        this.listener = listener;
        this.handler = handler;
        for (ScanType type : ScanType.values()) {
            found.put(type, new ArrayList<>());
        }
    }

    void start() {
        new Thread(this::run, "clean-scan").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void deliver(Runnable callback) {
        if (handler == null) {
            callback.run();
        } else {
            handler.post(callback);
        }
    }

    private void run() {
        deliver(listener::onScanStarted);
        scanAppCache(context.getCacheDir());
        scanAppCache(context.getExternalCacheDir());
        String state = Environment.getExternalStorageState();
        File storage = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(state) && storage != null) {
            walk(storage, 0);
            scanAppFolders(new File(storage, "Android/data"), new File(storage, "Android/obb"));
        }
        final List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            for (final ScanResult item : found.get(types[i])) {
                if (cancelled) {
                    return;
                }
                results.add(item);
                deliver(() -> listener.onItemFound(item));
            }
            final int percent = (i + 1) * 100 / types.length;
            final String name = types[i].name();
            deliver(() -> listener.onScanProgress(percent, name));
            if (cancelled) {
                return;
            }
        }
        manager.lastResults = results;
        deliver(() -> listener.onScanCompleted(results));
    }

    private void scanAppCache(File dir) {
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                scanAppCache(entry);
            } else if (!entry.getName().startsWith("journal")) { // a disk LRU cache's index: kept while it is open
                found.get(ScanType.APP_CACHE).add(new ScanResult(ScanType.APP_CACHE, entry));
            }
        }
    }

    /** Returns whether dir holds a file; classifies its files and collects its empty folders. */
    private boolean walk(File dir, int depth) {
        File[] children = dir.listFiles();
        if (children == null) {
            return true; // unreadable: left alone
        }
        List<ScanResult> empty = found.get(ScanType.EMPTY_FOLDER);
        int mark = empty.size();
        boolean hasFiles = false;
        for (File child : children) {
            if (child.isDirectory()) {
                // Android/ holds the apps' own folders: scanAppFolders
                boolean apps = depth == 0 && child.getName().equals("Android");
                hasFiles |= apps || walk(child, depth + 1);
            } else {
                hasFiles = true;
                ScanType type = fileType(child);
                if (type != null) {
                    found.get(type).add(new ScanResult(type, child));
                }
            }
        }
        if (!hasFiles && depth >= 2) {
            // one result for the outermost empty folder
            empty.subList(mark, empty.size()).clear();
            empty.add(new ScanResult(ScanType.EMPTY_FOLDER, dir));
        }
        return hasFiles;
    }

    private ScanType fileType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".apk")) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            return info == null || installed(info.packageName) ? ScanType.APK_FILE : null;
        }
        if (name.endsWith(".log")) {
            return ScanType.LOG_FILE;
        }
        if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            return ScanType.TEMP_FILE;
        }
        if (file.getParentFile().getName().equals(".thumbnails")) {
            return ScanType.THUMBNAIL;
        }
        return file.length() >= LARGE_FILE_SIZE ? ScanType.LARGE_FILE : null;
    }

    private void scanAppFolders(File data, File obb) {
        List<String> packages = new ArrayList<>();
        for (File root : new File[] {data, obb}) {
            String[] names = root.list();
            if (names != null) {
                for (String name : names) {
                    if (!packages.contains(name)) {
                        packages.add(name);
                    }
                }
            }
        }
        for (String pkg : packages) {
            if (!installed(pkg)) {
                found.get(ScanType.UNINSTALLED_APP).add(
                        new UninstalledAppResult(new File(obb, pkg), new File(data, pkg)));
            } else if (!pkg.equals(context.getPackageName())) {
                ScanResult trash = new ScanResult(ScanType.APP_TRASH_FILE, new File(data, pkg + "/cache"));
                if (trash.size > 0) {
                    found.get(ScanType.APP_TRASH_FILE).add(trash);
                }
            }
        }
    }

    private boolean installed(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
