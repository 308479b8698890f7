// Stand-in for the maker's Umeng wrapper library (com.dotools.umlibrary): hands each call on to
// Umeng's MobclickAgent (com.umeng.analytics:analytics) and logs it under the tag "UMPostUtils".
package com.dotools.umlibrary

import android.content.Context
import android.util.Log
import com.umeng.analytics.MobclickAgent

object UMPostUtils {
    private const val TAG = "UMPostUtils"
    private var granted = false

    fun init(context: Context) {
        granted = true
        Log.d(TAG, "init")
    }

    fun submitPolicyGrant(context: Context, grant: Boolean) {
        granted = grant
        Log.d(TAG, "policyGrant $grant")
    }

    fun onEvent(context: Context, eventId: String) {
        Log.d(TAG, "onEvent $eventId")
        if (granted) MobclickAgent.onEvent(context, eventId)
    }

    fun onEventMap(context: Context, eventId: String, map: Map<String, String>) {
        Log.d(TAG, "onEvent $eventId $map")
        if (granted) MobclickAgent.onEvent(context, eventId, HashMap(map))
    }

    fun onActivityResume(context: Context) {
        if (granted) MobclickAgent.onResume(context)
    }

    fun onActivityPause(context: Context) {
        if (granted) MobclickAgent.onPause(context)
    }

    fun onFragmentResume(context: Context, name: String) {
        onPageStart(name)
    }

    fun onFragmentPause(context: Context, name: String) {
        onPageEnd(name)
    }

    fun onPageStart(name: String) {
        if (granted) MobclickAgent.onPageStart(name)
    }

    fun onPageEnd(name: String) {
        if (granted) MobclickAgent.onPageEnd(name)
    }
}
