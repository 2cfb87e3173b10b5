package app.billing;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;

import billing.BillingStore;

/**
 * Gives a test a new BillingManager and an empty stand-in store. BillingManager is a process
 * singleton and Robolectric keeps the class loader between tests, so the test class must create its
 * application lazily (@LazyApplication(LazyLoad.ON)): this rule then runs before MainApplication is
 * created.
 */
public class FreshBilling extends ExternalResource {
    @Override
    protected void before() throws Exception {
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingStore.reset();
    }
}
