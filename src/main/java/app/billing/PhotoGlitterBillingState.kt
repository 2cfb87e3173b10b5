package app.billing

/**
 * loading starts true and stays true until an entitlement is applied.
 */
data class PhotoGlitterBillingState(
  val loading: Boolean = true,
  val premium: Boolean = false,
  val activeProductIds: Set<String> = emptySet(),
  val products: List<PhotoGlitterBillingProduct> = emptyList(),
  val status: BillingResponse? = null,
  val statusMessage: String? = null,
)
