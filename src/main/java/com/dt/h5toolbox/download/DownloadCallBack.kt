/*
 * Forwards the download library's callbacks for one file to static methods of KWebvWebInterface,
 * keyed by package name. Progress is reduced to whole percents and sent only when the percent
 * changes. Each progress call also carries the page's id and type, in the same type (Int or
 * String) that the chosen constructor took.
 */
package com.dt.h5toolbox.download

import android.content.Context
import com.dt.h5toolbox.KWebvWebInterface
import com.lidroid.xutils.exception.HttpException
import com.lidroid.xutils.http.ResponseInfo
import com.lidroid.xutils.http.callback.RequestCallBack
import java.io.File

/** Tells the page how a download it asked for goes: start, percent (with the page's id and type), finish. */
class DownloadCallBack private constructor(private val packName: String, private val id: Any, private val type: Any) : RequestCallBack<File>() {
    /**
     * Starts at -1 so the first onLoading call always differs and is sent, even at 0%.
     */
    private var lastPercent = -1

    /**
     * url, downloadPath and context are accepted but not kept; only packName, id and type reach
     * the primary constructor.
     */
    constructor(url: String, packName: String, downloadPath: String, context: Context?, id: Int, type: Int) : this(packName, id, type)

    constructor(url: String, packName: String, downloadPath: String, context: Context?, id: String, type: String) : this(packName, id, type)

    override fun onStart() {
        KWebvWebInterface.webInterfaceDownloadStart(packName)
    }

    override fun onLoading(total: Long, current: Long, isUploading: Boolean) {
        // Long arithmetic before the cast: 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0
        // or less, as for an unknown length, reports 0.
        val percent = if (total > 0) (current * 100 / total).toInt() else 0
        if (percent == lastPercent) return
        lastPercent = percent
        // id and type always share a type, because each public constructor fixes both, so the
        // casts below match.
        if (id is Int) {
            KWebvWebInterface.webInterfaceDownloading(packName, percent, id, type as Int)
        } else {
            KWebvWebInterface.webInterfaceDownloading(packName, percent, id as String, type as String)
        }
    }

    override fun onSuccess(responseInfo: ResponseInfo<File>) {
        KWebvWebInterface.webInterfaceDownloadSuccess(packName)
    }

    override fun onFailure(error: HttpException, msg: String?) {
    }
}
