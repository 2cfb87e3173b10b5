package picker;

/** Options of the media picker. */
public final class PickerOptions {

    /** Passed through the folder loader to whoever follows a pick. */
    public interface PickerListener {
    }
}
