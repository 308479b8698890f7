/*
 * Loads native ads for the word position through the NativeAD SDK, wraps each returned
 * NativeADDataRef in a GDT_NativeBean, and adds them to one list that getnativeGDTDataRefapplyList
 * hands out. The getter only has content after loadWordGDT has run and its listener has added
 * results. The list keeps growing across loads because nothing here removes items.
 */
package api.weather

import android.content.Context
import api.bean.API_GDT_NativeBean
import api.bean.GDT_NativeBean
import com.qq.e.ads.nativ.NativeAD
import com.qq.e.ads.nativ.NativeADDataRef
import java.util.ArrayList

class Gdt_weather : API_Gdt() {
    var nativeGDTDataRefApplyList: ArrayList<API_GDT_NativeBean>? = null


    /**
     * While no ad has arrived yet, this returns a new empty list that is not stored, so anything a
     * caller adds to it is lost.
     */
    override fun getnativeGDTDataRefapplyList(): ArrayList<API_GDT_NativeBean> =
            if (nativeGDTDataRefApplyList != null) {
                nativeGDTDataRefApplyList!!
            } else {
                ArrayList()
            }

    override fun loadWordGDT(context: Context, count: Int, callBack: API_Gdt.LoadGDTCallBack) {
        NativeAD(context, APPID, NativePosID_WORD, object : NativeAD.NativeAdListener {
            override fun onADLoaded(list: List<NativeADDataRef>?) {
                // A null or empty result skips onGDTLoadSuccessed, and so do onNoAD and the error
                // callbacks. In those cases the caller gets no callback at all.
                if (list != null && list.isNotEmpty()) {
                    if (nativeGDTDataRefApplyList == null) {
                        nativeGDTDataRefApplyList = ArrayList()
                    }
                    list.forEach {
                        val bean = GDT_NativeBean(it)
                        nativeGDTDataRefApplyList!!.add(bean)
                    }
                    callBack.onGDTLoadSuccessed()
                }
            }

            override fun onNoAD(code: Int) {
            }

            override fun onADStatusChanged(nativeADDataRef: NativeADDataRef) {
            }

            override fun onADError(nativeADDataRef: NativeADDataRef, code: Int) {
            }

        }).loadAD(count)
    }

    companion object {
        val APPID: String = "YOUR_GDT_APP_ID"
        val NativePosID_WORD: String = "YOUR_GDT_NATIVE_POS_ID"

    }


}
