/*
 * Stand-in for the maker's "more apps" block of its ad module: only the style the screens hand in.
 */
package com.fennotro.android_module_ads.main;

public class MoreAppsAd {

    public static class Style {
        public int primaryColor;
        public String headerFont;
        public int accentColor;
        public String contentFont;
    }
}
