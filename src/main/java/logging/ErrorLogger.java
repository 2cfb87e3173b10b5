package logging;

import android.util.Log;

/**
 * Keeps a side record of a caught error in Logcat; it never throws.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public void log(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }
}
