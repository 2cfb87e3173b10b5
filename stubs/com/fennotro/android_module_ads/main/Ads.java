/*
 * Stand-in for the maker's ad module (com.fennotro.android_module_ads), which is not available: it shows no ads.
 * An interstitial goes straight on to the caller, a rewarded ad behaves as one watched to the end, a banner gives a
 * handle that does nothing, and the builder only keeps its settings.
 */
package com.fennotro.android_module_ads.main;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ads.AdHandle;
import callbacks.PremiumViewListener;
import listeners.InterstitialListener;
import logging.ErrorLogger;

public class Ads {

    private final Builder settings;
    private boolean premium;

    private Ads(Builder settings) {
        this.settings = settings;
        this.premium = settings.premium;
    }

    public static Builder k(Context context, boolean premium, String packageName) {
        return new Builder(context, premium, packageName);
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public AdHandle loadBanner(ViewGroup container, int placement, boolean collapsible) {
        return new AdHandle() {
            @Override
            public void remove() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void destroy() {
            }
        };
    }

    public void showInterstitial(Activity activity, int placement, InterstitialListener listener) {
        activity.runOnUiThread(listener::shareContent);
    }

    public void showRewardedAd(Activity activity, int placement, PremiumViewListener listener) {
        activity.runOnUiThread(() -> {
            listener.onRewardPresented();
            listener.onRewardEarned();
            listener.onRewardFlowFinished();
        });
    }

    public void showMoreApps(Activity activity, ViewGroup container, MoreAppsAd.Style style) {
    }

    /** Native ad into the container: none is shown. */
    public void o(ViewGroup container, int placement, boolean large) {
    }

    /** Consent gathering: nothing to gather without ads. */
    public void g(Activity activity) {
    }

    /** Whether a privacy options form is required: no. */
    public boolean j() {
        return false;
    }

    /** Privacy options form: none. */
    public void q(Activity activity) {
    }

    public static class Builder {
        private final Context context;
        private final boolean premium;
        private final String packageName;
        private String bannerId;
        private String interstitialId;
        private String nativeId;
        private String rewardedId;
        private boolean flagT;
        private boolean flagU;
        private ErrorLogger errorLogger;

        Builder(Context context, boolean premium, String packageName) {
            this.context = context;
            this.premium = premium;
            this.packageName = packageName;
        }

        public Builder o(String bannerId) {
            this.bannerId = bannerId;
            return this;
        }

        public Builder q(String interstitialId) {
            this.interstitialId = interstitialId;
            return this;
        }

        public Builder r(String nativeId) {
            this.nativeId = nativeId;
            return this;
        }

        public Builder s(String rewardedId) {
            this.rewardedId = rewardedId;
            return this;
        }

        public Builder t(boolean value) {
            this.flagT = value;
            return this;
        }

        public Builder u(boolean value) {
            this.flagU = value;
            return this;
        }

        public Builder p(ErrorLogger errorLogger) {
            this.errorLogger = errorLogger;
            return this;
        }

        public Ads n() {
            return new Ads(this);
        }
    }
}
