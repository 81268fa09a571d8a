/*
 * Receives purchase results from the billing client after a flow launched by BillingPurchaser and
 * turns them into store events. Ids pushed before each launch are popped one per callback, last in
 * first out.
 */
package app.billing

import app.events.StoreEvents
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import java.util.Stack

class ConsumeListener: PurchaseHandler(), PurchasesUpdatedListener {
    private val pendingProductIds = Stack<String>()

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Popped on every callback, even on success where it goes unused, so each result takes one
        // id; when none is pending, the id passed on is the text null.
        val productId = popProductId()
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach(this::handlePurchase)
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            StoreEvents.instance.onTransactionCancelled(productId.toString())
        } else {
            StoreEvents.instance.onTransactionFailed(
                productId.toString(),
                "response code is ${billingResult.responseCode}"
            )
        }
    }

    private fun popProductId() : String? {
        return when {
            pendingProductIds.isEmpty() -> null
            else -> pendingProductIds.pop()
        }
    }

    fun pushProductId(productId: String) {
        this.pendingProductIds.push(productId)
    }
}
