/*
 * Fetches a list of carousel entries over the network and shows one entry at a time, either on a
 * button (entries with adType "button") or on an image (adType "icon"). giftExecute starts the
 * request with this class as the response listener, and OnSucessExecuteListener stores the list
 * and notifies the OnGiftListener. After that, showBtn and showGif can be called with a code. Each
 * show writes the entry's url and open type into view tags, reports show and click events through
 * UMPostUtils, and advances an index stored in GFConfig so the next call shows the next entry. In
 * the calculator package, events use separate names and the key "index" instead of the code.
 */
package com.ralrotro.two.box

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView

import api.global.X5WebViewActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dotools.umlibrary.UMPostUtils
import com.dotools.utils.NetWorkUtils
import com.dotools.utils.PackageUtils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements GFHttpUtils.OnResponseListener so that the request started in giftExecute reports
 * back through OnSucessExecuteListener or onFaileExecutedListener.
 */
internal class GiftManager(private val mContext: Context) : GFHttpUtils.OnResponseListener {
    /**
     * Year-month-day formatter used only to stamp the payload strings of show and click events.
     */
    private val simpleDateFormat: SimpleDateFormat
    private var onGiftListener: OnGiftListener? = null
    /**
     * Stays null until OnSucessExecuteListener receives a non-empty list. showBtn dereferences it
     * with !!, so it should run only after loadDataSuccess.
     */
    private var boxBeens: List<GFCarouselBean>? = null
    /**
     * Read once in init and appended to every event payload.
     */
    private var versionName: String? = null
    /**
     * Index of the entry last shown on the button and on the image, returned by the gte getters
     * and reset to 0 by giftExecute.
     */
    private var nowBtnShowIndex = 0
    private var nowGifShowIndex = 0
    /**
     * Set on every giftExecute call and stays false until the first one. It selects the calculator
     * event names and the "index" map key.
     */
    private var isCalculator = false
    protected fun setOnGiftListener(onListener: OnGiftListener) {
        onGiftListener = onListener
    }

    /**
     * Without network it reports showGiftFailed and makes no request, so no data callback follows.
     */
    protected fun giftExecute() {
        //区分计算器包名日志
        isCalculator = mContext.packageName == "com.valvovo.calculators"
        if (!NetworkUtils.isNetworkAvaialble(mContext)) {
            if (onGiftListener != null) {
                onGiftListener!!.showGiftFailed()
            }
            return
        }
        // The static show flags are cleared first and become true again only when a show succeeds
        // in this round (button shown, or image loaded).
        GFHttpUtils.isAccountShow = false
        GFHttpUtils.isLiCaiShow = false
        nowBtnShowIndex = 0
        nowGifShowIndex = 0
        var httpUtils = GFHttpUtils(mContext)
        httpUtils.setOnResponseListener(this)
        httpUtils.getData()
    }

