/*
 * A custom View that lets the user stamp clusters of sticker bitmaps onto an offscreen ARGB bitmap
 * by touch, or erase parts of it. onTouchEvent branches on mode: in PAINT it stamps at the
 * touch-down point, and on move or up it stamps again only after the finger has travelled far
 * enough. In ERASE it extends a path and draws it with a clearing paint. All drawing goes through
 * the shared canvas field, which wraps canvasBitmap, and onDraw copies that bitmap to the screen.
 * Stickers must be supplied through setStickers before stamping draws anything.
 */
package com.ixlarel.photoglittereffects.main;

import app.media.DpUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixlarel.photoglittereffects.R;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {

    /**
     * Drawing paint
     */
    Paint circlePaint,bitmapPaint = new Paint();
    /**
     * Set in stamp to width / penBrushSize. It is both the cluster radius and half the distance a
     * finger must move before the next stamp.
     */
    int spacing = 0;
    /**
     * penBrushSize is a divisor in stamp, so a larger value gives smaller, tighter clusters, and
     * it must not be zero. eraseBrushSize is in dp and is converted to pixels wherever it is used.
     */
    int penBrushSize = 5,eraseBrushSize = 25;
    int extraCount = 5;
    /**
     * Overwritten with spacing on every stamp. Each sticker's side is a random value in [0,
     * stepDistance).
     */
    double stepDistance = 50.0;
    /**
     * The last point where a stamp or erase happened. It is also the centre of the eraser outline
     * drawn in onDraw.
     */
    float lastX, lastY;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    Bitmap canvasBitmap,currentBitmap;
    Paint erasePaint = new Paint();
    boolean drawEnabled = true;
    Context context;
    boolean erasing = false;

    /**
     * Bound to canvasBitmap through setBitmap, so everything drawn here lands in the persistent
     * bitmap, not on screen.
     */
    Canvas canvas = new Canvas();
    DrawMode mode = DrawMode.PAINT;
    Path erasePath = new Path();
    Random random = new Random();

    private final int[] colors = {
            Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN,
            Color.parseColor("#FF7F00"), // Orange
            Color.parseColor("#00ffff"), // Cyan
            Color.parseColor("#8b00ff")  // Violet
    };

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        penBrushSize = (int) context.getResources().getDimension(R.dimen.margin5dp);
        // Only a starting value, because stamp replaces stepDistance before it is ever read.
        stepDistance = (int) context.getResources().getDimension(R.dimen.margin50dp);

        //setting some variables
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setAntiAlias(true);

        erasePaint.setAlpha(0);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR sets every pixel under the stroke to transparent, which is how erasing removes
        // stickers from canvasBitmap.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeWidth(DpUtils.dpToPx(getContext(),eraseBrushSize));
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(DpUtils.dpToPx(getContext(),1.0F));
    }

    private void drawStroke(Path path, Paint paint) {
        canvas.drawPath(path, paint);

        // Only the offscreen bitmap changed, so a redraw must be requested for onDraw to show it.
        postInvalidate();
    }

    /**
     * Does nothing when no stickers are set. setRectToRect with CENTER fits the bitmap inside the
     * w×h box and keeps its aspect ratio. For example, a 100×50 bitmap in a 40×40 box is scaled by
     * 0.4 to 40×20 and centred with a 10-pixel vertical offset. The box is then moved to (x, y)
     * and rotated by a random angle about its centre.
     */
    public void drawSticker(int h, int w, int x, int y, Canvas can) {
        if (bitmaps.size() > 0) {
            if (bitmaps.size() == 1) {
                currentBitmap = bitmaps.get(0);
            } else {
                int rand = new Random().nextInt(bitmaps.size());
                currentBitmap = bitmaps.get(rand);
            }

            Matrix matrix = new Matrix();
            matrix.reset();
            int originalHeight = currentBitmap.getHeight();
            int originalWidth = currentBitmap.getWidth();

            RectF source                = new RectF(0, 0, originalWidth, originalHeight);
            RectF destination          = new RectF(0, 0, w, h);
            matrix.setRectToRect (source, destination, Matrix.ScaleToFit.CENTER);

            // Set position correct
            matrix.postTranslate(x,y);

            // Rotate randomly around the sticker's center
            matrix.postRotate(new Random().nextInt(360),x+(w/2),y+(h/2));

            // Draw bitmap onto given canvas
            can.drawBitmap(currentBitmap,matrix,bitmapPaint);
        }
    }

    /**
     * Discards all drawing by binding a fresh, fully transparent bitmap the size of the view. It
     * needs a laid-out view, because createBitmap rejects a zero width or height.
     */
    public void resetBitmap(){
        canvasBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(canvasBitmap);
        postInvalidate();
    }

    /**
     * Draws ten stickers: one at the touch point, three at radius spacing/2 spaced 120° apart, and
     * six at radius spacing spaced 60° apart, each ring starting at a random angle. For example,
     * with width 1080 and penBrushSize 10, spacing is 108. The inner ring then sits 54 px out, the
     * outer ring 108 px out, and each sticker is 0–107 px wide.
     */
    public void stamp(float touchX, float touchY) {
        // Width and height of the view
        int height = getHeight();
        int width = getWidth();

        // Set the spacing used between stickers
        spacing = width / penBrushSize;
        stepDistance = spacing;

        // The bitmap is created lazily on the first stamp, using the view's current size.
        if (canvasBitmap == null)
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas.setBitmap(canvasBitmap);

        // Draw main touch sticker
        int size = (int) (stepDistance * random.nextFloat());

        int halfSize = size / 2;
        // Subtracting halfSize turns the touch point into the top-left corner, so the sticker is
        // centred on the touch.
        drawSticker(size, size, ((int) touchX) - halfSize,
                ((int) touchY) - halfSize,
                canvas);

        // Draw small cluster around center
        Random degreeRandom = new Random();
        float degree = degreeRandom.nextInt(360);

        for (int i = 0; i < 3; i++) {
            float offX = (spacing / 2) * (float) Math.cos(Math.toRadians(degree)) + touchX;
            float offY = (spacing / 2) * (float) Math.sin(Math.toRadians(degree)) + touchY;
            size = (int) (stepDistance * random.nextFloat());
            halfSize = size / 2;
            drawSticker(size, size, ((int) offX) - halfSize,
                    ((int) offY) - halfSize,
                    canvas);

            degree = degree + (120);
        }

        // Draw larger ring around cluster
        degree = degreeRandom.nextInt(360);

        for (int i = 0; i < 6; i++) {
            float offX = spacing * (float) Math.cos(Math.toRadians(degree)) + touchX;
            float offY = spacing * (float) Math.sin(Math.toRadians(degree))
                    + touchY;
            size = (int) (stepDistance * random.nextFloat());
            halfSize = size / 2;
            drawSticker(size, size, ((int) offX) - halfSize,
                    ((int) offY) - halfSize,
                    canvas);

            degree = degree + (60);
        }

        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the first stamp or reset creates the bitmap.
        if (canvasBitmap != null) {
            canvas.drawBitmap (canvasBitmap, 0, 0, bitmapPaint);
            if (erasing)
                canvas.drawCircle(lastX, lastY,DpUtils.dpToPx(getContext(),eraseBrushSize)/2,circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        // In FALSE mode neither branch runs, so a touch-down only deselects the activity's items
        // and moves or ups do nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = touchX;
                lastY = touchY;
                if (mode == DrawMode.PAINT)
                    stamp(lastX, lastY);
                else if (mode == DrawMode.ERASE)
                {
                    erasePaint.setStrokeWidth(DpUtils.dpToPx(getContext(),eraseBrushSize));
                    erasePath = new Path();
                    erasePath.moveTo(lastX, lastY);
                    // A one-pixel segment lets a tap with no movement still clear a round spot.
                    erasePath.lineTo(touchX + 1, touchY + 1);
                    drawStroke(erasePath, erasePaint);
                    erasing = true;
                }

                ((GlitterActivity)context).deselectAll();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(touchX - lastX);
                float dy = Math.abs(touchY - lastY);

                // A move must reach twice the spacing on either axis. For example, with spacing
                // 108 the finger must travel 216 px in x or in y before the next cluster is
                // stamped.
                if (mode == DrawMode.PAINT && (dx >= spacing * 2 || dy >= spacing * 2)) {
                    lastX = touchX;
                    lastY = touchY;
                    stamp(lastX, lastY);
                }else if (mode == DrawMode.ERASE){
                    lastX = touchX;
                    lastY = touchY;
                    erasing = true;
                    erasePath.lineTo(touchX,touchY);
                    drawStroke(erasePath, erasePaint);
                }

                break;

            case MotionEvent.ACTION_UP:
                dx = Math.abs(touchX - lastX);
                dy = Math.abs(touchY - lastY);

                if (mode == DrawMode.PAINT && (dx >= spacing * 2 || dy >= spacing * 2)) {
                    lastX = touchX;
                    lastY = touchY;
                    stamp(lastX, lastY);
                }else if (mode == DrawMode.ERASE){
                    lastX = touchX;
                    lastY = touchY;
                    erasing = false;
                    erasePath.lineTo(touchX,touchY);
                    drawStroke(erasePath, erasePaint);
                    // The path is emptied once the stroke ends, so the next stroke starts fresh
                    // from its own touch-down point.
                    erasePath.reset();
                }
                break;
        }

        // Returning true claims the gesture, so this view keeps receiving the move and up events.
        return true;
    }

    public void setStickers(ArrayList<Bitmap> stickers) {
        // Keeps the caller's list itself, so later changes the caller makes to that list affect
        // which stickers are drawn.
        this.bitmaps = stickers;
    }

    enum DrawMode {
        PAINT, ERASE, FALSE
    }

    public void setBrushSizeErase(int brushSize) {
        this.eraseBrushSize = brushSize;
    }

    public void setPenBrushSize(int penBrushSize) {
        // The new value takes effect at the next stamp, where spacing is recomputed from it.
        this.penBrushSize = penBrushSize;
    }
}
