/*
 * Base for native call hosts: holds a wrapper that subclasses cast to their contract, runs their
 * work on the main dispatcher, and drops the wrapper on destroy.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import com.norsalix.green.generalcocossdk.CocosBridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The call hosts whose calls cast the wrapper to their contract. */
typealias NativeCallBase = WrappedCallHost<CocosBridge>

abstract class WrappedCallHost<T : CocosBridge> {
    var wrapper: T? = null

    protected fun launch(block: suspend CoroutineScope.() -> Unit) {
        // Each call creates a fresh scope with no parent job, so onDestroy does not cancel work
        // that is already launched.
        CoroutineScope(Dispatchers.Main).launch(block = block)
    }

    fun onDestroy() {
        wrapper = null
    }
}
