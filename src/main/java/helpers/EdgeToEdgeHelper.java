package helpers;

import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content out from under the system bars where the system draws the app edge to
 * edge.
 */
public class EdgeToEdgeHelper {

    /**
     * Pads root with the system-bar and cutout insets, on top of its own padding, from the given
     * Android release on. 15 means Android 15 (API 35), which enforces edge to edge; older
     * releases lay the window out inside the bars already, so root is left as it is there.
     */
    public static void applyInsets(View root, int androidRelease) {
        // From Android 13 on, the API level is the release number plus 20.
        if (root == null || Build.VERSION.SDK_INT < androidRelease + 20) {
            return;
        }
        final int left = root.getPaddingLeft();
        final int top = root.getPaddingTop();
        final int right = root.getPaddingRight();
        final int bottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * Asks for the insets again, e.g. when the screen returns after the bars may have changed. The
     * listener set by applyInsets then pads root anew; padding is never cleared here.
     */
    public static void refreshInsets(View root) {
        if (root != null) {
            ViewCompat.requestApplyInsets(root);
        }
    }
}
