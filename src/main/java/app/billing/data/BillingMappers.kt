/*
 * Converts between billing snapshot models, flat stored entities and the domain Product tree. Rows
 * are linked by colon-joined string keys: basePlanKey for base plans, offerKey for offers, and one
 * of those keys plus a position for pricing phases. The to*Entity functions write these keys when
 * refresh flattens a snapshot. buildProductsFromEntities then groups rows by the same keys to
 * rebuild each Product with its base plans, offers and phases.
 */
package app.billing.data

import app.billing.model.BasePlan
import app.billing.model.Offer
import app.billing.model.PricingPhase
import app.billing.model.Product
import app.billing.model.ProductType
import app.billing.model.RecurrenceMode
import app.billing.snapshot.BillingBasePlanDetailsSnapshot
import app.billing.snapshot.BillingOfferDetailsSnapshot
import app.billing.snapshot.BillingProductDetailsSnapshot

/**
 * toBasePlanEntity and buildProductsFromEntities both build this key, so offer rows regroup under
 * the base plan whose id matches; "pro" and "monthly" give "pro:monthly".
 */
fun basePlanKey(
    productId: String,
    basePlanId: String,
): String = "$productId:$basePlanId"

/**
 * A null offerId (the base plan's own offer) gives "pro:monthly:base-plan". An offerId of exactly
 * "base-plan" gives the same key.
 */
fun offerKey(
    productId: String,
    basePlanId: String,
    offerId: String?,
): String = "$productId:$basePlanId:${offerId ?: "base-plan"}"

/**
 * Appends the phase position to the offer key, e.g. "pro:monthly:intro:1";
 * buildProductsFromEntities strips that last segment to find the owning offer.
 */
private fun pricingPhaseKey(
    productId: String,
    basePlanId: String,
    offerId: String?,
    phaseIndex: Int,
): String = "${offerKey(productId, basePlanId, offerId)}:$phaseIndex"

/**
 * Rebuilds the Product tree by indexing each child list once with groupBy and then looking groups
 * up for each parent. Products keep their input order. A parent with no children gets an empty
 * list, and a child row whose parent key is absent is never reached.
 */
@Suppress("LongMethod")
fun buildProductsFromEntities(
    products: List<BillingProductEntity>,
    basePlans: List<BillingBasePlanEntity>,
    offers: List<BillingOfferEntity>,
    pricingPhases: List<BillingPricingPhaseEntity>,
): List<Product> {
    val basePlansByProductId = basePlans.groupBy(BillingBasePlanEntity::productId)
    // Offers group by a basePlanKey built from their own fields, which matches basePlan.id as set
    // by toBasePlanEntity.
    val offersByBasePlanKey =
        offers.groupBy { offer -> basePlanKey(offer.productId, offer.basePlanId) }
    // Phases group by their key without the phase position: an offer's phases under its id,
    // base plan phases under basePlan.id, so they never mix with an offer's phases, even one whose
    // offerId is null. Within a group, order follows the input list, not phaseIndex.
    val pricingPhasesByOfferKey =
        pricingPhases.groupBy { phase -> phase.id.substringBeforeLast(':') }
    // ProductType.valueOf throws IllegalArgumentException for a stored name with no matching
    // constant, unlike the recurrence mode, which falls back to Unknown.
    return products.map { product ->
        Product(
            productId = product.productId,
            productType = ProductType.valueOf(product.productType),
            title = product.title,
            description = product.description,
            name = product.name,
            basePlans =
                basePlansByProductId[product.productId].orEmpty().map { basePlan ->
                    BasePlan(
                        basePlanId = basePlan.basePlanId,
                        billingPeriod = basePlan.billingPeriod,
                        priceFormatted = basePlan.priceFormatted,
                        priceAmountMicros = basePlan.priceAmountMicros,
                        priceCurrencyCode = basePlan.priceCurrencyCode,
                        offers =
                            offersByBasePlanKey[basePlan.id]
                                .orEmpty()
                                .map { offer ->
                                    Offer(
                                        offerId = offer.offerId,
                                        hasFreeTrial = offer.hasFreeTrial,
                                        hasDiscount = offer.hasDiscount,
                                        pricingPhases =
                                            pricingPhasesByOfferKey[offer.id]
                                                .orEmpty()
                                                .map { phase -> phase.toPricingPhase() },
                                    )
                                },
                        pricingPhases =
                            pricingPhasesByOfferKey[basePlan.id]
                                .orEmpty()
                                .map { phase -> phase.toPricingPhase() },
                    )
                },
        )
    }
}

