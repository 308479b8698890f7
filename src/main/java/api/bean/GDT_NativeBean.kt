package api.bean

import android.view.View

import com.qq.e.ads.nativ.NativeADDataRef

/**
 * Adapts one NativeADDataRef to API_TX_NativeBean; every override forwards straight to that
 * reference and caches nothing, so each result reflects the reference at call time.
 */
class GDT_NativeBean(
    var nativeGDTDataRef: NativeADDataRef
) : API_TX_NativeBean {
    override fun getTitle(): String {
        return nativeGDTDataRef.title
    }

    override fun getDesc(): String {
        return nativeGDTDataRef.desc
    }

    override fun getIconUrl(): String {
        return nativeGDTDataRef.iconUrl
    }

    override fun getImgUrl(): String {
        return nativeGDTDataRef.imgUrl
    }

    override fun isAPP(): Boolean {
        return nativeGDTDataRef.isAPP
    }

    /**
     * Exposure and click reports pass the caller's view through unchanged, with no checks added
     * here.
     */
    override fun onExposured(view: View) {
        nativeGDTDataRef.onExposured(view)
    }

    override fun onClicked(view: View) {
        nativeGDTDataRef.onClicked(view)
    }

    /**
     * These numeric values come back exactly as the wrapped object reports them, unconverted.
     */
    override fun getAPPStatus(): Int {
        return nativeGDTDataRef.getAPPStatus()
    }

    override fun getProgress(): Int {
        return nativeGDTDataRef.getProgress()
    }

    override fun getDownloadCount(): Long {
        return nativeGDTDataRef.getDownloadCount()
    }

    override fun getAPPScore(): Int {
        return nativeGDTDataRef.getAPPScore()
    }

    override fun getAPPPrice(): Double {
        return nativeGDTDataRef.getAPPPrice()
    }

}
