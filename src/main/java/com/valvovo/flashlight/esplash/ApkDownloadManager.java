/*
 * Manages APK downloads: it keeps a list of DownloadTask records that is loaded from and saved to
 * a DbUtils database, starts each one through an HttpUtils download whose callback saves every
 * state change, and checks and installs each finished file. A task downloads to its target path
 * plus ".tmp", and the suffix is stripped only after the file passes the APK check. Wi-Fi
 * connectivity broadcasts restart or stop tasks: on mobile data, downloads run only after the user
 * agrees in a dialog, which sets mobileAllowed. Progress, finish and cancel events go out as
 * broadcasts, and create, start and finish events go to analytics.
 */
package com.valvovo.flashlight.esplash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.net.ConnectivityManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dot.analyticsone.AnalyticsOne;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the in-memory task list and its database rows; every method that changes a task's state
 * also calls saveOrUpdate, so the list and the database stay in step.
 */
public class ApkDownloadManager {

	public static HashMap<String, HttpHandler<File>> taskHandlers = new HashMap<String, HttpHandler<File>>();
	public static String logTag = ApkDownloadManager.class.getSimpleName();

	/**
	 * The context the manager was built with; it is used for the database, toasts, broadcasts,
	 * receiver registration and resource lookup.
	 */
	private Context context;
	private DbUtils dbUtils;
	private HttpUtils httpUtils;
	private List<DownloadTask> tasks;
	private List<DownloadTask> successTasks;
	/**
	 * Size of the HTTP thread pool when the multi-thread setting is on; otherwise the pool is set
	 * to 1.
	 */
	private int maxThreads = 3;
	private AnalyticsOne analytics;

	/**
	 * 默认不使用移动网络
	 */
	private boolean mobileAllowed = false;

	// 通知栏相关
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private RemoteViews notificationViews;
	private Notification notification;
	/**
	 * Both progress values are 0 when initNotification runs, so the notification's progress bar
	 * starts empty.
	 */
	private long progressMax;
	private long progressValue;
	Intent broadcastIntent;
	Intent cancelIntent;

	/**
	 * Activity引用,用来显示对话框
	 */
	private SoftReference<Activity> activityRef = new SoftReference<Activity>(
			null);

	private boolean pendingFlag = false;
	public String lastMessage = "";

	/**
	 * The State converter must be registered before the first findAll, so that state columns are
	 * read and written as integers. After loading, the list is checked against the files on disk,
	 * then receivers and the notification are set up.
	 */
	public ApkDownloadManager(Context context){
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpStateConverter());

		analytics = AnalyticsOne.getInstance(context);

