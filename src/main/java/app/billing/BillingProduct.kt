/*
 * Holds one display entry per configured product; buildProducts sets issue when a check fails,
 * which leaves enabled false.
 */
package app.billing

data class BillingProduct(
  val productId: String,
  val title: String,
  val type: String,
  val basePlanId: String?,
  val formattedPrice: String?,
  val priceAmountMicros: Long?,
  val priceCurrencyCode: String?,
  val billingPeriod: String?,
  val hasFreeTrial: Boolean,
  @get:JvmName("isEnabled") val enabled: Boolean,
  val issue: String?,
)
