/*
 * Runs MobileGuardsActivity under Robolectric on mounted external storage and checks two things:
 * the scan-and-clean flow and the cleaner download or launch button. Each test seeds files,
 * packages or preferences, starts the activity with start(), and then pumps the main looper
 * through idleUntil or awaitClean. Both helpers sleep between passes so that work off the main
 * looper can progress. A finished clean is detected by the activity's result code
 * RESULT_CLEAN_FINISH. The outcome is then read from view texts, view visibilities and which
 * seeded files still exist.
 */
package com.valvovo.flashlight.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.ralrotro.two.box.GFFileUtils;
import com.sun.net.httpserver.HttpServer;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.mobile.DownloadUtils;
import com.valvovo.flashlight.view.DownloadProgressButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MobileGuardsActivityTest {

    /**
     * Application context used to seed packages, files and preferences before the activity starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private File storage;

    @Before
    public void setUp() {
        // Marks shared storage as mounted before each test, since the seeded junk and kept files
        // all live under Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        GFFileUtils.mFilePath = null; // statics: would keep an earlier test's folder and download
        DownloadUtils.download = null;
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the views are laid out when
     * this returns.
     */
    private MobileGuardsActivity start() {
        return Robolectric.buildActivity(MobileGuardsActivity.class,
                new Intent(context, MobileGuardsActivity.class)).setup().get();
    }

    /**
     * Polls at most 1000 times, each pass draining the main looper and sleeping 10 ms, so the wait
     * is bounded to about 10 seconds; the final assert fails the test if the condition never held.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the scan has completed and its results are cleaned, then lets the animations play. */
    private static void awaitClean(MobileGuardsActivity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).getResultCode() == MobileGuardsActivity.RESULT_CLEAN_FINISH);
        // idleFor moves the paused looper clock forward 2 s, running posts delayed up to then
        // without waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Creates a file of exactly size bytes by setting its length, so the scan sees the byte count
     * without any content being written; parents are made first so nested paths work.
     */
    private File file(File dir, String path, int size) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        return f;
    }

    private static String text(MobileGuardsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Registers a bare package with the shadow package manager so that lookups find it; no
     * activities are added.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void scansTheCategoriesCleansThemAndShowsTheCleanedSize() throws Exception {
        // com.other.app counts as installed, so only its cache subfolder is expected to go;
        // com.gone.app is never installed, so both its data and obb folders are expected to go.
        install("com.other.app");
        File[] junk = {
                file(context.getCacheDir(), "img/a.bin", 1000),                       // APP_CACHE
                file(storage, "Download/run.log", 2000),                              // LOG_FILE
                file(storage, "notes/x.tmp", 3000),                                   // TEMP_FILE
                file(storage, "DCIM/.thumbnails/t.jpg", 400),                         // THUMBNAIL
                file(storage, "Android/data/com.gone.app/d.db", 600),                 // UNINSTALLED_APP
                file(storage, "Android/obb/com.gone.app/o.obb", 70),
                file(storage, "Android/data/com.other.app/cache/c.bin", 800),         // APP_TRASH_FILE
        };
        // The empty folders inner and empty must both be removed, while Pictures itself and the
        // top-level Podcasts folder are asserted to remain.
        File emptyNested = new File(storage, "Pictures/empty/inner");                 // EMPTY_FOLDER
        emptyNested.mkdirs();
        File emptyTop = new File(storage, "Podcasts");
        emptyTop.mkdirs();
        // These are expected to survive even though the APK and the 10 MiB file fall into scanned
        // categories.
        File[] kept = {
                file(storage, "Download/old.apk", 500),                               // APK_FILE: the user's
                file(storage, "Movies/big.bin", 10 * 1024 * 1024),                    // LARGE_FILE: the user's
                file(storage, "Music/song.mp3", 5000),
                file(storage, "Android/data/com.other.app/files/f.txt", 300),
        };
        // The seven junk sizes sum to 7870 bytes; the kept files are not counted.
        long size = 1000 + 2000 + 3000 + 400 + 600 + 70 + 800;

        MobileGuardsActivity activity = start();
        awaitClean(activity);

        // The expected text is built with Formatter, so it follows the test locale's units rather
        // than a fixed string.
        String shown = Formatter.formatFileSize(activity, size);
        assertEquals(context.getString(R.string.string_clean_completed) + shown,
                text(activity, R.id.id_tv_cache_size));
        // The progress label must reach exactly 100%.
        assertEquals(context.getString(R.string.string_completed) + "100%", text(activity, R.id.id_tv_completed));
        assertEquals(context.getString(R.string.string_clean_completed) + shown,
                text(activity, R.id.tv_success_clean_cache_size));
        for (File f : junk) {
            assertFalse(f.getPath(), f.exists());
        }
        assertFalse(new File(storage, "Pictures/empty").exists());
        assertTrue(new File(storage, "Pictures").exists());
        assertTrue(emptyTop.exists());
        // The uninstalled app's whole data folder must go, not just the d.db inside it.
        assertFalse(new File(storage, "Android/data/com.gone.app").exists());
        for (File f : kept) {
            assertTrue(f.getPath(), f.exists());
        }
        // After cleaning, the start panel hides and the completion panel and the
        // ido_layout_guangdiantong container show.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_start_clean).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_clean_completed).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ido_layout_guangdiantong).getVisibility());

        activity.findViewById(R.id.btn_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheScanEndsCleansNothing() throws Exception {
        File log = file(storage, "Download/run.log", 2000);
        // The activity is created and destroyed at once, so the scan cannot finish; the
        // half-second sleep and two looper seconds give leftover work time to run, and run.log
        // must still exist.
        Robolectric.buildActivity(MobileGuardsActivity.class, new Intent(context, MobileGuardsActivity.class)).create().destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(log.exists());
    }

    @Test
    public void nothingFoundSaysSoAndBackLeaves() throws Exception {
        MobileGuardsActivity activity = start();
        awaitClean(activity);
        // With nothing seeded, the completion text is string_no_rubbish instead of a size.
        assertEquals(context.getString(R.string.string_no_rubbish), text(activity, R.id.tv_success_clean_cache_size));

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsTheCleanerWithProgressAndInstallsIt() throws Exception {
        // 307200 bytes cycling through 0..255 as the cast wraps, so a truncated or shifted copy
        // fails the byte comparison.
        byte[] apk = new byte[300 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        String name = "cleaner.apk";
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back for
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/" + name, exchange -> {
            // The declared length equals the body, so the client receives a Content-Length of
            // 307200.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        // Stored before start() so that the activity finds the URL; commit() writes synchronously,
        // unlike apply().
        context.getSharedPreferences("ido_global_config", Context.MODE_PRIVATE).edit()
                .putString("cleaner_download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name).commit();
        // The finally block stops the server even when an assertion fails.
        try {
            MobileGuardsActivity activity = start();
            awaitClean(activity);
            // The cleaner is not installed here, so the download layout must show and the button
            // must start at 0.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_download_mobile_guards).getVisibility());
            DownloadProgressButton button = activity.findViewById(R.id.anim_btn);
            assertEquals(0, button.getProgress());

            button.performClick();
            // The install intent is the last step, so its appearance marks the download as
            // finished.
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

            assertEquals(100, button.getProgress());
            // The path is plain concatenation of mFilePath, "success" and the file name, which is
            // where the finished download is expected.
            File done = new File(GFFileUtils.mFilePath + "success" + name);
            assertArrayEquals(apk, java.nio.file.Files.readAllBytes(done.toPath()));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // This MIME type makes the view intent hand the file to the package installer.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutNetworkTheButtonOnlyToasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MobileGuardsActivity activity = start();

        activity.findViewById(R.id.anim_btn).performClick();
        // idle() runs whatever the click posted, including the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.string_network_anomaly), ShadowToast.getTextOfLatestToast());
        // No download was created.
        assertEquals(null, DownloadUtils.download);
    }

    @Test
    public void whenTheCleanerIsInstalledTheButtonOpensIt() {
        // PKG plus a MAIN/LAUNCHER filter on main makes the cleaner count as installed and gives
        // it a resolvable launch intent.
        install(MobileGuardsActivity.PKG);
        ComponentName main = new ComponentName(MobileGuardsActivity.PKG, MobileGuardsActivity.PKG + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        MobileGuardsActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_download_mobile_guards).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mobile_clean_cache).getVisibility());

        activity.findViewById(R.id.anim_btn).performClick();

        // The button must open the installed cleaner's launcher activity instead of downloading.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
