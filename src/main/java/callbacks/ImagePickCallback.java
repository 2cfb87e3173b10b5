package callbacks;

import android.net.Uri;

/**
 * Receives the image chosen by the camera or the gallery picker. maxSize holds the target width
 * and height that the screen fills in before it starts a pick.
 */
public interface ImagePickCallback {

    float[] maxSize = new float[2];

    void onImagePicked(Uri uri);
}
