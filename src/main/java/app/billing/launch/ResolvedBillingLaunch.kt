/*
 * Holds a product id and type with an optional base plan, offer and token.
 */
package app.billing.launch

import app.billing.model.ProductType

data class ResolvedBillingLaunch(
    val productId: String,
    val productType: ProductType,
    val basePlanId: String?,
    val offerId: String?,
    val offerToken: String?
)
