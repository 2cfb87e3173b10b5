/*
 * Holds app-wide state the activities share: a billing manager whose restored state defines
 * premium, an ads object built at startup from the ad unit id strings, and analytics for app opens
 * and premium changes. onCreate builds billing first so that the ads builder sees the current
 * premium state. It then registers lifecycle callbacks and a billing observer, which pushes each
 * new premium state to the ads object and to analytics. App opens are counted once per session by
 * counting started activities.
 */
package com.ixlarel.photoglittereffects.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.ixlarel.photoglittereffects.R;
import com.fennotro.android_module_ads.main.Ads;

import analytics.AnalyticsLogger;
import analytics.AnalyticsParams;
import app.billing.BillingManager;
import logging.ErrorLogger;

public class MainApplication extends Application {

    public BillingManager billing;
    public Ads ads;
    /**
     * Number of activities started and not yet stopped; 0 means none is visible.
     */
    private int startedActivityCount;
    /**
     * True once app_opened has been logged for the current session; cleared when the count returns
     * to 0 outside a configuration change.
     */
    private boolean firstOpenTracked;
    /**
     * Null until the first premium state is tracked, so the first report always logs an event.
     */
    private Boolean lastPremiumState;

    public MainApplication() {
        startedActivityCount = 0;
        firstOpenTracked = false;
        lastPremiumState = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the extra dex files are loaded before onCreate runs.
        MultiDex.install(MainApplication.this);
    }

    /**
     * False while billing is still null, which is the case before onCreate; otherwise whatever
     * billing.isRestored reports.
     */
    public boolean isPremium() {
        return billing != null && billing.isRestored();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the ads builder, because the isPremium() value passed to Ads.k reads
        // billing.
        billing = BillingManager.getInstance(this);
        ads = Ads.k(this, isPremium(), getPackageName())
                .o(getString(R.string.banner_ad_unit_id))
                .q(getString(R.string.interstitial_ad_unit_id))
                .r(getString(R.string.native_ad_unit_id))
                .s(getString(R.string.rewarded_ad_unit_id))
                .t(false)
                .u(true)
                .p(new ErrorLogger())
                .n();
        registerLifecycleCallbacks();
        // The observer is attached before startObserving is called.
        billing.addObserver(state -> {
            ads.setPremium(state.isPremium());
            trackPremiumState(state.isPremium(), "existing_entitlement");
        });
        billing.startObserving();
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            // Example: at launch the count is 0 and the flag is false, so app_opened is logged and
            // the count becomes 1. A second activity starting raises it to 2 without logging.
            @Override
            public void onActivityStarted(Activity activity) {
                // First visible activity of a session counts as an app open
                if (startedActivityCount == 0 && !firstOpenTracked) {
                    firstOpenTracked = true;
                    trackAppOpened();
                }
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 so an unmatched stop cannot make the count negative. Reaching 0
                // ends the session, so the next start logs another app open, unless the activity
                // stops only to be recreated (a rotation).
                startedActivityCount = Math.max(0, startedActivityCount - 1);
                // Example: pressing Home stops the last activity and brings the count to 0,
                // clearing the flag, so coming back logs app_opened again. A rotation at count 0
                // leaves the flag set.
                if (startedActivityCount == 0 && !activity.isChangingConfigurations()) {
                    firstOpenTracked = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Reads the has_opened preference to label the user. On the very first open the user is tagged
     * new_user, the event is logged, and the flag is saved, so every later open is tagged
     * returning_user.
     */
    private void trackAppOpened() {
        SharedPreferences preferences = getSharedPreferences("photo_glitter_analytics", MODE_PRIVATE);
        boolean hasOpened = preferences.getBoolean("has_opened", false);
        AnalyticsLogger.setUserProperty(this, "user_lifecycle_stage", hasOpened
                ? "returning_user"
                : "new_user");
        AnalyticsLogger.logEvent(this, "app_opened");
        if (!hasOpened) {
            preferences.edit().putBoolean("has_opened", true).apply();
        }
    }

    /**
     * Sets the user property on every call, but logs the change event only when the value differs
     * from the last one. Example: reports of true, true, false log two events.
     */
    private void trackPremiumState(boolean premium, String source) {
        AnalyticsLogger.setUserProperty(this, "premium_state", AnalyticsParams.premiumState(premium));
        if (lastPremiumState != null && lastPremiumState == premium) {
            return;
        }
        lastPremiumState = premium;
        AnalyticsLogger.logEvent(this, "premium_state_changed", AnalyticsLogger.params(
                "premium_state", AnalyticsParams.premiumState(premium),
                "change_source", source
        ));
    }
}
