/*
 * Reports product queries and purchase transaction states to nsdk.store JavaScript functions, each
 * keyed by product id.
 */
package app.events

import org.json.JSONArray

internal object StoreEvents : EventBridge() {
    val instance get() = this

    fun onProductsRequested(products: JSONArray) {
        // A JSONArray is rendered as its JSON text inside a quoted string, so JavaScript receives
        // a string, not an array.
        sendEvent("nsdk.store.productsRequested", products)
    }

    fun onRequestProductsFail() {
        sendEvent("nsdk.store.requestProductsFail")
    }

    fun onTransactionCancelled(productId: String) {
        sendEvent("nsdk.store.transactionCancelled", productId)
    }

    fun onTransactionDeferred(productId: String) {
        sendEvent("nsdk.store.transactionDeferred", productId)
    }

    fun onTransactionFailed(productId: String, errorMessage: String? = null) {
        // A missing errorMessage is sent as the literal null, which keeps the argument count at
        // two.
        sendEvent("nsdk.store.transactionFailed", productId, errorMessage)
    }

    fun onTransactionPending(productId: String) {
        sendEvent("nsdk.store.transactionPending", productId)
    }

    fun onTransactionPurchased(productId: String, receipt: String, signature: String?) {
        sendEvent("nsdk.store.transactionPurchased", productId, receipt, signature)
    }
}
