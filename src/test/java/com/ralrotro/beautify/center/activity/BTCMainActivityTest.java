/*
 * Runs BTCMainActivity under Robolectric with appName "flashlight" and checks its two tabs. One is
 * a web store page whose WebView carries a BTCJSInterface bridge named NativeInterface. The other
 * is a local tab whose BTCLocalFragment holds two RecyclerView pages, wallpapers and lock-screen
 * themes. start waits for webViewFragment to exist, localPage switches to the local tab and
 * returns one page's list, and item reads a bound row. Tests write files into the app's folders
 * before starting, then act through clicks, key events and broadcasts; two nested shadows capture
 * written wallpaper bytes and keep public folders from being created on lookup.
 */
package com.ralrotro.beautify.center.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.theme.ThemeConstants;
import com.ralrotro.beautify.center.R;
import com.ralrotro.beautify.center.fragment.BTCLocalFragment;
import com.ralrotro.beautify.center.local.LocalLockScreenState;
import com.ralrotro.beautify.center.local.LocalWallpaperState;
import com.ralrotro.beautify.center.manager.BTCJSInterface;
import com.ralrotro.beautify.center.utils.BTCConstans;
import com.ralrotro.beautify.center.utils.BTCPathConstanceBeautifyCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BTCMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<BTCMainActivity> controller;

	private BTCMainActivity start() throws Exception {
		Intent intent = new Intent(app, BTCMainActivity.class).putExtra("appName", "flashlight");
		controller = Robolectric.buildActivity(BTCMainActivity.class, intent).setup();
		// webViewFragment may not exist right after setup, so up to 200 rounds sleep 10 ms and
		// advance the looper 50 ms; the loop ends without failing, leaving a missing fragment to
		// fail later.
		for (int i = 0; i < 200 && controller.get().webViewFragment == null; i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String lastUrl(BTCMainActivity a) {
		return shadowOf(a.webViewFragment.getWebView()).getLastLoadedUrl();
	}

	private RecyclerView localPage(BTCMainActivity a, int page) {
		// Clicking the local title first makes sure the tab's fragment and its pages have views;
		// page 0 lists wallpapers and page 1 lock-screen themes.
		a.findViewById(R.id.tv_title_local).performClick();
		idle();
		Fragment local = a.getSupportFragmentManager().findFragmentByTag("LocalTab");
		return ((BTCLocalFragment) local).fragmentList.get(page).getView().findViewById(R.id.id_recyclerview);
	}

	private static View item(RecyclerView list, int position) {
		// Returns the view only for a position the RecyclerView has already bound; otherwise the
		// holder is null and this throws.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void writeImage(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 4x4 PNG, so the files decode as images and their bytes can later be compared
			// with what the wallpaper shadow received.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void opensWithTabsAndWebStoreThenSwitchesToLocal() throws Exception {
		BTCMainActivity a = start();
		LinearLayout titles = a.findViewById(R.id.id_ll_title);
		assertEquals("Wallpaper", ((TextView) titles.getChildAt(0)).getText().toString());
		WebView web = a.webViewFragment.getWebView();
		// The store URL is WALL_PAGER_PATH followed by the locale, the appName extra and
		// tabTimestamp 0.
		assertEquals(BTCConstans.WALL_PAGER_PATH + "en_US&appName=flashlight&tabTimestamp=0", lastUrl(a));
		assertTrue(shadowOf(web).getJavascriptInterface("NativeInterface") instanceof BTCJSInterface);
		// Error code -2 replaces the page with the bundled error page, carrying the same language
		// code.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", lastUrl(a));
		assertEquals("file:///android_asset/errorPage.html?languageCode=en_US", lastUrl(a));
		// links to other sites open in the browser, not in the page that holds the bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.2/x"));
		assertEquals("file:///android_asset/errorPage.html?languageCode=en_US", lastUrl(a));
		assertEquals("http://127.0.0.2/x", shadowOf(app).getNextStartedActivity().getDataString());
		// Pages under BTCConstans.SERVER load in the WebView itself.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BTCConstans.SERVER + "beautifycenter/7.html");
		assertEquals(BTCConstans.SERVER + "beautifycenter/7.html", lastUrl(a));

		View cursor = a.findViewById(R.id.iv_cursor);
		// Switching tabs moves the cursor right by exactly one title's width.
		int before = ((LinearLayout.LayoutParams) cursor.getLayoutParams()).leftMargin;
		a.findViewById(R.id.tv_title_local).performClick();
		idle();
		assertEquals(before + titles.getChildAt(0).getLayoutParams().width,
				((LinearLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);
		assertTrue(a.webViewFragment.isHidden());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("LocalTab").isVisible());

		// the local tab's view made again keeps its two pages
		BTCLocalFragment local = (BTCLocalFragment) a.getSupportFragmentManager().findFragmentByTag("LocalTab");
		// Detaching and attaching rebuilds the fragment's view, which must rebuild its pager with
		// both pages.
		a.getSupportFragmentManager().beginTransaction().detach(local).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(local).commitNow();
		assertEquals(2, ((androidx.viewpager.widget.ViewPager) local.getView().findViewById(R.id.id_local_viewpager)).getAdapter().getCount());

		// the store page made again by the system asks for the same app and tab
		controller.recreate();
		idle();
		assertEquals(BTCConstans.WALL_PAGER_PATH + "en_US&appName=flashlight&tabTimestamp=0", lastUrl(controller.get()));
	}

	/** Robolectric 4.18.1's own wallpaper shadow names an API 36 class and fails to load on SDK 35. */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		/**
		 * Static so the test can read the bytes after the activity's call returns; it keeps only
		 * the last write.
		 */
		static byte[] system;

		@Implementation
		protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws Exception {
			// Keeps the whole stream and returns a non-zero result, as a successful set would.
			system = data.readAllBytes();
			return 1;
		}
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void localWallpapersSetAndDelete() throws Exception {
		// Sets WALLPAPER_PATH so the two files below land where the local page reads them.
		BTCPathConstanceBeautifyCenter.init();
		File mine = new File(BTCPathConstanceBeautifyCenter.WALLPAPER_PATH, "a_photo.png");
		// The store name ending in _7 is what later makes the broadcast carry elementId "7"; it is
		// listed after mine, at position 1.
		File store = new File(BTCPathConstanceBeautifyCenter.WALLPAPER_PATH, "ralrotro_wallpaper_7.png");
		writeImage(mine);
		writeImage(store);
		BTCMainActivity a = start();
		RecyclerView list = localPage(a, 0);
		assertEquals(2, list.getAdapter().getItemCount());

		// Tapping the store wallpaper writes its bytes as the wallpaper, tells the web page
		// through the update_webview_status broadcast, and opens the ad dialog.
		item(list, 1).performClick();
		idle();
		assertArrayEquals(Files.readAllBytes(store.toPath()), WallpaperShadow.system);
		boolean told = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			told |= "update_webview_status".equals(i.getAction()) && "7".equals(i.getStringExtra("elementId"));
		}
		assertTrue(told);
		assertEquals(BTCAdvertisementDialogActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		View deleteBar = ((View) list.getParent()).findViewById(R.id.setting_theme_local_delete_layout);
		// A long press enters edit mode and shows the delete bar; the click that follows selects
		// the item, and delete removes only the selected file.
		item(list, 0).performLongClick();
		idle();
		assertEquals(View.VISIBLE, deleteBar.getVisibility());
		item(list, 0).performClick();
		((View) list.getParent()).findViewById(R.id.setting_theme_local_delete_theme).performClick();
		idle();
		assertFalse(mine.exists());
		assertTrue(store.exists());
		assertEquals(1, list.getAdapter().getItemCount());

		item(list, 0).performLongClick();
		assertTrue(LocalWallpaperState.isEditing);
		// In edit mode Back is consumed: it leaves edit mode and hides the bar instead of leaving
		// the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(LocalWallpaperState.isEditing);
		assertEquals(View.GONE, deleteBar.getVisibility());
	}

	/** Robolectric creates each public folder asked for, so the APK not downloaded yet would look present. */
	@Implements(Environment.class)
	public static class PublicDirShadow extends ShadowEnvironment {
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			// Builds the path without creating the folder, so a file that was never downloaded
			// stays absent.
			return new File(Environment.getExternalStorageDirectory(), type);
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN", shadows = PublicDirShadow.class)
	public void localLockScreenThemesApplyOrDownloadAndDelete() throws Exception {
		// The static id is reset so that the later assert proves this test's confirm enqueued a
		// download.
		BTCDialogDownloadActivity.downloadId = -1;
		// An empty zip named like a downloaded theme is enough for the local page to list it,
		// second after the item it always shows.
		File zip = new File(ThemeConstants.THEME_ZIP_PATH, "ralrotro_lockscreenTheme_5.zip");
		zip.getParentFile().mkdirs();
		assertTrue(zip.createNewFile());
		BTCMainActivity a = start();
		RecyclerView list = localPage(a, 1);
		assertEquals(2, list.getAdapter().getItemCount());

		// lock-screen app missing: its download is offered, and confirm downloads it
		item(list, 1).performClick();
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(BTCDialogDownloadActivity.class.getName(), offer.getComponent().getClassName());
		// The download URL is looked up by app and locale, so the zh_CN key matches the zh-rCN
		// qualifier; it must be stored before confirm is pressed.
		app.getSharedPreferences("prefs_helper", 0).edit().putString("keyDownloadUrl",
				"{\"lockscreen\":{\"zh_CN\":\"http://127.0.0.1:8080/flashlockscreen.apk\"}}").commit();
		BTCDialogDownloadActivity dialog = Robolectric.buildActivity(BTCDialogDownloadActivity.class, offer).setup().get();
		dialog.findViewById(R.id.btn_comfirm).performClick();
		assertNotEquals(-1, BTCDialogDownloadActivity.downloadId);
		assertTrue(dialog.isFinishing());

		// lock-screen app installed: it is asked to apply the theme
		PackageInfo lockApp = new PackageInfo();
		// Once this package is installed, the same tap sends the lock-screen app a service intent
		// naming the theme by its file name without the extension.
		lockApp.packageName = "com.dotools.flashlockscreen";
		shadowOf(app.getPackageManager()).installPackage(lockApp);
		item(list, 1).performClick();
		assertEquals("ralrotro_lockscreenTheme_5", shadowOf(app).getNextStartedService().getStringExtra("theme_pkg"));

		// Long press, then click to select, then delete removes the zip, shrinks the list and
		// leaves edit mode.
		item(list, 1).performLongClick();
		idle();
		item(list, 1).performClick();
		((View) list.getParent()).findViewById(R.id.setting_theme_local_delete_theme).performClick();
		idle();
		assertFalse(zip.exists());
		assertEquals(1, list.getAdapter().getItemCount());
		assertFalse(LocalLockScreenState.isEditing);
		// Restores the static id so later tests start from -1 again.
		BTCDialogDownloadActivity.downloadId = -1;
	}

	@Test
	public void shareBackAndReturnAreHandedToThePage() throws Exception {
		BTCMainActivity a = start();
		BTCJSInterface js = (BTCJSInterface) shadowOf(a.webViewFragment.getWebView()).getJavascriptInterface("NativeInterface");
		// The share button sends whatever URL the page set through the bridge as plain EXTRA_TEXT.
		js.setShareUrl("http://127.0.0.1:8080/share/7");
		a.findViewById(R.id.iv_share).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://127.0.0.1:8080/share/7", share.getStringExtra(Intent.EXTRA_TEXT));

		// With a second view open, Back is consumed and handed to the page as WebInterface.back();
		// null closes it again.
		js.showSecondView("Detail");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:WebInterface.back()", lastUrl(a));
		js.showSecondView(null);

		// A homekey close-system-dialogs broadcast followed by pause and resume makes the page
		// hear iAmBack, telling it the user came back.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle();
		controller.pause().resume();
		assertEquals("javascript:WebInterface.iAmBack()", lastUrl(a));
	}
}
