/*
 * Builds and drives a premium purchase screen: it inflates a layout, fills in a feature list, and
 * binds three plans (yearly, monthly, lifetime) to the catalog product IDs. Each BillingState the
 * billing manager publishes is moved onto the UI thread and goes through applyState. That method
 * finishes any pending purchase, rebinds prices and button states, and shows the status dialog.
 * Taps start a purchase or a restore through BillingManager, and their callbacks also hop to the
 * UI thread before they log analytics or show dialogs. The instance stays registered as an
 * observer from construction until unregisterBillingListener is called.
 */
package app.billing

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixlarel.photoglittereffects.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import analytics.AnalyticsLogger
import analytics.AnalyticsParams

/**
 * Registers itself with billingManager while it is being built, so the first published state may
 * arrive as soon as construction finishes. entryPoint is sent with every analytics event as the
 * "entry_point" parameter.
 */
class PremiumView(
    private val activity: Activity,
    private val billingManager: BillingManager,
    private val listener: PremiumListener,
    private val entryPoint: String
) {
    /**
     * Callbacks to the owner. onReport receives the trimmed diagnostic text, onPurchased fires
     * once per completed purchase, and onClose fires from both the close button and the dismiss
     * area.
     */
    interface PremiumListener {
        fun onReport(message: String)
        fun onPurchased()
        fun onClose()
    }

    private val root: View = LayoutInflater.from(activity)
        .inflate(R.layout.premium_view, null, false)
    private val typeface: Typeface =
        Typeface.createFromAsset(activity.assets, "BRLNSR.TTF")
    /**
     * Becomes true only after launchPurchase reports a successful launch. Together with
     * pendingProductId, it lets applyState link a later premium state or status to the purchase
     * that caused it.
     */
    private var pendingPurchase = false
    private var pendingProductId: String? = null

    /**
     * State updates may arrive off the main thread, so they are posted to the UI thread before any
     * view is touched. Every read and write of the pending fields therefore happens on that
     * thread.
     */
    private val billingListener = BillingManager.StateListener { state ->
        activity.runOnUiThread { applyState(state) }
    }

    init {
        setupViews()
        // Registered for the whole life of this instance. The owner must call
        // unregisterBillingListener when done, or the billing manager keeps a reference to this
        // view and its activity.
        billingManager.addObserver(billingListener)
    }

    fun getRoot(): View = root

    fun unregisterBillingListener() {
        billingManager.removeObserver(billingListener)
    }

    private fun setupViews() {
        root.setBackgroundColor(Color.parseColor("#EBEBEB"))
        root.findViewById<View>(R.id.header_layout)
            .setBackgroundColor(Color.parseColor("#565656"))
        root.findViewById<ImageView>(R.id.btn_close).setImageResource(R.drawable.ic_close1)
        root.findViewById<View>(R.id.btn_close).setOnClickListener { listener.onClose() }
        root.findViewById<TextView>(R.id.txt_restorePurchase)
            .setOnClickListener { startRestore() }

        // The intro-price rows are hidden for good, and bindAnnualPrice also sets the intro amount
        // text to an empty string on every state.
        root.findViewById<View>(R.id.annual_intro_amount_lay).visibility =
            View.GONE
        root.findViewById<View>(R.id.month_intro_amount_lay).visibility =
            View.GONE

        val featureHeader = root.findViewById<TextView>(R.id.featureHeaderText)
        featureHeader.text = activity.getString(R.string.premium_access)
        featureHeader.setTextColor(Color.parseColor("#565656"))
        featureHeader.visibility = View.VISIBLE

        val displayView = LayoutInflater.from(activity).inflate(
            R.layout.display_view,
            root.findViewById<ViewGroup>(R.id.msg_layout),
            false
        )
        val container = displayView.findViewById<LinearLayout>(
            R.id.linearLayout_addTextView
        )
        // Adds one row per string in the order listed: a 15x15 dp dot followed by text with weight
        // 1, so the text fills the rest of the row and wraps.
        listOf(R.string.txt_3, R.string.txt_2, R.string.txt_1).forEach { textResId ->
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(15), 0, dpToPx(15), 0)
            }
            row.addView(
                ImageView(activity).apply {
                    setImageResource(R.drawable.dot)
                },
                LinearLayout.LayoutParams(dpToPx(15), dpToPx(15))
            )
            row.addView(
                TextView(activity).apply {
                    this.text = activity.getString(textResId)
                    setTextColor(Color.parseColor("#565656"))
                    textSize = 16f
                    typeface = this@PremiumView.typeface
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                ).apply { marginStart = dpToPx(2) }
            )
            container.addView(row)
        }
        // displayView is inflated with msg_layout as its parent but attachToRoot false, so it gets
        // RelativeLayout layout params and then has to be added here by hand.
        root.findViewById<RelativeLayout>(R.id.msg_layout).addView(displayView)

        root.findViewById<View>(R.id.annual_plan_lay).setOnClickListener {
            startPurchase(BillingCatalog.getYearlyProductId(activity))
        }
        root.findViewById<View>(R.id.monthly_plan_lay).setOnClickListener {
            startPurchase(BillingCatalog.getMonthlyProductId(activity))
        }
        root.findViewById<View>(R.id.purchase_item_layout).setOnClickListener {
            startPurchase(BillingCatalog.getLifetimeProductId(activity))
        }
        root.findViewById<View>(R.id.lay_dismiss).setOnClickListener {
            listener.onClose()
        }
        root.findViewById<TextView>(R.id.offer_txt).text = "SAVE\n80%"
        // Must stay last in setupViews. The recursive walk only reaches TextViews that already
        // exist, which includes the rows and displayView added above.
        collectTextViews(root).forEach { it.typeface = typeface }
    }

    /**
     * Order matters here. Finishing a pending purchase comes before the status check, so a premium
     * state clears pendingPurchase and its status is not also logged as a purchase failure.
     */
    private fun applyState(state: BillingState) {
        if (pendingPurchase && state.premium) {
            logEvent("purchase_success", pendingProductId)
            pendingPurchase = false
            pendingProductId = null
            listener.onPurchased()
        }
        val status = state.status
        // A non-premium state with a status while a purchase is pending is counted as the purchase
        // outcome; for example, USER_CANCELED logs purchase_cancelled and clears the pending
        // fields.
        if (pendingPurchase && state.premium.not() && status != null) {
            logPurchaseEvent(status, pendingProductId)
            pendingPurchase = false
            pendingProductId = null
        }
        bindPlan(
            R.id.annual_plan_lay,
            R.id.annual_regular_amount_txt,
            R.id.trial_txt_yearly,
            state,
            BillingCatalog.getYearlyProductId(activity)
        )
        bindPlan(
            R.id.monthly_plan_lay,
            R.id.month_regular_amount_txt,
            R.id.trial_txt_month,
            state,
            BillingCatalog.getMonthlyProductId(activity)
        )
        bindPlan(
            R.id.purchase_item_layout,
            R.id.txt_price_purchase_template,
            R.id.btn_purchase_template,
            state,
            BillingCatalog.getLifetimeProductId(activity)
        )
        // Runs after bindPlan for the yearly plan and replaces the annual amount text.
        // priceSubtitle returns an empty string for the yearly ID, so this is the only place that
        // text gets a price.
        bindAnnualPrice(
            state.products.singleOrNull {
                it.productId == BillingCatalog.getYearlyProductId(activity)
            }
        )
        // The status is cleared on the manager before the dialog opens; the dialog uses the value
        // already captured in it.
        status?.let {
            billingManager.clearStatus()
            showBillingDialog(it, state.statusMessage)
        }
    }

    /**
     * singleOrNull gives null when the product is missing or listed more than once, and either
     * case disables the plan and blanks its price.
     */
    private fun bindPlan(
        viewId: Int,
        amountId: Int,
        buttonId: Int,
        state: BillingState,
        productId: String
    ) {
        val product = state.products.singleOrNull { it.productId == productId }
        val plan = root.findViewById<View>(viewId)
        val owned = state.hasProduct(productId)
        plan.isEnabled = !state.loading && product?.enabled == true && !owned
        // An owned plan stays at full opacity even though it is disabled; a plan that is disabled
        // but not owned (loading, missing or not enabled) is dimmed to 0.55.
        plan.alpha = if (plan.isEnabled || owned) 1f else 0.55f
        root.findViewById<TextView>(amountId)
            .text = priceSubtitle(productId, product)
        root.findViewById<TextView>(buttonId).text = activity.getString(
            when {
                owned -> R.string.purchased
                productId == BillingCatalog.getLifetimeProductId(activity) -> R.string.buy_now
                else -> R.string.start_now
            }
        )
        // For the yearly plan this replaces the string chosen just above unless the plan is owned,
        // in which case "purchased" stays.
        if (!owned && productId == BillingCatalog.getYearlyProductId(activity)) {
            root.findViewById<TextView>(buttonId).text = "TRY FREE FOR 3 DAY"
        }
    }

    private fun bindAnnualPrice(product: BillingProduct?) {
        root.findViewById<TextView>(R.id.annual_intro_amount_txt).text = ""
        root.findViewById<TextView>(R.id.annual_approx_amount_txt)
            .text = approxMonthlyText(product)
        root.findViewById<TextView>(R.id.annual_regular_amount_txt)
            .text = priceText(product, 1)?.let {
            activity.getString(R.string.price_per_year, it)
        }.orEmpty()
    }

    /**
     * Spreads the yearly price over 12 months using two decimals. For example, 29_990_000 micros
     * in USD becomes 2_499_166.67, which formats as "USD 2.50". The result is blank if the price
     * or currency is missing or if formatting throws.
     */
    private fun approxMonthlyText(product: BillingProduct?): String {
        val micros = product?.priceAmountMicros ?: return ""
        val currency = product.priceCurrencyCode?.takeIf { it.isNotBlank() }
            ?: return ""
        return runCatching {
            activity.getString(
                R.string.approx_per_month,
                formatPrice(currency, micros / 12.0, 2)
            )
        }.getOrDefault("")
    }

    /**
     * Only the monthly and lifetime IDs get a subtitle. Any other ID, including the yearly one,
     * gets an empty string.
     */
    private fun priceSubtitle(productId: String, product: BillingProduct?): String {
        val price = priceText(product, 1) ?: return ""
        return when (productId) {
            BillingCatalog.getMonthlyProductId(activity) ->
                activity.getString(R.string.price_per_month, price)
            BillingCatalog.getLifetimeProductId(activity) ->
                activity.getString(R.string.billed_lifetime, price)
            else -> ""
        }
    }

    /**
     * Returns null, not an empty string, when the price or currency is missing, so callers can
     * skip wrapping the price in a format string.
     */
    private fun priceText(product: BillingProduct?, decimals: Int): String? {
        val micros = product?.priceAmountMicros ?: return null
        val currency = product.priceCurrencyCode?.takeIf { it.isNotBlank() }
            ?: return null
        return formatPrice(currency, micros.toDouble(), decimals)
    }

    // Amount is given in micros of the currency unit.
    private fun formatPrice(currency: String, amount: Double, decimals: Int): String {
        // Any value other than 2 gives one decimal. DecimalFormat rounds half-even, so 4_990_000
        // micros with one decimal shows as "USD 5.0". Locale.US keeps the decimal separator a dot
        // on every device.
        val pattern = if (decimals == 2) "0.00" else "0.0"
        return "$currency " +
                DecimalFormat(
                    pattern,
                    DecimalFormatSymbols(Locale.US)
                ).format(amount / 1E06)
    }

    /**
     * pendingProductId is set before the launch so the "purchase_started" event carries it. It is
     * cleared if the launch fails, while a successful launch leaves the final outcome to
     * applyState.
     */
    private fun startPurchase(productId: String) {
        pendingProductId = productId
        logEvent("purchase_started", productId)
        billingManager.launchPurchase(activity, productId) { result ->
            activity.runOnUiThread {
                if (result.success) {
                    pendingPurchase = true
                } else {
                    // A failed launch is logged and shown here directly, because pendingPurchase
                    // was never set and applyState will not report it.
                    logPurchaseEvent(result.outcome, productId)
                    pendingProductId = null
                    showBillingDialog(result.outcome, result.diagnostic)
                }
            }
        }
    }

    /**
     * Restore does not touch the pending purchase fields; its result is only logged and shown in
     * the restore dialog.
     */
    private fun startRestore() {
        AnalyticsLogger.logEvent(
            activity,
            "restore_started",
            AnalyticsLogger.params("entry_point", entryPoint)
        )
        billingManager.restorePurchases { result ->
            activity.runOnUiThread {
                logRestoreEvent(result.outcome)
                showRestoreDialog(result.outcome, result.diagnostic)
            }
        }
    }

    private fun showRestoreDialog(outcome: BillingResponse, diagnostic: String?) {
        val content = LayoutInflater.from(activity)
            .inflate(R.layout.general_dialog_view, null, false)
        content.findViewById<TextView>(R.id.general_dialog_title_textView)
            .setText(R.string.restore_message)
        // NO_PURCHASE_FOUND uses an inline English text, and every other outcome uses the string
        // from messageResId.
        content.findViewById<TextView>(
            R.id.general_dialog_title_description_textView
        ).text = if (outcome == BillingResponse.NO_PURCHASE_FOUND) {
            "No purchased item found. If you have a valid purchase, Please report."
        } else {
            activity.getString(messageResId(outcome))
        }
        val reportView = content.findViewById<TextView>(
            R.id.general_dialog_done_textView
        )
        val closeView = content.findViewById<TextView>(
            R.id.general_dialog_cancel_textView
        )
        reportView.setText(R.string.report)
        closeView.setText(R.string.close)
        // After a successful restore the report button is hidden and gets no click listener, so
        // close is the only way out.
        reportView.visibility =
            if (outcome == BillingResponse.RESTORED) View.GONE else View.VISIBLE

        // Not cancelable, so back presses and outside taps do not dismiss it; only the report and
        // close buttons do.
        val dialog = AlertDialog.Builder(activity)
            .setView(content)
            .setCancelable(false)
            .create()
        // The transparent background and the width of 90% of the screen are applied when the
        // dialog is shown, once its window exists. For example, a 1080 px wide screen gives a 972
        // px dialog.
        dialog.setOnShowListener {
            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                val width = activity.resources.displayMetrics.widthPixels
                setLayout((width * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        if (outcome != BillingResponse.RESTORED) {
            reportView.setOnClickListener {
                dialog.dismiss()
                // Joins the call's diagnostic with the manager's diagnostics and trims the result,
                // so a null diagnostic does not leave a leading blank line.
                listener.onReport("${diagnostic.orEmpty()}\n${billingManager.getDiagnostics()}".trim())
            }
        }
        closeView.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Offers a retry, which refreshes purchases rather than restarting the purchase flow, and a
     * report option that sends the same combined diagnostics the restore dialog sends.
     */
    private fun showBillingDialog(outcome: BillingResponse, diagnostic: String?) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.billing_response)
            .setMessage(messageResId(outcome))
            .setPositiveButton(R.string.try_again) { _, _ ->
                billingManager.refreshPurchases()
            }
            .setNegativeButton(R.string.report) { _, _ ->
                listener.onReport("${diagnostic.orEmpty()}\n${billingManager.getDiagnostics()}".trim())
            }
            .show()
    }

    /**
     * This is a when expression with no else branch, so a new BillingResponse entry will not
     * compile until it is mapped here. CATALOG_AMBIGUOUS shares the unknown error text.
     */
    private fun messageResId(outcome: BillingResponse): Int {
        return when (outcome) {
            BillingResponse.USER_CANCELED -> R.string.user_canceled
            BillingResponse.ITEM_ALREADY_OWNED -> R.string.item_already_owned
            BillingResponse.RESTORED -> R.string.restored_successfuly
            BillingResponse.NO_PURCHASE_FOUND -> R.string.no_purchase_found
            BillingResponse.SERVICE_TIMEOUT -> R.string.service_timeout
            BillingResponse.ITEM_NOT_OWNED -> R.string.item_not_owned
            BillingResponse.CATALOG_AMBIGUOUS,
            BillingResponse.UNKNOWN_ERROR -> R.string.unknown_error
        }
    }

    /**
     * ITEM_ALREADY_OWNED is logged as purchase_success, and every outcome other than a cancel is
     * logged as purchase_failed.
     */
    private fun logPurchaseEvent(outcome: BillingResponse, productId: String?) {
        val name = when (outcome) {
            BillingResponse.USER_CANCELED ->
                "purchase_cancelled"
            BillingResponse.ITEM_ALREADY_OWNED ->
                "purchase_success"
            else -> "purchase_failed"
        }
        logEvent(name, productId)
    }

    /**
     * Only the failure event adds a failure_reason, and its value is the same fixed string for
     * every non-restored, non-inactive outcome.
     */
    private fun logRestoreEvent(outcome: BillingResponse) {
        when (outcome) {
            BillingResponse.RESTORED ->
                AnalyticsLogger.logEvent(
                    activity,
                    "restore_success",
                    AnalyticsLogger.params("entry_point", entryPoint)
                )
            BillingResponse.NO_PURCHASE_FOUND ->
                AnalyticsLogger.logEvent(
                    activity,
                    "restore_inactive",
                    AnalyticsLogger.params("entry_point", entryPoint)
                )
            else ->
                AnalyticsLogger.logEvent(
                    activity,
                    "restore_failed",
                    AnalyticsLogger.params(
                        "entry_point", entryPoint,
                        "failure_reason", "restore_failed"
                    )
                )
        }
    }

    private fun logEvent(name: String, productId: String?) {
        AnalyticsLogger.logEvent(activity, name, productParams(productId))
    }

    /**
     * A null productId is passed to the AnalyticsParams helpers as is; entryPoint is always added
     * as the third pair.
     */
    private fun productParams(productId: String?): Bundle {
        return AnalyticsLogger.params(
            "product",
            AnalyticsParams.productName(activity, productId),
            "offer_type",
            AnalyticsParams.offerType(activity, productId),
            "entry_point",
            entryPoint
        )
    }

    /**
     * Walks the tree depth-first and returns TextViews in child order; views that are neither
     * TextViews nor ViewGroups add nothing.
     */
    private fun collectTextViews(view: View): List<TextView> {
        return when (view) {
            is TextView -> listOf(view)
            is ViewGroup ->
                (0 until view.childCount).flatMap { index ->
                    collectTextViews(view.getChildAt(index))
                }
            else -> emptyList()
        }
    }

    /**
     * Truncates instead of rounding, so 15 dp at a density of 2.625 gives 39.375, which becomes 39
     * px.
     */
    private fun dpToPx(value: Int): Int {
        return (value * activity.resources.displayMetrics.density).toInt()
    }
}
