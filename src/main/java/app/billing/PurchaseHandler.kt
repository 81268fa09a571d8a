/*
 * Maps a purchase's state to store events and is shared by both billing listeners; one event is
 * sent per product in the purchase, so a purchase of two products yields two events.
 */
package app.billing

import app.events.StoreEvents
import com.android.billingclient.api.Purchase

abstract class PurchaseHandler {

    protected fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            // Only purchased items pass along the token and account id.
            Purchase.PurchaseState.PURCHASED ->
                purchase.products.forEach {
                    StoreEvents.instance.onTransactionPurchased(
                        it,
                        purchase.purchaseToken,
                        purchase.accountIdentifiers?.obfuscatedAccountId
                    )
                }

            Purchase.PurchaseState.PENDING ->
                purchase.products.forEach {
                    StoreEvents.instance.onTransactionPending(it)
                }

            else ->
                 purchase.products.forEach {
                    StoreEvents.instance.onTransactionDeferred(it)
                }
        }
    }
}
