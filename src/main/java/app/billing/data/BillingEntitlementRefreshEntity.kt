/*
 * Holds one row (singletonId 1) with a catalog fingerprint and refresh time.
 */
package app.billing.data

internal data class BillingEntitlementRefreshEntity(
    val singletonId: Int = 1,
    val catalogFingerprint: String,
    val refreshedAtMillis: Long,
    val completeSnapshot: Boolean = true,
)
