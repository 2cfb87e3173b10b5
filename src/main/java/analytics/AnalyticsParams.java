/*
 * Turns purchase data into short labels for analytics parameters. A product id maps to "lifetime",
 * "monthly" or "yearly" by comparing it with the catalogue ids, and offerType builds on that
 * mapping.
 */
package analytics;

import android.content.Context;

import app.billing.BillingCatalog;

/**
 * Short values that analytics parameters share.
 */
public final class AnalyticsParams {

    private AnalyticsParams() {
    }

    public static String premiumState(boolean premium) {
        return premium ? "premium" : "free";
    }

    public static String productName(Context context, String productId) {
        // A null id returns before any comparison, so equals is never called on null.
        if (productId == null) {
            return "unknown";
        }
        // The checks run in the order lifetime, monthly, yearly. If two catalogue ids were equal,
        // the earlier name would win.
        if (productId.equals(BillingCatalog.getLifetimeProductId(context))) {
            return "lifetime";
        }
        if (productId.equals(BillingCatalog.getMonthlyProductId(context))) {
            return "monthly";
        }
        if (productId.equals(BillingCatalog.getYearlyProductId(context))) {
            return "yearly";
        }
        return "unknown";
    }

    public static String offerType(Context context, String productId) {
        String name = productName(context, productId);
        if (name.equals("lifetime")) {
            return "one_time";
        }
        // Any known subscription name gives "subscription". For example, "monthly" maps to
        // "subscription" and an unrecognised id maps to "unknown".
        return name.equals("unknown") ? "unknown" : "subscription";
    }
}
