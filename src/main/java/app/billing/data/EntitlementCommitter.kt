/*
 * Applies an entitlement snapshot through one template method that drives abstract storage hooks
 * left to subclasses, while the observe methods expose offers and refresh status as flows. The
 * commit runs in a fixed order: removals, phase sync, purchase query, clearing or persisting
 * entitlement ids, storing active entitlements, and then saving the refresh with a merged complete
 * flag.
 */
package app.billing.data

import kotlinx.coroutines.flow.Flow

internal abstract class EntitlementCommitter {

    abstract fun observeOffers(productIds: List<String>): Flow<List<ProductDetail>>

    abstract fun observeStatus(): Flow<BillingEntitlementRefreshEntity?>

    abstract suspend fun queryPurchases(
        productIds: List<String>,
    ): List<BillingEntitlementProductStatusEntity>

    protected abstract suspend fun saveStatus(refresh: BillingEntitlementRefreshEntity)

    protected abstract suspend fun fetchLatestStatus(): BillingEntitlementRefreshEntity?

    abstract suspend fun storeOffers(entitlements: List<BillingEntitlementEntity>)

    protected abstract suspend fun fetchCurrent()

    protected abstract suspend fun clearEntitlements()

    protected abstract suspend fun persistEntitlements(
        entitlementIds: List<String>,
        source: String?,
        updatedAt: Long,
    )

    protected abstract suspend fun removeEntitlements(
        missingProductStatuses: List<BillingEntitlementProductStatusEntity>,
    )

    protected abstract suspend fun syncPhases(productDetails: List<ProductDetail>)

    open suspend fun commitAuthoritativeEntitlementStatus(
        statuses: List<BillingEntitlementProductStatusEntity>,
        missingProductStatuses: List<BillingEntitlementProductStatusEntity>,
        completeSnapshot: Boolean,
        snapshotRefresh: BillingEntitlementRefreshEntity,
        productDetails: List<ProductDetail> = emptyList(),
        source: String? = null,
    ): Set<String> {
        // fetchCurrent runs only for a complete snapshot, and it always runs before any removal or
        // write.
        if (completeSnapshot) {
            fetchCurrent()
        }
        // A complete snapshot passes every listed status to removal; otherwise only the missing
        // ones go, so statuses [a, b] with missing [c] remove c alone.
        val removalStatuses = if (completeSnapshot) statuses else missingProductStatuses
        if (removalStatuses.isNotEmpty()) {
            removeEntitlements(removalStatuses)
        }
        // Phase sync is skipped when no product details are given, which is the default.
        if (productDetails.isNotEmpty()) {
            syncPhases(productDetails)
        }
        val productIds = statuses.map(BillingEntitlementProductStatusEntity::productId)
        // Entitlement ids are deduplicated, so two products granting the same entitlement persist
        // it once; queryPurchases still runs with an empty list when statuses is empty.
        val entitlementIds = statuses.map(BillingEntitlementProductStatusEntity::entitlementId).distinct()
        val activePurchases = queryPurchases(productIds)

        // A complete snapshot clears all entitlement rows instead of persisting the listed ones.
        if (completeSnapshot) {
            clearEntitlements()
        } else if (entitlementIds.isNotEmpty()) {
            persistEntitlements(entitlementIds, source, snapshotRefresh.refreshedAtMillis)
        }
        // Keeps only active purchases, the first one per entitlement id; the purchase token comes
        // from the first detail with the same productId, or is null if none matches.
        val activeEntitlements =
            activePurchases
                .filter(BillingEntitlementProductStatusEntity::active)
                .distinctBy(BillingEntitlementProductStatusEntity::entitlementId)
                .map { purchase ->
                    BillingEntitlementEntity(
                        entitlementId = purchase.entitlementId,
                        productId = purchase.productId,
                        purchaseToken = productDetails.firstOrNull { it.productId == purchase.productId }?.purchaseToken,
                        active = true,
                        source = source,
                        updatedAt = snapshotRefresh.refreshedAtMillis,
                    )
                }

        if (activeEntitlements.isNotEmpty()) {
            storeOffers(activeEntitlements)
        }
        // Because && binds tighter than ||, an incomplete refresh saves complete as true only when
        // a stored refresh exists, shares its catalogFingerprint and was itself complete.
        val currentStatus = fetchLatestStatus()
        // The complete flag is kept when the stored refresh was complete for the same catalog.
        val savedStatus =
            snapshotRefresh.copy(
                completeSnapshot =
                    completeSnapshot ||
                        currentStatus != null &&
                        currentStatus.catalogFingerprint == snapshotRefresh.catalogFingerprint &&
                        currentStatus.completeSnapshot,
            )
        saveStatus(savedStatus)
        return activeEntitlements.mapTo(LinkedHashSet<String>(), BillingEntitlementEntity::entitlementId)
    }
}
