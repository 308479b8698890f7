/*
 * Serves as the JavaScript bridge for an H5 app-box page. The page calls the annotated methods to
 * read device and install data, record a shortcut-icon request, open links and request app
 * downloads. A download request first launches the app if it is already installed. Otherwise it
 * reuses a valid cached APK under the download directory, or hands the URL to the download manager
 * with a callback, falling back to the browser. Both download overloads share one per-second click
 * throttle, and icon requests are kept in a companion field shared by all instances.
 */
package com.dt.h5toolbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface

import api.download.API_DownloadMgr

import com.dotools.utils.DevicesUtils_HuaWei
import com.dotools.utils.DevicesUtils_MIUI
import com.dotools.utils.DevicesUtils_MeiZu
import com.dotools.utils.DevicesUtils_Oppo
import com.dotools.utils.DevicesUtils_Vivo
import com.dotools.utils.NetWorkUtils
import com.dotools.utils.PackageUtils
import com.dt.h5toolbox.bean.CIconBean
import com.dt.h5toolbox.download.DownloadCallBack
import com.dt.h5toolbox.global.Constants
import com.dt.h5toolbox.global.SharedPre
import com.dt.h5toolbox.utils.JsonUtils
import com.dt.h5toolbox.utils.Utils
import com.lidroid.xutils.exception.DbException

import java.io.File

class KWebvJSInterface {

    private var mContext: Context? = null
    private var mActivity: Activity? = null
    private var downloadPath: String? = null
    /**
     * Last accepted download click, in whole seconds since the epoch; it starts at 0, so the first
     * click always passes the throttle.
     */
    var lastClickDownloadTime = 0L

    companion object {
        /**
         * Set by isCreate and shared across all instances; it holds the last accepted request
         * until it is reassigned.
         */
        var cIconBean: CIconBean? = null
    }

    /**
     * This constructor leaves mActivity and downloadPath unset, so the install and download paths
     * that use them expect the two-argument constructor.
     */
    constructor(context: Context) {
        mContext = context
    }

    constructor(context: Context, act: Activity) {
        mContext = context
        mActivity = act
        downloadPath = Constants.DOWNDIR
    }

