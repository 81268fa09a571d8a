/*
 * Declares the store calls: product lookup with a timeout, purchase, finishing a transaction,
 * refreshing transactions, and setting an auth token.
 */
package store

import com.norsalix.green.generalcocossdk.CocosBridge

interface StoreContract : CocosBridge {
    suspend fun requestProducts(productIds: String, timeout: Int)

    suspend fun purchase(productId: String, defaultQuantity: Boolean, userId: String?, desc: String?, paymentTransactionAnalytics: Boolean)

    suspend fun finishTransaction(productId: String)

    suspend fun updateTransactions()

    fun setAuthToken(authToken: String)
}
