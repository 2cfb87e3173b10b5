/*
 * Stand-in for the maker's billing client library (package a2: catalog and entitlement types), which is not
 * available. Only the members the app calls.
 */
package a2

enum class ProductType { INAPP, SUBS }

class ProductQuery(val productId: String, val type: ProductType, val entitlementId: String)

class LicenseVerifier(val base64PublicKey: String)

class BillingConfig(
  val products: List<ProductQuery>,
  val licenseVerifier: LicenseVerifier,
  val autoAcknowledgePurchases: Boolean,
)

class PricingPhase(val formattedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

class PricingTag(val isFreeTrial: Boolean)

class ProductOffer(
  val basePlanId: String?,
  val formattedPrice: String?,
  val priceAmountMicros: Long?,
  val priceCurrencyCode: String?,
  val billingPeriod: String?,
  val pricingPhases: List<PricingPhase>,
  val pricingTags: List<PricingTag>,
)

class ProductInfo(val productId: String, val type: ProductType, val title: String, val offers: List<ProductOffer>)

/** The entitlement as the store sees it. */
sealed class ProductDetails {
  class Owned(val productIds: Set<String>, val entitlementIds: Set<String>) : ProductDetails()

  object NotOwned : ProductDetails()

  class Deferred(val settled: ProductDetails?) : ProductDetails()

  object Revoked : ProductDetails()
}
