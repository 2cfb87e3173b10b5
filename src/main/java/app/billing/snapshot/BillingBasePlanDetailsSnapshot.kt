package app.billing.snapshot

import app.util.CollectionDefaults

/**
 * offers and pricingPhases default to empty, so callers may omit them.
 */
data class BillingBasePlanDetailsSnapshot(
    val basePlanId: String,
    val billingPeriod: String?,
    val priceFormatted: String?,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val offers: List<BillingOfferDetailsSnapshot> = CollectionDefaults.emptyList(),
    val pricingPhases: List<BillingPricingPhase> = CollectionDefaults.emptyList(),
)