    //通过返回的List<GFCarouselBean>显示理财通信息
    protected fun showBtn(code: String, button: Button) {
        //通过code循环获取理财通的信息对象
        var boxCarouselBean: GFCarouselBean? = null
        // Keeps the last entry whose code matches and whose adType is "button", so when several
        // match, the later one in the list wins.
        for (j in 0 until boxBeens!!.size) {
            val number = boxBeens!!.indices.filter { boxBeens!![it].code == code }
            for (i in number) {
                if (boxBeens!![i].adType == "button") {
                    boxCarouselBean = boxBeens!![i]
                }
            }
        }
        if (boxCarouselBean != null) {
            //顺次轮播
            button.visibility = View.VISIBLE
            var index = 0
            // A stored index past the end of cons falls back to 0 and is saved. For example, with
            // 3 entries a stored 3 shows entry 0, while a stored 1 shows entry 1.
            if (boxCarouselBean.cons!!.size <= GFConfig.getListBtn(mContext)) {
                GFConfig.setListBtn(mContext, index)
            } else {
                index = GFConfig.getListBtn(mContext)
            }
            nowBtnShowIndex = index
            // The url and open type are kept in view tags, and the click handler reads them back
            // from the clicked view.
            button.setTag(R.string.type_h5url, boxCarouselBean.cons!![index].h5url)
            button.setTag(R.string.type_opentype, boxCarouselBean.cons!![index].openType)
            val date = Date()
            var map = HashMap<String, String>()
            val dateResult = simpleDateFormat.format(date)
            if (isCalculator) {
                //区分（计算器）日志相关
                map = HashMap()
                // The payload has the form index|date|version|url, so index 2 gives
                // "2|<date>|<version>|<url>".
                map["index"] = index.toString() + "|" + dateResult + "|" + versionName + "|" + boxCarouselBean.cons!![index].h5url
                UMPostUtils.onEventMap(mContext, "h_show00", map)
            } else {
                map[code] = index.toString() + "|" + dateResult + "|" + versionName + "|" + boxCarouselBean.cons!![index].h5url
                //区别上报理财通
                UMPostUtils.onEventMap(mContext, "h_show", map)
            }
            // The listener captures this call's index and code, reports the click first, then
            // opens the url with isgif false.
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val h5url = v.getTag(R.string.type_h5url) as String
                    val opentype = v.getTag(R.string.type_opentype) as String
                    onPostCLICK(code, h5url, index.toString(), true)
                    openUrl(h5url, opentype, false)
                }
            })
            GFHttpUtils.isLiCaiShow = true
            //轮播增加
            carouselList(boxCarouselBean.cons!!.size, true)
        } else if (onGiftListener != null) {
            // No matching button entry is handled like a fetch failure: h_pullfailed is logged and
            // loadDataFailed is called.
            onFaileExecutedListener()
        }
    }

    //通过返回的List<GFCarouselBean>显示每日福利
    protected fun showGif(code: String, imageView: ImageView) {
        // Returns without any callback while no data has been loaded.
        if (boxBeens == null) {
            return
        }
        var boxCarouselBean: GFCarouselBean? = null
        for (i in 0 until boxBeens!!.size) {
            //通过code循环获取指定的对象
            val indexs = boxBeens!!.indices.filter { boxBeens!![it].code == code }
            for (i in indexs) {
                if (boxBeens!![i].adType == "icon") {
                    boxCarouselBean = boxBeens!![i]
                }
            }
        }
        if (boxCarouselBean != null) {
            //区别（计算器）日志相关
            if (isCalculator) {
                //图片加载成功（计算器）
                UMPostUtils.onEvent(mContext, "h_pullsucceed01")
            }
            // Uses the same wrap-around rule as showBtn, but with its own stored index from
            // getListGif.
            var index = 0
            if (boxCarouselBean.cons!!.size <= GFConfig.getListGif(mContext)) {
                GFConfig.setListGif(mContext, index)
            } else {
                index = GFConfig.getListGif(mContext)
            }
            nowGifShowIndex = index
            imageView.visibility = View.VISIBLE
            imageView.setTag(R.string.type_h5url, boxCarouselBean.cons!![index].h5url)
            imageView.setTag(R.string.type_opentype, boxCarouselBean.cons!![index].openType)
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val opentype = v.getTag(R.string.type_opentype) as String
                    val h5url = v.getTag(R.string.type_h5url) as String
                    onPostCLICK(code, h5url, index.toString(), false)
                    openUrl(h5url, opentype, true)
                }
            })
            // Entries with isgif 1 load directly. Other entries whose path ends in "gif" are
            // hidden and reported as failed instead of loaded.
            if (boxCarouselBean.cons!![index]!!.isgif == 1) {
                Glide.with(mContext).load(boxCarouselBean.cons!![index]!!.iconPath).listener(object : RequestListener<Drawable> {
                    // Returning false leaves Glide's own handling of the target in place after the
                    // failure is reported.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        //图片加载失败
                        UMPostUtils.onEvent(mContext, "h_pullfailed")
                        if (onGiftListener != null) {
                            onGiftListener!!.showGiftFailed()
                        }
                        GFHttpUtils.isAccountShow = false
                        return false
                    }

                    // For images, the show event and the index advance happen only once the image
                    // has actually loaded.
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        //上报数据
                        onPostShow(code, boxCarouselBean.cons!![index]!!.iconPath, index.toString())
                        //轮播增加
                        carouselList(boxCarouselBean.cons!!.size, false)
                        GFHttpUtils.isAccountShow = true
                        return false
                    }
                }).into(imageView)
            } else {
                //不能为GIF格式图片处理的情况
                if (boxCarouselBean.cons!![index]!!.iconPath.endsWith("gif")) {
                    //不展示
                    imageView.visibility = View.GONE
                    //图片加载失败
                    UMPostUtils.onEvent(mContext, "h_pullfailed")
                    if (onGiftListener != null) {
                        onGiftListener!!.showGiftFailed()
                    }
                } else if (boxCarouselBean.cons!![index] == null) {
                    //不展示
                    imageView.visibility = View.GONE
                    //图片加载失败
                    UMPostUtils.onEvent(mContext, "h_pullfailed")
                    if (onGiftListener != null) {
                        onGiftListener!!.showGiftFailed()
                    }
                } else {
                    // Same listener as in the isgif branch, used for non-GIF paths.
                    Glide.with(mContext).load(boxCarouselBean.cons!![index]!!.iconPath).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            //图片加载失败
                            UMPostUtils.onEvent(mContext, "h_pullfailed")
                            if (onGiftListener != null) {
                                onGiftListener!!.showGiftFailed()
                            }
                            GFHttpUtils.isAccountShow = false
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            //上报数据
                            onPostShow(code, boxCarouselBean.cons!![index]!!.iconPath, index.toString())
                            //轮播增加
                            carouselList(boxCarouselBean.cons!!.size, false)
                            GFHttpUtils.isAccountShow = true
                            return false
                        }
                    }).into(imageView)
                }
            }
        } else if (onGiftListener != null) {
            onFaileExecutedListener()
        }
    }

    //轮播增加
    private fun carouselList(listNum: Int, isLiCai: Boolean) {
        // Advances the stored index by one and wraps at listNum. With listNum 3, a stored 2
        // becomes 0 and a stored 0 becomes 1. isLiCai picks the button counter rather than the
        // image counter.
        if (isLiCai) {
            val currentNum = GFConfig.getListBtn(mContext) + 1
            if (currentNum >= listNum) {
                GFConfig.setListBtn(mContext, 0)
            } else {
                GFConfig.setListBtn(mContext, currentNum)
            }
        } else {
            val currentNum = GFConfig.getListGif(mContext) + 1
            if (currentNum >= listNum) {
                GFConfig.setListGif(mContext, 0)
            } else {
                GFConfig.setListGif(mContext, currentNum)
            }
        }
    }

    protected fun gteNowGifShowIndex(): Int {
        return nowGifShowIndex
    }

    protected fun gteNowBtnShowIndex(): Int {
        return nowBtnShowIndex
    }

    /**
     * Called by GFHttpUtils when a fetch fails, and also directly by showBtn and showGif when no
     * entry matches the code.
     */
    override fun onFaileExecutedListener() {
        //获取数据失败
        UMPostUtils.onEvent(mContext, "h_pullfailed")
        if (onGiftListener != null) {
            onGiftListener!!.loadDataFailed()
        }
    }

    /**
     * A null or empty list counts as failure and leaves boxBeens unchanged, so data from an
     * earlier successful fetch stays in use.
     */
    override fun OnSucessExecuteListener(boxCarouselBeen: List<GFCarouselBean>?) {
        if (boxCarouselBeen == null || boxCarouselBeen.isEmpty()) {
            //数据获取失败
            UMPostUtils.onEvent(mContext, "h_pullfailed")
            if (onGiftListener != null) {
                onGiftListener!!.loadDataFailed()
            }
            return
        }
        boxBeens = boxCarouselBeen
        if (isCalculator) {
            //数据获取成功（计算器）
            UMPostUtils.onEvent(mContext, "h_pullsucceed00")
        } else {
            //数据获取成功
            UMPostUtils.onEvent(mContext, "h_pullsucceed")
        }
        if (onGiftListener != null) {
            onGiftListener!!.loadDataSuccess()
        }
    }

    //打开链接
    private fun openUrl(url: String, type: String, isgif: Boolean) {
        // "browser" opens an external browser and "webview" opens X5WebViewActivity. Any other
        // type does nothing. In calculator mode, the webview gets the tag "calculate01" for the
        // image or "calculate00" for the button. Exceptions thrown while opening are reported as
        // showGiftFailed.
        try {
            if ("browser" == type) {
                NetWorkUtils.startBrowserByRI(mContext, url)
            } else if ("webview" == type) {
                if (isCalculator) {
                    //区分（计算器）日志相关
                    if (isgif) {
                        X5WebViewActivity.startX5WebViewActivityTwo(mContext, url, "calculate01")
                    } else {
                        X5WebViewActivity.startX5WebViewActivityTwo(mContext, url, "calculate00")
                    }
                } else {
                    X5WebViewActivity.startX5WebViewActivityTwo(mContext, url)
                }
            }
        } catch (e: Exception) {
            if (onGiftListener != null) {
                onGiftListener!!.showGiftFailed()
            }
        }
    }

    //日志（展示）
    private fun onPostShow(code: String, url: String, index: String) {
        // The payload is index, a space, then |date|version|url. Calculator mode sends h_show01
        // under key "index", and otherwise h_show is sent under the code.
        val date = Date()
        val map = HashMap<String, String>()
        val dateResult = simpleDateFormat.format(date)
        if (isCalculator) {
            map["index"] = "$index |$dateResult|$versionName|$url"
            UMPostUtils.onEventMap(mContext, "h_show01", map)
        } else {
            map[code] = "$index |$dateResult|$versionName|$url"
            UMPostUtils.onEventMap(mContext, "h_show", map)
        }
    }

    //日志（点击）
    private fun onPostCLICK(code: String, url: String, index: String, isLiCai: Boolean) {
        // In calculator mode, button clicks go to h_click00 and image clicks to h_click01 under
        // key "index". Otherwise both go to h_click keyed by code.
        val map = HashMap<String, String>()
        val date = Date()
        val dateResult = simpleDateFormat.format(date)
        if (isCalculator) {
            map["index"] = "$index|$dateResult|$versionName|$url"
            if (isLiCai)
                UMPostUtils.onEventMap(mContext, "h_click00", map)
            else
                UMPostUtils.onEventMap(mContext, "h_click01", map)
        } else {
            map[code] = "$index|$dateResult|$versionName|$url"
            UMPostUtils.onEventMap(mContext, "h_click", map)
        }
    }

    /**
     * Callbacks for the host: loadDataSuccess and loadDataFailed follow the fetch, while
     * showGiftFailed covers network, image and url-opening problems.
     */
    protected interface OnGiftListener {
        fun showGiftSuccess() //获取图片、图标成功

        fun showGiftFailed() //获取图片、图标失败

        fun loadDataSuccess() //获取数据成功

        fun loadDataFailed() //获取数据失败
    }

    /**
     * Runs once at construction, so versionName reflects the installed package at that time.
     */
    init {
        simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        versionName = PackageUtils.getVersionName(mContext, mContext.packageName)
    }
}
