/*
 * Consumes an owned one-time product so it can be bought again. consumeProduct queries the user's
 * in-app purchases off the main thread, then finds the first purchase that lists the given id and
 * consumes it by its token. A failed query is reported as a custom event carrying the client's
 * debug message.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.norsalix.green.generalcocossdk.SdkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ProductConsumer(private val billingClient: BillingClient) {

    suspend fun consumeProduct(productId: String) {
        val queryPurchases = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val purchasesResult = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(queryPurchases)
        }
        if (purchasesResult.billingResult.responseCode == BillingResponseCode.OK) {
            purchasesResult.purchasesList.consumeIfOwned(productId)
        } else {
            SdkActivity.sendCustomEvent("FAILED_TO_CONSUME_PRODUCT",
                JSONObject().put("msg", purchasesResult.billingResult.debugMessage)
            )
        }
    }

    private fun List<Purchase>.consumeIfOwned(productId: String) {
        // A purchase may cover several products, so any match counts; with no owned match nothing
        // happens.
        val purchase = firstOrNull {
            it.products.any { p -> p == productId }
        } ?: return
        
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams,
            ::ignoreConsumeResult)
    }

    /**
     * The consume callback takes no action, so the outcome of consuming is not reported.
     */
    private fun ignoreConsumeResult(billingResult: BillingResult, purchaseToken: String) {}
}
