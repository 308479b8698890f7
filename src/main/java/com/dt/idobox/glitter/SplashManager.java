/*
 * Chooses and shows an exit dialog advertising one entry from the cached glitter list, limited by
 * network state, an intent flag and a per-day show count. Construction loads the cached list and
 * starts RequestExitGlitter, which may replace mGlitterData in the background and prefetch images.
 * showExitDialog checks the daily limit and lets glitterLogic pick an entry whose image is on
 * disk, rotating from the last shown position stored in GlobalConfigMgr; it then counts the show.
 * The count and last run time, in epoch seconds, persist through GlobalConfigMgr.
 */
package com.dt.idobox.glitter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.dt.idobox.bean.GlitterDataVO;
import com.dt.idobox.bean.GlitterVO;
import com.dt.idobox.bean.ToolBoxListVO;
import com.dt.idobox.bean.ToolBoxVO;
import com.dt.idobox.global.Constants;
import com.dt.idobox.global.GlobalConfigMgr;
import com.dt.idobox.utils.LayoutResIDUtils;
import com.dt.idobox.utils.NetworkUtils;
import com.dt.idobox.utils.PackageUtils;
import com.dt.idobox.utils.SerializableUtils;
import com.dt.idobox.utils.TimeUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class SplashManager {

	/**
	 * Written by the RequestExitGlitter worker and read on the caller's thread; volatile makes the
	 * new list visible without locking.
	 */
	public volatile GlitterDataVO mGlitterData = new GlitterDataVO();
	
	Gson mGson = new Gson();
	private GlitterVO mGlitterVO = new GlitterVO();
	/**
	 * Makes the daily count rise only once per manager, however often the dialog is shown.
	 */
	private boolean isExitDialogSave = false;
	private ExitDialog exitDialog;
	private File picFile = null;

	public Context context;
	/**
	 * Static, so the ids from the most recently constructed manager are used by every later ad
	 * load.
	 */
	static String sGDTAppId;
	static String sGDTNativePosID;

	public SplashManager(Context context,String appId,String nativePosId){
		this.context = context;
		sGDTAppId = appId;
		sGDTNativePosID = nativePosId;
		
		// The cache is read before the request starts, so a fresh server list cannot be
		// overwritten by the older cached one.
		initCacheData();
		requestNewGlitterList();
	}
	
	public void initCacheData() {
		mGlitterData = (GlitterDataVO) SerializableUtils.readSerializableFile(Constants.IBOXDIR, "ExitGlitterData", GlitterDataVO.class);
	}

	public void requestNewGlitterList(){
		try {
			// The thread pool executor lets the request run alongside other AsyncTasks instead of
			// queuing behind them on the serial default.
			new RequestExitGlitter(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示退出弹窗
	 * @param intent
	 * @param clickListener
	 */
	public boolean showExitDialog(Intent intent,View.OnClickListener clickListener)	{
		boolean bShowSuccess = false;
		try {
			if (NetworkUtils.isNetworkAvaialble(context)){
				if(!checkActionIsExitSplash(intent)){
					/* 同一天内：次数不超过2时显示，为3时仅在本次已保存后显示 */
					if((!checkLastSplashSameTime() || getTodaySplashRunCount(context) <= 2 || (getTodaySplashRunCount(context) != 3 || isExitDialogSave) && getTodaySplashRunCount(context) <= 3) && mGlitterData != null && mGlitterData.data != null && mGlitterData.data.glitter != null){
						exitDialog = new ExitDialog(context,LayoutResIDUtils.getStyleResIDByName(context, "ido_splash_DialogStyle"),clickListener);
						exitDialog.setCancelable(false);
						mGlitterVO = glitterLogic(mGlitterData.data.glitter);
						if(mGlitterVO != null){
							exitDialog.setGlittervo(mGlitterVO);
							exitDialog.show();
							if(!isExitDialogSave){
								saveTodaySplashRunCount(context);
								isExitDialogSave = true;
							}
							bShowSuccess = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bShowSuccess;
	}
	
	private boolean checkLastSplashSameTime() {
		if (TimeUtil.checkSameDay(System.currentTimeMillis()/1000, getLastSplashRunTime(context))){
			return true;
		}
		return false;
	}

	public void dismissExitDialog(){
		if(exitDialog != null)
			exitDialog.dismiss();
	}

	public static boolean checkActionIsExitSplash(Intent intent) {
		if (intent != null && intent.getBooleanExtra("com.dt.idobox.exitsplash_hide", false)) {
			return true;
		}
		return false;
	}
	
	private GlitterVO glitterLogic(ArrayList<GlitterVO> villains){
		if (villains == null)
		return null;

		GlitterVO data = null;
		try {
			int index = GlobalConfigMgr.getExitSplashShowIndex(context);
			// Two passes: the first scans from the entry after the stored index to the end, the
			// second wraps. Example: with 4 entries and stored index 1, the first pass checks 2
			// and 3, leaving j at 4, which wraps to a full scan from 0. An empty list yields null.
			for(int i = 0; i <= 1; i++){
				// Only the reset to -1 depends on the if; the increment always runs, so a stored
				// index at or past the last entry restarts at 0.
				if(index >= villains.size() - 1)
					index = -1;
					index++;
					int j = index;
					for(int k = index; k < villains.size(); k++){
						data = villains.get(k);	
						if(!PackageUtils.isAppInstalled(context,data.packageName) && (System.currentTimeMillis()/1000 >= data.startTime) && (System.currentTimeMillis()/1000 < TimeUtil.getNextDate(data.endTime))){
							// A gdt entry is returned once it passes the filters, but its position
							// is stored only when its ad image is already on disk.
							if(data.buttonUrl.indexOf("gdt://") == 0){
								if(data.nativeADDataRef != null && checkImageFileDownloaded(data.nativeADDataRef.getImgUrl())){
									GlobalConfigMgr.setExitSplashShowIndex(context, j);
								}
								return data;
							}else if(checkImageFileDownloaded(data.picture)){
								GlobalConfigMgr.setExitSplashShowIndex(context, j);
								return data;
							}
						}
						j++;
					}
					index = j;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	public boolean isLicenceSplash(GlitterVO splashVO){
		boolean type = false;
		
		String url = splashVO.buttonUrl;
		if(!TextUtils.isEmpty(url)){
			// An http URL qualifies with no install or time check; the other schemes need the app
			// not installed and the current second to fall from startTime up to
			// TimeUtil.getNextDate(endTime).
			if(url.indexOf("http") == 0){
				type = true;
			}else if(url.contains("download://")){
				String packageName = url.replaceAll("download://", "");
				if(!PackageUtils.isAppInstalled(context, packageName) && (System.currentTimeMillis()/1000 >= splashVO.startTime) && (System.currentTimeMillis()/1000 < TimeUtil.getNextDate(splashVO.endTime))){
					type = true;
				}
			}else if(url.contains("gdt://")){
				if(!PackageUtils.isAppInstalled(context, url) && (System.currentTimeMillis()/1000 >= splashVO.startTime) && (System.currentTimeMillis()/1000 < TimeUtil.getNextDate(splashVO.endTime))){
					type = true;
				}
			}
		}
		
		return type;
	}
	
	
	public boolean checkImageFileDownloaded(String url){
		boolean bReadyDownload = false;
		if(!TextUtils.isEmpty(url)){
			// Uses the same last-segment file name as the downloads in RequestExitGlitter and
			// IBOXGDTManager.
			String type = url.substring(url.lastIndexOf("/") + 1, url.length());
			picFile = new File(Constants.ICONDIR + type);
			if(picFile.exists()){
				bReadyDownload = true;
			}
		}
		return bReadyDownload;
	}


	public ArrayList<ToolBoxVO> getToolBoxItemDataList(ArrayList<GlitterVO> villains){
		if(villains == null)
			return null;
		ArrayList<ToolBoxVO> itemArray = new ArrayList<ToolBoxVO>();
		try {
			ToolBoxListVO vo = (ToolBoxListVO) SerializableUtils.readSerializableFile("toolSearch", context);
			if(vo != null && vo.data != null){
				for(ToolBoxVO toolvo : vo.data){
					for(GlitterVO villain : villains){
						if(toolvo.packageName.equals(getDownlaodPkg(villain.buttonUrl))){
							itemArray.add(toolvo);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemArray;
	}


	public String getDownlaodPkg(String packageName){
		String download_pkg = "";
		try {
			// A null argument throws here and is caught, giving an empty string.
			download_pkg = packageName.replaceAll("download://", "");
		} catch (Exception e) {
		}
		return download_pkg;
	}

	
	 public static void saveTodaySplashRunCount(Context context) {
		int count = 0;
		final long lastSavedTime = getLastSplashRunTime(context);
		// On a new day the count restarts: last run yesterday with count 3 stores 1.
		if (TimeUtil.checkSameDay(System.currentTimeMillis()/1000, lastSavedTime)) {
			count = getTodaySplashRunCount(context);
		}

		count++;
		GlobalConfigMgr.setTodaySplashRunCount(context, count);
		setLastSplashRunTime(context);
	}

	public static void setLastSplashRunTime(Context context ){
		long lastSplashRunTime = System.currentTimeMillis()/1000;
		GlobalConfigMgr.setLastSplashRunTime(context, lastSplashRunTime);
		
	}

	public static long getLastSplashRunTime(Context context) {
		return GlobalConfigMgr.getLastSplashRunTime(context);
	}
	
	public static int getTodaySplashRunCount(Context context) {
		return  GlobalConfigMgr.getTodaySplashRunCount(context);
	}

	public void downloadPicture(){
		// Loads the entry last chosen by showExitDialog, blocking the calling thread until done.
		ImageLoader.getInstance().loadImageSync(mGlitterVO.picture);
	}

}
