package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.norsalix.green.generalcocossdk.CocosBridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class WrappedCallHost {
    var wrapper: CocosBridge? = null

    /**
     * Each call starts a new scope that onDestroy never cancels.
     */
    protected fun launch(block: suspend CoroutineScope.() -> Unit) {
        CoroutineScope(Dispatchers.c()).launch(block = block)
    }

    fun onDestroy() {
        wrapper = null
    }
}
