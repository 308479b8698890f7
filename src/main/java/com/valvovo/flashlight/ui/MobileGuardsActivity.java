/*
 * Runs a junk scan through CleanManager as soon as the screen is created, then cleans what it
 * found and swaps the scanning view for a completion view, while also offering to download,
 * install or launch the app named by PKG. ScanCallback never touches views: it records sizes and
 * results and posts MSG_* codes to the handler, which updates the texts, stops the sweeping bar,
 * cleans and starts the exit and enter animations. totalSize and scanResults are shared between
 * the callback and the handler. onStart picks the download panel or the clean panel each time the
 * screen becomes visible, and onClick drives download, install or launch from one button.
 */
package com.valvovo.flashlight.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.animlib.animation.BaseAnimator;
import com.animlib.animation.TweenAnimator;
import com.animlib.animation.TweenListenerAdapter;
import com.animlib.view.ViewProperties;
import com.dianxinos.optimizer.engine.clean.CleanManager;
import com.dianxinos.optimizer.engine.clean.ScanListener;
import com.dianxinos.optimizer.engine.clean.ScanResult;
import com.dianxinos.optimizer.engine.clean.ScanTask;
import com.dianxinos.optimizer.engine.clean.ScanType;
import com.dianxinos.optimizer.engine.clean.UninstalledAppResult;
import com.dotools.utils.AppUtils;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.utils.NetworkUtils;
import com.valvovo.flashlight.R;
import com.valvovo.flashlight.mobile.DownloadUtils;
import com.ralrotro.two.box.GFFileUtils;
import com.valvovo.flashlight.view.DownloadProgressButton;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class MobileGuardsActivity extends Activity implements View.OnClickListener {

	// region fields
	// =============================================================================================

	/** 开始之后一直到动画结束之前一直在播放的动画，只有一个。 */
	private TweenAnimator scanAnimator;
	/** 动画开始时间 */
	private long animStartTime;

	private ScanCallback scanCallback;
	/**
	 * Handle returned by startScan in onCreate; onDestroy cancels it, so it must be set before the
	 * screen can be destroyed.
	 */
	private ScanTask scanTask;
	CleanManager cleaner;
	// 最新的一份结果
	private List<ScanResult> scanResults;
	private Context appContext;
	/**
	 * Running junk total in bytes: onItemFound grows it during the scan, and onScanCompleted
	 * recomputes it from the final list.
	 */
	private long totalSize;
	private ImageLoader imageLoader;

	/**
	 * The four texts below are filled by loadStrings before the scan starts, so handler messages
	 * never format a null prefix.
	 */
	private String cleanCompletedText;
	private String noRubbishText;
	private String cleaningText;
	private String completedText;

	/**
	 * startCleanLayout is the scanning panel and cleanCompletedLayout the result panel;
	 * playCleanCompletedAnimation hides the first and reveals the second.
	 */
	private LinearLayout startCleanLayout;
	private RelativeLayout cleanCompletedLayout;

	private LinearLayout adLayout;
	private LinearLayout gdtLayout;

	private TextView cacheSizeText;

	private Button finishButton;

	private TextView successSizeText;

	/**
	 * Package checked by AppUtils.isAppInstalled to choose between the download panel and the
	 * clean panel, and launched once it is installed.
	 */
	public static final String PKG = "cn.opda.a.phonoalbumshoushou";
	public static final String DOWNLOAD_URL = "https://dl.downloads.example/cn.opda.a.phonoalbumshoushou_standard_1015668a.apk";
	// DOWNLOAD_URL unless a setting names another (GlobalConfigMgr.getSetting)
	private String downloadUrl;
	/**
	 * Local path of an already downloaded APK, or null when updateInstallState found no such file.
	 */
	private String apkPath;

	private View downloadLayout;
	private View cleanCacheLayout;

	// endregion

	// region lifecycle
	// =============================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_guards);
		imageLoader = ImageLoader.getInstance();
		// LIFO processing loads the most recently requested images first; the disk cache is capped
		// at 50 MB with MD5-named files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Initialize ImageLoader with configuration.
		imageLoader.init(config);
		appContext = getApplicationContext();
		downloadUrl = GlobalConfigMgr.getSetting(this, "cleaner_download_url", "CLEANER_DOWNLOAD_URL", DOWNLOAD_URL);
		// Views and strings are set up before startScan below, so any message the scan posts finds
		// both ready.
		initViews();
		loadStrings();
		GFFileUtils.initSDCardDir(appContext);
		scanCallback = new ScanCallback();
		cleaner = CleanManager.getInstance(appContext);
		scanTask = cleaner.startScan(categories, scanCallback, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 根据目标应用是否安装显示不同的界面
		updateInstallState();
	}

	/**
	 * 根据目标应用是否安装显示不同的界面
	 */
	private void updateInstallState() {
		// The APK's file name is the URL's last path segment with "success" in front: a URL ending
		// in "/app.apk" gives mFilePath + "successapp.apk".
		if (!AppUtils.isAppInstalled(appContext, PKG)) {
			downloadLayout.setVisibility(View.VISIBLE);
			cleanCacheLayout.setVisibility(View.GONE);
			// 检查APK是否已经下载完成
			apkPath = GFFileUtils.mFilePath + "success"
					+ downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
			if (new File(apkPath).exists()) {
				// A full bar makes the next button press install the file instead of downloading
				// it again.
				cleanButton.setProgress(100);
			} else {
				apkPath = null;
			}
			com.dotools.umlibrary.stats.StatsAgent.onEvent(this,
					"ql_page_show");
		} else {
			downloadLayout.setVisibility(View.GONE);
			cleanCacheLayout.setVisibility(View.VISIBLE);
		}
	}

	// endregion

	// region logic

	public static final int MSG_SCAN_START = 1;
	public static final int MSG_SCANNING = 2;
	public static final int MSG_SCAN_COMPLETED = 3;
	public static final int MSG_CLEAN_START = 4;
	public static final int MSG_DETAIL_ANIMATION = -1;

	public static final int REQUEST_CLEAN = 1;
	// 清理完成后返回的结果码
	public static final int RESULT_CLEAN_FINISH = 2;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so every
	 * case below runs there and may update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_START:
				// 开始扫描 ， 播放扫描条的动画
				startScanAnimation();
				break;
			case MSG_SCANNING:
				// 扫描中... 更新百分比
				updateProgress(msg.arg1);
				break;
			case MSG_SCAN_COMPLETED:
				// 扫描完成 ， 停止动画并显示扫描到的垃圾的大小
				updateProgress(100);
				stopScanAnimation();
				cacheSizeText.setText(cleanCompletedText
						+ Formatter.formatFileSize(MobileGuardsActivity.this,
								totalSize));
				// With zero bytes found, successSizeText shows the no-rubbish text, while
				// cacheSizeText still shows the completed prefix with a formatted zero size.
				successSizeText.setText(totalSize == 0 ? noRubbishText : cleanCompletedText
						+ Formatter.formatFileSize(MobileGuardsActivity.this,
								totalSize));
				break;
			// onScanCompleted posts this right after MSG_SCAN_COMPLETED on the same queue, so the
			// size texts are already set when cleaning starts.
			case MSG_CLEAN_START:
				CleanManager.beginClean(MobileGuardsActivity.this);
				for (ScanResult result : scanResults) {
					// Results of type APP_CACHE are skipped in this loop; every other result is
					// cleaned one by one through its own clean method.
					if (result.type != ScanType.APP_CACHE) {
						result.clean(MobileGuardsActivity.this.appContext);
					}
				}
				// 播放最后的动画
				playCleanCompletedAnimation();
				// A caller that started this screen for a result receives RESULT_CLEAN_FINISH (2).
				setResult(RESULT_CLEAN_FINISH);
				break;
			default:
				break;
			}
		}

	};
	private ListView gdtList;

	// endregion

	// region animations
	// =============================================================================================

	private ImageView scanningBar;

	private void startScanAnimation() {
		// A new sweep is built only when none is running, so a repeated MSG_SCAN_START does not
		// stack animators on the bar.
		if (scanAnimator == null || !scanAnimator.isRunning()) {
			int width = com.dotools.utils.DeviceUtils
					.getScreenWidth(appContext);
			// Integer division happens before the float conversion: a 1080-pixel-wide screen gives
			// an offset of 360, so the bar slides from -360 to 360 and back, 600 ms each way,
			// until stopped.
			float offset = width / 3;
			// 扫描条的位置是从负offset到正offset
			scanAnimator = TweenAnimator.ofFloat(new float[] {
					-offset, offset });
			scanAnimator.setDuration(600L);
			scanAnimator.setInterpolator(new LinearInterpolator());
			// 重复播放
			scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
			// 动画反向自动执行，即从最小值到最大值之后再从最大值回到最小值
			scanAnimator
					.setRepeatMode(ValueAnimator.REVERSE);
			scanAnimator.start();
			animStartTime = System.currentTimeMillis();
			scanAnimator
					.addUpdateListener(new TweenAnimator.UpdateListener() {
						@Override
						public void onUpdate(
								TweenAnimator animator) {
							float curValue = (Float) animator.getAnimatedValue();
							ViewProperties.setTranslationX(scanningBar, curValue);
						}
					});
			scanAnimator
					.addListener(new TweenListenerAdapter() {
						@Override
						public void onAnimationEnd(
								BaseAnimator animation) {
							super.onAnimationEnd(animation);
							playCleanCompletedAnimation();
						}

						@Override
						public void onAnimationStart(
								BaseAnimator animation) {
							super.onAnimationStart(animation);
						}
					});
		}
	}

	private void stopScanAnimation() {
		// Does nothing if the sweep never started or has already stopped.
		if (scanAnimator != null && scanAnimator.isRunning()) {
			scanAnimator.stop();
		}
	}

	// endregion

	// region click listener
	// =============================================================================================
	private ImageView backButton;
	private DownloadProgressButton cleanButton;
	private TextView scanOrCleanText;
	private TextView completedPercentText;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		cleanButton = (DownloadProgressButton) findViewById(R.id.anim_btn);
		cacheSizeText = (TextView) findViewById(R.id.id_tv_cache_size);
		scanningBar = (ImageView) findViewById(R.id.id_iv_scanning_bar);
		completedPercentText = (TextView) findViewById(R.id.id_tv_completed);
		scanOrCleanText = (TextView) findViewById(R.id.id_tv_scan_or_clean);
		startCleanLayout = (LinearLayout) findViewById(R.id.ll_start_clean);
		cleanCompletedLayout = (RelativeLayout) findViewById(R.id.ll_clean_completed);
		finishButton = (Button) findViewById(R.id.btn_finish);
		adLayout = (LinearLayout) findViewById(R.id.ido_layout_guangdiantong);
		gdtLayout = (LinearLayout) findViewById(R.id.ido_layout_gdt);
		successSizeText = (TextView) findViewById(R.id.tv_success_clean_cache_size);
		downloadLayout = findViewById(R.id.layout_download_mobile_guards);
		cleanCacheLayout = findViewById(R.id.layout_mobile_clean_cache);
		gdtList = (ListView) findViewById(R.id.ido_list_gdt);
		backButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	/**
	 * Handles the back, finish and download/install buttons registered in initViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.btn_finish:
			// Back and finish both close the screen; only the finish button logs a stats event.
			if (v.getId() == R.id.btn_finish) {
				com.dotools.umlibrary.stats.StatsAgent.onEvent(this,
						"ql_finish_click");
			}
			finish();
			break;
		case R.id.anim_btn:
			// Once the target app is installed, the same button launches it instead of
			// downloading.
			if (AppUtils.isAppInstalled(appContext, PKG)) {
				startActivity(getPackageManager().getLaunchIntentForPackage(PKG));
				break;
			}
			// A progress of 100 or more means a downloaded file should exist; if installApk
			// reports failure, the file is fetched again.
			if (cleanButton.getProgress() >= 100) {
				if (TextUtils.isEmpty(apkPath)) {
					apkPath = GFFileUtils.mFilePath
							+ "success"
							+ downloadUrl.substring(downloadUrl
									.lastIndexOf("/") + 1);
				}
				if (!AppUtils.installApk(
						getApplicationContext(), apkPath)) {
					startDownload();
				} else {
					com.dotools.umlibrary.stats.StatsAgent.onEvent(this,
							"ql_ks_install");
				}
			} else {
				startDownload();
				com.dotools.umlibrary.stats.StatsAgent.onEvent(this,
						"ql_ks_click");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始下载目标应用
	 */
	private void startDownload() {
		// Without an active network only a toast is shown and no download starts.
		if (NetworkUtils.hasActiveNetwork(appContext)) {
			DownloadUtils.download(this,
					downloadUrl, cleanButton, handler);
		} else {
			Toast.makeText(appContext, R.string.string_network_anomaly,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 播放扫描完成， 开始清理之后的动画
	 */
	private void playCleanCompletedAnimation() {
		// Both the end of the sweep and the clean step ask for it; it plays once.
		if (startCleanLayout.getAnimation() != null) {
			return;
		}
		Animation hideScanAnimation = AnimationUtils.loadAnimation(
				appContext, R.anim.layout_start_clean_exit);
		Animation hideScanViewAnimation = AnimationUtils.loadAnimation(
				appContext, R.anim.view_start_scan_exit);
		final Animation showCompletedAnimation = AnimationUtils.loadAnimation(
				appContext, R.anim.layout_clean_completed_in);
		final Animation showCompletedViewAnimation = AnimationUtils.loadAnimation(
				appContext, R.anim.view_clean_completed_in);
		// Fill-after keeps each view in the state where its animation ended instead of snapping
		// back to its start.
		hideScanAnimation.setFillAfter(true);
		hideScanViewAnimation.setFillAfter(true);
		showCompletedAnimation.setFillAfter(true);
		showCompletedViewAnimation.setFillAfter(true);
		startCleanLayout.startAnimation(hideScanAnimation);
		scanningBar.startAnimation(hideScanViewAnimation);
		// When the panel's exit finishes, the panels swap visibility and the completion panel
		// plays its enter animation.
		hideScanAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startCleanLayout.setVisibility(View.GONE);
				cleanCompletedLayout.setVisibility(View.VISIBLE);
				cleanCompletedLayout.startAnimation(showCompletedAnimation);
			}
		});
		// When the bar's exit finishes, the bar is removed, a stats event is logged and the ad
		// layout slides in with its own animation.
		hideScanViewAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scanningBar.setVisibility(View.GONE);
				com.dotools.umlibrary.stats.StatsAgent.onEvent(MobileGuardsActivity.this, "clean_show");
				// 显示广点通布局
				adLayout.setVisibility(View.VISIBLE);
				// 开始执行广点通的动画
				adLayout.startAnimation(showCompletedViewAnimation);
			}
		});

	}

	// endregion

	// region callbacks
	// =============================================================================================

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the stats library can track how long the screen is
		// shown.
		com.dotools.umlibrary.stats.StatsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.dotools.umlibrary.stats.StatsAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the download helper and cached images when the screen is destroyed, and stops a
		// scan still running, with what it has queued.
		scanTask.cancel();
		handler.removeCallbacksAndMessages(null);
		DownloadUtils.cancelDownload();
		imageLoader.clearMemoryCache();
		scanCallback = null;
		cleaner = null;
		scanTask = null;
	}

	/**
	 * Turns scan events into handler messages and keeps the size total; it is the only path
	 * through which scan data reaches the screen.
	 */
	private class ScanCallback implements ScanListener {
		@Override
		public void onScanCompleted(List<ScanResult> results) {
			scanResults = results;
			// Reset first because onItemFound has already added the item sizes; without it every
			// item would be counted twice. Example: items of 10 MB and 5 MB show 15 MB while
			// scanning and recompute to 15 MB here.
			totalSize = 0;
			for (ScanResult result : results) {
				long size = result.size;
				// Leftovers of uninstalled apps also count their data size: a result of size 2 MB
				// with 3 MB of data adds 5 MB.
				if (result.type == ScanType.UNINSTALLED_APP) {
					size += ((UninstalledAppResult) result).dataSize;
				}
				totalSize = totalSize + size;
			}
			handler.sendEmptyMessage(MSG_SCAN_COMPLETED);
			handler.sendEmptyMessage(MSG_CLEAN_START);
		}

		@Override
		public void onScanProgress(int percent, String message) {
			// Latest progress values are kept in fields; only the percent travels to the handler,
			// in arg1.
			scanMessage = message;
			scanPercent = percent;
			Message msg = handler.obtainMessage();
			msg.arg1 = percent;
			msg.what = MSG_SCANNING;
			handler.sendMessage(msg);
		}

		@Override
		public void onScanStarted() {
			handler.sendEmptyMessage(MSG_SCAN_START);
		}

		@Override
		public void onItemFound(ScanResult item) {
			// Gives the progress text a growing total before the final list exists.
			totalSize = totalSize + item.size;
		}
	}

	/**
	 * Last percent and message reported by onScanProgress.
	 */
	private int scanPercent;
	private String scanMessage;

	/**
	 * This field is set before onCreate runs, so the array is ready when startScan is called.
	 * Cleaning follows the scan with no question asked, so the user's own files (large files and
	 * package files) are not scanned for.
	 */
	private ScanType[] categories = {
			ScanType.APP_CACHE, ScanType.EMPTY_FOLDER,
			ScanType.INVALID_TYPE,
			ScanType.LOG_FILE, ScanType.TEMP_FILE, ScanType.THUMBNAIL,
			// 卸载残留
			ScanType.UNINSTALLED_APP,
			// 应用垃圾文件
			ScanType.APP_TRASH_FILE
	};

	/**
	 * 加载界面显示用到的字符串
	 */
	private void loadStrings() {
		Resources res = appContext.getResources();
		noRubbishText = res.getString(R.string.string_no_rubbish);
		cleanCompletedText = res.getString(R.string.string_clean_completed);
		cleaningText = res.getString(R.string.string_cleanning_rubbish);
		completedText = res.getString(R.string.string_completed);
	}

	/**
	 * 更新已扫描到的垃圾大小和完成百分比
	 * 
	 * @param percent
	 *            百分比。0到100
	 */
	private void updateProgress(int percent) {
		// Shows the running total next to the percent: for percent 42 the second text reads
		// completedText followed by "42%".
		cacheSizeText.setText(Formatter.formatFileSize(this, totalSize));
		completedPercentText.setText(completedText + percent + "%");
	}

	// endregion

}
