/*
 * @Keep objects with @JvmStatic methods turn store calls into static calls on an optional
 * StoreContract `wrapper`. Most calls are queued through `launch`. A null `wrapper` is either
 * ignored or reported through a StoreEvents failure callback, so the caller still gets an answer.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.events.StoreEvents
import store.StoreContract
import androidx.annotation.Keep

@Keep
@Suppress("UNUSED")
object Store : WrappedCallHost<StoreContract>() {
    @JvmStatic
    fun requestProducts(productIds: String, timeout: Int) {
        launch {
            // The failure callback also runs if `requestProducts` itself yields null, not only
            // when `wrapper` is missing.
            wrapper?.requestProducts(productIds, timeout) ?: StoreEvents.onRequestProductsFail()
        }
    }

    @JvmStatic
    fun purchase(productId: String, defaultQuantity: Boolean, userId: String?, desc: String?, paymentTransactionAnalytics: Boolean) {
        launch {
            // Failure is reported with the same `productId`, so listeners can match it to the
            // purchase they started.
            wrapper?.purchase(productId, defaultQuantity, userId, desc, paymentTransactionAnalytics) ?: StoreEvents.onTransactionFailed(productId)
        }
    }

    @JvmStatic
    fun finishTransaction(productId: String) { launch { wrapper?.finishTransaction(productId) } }

    @JvmStatic
    fun updateTransactions() { launch { wrapper?.updateTransactions() } }

    @JvmStatic
    fun setAuthToken(authToken: String) { launch { wrapper?.setAuthToken(authToken) } }
}