    @JavascriptInterface
    fun uploadInfo(): String? {
        // Exceptions are swallowed and reported to the page as null.
        try {
            return Utils.uploadInfo(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JavascriptInterface
    fun getDatas(): String? {
        var result: String? = null
        try {
            result = Utils.uploadXGInfo(mContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    @JavascriptInterface
    fun isCreate(name: String, url: String, open: Int, icon: String, webviewId: String?) {
        try {
            // When the page passes no id, one is derived from the url with Utils.getSHA256StrJava,
            // so the same url always yields the same id.
            var id = webviewId
            if (TextUtils.isEmpty(id)) {
                id = Utils.getSHA256StrJava(url)
            }
            // Skips the request when the id equals the value stored by SharedPre.getCreateIconUrl;
            // a null mContext throws here and lands in the catch below.
            if (id == SharedPre.getCreateIconUrl(mContext!!)) {
                return
            }
            // A fresh bean replaces any earlier pending request.
            cIconBean = CIconBean()
            cIconBean!!.icon = icon
            cIconBean!!.id = id
            cIconBean!!.name = name
            cIconBean!!.open = open
            cIconBean!!.url = url

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JavascriptInterface
    fun moreOpen(more_url: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity; a bad URL
            // or a missing handler is caught and ignored.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(more_url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JavascriptInterface
    @Throws(DbException::class)
    fun download(url: String, versionCode: String, packName: String, id: Int, type: Int, appName: String, icon: String) {
        // Throttle in whole seconds by integer division: with the last click at 100 s, a call at
        // 100999 ms gives 100 - 100 = 0 and is dropped, while one at 101000 ms gives 1 and
        // proceeds.
        if (System.currentTimeMillis() / 1000 - lastClickDownloadTime < 1) {
            return
        }
        lastClickDownloadTime = System.currentTimeMillis() / 1000
        // An installed package is launched instead of downloaded, whatever the url.
        if (!TextUtils.isEmpty(packName) && PackageUtils.isPkgInstalled(mContext, packName)) {
            PackageUtils.startupApp(mContext, packName)
            return
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(packName)) {
            // The cached file name combines package and version, e.g. com.a.b and 12 give
            // com.a.b_12.apk, so a new version never reuses an older file.
            val apkName = packName + "_" + versionCode + ".apk"
            val apkpath = downloadPath + apkName
            val apkFile = File(apkpath)
            if (apkFile.exists()) {
                try {
                    // A cached APK that fails validation, or throws while being checked, is
                    // deleted and fetched again; a valid one goes straight to install through
                    // mActivity.
                    if (PackageUtils.checkApkValidity(mContext, apkFile.absolutePath)) {
                        PackageUtils.installAppFroResult(mActivity, apkFile.absolutePath)
                    } else {
                        apkFile.delete()
                        downloadApk(url, appName, packName, apkpath, id, type, icon)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    apkFile.delete()
                    downloadApk(url, appName, packName, apkpath, id, type, icon)
                }

            } else {
                downloadApk(url, appName, packName, apkpath, id, type, icon)
            }
        }
    }

    @JavascriptInterface
    @Throws(DbException::class)
    fun download(url: String, versionCode: String, packName: String, id: String, appName: String, icon: String, type: String, isDiversion: Boolean) {
        // Same flow as the seven-argument overload, but id and type are strings and a diversion
        // request can bypass downloading; the throttle timestamp is shared with that overload.
        if (System.currentTimeMillis() / 1000 - lastClickDownloadTime < 1) {
            return
        }
        lastClickDownloadTime = System.currentTimeMillis() / 1000
        if (!TextUtils.isEmpty(packName) && PackageUtils.isPkgInstalled(mContext, packName)) {
            PackageUtils.startupApp(mContext, packName)
            return
        }
        // The request goes to a device app market only when isDiversion is true and type is
        // exactly DIVERSION; the install check above still runs first.
        if (isDiversion && "DIVERSION" == type) { // 分流跳转到大应用市区下载
            jumpBigMarket(packName)
            return
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(packName)) {
            val apkName = packName + "_" + versionCode + ".apk"
            val apkpath = downloadPath + apkName
            val apkFile = File(apkpath)
            if (apkFile.exists()) {

                try {
                    if (PackageUtils.checkApkValidity(mContext, apkFile.absolutePath)) {
                        PackageUtils.installAppFroResult(mActivity, apkFile.absolutePath)
                    } else {
                        apkFile.delete()
                        downloadApk(url, appName, packName, apkpath, id, type, icon)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    apkFile.delete()
                    downloadApk(url, appName, packName, apkpath, id, type, icon)
                }

            } else {
                downloadApk(url, appName, packName, apkpath, id, type, icon)
            }
        }
    }

    /** 调取大应用市场  */
    fun jumpBigMarket(packName: String) {
        // Vendor checks are tried in a fixed order, and the first match opens its market for
        // packName; if none matches, nothing happens and the page gets no feedback.
        if (DevicesUtils_HuaWei.isHuaWeiRom()) {
            DevicesUtils_HuaWei.jump2HuaweiMarket(mActivity, packName)
            return
        }
        if (DevicesUtils_Oppo.isOppoDevice()) {
            DevicesUtils_Oppo.jump2OppoMarket(mActivity, packName)
            return
        }
        if (DevicesUtils_Vivo.isVivoDevice()) {
            DevicesUtils_Vivo.jump2VivoMarket(mActivity, packName)
            return
        }
        if (DevicesUtils_MIUI.isMIUI()) {
            DevicesUtils_MIUI.jump2XiaomiMarket(mActivity, packName)
            return
        }
        if (DevicesUtils_MeiZu.isMeizuDevice()) {
            DevicesUtils_MeiZu.jump2MeizuMarket(mActivity, packName)
            return
        }
    }

    @Throws(DbException::class)
    private fun downloadApk(url: String, appName: String, packName: String, downloadPath: String, id: Int, type: Int, icon: String) {
        // The downloadPath parameter is the full APK file path, shadowing the directory field;
        // without a download manager instance the url is opened in a browser instead.
        if (API_DownloadMgr.getInstance() != null) {
            val back = DownloadCallBack(url, packName, downloadPath, mContext, id, type)
            API_DownloadMgr.getInstance().addNewDownload(url, appName, downloadPath, packName, icon, true, back, API_DownloadMgr.DL_TYPE.H5BOX, mContext, mActivity)
        } else {
            NetWorkUtils.startBrowserByRI(mContext, url)
        }
    }

    @Throws(DbException::class)
    private fun downloadApk(url: String, appName: String, packName: String, downloadPath: String, id: String, type: String, icon: String) {
        // Mirrors the integer overload, passing the string id and type to DownloadCallBack.
        if (API_DownloadMgr.getInstance() != null) {
            val back = DownloadCallBack(url, packName, downloadPath, mContext, id, type)
            API_DownloadMgr.getInstance().addNewDownload(url, appName, downloadPath, packName, icon, true, back, API_DownloadMgr.DL_TYPE.H5BOX, mContext, mActivity)
        } else {
            NetWorkUtils.startBrowserByRI(mContext, url)
        }
    }

    @JavascriptInterface
    fun getAppList(): String? {
        val packageNames = PackageUtils.getAllInstallAppPackageName(mContext)
        // An empty or null list is reported to the page as null rather than as an empty JSON
        // array.
        if (packageNames != null && !packageNames.isEmpty()) {
            return JsonUtils.toJson(packageNames)
        } else {
            return null
        }

    }

    @JavascriptInterface
    fun sendMessage(message: String) {

    }
}
