/*
 * Lets the H5 box cancel all downloads of its own type at once, leaving other types running. A
 * null manager instance makes the call do nothing.
 */
package com.dt.h5toolbox.download

import api.download.API_DownloadMgr

object DownloadManager {
    /** Stops the downloads the H5 box started when its screen goes away. */
    fun destroy() {
        API_DownloadMgr.getInstance()?.stopAll(API_DownloadMgr.DL_TYPE.H5BOX)
    }
}
