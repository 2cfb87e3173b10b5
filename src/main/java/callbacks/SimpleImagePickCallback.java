package callbacks;

/**
 * Base class for screens that only need the picked Uri; they override onImagePicked.
 */
public abstract class SimpleImagePickCallback implements ImagePickCallback {
}
