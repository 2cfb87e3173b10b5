/*
 * Row for one offer of a product's base plan; its pricing phases stay an unparsed JSON string.
 */
package app.billing.data

internal data class BillingOfferEntity(
    val id: String,
    val productId: String,
    val basePlanId: String,
    val offerId: String?,
    val offerToken: String,
    val pricingPhasesJson: String,
    val hasFreeTrial: Boolean,
    val hasDiscount: Boolean,
)
