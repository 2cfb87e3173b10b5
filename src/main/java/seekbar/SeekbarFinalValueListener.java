package seekbar;

/**
 * Told the value a slider is let go at.
 */
public interface SeekbarFinalValueListener {
    void onChange(Number value);
}
