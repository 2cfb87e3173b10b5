/*
 * Value object for one media folder. Only count and date have setters, so they alone can change
 * after construction; every other field is final.
 */
package model;

import android.net.Uri;

import java.util.Date;

/** One folder (bucket) of the media store: its cover item, item count and latest date. */
public class MediaFolder {

    private final int bucketId;
    private final String name;
    private final String path;
    private final Uri uri;
    /**
     * Not final, because setCount replaces it; this is the only way it changes after construction.
     */
    private int count;
    /**
     * May be replaced through setDate. Nothing here compares dates, so whether a later date wins
     * is up to the caller.
     */
    private Date date;
    private final String mimeType;

    public MediaFolder(int bucketId, String name, String path, Uri uri, int count, Date date, String mimeType) {
        this.bucketId = bucketId;
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.count = count;
        this.date = date;
        this.mimeType = mimeType;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
