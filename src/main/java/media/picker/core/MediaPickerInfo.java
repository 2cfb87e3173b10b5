/*
 * Carries three optional colours across a Parcel. writeToParcel writes them with writeValue, and
 * CREATOR rebuilds them through the Parcel constructor, which reads them back in the same order.
 */
package media.picker.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Colours the media picker screen and its message dialog use. A null colour leaves the layout's
 * own one.
 */
public class MediaPickerInfo implements Parcelable {

    private final Integer backgroundColor;
    private final Integer fallbackBackgroundColor;
    private final Integer textColor;

    public MediaPickerInfo(Integer backgroundColor, Integer fallbackBackgroundColor, Integer textColor) {
        this.backgroundColor = backgroundColor;
        this.fallbackBackgroundColor = fallbackBackgroundColor;
        this.textColor = textColor;
    }

    /**
     * Reads in the exact order writeToParcel writes. readValue gives back null for a colour
     * written as null, so an unset colour stays unset.
     */
    protected MediaPickerInfo(Parcel in) {
        backgroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
        fallbackBackgroundColor = (Integer) in.readValue(Integer.class.getClassLoader());
        textColor = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public Integer getFallbackBackgroundColor() {
        return fallbackBackgroundColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering these three writes without also reordering the reads in the Parcel
        // constructor would swap the colours on the receiving side.
        dest.writeValue(backgroundColor);
        dest.writeValue(fallbackBackgroundColor);
        dest.writeValue(textColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<MediaPickerInfo> CREATOR = new Creator<MediaPickerInfo>() {
        @Override
        public MediaPickerInfo createFromParcel(Parcel in) {
            return new MediaPickerInfo(in);
        }

        @Override
        public MediaPickerInfo[] newArray(int size) {
            return new MediaPickerInfo[size];
        }
    };
}
