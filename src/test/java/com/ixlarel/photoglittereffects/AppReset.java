package com.ixlarel.photoglittereffects;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import app.billing.BillingManager;
import billing.BillingStore;

/**
 * Robolectric keeps one class loader for all tests, so the billing singleton and the stand-in store would carry
 * one test's purchases into the next: this rule clears both after each test, and before it, which a test class
 * that creates its application lazily (@LazyApplication(LazyLoad.ON)) needs when the class before it left them.
 */
public class AppReset extends ExternalResource {
    @Override
    protected void before() {
        after();
    }

    @Override
    protected void after() {
        try {
            Field instance = BillingManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BillingStore.reset();
    }
}
