/*
 * Robolectric tests of the application object: the billing catalog it loads at startup and the
 * analytics it logs for app opens, the user's lifecycle stage and premium state. Each test takes
 * the running MainApplication and drains the main looper so that queued billing work finishes. It
 * then reads either the billing state flow or the "AnalyticsLogger" lines captured by ShadowLog.
 * Every test runs under the AppReset rule.
 */
package com.ixlarel.photoglittereffects.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixlarel.photoglittereffects.AppReset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.billing.BillingProduct;
import app.billing.BillingState;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Rule
    public final AppReset reset = new AppReset();

    /**
     * Returns, in logging order, the messages logged under "AnalyticsLogger" that start with
     * prefix. Counting them shows how often an event fired: two separate visits, for example,
     * leave two "event app_opened" entries.
     */
    private static List<String> analytics(String prefix) {
        return ShadowLog.getLogsForTag("AnalyticsLogger").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void startLoadsTheStoreCatalogAsFree() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Runs all work posted to the main looper, so the catalog load started by the application
        // has finished before the state is read below.
        shadowOf(Looper.getMainLooper()).idle();

        BillingState state = app.billing.getStateFlow().getValue();
        assertFalse(state.isLoading());
        assertFalse(state.isPremium());
        assertFalse(app.isPremium());
        List<BillingProduct> products = state.getProducts();
        // The catalog is checked by position (lifetime, monthly, yearly), and only the yearly plan
        // is asserted to carry a free trial.
        assertEquals(3, products.size());
        assertEquals("photoglittereffects.lifetime", products.get(0).getProductId());
        assertEquals("photoglittereffects.monthly", products.get(1).getProductId());
        assertEquals("photoglittereffects.yearly", products.get(2).getProductId());
        assertEquals("$14.99", products.get(0).getFormattedPrice());
        assertEquals("$2.99", products.get(1).getFormattedPrice());
        assertEquals("$23.99", products.get(2).getFormattedPrice());
        assertTrue(products.get(2).getHasFreeTrial());
        for (BillingProduct product : products) {
            assertTrue(product.getProductId(), product.isEnabled());
        }
    }

    @Test
    public void appOpensAreTrackedPerVisitAndPremiumChangesOnce() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        // setup() drives create, start, resume and visible, so this is the first activity start of
        // the visit and counts as the first app open.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("event app_opened"), analytics("event app_opened"));
        assertEquals(List.of("user_property user_lifecycle_stage=new_user"),
                analytics("user_property user_lifecycle_stage"));
        // The first open is also stored under has_opened in the "photo_glitter_analytics"
        // preferences.
        assertTrue(app.getSharedPreferences("photo_glitter_analytics", Context.MODE_PRIVATE)
                .getBoolean("has_opened", false));

        // Another activity of the same visit is no new open; a start after all stopped is.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertEquals(1, analytics("event app_opened").size());
        // Stopping the first activity leaves no activity started. The next setup therefore begins
        // a new visit, logs the second app_opened and reports the returning_user stage.
        first.pause().stop();
        ActivityController<Activity> only = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, analytics("event app_opened").size());
        assertEquals("user_property user_lifecycle_stage=returning_user",
                analytics("user_property user_lifecycle_stage").get(1));
        only.recreate(); // a rotation of the only visible activity is no new open
        assertEquals(2, analytics("event app_opened").size());

        // A catalog refresh repeats the same free state: the event stays single.
        app.billing.refreshPurchases();
        // Drains the refresh so that its state updates are logged before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // The premium_state user property is set again by the refresh, but the
        // premium_state_changed event list still holds only the single startup entry, with
        // change_source=existing_entitlement.
        assertTrue(analytics("user_property premium_state=free").size() > 1);
        assertEquals(List.of("event premium_state_changed change_source=existing_entitlement premium_state=free"),
                analytics("event premium_state_changed"));
    }
}