		this.context = context;
		dbUtils = DbUtils.create(this.context);
		httpUtils = new HttpUtils();
		httpUtils.configRequestThreadPoolSize(ConfigUtils.getConfig(context).isMultiThreadEnabled() ? maxThreads:1);
		try {
			// Ordering by "state" sorts the tasks by the stored integer of each State value.
			tasks = dbUtils.findAll(Selector.from(DownloadTask.class).orderBy(
					"state"));
			if (tasks == null) {
				tasks = new ArrayList<DownloadTask>();
			}

			// Matches rows whose stored state integer is 5; the converter stores State.value(), so
			// this filter depends on that enum's numbering.
			successTasks = dbUtils.findAll(Selector.from(DownloadTask.class).where("state", "=", 5));
			if (successTasks == null) {
				successTasks = new ArrayList<DownloadTask>();
			}
			/** 判断未完成的任务文件是否已完整下载到本地 */
			for (DownloadTask task : tasks) {
				File file = new File(task.getPath());
				if (task.getState() != HttpHandler.State.SUCCESS
						&& file.exists() && file.length() == task.getFileSize()) {
					if (ApkUtils.isValidApk(
							this.context,
							file.getAbsolutePath())) {
						task.setState(HttpHandler.State.SUCCESS);
						sendFinishBroadcast(task.getApkName());
						ApkUtils.recordApkPath(
								this.context,
								file.getAbsolutePath());
					} else {
						file.delete();
						task.setState(HttpHandler.State.FAILURE);
					}
					dbUtils.saveOrUpdate(task);
				}
			}
		} catch (DbException e) {
			Logger.log(e);
		}
		registerSettingsReceiver();
		registerNetworkReceiver();
		removeMissingFileTasks();
		initNotification();
	}

	/**
	 * Maps HttpHandler.State to an INTEGER column: writes store state.value(), and cursor reads
	 * turn the int back through State.valueOf(int).
	 */
	private class HttpStateConverter implements ColumnConverter<HttpHandler.State>{

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return toColumnValue(fieldValue);
		}

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return readState(cursor, index);
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			return parseState(fieldStringValue);
		}

		public HttpHandler.State readState(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}
		/**
		 * String values go through State.valueOf(String), so they must be a state name; null is
		 * passed through as null.
		 */
		public HttpHandler.State parseState(String string) {
			if (string == null) return null;
			return HttpHandler.State.valueOf(string);
		}
		public Object toColumnValue(HttpHandler.State state) {
			return state.value();
		}
		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}

	/**
	 * Wraps the caller's callback, which may be null. Each event first copies the handler's state
	 * onto the task and saves it, then forwards to the delegate, so listeners always see a task
	 * that is already saved.
	 */
	public class DownloadCallback extends RequestCallBack<File> {

		private RequestCallBack<File> delegate;
		private DownloadTask task;

		private DownloadCallback(DownloadTask task, RequestCallBack<File> back) {
			this.delegate = back;
			this.task = task;
		}

		@Override
		public Object getUserTag() {
			return delegate == null ? null : delegate.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (this.delegate != null) {
				this.delegate.setUserTag(userTag);
			}
		}

		@Override
		public void onStart() {

			// The handler is read from the task because the callback exists before download()
			// returns the handler; if the handler is not set yet, the state is left as it was.
			Logger.log(task.getPackageName() + " onStart");
			HttpHandler<File> handler = task.getHandler();
			if (handler != null) {
				task.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(task);
			} catch (DbException e) {
				Logger.log(e.getMessage(), e);
			}

			if (this.delegate != null) {
				this.delegate.onStart();
			}
			reportDownloadStart(task);
		}

		@Override
		public void onCancelled() {
			HttpHandler<File> handler = task.getHandler();
			if (handler != null) {
				task.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(task);
			} catch (DbException e) {
				Logger.log(e.getMessage(), e);
			}
			
			if (this.delegate != null) {
				this.delegate.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<File> handler = task.getHandler();
			if (handler != null) {
				task.setState(handler.getState());
			}
			// The library's running totals overwrite the task sizes on every tick; the
			// constructor's completeness check later compares the file length with this fileSize.
			task.setDownloadedSize(current);
			task.setFileSize(total);
			sendDownloadBroadcast(task);
			
				try {
					// The task is saved on each progress callback, so the database holds the last
					// reported byte count if the process dies.
					dbUtils.saveOrUpdate(task);
				} catch (DbException e) {
					Logger.log(e.getMessage(), e);
				}
			
			if (this.delegate != null) {
				this.delegate.onLoading(total, current, isUploading);
			}		
			// Message 1 carries a progress tick and message 2 a finished download; eventHandler
			// receives both with the task as msg.obj.
			Message message = new Message();
			message.what = 1;
			message.obj = task;
			eventHandler.sendMessage(message);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			Logger.log( "下载成功" + task.getFileSize() + "progress=" + task.getDownloadedSize());
			// 重命名文件
			File file = new File(task.getPath());
			// A missing file or a failed APK check turns the success into FAILURE, and the
			// delegate gets onFailure instead of onSuccess; a later enqueue then resumes the task
			// through the FAILURE branch.
			if (!file.exists()
					|| !ApkUtils.isValidApk(context, file.getAbsolutePath())) {
				// 下载文件不存在，或者文件校验失败. The task is marked failed, so a later enqueue
				// retries it.
				task.setState(HttpHandler.State.FAILURE);
				try {
					dbUtils.saveOrUpdate(task);
				} catch (DbException e) {
					Logger.log(e.getMessage(), e);
				}
				if (this.delegate != null) {
					this.delegate.onFailure(new HttpException("invalid apk"), "invalid apk");
				}
				return;
			}
			// Only a trailing ".tmp" is removed, for example "/sdcard/a.apk.tmp" becomes
			// "/sdcard/a.apk"; a path without the suffix is left unchanged.
			String path = task.getPath().replaceAll("\\.tmp$", "");
			file.renameTo(new File(path));
			task.setPath(path);// 更新文件名
			
			// Sends an analytics event when the final file is larger than the size reported during
			// loading.
			if(new File(path).length()>task.getFileSize()){
				MobclickAgent.onEvent(context, "idobox_file_outover");
			}
			
			Logger.log(task.getPackageName() + " onSuccess");
			task.setState(HttpHandler.State.SUCCESS);
			try {
				dbUtils.saveOrUpdate(task);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (this.delegate != null) {
				this.delegate.onSuccess(responseInfo);
			}
			
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("pkg", task.getPackageName());
			AnalyticsOne.getInstance(context).capture("box_download_install",
					extras);
			// The install call gets the numeric code of the task's source, or -1 when no source
			// was set.
			ApkUtils.install(context, task.getPath(), task.getFrom() == null ? - 1 : task.getFrom().code);
			Message message = new Message();
			message.what = 2;
			message.obj = task;
			eventHandler.sendMessage(message);
			reportDownloadFinish(task);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Logger.log(task.getPackageName() + " onFailure");
			// The library's message is shown as a long toast before the state is saved and
			// forwarded.
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			HttpHandler<File> handler = task.getHandler();
			if (handler != null) {
				task.setState(handler.getState());
			}
			try {
				dbUtils.saveOrUpdate(task);
			} catch (DbException e) {
				Logger.log(e.getMessage(), e);
			}
			if (this.delegate != null) {
				this.delegate.onFailure(error, msg);
			}
		}
	}

	private void registerSettingsReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DownloadPreference.ACTION_MULTI_DL_TASK_CONFIG_CHANGE");
		// The receiver is registered with LocalBroadcastManager, so only in-process broadcasts of
		// this action resize the pool; the change applies to requests started after it.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						httpUtils.configRequestThreadPoolSize(ConfigUtils.getConfig(ApkDownloadManager.this.context).isMultiThreadEnabled() ? maxThreads : 1);
					}
				}, intentFilter);
	}

	/**
	 * Registered on the context with no matching unregister shown, so it lives as long as that
	 * context does.
	 */
	private void registerNetworkReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = ConnectivityManagerCompat
						.getNetworkInfoFromBroadcast(connectivityManager,
								intent);
				if (info == null) {
					return;
				}

				// Only Wi-Fi events are acted on: a connected, unmetered Wi-Fi restarts eligible
				// tasks, and a Wi-Fi disconnect may stop them; other network types are ignored.
				if(info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()){
					final boolean isActiveNetworkMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
					if (!isActiveNetworkMetered) {
						if(AppConfig.DEBUG){
							Log.d(logTag, "wifi connected");
							Toast.makeText(ApkDownloadManager.this.context, "Wifi connected!!!!", Toast.LENGTH_SHORT).show();
						}
						
						// 重试.
						startDownloadsSafely();
					}
				}else if(info.getType() == ConnectivityManager.TYPE_WIFI && info.getState() == NetworkInfo.State.DISCONNECTED){
					if(AppConfig.DEBUG){
						Log.d(logTag, "wifi disconnected");
						Toast.makeText(ApkDownloadManager.this.context, "Wifi disconnected!!!!", Toast.LENGTH_SHORT).show();
					} 
					pauseOnMobileNetwork();
				}
			}
		}, intentFilter);
	}

	/**
	 * @return 是否有停止的任务
	 */
	private boolean pauseOnMobileNetwork() {
		// True only when Wi-Fi is down, mobile use was not approved, and at least one task is
		// WAITING, STARTED or LOADING.
		final boolean mobileAllowedAndActiveNetworkMetered = !NetworkUtils.isWifiConnected(context
						.getApplicationContext()) && !mobileAllowed
				&& hasActiveTasks();
		if (mobileAllowedAndActiveNetworkMetered) {
			try {
				cancelAllTasks();
				// With no activity held, the user only gets a toast. With one, startAllDownloads
				// finds no Wi-Fi and no approval, so it shows the warning dialog, and confirming
				// that dialog restarts the tasks.
				if(activityRef.get() == null){
					Toast.makeText(context, "当前无Wifi,已停止所有下载.", Toast.LENGTH_LONG).show();
				}else{
					startAllDownloads();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}

	/**
	 * 删除对应应用已安装的下载任务
	 */
	public boolean removeMissingFileTasks() {
		boolean flag = false;
		for (int i = 0; i < tasks.size(); i++) {
			String pkg = tasks.get(i).getPackageName();
			if (ApkUtils.isInstalled(context, pkg)) {
				try {
					dbUtils.delete(tasks.get(i));
				} catch (DbException e) {
					e.printStackTrace();
				}
				tasks.remove(i);
				i--;
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 初始化通知栏
	 */
	public void initNotification() {
		// Views are looked up by name through ResourceUtils, so the layout and its ids (progress,
		// del_img, retry_btn, content_txt, title) must exist in the app's resources.
		notificationViews = new RemoteViews(context.getPackageName(),
				ResourceUtils.getLayoutId(context,
						"ido_custom_download_notification"));
		notificationBuilder = new NotificationCompat.Builder(context);
		// SetProgressBar
		notificationViews.setProgressBar(
				ResourceUtils.getId(context, "progress"),
				(int) progressMax, (int) progressValue, false);
		notificationViews.setViewVisibility(
				ResourceUtils.getId(context, "del_img"), View.VISIBLE);
		notificationViews
				.setViewVisibility(
						ResourceUtils.getId(context, "retry_btn"),
						View.GONE);
		notificationViews.setViewVisibility(
				ResourceUtils.getId(context, "progress"),
				View.VISIBLE);
		notificationViews.setViewVisibility(
				ResourceUtils.getId(context, "content_txt"),
				View.GONE);
		notificationViews.setTextViewText(
				ResourceUtils.getId(context, "title"),
				context.getString(ResourceUtils.getStringId(context, "ido_downloading")));
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setContent(notificationViews);
		notificationBuilder
				.setSmallIcon(ResourceUtils.getDrawableId(context, "down"));
		notificationManager = (NotificationManager) context
				.getSystemService(Activity.NOTIFICATION_SERVICE);

		// Below API 14 a Notification is built by hand with a content intent that opens the main
		// screen; on newer versions the builder's output is kept in the notification field.
		if (android.os.Build.VERSION.SDK_INT < 14) {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					NotificationIntents.getMainIntent(context), 0);
			Notification notification = new Notification(ResourceUtils.getDrawableId(context, "down"),
					context.getString(ResourceUtils.getStringId(context, "app_name")),
					System.currentTimeMillis());
			notification.contentView = notificationViews;
			notification.contentIntent = pendingIntent;

		} else {
			notification = notificationBuilder.build();
		}
	}

	/**
	 * Progress broadcast carrying the task's apkName and its total and downloaded byte counts.
	 */
	private void sendDownloadBroadcast(DownloadTask task) {
		broadcastIntent = new Intent("com.notifcation.action.download");
		broadcastIntent.putExtra("apkName", task.getApkName());
		broadcastIntent.putExtra("fileSize", task.getFileSize());
		broadcastIntent.putExtra("downLoadFileSize", task.getDownloadedSize());
		context.sendBroadcast(broadcastIntent);
	}

	private void sendCancelAction() {
		Intent cancelIntent = new Intent("com.notifcation.action.cancel");
		context.sendBroadcast(cancelIntent);
	}
	
	private void sendCancelBroadcast() {
		Intent cancelIntent = new Intent("com.notifcation.action.cancel");
		context.sendBroadcast(cancelIntent);
	}

	/**
	 * Finish broadcast; the sizes are fixed at 100 and 100, so a receiver that computes a ratio
	 * sees it as complete.
	 */
	private void sendFinishBroadcast(String apkName) {
		broadcastIntent = new Intent("com.notifcation.action.finish");
		broadcastIntent.putExtra("apkName", apkName);
		broadcastIntent.putExtra("fileSize", 100L);
		broadcastIntent.putExtra("downLoadFileSize", 100L);
		context.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Unlike sendCancelBroadcast, this one names the task through the apkName extra.
	 */
	private void sendCancelBroadcastForPkg(String pkg) {
		cancelIntent = new Intent("com.notifcation.action.cancel");
		cancelIntent.putExtra("apkName", pkg);
		context.sendBroadcast(cancelIntent);
	}

	interface ConfirmCallback {
		void onConfirm();
	}

	/**
	 * 添加一个下载任务
	 */
	public void enqueueDownload(String url, String apkName, String path,
			String packageName, String iconUrl, boolean autoResume, 
			DownloadFrom from, RequestCallBack<File> callback, boolean cancelPrevious)
			throws DbException {
		// With no network at all, the call only shows a toast and returns; no task is created or
		// saved.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(
					context,
					ResourceUtils.getStringId(context, "ido_netwrok_error"), Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		try {
			// Lookups and the new task both use the ".tmp" path, so an earlier task is matched
			// only while it still holds its temporary name.
			path = path + ".tmp";// 先下载成临时文件，然后校验通过后再命名为目标文件名
			DownloadTask task = findTaskByPath(path);
			if (task != null) {
				// An existing task is stopped only if it is LOADING and cancelPrevious is set, and
				// restarted only if it is CANCELLED or FAILURE; WAITING, STARTED and SUCCESS leave
				// it untouched. In that branch the callback is used only when a resume happens.
				switch (task.getState()) {
				case LOADING: {// 目前正在下载
					boolean flag = cancelPrevious;
					if (flag) {
						cancelTask(task);
					}
					break;
				}
				case CANCELLED:
				case FAILURE: {
					// 之前的下载,被取消或者失败，需要重试
					resumeDownload(task, callback);
					break;
				}
				default:
					break;
				}
			} else {
				task = new DownloadTask();
				task.setUrl(url);
				task.setAutoResume(autoResume);
				task.setApkName(apkName);
				task.setPath(path);
				task.setPackageName(packageName);
				task.setFrom(from);
				HttpHandler<File> handler;
				task.setIconUrl(iconUrl);
				// With charge URLs enabled and the marker present, the URL is split: the part
				// before the last "&" is requested by POST, and the value after the last "=" is
				// sent as the charge_info body parameter.
				if(AppConfig.CHARGE_URL_ENABLED){
					String[] arrayUrl = splitChargeUrl(url);
					if(arrayUrl!=null){			
						RequestParams params = new RequestParams();
						params.addBodyParameter("charge_info", arrayUrl[1]);
						Logger.log("下载路径是"+arrayUrl[0] + "参数是" + arrayUrl[1]);
						handler = httpUtils.download(HttpRequest.HttpMethod.POST,arrayUrl[0], path,
								params, autoResume, false, new DownloadCallback(
										task, callback));
					}else{					
						handler = httpUtils.download(url, path, autoResume, false,
								new DownloadCallback(task, callback));
					}
				}else{
					handler = httpUtils.download(url, path, autoResume, false,
							new DownloadCallback(task, callback));
				}
				task.setHandler(handler);
				task.setState(handler.getState());
				// New tasks go to the head of the list, ahead of those loaded in state order.
				tasks.add(0, task); // 添加到首部
				reportDownloadCreate(task);
				// saveBindingId writes the row and binds the generated id to the task; removeTask
				// and deleteTaskById rely on that id.
				dbUtils.saveBindingId(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure in this block reaches the caller as a DbException; other exceptions
			// are wrapped, not rethrown as they were.
			throw e instanceof DbException ? (DbException) e : new DbException(e);
		}
	}

	/**
	 * 提示用户移动网络下载
	 */
	public void showWifiWarningDialog(final ConfirmCallback callback) {
		Activity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			return;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("当前非Wifi环境，继续下载将产生流量消耗，确定继续下载？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mobileAllowed = true;
							callback.onConfirm();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mobileAllowed = false;
							sendCancelBroadcast();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 检测是否已经在列表中
	 */
	public DownloadTask findTaskByPath(String path) {
		if (tasks == null || TextUtils.isEmpty(path))
			return null;
		for (DownloadTask task : tasks) {
			if (path.equals(task.getPath())) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 从失败或者暂停中恢复下载
	 */
	public void resumeDownload(DownloadTask task, RequestCallBack<File> callback)
			throws DbException {

		if (task.getState() == HttpHandler.State.SUCCESS) {
			return;// 已经下载好的无需操作
		}
		if (task.getState() == HttpHandler.State.WAITING
				|| task.getState() == HttpHandler.State.CANCELLED
				|| task.getState() == HttpHandler.State.FAILURE
				|| task.getHandler() == null) {
			// Any old handler is cancelled first, so the task never has two requests writing to
			// the same file.
			HttpHandler<File> handler = task.getHandler();
			if (handler != null) {
				handler.cancel();
			}
			// A restart always uses a plain request to the stored URL and path, with the task's
			// autoResume flag.
			handler = httpUtils.download(task.getUrl(), task.getPath(),
					task.isAutoResume(), new DownloadCallback(task, callback));
			task.setHandler(handler);
			task.setState(handler.getState());
			dbUtils.saveOrUpdate(task);
			sendCancelAction();
		}
	}

	/**
	 * 开始所有任务
	 */
	public void startDownloadsSafely() {
		try {
			startAllDownloads();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始所有下载任务
	 */
	public void startAllDownloads() throws DbException {
		boolean isBeyondWifiConfirm = NetworkUtils.isWifiConnected(context)
				|| mobileAllowed;

		if (isBeyondWifiConfirm) {
			int count = tasks.size();
			for (int i = 0; i < count; i++) {
				DownloadTask task = tasks.get(i);

				// A failed task is skipped once its retry count is above 5, and paused tasks are
				// skipped too; every other task goes through resumeDownload, which itself ignores
				// running and finished tasks.
				if (task.getState() == HttpHandler.State.FAILURE
						&& task.getRetryCount() > 5) {
					continue;
				} else if (task.isPaused()) {
					continue;// 已暂停的任务无需重启.
				} else {
					resumeDownload(task, null);
				}
			}
			dbUtils.saveOrUpdateAll(tasks);
		} else {
			showWifiWarningDialog(new ConfirmCallback() {
				public void onConfirm() {
					try {
						startAllDownloads();// 启动所有任务
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Task ids are cast to int before comparing, and only the first match is deleted.
	 */
	public void deleteTaskById(int taskId) {
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			if ((int) tasks.get(i).getId() == taskId) {
				deleteTask(tasks.get(i));
				break;
			}
		}
	}

	/**
	 * 删除一个下载任务(要求位于当前列表中)
	 * 
	 * @param task
	 */
	public void deleteTask(DownloadTask task) {
		try {
			removeTask(task);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一个下载任务(要求位于当前列表中)
	 * 
	 * @param task
	 */
	public void removeTask(DownloadTask task) throws DbException {
		HttpHandler<File> handler = task.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// 删除下载的文件
		File file = new File(task.getPath());
		file.delete();
		tasks.remove(task);
		dbUtils.delete(task);
		notificationManager.cancel((int) task.getId());
		sendCancelBroadcastForPkg(task.getApkName());
	}

	/**
	 * 取消某个下载任务（不会从列表中移除，只会标记为cancelled）
	 * 
	 * @param task
	 */
	public void cancelTask(DownloadTask task) throws DbException {
		HttpHandler<File> handler = task.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
			task.setState(HttpHandler.State.CANCELLED);
		} else {
			task.setState(HttpHandler.State.CANCELLED);
		}
		dbUtils.saveOrUpdate(task);
		sendCancelBroadcast();
	}

	/**
	 * 取消所有下载任务
	 */
	public void cancelAllTasks() throws DbException {
		// A task with a live handler is only cancelled here, so its saved state comes from the
		// handler's own cancel callback; a task without one is set to CANCELLED directly. The
		// whole list is saved at the end.
		for (DownloadTask task : tasks) {
			HttpHandler<File> handler = task.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				task.setState(HttpHandler.State.CANCELLED);
			}
		}
		dbUtils.saveOrUpdateAll(tasks);
	}

	/**
	 * 刷新各任务的状态
	 */
	public void refreshAllTaskStates() throws DbException {
		for (DownloadTask task : tasks) {
			HttpHandler<File> handler = task.getHandler();
			if (handler != null) {
				task.setState(handler.getState());
			}
		}
		dbUtils.saveOrUpdateAll(tasks);
	}

	/**
	 * Receives the progress (1) and success (2) messages posted by DownloadCallback, and only
	 * creates the notification builder if it is missing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler eventHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			DownloadTask task = (DownloadTask) msg.obj;
			if (notificationBuilder == null) {
				notificationBuilder = new NotificationCompat.Builder(
						ApkDownloadManager.this.context);
			}
		}
	};

	/**
	 * Maps the task's source to a label for the "from" extra; WEBVIEW, DLMGR_RE and a null source
	 * send only "pkg". The finish and create reports below use the same mapping.
	 */
	public void reportDownloadStart(DownloadTask task) {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("pkg", task.packageName);
		if (task.getFrom() == DownloadFrom.BANNER)
			extras.put("from", "banner");
		else if (task.getFrom() == DownloadFrom.FRAME)
			extras.put("from", "frame");
		else if (task.getFrom() == DownloadFrom.NOTI_TAB2)
			extras.put("from", "noti_tab2");
		else if (task.getFrom() == DownloadFrom.APP_TAB2)
			extras.put("from", "app_tab2");
		else if (task.getFrom() == DownloadFrom.NOTI_TAB1)
			extras.put("from", "noti_tab1");
		else if (task.getFrom() == DownloadFrom.APP_TAB1)
			extras.put("from", "app_tab1");
		else if (task.getFrom() == DownloadFrom.FOLDER)
			extras.put("from", "folder");
		else if (task.getFrom() == DownloadFrom.EXIT_GLITTER)
			extras.put("from", "glitter");
		analytics.capture("box_download_start", extras);
	}

	public void reportDownloadFinish(DownloadTask task) {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("pkg", task.packageName);
		if (task.getFrom() == DownloadFrom.BANNER)
			extras.put("from", "banner");
		else if (task.getFrom() == DownloadFrom.FRAME)
			extras.put("from", "frame");
		else if (task.getFrom() == DownloadFrom.NOTI_TAB2)
			extras.put("from", "noti_tab2");
		else if (task.getFrom() == DownloadFrom.APP_TAB2)
			extras.put("from", "app_tab2");
		else if (task.getFrom() == DownloadFrom.NOTI_TAB1)
			extras.put("from", "noti_tab1");
		else if (task.getFrom() == DownloadFrom.APP_TAB1)
			extras.put("from", "app_tab1");
		else if (task.getFrom() == DownloadFrom.FOLDER)
			extras.put("from", "folder");
		else if (task.getFrom() == DownloadFrom.EXIT_GLITTER)
			extras.put("from", "glitter");
		analytics.capture("box_download_finish", extras);
	}

	public void reportDownloadCreate(DownloadTask task) {
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("pkg", task.packageName);
		if (task.getFrom() == DownloadFrom.BANNER)
			extras.put("from", "banner");
		else if (task.getFrom() == DownloadFrom.FRAME)
			extras.put("from", "frame");
		else if (task.getFrom() == DownloadFrom.NOTI_TAB2)
			extras.put("from", "noti_tab2");
		else if (task.getFrom() == DownloadFrom.APP_TAB2)
			extras.put("from", "app_tab2");
		else if (task.getFrom() == DownloadFrom.NOTI_TAB1)
			extras.put("from", "noti_tab1");
		else if (task.getFrom() == DownloadFrom.APP_TAB1)
			extras.put("from", "app_tab1");
		else if (task.getFrom() == DownloadFrom.FOLDER)
			extras.put("from", "folder");
		else if (task.getFrom() == DownloadFrom.EXIT_GLITTER)
			extras.put("from", "glitter");
		analytics.capture("box_download_create", extras);
	}

	/**
	 * Where a download was started; the code is passed to ApkUtils.install, and unlike the ordinal
	 * it stays fixed even if entries are reordered.
	 */
	public static enum DownloadFrom {
		FRAME(0), NOTI_TAB1(1), NOTI_TAB2(2), APP_TAB1(3), APP_TAB2(4), BANNER(5), WEBVIEW(6), FOLDER(7), EXIT_GLITTER(8), DLMGR_RE(9);

		private int code = 0;

		DownloadFrom(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * WAITING, STARTED and LOADING count as active; CANCELLED, FAILURE and SUCCESS do not.
	 */
	public boolean hasActiveTasks() {
		for (DownloadTask task : this.tasks) {
			if (task.getState() == HttpHandler.State.WAITING
					|| task.getState() == HttpHandler.State.STARTED
					|| task.getState() == HttpHandler.State.LOADING) {
				return true;
			}
		}
		return false;
	}

	public String[] splitChargeUrl(String url){
		if (!TextUtils.isEmpty(url) && url.contains(ApkDownloadManager.GP_CHARGECODE_HEADER)) {
			String[] arrayUrl = new String[2];
			int downloadUrlEnlngth = url.lastIndexOf("&");
			arrayUrl[0] = url.substring(0, downloadUrlEnlngth);
			arrayUrl[1] = url.substring(url.lastIndexOf("=") + 1);
			return arrayUrl;
		}
		return null;
	}
	private static final String GP_CHARGECODE_HEADER = "charge_info";
}
