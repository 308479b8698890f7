/*
 * Counts started activities to detect when the app goes to the background and, on the next start
 * of a non-splash activity, launches SplashActivity again with isHotSplashIng set. The SDKs start
 * at creation only when flashlight_first is stored as true.
 */
package com.valvovo.flashlight

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.ralrotro.beautify.center.BTCApplication
import com.valvovo.flashlight.ui.SplashActivity
import com.valvovo.flashlight.util.SharedPref
import com.valvovo.flashlight.util.Utils

/**
 * Starts the third-party SDKs once the user has accepted the agreement, and shows the splash
 * again (a hot splash) when the app comes back from the background.
 */
class MyApplication : BTCApplication(), Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0
    private var inBackground = false

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        if (SharedPref.getInstance(this).getBoolean("flashlight_first", false)) {
            Utils.initThirdSdk(this)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Going from activity A to B starts B before A stops, so the count goes 1, 2, 1 and never
        // reaches zero in between.
        startedActivities++
        if (startedActivities == 1 && inBackground && activity !is SplashActivity) {
            inBackground = false
            isHotSplashIng = true
            activity.startActivity(Intent(activity, SplashActivity::class.java))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop caused by rotation leaves the flag clear, so a configuration change never counts
        // as leaving the app.
        startedActivities--
        if (startedActivities == 0 && !activity.isChangingConfigurations) {
            inBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /** True while the splash is shown over an app that came back from the background. */
        var isHotSplashIng = false
    }
}
