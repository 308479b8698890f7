/*
 * Drives IListActivity under Robolectric against a local HTTP server started by AppWallServer,
 * which answers from a JSON file kept in a temporary folder. Each test writes its answer through
 * serve, which also points the "box_server" preference at that server. It then starts the activity
 * and uses waitFor until background loading shows up in the list, tabs or banner. Finally it
 * checks views, started intents, shared preferences and the serialized cache. install registers
 * packages in the shadow package manager so that rows can count as installed apps, setUp resets
 * the switch state before every test, and tearDown stops any server the test left running.
 */
package com.dt.idobox.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import appwall.server.AppWallServer;

import com.dt.idobox.R;
import com.dt.idobox.bean.ToolBoxListVO;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.mgr.GGSManager;
import com.dt.idobox.utils.SerializableUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IListActivityTest {
    /**
     * A fresh folder per test holds the served JSON and any APK copied for download; the rule
     * deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * The server most recently started by serve; tearDown stops it only when non-null, so a test
     * that stops it early and starts no other sets it to null.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from the same switch state whatever an earlier test stored; tests that
        // need another state overwrite both values after setUp.
        GGSManager.sSwitchStatus = "";
        GlobalConfigMgr.setGgSwitch(app, "[]"); // as stored after a switch answer that closes nothing
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Runs the stand-in server on the JSON (quotes as '), its "BASE" replaced by the server's address. */
    private void serve(int port, String json) throws Exception {
        // The file is handed to the server before it is written because the JSON embeds the
        // server's own address, which is only known once it is bound; port 0 lets the system pick
        // a free port, and a known port can be passed to come back at the same address.
        File file = new File(tmp.getRoot(), "wall.json");
        server = AppWallServer.start(port, file);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Files.write(file.toPath(), json.replace('\'', '"').replace("BASE", base).getBytes("UTF-8"));
        // commit writes synchronously, so an activity started right after already reads the new
        // address.
        app.getSharedPreferences("ido_global_config", 0).edit().putString("box_server", base).commit();
    }

    /**
     * extra is pasted just before the closing brace, so a non-empty extra must begin with a comma;
     * versionCode '1' equals the version install registers, so an installed copy is not offered as
     * an update.
     */
    private static String item(String pkg, String extra) {
        return "{'packageName':'" + pkg + "','name':'" + pkg + "','rate':8,'versionCode':'1','version':'1',"
                + "'downloadUrl':'BASEfiles/" + pkg + ".apk'" + extra + "}";
    }

    /**
     * Each list section (toolSearch, diySearch) is served in this {"data":[...]} shape.
     */
    private static String list(String... items) {
        return "{'data':[" + String.join(",", items) + "]}";
    }

    /**
     * The package gets versionCode 1 and a MAIN/LAUNCHER activity, so the activity both sees it as
     * installed and can resolve a launch intent for it.
     */
    private void install(String pkg, String activity) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName c = new ComponentName(pkg, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /**
     * Each round advances the main looper clock by 100 ms and sleeps 20 ms of real time so network
     * and file threads can progress; after 400 rounds the final assert fails the test instead of
     * hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static IListActivity start(Intent intent) {
        return Robolectric.buildActivity(IListActivity.class, intent).setup().get();
    }

    private Intent intent() {
        return new Intent(app, IListActivity.class);
    }

    /** The text of view id in the list row (0 = the first row under the banner). */
    private static String rowText(IListActivity a, int row, int id) {
        // The row is built fresh by the adapter rather than read from the laid-out children, so it
        // works for rows not on screen, but its click listeners are never the ones the list shows.
        ListView lv = a.findViewById(R.id.listview);
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id)).getText().toString();
    }

    private static View rowChild(IListActivity a, int row) {
        ListView lv = a.findViewById(R.id.listview);
        // Returns the laid-out child for the row, or null until the list has laid it out or when
        // the row is scrolled off, which is why tests wait for it to be non-null before clicking.
        return lv.getChildAt(row + 1 - lv.getFirstVisiblePosition());
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so tests also call this once just
        // to discard starts made while loading.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listShowsAppsInRowsOfThreeFilteredByChannelCachesThemAndShowsTheCacheAtOnce() throws Exception {
        // The app's channel becomes "abc"; of the entries below, a.hidden, whose extInfo1 contains
        // abc, and a.other, with extInfo1 'xyz' and extInfo1_extField1 0, are the two the list
        // must leave out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "abc");
        serve(0, "{'toolSearch':" + list(item("a.one", ",'extInfo3':{'downloadRecommend':1}"), item("a.two", ""),
                item("a.three", ""), item("a.hidden", ",'extInfo1':'abc,xyz'"), item("a.four", ""),
                item("a.other", ",'extInfo1':'xyz','extInfo3':{'extInfo1_extField1':0}")) + "}");
        IListActivity a = start(intent());
        ListView lv = a.findViewById(R.id.listview);
        // Count 3 is the banner header plus two rows: the four apps left, taken three to a row,
        // fill one row and start a second.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("a.one", rowText(a, 0, R.id.name_1));
        assertEquals("a.three", rowText(a, 0, R.id.name_3));
        assertEquals("a.four", rowText(a, 1, R.id.name_1));
        View first = lv.getAdapter().getView(1, null, lv);
        // Only a.one carries downloadRecommend 1, so the first cell shows its hot mark and the
        // second, a.two, hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.hot_1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.hot_2).getVisibility());
        // The second row holds a.four alone, so its middle cell is INVISIBLE, keeping its space,
        // rather than GONE.
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.layout_2).getVisibility());
        // The cache keeps all six entries, so the channel filter is applied when the list is
        // shown, not when it is stored.
        assertEquals(6, ((ToolBoxListVO) SerializableUtils.readSerializableFile("toolSearch", app)).data.size());

        // With the server gone, the second activity can only fill from the cache, and the count is
        // checked right after setup with no waiting, proving the cache is shown at once and the
        // logo hidden.
        server.stop(0);
        server = null;
        IListActivity again = start(intent());
        assertEquals(3, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(View.GONE, again.findViewById(R.id.dotools_logo_layout).getVisibility());
    }

    @Test
    public void theAppsFeatureSwitchesFromTheServerOpenTheWall() throws Exception {
        // An empty stored switch, unlike setUp's "[]", lets the test wait until the value fetched
        // by initThirdSdk is written.
        GlobalConfigMgr.setGgSwitch(app, "");
        serve(0, "{'dadata':{'open':true,'data':['kp']},'toolSearch':" + list(item("p.one", "")) + "}");
        // ggs_server points the switch request at the local server, so the fetch started by
        // initThirdSdk is answered from this JSON.
        app.getSharedPreferences("ido_global_config", 0).edit().putString("ggs_server", "http://127.0.0.1:"
                + server.getAddress().getPort() + "/server/dadata").commit();
        com.valvovo.flashlight.util.Utils.initThirdSdk(app);
        // The answer with open true and data ['kp'] is stored as "[kp]", after which a new
        // activity shows the tab bar.
        waitFor(() -> GlobalConfigMgr.getGgSwitch(app).equals("[kp]"));
        assertEquals(View.VISIBLE, start(intent()).findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void aSwitchAnswerThatCannotBeReadIsReportedAsAFailure() throws Exception {
        // This dadata section lacks 'open', an answer the test expects to be reported as
        // unreadable.
        serve(0, "{'dadata':{'data':['kp']}}");
        app.getSharedPreferences("ido_global_config", 0).edit().putString("ggs_server", "http://127.0.0.1:"
                + server.getAddress().getPort() + "/server/dadata").commit();
        StringBuilder told = new StringBuilder();
        new GGSManager.Builder(app).build().initSwitchState(app, new GGSManager.Listener() {
            @Override public void onResult() { told.append("result"); }
            @Override public void onSucess() { told.append("success,"); }
            @Override public void onFailure() { told.append("failure,"); }
        });
        waitFor(() -> told.length() > 0);
        // The listener must hear failure and then result, each once, and never success.
        assertEquals("failure,result", told.toString());
    }

    @Test
    public void withoutCacheOrAnswerShowsLogoAndRetryWhichFetchesAgain() throws Exception {
        serve(0, "{'toolSearch':" + list(item("a.one", "")) + "}");
        // The port is kept so that the second server can be started at the same address, making
        // box_server and every download URL identical to the first attempt.
        int port = server.getAddress().getPort();
        server.stop(0);
        IListActivity a = start(intent());
        // Each test starts with empty app data, so with no cache and no server the activity can
        // only report the network error toast.
        waitFor(() -> app.getString(R.string.ido_netwrok_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dotools_logo_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.retry_btn).getVisibility());

        serve(port, "{'toolSearch':" + list(item("a.one", "")) + "}");
        // Retry must fetch again; count 2 is the banner header plus the single row holding a.one.
        a.findViewById(R.id.retry_btn).performClick();
        ListView lv = a.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.dotools_logo_layout).getVisibility());
    }

    @Test
    public void tabsShowTheSecondListWithTheServerTitleAndTheAboutPage() throws Exception {
        // proConfig.DIYBOX_INFO carries the tab title; under Robolectric's default English locale
        // the enTitle "Hot apps" is the one expected.
        serve(0, "{'toolSearch':" + list(item("a.one", "")) + ",'diySearch':" + list(item("b.one", ""), item("b.two", ""))
                + ",'proConfig':{'DIYBOX_INFO':{'chTitle':'X','enTitle':'Hot apps','subEnTitle':'s'}}}");
        // The appName extra reappears later as the name on the about page.
        ActivityController<IListActivity> c = Robolectric.buildActivity(IListActivity.class, intent().putExtra("appName", "Torch")).setup();
        IListActivity a = c.get();
        TextView title = a.findViewById(R.id.app_txt);
        waitFor(() -> "Hot apps".equals(title.getText().toString()));
        waitFor(() -> "a.one".equals(rowText(a, 0, R.id.name_1)));

        // The second tab shows diySearch, where b.two is the second cell of the first row.
        a.findViewById(R.id.must_app_layout).performClick();
        assertEquals("b.two", rowText(a, 0, R.id.name_2));
        c.pause().resume(); // back from another app: the second tab's list is refreshed, not the first's
        assertEquals("b.two", rowText(a, 0, R.id.name_2));
        // Going back to the first tab must show toolSearch again, so the two lists are kept apart.
        a.findViewById(R.id.app_layout).performClick();
        assertEquals("a.one", rowText(a, 0, R.id.name_1));

        // The about page replaces the list and shows the appName extra and the version text "1.0".
        a.findViewById(R.id.feedback_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ido_toolbox_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toolbox_layout_list).getVisibility());
        assertEquals("Torch", ((TextView) a.findViewById(R.id.more_name)).getText().toString());
        assertEquals("1.0", ((TextView) a.findViewById(R.id.more_info_about_info_text)).getText().toString());
    }

    @Test
    public void aboutActionOpensAboutWithDownloadsAndTheAgreementToggle() throws Exception {
        serve(0, "{}");
        // This action makes the activity open straight on the about page instead of the list.
        IListActivity a = start(intent().setAction("action_tab_about"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ido_toolbox_info).getVisibility());
        a.findViewById(R.id.more_info_dlmgr_ry).performClick();
        assertEquals(DownloadMgrActivity.class.getName(), nextStarted().getComponent().getClassName());
        a.findViewById(R.id.ido_user_project_text).performClick();
        assertEquals(UserProjectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The first tap stores acceptance at once; the second only opens a confirmation dialog,
        // and the stored value changes only when confirm is pressed.
        View check = a.findViewById(R.id.ido_user_project_check);
        check.performClick();
        assertTrue(app.getSharedPreferences("user_project", 0).getBoolean("accept", false));
        check.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ido_user_project_confirm).performClick();
        // Passing true as the default makes the assert prove that false was actually written.
        assertFalse(app.getSharedPreferences("user_project", 0).getBoolean("accept", true));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cellTapJumpsToTheMarketDownloadsWithProgressAndInstallsOrOpensAnInstalledApp() throws Exception {
        // c.open is installed and launchable; c.market is installed as the market app named in
        // c.mk's marketPackage.
        install("c.open", "c.open.Main");
        install("c.market", "c.market.Main");
        Properties config = new Properties();
        // The android_resource_apk property names an existing APK file, copied next to wall.json
        // as c.dl.apk so that the download of c.dl, which the test expects the server to hand out
        // for BASEfiles/c.dl.apk, has real bytes.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), tmp.getRoot().toPath().resolve("c.dl.apk"));
        serve(0, "{'toolSearch':" + list(item("c.open", ""),
                item("c.mk", ",'extInfo3':{'marketPackage':{'packageName':'c.market','searchViewName':'c.market.Search','marketName':'M'}}"),
                item("c.dl", "")) + "}");
        IListActivity a = start(intent());
        ListView lv = a.findViewById(R.id.listview);
        // Count 2 is the banner header plus one row of three, and the row must be laid out before
        // its cells can be clicked.
        waitFor(() -> lv.getAdapter().getCount() == 2 && rowChild(a, 0) != null);
        // Discards any activity started while loading, so the next nextStarted returns the start
        // caused by the clicks below.
        nextStarted();

        View row = rowChild(a, 0); // installed apps come last: market, download, open
        row.findViewById(R.id.layout_3).performClick();
        assertEquals("c.open", nextStarted().getComponent().getPackageName());
        // c.mk's cell opens the market app's search activity on a market details link for c.mk,
        // not the download.
        row.findViewById(R.id.layout_1).performClick();
        Intent market = nextStarted();
        assertEquals(new ComponentName("c.market", "c.market.Search"), market.getComponent());
        assertEquals("market://details?id=c.mk", market.getDataString());

        row.findViewById(R.id.layout_2).performClick();
        // peekNextStartedActivity leaves the install intent queued, so the nextStarted below reads
        // that same intent and checks that the file it points at is non-empty.
        waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType());
        });
        assertTrue(new File(nextStarted().getData().getPath()).length() > 0);
        // The cell's progress label must end showing success once the download completes.
        waitFor(() -> rowChild(a, 0).findViewById(R.id.download_success_txt_2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anInstalledAppWithAnUpdateIsDownloadedNotOpened() throws Exception {
        install("u.app", "u.app.Main"); // version 1; the wall offers version 2
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Files.copy(Paths.get(config.getProperty("android_resource_apk")), tmp.getRoot().toPath().resolve("u.app.apk"));
        // Replacing "'1'" sets both versionCode and version to '2', one above the installed copy,
        // which the row must treat as an update.
        serve(0, "{'toolSearch':" + list(item("u.app", "").replace("'1'", "'2'")) + "}");
        IListActivity a = start(intent());
        waitFor(() -> rowChild(a, 0) != null);
        nextStarted();
        assertEquals(app.getString(R.string.ido_update), rowText(a, 0, R.id.install_1_btn));

        // An app with an update starts a download and install rather than being launched.
        rowChild(a, 0).findViewById(R.id.layout_1).performClick();
        waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType());
        });
    }

    @Test
    public void bannerShowsDotsAndItsTapOpensTheAppInTheSecondTab() throws Exception {
        install("d.two", "d.two.Main");
        // The banner lists d.two first, so there are two dots and a first page for an app that
        // appears only in diySearch.
        serve(0, "{'toolSearch':" + list(item("d.one", "")) + ",'diySearch':" + list(item("d.two", ""))
                + ",'banner':{'data':[{'packageName':'d.two'},{'packageName':'d.one'}]}}");
        IListActivity a = start(intent());
        ViewGroup dots = a.findViewById(R.id.pages_point_layout);
        waitFor(() -> dots.getChildCount() == 2 && a.findViewById(R.id.banner_layout).getVisibility() == View.VISIBLE);
        // The first dot is drawn selected while the first page shows.
        assertEquals(R.drawable.point_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        ViewPager pager = a.findViewById(R.id.banner);
        // mTab2List must be filled before the tap, because the banner tap opens d.two in the
        // second tab.
        waitFor(() -> pager.getChildCount() > 0 && rowChild(a, 0) != null && !a.mTab2List.isEmpty());
        nextStarted();

        // Tapping d.two's page launches the installed app and switches the list to the second tab,
        // where d.two is the first cell.
        pager.getChildAt(0).performClick();
        waitFor(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && i.getComponent() != null && "d.two".equals(i.getComponent().getPackageName());
        });
        assertEquals("d.two", rowText(a, 0, R.id.name_1));
    }

    @Test
    public void withoutBannerOrTitleAnswerTheListStartsAtTheTopUnderTheDefaultTitleAndALoneAppShowsItsRating() throws Exception {
        serve(0, "{'toolSearch':" + list(item("e.one", ""), item("e.two", ""), item("e.three", ""), item("e.four", "")) + "}");
        IListActivity a = start(intent());
        ListView lv = a.findViewById(R.id.listview);
        // The presence of tab1_title_en shows the title answer has been handled even though it had
        // no title.
        waitFor(() -> app.getSharedPreferences("ido_global_config", 0).contains("tab1_title_en") && rowChild(a, 0) != null);
        // With no banner the header row has height 0, so the list starts at the top.
        assertEquals(0, lv.getChildAt(0).getHeight());
        assertEquals(app.getString(R.string.ido_tab_apps), ((TextView) a.findViewById(R.id.app_txt)).getText().toString());
        // Position 2 is the second row, where e.four is alone; its rate of 8 from item appears as
        // 4.0.
        assertEquals(4.0f, ((RatingBar) lv.getAdapter().getView(2, null, lv).findViewById(R.id.rating_1)).getRating(), 0);
    }

    @Test
    public void settingsButtonFollowsTheSwitchesAndOpensTheSettingsIntent() throws Exception {
        serve(0, "{}");
        IListActivity a = start(intent());
        View setting = a.findViewById(R.id.setting_btn);
        // By default the settings button shows, and its click opens the app details settings page.
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // The hideSetting extra hides the button for that activity only.
        assertEquals(View.GONE, start(intent().putExtra("hideSetting", true)).findViewById(R.id.setting_btn).getVisibility());

        // Clearing sSwitchStatus makes the newly stored "[gjx]" take effect, which hides the
        // settings button and the tab bar and opens the activity on the about page.
        GGSManager.sSwitchStatus = "";
        GlobalConfigMgr.setGgSwitch(app, "[gjx]");
        IListActivity closed = start(intent());
        assertEquals(View.GONE, closed.findViewById(R.id.setting_btn).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.ido_toolbox_info).getVisibility());
    }

    @Test
    public void previousLeavesAndLeavingClearsOldCachedApks() throws Exception {
        serve(0, "{}");
        ActivityController<IListActivity> c = Robolectric.buildActivity(IListActivity.class, intent()).setup();
        // Both files sit in the activity's download folder; old is dated one minute past
        // CACHEAPKTIME, while fresh is brand new.
        File old = new File(Constants.DOWNDIR, "old.apk");
        File fresh = new File(Constants.DOWNDIR, "fresh.apk");
        Files.write(old.toPath(), new byte[10]);
        Files.write(fresh.toPath(), new byte[10]);
        assertTrue(old.setLastModified(System.currentTimeMillis() - Constants.CACHEAPKTIME - 60000));
        // The back button finishes the activity; the destroy that follows triggers the cleanup,
        // which is waited for because it does not finish synchronously.
        c.get().findViewById(R.id.previousBtn).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        waitFor(() -> !old.exists());
        // Only APKs older than CACHEAPKTIME are removed.
        assertTrue(fresh.exists());
    }
}
