// Stand-in for uz.shift.colorpicker.LineColorPicker (a colour strip view whose artifact is not served): a row of
// swatches; a tap selects one and tells the listener, while setSelectedColor only moves the mark.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import picker.ColorChangeListener;

public class LineColorPicker extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.WHITE};
    private int selected;
    private boolean marked = true;
    private ColorChangeListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selected = 0;
        invalidate();
    }

    /** Marks the swatch of this colour, if the strip has it; the listener is not told. */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
                marked = true;
                invalidate();
                return;
            }
        }
    }

    public int getColor() {
        return colors[selected];
    }

    /** false hides the mark of the selected swatch (the colour in use came from elsewhere). */
    public void setColorSelected(boolean marked) {
        this.marked = marked;
        invalidate();
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            int index = (int) (event.getX() * colors.length / Math.max(1, getWidth()));
            index = Math.max(0, Math.min(colors.length - 1, index));
            if (index != selected || !marked) {
                selected = index;
                marked = true;
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colors[index]);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / colors.length;
        float h = getHeight();
        float inset = h / 5;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            boolean mark = marked && i == selected;
            canvas.drawRect(i * w, mark ? 0 : inset, (i + 1) * w, mark ? h : h - inset, paint);
        }
        if (marked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(inset / 2);
            paint.setColor(Color.GRAY);
            canvas.drawRect(selected * w, 0, (selected + 1) * w, h, paint);
        }
    }
}
