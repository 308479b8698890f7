/*
 * Fetches a list of switched-off ad slot names for this package, channel and version, and keeps it
 * as text in the static sSwitchStatus and in SwitchStatusStore. getKGStatus uses that text to
 * answer on or off for a slot. Control runs initSwitchState, then fetch, then the HTTP callback,
 * then JSON parsing, then Callback, then persistence and Listener. The instance methods and the
 * companion query share state only through sSwitchStatus and isRequestError. When no list is held
 * in memory or in the store, getKGStatus falls back to SwitchConfig's default.
 */
package com.daldavel.library.MgrTmp

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.a.a.a_2
import com.a.a.b.e
import com.a.a.c.c
import com.dotools.config.SwitchConfig
import com.daldavel.library.store.SwitchStatusStore
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class KGSManager(private val mContext: Context, private val mPackageName: String, private val mChannel: String, private val mVersionCode: Int) {
    private var mListener: Listener? = null

    init {
        Log.e("kotlin", "KGSManager init")
        ChannelMgr.checkMktDelay(mContext)
    }

    interface Listener {
        fun onSucess()
        fun onFailure()
        fun onResult()
    }

    interface Callback {
        fun onGetKGs(ads: Array<String>)
        fun onFailure()
    }

    fun fetch(callback: Callback) {
        // For example, package "p", channel "c" and version 3 give SERVER +
        // "?packageName=p&channel=c&version=3".
        val url = SERVER + "?packageName=" + mPackageName + "&channel=" + mChannel + "&version=" + mVersionCode
        a_2.a().a(e.b)
        a_2.a(url).a(object : c() {
            override fun onSuccess(s: String, call: Call, response: Response) {
                try {
                    val jsonObject = JSONObject(s)
                    // The response must contain a boolean "open". A missing key or a malformed
                    // "data" array throws, and that is reported through onFailure. An "open" of
                    // false is reported as success with an empty array.
                    val isOpen = jsonObject.getBoolean("open")
                    if (isOpen) {
                        val status = jsonObject.getJSONArray("data")
                        val kgs = Array<String>(status.length(), {status.getString(it)})
                        Log.e("kotlin", kgs.contentToString())
                        callback.onGetKGs(kgs)
                    } else {
                        callback.onGetKGs(arrayOf<String>())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback.onFailure()
                }
            }

            override fun onError(call: Call?, response: Response?, e: Exception?) {
                super.onError(call, response, e)
                callback.onFailure()
            }
        })

    }

    fun initSwitchState(listener: Listener) {
        mListener = listener
        initSwitchState()
    }

    fun initSwitchState() {
        Log.e("kotlin", "initSwitchState")
        fetch(object : Callback {
            override fun onGetKGs(ads: Array<String>) {
                try {
                    // contentToString never gives an empty string, since even an empty array
                    // becomes "[]". So this branch always runs, and a closed response stores "[]",
                    // which contains no slot name.
                    if (!TextUtils.isEmpty(ads.contentToString())) {
                        sSwitchStatus = ads.contentToString()
                        SwitchStatusStore.saveSwitchStatus(mContext, sSwitchStatus)
                        if (mListener != null) {
                            mListener!!.onSucess()
                            mListener!!.onResult()
                        }
                    }
                    // The error flag is cleared only after the list has been stored. That clear is
                    // what lets getKGStatus use the default-open setting when the stored list is
                    // empty.
                    setRequestError(false)
                } catch (e: Exception) {
                    mListener!!.onResult()
                    e.printStackTrace()
                }
            }

            override fun onFailure() {
                // With the flag set, getKGStatus reports every slot off whenever no list is held
                // in memory or in the store.
                setRequestError(true)
                if (mListener != null) {
                    mListener!!.onFailure()
                    mListener!!.onResult()
                }
            }
        })
    }

    companion object {
        private val TAG = KGSManager::class.java.name
        private val SERVER = "http://ctrl.switch.example:13006/server/dadata"

        /**
         * These slot names are matched as substrings of the stored list text, not as whole
         * entries.
         */
        val WJJ = "wjj"
        val GJX = "gjx"
        val TZL = "tzl"
        val TCSP = "tcsp"
        val KP = "kp"
        val XXL = "xxl"
        val GIFT = "gift"
        val WORD = "word"
        val MONEY = "money"
        val JSQYS = "jsqys"
        val WEBVIEW = "webview"
        val YYCG = "yycg"
        val ZHOULI = "zhouli"

        val TXGJ = "txgj"
        var XIONGZHANG = "xiongzhang"

        var MAP = "map"
        var sSwitchStatus = ""

        /**
         * Starts true, so until a fetch succeeds, an empty list turns every slot off.
         */
        private var isRequestError = true

        internal fun setRequestError(flag: Boolean) {
            isRequestError = flag
        }

        /**
         * The market-delay check runs first and overrides everything else. After that, a stored
         * "[kp, xxl]" gives "kp" false and "word" true. Because matching uses contains, a name
         * found inside a longer listed name is also reported off.
         */
        fun getKGStatus(adname: String, context: Context): Boolean {
            var kgStatus: Boolean
            Log.e("kotlin", "getSwitchStatus")
            if (ChannelMgr.isDelayOpenByMtk(context)) {
                Log.w(TAG, "channel:" + ChannelMgr.getUmengChannel(context) + " 延时打开")
                return false
            }
            // Fall back to the persisted switch list when none has been fetched yet
            if (TextUtils.isEmpty(sSwitchStatus)) {
                sSwitchStatus = SwitchStatusStore.getSwitchStatus(context)
            }
            if (TextUtils.isEmpty(sSwitchStatus)) {
                kgStatus = if (!isRequestError && SwitchConfig.isDefaultOpen(context)) {
                    true
                } else {
                    false
                }
            } else {
                kgStatus = if (sSwitchStatus.contains(adname)) {
                    false
                } else {
                    true
                }
            }
            Log.w(TAG, "channel:" + ChannelMgr.getUmengChannel(context) + " " + adname + ":" + kgStatus
            )
            Log.w(TAG, "isRequestError:$isRequestError $sSwitchStatus")
            return kgStatus
        }
    }

}
