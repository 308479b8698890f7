// Stand-in for the maker's phone-maker helpers (com.dotools.utils.DevicesUtils_HuaWei, _Oppo, _Vivo,
// _MIUI, _MeiZu): tells the maker from Build.MANUFACTURER and opens an app's page in that maker's store.
package com.dotools.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

private fun isMaker(vararg names: String) = names.any { it.equals(Build.MANUFACTURER, ignoreCase = true) }

private fun openStore(activity: Activity?, packName: String, storePackage: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packName"))
        intent.setPackage(storePackage)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

object DevicesUtils_HuaWei {
    fun isHuaWeiRom() = isMaker("HUAWEI", "HONOR")
    fun jump2HuaweiMarket(activity: Activity?, packName: String) = openStore(activity, packName, "com.huawei.appmarket")
}

object DevicesUtils_Oppo {
    fun isOppoDevice() = isMaker("OPPO")
    fun jump2OppoMarket(activity: Activity?, packName: String) = openStore(activity, packName, "com.heytap.market")
}

object DevicesUtils_Vivo {
    fun isVivoDevice() = isMaker("vivo")
    fun jump2VivoMarket(activity: Activity?, packName: String) = openStore(activity, packName, "com.bbk.appstore")
}

object DevicesUtils_MIUI {
    fun isMIUI() = isMaker("Xiaomi")
    fun jump2XiaomiMarket(activity: Activity?, packName: String) = openStore(activity, packName, "com.xiaomi.market")
}

object DevicesUtils_MeiZu {
    fun isMeizuDevice() = isMaker("Meizu")
    fun jump2MeizuMarket(activity: Activity?, packName: String) = openStore(activity, packName, "com.meizu.mstore")
}
