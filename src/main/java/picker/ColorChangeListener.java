package picker;

/**
 * Told the colour a user taps on a colour strip.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
