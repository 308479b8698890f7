/*
 * Singleton entry point for the H5 box. getBoxView creates and keeps the KWebView that load,
 * setSettingOnClickLinster and destory act on, so it must be called first or those calls throw on
 * the !! dereference. load records the screen size in Constants before focusing and loading the
 * view, and jump2H5Box starts KWebvActivity with the jump type.
 */
package com.dt.h5toolbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager

import com.dotools.umlibrary.UMPostUtils
import com.dt.h5toolbox.global.Constants
import com.dt.h5toolbox.utils.Utils

object Kh5elf {

    /**
     * Values passed as jumpType to jump2H5Box.
     */
    val JUMP_INNER_APP = 0
    val JUMP_FROM_NOTIFCATION = 1
    private var mBView: KWebView? = null

    init {
        // Runs once, on first access to the object.
        Utils.getIpAddress()
    }

    fun initScreenSize(activity: Activity) {
        try {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            Constants.SCREEN_WIDTH = wm.defaultDisplay.width
            Constants.SCREEN_HEIGHT = wm.defaultDisplay.height
        } catch (e: Exception) {
            // On failure, Constants keeps its previous screen sizes.
            e.printStackTrace()
        }
    }

    /**
     * 加载
     */
    fun load(activity: Activity) {
        initScreenSize(activity)
        mBView!!.isFocusable = true
        mBView!!.requestFocus()
        mBView!!.load()
    }

    fun getBoxView(activity: Activity): KWebView {
        // Each call replaces the held view, so later calls act on the newest one.
        mBView = KWebView(activity)
        return mBView as KWebView
    }

    /** 设置按钮点击监听  */
    fun setSettingOnClickLinster(listener: View.OnClickListener) {
        mBView!!.setSettingOnClickListener(listener)
    }

    /**
     * 释放资源
     */
    fun destory() {
        if (mBView != null) {
            mBView!!.destory()
            mBView = null
        }
    }


    fun onStartView() {
        UMPostUtils.onPageStart("NewH5BoxView")
    }

    fun onEndView() {
        UMPostUtils.onPageEnd("NewH5BoxView")
    }

    /**
     * @param jumpType 跳转类型 0 = 应用内打开  1 = 从通知栏打开
     */
    fun jump2H5Box(context: Context, jumpType: Int) {
        val intent = Intent(context, KWebvActivity::class.java)
        intent.putExtra("jumpType", jumpType)
        // NEW_TASK lets a non-Activity context, such as one used from a notification, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

}
