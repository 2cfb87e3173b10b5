/*
 * Tests BillingManager under Robolectric by taking the MainApplication's billing field and idling
 * the main looper, so that work queued to the looper runs before each check. It covers restoring
 * with nothing owned and then with a product marked owned in BillingStore, launching purchases for
 * an unknown and a known id, the diagnostics text, and how BillingCatalog.buildProducts flags
 * catalog problems. Callback results pile up in the shared results list in call order, so later
 * calls read later indexes.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixlarel.photoglittereffects.AppReset;
import com.ixlarel.photoglittereffects.main.MainApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import a2.PricingPhase;
import a2.ProductInfo;
import a2.ProductOffer;
import a2.ProductType;
import billing.BillingStore;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Rule
    public final AppReset reset = new AppReset();

    private final List<BillingResult> results = new ArrayList<>();

    /**
     * Idles the main looper before handing back app.billing, so anything the application queued on
     * it at startup has run.
     */
    private BillingManager startedBilling() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        return app.billing;
    }

    @Test
    public void restoreFindsNothingUnpaidAndRestoresAnOwnedProduct() {
        BillingManager billing = startedBilling();
        // With nothing owned, the restore reports NO_PURCHASE_FOUND, is not a success, and leaves
        // isRestored false.
        billing.restorePurchases(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingResponse.NO_PURCHASE_FOUND, results.get(0).getOutcome());
        assertFalse(results.get(0).getSuccess());
        assertFalse(billing.isRestored());

        // Once the lifetime id is owned, a second restore reports RESTORED, turns the state
        // premium and writes the restore line into the diagnostics; its result is index 1 because
        // the first result stays in the list.
        BillingStore.markOwned("photoglittereffects.lifetime");
        billing.restorePurchases(results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingResponse.RESTORED, results.get(1).getOutcome());
        assertTrue(billing.getStateFlow().getValue().isPremium());
        assertTrue(billing.isRestored());
        assertTrue(billing.getDiagnostics().contains("restore=success; hasActiveEntitlements=true"));
    }

    @Test
    public void purchaseLaunchesAndEndsUnpaid() {
        BillingManager billing = startedBilling();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An id outside the catalog is answered at once with CATALOG_AMBIGUOUS, with no looper
        // idle needed, as results.get(0).
        billing.launchPurchase(activity, "unknown.product", results::add);
        assertEquals(BillingResponse.CATALOG_AMBIGUOUS, results.get(0).getOutcome());

        // The callback reports success, yet the state flow ends with USER_CANCELED and no premium,
        // so the callback's success and the purchase's final status are checked separately.
        billing.launchPurchase(activity, "photoglittereffects.monthly", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.get(1).getSuccess());
        BillingState state = billing.getStateFlow().getValue();
        assertEquals(BillingResponse.USER_CANCELED, state.getStatus());
        assertFalse(state.isPremium());

        // clearStatus drops the status back to null.
        billing.clearStatus();
        assertNull(billing.getStateFlow().getValue().getStatus());
    }

    @Test
    public void diagnosticsNameTheExpectedProductsAndTheRestore() {
        BillingManager billing = startedBilling();
        // The diagnostics start with the three expected ids, count two subscriptions and one
        // in-app product, and end with restore=not_attempted while no restore has run.
        String diagnostics = billing.getDiagnostics();
        assertTrue(diagnostics, diagnostics.startsWith("Expected products: photoglittereffects.lifetime, "
                + "photoglittereffects.monthly, photoglittereffects.yearly\n"));
        assertTrue(diagnostics.contains("subscriptions=2; inApps=1"));
        assertTrue(diagnostics.endsWith("restore=not_attempted"));
    }

    @Test
    public void catalogFlagsUnexpectedProductsAndAmbiguousBasePlans() {
        Context context = RuntimeEnvironment.getApplication();
        // One shared pricing phase, "$1.00" paired with 1_000_000L, backs both base plans below.
        PricingPhase phase = new PricingPhase("$1.00", 1_000_000L, "USD");
        ProductOffer monthly = new ProductOffer("monthly", null, null, null, "P1M",
                List.of(phase), Collections.emptyList());
        ProductOffer weekly = new ProductOffer("weekly", null, null, null, "P1W",
                List.of(phase), Collections.emptyList());
        ProductInfo lifetime = new ProductInfo("photoglittereffects.lifetime", ProductType.INAPP, "Lifetime",
                List.of(new ProductOffer(null, "$9.00", 9_000_000L, "USD", null, List.of(), List.of())));
        // The monthly product carries two base plans, P1M and P1W, so buildProducts flags it;
        // yearly has one plan and lifetime has a single one-time offer.
        ProductInfo twoPlans = new ProductInfo("photoglittereffects.monthly", ProductType.SUBS, "Monthly",
                List.of(monthly, weekly));
        ProductInfo yearly = new ProductInfo("photoglittereffects.yearly", ProductType.SUBS, "Yearly",
                List.of(monthly));

        List<BillingProduct> products = BillingCatalog.INSTANCE.buildProducts(context,
                List.of(lifetime, twoPlans, yearly));
        // Products come back in input order: index 0 is lifetime (enabled), 1 is the two-plan
        // monthly (issue set, disabled), 2 is yearly (priced "$1.00").
        assertTrue(products.get(0).isEnabled());
        assertEquals("$1.00", products.get(2).getFormattedPrice());
        assertEquals("Expected exactly one eligible base plan", products.get(1).getIssue());
        assertFalse(products.get(1).isEnabled());

        // One id outside the expected set marks every built product, the otherwise valid lifetime
        // included, with the unexpected-product issue and disables it.
        ProductInfo stray = new ProductInfo("other.product", ProductType.INAPP, "Other", List.of());
        for (BillingProduct product : BillingCatalog.INSTANCE.buildProducts(context, List.of(lifetime, stray))) {
            assertEquals("Unexpected product returned by Play", product.getIssue());
            assertFalse(product.isEnabled());
        }
    }
}
