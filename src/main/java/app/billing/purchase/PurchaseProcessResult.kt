/*
 * Result of purchase processing; the commit flag defaults to false.
 */
package app.billing.purchase

data class PurchaseProcessResult(
    val activeEntitlementIds: Set<String>,
    val persistedPurchaseCount: Int,
    val authoritativeCommitAccepted: Boolean = false
)
