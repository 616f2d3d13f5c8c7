/*
 * Draws the view's drawable cropped to a centered circle, with an optional ring border. The
 * constructor reads the border width and color once. Each onDraw turns the drawable into a bitmap,
 * then scales and centers it through a shader matrix. It fills a circle with that shader and
 * strokes the border over its edge.
 */
package com.dorvatix.growupkids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.client.growupkids.R;

/**
 * 圆形图片（头像），可带边框：border_width、border_color
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // Border width defaults to 0 (no ring) and the color to black. The TypedArray is recycled
        // once both are read.
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        float radius = Math.min(width, height) / 2f;
        // 居中裁剪：图片短边铺满圆
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Example: view 100×100, bitmap 200×100. Scale = max(0.5, 1) = 1 and the x offset = (100 −
        // 200) / 2 = −50, so the middle 100 pixels show.
        shaderMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        // The image circle stops inside the border: with radius 50 and border 4 it has radius 46.
        canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            // A stroke is centered on its path, so at radius 48 a 4-pixel ring covers 46 to 50 and
            // stays inside the view.
            canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            // Bitmap drawables are used directly; other drawables are rendered into a new bitmap
            // on every draw.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // 颜色等无固有尺寸的图按控件大小画
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
