/*
 * Holds a snapshot of billing; the defaults start loading, with no premium, products or status
 * until entitlements are applied.
 */
package app.billing

data class BillingState(
  @get:JvmName("isLoading") val loading: Boolean = true,
  @get:JvmName("isPremium") val premium: Boolean = false,
  val activeProductIds: Set<String> = emptySet(),
  val products: List<BillingProduct> = emptyList(),
  val status: BillingResponse? = null,
  val statusMessage: String? = null,
)
