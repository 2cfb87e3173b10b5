package callback;

/**
 * Receives the outcome of FileSaver.deleteFile, either at once or after the user answered the
 * system's delete consent.
 */
public interface DeleteCallback {
    void onDeleteSuccess();

    void onDeleteFailed(String errorMessage);
}
