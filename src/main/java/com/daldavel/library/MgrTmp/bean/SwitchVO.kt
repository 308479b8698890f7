/*
 * Serializable holder for a single notification flag, which starts out true.
 */
package com.daldavel.library.MgrTmp.bean

import java.io.Serializable

class SwitchVO : Serializable {
    var isHaveNotifcation = true

    companion object {
        private const val serialVersionUID = 1L
    }
}
