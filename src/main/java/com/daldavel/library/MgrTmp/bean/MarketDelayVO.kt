/*
 * Serializable holder for a nullable list of named entries, each with an integer delay.
 */
package com.daldavel.library.MgrTmp.bean

import java.io.Serializable
import java.util.ArrayList

class MarketDelayVO : Serializable {
    var data: ArrayList<MarketVO>? = null

    class MarketVO {
        var name: String? = null
        /**
         * Stays zero until it is assigned.
         */
        var delayTime = 0
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
