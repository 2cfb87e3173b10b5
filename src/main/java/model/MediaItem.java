/*
 * Immutable: every field is final and set once in the constructor, and outside code reads only the
 * uri and the name, through getters.
 */
package model;

import android.net.Uri;

import java.util.Date;

/** One image or video of the media store. */
public class MediaItem {

    private final long id;
    private final Uri uri;
    private final String name;
    private final Date date;
    private final int duration;
    private final String mimeType;

    /**
     * No argument is checked, so a null uri or name is kept as given and returned by the getters.
     */
    public MediaItem(long id, Uri uri, String name, Date date, int duration, String mimeType) {
        this.id = id;
        this.uri = uri;
        this.name = name;
        this.date = date;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
