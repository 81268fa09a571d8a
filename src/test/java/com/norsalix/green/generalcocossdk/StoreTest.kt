/*
 * Exercises the JS-facing Store calls on a device with no Play Billing, then feeds billing results
 * straight into ConsumeListener and PurchaseUpdateListener and checks which nsdk.store callback
 * each result turns into. The product id in a callback comes from pushProductId, so the cancelled
 * and failed updates still name "gems" although they carry no purchases.
 */
package com.norsalix.green.generalcocossdk

import app.billing.ConsumeListener
import app.billing.PurchaseUpdateListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest : AppTest() {
    /**
     * A BillingResult with only a response code, which is all the listeners here read.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /**
     * The token embeds the state, so each purchase is distinct. Billing reads purchaseState 1 as
     * purchased and 4 as pending, and the test expects transactionPurchased and transactionPending
     * for them.
     */
    private fun purchase(state: Int) = Purchase(
        """{"productId":"coins","purchaseToken":"token-$state","purchaseState":$state,"obfuscatedAccountId":"player-1"}""",
        "signature"
    )

    @Test
    fun storeCallsAnswerAsADeviceWithoutPlayBilling() {
        launch()
        // With no billing client the product request is answered with requestProductsFail.
        Store.requestProducts("""["coins"]""", 5)
        js("nsdk.store.requestProductsFail()")
        Store.purchase("coins", true, "player-1", null, false)
        js("""nsdk.store.transactionFailed("coins","Failed to fetch product")""")
        Store.finishTransaction("coins")
        // Finishing a transaction that can't be consumed reports FAILED_TO_CONSUME_PRODUCT to the
        // tracker.
        form("FAILED_TO_CONSUME_PRODUCT")
        // These two calls only have to return without throwing.
        Store.setAuthToken("auth")
        Store.updateTransactions()
    }

    @Test
    fun purchaseUpdatesAnswerTheirTransactionEvents() {
        launch()
        val listener = ConsumeListener()
        listener.pushProductId("coins")
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(1), purchase(4)))
        js("""nsdk.store.transactionPurchased("coins","token-1","player-1")""")
        js("""nsdk.store.transactionPending("coins")""")

        listener.pushProductId("gems")
        // A cancel comes with a null purchase list, so the pushed id is the only source of "gems".
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        js("""nsdk.store.transactionCancelled("gems")""")
        listener.pushProductId("gems")
        listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), null)
        // BillingResponseCode.ERROR is 6, so the message carries the numeric code.
        js("""nsdk.store.transactionFailed("gems","response code is 6")""")

        PurchaseUpdateListener().onQueryPurchasesResponse(result(BillingResponseCode.OK), mutableListOf(purchase(1)))
        // The count is 2 because the same transactionPurchased string was already recorded once by
        // the update above, and this one comes from the owned-purchase query.
        await("owned purchase") { jsCount("""nsdk.store.transactionPurchased("coins","token-1","player-1")""").takeIf { it == 2 } }
    }
}
