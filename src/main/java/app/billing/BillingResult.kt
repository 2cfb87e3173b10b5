/*
 * Reports a billing operation's success, its response outcome and an optional diagnostic text.
 */
package app.billing

data class BillingResult(
  val success: Boolean,
  val outcome: BillingResponse,
  val diagnostic: String? = null,
)
