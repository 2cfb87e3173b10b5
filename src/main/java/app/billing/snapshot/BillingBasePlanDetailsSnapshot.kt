/*
 * One base plan with optional price fields, plus offers and pricing phases that both default to
 * empty lists.
 */
package app.billing.snapshot

data class BillingBasePlanDetailsSnapshot(
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val offers: List<BillingOfferDetailsSnapshot> = emptyList(),
    val pricingPhases: List<BillingPricingPhase> = emptyList(),
)
