package analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * Records analytics events, their parameters and user properties in Logcat (no analytics service is part of
 * the app).
 */
public final class AnalyticsLogger {

    private static final String TAG = "AnalyticsLogger";

    private AnalyticsLogger() {
    }

    public static void logEvent(Context context, String name) {
        logEvent(context, name, null);
    }

    public static void logEvent(Context context, String name, Bundle params) {
        StringBuilder line = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, line.toString());
    }

    public static void setUserProperty(Context context, String key, String value) {
        Log.i(TAG, "user_property " + key + "=" + value);
    }

    /**
     * Builds the parameters of an event from key, value pairs.
     */
    public static Bundle params(String... keyValuePairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            bundle.putString(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return bundle;
    }
}