/**
 * The id must equal basePlanKey, since buildProductsFromEntities looks up offers and base plan
 * phases by basePlan.id.
 */
fun BillingBasePlanDetailsSnapshot.toBasePlanEntity(productId: String): BillingBasePlanEntity =
    BillingBasePlanEntity(
        id = basePlanKey(productId, basePlanId),
        productId = productId,
        basePlanId = basePlanId,
        billingPeriod = billingPeriod,
        priceFormatted = priceFormatted,
        priceAmountMicros = priceAmountMicros,
        priceCurrencyCode = priceCurrencyCode,
    )

/**
 * The offerId field keeps the raw value, possibly null, while id uses offerKey;
 * buildProductsFromEntities finds this offer's phases by that id.
 */
fun BillingOfferDetailsSnapshot.toOfferEntity(
    productId: String,
    basePlanId: String,
): BillingOfferEntity =
    BillingOfferEntity(
        id = offerKey(productId, basePlanId, offerId),
        productId = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        offerToken = offerToken,
        pricingPhasesJson = pricingPhasesJson,
        hasFreeTrial = hasFreeTrial,
        hasDiscount = hasDiscount,
    )

/**
 * phaseIndex restarts at 0 for the base plan and for each offer, and base plan phases come first.
 * Base plan phases are keyed by the base plan ("pro:monthly:0"), so an offer with a null offerId
 * ("pro:monthly:base-plan:0") does not collide with them. Keys stay unique only while offerIds
 * differ within a base plan.
 */
fun BillingBasePlanDetailsSnapshot.toPricingPhaseEntities(productId: String): List<BillingPricingPhaseEntity> {
    // Built through the shared phase mapper with a null offerId, then copy replaces the id, so
    // index 1 of pro/monthly becomes "pro:monthly:1" while the offerId field stays null.
    val basePlanPhases =
        pricingPhases.mapIndexed { index, phase ->
            phase.toPricingPhaseEntity(productId, basePlanId, null, index)
                .copy(id = "${basePlanKey(productId, basePlanId)}:$index")
        }
    // Offer phases keep the offerKey-based ids from the mapper and follow each other in offer
    // order.
    val offerPhases =
        offers.flatMap { offer ->
            offer.pricingPhases.mapIndexed { index, phase ->
                phase.toPricingPhaseEntity(productId, basePlanId, offer.offerId, index)
            }
        }
    // A base plan without offers yields only its own phases; with no phases anywhere the list is
    // empty.
    return basePlanPhases + offerPhases
}

/**
 * recurrenceMode is stored by enum name and parsed back in toPricingPhase.
 */
private fun PricingPhase.toPricingPhaseEntity(
    productId: String,
    basePlanId: String,
    offerId: String?,
    phaseIndex: Int,
): BillingPricingPhaseEntity =
    BillingPricingPhaseEntity(
        id = pricingPhaseKey(productId, basePlanId, offerId, phaseIndex),
        productId = productId,
        basePlanId = basePlanId,
        offerId = offerId,
        phaseIndex = phaseIndex,
        formattedPrice = this.formattedPrice,
        priceAmountMicros = this.priceAmountMicros,
        priceCurrencyCode = this.priceCurrencyCode,
        billingPeriod = this.billingPeriod,
        billingCycleCount = this.billingCycleCount,
        recurrenceMode = this.recurrenceMode.name,
    )

/**
 * A stored recurrence mode name with no matching constant becomes RecurrenceMode.Unknown instead
 * of throwing; the id and phaseIndex are not carried into the model.
 */
private fun BillingPricingPhaseEntity.toPricingPhase(): PricingPhase =
    PricingPhase(
        formattedPrice = this.formattedPrice,
        priceAmountMicros = this.priceAmountMicros,
        priceCurrencyCode = this.priceCurrencyCode,
        billingPeriod = this.billingPeriod,
        billingCycleCount = this.billingCycleCount,
        recurrenceMode = runCatching { RecurrenceMode.valueOf(recurrenceMode) }.getOrDefault(RecurrenceMode.Unknown),
    )

/**
 * productType is stored by enum name, and buildProductsFromEntities parses it back with valueOf.
 */
fun BillingProductDetailsSnapshot.toProductEntity(lastFetchedAt: Long): BillingProductEntity =
    BillingProductEntity(
        productId = productId,
        productType = productType.name,
        title = title,
        description = description,
        name = name,
        lastFetchedAt = lastFetchedAt,
    )
