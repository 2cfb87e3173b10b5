/*
 * Wraps a billing repository in a process-wide singleton that merges its product, entitlement and
 * event flows into one BillingState, published through a StateFlow and to registered listeners.
 * startObserving must run before state fills in: it starts the collectors, connects and loads the
 * catalog, and it acts only on its first call. Purchases, restores and refreshes run as coroutines
 * on a main-thread scope and report through a BillingCallback. Restore outcomes are also kept as a
 * diagnostic string, which getDiagnostics combines with the catalog's expected ids and a summary
 * of the current state.
 */
package app.billing

import billing.BillingEvent
import billing.PurchaseLaunch
import billing.PurchaseRequest
import billing.RestoreResult
import billing.createBillingRepository
import android.app.Activity
import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BillingManager private constructor(context: Context) {
    
    private val appContext = context.applicationContext
    /**
     * SupervisorJob stops one failing collector from cancelling the others; Main.immediate runs
     * state updates and listener callbacks on the main thread without redispatching when already
     * there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val repository = createBillingRepository(
        context = appContext,
        config = BillingCatalog.buildConfig(appContext),
        scope = scope
    )
    /**
     * Never reset, so the collectors in startObserving are started at most once per instance.
     */
    private val restoreStarted = AtomicBoolean(false)
    /**
     * Copy-on-write lets setState iterate while listeners add or remove themselves; adding the
     * same listener twice keeps one entry.
     */
    private val observers = CopyOnWriteArraySet<StateListener>()
    private val state = MutableStateFlow(BillingState())
    /**
     * Replaced by each restorePurchases outcome and appended as the last line of getDiagnostics.
     */
    private var restoreStatus = "restore=not_attempted"
    
    val stateFlow: StateFlow<BillingState> = state.asStateFlow()
    /**
     * Follows the premium value from each entitlement update, and is set true by a restore that
     * reports active entitlements; a later entitlement update can set it back to false.
     */
    var isRestored: Boolean = false
        private set
    
    fun interface StateListener {
        fun onStateChanged(state: BillingState)
    }

    companion object {
        @Volatile
        private var instance: BillingManager? = null

        @JvmStatic
        fun getInstance(context: Context): BillingManager {
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside the lock stops two threads from each creating an instance. Only the
            // first caller's context is used, reduced to its application context.
            return instance ?: synchronized(this) {
                instance ?: BillingManager(context).also { instance = it }
            }
        }
    }
    
    fun refreshPurchases() {
        // Catalog refresh finishes before purchases are synced, because both run in order in one
        // coroutine.
        scope.launch {
            repository.refreshCatalog()
            repository.syncPurchases()
        }
    }
    
    fun startObserving() {
        // Only the caller that flips the flag from false to true goes on; every later call returns
        // at once.
        if (!restoreStarted.compareAndSet(false, true)) return
        scope.launch {
            repository.productFlow().collect { products ->
                val currentState = state.value
                // Each product list replaces products and clears loading, keeping all other fields
                // of the current state.
                setState(
                    currentState.copy(
                        loading = false,
                        products = BillingCatalog.buildProducts(appContext, products)
                    )
                )
            }
        }
        scope.launch {
            repository.premiumFlow().collect { premium ->
                val nextState = state.value.applyEntitlement(premium, "photoglittereffects.premium")
                isRestored = nextState.premium
                setState(nextState)
            }
        }
        scope.launch {
            repository.eventFlow().collect { event ->
                handleEvent(event)
            }
        }
        // When called on the main thread, Main.immediate runs each collector above up to its first
        // suspension before connect starts.
        scope.launch {
            repository.connect()
            repository.refreshCatalog()
        }
    }
    
    fun addObserver(observer: StateListener) {
        observers.add(observer)
        // A new listener gets the current state at once instead of waiting for the next change.
        observer.onStateChanged(state.value)
    }

    fun removeObserver(observer: StateListener) {
        observers.remove(observer)
    }
    
    fun clearStatus() {
        // Skips the update when there is no status, so listeners are not notified for nothing.
        if (state.value.status != null) {
            setState(state.value.copy(status = null, statusMessage = null))
        }
    }
    
    fun restorePurchases(callback: BillingCallback) {
        scope.launch {
            when (val restored = repository.restore("premium_restore")) {
                is RestoreResult.Success -> {
                    val previous = state.value
                    val activeProductIds = resolveKnownProducts(restored.activeProductIds)
                    // Counts as restored if the repository found entitlements or premium was
                    // already active; e.g. no entitlements but previous premium true gives success
                    // with RESTORED.
                    val alreadyActiveBeforeRestore = previous.premium || previous.activeProductIds.isNotEmpty()
                    val restoredActive = restored.hasActiveEntitlements || alreadyActiveBeforeRestore

                    if (restored.hasActiveEntitlements) {
                        // Prefers the restored ids known to the catalog, then the previous ids,
                        // then empty, so a restore whose ids are all unknown keeps the ones
                        // already held.
                        val fallbackIds = when {
                            activeProductIds.isNotEmpty() -> activeProductIds
                            previous.activeProductIds.isNotEmpty() -> previous.activeProductIds
                            else -> emptySet()
                        }
                        isRestored = true
                        setState(previous.copy(premium = true, activeProductIds = fallbackIds))
                    }

                    // Reads state.value after the possible setState, so the current fields
                    // describe the state after the restore.
                    restoreStatus = describeRestore(
                        restored = restored,
                        current = state.value,
                        alreadyActiveBeforeRestore = alreadyActiveBeforeRestore
                    )
                    callback.onResult(
                        BillingResult(
                            success = restoredActive,
                            outcome = if (restoredActive) BillingResponse.RESTORED else BillingResponse.NO_PURCHASE_FOUND,
                            diagnostic = restoreStatus
                        )
                    )
                }

                is RestoreResult.Failure -> {
                    restoreStatus = buildString {
                        append("restore=failure")
                        // The code is sanitized before it goes into the diagnostic, while
                        // parseErrorCode below uses the raw code.
                        append("; code=").append(sanitizeId(restored.error.code))
                        append("; ").append(buildStateSummary())
                    }
                    callback.onResult(BillingResult(false, parseErrorCode(restored.error.code), restoreStatus))
                }
            }
        }
    }
    
    fun getDiagnostics(): String {
        val currentState = state.value
        val products = currentState.products
        return buildString {
            append("Expected products: ").append(BillingCatalog.getProductIds(appContext).joinToString()).append("\n")
            append(buildStateSummary())
            append("\nProductDetails subscriptions=").append(products.count { it.type == "SUBS" })
            append("; inApps=").append(products.count { it.type == "INAPP" })
            append("\n").append(restoreStatus)
        }
    }
    
    fun launchPurchase(activity: Activity, productId: String, callback: BillingCallback) {
        // Zero matches and duplicate matches both give null and are reported as CATALOG_AMBIGUOUS,
        // with the product's issue when one was found.
        val product = state.value.products.singleOrNull { it.productId == productId }
        val diagnostic = product?.issue
        if (product == null || !product.enabled) {
            callback.onResult(BillingResult(false, BillingResponse.CATALOG_AMBIGUOUS, diagnostic))
            return
        }
        // The lifetime id is bought as a one-time product and every other id as a subscription;
        // basePlanId!! throws if that product has no base plan.
        val request = if (productId == BillingCatalog.getLifetimeProductId(appContext)) {
            PurchaseRequest.OneTime(productId = productId, appUserId = "premium")
        } else {
            PurchaseRequest.Subscription(
                productId = productId,
                basePlanId = product.basePlanId!!,
                appUserId = "premium"
            )
        }
        scope.launch {
            when (val launch = repository.launchPurchase(activity, request)) {
                PurchaseLaunch.Launched -> callback.onResult(BillingResult(true, BillingResponse.UNKNOWN_ERROR))
                is PurchaseLaunch.Failed -> callback.onResult(
                    BillingResult(false, parseErrorCode(launch.error.code), launch.error.diagnostic)
                )
            }
        }
    }
    
    private fun handleEvent(event: BillingEvent) {
        // Events not listed map to null and return early, leaving state unchanged.
        val response = when (event) {
            is BillingEvent.Cancelled -> BillingResponse.USER_CANCELED
            is BillingEvent.Failed -> parseErrorCode(event.error.code)
            is BillingEvent.Rejected -> parseErrorCode(event.error.code)
            is BillingEvent.Error -> parseErrorCode(event.error.code)
            is BillingEvent.AlreadyOwned -> BillingResponse.ITEM_ALREADY_OWNED
            else -> null
        } ?: return
        setState(state.value.copy(loading = false, status = response))
    }

    private fun setState(newState: BillingState) {
        // Flow first, then listeners, called synchronously in the set's iteration order.
        state.value = newState
        observers.forEach { it.onStateChanged(newState) }
    }

    private fun describeRestore(
        restored: RestoreResult.Success,
        current: BillingState,
        alreadyActiveBeforeRestore: Boolean
    ): String {
        // Only catalog-known ids are listed, but currentActiveProductCount below counts every
        // active id.
        val expectedProductIds = resolveKnownProducts(restored.activeProductIds)
        return buildString {
            append("restore=success")
            append("; hasActiveEntitlements=").append(restored.hasActiveEntitlements)
            append("; activePurchaseCount=").append(restored.activePurchaseCount)
            append("; subscriptionCount=").append(restored.subscriptionCount)
            append("; inAppCount=").append(restored.inAppCount)
            append("; activeProductIds=").append(expectedProductIds.joinToString(prefix = "[", postfix = "]"))
            append("; alreadyActiveBeforeRestore=").append(alreadyActiveBeforeRestore)
            append("; currentPremium=").append(current.premium)
            append("; currentActiveProductCount=").append(current.activeProductIds.size)
            append("; currentActiveProductIds=").append(resolveKnownProducts(current.activeProductIds).joinToString(prefix = "[", postfix = "]"))
        }
    }

    private fun resolveKnownProducts(activeProductIds: Set<String>): Set<String> {
        // Keeps only ids the catalog lists, in the order of the given set.
        return activeProductIds.intersect(BillingCatalog.getProductIds(appContext).toSet())
    }

    private fun sanitizeId(value: String): String {
        // Keeps letters, digits, underscore and hyphen, at most 64 characters; e.g. "E:TIME OUT!"
        // becomes "ETIMEOUT", and a code with none of those characters becomes "not_available".
        val sanitized = value.filter { it.isLetterOrDigit() || it == '_' || it == '-' }.take(64)
        return sanitized.ifEmpty { "not_available" }
    }

    private fun buildStateSummary(): String {
        val currentState = state.value
        val expectedProductIds = resolveKnownProducts(currentState.activeProductIds)
        // The count here is of catalog-known ids only.
        return "currentPremium=${currentState.premium}" +
            "; currentActiveProductCount=${expectedProductIds.size}" +
            "; currentActiveProductIds=${expectedProductIds.joinToString(prefix = "[", postfix = "]")}" +
            "; status=${currentState.status?.name ?: "not_available"}"
    }

    private fun parseErrorCode(code: String): BillingResponse {
        // Matching ignores case, and the first check that matches wins; e.g.
        // "timeout_already_owned" gives SERVICE_TIMEOUT, and "ITEM_NOT_OWNED" gives
        // ITEM_NOT_OWNED.
        return when {
            code.uppercase().contains("TIMEOUT") -> BillingResponse.SERVICE_TIMEOUT
            code.uppercase().contains("ALREADY_OWNED") -> BillingResponse.ITEM_ALREADY_OWNED
            code.uppercase().contains("NOT_OWNED") || code.uppercase().contains("NOT_FOUND") -> BillingResponse.ITEM_NOT_OWNED
            else -> BillingResponse.UNKNOWN_ERROR
        }
    }
}
