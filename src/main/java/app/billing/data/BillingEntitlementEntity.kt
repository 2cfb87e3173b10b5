/*
 * Links an entitlement to a product, with optional purchase token and source.
 */
package app.billing.data

data class BillingEntitlementEntity(
    val entitlementId: String,
    val productId: String,
    val purchaseToken: String?,
    val active: Boolean,
    val source: String?,
    val updatedAt: Long,
)
