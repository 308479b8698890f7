/*
 * Reads the ad switches and the splash ad order from SharedPref. getSpOrder splits a
 * comma-separated string and trims each name, so " TT, GDT" gives TT then GDT; with no setting
 * only TT is asked, and a name that is not an SMADVTypeEnum constant makes valueOf throw.
 */
package com.valvovo.flashlight

import android.content.Context
import com.dotools.switchmodel.SMADVTypeEnum
import com.valvovo.flashlight.util.SharedPref

/**
 * The app's ad switches, read from its settings; every switch is off until a setting turns it on.
 */
object ADVConstant {

    fun getAppWallOpen(context: Context): Boolean =
        SharedPref.getInstance(context).getBoolean("adv_app_wall_open", false)

    fun getMainInteractionOpen(context: Context): Boolean =
        SharedPref.getInstance(context).getBoolean("adv_main_interaction_open", false)

    fun getSpOpen(context: Context): Boolean =
        SharedPref.getInstance(context).getBoolean("adv_sp_open", false)

    /** The order in which the splash asks the ad networks, e.g. "TT,GDT". */
    fun getSpOrder(context: Context): Array<SMADVTypeEnum> =
        SharedPref.getInstance(context).getString("adv_sp_order", SMADVTypeEnum.TT.name)!!
            .split(",").map { SMADVTypeEnum.valueOf(it.trim()) }.toTypedArray()
}
