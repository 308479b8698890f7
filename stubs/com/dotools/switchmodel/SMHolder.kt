// Stand-in for the maker's ad switch library (com.dotools.switchmodel): a splash that shows the
// app's logo in the given container for the countdown, then reports. Ads are not rebuilt: an ad
// splash never fills, so it reports failure after the logo.
package com.dotools.switchmodel

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.dotools.switchmodel.splash.SplashViewBuilder

class SMHolder private constructor() {

    val splash = Splash()

    class Splash {
        private var builder: SplashViewBuilder? = null

        fun createSplashView(builder: SplashViewBuilder) {
            this.builder = builder
        }

        fun showSplashView() {
            val settings = builder ?: return
            builder = null // shown once; the holder keeps no activity
            val logo = ImageView(settings.activity)
            logo.setImageDrawable(settings.activity.applicationInfo.loadIcon(settings.activity.packageManager))
            settings.viewGroup?.addView(logo, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            settings.callBack?.onShow()
            Handler(Looper.getMainLooper()).postDelayed({
                if (settings.isOnlyShowLogoMode || settings.advOrderArr.isNullOrEmpty()) settings.callBack?.onSuccess()
                else settings.callBack?.onFailed()
            }, settings.countDownDuration * 1000L)
        }
    }

    companion object {
        private val holder = SMHolder()

        fun getInstance(): SMHolder = holder
    }
}
