package app.billing

/**
 * diagnostic defaults to null and carries optional extra detail.
 */
data class PhotoGlitterBillingResult(
  val success: Boolean,
  val outcome: BillingResponse,
  val diagnostic: String? = null,
)
