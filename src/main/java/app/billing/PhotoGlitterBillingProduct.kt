package app.billing

/**
 * enabled is always false when issue is non-null.
 */
data class PhotoGlitterBillingProduct(
  val productId: String,
  val title: String,
  val type: String,
  val basePlanId: String?,
  val formattedPrice: String?,
  val priceAmountMicros: Long?,
  val priceCurrencyCode: String?,
  val billingPeriod: String?,
  val hasFreeTrial: Boolean,
  val enabled: Boolean,
  val issue: String?,
)
