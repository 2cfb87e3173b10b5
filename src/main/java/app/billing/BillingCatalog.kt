/*
 * Reads the lifetime, monthly and yearly product ids from string resources, builds a billing
 * configuration that grants one premium entitlement id for all three, and turns runtime products
 * into display entries. Entries follow the getProductIds order, not the runtime order. Any failed
 * check against the configuration records an issue and disables that entry.
 */
package app.billing

import a2.BillingConfig
import a2.LicenseVerifier
import a2.ProductInfo
import a2.ProductQuery
import a2.ProductType
import android.content.Context
import com.ixlarel.photoglittereffects.R

internal object BillingCatalog {
  @JvmStatic
  fun getLifetimeProductId(context: Context): String = context.getString(R.string.lifeTime)

  @JvmStatic
  fun getMonthlyProductId(context: Context): String = context.getString(R.string.monthly_subs)

  @JvmStatic
  fun getYearlyProductId(context: Context): String = context.getString(R.string.yearly_subs)

  /**
   * Order is lifetime, monthly, yearly, and buildProducts emits its entries in this order.
   */
  @JvmStatic
  fun getProductIds(context: Context): List<String> =
    listOf(
      getLifetimeProductId(context),
      getMonthlyProductId(context),
      getYearlyProductId(context),
    )

  /**
   * Lifetime is queried as a one-time product and both plans as subscriptions, and purchases are
   * acknowledged automatically.
   */
  @JvmStatic
  fun buildConfig(context: Context): BillingConfig =
    BillingConfig(
      products =
        listOf(
          ProductQuery(
            productId = getLifetimeProductId(context),
            type = ProductType.INAPP,
            entitlementId = "photoglittereffects.premium",
          ),
          ProductQuery(
            productId = getMonthlyProductId(context),
            type = ProductType.SUBS,
            entitlementId = "photoglittereffects.premium",
          ),
          ProductQuery(
            productId = getYearlyProductId(context),
            type = ProductType.SUBS,
            entitlementId = "photoglittereffects.premium",
          ),
        ),
      licenseVerifier = LicenseVerifier(context.getString(R.string.base64EncodedPublicKey)),
      autoAcknowledgePurchases = true,
    )

  /**
   * Builds one entry per configured product id, in configured order, and records an issue where
   * the products returned at runtime do not match the configuration.
   */
  fun buildProducts(
    context: Context,
    runtime: List<ProductInfo>,
  ): List<BillingProduct> {
    val orderedIds = getProductIds(context)
    // groupBy keeps duplicates, so the size check below can see them.
    val productsById = runtime.groupBy { product -> product.productId }
    // One unknown id anywhere in the runtime list flags every entry.
    val hasUnexpectedProduct = runtime.any { product -> product.productId !in orderedIds }

    return orderedIds.map { productId ->
      val product = productsById[productId].orEmpty().singleOrNull()
      val isLifetime = productId == getLifetimeProductId(context)
      val singleOffer = product?.offers?.singleOrNull()
      val issue =
        when {
          hasUnexpectedProduct -> "Unexpected product returned by Play"
          // Catches missing and duplicated ids: two runtime products with the monthly id give size
          // 2 here, and singleOrNull above yields null.
          productsById[productId].orEmpty().size != 1 -> "Expected exactly one product"
          // A missing product has a null type, but the size check above already caught that case.
          !isLifetime && product?.type != ProductType.SUBS -> "Expected subscription product"
          isLifetime && product?.type != ProductType.INAPP -> "Expected one-time product"
          // Only subscriptions need exactly one offer, and a lifetime product's price fields stay
          // null unless it has exactly one.
          !isLifetime && product?.offers?.size != 1 -> "Expected exactly one eligible base plan"
          else -> null
        }

      // Each price field falls back to the offer's first pricing phase, and subscriptions also
      // need a non-blank base plan id to be enabled.
      BillingProduct(
        productId = productId,
        title = product?.title.orEmpty(),
        type = product?.type?.name.orEmpty(),
        basePlanId = singleOffer?.basePlanId,
        formattedPrice =
          singleOffer?.formattedPrice ?: singleOffer?.pricingPhases?.firstOrNull()?.formattedPrice,
        priceAmountMicros =
          singleOffer?.priceAmountMicros ?: singleOffer?.pricingPhases?.firstOrNull()?.priceAmountMicros,
        priceCurrencyCode =
          singleOffer?.priceCurrencyCode ?: singleOffer?.pricingPhases?.firstOrNull()?.priceCurrencyCode,
        billingPeriod = singleOffer?.billingPeriod,
        hasFreeTrial = singleOffer?.pricingTags?.any { it.isFreeTrial } == true,
        enabled = issue == null && (isLifetime || !singleOffer?.basePlanId.isNullOrBlank()),
        issue = issue,
      )
    }
  }
}
