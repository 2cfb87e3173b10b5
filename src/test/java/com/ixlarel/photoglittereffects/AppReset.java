package com.ixlarel.photoglittereffects;

import org.junit.rules.ExternalResource;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import app.billing.BillingManager;
import billing.BillingStore;

/**
 * Robolectric keeps one class loader for all tests, so the billing singleton and the stand-in store would carry
 * one test's purchases into the next (and FileProvider its roots): this rule clears them after each test, and before it, which a test class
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
            // FileProvider caches each authority's roots, which name the previous test's data folder.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BillingStore.reset();
    }
}
