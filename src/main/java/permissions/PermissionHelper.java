package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixlarel.photoglittereffects.R;

/**
 * The runtime permissions the screens ask for: the camera for a new photo, the photo library for
 * the saved creations, and storage for saving the result on old releases.
 */
public class PermissionHelper {

    public enum PermissionType {
        CAMERA,
        SAVED_HISTORY,
        SAVE_OUTPUT
    }

    /** The system permissions behind each type on this release; empty when none is needed. */
    private static String[] permissionsOf(PermissionType type) {
        switch (type) {
            case CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case SAVED_HISTORY:
                return new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE};
            default:
                // From Android 10 the app saves through MediaStore without any permission.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        : new String[0];
        }
    }

    /** True when every permission of the type is granted, so also when the type needs none. */
    public static boolean isGranted(Activity activity, PermissionType type) {
        for (String permission : permissionsOf(type)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : permissionsOf(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains why appName needs the permission. Before any denial the dialog's action asks again
     * through launcher; once the user has denied it (deniedBefore), the system may no longer show
     * its prompt, so the action opens the app's settings page instead.
     */
    public static void showRationale(final Activity activity, String appName, final boolean deniedBefore,
                                     final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        int reason;
        if (type == PermissionType.CAMERA) {
            reason = R.string.permission_camera_msg;
        } else if (type == PermissionType.SAVED_HISTORY) {
            reason = R.string.permission_history_msg;
        } else {
            reason = R.string.permission_save_msg;
        }
        String message = activity.getString(reason, appName);
        if (deniedBefore) {
            message += "\n\n" + activity.getString(R.string.permission_settings_msg);
        }
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton(deniedBefore ? R.string.permission_open_settings : R.string.permission_allow, (dialog, which) -> {
                    if (deniedBefore) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    } else {
                        requestPermission(launcher, type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(permissionsOf(type));
    }
}
