/*
 * Routes the game's store calls to Play Billing helpers that share one client, with
 * ConsumeListener serving as that client's purchase listener. The connected deferred gates the
 * calls: setup or disconnection completes it, and each suspending call waits on it first. Product
 * lookups report back through StoreEvents. Purchase, consume and transaction refresh hand off to
 * BillingPurchaser, ProductConsumer and PurchaseUpdateListener.
 */
package store

import android.app.Activity
import app.billing.BillingPurchaser
import app.billing.ConsumeListener
import app.billing.ProductConsumer
import app.billing.ProductLoader
import app.billing.PurchaseUpdateListener
import app.events.StoreEvents
import app.products.ProductRequest
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryPurchasesParams
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-app purchases on Play Billing. The client connects once; every call waits for that
 * connection, and a failed connection leaves the client to answer each call with its error.
 */
class StoreWrapper(activity: Activity) : BaseWrapper(activity), StoreContract {
    private val consumeListener = ConsumeListener()
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(consumeListener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()
    private val loader = ProductLoader(billingClient)
    private val purchaser = BillingPurchaser(activity, loader, billingClient, consumeListener)
    private val consumer = ProductConsumer(billingClient)
    /**
     * Completes at most once; a later disconnection finds it already complete and changes nothing.
     */
    private val connected = CompletableDeferred<Unit>()

    /**
     * Kept for the session; nothing here verifies receipts with a server.
     */
    private var authToken: String? = null

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                connected.complete(Unit)
            }

            override fun onBillingServiceDisconnected() {
                connected.complete(Unit)
            }
        })
    }

    /**
     * timeout is in seconds; passing it, or malformed ids, answers requestProductsFail.
     */
    override suspend fun requestProducts(productIds: String, timeout: Int) {
        // Exceptions become null, joining a timeout on the same failure path.
        val result = runCatching {
            // A timeout of 5 allows at most 5,000 ms for parsing, connecting and the query
            // together; expiry yields null.
            withTimeoutOrNull(timeout * 1000L) {
                // Parsed before the wait, so malformed ids fail at once without waiting for the
                // connection.
                val ids = JSONArray(productIds)
                connected.await()
                // Every id is queried as a one-time product.
                loader.loadProducts((0 until ids.length()).map { ProductRequest(false, ids.getString(it)) })
            }
        }.getOrNull()
        val details = result?.productDetailsList
        // Fails on a null result, any non-OK code, or a null details list; an empty list still
        // succeeds with an empty array.
        if (result?.billingResult?.responseCode != BillingResponseCode.OK || details == null) {
            StoreEvents.onRequestProductsFail()
            return
        }
        val products = JSONArray()
        details.forEach {
            // offer is null for products without a one-time offer, and JSONObject.put with null
            // removes the key, so such entries carry no price fields.
            val offer = it.oneTimePurchaseOfferDetails
            products.put(
                JSONObject()
                    .put("productId", it.productId)
                    .put("title", it.title)
                    .put("description", it.description)
                    .put("price", offer?.formattedPrice)
                    .put("priceAmountMicros", offer?.priceAmountMicros)
                    .put("currencyCode", offer?.priceCurrencyCode)
            )
        }
        StoreEvents.onProductsRequested(products)
    }

    override suspend fun purchase(
        productId: String,
        defaultQuantity: Boolean,
        userId: String?,
        desc: String?,
        paymentTransactionAnalytics: Boolean
    ) {
        connected.await()
        purchaser.launchPurchase(false, productId, userId)
    }

    override suspend fun finishTransaction(productId: String) {
        connected.await()
        consumer.consumeProduct(productId)
    }

    override suspend fun updateTransactions() {
        connected.await()
        // Only one-time purchases are queried. Results go to a new PurchaseUpdateListener rather
        // than back to the caller, which returns before they arrive.
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        billingClient.queryPurchasesAsync(params, PurchaseUpdateListener())
    }

    override fun setAuthToken(authToken: String) {
        this.authToken = authToken
    }

    override fun onDestroy() {
        // Ends the billing connection before the Store call host is torn down.
        billingClient.endConnection()
        Store.onDestroy()
    }
}
