/*
 * Pushes download events from native code into the H5 page by loading javascript: URLs on one
 * shared X5WebView, which must be assigned to mWebView first; every call is a no-op while that
 * field is null or packageName is empty.
 */
package com.dt.h5toolbox

import android.text.TextUtils

import com.dotools.webview.x5.X5WebView

object KWebvWebInterface {

    var mWebView: X5WebView? = null

    /**
     * 从实体引用js 执行js代码
     */
    fun webInterfaceDownloadStart(packageName: String) {
        if (mWebView != null && !TextUtils.isEmpty(packageName)) {
            mWebView!!.loadUrl("javascript:sendStartMessage('" + packageName + "')")
        }
    }

    /**
     * 从实体引用js 执行js代码
     */
    fun webInterfaceDownloadSuccess(packageName: String) {
        if (mWebView != null && !TextUtils.isEmpty(packageName)) {
            mWebView!!.loadUrl("javascript:sendFinishMessage('" + packageName + "')")
        }
    }

    /**
     * 从实体引用js 执行js代码
     */
    fun webInterfaceDownloading(packageName: String, percent: Int, id: Int, type: Int) {
        if (mWebView != null && !TextUtils.isEmpty(packageName)) {
            // packageName only gates the call here; percent 40, id 7 and type 2 produce
            // setDownloadProgress(40,7,'2'), with id unquoted.
            mWebView!!.loadUrl("javascript:setDownloadProgress($percent,$id,'$type')")
        }
    }

    /**
     * 从实体引用js 执行js代码
     */
    fun webInterfaceDownloading(packageName: String, percent: Int, id: String, type: String) {
        if (mWebView != null && !TextUtils.isEmpty(packageName)) {
            // The string overload quotes id as well, e.g. setDownloadProgress(40,'7','2').
            mWebView!!.loadUrl("javascript:setDownloadProgress($percent,'$id','$type')")
        }
    }

    /**
     * 销毁WebView
     */
    fun destroyWebView() {
        if (mWebView != null) {
            mWebView!!.destroy()
            // Clearing the reference makes later event calls no-ops.
            mWebView = null
        }
    }
}
