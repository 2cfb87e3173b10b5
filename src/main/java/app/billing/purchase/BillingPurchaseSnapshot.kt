/*
 * Immutable record of one purchase: token, product, order, state, flags, raw JSON and signature.
 */
package app.billing.purchase

import app.billing.model.ProductType
import app.billing.model.PurchaseState

data class BillingPurchaseSnapshot(
    val purchaseToken: String,
    val productId: String,
    val productType: ProductType,
    val orderId: String?,
    val purchaseTime: Long,
    val purchaseState: PurchaseState,
    val acknowledged: Boolean,
    val autoRenewing: Boolean,
    val originalJson: String,
    val signature: String
)
