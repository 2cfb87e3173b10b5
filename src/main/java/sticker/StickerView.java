package sticker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import app.editor.ColorFilterUtils;
import app.editor.ComponentInfo;

import crypto.ResourceDecryptor;

/**
 * A sticker image on the editor canvas. A "colored" sticker is tinted by hue rotation, a "white"
 * one is painted with a flat colour.
 */
public class StickerView extends ItemView {

    /** Hears of the gestures on an item; it also hands the sticker its image bytes. */
    public interface Listener extends ResourceDecryptor {
        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onDelete();
    }

    /** The state getComponentInfo hands out, with the tint colour and opacity that ComponentInfo lacks. */
    private static class Snapshot extends ComponentInfo {
        int color;
        int alphaProg;
    }

    private final ImageView image;
    private String imageName;
    private String colorType = "colored";
    private int hueProg = 1;
    private int color = Color.WHITE;
    private int alphaProg = 100;

    public StickerView(Context context) {
        super(context);
        image = new ImageView(context);
        body.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEditor(Listener listener) {
        this.listener = listener;
    }

    /** Size of the screen area the editor shows the image in; scaling stops there. */
    public void setMaxSize(float width, float height) {
        maxWidth = width;
        maxHeight = height;
    }

    /** Places the sticker and loads its image through the listener, which must be set first. */
    public void setComponentInfo(ComponentInfo info) {
        place(info.getPosX(), info.getPosY(), info.getWidth(), info.getHeight(), info.getRotation());
        imageName = info.getImageName();
        colorType = info.getTagValue();
        hueProg = info.getState();
        if (info instanceof Snapshot) {
            color = ((Snapshot) info).color;
            setAlphaProg(((Snapshot) info).alphaProg);
        }
        byte[] bytes = listener.decryptResource(getContext(), imageName);
        if (bytes != null) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        applyTint();
    }

    public ComponentInfo getComponentInfo() {
        Snapshot info = new Snapshot();
        info.setPosX(getX());
        info.setPosY(getY());
        info.setWidth(itemWidth());
        info.setHeight(itemHeight());
        info.setRotation(getRotation());
        info.setImageName(imageName);
        info.setTagValue(colorType);
        info.setState(hueProg);
        info.color = color;
        info.alphaProg = alphaProg;
        return info;
    }

    public boolean getBorderVisbilty() {
        return isBorderVisible();
    }

    /** @param alphaProg opacity in percent. */
    public void setAlphaProg(int alphaProg) {
        this.alphaProg = alphaProg;
        image.setAlpha(alphaProg / 100f);
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    /** @param hueProg hue rotation in degrees. */
    public void setHueProg(int hueProg) {
        this.hueProg = hueProg;
        applyTint();
    }

    public int getHueProg() {
        return hueProg;
    }

    /** @param colorType "colored" (hue tint) or "white" (flat colour). */
    public void setColorType(String colorType) {
        this.colorType = colorType;
        applyTint();
    }

    public String getColorType() {
        return colorType;
    }

    public void setColor(int color) {
        this.color = color;
        applyTint();
    }

    public int getColor() {
        return color;
    }

    private void applyTint() {
        image.setColorFilter("white".equals(colorType)
                ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                : ColorFilterUtils.createHueRotateFilter(hueProg));
    }
}
