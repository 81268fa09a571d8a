/*
 * Bridges consent calls to a CmpWrapper held in the inherited wrapper: getData answers
 * synchronously, while both updates run through launch and are skipped when the wrapper is null.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import androidx.annotation.Keep
import cmp.CmpWrapper

@Keep
object Cmp : NativeCallBase() {

    @JvmStatic
    fun getData() : String? {
        return (wrapper as CmpWrapper?)?.getData()
    }

    @JvmStatic
    fun updateChoice(choice: Boolean) {
        launch {
            (wrapper as CmpWrapper?)?.updateChoice(choice)
        }
    }

    @JvmStatic
    fun updateIdentifier(identifier: String, lock: Boolean) {
        launch {
            (wrapper as CmpWrapper?)?.updateIdentifier(identifier, lock)
        }
    }
}
