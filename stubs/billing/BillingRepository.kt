/*
 * Stand-in for the maker's billing client library (package billing) and the app store behind it, which are not
 * available: an in-memory store that answers unpaid. It serves the configured products with the prices of
 * catalog.properties, owns nothing, ends every purchase unpaid (a Cancelled event) and finds nothing to restore.
 * Only a test's own call (BillingStore.acceptPayments / markOwned) can change that.
 */
package billing

import a2.BillingConfig
import a2.PricingPhase
import a2.PricingTag
import a2.ProductDetails
import a2.ProductInfo
import a2.ProductOffer
import a2.ProductType
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Properties
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

class BillingError(val code: String, val diagnostic: String?)

sealed class BillingEvent {
  object Cancelled : BillingEvent()

  class Failed(val error: BillingError) : BillingEvent()

  class Rejected(val error: BillingError) : BillingEvent()

  class Error(val error: BillingError) : BillingEvent()

  object AlreadyOwned : BillingEvent()
}

sealed class PurchaseLaunch {
  object Launched : PurchaseLaunch()

  class Failed(val error: BillingError) : PurchaseLaunch()
}

sealed class PurchaseRequest(val productId: String) {
  class OneTime(productId: String, val appUserId: String) : PurchaseRequest(productId)

  class Subscription(productId: String, val basePlanId: String, val appUserId: String) : PurchaseRequest(productId)
}

sealed class RestoreResult {
  class Success(
    val hasActiveEntitlements: Boolean,
    val activeProductIds: Set<String>,
    val activePurchaseCount: Int,
    val subscriptionCount: Int,
    val inAppCount: Int,
  ) : RestoreResult()

  class Failure(val error: BillingError) : RestoreResult()
}

interface BillingRepository {
  suspend fun connect()

  suspend fun refreshCatalog()

  suspend fun syncPurchases()

  fun productFlow(): Flow<List<ProductInfo>>

  fun premiumFlow(): Flow<ProductDetails>

  fun eventFlow(): Flow<BillingEvent>

  suspend fun restore(reason: String): RestoreResult

  suspend fun launchPurchase(activity: Activity, request: PurchaseRequest): PurchaseLaunch
}

/** What the stand-in store holds: nothing is owned and no payment goes through unless a test says so. */
object BillingStore {
  internal val owned = mutableSetOf<String>()
  internal var acceptsPayments = false

  @JvmStatic
  fun markOwned(productId: String) {
    owned.add(productId)
  }

  @JvmStatic
  fun acceptPayments(accept: Boolean) {
    acceptsPayments = accept
  }

  @JvmStatic
  fun reset() {
    owned.clear()
    acceptsPayments = false
  }
}

fun createBillingRepository(context: Context, config: BillingConfig, scope: CoroutineScope): BillingRepository =
  StoreRepository(config)

private class StoreRepository(private val config: BillingConfig) : BillingRepository {
  private val products = MutableStateFlow<List<ProductInfo>?>(null)
  private val premium = MutableStateFlow<ProductDetails?>(null)
  private val events = MutableSharedFlow<BillingEvent>(extraBufferCapacity = 8)
  private val catalog = Properties().apply {
    BillingStore::class.java.getResourceAsStream("catalog.properties")!!.use { load(it) }
  }

  override suspend fun connect() {
    // The store answers the connection on a later turn of the main thread, as a service connection does.
    suspendCoroutine { done -> Handler(Looper.getMainLooper()).post { done.resume(Unit) } }
    syncPurchases()
  }

  override suspend fun refreshCatalog() {
    products.value = config.products.filter { catalog.containsKey("${it.productId}.price") }.map { query ->
      val id = query.productId
      val micros = BigDecimal(catalog.getProperty("$id.price")).movePointRight(6).toLong()
      val currency = catalog.getProperty("$id.currency")
      val formatted = NumberFormat.getCurrencyInstance().apply { this.currency = Currency.getInstance(currency) }
        .format(micros / 1E06)
      val offer = ProductOffer(
        basePlanId = catalog.getProperty("$id.basePlan"),
        formattedPrice = formatted,
        priceAmountMicros = micros,
        priceCurrencyCode = currency,
        billingPeriod = catalog.getProperty("$id.period"),
        pricingPhases = listOf(PricingPhase(formatted, micros, currency)),
        pricingTags = listOfNotNull(PricingTag(true).takeIf { catalog.getProperty("$id.tag") == "free-trial" }),
      )
      ProductInfo(id, query.type, catalog.getProperty("$id.title"), listOf(offer))
    }
  }

  override suspend fun syncPurchases() {
    val ownedQueries = config.products.filter { it.productId in BillingStore.owned }
    premium.value = if (ownedQueries.isEmpty()) {
      ProductDetails.NotOwned
    } else {
      ProductDetails.Owned(
        ownedQueries.map { it.productId }.toSet(),
        ownedQueries.map { it.entitlementId }.toSet()
      )
    }
  }

  override fun productFlow(): Flow<List<ProductInfo>> = products.filterNotNull()

  override fun premiumFlow(): Flow<ProductDetails> = premium.filterNotNull()

  override fun eventFlow(): Flow<BillingEvent> = events

  override suspend fun restore(reason: String): RestoreResult {
    syncPurchases()
    val ownedQueries = config.products.filter { it.productId in BillingStore.owned }
    return RestoreResult.Success(
      hasActiveEntitlements = ownedQueries.isNotEmpty(),
      activeProductIds = ownedQueries.map { it.productId }.toSet(),
      activePurchaseCount = ownedQueries.size,
      subscriptionCount = ownedQueries.count { it.type == ProductType.SUBS },
      inAppCount = ownedQueries.count { it.type == ProductType.INAPP },
    )
  }

  override suspend fun launchPurchase(activity: Activity, request: PurchaseRequest): PurchaseLaunch {
    if (config.products.none { it.productId == request.productId }) {
      return PurchaseLaunch.Failed(BillingError("ITEM_NOT_FOUND", request.productId))
    }
    // The purchase sheet ends after the launch has been answered.
    Handler(Looper.getMainLooper()).post {
      if (BillingStore.acceptsPayments) {
        BillingStore.markOwned(request.productId)
        val query = config.products.first { it.productId == request.productId }
        premium.value = ProductDetails.Owned(setOf(query.productId), setOf(query.entitlementId))
      } else {
        events.tryEmit(BillingEvent.Cancelled)
      }
    }
    return PurchaseLaunch.Launched
  }
}
