/*
 * Declares the stored catalog of products, base plans, offers and pricing phases, plus a read of
 * entitlements by product. Writes are protected, so outside callers change the catalog only
 * through refresh, which wipes all four sets and saves a flattened snapshot tree in their place.
 * Reads come either as one-shot suspend queries or as Flows. Subclasses supply the storage behind
 * every abstract member.
 */
package app.billing.data

import app.billing.snapshot.BillingProductDetailsSnapshot
import kotlinx.coroutines.flow.Flow

abstract class BillingDataSource {
    /**
     * BillingProductEntity operations
     */
    protected abstract suspend fun saveProducts(products: List<BillingProductEntity>)

    protected abstract suspend fun clearProducts()

    abstract fun observeProducts(): Flow<List<BillingProductEntity>>

    abstract suspend fun queryProducts(): List<BillingProductEntity>

    /**
     * BasePlanEntity operations
     */
    protected abstract suspend fun saveBasePlans(basePlans: List<BillingBasePlanEntity>)

    protected abstract suspend fun clearBasePlans()

    abstract fun observeBasePlans(): Flow<List<BillingBasePlanEntity>>

    abstract suspend fun queryBasePlans(): List<BillingBasePlanEntity>

    abstract suspend fun queryBasePlan(
        productId: String,
        basePlanId: String,
    ): BillingBasePlanEntity?

    /**
     * BillingOfferEntity operations
     */
    protected abstract suspend fun saveOffers(offers: List<BillingOfferEntity>)

    protected abstract suspend fun clearOffers()

    abstract fun observeOffers(): Flow<List<BillingOfferEntity>>

    abstract suspend fun queryOffers(): List<BillingOfferEntity>

    abstract suspend fun queryOffersForBasePlan(
        productId: String,
        basePlanId: String,
    ): List<BillingOfferEntity>

    /**
     * BillingPricingPhaseEntity operations
     */
    protected abstract suspend fun savePricingPhases(pricingPhases: List<BillingPricingPhaseEntity>)

    protected abstract suspend fun clearPricingPhases()

    abstract fun observePricingPhases(): Flow<List<BillingPricingPhaseEntity>>

    abstract suspend fun queryPricingPhases(): List<BillingPricingPhaseEntity>

    /**
     * EntitlementEntity operations
     */
    abstract suspend fun queryPurchases(productId: String): List<BillingEntitlementEntity>

    /**
     * Clears the stored catalog and saves the given product snapshots in its place.
     */
    open suspend fun refresh(
        products: List<BillingProductDetailsSnapshot>,
        lastFetchedAt: Long,
    ) {
        // Clears run from pricing phases up to products, the reverse of the save order below, so
        // each child set is removed before its parent and each parent is written before its
        // children.
        clearPricingPhases()
        clearOffers()
        clearBasePlans()
        clearProducts()
        // Every product row gets the same lastFetchedAt, so the whole catalog shares one fetch
        // time.
        saveProducts(products.map { it.toProductEntity(lastFetchedAt) })
        // Base plans are flattened across products, each tagged with its owning product's id,
        // which also forms its basePlanKey id.
        saveBasePlans(
            products.flatMap { product ->
                product.basePlans.map { basePlan -> basePlan.toBasePlanEntity(product.productId) }
            },
        )
        // Offers from all base plans are saved in one list. Each is keyed by offerKey, so a null
        // offerId gives "base-plan" in the key; the offerId column itself stays null.
        saveOffers(
            products.flatMap { product ->
                product.basePlans.flatMap { basePlan ->
                    basePlan.offers.map { offer ->
                        offer.toOfferEntity(product.productId, basePlan.basePlanId)
                    }
                }
            }
        )
        // Phases of each base plan and of its offers are saved together in one list;
        // toPricingPhaseEntities keeps their ids apart.
        savePricingPhases(
            products.flatMap { product ->
                product.basePlans.flatMap { basePlan ->
                    basePlan.toPricingPhaseEntities(product.productId)
                }
            }
        )
    }
}
