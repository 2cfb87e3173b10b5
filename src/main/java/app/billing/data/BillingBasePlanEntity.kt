/*
 * Stores one base plan row, keyed by id "productId:basePlanId", with nullable pricing fields.
 */
package app.billing.data

data class BillingBasePlanEntity(
    val id: String,
    val productId: String,
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?
)
