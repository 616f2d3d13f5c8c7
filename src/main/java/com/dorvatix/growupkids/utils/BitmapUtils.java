/*
 * Decodes image files, byte arrays and Base64 text into bitmaps, optionally downsampled toward a
 * square target a quarter of the screen width. It re-encodes bitmaps as JPEG, lowering quality
 * step by step until the output is about 100 KB or less, and writes the result to a file or to
 * Base64 text. It can also overlay a watermark and read a path's extension. Downsampling reads the
 * image bounds in a first pass and the pixels in a second.
 */
package com.dorvatix.growupkids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;

import com.dorvatix.growupkids.KidsApplication;
import com.dorvatix.growupkids.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Read once at class load from the application context; on a 1080-pixel-wide screen this is
     * 270, and the height target equals it.
     */
    private static final int COMPRESS_W = KidsApplication.getContext().getResources().getDisplayMetrics().widthPixels / 4;
    private static final int COMPRESS_H = COMPRESS_W;

    public static Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
        return createBitmap(path, width, height);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Worked case: a 4000x3000 image against 270x270 gives a width ratio of round(14.8)=15 and
        // a height ratio of round(11.1)=11, so the sample size is 11; an image already within both
        // targets keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        // When one side exceeds its target but the other is under half of its own, that ratio
        // rounds to 0 and the result falls back to 1.
        return inSampleSize > 0 ? inSampleSize : 1;
    }

    public static void compressBmpToFile(String srcPath, String destPath) {
        Bitmap bmp = createBitmap(srcPath, true);
        // A file that does not decode writes nothing.
        if (bmp != null) {
            compressBmpToFile(bmp, destPath);
        }
    }

    // 质量压缩方法
    public static void compressBmpToFile(Bitmap bmp, String destPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division lets the loop stop once the data is under 103424 bytes. Quality goes
        // 100, 95 and down to 0; if even quality 0 is too large, it is encoded once more at 0 and
        // kept.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            options -= 5;
            if (options < 0) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 0, baos);
                break;
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        FileOutputStream fos = null;
        try {
            File file = new File(destPath);
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            LogUtil.e("BitmapUtils", e.toString());
        } finally {
            FileUtil.closeQuietly(fos);
            FileUtil.closeQuietly(baos);
            // The bitmap passed in is recycled here whether or not the write succeeded, so callers
            // must not use it afterwards.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    public static Bitmap createBitmap(String srcPath, int w, int h) {
        boolean compress = false;
        // Downsampling happens only when both sizes are positive; otherwise the image decodes at
        // full size with the purgeable input flags.
        if (h > 0 && w > 0) {
            compress = true;
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        if (compress) {
            // The first pass fills outWidth and outHeight without allocating pixels; the flag is
            // then cleared so the second decode returns a real bitmap.
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, newOpts);
            newOpts.inJustDecodeBounds = false;
            // 计算缩放比
            newOpts.inSampleSize = calculateInSampleSize(newOpts, w, h);
        } else {
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
        }
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    public static Bitmap createBitmap(String srcPath, boolean compress) {
        int w = compress ? COMPRESS_W : 0;
        int h = compress ? COMPRESS_H : 0;
        return createBitmap(srcPath, w, h);
    }

    /**
     * byteArray转Bitmap
     */
    public static Bitmap createBitmap(byte[] data, boolean compress) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        if (compress) {
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
            newOpts.inJustDecodeBounds = false;
            if (newOpts.outHeight > newOpts.outWidth) {
                newOpts.inSampleSize = calculateInSampleSize(newOpts, COMPRESS_W, COMPRESS_H);
            } else {
                newOpts.inSampleSize = calculateInSampleSize(newOpts, COMPRESS_H, COMPRESS_W);
            }
        } else {
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
    }

    /**
     * 加水印
     */
    public static Bitmap createWaterBitmap(byte[] data, Bitmap water) {
        // The source decodes at full size. The watermark is drawn unscaled at the top-left corner
        // of a same-size ARGB_8888 copy, and that copy is returned.
        Bitmap dest = createBitmap(data, false);
        Bitmap newb = Bitmap.createBitmap(dest.getWidth(), dest.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(dest, 0, 0, null);// 在 0，0坐标开始画入src
        cv.drawBitmap(water, 0, 0, null);// 在 0，0坐标开始画入水印
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 恢复
        return newb;
    }


    public static String getBitmapStrBase64(String path) {
        return getBitmapStrBase64(createBitmap(path, true));
    }

    public static String getBitmapStrBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // This is the same size loop as the file writer, but with quality steps of 2, so it tries
        // 51 levels from 100 down to 0.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            options -= 2;
            if (options < 0) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
                break;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }


    /**
     * BASE64Str 到bitmap
     */
    public static Bitmap getBitmap(String str) {
        byte[] bitmapArray = Base64.decode(str, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * 获得图片后缀名
     */
    public static String getFormatInFile(String str) {
        int i = str.lastIndexOf(".");
        // With no dot, lastIndexOf gives -1 and the whole string is returned; "a/b.jpg" gives
        // "jpg".
        return str.substring(i + 1);
    }
}
