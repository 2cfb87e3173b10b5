/*
 * Offer with an optional id, a required token, trial and discount flags, and phases as JSON text
 * and as a list.
 */
package app.billing.snapshot

data class BillingOfferDetailsSnapshot(
    val offerId: String?,
    val offerToken: String,
    val pricingPhasesJson: String,
    val hasFreeTrial: Boolean,
    val hasDiscount: Boolean,
    val pricingPhases: List<BillingPricingPhase>,
)
