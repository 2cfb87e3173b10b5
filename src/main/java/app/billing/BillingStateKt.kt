/*
 * Extension functions that read BillingState and update it from an entitlement result.
 */
package app.billing

import a2.ProductDetails

fun BillingState.hasProduct(productId: String): Boolean = activeProductIds.contains(productId)

/**
 * Owned sets premium only if its entitlement ids contain the premium id, while Deferred applies
 * its settled result recursively or otherwise only stops loading.
 */
internal fun BillingState.applyEntitlement(
  entitlement: ProductDetails,
  premiumEntitlementId: String,
): BillingState =
  when (entitlement) {
    is ProductDetails.Owned ->
      copy(
        loading = false,
        premium = premiumEntitlementId in entitlement.entitlementIds,
        activeProductIds = entitlement.productIds,
      )
    is ProductDetails.NotOwned ->
      copy(
        loading = false,
        premium = false,
        activeProductIds = emptySet(),
      )
    is ProductDetails.Deferred ->
      entitlement
        .settled
        ?.let { settledEntitlement -> applyEntitlement(settledEntitlement, premiumEntitlementId) }
        ?: copy(loading = false)
    // Revoked returns to loading and keeps the previous premium flag and product ids.
    ProductDetails.Revoked -> copy(loading = true)
  }
