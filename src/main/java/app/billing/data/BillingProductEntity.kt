/*
 * Product metadata row, stamped with lastFetchedAt as a Long timestamp.
 */
package app.billing.data

internal data class BillingProductEntity(
    val productId: String,
    val productType: String,
    val title: String,
    val description: String,
    val name: String?,
    val lastFetchedAt: Long,
)
