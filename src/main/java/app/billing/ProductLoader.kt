/*
 * Turns product requests into one Play Billing product-details query and suspends until the client
 * answers.
 */
package app.billing

import app.products.ProductRequest
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails

class ProductLoader(private val billingClient: BillingClient) {

    suspend fun loadProducts(requests: List<ProductRequest>): ProductDetailsResult {
        // Each request becomes one product entry; subscribe selects SUBS and otherwise INAPP, so
        // one list may mix both types.
        val products = requests.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.productId)
                .setProductType(if (it.subscribe) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // The response code and details list come back unchecked, so callers must test them.
        return billingClient.queryProductDetails(params)
    }
}
