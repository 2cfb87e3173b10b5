package app.billing

/**
 * The outcome of a purchase or restore, as the paywall reports it.
 */
enum class BillingResponse {
  USER_CANCELED,
  ITEM_ALREADY_OWNED,
  RESTORED,
  NO_PURCHASE_FOUND,
  SERVICE_TIMEOUT,
  ITEM_NOT_OWNED,
  CATALOG_AMBIGUOUS,
  UNKNOWN_ERROR,
}

fun interface BillingCallback {
  fun onResult(result: BillingResult)
}
