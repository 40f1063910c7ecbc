/*
 * Keeps the crop as a rectangle in bitmap pixels and maps it onto a frame fitted to the view on
 * every draw. setAdapter must be called first: it sets the initial centred crop, and
 * saveCroppedBitmap reads the adapter without checking it. Touch drags are converted to bitmap
 * offsets by the same scale onDraw uses, and moveCrop clamps them so the crop stays inside the
 * bitmap. After setAdapter the crop's size never changes, only its position.
 */
package com.lanrovan.android.loginregistersdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanrovan.lib.common.log.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop view: shows the adapter's bitmap under a crop frame whose height is width * ratio; the user
 * drags the picture under the frame, and saveCroppedBitmap writes the framed part to a file.
 */
public class CropGallery extends View {

    /**
     * The picture to crop and the frame's height-to-width ratio.
     */
    public abstract static class CropAdapter {

        public abstract Bitmap getBitmap();

        /**
         * Height divided by width; setAdapter and frameOnScreen both divide by it.
         */
        public abstract float getRatio();
    }

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropAdapter adapter;
    /** The framed part of the bitmap, in bitmap pixels. */
    private final RectF crop = new RectF();
    private float lastX, lastY;

    public CropGallery(Context context) {
        this(context, null);
    }

    public CropGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x99 is about 60% opaque black, dimming the picture outside the frame.
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
    }

    public void setAdapter(CropAdapter adapter) {
        this.adapter = adapter;
        Bitmap bitmap = adapter.getBitmap();
        float ratio = adapter.getRatio();
        // The largest frame that fits the bitmap, centred.
        float w = Math.min(bitmap.getWidth(), bitmap.getHeight() / ratio);
        float h = w * ratio;
        float left = (bitmap.getWidth() - w) / 2f;
        float top = (bitmap.getHeight() - h) / 2f;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The frame on screen: the view's width, centred vertically. */
    private RectF frameOnScreen() {
        float w = getWidth();
        // Width-limited first, height-limited if too tall: a 1080x1920 view with ratio 1 gives a
        // 1080x1080 frame at top 420.
        float h = w * adapter.getRatio();
        if (h > getHeight()) {
            h = getHeight();
            w = h / adapter.getRatio();
        }
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the width is 0 and the frame would have no size.
        if (adapter == null || getWidth() == 0) {
            return;
        }
        RectF frame = frameOnScreen();
        // Screen pixels per bitmap pixel: a 1080-wide frame over a 600-wide crop gives 1.8.
        float scale = frame.width() / crop.width();
        Matrix matrix = new Matrix();
        // Order matters: shift the crop's corner to the origin, scale, then shift to the frame's
        // corner, so the crop lands exactly on the frame and the rest of the bitmap spills outside
        // it under the mask.
        matrix.postTranslate(-crop.left, -crop.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.left, frame.top);
        canvas.drawBitmap(adapter.getBitmap(), matrix, null);
        // Top and bottom bands span the full width, side bands only the frame's height, so the
        // four rectangles never overlap and the mask alpha is not doubled.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Returning true on DOWN is what makes the view receive the following MOVE events.
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = frameOnScreen().width() / crop.width();
                // The finger delta is negated because dragging the picture right moves the crop
                // left over it, then divided by scale to get bitmap pixels: at scale 1.8, a 90 px
                // drag right moves the crop 50 px left.
                moveCrop((lastX - event.getX()) / scale, (lastY - event.getY()) / scale);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the frame over the bitmap, keeping it inside. */
    private void moveCrop(float dx, float dy) {
        Bitmap bitmap = adapter.getBitmap();
        // Limits dx to the range [-left, width - right]: crop 100..700 on an 800-wide bitmap
        // allows dx from -100 to 100.
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    /**
     * Writes the framed part of the bitmap to path as JPEG. Returns false if it could not be written.
     */
    public boolean saveCroppedBitmap(String path) {
        Bitmap bitmap = adapter.getBitmap();
        // Left and top are truncated; width and height are rounded, capped at the bitmap's edge
        // and kept at least 1 so createBitmap's bounds hold, e.g. left 100.6 gives x 100 and width
        // min(600, 700) = 600.
        int x = (int) crop.left;
        int y = (int) crop.top;
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y,
                Math.max(1, Math.min(Math.round(crop.width()), bitmap.getWidth() - x)),
                Math.max(1, Math.min(Math.round(crop.height()), bitmap.getHeight() - y)));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including after return true, so the stream is always closed.
            IoUtils.closeQuietly(out);
        }
    }
}
