package helpers;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.fennotro.mediapicker.media_activity.MainPickerActivity;
import com.ixlarel.photoglittereffects.R;

import callbacks.ImagePickCallback;
import logging.ErrorLogger;
import media.picker.core.MediaPickerInfo;

public final class BitmapLoader {

    /** Request code of the in-app gallery picker; handleGalleryResult answers only this one. */
    public static final int REQUEST_PICK_IMAGE = 2001;

    /**
     * Opens the in-app media picker for one image. The result comes back to the activity's
     * onActivityResult and goes on through handleGalleryResult.
     */
    public static void pickImage(Activity activity, String title, ErrorLogger logger) {
        MediaPickerInfo info = new MediaPickerInfo(
                ContextCompat.getColor(activity, R.color.mediapicker_background),
                null,
                ContextCompat.getColor(activity, R.color.mediapicker_text));
        Intent intent = new Intent(activity, MainPickerActivity.class);
        intent.putExtra("MediaPickerInfo", info);
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Hands the Uri picked in the media picker to the callback. Other request codes and a
     * cancelled pick are left alone.
     */
    public static void handleGalleryResult(Activity activity, int requestCode, int resultCode, Intent data,
                                           ImagePickCallback callback, ErrorLogger logger) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK) {
            return;
        }
        callback.onImagePicked(data != null ? data.getData() : null);
    }
}
