/*
 * Starts a purchase for one product. The product's details are first loaded through the loader,
 * then the billing flow is launched on the activity with those details. The product id is pushed
 * onto the ConsumeListener before launching so the later purchase callback can tell which product
 * the result belongs to. Both paths return a billing response code.
 */
package app.billing

import android.app.Activity
import app.events.StoreEvents
import app.products.ProductRequest
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

class BillingPurchaser(
    private val activity: Activity,
    private val loader: ProductLoader,
    private val billingClient: BillingClient,
    private val delegate: ConsumeListener
) {

    suspend fun launchPurchase(
        subscribe: Boolean,
        productId: String,
        obfuscatedAccountId : String?
    ): Int {
        val productRequest = ProductRequest(subscribe, productId)
        val list = listOf(productRequest)
        val result = this.loader.loadProducts(list)
        // Only the first returned details are used; a null list and an empty one both count as a
        // failed fetch, reported as a store event with an ERROR code.
        val productDetails = result.productDetailsList?.firstOrNull()

        if(productDetails == null) {
            StoreEvents.instance.onTransactionFailed(productId, "Failed to fetch product")
            return BillingClient.BillingResponseCode.ERROR
        }

        return this.launchBillingFlow(productId, productDetails, obfuscatedAccountId)
    }

    private fun launchBillingFlow(
        productId: String,
        productDetails: ProductDetails,
        obfuscatedAccountId: String?
    ): Int {
        this.delegate.pushProductId(productId)
        val detailParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()
        val paramsList = listOf(detailParams)
        val builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(paramsList)
        if (obfuscatedAccountId != null) {
            builder.setObfuscatedAccountId(obfuscatedAccountId)
        }
        val billingFlowParams = builder.build()
        return this.billingClient.launchBillingFlow(activity, billingFlowParams).responseCode
    }
}
