/*
 * Product details: id, type, title, description, optional name and the list of its base plans.
 */
package app.billing.snapshot

import app.billing.model.ProductType

data class BillingProductDetailsSnapshot(
    val productId: String,
    val productType: ProductType,
    val title: String,
    val description: String,
    val name: String?,
    val basePlans: List<BillingBasePlanDetailsSnapshot>,
)
