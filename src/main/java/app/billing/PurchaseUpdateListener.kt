/*
 * Feeds each purchase from a successful purchases query into the shared state-to-event mapping; a
 * query with any other response code is dropped without sending an event.
 */
package app.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

class PurchaseUpdateListener: PurchaseHandler(), PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
        if(billingResult.responseCode == BillingResponseCode.OK) {
            list.forEach(this::handlePurchase)
        }
    }
}
