/*
 * One pricing phase of a product, base plan and optional offer, ordered by phaseIndex, with its
 * price in micros and a currency code.
 */
package app.billing.data

internal data class BillingPricingPhaseEntity(
    val id: String,
    val productId: String,
    val basePlanId: String,
    val offerId: String?,
    val phaseIndex: Int,
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val billingPeriod: String,
    val billingCycleCount: Int,
    val recurrenceMode: String,
)
