/*
 * Pairs a product with an entitlement, its active flag and update time.
 */
package app.billing.data

data class BillingEntitlementProductStatusEntity(
    val productId: String,
    val entitlementId: String,
    val active: Boolean,
    val updatedAtMillis: Long,
)
