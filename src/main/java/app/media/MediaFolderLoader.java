/*
 * Queries the Android MediaStore for images or videos on external storage, either summarising them
 * as folders or listing the items of one bucket. The two folder methods walk every row of a sorted
 * cursor, build the item's content URI, keep rows whose MIME type passes the suffix filter, and
 * pass each one to addToFolder. addToFolder merges rows into the shared result list, keyed by the
 * parent directory of the DATA path. The two item methods select one bucket ID and build a
 * MediaItem per kept row. All four catch every Exception and Error, print it, and return whatever
 * was collected before the failure.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import picker.PickerOptions;
import model.MediaFolder;
import model.MediaItem;

public abstract class MediaFolderLoader {

    /**
     * Picks the ORDER BY clause: name order is case-insensitive ascending, date order is newest
     * DATE_ADDED first.
     */
    public enum SortOrder {
        NAME_ASC,
        DATE_DESC
    }

    // Adds a new folder entry for the item's folder, or bumps the count and latest date of an existing one
    private static void addToFolder(Context aContext,
                                    String aPath, String aName,
                                    ArrayList<String> aPaths,
                                    int aBucketID,
                                    Uri aImageUri,
                                    Date aDate,
                                    ArrayList<MediaFolder> aList,
                                    PickerOptions.PickerListener aListener,
                                    String aThumbnailPath,
                                    String aMimeType) {

        // The folder path is the file path up to its last slash; a path with no slash goes into a
        // pseudo-folder whose path is No_Name.
        String tFolderName;
        String tFolderPath;
        if (aPath.contains("/")) {
            tFolderPath = aPath.substring(0, aPath.lastIndexOf("/"));
        } else {
            tFolderPath = "No_Name";
        }
        // A non-null bucket display name always wins as the folder name; only when it is null does
        // the name fall back to the path.
        if (tFolderPath.equals("No_Name")) {
            // get preset name
            if (aName != null) {
                tFolderName = aName;
            } else {
                tFolderName = tFolderPath;
            }
        } else {
            // get last subfolder name
            if (aName != null) {
                tFolderName = aName;
            } else if (tFolderPath.contains("/")) {
                // Example: with a null bucket name, /storage/emulated/0/DCIM/Camera/a.jpg gives
                // folder path /storage/emulated/0/DCIM/Camera and name Camera.
                tFolderName = tFolderPath.substring(tFolderPath.lastIndexOf("/") + 1);
            } else {
                tFolderName = tFolderPath;
            }
        }

        // The slash is appended before the lookup, so every key in aPaths and every MediaFolder
        // path ends with "/", e.g. /storage/emulated/0/DCIM/Camera/ or No_Name/.
        tFolderPath += "/";
        // aPaths holds exactly the paths already added to aList, so contains() decides new versus
        // existing folder; both lists must be passed together for the whole scan.
        if (!aPaths.contains(tFolderPath)) {
            aPaths.add(tFolderPath);
            // The first row seen for a folder fixes its bucket ID, name, URI and MIME type with a
            // count of 1; later rows only change count and date, so under newest-first ordering
            // the folder's URI is its newest item.
            aList.add(new MediaFolder(
                    aBucketID,
                    tFolderName,
                    tFolderPath,
                    aImageUri,
                    1,
                    aDate,
                    aMimeType
            ));
        } else {
            // Linear search over all folders for the matching path; each call adds exactly one to
            // that folder's count.
            for(int n=0;n<aList.size();n++) {
                if (aList.get(n).getPath().equals(tFolderPath)) {
                    int tCount = aList.get(n).getCount() + 1;
                    aList.get(n).setCount(tCount);
                    // Keep the most recent date
                    if (aList.get(n).getDate().before(aDate)) {
                        aList.get(n).setDate(aDate);
                    }
                }
            }
        }

    }

    /**
     * Returns one MediaFolder per parent directory of the kept images, in the order folders first
     * appear in the sorted cursor; empty when nothing matches or the query fails.
     */
    public static ArrayList<MediaFolder> getImageFolders(Context aContext, String[] aFilterMimeTypes, PickerOptions.PickerListener aListener, boolean aIsRequireOriginal, SortOrder aSortOrder) {
        // Created outside the try so the folders gathered before any exception are still returned.
        ArrayList<MediaFolder> rList = new ArrayList<MediaFolder>();
        Cursor tCursor = null;
        try {
            // Folder keys seen so far; shared with addToFolder for this one scan only.
            ArrayList<String> tRegisteredPaths = new ArrayList<String>();
            String[] tProjection = new String[]{
                    MediaStore.Images.Media._ID, // Image Id
                    MediaStore.Images.Media.DATE_ADDED, // Date added
                    MediaStore.Images.Media.SIZE, // Image size
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // Bucket display name
                    MediaStore.Images.Media.BUCKET_ID, // Bucket ID
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATA
            };
            // Any value other than DATE_DESC, null included, sorts by bucket name ignoring case.
            String tOrder = (aSortOrder == SortOrder.DATE_DESC) ?
                    MediaStore.Images.Media.DATE_ADDED + " DESC" :
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC";  // Sort entries by folder alpha

            // ContentResolver.query can return null; the next line would then throw and the catch
            // yields an empty list.
            tCursor = aContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tProjection, null, null, tOrder);
            // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
            // cursor, which the catch below absorbs.
            int tIDColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int tDateColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            int tNameColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int tBucketColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int tMimeColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE);
            int tPathColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            // Resolves to the same DATA column as the path, so the thumbnail path passed on equals
            // the file path.
            int tThumbColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int tCount = tCursor.getCount();
            // The do-while reads a row before moving, so the cursor must first be positioned on a
            // row; the count check keeps an empty cursor out of the loop.
            if (tCount > 0) {
                tCursor.moveToFirst();

                do {
                    long tID = tCursor.getLong(tIDColumn);
                    // DATE_ADDED is in seconds since the epoch while Date takes milliseconds, e.g.
                    // 60 becomes 60000.
                    Date tDate = new Date(TimeUnit.SECONDS.toMillis(tCursor.getLong(tDateColumn)));
                    String tBucketName = tCursor.getString(tNameColumn);
                    int tBucketID = tCursor.getInt(tBucketColumn);
                    String tMimeType = tCursor.getString(tMimeColumn);
                    String tPath = tCursor.getString(tPathColumn);
                    String tThumbnailPath = tCursor.getString(tThumbColumn);

                    // Content URI of the item
                    Uri tImageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tID);
                    // setRequireOriginal exists only from Android 10 (API Q), so older devices
                    // keep the plain URI; the marked URI asks for the unredacted original when
                    // opened.
                    if (aIsRequireOriginal) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            tImageUri = MediaStore.setRequireOriginal(tImageUri);
                    }

                    // Rows with a null or empty MIME type are skipped entirely and add nothing to
                    // any folder count.
                    if ((tMimeType != null)&&(!tMimeType.equals(""))) {
                        // Check mime types
                        if ((aFilterMimeTypes != null) && (aFilterMimeTypes.length > 0)) {
                            // Matching is by suffix: filter "png" keeps image/png but not
                            // image/jpeg; each filter entry that matches calls addToFolder again
                            // for the same row.
                            for (String tType : aFilterMimeTypes) {
                                if (tMimeType.endsWith(tType)) {
                                    addToFolder(aContext, tPath, tBucketName, tRegisteredPaths, tBucketID, tImageUri, tDate, rList, aListener, tThumbnailPath, tMimeType);
                                }
                            }
                        } else {
                            // With no filter, or an empty one, every row with a MIME type is kept.
                            addToFolder(aContext, tPath, tBucketName, tRegisteredPaths, tBucketID, tImageUri, tDate, rList, aListener, tThumbnailPath, tMimeType);
                        }
                    }

                } while (tCursor.moveToNext());

            }
        } catch (java.lang.Exception e) {
            // Errors are caught too, so even an OutOfMemoryError during the scan returns the
            // partial list.
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        } finally {
            // Closed on every way out, also when a row throws inside the loop.
            if (tCursor != null) tCursor.close();
        }
        // Callers cannot tell a failed query from an empty library; both give an empty list.
        return rList;
    }

    /**
     * Same folder grouping as getImageFolders, over the video table and without a thumbnail path.
     */
    public static ArrayList<MediaFolder> getVideoFolders(Context aContext, String[] aFilterMimeTypes, PickerOptions.PickerListener aListener, boolean aIsRequireOriginal, SortOrder aSortOrder) {
        ArrayList<MediaFolder> rList = new ArrayList<MediaFolder>();
        Cursor tCursor = null;
        try {
            ArrayList<String> tRegisteredPaths = new ArrayList<String>();
            String[] tProjection = new String[]{
                    MediaStore.Video.Media._ID, // Video Id
                    MediaStore.Video.Media.DATE_ADDED, // Date added
                    MediaStore.Video.Media.SIZE, // Video size
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // Bucket display name
                    MediaStore.Video.Media.BUCKET_ID, // Bucket ID
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DATA
            };
            // Here only NAME_ASC sorts by name, so null gives newest first, the reverse of the
            // image folder default.
            String tOrder = aSortOrder == SortOrder.NAME_ASC ?
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC" :
                    MediaStore.Video.Media.DATE_ADDED + " DESC";

            tCursor = aContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tProjection, null, null, tOrder);
            int tIDColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int tDateColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int tNameColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int tBucketColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
            int tMimeColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE);
            int tPathColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            // Zero rows skips the loop and returns an empty list after the cursor is closed.
            int tCount = tCursor.getCount();
            if (tCount > 0) {
                tCursor.moveToFirst();

                do {
                    long tID = tCursor.getLong(tIDColumn);
                    // Seconds converted to milliseconds as in the image scan.
                    Date tDate = new Date(TimeUnit.SECONDS.toMillis(tCursor.getLong(tDateColumn)));
                    String tBucketName = tCursor.getString(tNameColumn);
                    int tBucketID = tCursor.getInt(tBucketColumn);
                    String tMimeType = tCursor.getString(tMimeColumn);
                    String tPath = tCursor.getString(tPathColumn);

                    // Content URI of the item
                    Uri tVideoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tID);
                    // Same Android 10 guard as for images; the flag is ignored on older devices.
                    if (aIsRequireOriginal) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            tVideoUri = MediaStore.setRequireOriginal(tVideoUri);
                    }

                    // Videos without a MIME type are left out of all folders.
                    if ((tMimeType != null)&&(!tMimeType.equals(""))) {
                        // Check mime types
                        if ((aFilterMimeTypes != null) && (aFilterMimeTypes.length > 0)) {
                            // Suffix test per filter entry, e.g. "mp4" keeps video/mp4.
                            for (String tType : aFilterMimeTypes) {
                                if (tMimeType.endsWith(tType)) {
                                    // Thumbnail path is passed as null for videos.
                                    addToFolder(aContext, tPath, tBucketName, tRegisteredPaths, tBucketID, tVideoUri, tDate, rList, aListener, null, tMimeType);
                                }
                            }
                        } else {
                            addToFolder(aContext, tPath, tBucketName, tRegisteredPaths, tBucketID, tVideoUri, tDate, rList, aListener, null, tMimeType);
                        }
                    }

                } while (tCursor.moveToNext());

            }
        } catch (java.lang.Exception e) {
            // Failures are logged and the folders collected so far are returned.
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        } finally {
            // Closed on every way out, also when a row throws inside the loop.
            if (tCursor != null) tCursor.close();
        }
        return rList;
    }

    /**
     * Lists the images of one bucket as MediaItem objects with duration 0, in the requested order;
     * the raw ArrayList holds only MediaItem.
     */
    public static ArrayList getImagesInFolder(Context aContext, int aBucketID, String[] aFilterMimeTypes, boolean aIsRequireOriginal, SortOrder aSortOrder) {
        // Kept outside the try so a failure still returns the items read so far.
        ArrayList<MediaItem> rList = new ArrayList<>();
        try {
            String[] tProjection = new String[]{
                    MediaStore.Images.Media._ID, // Image Id
                    MediaStore.Images.Media.DATE_ADDED, // Date added
                    MediaStore.Images.Media.SIZE, // Image size
                    MediaStore.Images.Media.BUCKET_ID, // Bucket ID
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // Bucket display name
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATA
            };
            // Placeholder binding passes the bucket ID as an argument rather than inside the SQL
            // text.
            String tSelection = MediaStore.Images.Media.BUCKET_ID + " = ? ";
            // Converts the int bucket ID to its decimal string, e.g. 123 becomes "123".
            String[] tSelectionArgs = new String[]{
                    "" + aBucketID
            };
            // Name order here is by file display name, not by bucket; null falls to newest first.
            String tOrder = aSortOrder == SortOrder.NAME_ASC ?
                    MediaStore.Images.ImageColumns.DISPLAY_NAME + " COLLATE NOCASE ASC" :
                    MediaStore.Images.Media.DATE_ADDED + " DESC";

            // A null cursor from query throws on the next line and the catch returns an empty
            // list.
            Cursor tCursor = aContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tProjection, tSelection, tSelectionArgs, tOrder);
            int tIDColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int tDateColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            int tNameColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            // getColumnIndex returns -1 instead of throwing when the column is absent.
            int tMimeColumn = tCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
            int tPathColumn = tCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int tCount = tCursor.getCount();
            // moveToNext starts before the first row, so the while loop visits row 0 first without
            // a moveToFirst call.
            if (tCount > 0) {

                while (tCursor.moveToNext()) {
                    long tID = tCursor.getLong(tIDColumn);
                    // DATE_ADDED seconds become Date milliseconds, as in the folder scan.
                    Date tDate = new Date(TimeUnit.SECONDS.toMillis(tCursor.getLong(tDateColumn)));
                    String tName = tCursor.getString(tNameColumn);
                    String tMimeType = tCursor.getString(tMimeColumn);
                    tCursor.getString(tPathColumn);

                    // Content URI of the item
                    Uri tImageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tID);
                    // Only Android 10 and later can mark the URI as requiring the original.
                    if (aIsRequireOriginal) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            tImageUri = MediaStore.setRequireOriginal(tImageUri);
                    }

                    // Check mime types
                    if ((tMimeType != null)&&(!tMimeType.equals(""))) {
                        // An empty or null filter keeps every image that has a MIME type.
                        if ((aFilterMimeTypes != null) && (aFilterMimeTypes.length > 0)) {
                            for (String tType : aFilterMimeTypes) {
                                // Each filter entry whose suffix matches adds another item for the
                                // same row.
                                if (tMimeType.endsWith(tType)) {
                                    // Duration is 0 because images have none.
                                    rList.add(new MediaItem(tID, tImageUri, tName, tDate, 0, tMimeType));
                                }
                            }
                        } else {
                            rList.add(new MediaItem(tID, tImageUri, tName, tDate, 0, tMimeType));
                        }
                    }
                }

            }
            tCursor.close();
        } catch (java.lang.Exception e) {
            // Any failure prints its trace and returns the items gathered so far.
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
        return rList;
    }

    /**
     * Lists the videos of one bucket as MediaItem objects carrying their duration, in the
     * requested order.
     */
    public static ArrayList getVideosInFolder(Context aContext, int aBucketID, String[] aFilterMimeTypes, boolean aIsRequireOriginal, SortOrder aSortOrder) {
        ArrayList<MediaItem> rList = new ArrayList<>();
        try {
            // Projection adds DURATION, which the image query does not read.
            String[] tProjection = new String[]{
                    MediaStore.Video.Media._ID, // Video Id
                    MediaStore.Video.Media.DATE_ADDED, // Date added
                    MediaStore.Video.Media.SIZE, // Video size
                    MediaStore.Video.Media.BUCKET_ID, // Bucket ID
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME, // Bucket display name
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.Media.DURATION,
            };
            // Same bucket selection as for images, bound through one placeholder.
            String tSelection = MediaStore.Video.Media.BUCKET_ID + " = ? ";
            String[] tSelectionArgs = new String[]{
                    "" + aBucketID
            };
            // NAME_ASC sorts by file display name ignoring case; anything else, null included,
            // gives newest first.
            String tOrder = aSortOrder == SortOrder.NAME_ASC ?
                    MediaStore.Video.VideoColumns.DISPLAY_NAME + " COLLATE NOCASE ASC" :
                    MediaStore.Video.Media.DATE_ADDED + " DESC";

            // query can return null, which makes the next call throw into the catch.
            Cursor tCursor = aContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tProjection, tSelection, tSelectionArgs, tOrder);
            int tIDColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int tDateColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int tNameColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            // Returns -1 rather than throwing if the MIME column is missing.
            int tMimeColumn = tCursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
            int tPathColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            // Unlike the MIME column, a missing DURATION column throws and ends the listing.
            int tDurationColumn = tCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

            int tCount = tCursor.getCount();
            if (tCount > 0) {

                // Advances from before the first row, so each row is read once.
                while (tCursor.moveToNext()) {
                    long tID = tCursor.getLong(tIDColumn);
                    Date tDate = new Date(TimeUnit.SECONDS.toMillis(tCursor.getLong(tDateColumn)));
                    String tName = tCursor.getString(tNameColumn);
                    String tMimeType = tCursor.getString(tMimeColumn);
                    tCursor.getString(tPathColumn);
                    // MediaStore reports video duration in milliseconds; it is read into an int.
                    int tDur = tCursor.getInt(tDurationColumn);

                    // Content URI of the item
                    Uri tVideoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tID);
                    // The original-file marking applies only on Android 10 and later.
                    if (aIsRequireOriginal) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            tVideoUri = MediaStore.setRequireOriginal(tVideoUri);
                    }

                    // Check mime types
                    if ((tMimeType != null)&&(!tMimeType.equals(""))) {
                        // Null or empty filters keep every video that has a MIME type.
                        if ((aFilterMimeTypes != null) && (aFilterMimeTypes.length > 0)) {
                            for (String tType : aFilterMimeTypes) {
                                // Suffix match per entry, e.g. "webm" keeps video/webm.
                                if (tMimeType.endsWith(tType)) {
                                    // The item carries the row's duration alongside its URI, name
                                    // and date.
                                    rList.add(new MediaItem(tID, tVideoUri, tName, tDate, tDur, tMimeType));
                                }
                            }
                        } else {
                            rList.add(new MediaItem(tID, tVideoUri, tName, tDate, tDur, tMimeType));
                        }
                    }
                }

            }
            tCursor.close();
        } catch (java.lang.Exception e) {
            // Exceptions and errors alike are printed and the partial list is returned.
            e.printStackTrace();
        } catch (java.lang.Error e) {
            e.printStackTrace();
        }
        return rList;
    }

}
