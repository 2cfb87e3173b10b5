/*
 * Converts purchases between the snapshot, the stored ProductDetail row and the Purchase model,
 * storing enums by name and reading them back with valueOf.
 */
package app.billing.purchase

import app.billing.data.ProductDetail
import app.billing.model.ProductType
import app.billing.model.Purchase
import app.billing.model.PurchaseState

/**
 * The acknowledged argument replaces the snapshot's own flag, and timestamp becomes lastUpdated.
 */
fun BillingPurchaseSnapshot.toEntity(
    acknowledged: Boolean,
    timestamp: Long
) = ProductDetail(
    purchaseToken = purchaseToken,
    productId = productId,
    productType = productType.name,
    orderId = orderId,
    purchaseTime = purchaseTime,
    purchaseState = purchaseState.name,
    acknowledged = acknowledged,
    autoRenewing = autoRenewing,
    originalJson = originalJson,
    signature = signature,
    lastUpdated = timestamp
)

/**
 * valueOf throws if a stored name matches no constant; signature is not passed on.
 */
fun ProductDetail.toPurchase() = Purchase(
    purchaseToken = purchaseToken,
    productId = productId,
    productType = ProductType.valueOf(productType),
    orderId = orderId,
    purchaseTime = purchaseTime,
    purchaseState = PurchaseState.valueOf(purchaseState),
    acknowledged = acknowledged,
    autoRenewing = autoRenewing,
    originalJson = originalJson
)
