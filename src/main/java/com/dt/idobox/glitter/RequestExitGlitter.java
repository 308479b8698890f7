/*
 * Fetches the exit-splash list from the server on a worker thread. When the reply carries glitter
 * entries, it installs the list as the manager's shared data and writes it to the cache file. Each
 * new entry that passes isLicenceSplash and has a picture then gets its image fetched. A gdt entry
 * starts an ad load whose callback downloads the ad image, and any other entry downloads its
 * picture into the icon directory. Exceptions are printed and swallowed.
 */
package com.dt.idobox.glitter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dot.analyticsone.AnalyticsOne;
import com.dt.idobox.bean.GlitterDataVO;
import com.dt.idobox.bean.GlitterVO;
import com.dt.idobox.glitter.gdt.IBOXGDTManager;
import com.dt.idobox.global.Constants;
import com.dt.idobox.utils.FileHelper;
import com.dt.idobox.utils.HttpUtils;
import com.dt.idobox.utils.SerializableUtils;

import java.util.ArrayList;

class RequestExitGlitter extends AsyncTask<Void, Void, Void> {

	final SplashManager manager;

    RequestExitGlitter(SplashManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(Void... params) {
    	try {
    		String url = Constants.SERVER + "service/game/outGlitter.do";
			String glitterData = HttpUtils.commonGet(manager.context, url);

			// An empty response, or one without glitter entries, keeps the cached data; only a list
			// with glitter entries replaces it, whole, and is written back to the cache file.
			GlitterDataVO fresh = null;
			if(!TextUtils.isEmpty(glitterData)){
				fresh = manager.mGson.fromJson(glitterData,GlitterDataVO.class);
			}

			if (fresh != null && fresh.data != null && fresh.data.glitter != null) {
				manager.mGlitterData = fresh;
				SerializableUtils.inputSerializableFile(Constants.IBOXDIR,fresh, "ExitGlitterData");
				
				ArrayList<GlitterVO> arrayList = new ArrayList<GlitterVO>();
	    		for(GlitterVO vo : fresh.data.glitter){
					if(!manager.isLicenceSplash(vo)){
						continue;
					}
					String picture = vo.picture;
					if(!TextUtils.isEmpty(picture)){
						// isLicenceSplash rejects an empty buttonUrl, so buttonUrl is non-null
						// here.
						if(vo.buttonUrl.contains("gdt://")){ /* 广点通请求,缓存广点通对象,二次替换 */
							IBOXGDTManager ibGdtManager = new IBOXGDTManager(manager.context, vo);
							ibGdtManager.loadAD(SplashManager.sGDTAppId,SplashManager.sGDTNativePosID, 1, 1);
							AnalyticsOne.getInstance(manager.context).capture("exit_sp_gdt_pull_action");
						}else{
							// The file is named by the last path segment, for example
							// .../img/a.png is saved as a.png, which is the name
							// checkImageFileDownloaded looks for.
							String type = picture.substring(picture.lastIndexOf("/") + 1, picture.length());
							FileHelper.downFile(picture,Constants.ICONDIR, type);
						}
					}
					arrayList.add(vo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
}
