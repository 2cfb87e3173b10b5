package seekbar;

/**
 * Told each value a slider takes while dragged, and its value on refresh.
 */
public interface SeekbarChangeListener {
    void onChange(Number value);
}
