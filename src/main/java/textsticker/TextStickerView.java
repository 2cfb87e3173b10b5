package textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import sticker.ItemView;
import sticker.StickerView;

/**
 * A text on the editor canvas. The text shrinks to fit the item; behind it lies a flat colour or
 * a tiled texture. A touch brings the item to the front, so the editor finds the text it edits as
 * the canvas's last child.
 */
public class TextStickerView extends ItemView {

    /** Adds the centre guides and the double tap to the item gestures. */
    public interface Listener extends StickerView.Listener {
        void onCenterX(View view);

        void onCenterY(View view);

        void onCenterXY(View view);

        void onOtherXY(View view);

        void onDoubleTap();
    }

    private final View background;
    private final TextView text;
    private final float guideDistance;
    private Listener textListener;
    private TextInfo info = new TextInfo();
    private String textureName;
    private Bitmap texture;

    public TextStickerView(Context context) {
        super(context);
        background = new View(context);
        text = new AppCompatTextView(context);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(text, 8, 200, 1, TypedValue.COMPLEX_UNIT_SP);
        body.addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        body.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guideDistance = 5 * getResources().getDisplayMetrics().density;
    }

    /** The texture loads through the listener, so it shows once the listener is set. */
    public void setEditor(Listener listener) {
        this.listener = listener;
        textListener = listener;
        applyBackground();
    }

    /** Shows a copy of the given values; later changes to either side stay apart. */
    public void setTextInfo(TextInfo source) {
        info = source.copy();
        place(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.getRotation());
        setText(info.getText());
        setTextFont(info.getFontName());
        setTextColor(info.getTextColor());
        setTextAlpha(info.getTextAlpha());
        setTextGravity(info.getGravity());
        applyShadow();
        applyBackground();
    }

    /** The item's values, with its current position, size and rotation. */
    public TextInfo getTextInfo() {
        info.setX(getX());
        info.setY(getY());
        info.setWidth(itemWidth());
        info.setHeight(itemHeight());
        info.setRotation(getRotation());
        return info;
    }

    public boolean getBorderVisibility() {
        return isBorderVisible();
    }

    public void setText(String value) {
        info.setText(value);
        text.setText(value);
    }

    /** @param fontName font file in the assets; empty = the system font. */
    public void setTextFont(String fontName) {
        info.setFontName(fontName);
        text.setTypeface(fontName == null || fontName.isEmpty() ? Typeface.DEFAULT
                : Typeface.createFromAsset(getContext().getAssets(), fontName));
    }

    public String getFontName() {
        return info.getFontName();
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        text.setTextColor(color);
    }

    public int getTextColor() {
        return info.getTextColor();
    }

    /** @param alpha percent, 100 = opaque. */
    public void setTextAlpha(int alpha) {
        info.setTextAlpha(alpha);
        text.setAlpha(alpha / 100f);
    }

    public int getTextAlpha() {
        return info.getTextAlpha();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        applyShadow();
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    /** @param prog shadow radius, 0 = none. */
    public void setTextShadowProg(int prog) {
        info.setShadowProg(prog);
        applyShadow();
    }

    public int getTextShadowProg() {
        return info.getShadowProg();
    }

    /** A flat colour replaces the texture; 0 = no background. */
    public void setBgColor(int color) {
        info.setBgColor(color);
        info.setBgDrawable("0");
        applyBackground();
    }

    public int getBgColor() {
        return info.getBgColor();
    }

    /** A texture replaces the flat colour. */
    public void setBgDrawable(String name) {
        info.setBgDrawable(name);
        info.setBgColor(0);
        applyBackground();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    /** @param alpha 0..255. */
    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        applyBackground();
    }

    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    /** @param gravity "L", "R", or anything else for centred. */
    public void setTextGravity(String gravity) {
        info.setGravity(gravity);
        int horizontal = "L".equals(gravity) ? Gravity.LEFT : "R".equals(gravity) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        text.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public String getTextGravity() {
        return info.getGravity();
    }

    @Override
    protected void onSelected(boolean doubleTap) {
        bringToFront();
        if (doubleTap) {
            textListener.onDoubleTap();
        }
    }

    /** Tells the listener whether the item's centre lies on the container's centre lines. */
    @Override
    protected void onMoved() {
        boolean onX = Math.abs(getX() + itemWidth() / 2f - containerWidth / 2f) < guideDistance;
        boolean onY = Math.abs(getY() + itemHeight() / 2f - containerHeight / 2f) < guideDistance;
        if (onX && onY) {
            textListener.onCenterXY(this);
        } else if (onX) {
            textListener.onCenterX(this);
        } else if (onY) {
            textListener.onCenterY(this);
        } else {
            textListener.onOtherXY(this);
        }
    }

    private void applyShadow() {
        text.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());
    }

    private void applyBackground() {
        Drawable drawable = null;
        String name = info.getBgDrawable();
        if (name != null && !name.equals("0")) {
            if (!name.equals(textureName) && listener != null) {
                byte[] bytes = listener.decryptResource(getContext(), name);
                texture = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                textureName = name;
            }
            if (texture != null && name.equals(textureName)) {
                BitmapDrawable tiles = new BitmapDrawable(getResources(), texture);
                tiles.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                drawable = tiles;
            }
        } else if (info.getBgColor() != 0) {
            drawable = new ColorDrawable(info.getBgColor());
        }
        if (drawable != null) {
            drawable.setAlpha(info.getBgAlpha());
        }
        background.setBackground(drawable);
    }
}
