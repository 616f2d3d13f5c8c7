/*
 * Shows a bitmap under a centred square frame and shades everything outside it; one finger drags
 * the image, two fingers pinch-zoom it, and clip() cuts out what the frame covers. All placement
 * lives in one Matrix that maps bitmap pixels to view pixels. fit() resets it whenever the bitmap
 * or the view size changes. Drag and scale gestures post moves onto it, and constrain() then pulls
 * it back so the image still covers the frame. fit() only acts once both a bitmap and a non-empty
 * frame from onSizeChanged exist.
 */
package com.dorvatix.growupkids.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪控件：图片可拖动、双指缩放，居中的正方形框内的部分由 clip() 取出。
 * 图片始终盖满裁剪框。
 */
public class CropImageLayout extends View {

    /** 裁剪框离控件短边两侧的距离（dp） */
    private static final int FRAME_MARGIN_DP = 20;
    /** 最大放大倍数（相对刚好盖满裁剪框） */
    private static final float MAX_SCALE = 4f;

    /**
     * Maps bitmap pixels to view pixels; clip() inverts it to find the source square.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final float density;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;
    /**
     * Pointer count seen on the previous event; it is reset to 0 when the gesture ends, so the
     * next down only sets a fresh start point.
     */
    private int lastPointerCount;

    public CropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                constrain();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    /**
     * 取出框内的图（原图分辨率）；还没有图时返回 null
     */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        // Only uniform scales and translations reach the matrix, so the mapped frame stays square
        // and one rounded side is used for both axes, never below 1 pixel. For example, a 960 px
        // frame at scale 2 gives a 480 px output.
        int size = Math.max(1, Math.round(src.width()));
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int left = Math.round(src.left);
        int top = Math.round(src.top);
        // Source and destination have the same size, so bitmap pixels are copied 1:1 at the
        // bitmap's own resolution.
        new Canvas(out).drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), bitmapPaint);
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The frame side is the shorter view side minus 20 dp on each side. For example, 1080x1920
        // at density 3 gives 1080 - 120 = 960, placed at (60, 480)-(1020, 1440).
        float side = Math.min(w, h) - 2 * FRAME_MARGIN_DP * density;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false before a bitmap is set lets the touch go to other views.
        if (bitmap == null) {
            return false;
        }
        // The scale detector sees every event first, so its onScale may already have moved the
        // matrix before the drag step below.
        scaleDetector.onTouchEvent(ev);
        // 用各手指的中点拖动，手指数变化时重新取起点
        float x = 0;
        float y = 0;
        int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += ev.getX(i);
            y += ev.getY(i);
        }
        x /= count;
        y /= count;
        // Adding or lifting a finger moves the average point abruptly, so that event only records
        // the new count and point and does not translate.
        if (count != lastPointerCount) {
            lastPointerCount = count;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            constrain();
        }
        lastX = x;
        lastY = y;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            lastPointerCount = 0;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        int w = getWidth();
        int h = getHeight();
        // The four shade strips surround the frame without overlapping it, so the frame area stays
        // unshaded.
        canvas.drawRect(0, 0, w, frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, w, h, shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /** 图片刚好盖满裁剪框并居中 */
    private void fit() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger of the two ratios covers the frame on both axes. For example, a 2000x1000
        // bitmap and a 960 frame give max(0.48, 0.96) = 0.96, an image of 1920x960 centred on the
        // frame.
        float scale = minScale();
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        invalidate();
    }

    private float minScale() {
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    /** 缩放限制在 [盖满, MAX_SCALE 倍]，并平移到盖住裁剪框 */
    private void constrain() {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X equals the overall scale because no rotation or skew is ever applied.
        float scale = values[Matrix.MSCALE_X];
        // For example, a pinch down to 0.5 with a cover scale of 0.96 posts a factor of 1.92 about
        // the frame centre.
        float target = Math.min(Math.max(scale, minScale()), minScale() * MAX_SCALE);
        if (target != scale) {
            matrix.postScale(target / scale, target / scale, frame.centerX(), frame.centerY());
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        // The scale is already at least the cover scale, so the image is never smaller than the
        // frame and at most one side per axis can show a gap; that side is shifted back onto the
        // frame edge.
        float dx = image.left > frame.left ? frame.left - image.left
                : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top
                : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
