package com.dt.h5toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.dt.h5toolbox.global.Constants;
import com.dt.h5toolbox.global.SharedPre;
import com.pelverix.body.AboutActivity;
import com.pelverix.body.IAboutView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KWebvActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** Robolectric gives each test its own external storage, but FileProvider keeps its roots in a static cache. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private KWebvActivity start(int jumpType) {
        Intent intent = new Intent(app, KWebvActivity.class).putExtra("jumpType", jumpType);
        return Robolectric.buildActivity(KWebvActivity.class, intent).setup().get();
    }

    /** The system web view inside X5's; the page and its bridge live there. */
    private static WebView page() {
        return (WebView) KWebvActivity.Companion.getSWebView().getView();
    }

    private static KWebvJSInterface bridge() {
        return (KWebvJSInterface) shadowOf(page()).getJavascriptInterface("NativeInterface");
    }

    private String serve(String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("UMPostUtils").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    private static void installLaunchable(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void openFromNotification_loadsWallWithBridge_refreshBackAndSettings() {
        KWebvActivity activity = start(KWebvActivity.Companion.getJUMP_FROM_NOTIFCATION());
        WebView page = page();
        String base = KWebvActivity.Companion.getBASE_PATH();
        assertEquals(base, shadowOf(page).getLastLoadedUrl());
        assertNotNull(bridge());
        assertTrue(logged("onEvent notih5box_click"));

        page.loadUrl(base + "detail");
        activity.findViewById(R.id.ll_reflesh).performClick();
        assertEquals(base, shadowOf(page).getLastLoadedUrl());

        activity.findViewById(R.id.ibtn_setting).performClick();
        assertEquals("com.notification.setting", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(page).setCanGoBack(true);
        activity.findViewById(R.id.ibtn_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page).setCanGoBack(false);
        activity.findViewById(R.id.ibtn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsInApp_opensAboutScreen() {
        KWebvActivity activity = start(KWebvActivity.Companion.getJUMP_INNER_APP());
        assertFalse(logged("onEvent notih5box_click"));
        activity.findViewById(R.id.ibtn_setting).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertTrue(((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0) instanceof IAboutView);
    }

    @Test
    public void bridge_answersInfoAndApps_opensMore() throws Exception {
        start(KWebvActivity.Companion.getJUMP_INNER_APP());
        KWebvJSInterface bridge = bridge();
        assertEquals("com.valvovo.flashlight", new JSONObject(bridge.uploadInfo()).getString("pkg"));
        assertEquals("com.valvovo.flashlight", new JSONObject(bridge.getDatas()).getString("pkg"));

        installLaunchable("com.other.app");
        assertTrue(new JSONArray(bridge.getAppList()).toString().contains("\"com.other.app\""));

        bridge.moreOpen("https://more.example/list");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://more.example/list", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shortcutOffer_afterPageFinish_showsDialog_confirmRecordsId() throws Exception {
        start(KWebvActivity.Companion.getJUMP_INNER_APP());
        String icon = serve("/icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
        bridge().isCreate("Wall", "https://wall.example/page", 1, icon, "id42");
        WebView page = page();
        shadowOf(page).getWebViewClient().onPageFinished(page, KWebvActivity.Companion.getBASE_PATH());

        Dialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertTrue(logged("onEvent h5_popup"));
        dialog.findViewById(R.id.h5b_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("id42", SharedPre.INSTANCE.getCreateIconUrl(app));

        bridge().isCreate("Wall", "https://wall.example/page", 1, icon, "id42");
        assertNull(KWebvJSInterface.Companion.getCIconBean());
    }

    @Test
    public void download_runsAgainstServer_reportsToPage_thenInstalls() throws Exception {
        KWebvActivity activity = start(KWebvActivity.Companion.getJUMP_INNER_APP());
        String url = serve("/app.apk", new byte[300_000]);
        new File(Constants.INSTANCE.getDOWNDIR(), "com.test.app_3.apk").delete();
        bridge().download(url, "3", "com.test.app", "7", "App", "", "APP", false);

        WebView page = page();
        Set<String> seen = new HashSet<>();
        String finish = "javascript:sendFinishMessage('com.test.app')";
        for (int i = 0; i < 500 && !seen.contains(finish); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                seen.add(shadowOf(page).getLastLoadedUrl());
            }
        }
        assertTrue(seen.contains("javascript:sendStartMessage('com.test.app')"));
        assertTrue(seen.contains("javascript:setDownloadProgress(100,'7','APP')"));
        assertTrue(seen.contains(finish));
        assertEquals(300_000, new File(Constants.INSTANCE.getDOWNDIR(), "com.test.app_3.apk").length());

        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
        assertEquals(888, install.requestCode);
    }

    @Test
    public void download_opensInstalledApp_sendsDiversionToMakersStore_installsDownloadedApk() throws Exception {
        KWebvActivity activity = start(KWebvActivity.Companion.getJUMP_INNER_APP());
        KWebvJSInterface bridge = bridge();
        installLaunchable("com.have.app");
        bridge.download("http://127.0.0.1:9/x.apk", "1", "com.have.app", 1, 2, "Have", "");
        assertEquals("com.have.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        ShadowBuild.setManufacturer("HUAWEI");
        bridge.setLastClickDownloadTime(0);
        bridge.download("http://127.0.0.1:9/x.apk", "1", "com.big.app", "5", "Big", "", "DIVERSION", true);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", store.getPackage());
        assertEquals("market://details?id=com.big.app", store.getDataString());

        File apk = new File(Constants.INSTANCE.getDOWNDIR(), "com.ready.app_4.apk");
        apk.getParentFile().mkdirs();
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        bridge.setLastClickDownloadTime(0);
        bridge.download("http://127.0.0.1:9/x.apk", "4", "com.ready.app", 1, 2, "Ready", "");
        assertEquals(888, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void installResult_isReported() {
        KWebvActivity activity = start(KWebvActivity.Companion.getJUMP_INNER_APP());
        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER};
        String[] events = {"dl_install_ok", "dl_install_cannel", "dl_install_failed"};
        for (int i = 0; i < codes.length; i++) {
            activity.startActivityForResult(install, 888);
            shadowOf(activity).receiveResult(install, codes[i], null);
            assertTrue(events[i], logged("onEvent " + events[i]));
        }
    }
}
