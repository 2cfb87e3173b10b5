package helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.media.MediaFolderLoader;
import callback.DeleteCallback;
import logging.ErrorLogger;

/**
 * Writes the app's pictures: the private temp file handed from the crop screen to the editor,
 * and the finished images published in the gallery under Pictures/<folder>/.
 */
public class FileSaver {

    public enum MediaType {
        IMAGE("image/*");

        final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static class SaveResult {
        /** The saved gallery item, or null when the save failed. */
        public Uri uri;
    }

    /** Request code of the system's delete consent; handleResult acts on this code only. */
    private static final int REQUEST_DELETE_CONSENT = 7302;

    // A delete waiting for the user's consent. Kept statically because the answer arrives
    // through the activity's onActivityResult, which only hands on the result.
    private static Context pendingContext;
    private static Uri pendingDeleteUri;
    private static DeleteCallback pendingDeleteCallback;

    /** Hands t to logger; the callers may pass no logger. */
    static void log(ErrorLogger logger, Throwable t, String message) {
        if (logger != null) {
            logger.log(t, message);
        }
    }

    /** Writes bitmap into folder/fileName in the given format, making folder when missing. */
    private static File writeFile(File folder, String fileName, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Cannot encode " + file);
            }
        }
        return file;
    }

    /**
     * Writes bitmap as a JPEG into the app's private cache, in a subfolder named folderName, so
     * it needs no permission and never shows in the gallery. Returns the file's path, or null on
     * failure.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String fileName, String folderName, ErrorLogger logger) {
        try {
            return writeFile(new File(context.getCacheDir(), folderName), fileName, bitmap,
                    Bitmap.CompressFormat.JPEG).getAbsolutePath();
        } catch (Exception e) {
            log(logger, e, "Saving temp image");
            return null;
        }
    }

    /**
     * Publishes bitmap as a PNG gallery item named fileName in Pictures/folderName/: through
     * MediaStore from Android 10, as a public file followed by a media scan before it.
     */
    public static SaveResult save(Context context, Bitmap bitmap, String fileName, String folderName, ErrorLogger logger) {
        SaveResult result = new SaveResult();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName + "/");
                Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                if (uri == null) {
                    throw new IOException("MediaStore refused " + fileName);
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("Cannot write " + uri);
                    }
                } catch (Exception e) {
                    resolver.delete(uri, null, null);
                    throw e;
                }
                result.uri = uri;
            } else {
                File file = writeFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName),
                        fileName, bitmap, Bitmap.CompressFormat.PNG);
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
                result.uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            log(logger, e, "Saving image");
        }
        return result;
    }

    /**
     * Lists the files directly in the public Pictures/folderName/ whose extension is one of
     * extensions (compared as given), in the given order. Used below Android 10, where the
     * saved images are plain files.
     */
    public static List<Uri> queryFiles(Context context, String folderName, String[] extensions,
                                       MediaFolderLoader.SortOrder sortOrder, ErrorLogger logger) {
        List<Uri> uris = new ArrayList<>();
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
            File[] files = folder.listFiles();
            if (files == null) {
                return uris;
            }
            List<String> accepted = Arrays.asList(extensions);
            List<File> matches = new ArrayList<>();
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (file.isFile() && dot >= 0 && accepted.contains(name.substring(dot + 1))) {
                    matches.add(file);
                }
            }
            if (sortOrder == MediaFolderLoader.SortOrder.NAME_ASC) {
                Collections.sort(matches, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            } else {
                Collections.sort(matches, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            }
            for (File file : matches) {
                uris.add(Uri.fromFile(file));
            }
        } catch (Exception e) {
            log(logger, e, "Listing saved images");
        }
        return uris;
    }

    /**
     * Deletes a saved image. Where the system wants the user's consent first (an image of an
     * earlier install on Android 10+), its dialog is shown and handleResult finishes the job.
     * The outcome reaches callback only.
     */
    public static void deleteFile(Activity activity, Uri uri, DeleteCallback callback, ErrorLogger logger) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.delete()) {
                    MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                    callback.onDeleteSuccess();
                } else {
                    callback.onDeleteFailed("Cannot delete " + file);
                }
                return;
            }
            try {
                deleteRow(activity, uri, callback);
            } catch (SecurityException e) {
                IntentSender consent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(uri));
                    consent = request.getIntentSender();
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                    consent = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
                } else {
                    throw e;
                }
                pendingContext = activity.getApplicationContext();
                pendingDeleteUri = uri;
                pendingDeleteCallback = callback;
                activity.startIntentSenderForResult(consent, REQUEST_DELETE_CONSENT, null, 0, 0, 0);
            }
        } catch (Exception e) {
            log(logger, e, "Deleting image");
            callback.onDeleteFailed(e.getMessage());
        }
    }

    /** Deletes the MediaStore item and reports whether there was one. */
    private static void deleteRow(Context context, Uri uri, DeleteCallback callback) {
        if (context.getContentResolver().delete(uri, null, null) > 0) {
            callback.onDeleteSuccess();
        } else {
            callback.onDeleteFailed("Not found: " + uri);
        }
    }

    /**
     * Completes a delete that waited for the user's consent. Every activity result may be
     * passed in; only the consent's own request code is acted on.
     */
    public static void handleResult(int requestCode, int resultCode, Intent data, ErrorLogger logger) {
        if (requestCode != REQUEST_DELETE_CONSENT || pendingDeleteCallback == null) {
            return;
        }
        DeleteCallback callback = pendingDeleteCallback;
        Context context = pendingContext;
        Uri uri = pendingDeleteUri;
        pendingDeleteCallback = null;
        pendingContext = null;
        pendingDeleteUri = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onDeleteFailed("Delete not allowed");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The system deleted the item itself once the user agreed.
            callback.onDeleteSuccess();
            return;
        }
        // Android 10: the consent granted access, the delete still has to be made.
        try {
            deleteRow(context, uri, callback);
        } catch (Exception e) {
            log(logger, e, "Deleting image");
            callback.onDeleteFailed(e.getMessage());
        }
    }
}
