/*
 * Mutable holder of a text item's values, each with a getter and setter except fieldTwo, which is
 * only set. copy() makes a shallow clone, but the fields are primitives or immutable Strings, so
 * the copy and the original change independently.
 */
package textsticker;

/**
 * Everything a text item on the canvas shows: position, size and rotation, the text with its
 * font, colour, opacity, shadow and alignment, and its background colour or texture.
 */
public class TextInfo implements Cloneable {
    /**
     * Top-left position in the parent, as View.getX and getY give it when TextStickerView
     * refreshes these values.
     */
    private float x;
    private float y;
    /**
     * Layout size in pixels; getTextInfo fills it from the item's layout params.
     */
    private int width;
    private int height;
    /**
     * Unset String fields start as null. TextStickerView treats a null gravity as centred and a
     * null bgDrawable like "0".
     */
    private String text;
    private String fontName;
    private int textColor;
    /** Percent, 100 = opaque. */
    private int textAlpha;
    private int shadowColor;
    /** Shadow radius, 0 = no shadow. */
    private int shadowProg;
    /** Texture asset name; "0" = none. */
    private String bgDrawable;
    /**
     * Through TextStickerView, setting a colour resets bgDrawable to "0", and setting a texture
     * resets bgColor to 0, so only one of them is in use.
     */
    private int bgColor;
    /** 0..255. */
    private int bgAlpha;
    /**
     * Degrees, as View.getRotation reports them.
     */
    private float rotation;
    /** "L", "C" or "R". */
    private String gravity;
    private String fieldTwo;

    /**
     * Object.clone copies every field. Since the class implements Cloneable, the exception cannot
     * occur, so it is wrapped in an AssertionError rather than declared.
     */
    TextInfo copy() {
        try {
            return (TextInfo) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo;
    }
}
