package helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.fennotro.mediapicker.media_activity.MainPickerActivity;
import com.ixlarel.photoglittereffects.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Request code of the camera capture; handleCameraResult answers only this one. */
    public static final int REQUEST_CAPTURE_IMAGE = 2002;

    // Where the camera writes the photo. Kept statically because the camera's result carries
    // no Uri when EXTRA_OUTPUT was given.
    private static Uri captureUri;

    /**
     * Starts the camera app, which writes the photo to a private cache file shared with it
     * through the app's FileProvider. A failure to start it is logged and thrown on.
     */
    public static void captureImage(Activity activity, ErrorLogger logger) {
        try {
            File file = new File(activity.getCacheDir(), "capture.jpg");
            // An old photo must not pass for a new one when the camera writes nothing.
            file.delete();
            captureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        } catch (RuntimeException e) {
            FileSaver.log(logger, e, "Camera capture");
            throw e;
        }
    }

    /**
     * Hands the captured photo's Uri to the callback. Other request codes and a cancelled
     * capture are left alone.
     */
    public static void handleCameraResult(Activity activity, int requestCode, int resultCode,
                                          ImagePickCallback callback, ErrorLogger logger) {
        if (requestCode != REQUEST_CAPTURE_IMAGE || resultCode != Activity.RESULT_OK) {
            return;
        }
        callback.onImagePicked(captureUri);
    }

    /**
     * Decodes the image at uri upright (by its EXIF orientation), subsampled by a power of two
     * while its longest side stays at least maxSide. Returns null on failure.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxSide, ErrorLogger logger) {
        try {
            ContentResolver resolver = context.getContentResolver();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            int rotation = 0;
            try (InputStream in = resolver.openInputStream(uri)) {
                rotation = new ExifInterface(in).getRotationDegrees();
            } catch (IOException e) {
                // No readable EXIF data: the image is taken as upright.
            }
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (Exception e) {
            FileSaver.log(logger, e, "Loading image");
            return null;
        }
    }

    /** Decodes the image file at filePath, resized by scale. Returns null on failure. */
    public static Bitmap load(String filePath, float scale, ErrorLogger logger) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                throw new FileNotFoundException("Cannot decode " + filePath);
            }
            if (scale == 1.0f) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        } catch (Exception e) {
            FileSaver.log(logger, e, "Loading image");
            return null;
        }
    }

    /**
     * A copy of bitmap scaled up or down to the largest size that fits inside maxWidth x
     * maxHeight with the same aspect ratio. bitmap itself is left as it is; on failure it is
     * returned unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, ErrorLogger logger) {
        try {
            float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        } catch (Exception e) {
            FileSaver.log(logger, e, "Scaling image");
            return bitmap;
        }
    }

    /**
     * Offers the image at uri to other apps through the system chooser, with title as subject
     * and text as message. A file Uri (the saved images below Android 10) is shared as a copy in
     * the cache through the app's FileProvider, as other apps may not read files by path. The
     * shared text is the same for every user, so isPremium changes nothing here.
     */
    public static void shareMedia(Activity activity, Uri uri, String title, String text, boolean isPremium,
                                  FileSaver.MediaType mediaType, ErrorLogger logger) {
        try {
            Uri stream = uri;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File copy = new File(activity.getCacheDir(), new File(uri.getPath()).getName());
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                stream = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", copy);
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(mediaType.mimeType);
            send.putExtra(Intent.EXTRA_STREAM, stream);
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, text);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(send, title));
        } catch (IOException e) {
            FileSaver.log(logger, e, "Sharing image");
        }
    }
}
