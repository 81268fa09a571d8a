/*
 * One product to query; ProductLoader maps subscribe to SUBS, otherwise INAPP.
 */
package app.products

data class ProductRequest(val subscribe: Boolean, val productId: String)
