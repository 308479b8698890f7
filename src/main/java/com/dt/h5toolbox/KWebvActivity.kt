/*
 * Hosts an X5 web view that loads one fixed page, exposes a JavaScript bridge to it, and can offer
 * a home-screen shortcut dialog. The view is kept in the static sWebView and also handed to
 * KWebvWebInterface, so setup and teardown touch both. When a page finishes loading and
 * KWebvJSInterface.cIconBean holds a value, the bean is consumed and cleared, its icon is fetched,
 * and a dialog appears five seconds later unless the system back action has run meanwhile. User
 * actions and dialog outcomes are reported as analytics events through UMPostUtils.
 */
package com.dt.h5toolbox

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.dotools.umlibrary.UMPostUtils
import com.dotools.webview.x5.X5WebView
import com.dt.h5toolbox.bean.CIconBean
import com.dt.h5toolbox.download.DownloadManager
import com.dt.h5toolbox.global.SharedPre
import com.dt.h5toolbox.view.CreateIconDialog
import com.pelverix.body.About
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.BitmapCallback
import com.lzy.okgo.model.Response
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings

class KWebvActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        val JUMP_INNER_APP = 0
        /**
         * Static, so it outlives this instance; it is filled in initView and set back to null in
         * onDestroy.
         */
        var sWebView: X5WebView? = null
        val BASE_PATH = "https://wall.example:8080/#/"
        val JSNAME = "NativeInterface"
        val JUMP_FROM_NOTIFCATION = 1
    }

    /**
     * Taken from the launching intent and defaulting to JUMP_INNER_APP; it decides where the
     * settings button leads.
     */
    private var jumpType = 0
    private var mRlroot: RelativeLayout? = null
    private var mLlreflesh: LinearLayout? = null
    private var mBackImgBtn: ImageButton? = null
    private var mSettingBtn: ImageButton? = null
    /**
     * Reset to false by each alertCreateIconDialog call and set to true by onBackPressed; the
     * delayed dialog task reads it when it runs.
     */
    var stopDialog = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.h5b_main_layout)
        // Must run before initData, which dereferences sWebView with !!.
        initView()
        initData()
        intent?.let {
            jumpType = it.getIntExtra("jumpType", JUMP_INNER_APP)
            if (jumpType == JUMP_FROM_NOTIFCATION) {
                UMPostUtils.onEvent(this, "notih5box_click")
            }
        }
    }

    private fun initView() {
        mRlroot = findViewById(R.id.rl_root)
        sWebView = findViewById(R.id.x5webview)
        mLlreflesh = findViewById(R.id.ll_reflesh)
        mBackImgBtn = findViewById(R.id.ibtn_back)
        mSettingBtn = findViewById(R.id.ibtn_setting)
        mSettingBtn!!.setOnClickListener(this@KWebvActivity)
        mLlreflesh!!.setOnClickListener(this@KWebvActivity)
        mBackImgBtn!!.setOnClickListener(this@KWebvActivity)

    }

    private fun initData() {
        try {
            sWebView!!.apply {
                // Each bean is shown at most once: it is cleared right after the dialog is
                // scheduled, so later page loads do not bring it back.
                webViewClient = X5WebView.MyWebViewClient(object : X5WebView.WebViewCallBack() {
                    override fun onPageFinished() {
                        if (KWebvJSInterface.cIconBean != null) {
                            alertCreateIconDialog(KWebvJSInterface.cIconBean!!)
                            KWebvJSInterface.cIconBean = null
                        }
                    }
                })
                webChromeClient = WebChromeClient()
                // Registered before loadUrl so scripts on the first page can already reach the
                // bridge under JSNAME.
                addJavascriptInterface(KWebvJSInterface(applicationContext, this@KWebvActivity), JSNAME)
                settings.apply {
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    setAppCacheMaxSize((30 * 1024 * 1024).toLong())
                    setAllowFileAccessFromFileURLs(false)
                    setAllowUniversalAccessFromFileURLs(false)
                }
                // Gives KWebvWebInterface the same view, which onDestroy later releases through
                // destroyWebView.
                KWebvWebInterface.mWebView = this
                loadUrl(BASE_PATH)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun alertCreateIconDialog(cIconBean: CIconBean) {
        stopDialog = false
        val msg = "建议在桌面创建快捷方式，方便以后浏览<font color='#fe653c'>" + cIconBean.name + "</font>"
        // The dialog is scheduled only from onSuccess, so a failed icon download shows nothing.
        OkGo.get<Bitmap>(cIconBean.icon)
                .cacheMode(CacheMode.DEFAULT)
                .execute(object : BitmapCallback() {
                    override fun onSuccess(response: Response<Bitmap>) {
                        // The flag is checked when the 5000 ms delay ends, not when it is posted.
                        // A back press four seconds after the download still prevents the dialog.
                        Handler().postDelayed({
                            if (!stopDialog) {
                                analyDialogShow(cIconBean.url)
                                CreateIconDialog(this@KWebvActivity, R.style.dialog, msg, object : CreateIconDialog.OnCloseListener {
                                    override fun onClick(dialog: Dialog, confirm: Boolean) {
                                        // Only a confirm records the create event, stores the bean
                                        // id and dismisses; a false result leaves the dialog open.
                                        if (confirm) {
                                            analyDialogCreate(cIconBean.url)
                                            SharedPre.setCreateIconUrl(this@KWebvActivity, cIconBean.id)
                                            dialog.dismiss()
                                        }
                                    }
                                }).show()
                            }
                        }, 5000)
                    }
                })
    }

    /**
     * Sends the h5_popup event with the target url as its only parameter.
     */
    fun analyDialogShow(url: String) {
        val params: MutableMap<String, String> = HashMap()
        params["url"] = url
        UMPostUtils.onEventMap(this, "h5_popup", params)
    }

    fun analyDialogCreate(url: String) {
        val params: MutableMap<String, String> = HashMap()
        params["url"] = url
        UMPostUtils.onEventMap(this, "h5_popup_create", params)
    }

    override fun onClick(view: View?) {
        val vId = view?.id
        if (vId == R.id.ll_reflesh) {
            reload()
        } else if (vId == R.id.ibtn_back) {
            // Follows the same back-navigation rules as onBackPressed but leaves stopDialog
            // unchanged. Exceptions here are ignored.
            try {
                if (sWebView != null) {
                    if (sWebView!!.canGoBack()) {
                        sWebView!!.goBack()
                    } else {
                        super.onBackPressed()
                    }
                } else {
                    super.onBackPressed()
                }
            } catch (e: Exception) {
            }
        } else if (vId == R.id.ibtn_setting) {
            // Launched from inside the app, the button opens About; launched from a notification,
            // it starts an intent action, and any other jumpType does nothing.
            if (jumpType == JUMP_INNER_APP) {
                About.getInstance(this@KWebvActivity).jumpAboutActivity()
            } else if (jumpType == JUMP_FROM_NOTIFCATION) {
                startActivity(Intent("com.notification.setting"))
            }
        }
    }

    /**
     * Loads BASE_PATH again instead of the current page, so the web history position is lost.
     */
    private fun reload() {
        sWebView!!.loadUrl(BASE_PATH)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onFragmentResume(this, "NewH5BoxActivity")
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onFragmentPause(this, "NewH5BoxActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared view is released before the local reference is detached and destroyed.
        KWebvWebInterface.destroyWebView()
        DownloadManager.destroy()
        sWebView?.let {
            // Removes the view from its parent before destroying it, then clears the static field
            // so nothing keeps the destroyed view.
            mRlroot!!.removeView(it)
            it.destroy()
            sWebView = null
        }
    }

    override fun onBackPressed() {
        if (sWebView != null) {
            if (sWebView!!.canGoBack()) {
                sWebView!!.goBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
        // Set after either outcome, including when the activity is closing.
        stopDialog = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code, RESULT_OK and RESULT_CANCELED each log their own event, and any
        // other result code is logged as a failure.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) { //确定
                UMPostUtils.onEvent(this, "dl_install_ok")
            } else if (resultCode == Activity.RESULT_CANCELED) { //取消
                UMPostUtils.onEvent(this, "dl_install_cannel")
            } else { //失败
                UMPostUtils.onEvent(this, "dl_install_failed")
            }
        }
    }
}
