/*
 * Decodes, downsizes, compresses and orients bitmaps. Decoding runs in two passes: a bounds-only
 * pass fills the options' out sizes, calculateInSampleSize turns them into a sample factor, and a
 * second pass decodes at that factor. compressBmpToFile re-encodes a bitmap until it is small
 * enough and writes it out. The EXIF helpers produce the rotation and mirror flag that
 * considerExactScaleAndOrientatiton applies while scaling and cropping.
 */
package com.dorvatix.growupkids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.dorvatix.growupkids.utils.log.LogUtil;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.L;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	private static final int COMPRESS_W = 480;
	private static final int COMPRESS_H = 800;

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image already fits
	 * both limits. The out sizes must already be filled by a bounds-only decode. Example:
	 * 1600x1200 against 480x800 gives round(1.5)=2 and round(3.33)=3, so 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options opts,
			int reqWidth, int reqHeight) {
		final int height = opts.outHeight;
		final int width = opts.outWidth;
		// 图片原始宽高
		LogUtil.i("ImageUtil", "opts.outWidth= " + opts.outWidth
				+ ";opts.outHeight= " + opts.outHeight);
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		LogUtil.i("ImageUtil", "inSampleSize= " + inSampleSize);
		return inSampleSize;
	}

	public static Bitmap createBitmap(String path, boolean bCompress) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only pass reads the size, and the factor targets a fixed 400x800 box whatever
		// the orientation. inJustDecodeBounds must be cleared first, or the final decode would
		// return no pixels.
		if (bCompress) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Calculate inSampleSize
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = calculateInSampleSize(opts, 400, 800);
		} else {
			opts.inPurgeable = true;
			opts.inInputShareable = true;
		}

		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap createBitmap(byte[] bytes, boolean bCompress) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (bCompress) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			// Calculate inSampleSize
			opts.inJustDecodeBounds = false;

			// Unlike the path version, the box follows the image's shape: taller-than-wide images
			// target 480x800, and others, squares included, target 800x480. Example: 3000x2000
			// gives round(2000/480)=4 and round(3000/800)=4, so a factor of 4.
			if (opts.outHeight > opts.outWidth) {
				opts.inSampleSize = calculateInSampleSize(opts, COMPRESS_W,
						COMPRESS_H);
			} else {
				opts.inSampleSize = calculateInSampleSize(opts, COMPRESS_H,
						COMPRESS_W);
			}
		} else {
			opts.inPurgeable = true;
			opts.inInputShareable = true;
		}

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}
	
	
	
	public static void compressBmpToFile(String path, String outPath) {
		Bitmap bmp = createBitmap(path, true);
		// A file that does not decode writes nothing.
		if (bmp != null) {
			compressBmpToFile(bmp, outPath);
		}
	}

	/**
	 * Lowers JPEG quality from 100 in steps of 5 until the output is at most 100 KB, then writes
	 * it over outPath. The bitmap is recycled on every path, so callers must not use it
	 * afterwards. Write errors are printed, not thrown.
	 */
	public static void compressBmpToFile(Bitmap bmp, String outPath) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int options = 100;

		// 把压缩后的数据存放到baos中
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);

		// Integer division means sizes up to 103,423 bytes count as 100 and end the loop.
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩

			baos.reset(); // 重置baos即清空baos

			// 第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差 ，第三个参数：保存压缩后的数据的流
			options -= 5;// 每次都减少5

			// After quality 0 the step reaches -5. Encoding once more at 0 and breaking keeps the
			// quality-0 output even if it is still over 100 KB.
			if (options < 0) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 0, baos);
				break;
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}

		Log.i("TAG", "wmz options=" + options);

		FileOutputStream fos = null;
		try {
			File outFile = new File(outPath);
			fos = new FileOutputStream(outFile);
			fos.write(baos.toByteArray());
			bmp.recycle();
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(fos);
			if (!bmp.isRecycled())
				bmp.recycle();
		}

	}

	/**
	 * Both layers are drawn unscaled from the top-left onto an ARGB_8888 bitmap the size of the
	 * decoded image, so any part of the watermark beyond it is clipped. The bytes must decode, or
	 * the width read throws a NullPointerException.
	 */
	public static Bitmap createWaterBitmap(byte[] bytes, Bitmap wbBmp) {
		Bitmap bitmap = null;
		Bitmap waterBitmap = null;
		bitmap = createBitmap(bytes, false);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 创建一个bitmap
		waterBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(waterBitmap);

		// 在 0，0坐标开始画入原图bitmap
		cv.drawBitmap(bitmap, 0, 0, null);
		// 在 0，0坐标开始画入水印
		cv.drawBitmap(wbBmp, 0, 0, null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return waterBitmap;
	}

	/**
	 * Picks the smaller of the ceiling width and height ratios as the sample factor. Example:
	 * 1000x600 into 300x300 gives ceil(3.33)=4 and ceil(2.0)=2, so 2. Only inSampleSize is set on
	 * the returned options.
	 */
	public static BitmapFactory.Options prepareDecodingOptions(
			ImageSize imageSize, ImageSize targetSize) {
		int scale = 1;
		int orgW = imageSize.getWidth();
		int orgH = imageSize.getHeight();
		int targetW = targetSize.getWidth();
		int targetH = targetSize.getHeight();

		int widthScale = (int) Math.ceil(orgW / (float) targetW);
		int heightScale = (int) Math.ceil(orgH / (float) targetH);

		scale = Math.min(widthScale, heightScale);

		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

		decodingOptions.inSampleSize = scale;
		return decodingOptions;
	}

	/**
	 * The size comes from a bounds-only decode that advances the stream. EXIF is read separately
	 * from uriSource, which must be a file path ExifInterface can open.
	 */
	public static ImageFileInfo defineImageSizeAndRotation(
			InputStream imageStream, String uriSource) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, options);
		ExifInfo exif = defineExifOrientation(uriSource);
		return new ImageFileInfo(new ImageSize(options.outWidth,
				options.outHeight, exif.rotation), exif);
	}

	/**
	 * Maps the EXIF orientation tag to a rotation in degrees plus a horizontal flip flag. Unknown
	 * values and unreadable files both yield rotation 0 with no flip; the IOException is logged,
	 * not thrown.
	 */
	public static ExifInfo defineExifOrientation(String imageUri) {
		int rotation = 0;
		boolean flip = false;
		try {
			ExifInterface exif = new ExifInterface(imageUri);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				flip = true;
				rotation = 0;
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// Falls through with no break, so a vertical flip is stored as a horizontal flip
				// plus 180. Transpose and transverse below likewise become a flip plus 270 or 90.
				flip = true;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				flip = true;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				flip = true;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			}
		} catch (IOException e) {
			L.w("Can't read EXIF tags from file [%s]", imageUri);
		}
		return new ExifInfo(rotation, flip);
	}

	/**
	 * Scales by the larger ratio so the image covers the target in both dimensions, then crops a
	 * target-sized region from the top left. Example: 200x100 into 100x100 gives 0.5 and 1.0, so
	 * 1.0 and a crop. A mirrored image is flipped back before it is turned. The input bitmap is
	 * recycled when a new one is made.
	 */
	public static Bitmap considerExactScaleAndOrientatiton(
			Bitmap subsampledBitmap, ImageSize targetSize, int rotation,
			boolean flipHorizontal) {
		Matrix m = new Matrix();
		// Scale to exact size
		final ImageSize srcSize = new ImageSize(subsampledBitmap.getWidth(),
				subsampledBitmap.getHeight(), rotation);

		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		float scaleX = targetWidth / (float) width;
		float scaleY = targetHeight / (float) height;
		float exactScale = Math.max(scaleX, scaleY);
		m.setScale(exactScale, exactScale);
		if (flipHorizontal) {
			m.postScale(-1, 1);
		}
		if (rotation != 0) {
			m.postRotate(rotation);
		}
		Bitmap outBitmap = Bitmap.createBitmap(subsampledBitmap, 0, 0,
				subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), m,
				true);
		// createBitmap can hand back the source itself when nothing changes, so the identity check
		// keeps the result from being recycled.
		if (outBitmap != subsampledBitmap) {
			subsampledBitmap.recycle();
		}

		// The crop starts at 0,0 and needs the scaled bitmap to be at least the target size in
		// both dimensions.
		Bitmap result = Bitmap.createBitmap(outBitmap, 0, 0,
				targetSize.getWidth(), targetSize.getHeight());
		if (outBitmap != result) {
			outBitmap.recycle();
		}
		return result;
	}

	/**
	 * Example: 200x100 into 100x100 gives 0.5 and 1.0, so 0.5. This is the fit-inside counterpart
	 * of the larger ratio used by considerExactScaleAndOrientatiton.
	 */
	public static float computeImageScale(ImageSize srcSize,
			ImageSize targetSize) {
		int srcWidth = srcSize.getWidth();
		int srcHeight = srcSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		float widthScale = targetWidth / (float) srcWidth;
		float heightScale = targetHeight / (float) srcHeight;

		// The smaller scale keeps both sides within the target.
		return Math.min(widthScale, heightScale);
	}

	/** {@value} */
	protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb

	/**
	 * 根据图片的路径获取到一个InputStream.
	 * 
	 * @param uri
	 *            图片的本地路径
	 * @return 带内容长度的InputStream流
	 * @throws IOException
	 */
	protected InputStream getStreamFromFile(String uri) throws IOException {
		// Wraps the file in a 32 KB buffered stream that reports the file length, cast to int, as
		// its content length. A missing file throws from FileInputStream before the length is
		// read.
		return new ContentLengthInputStream(new BufferedInputStream(
				new FileInputStream(uri), BUFFER_SIZE), (int) new File(uri)
				.length());
	}

	public static class ImageFileInfo {
		public final ImageSize imageSize;
		public final ExifInfo exif;

		public ImageFileInfo(ImageSize imageSize, ExifInfo exif) {
			this.imageSize = imageSize;
			this.exif = exif;
		}
	}

	/**
	 * rotation is fixed at construction, while flipHorizontal stays assignable afterwards. The
	 * no-argument form means an unrotated, unmirrored image.
	 */
	public static class ExifInfo {
		public final int rotation;
		public boolean flipHorizontal;

		protected ExifInfo() {
			this.rotation = 0;
			this.flipHorizontal = false;
		}

		protected ExifInfo(int rotation, boolean flipHorizontal) {
			this.rotation = rotation;
			this.flipHorizontal = flipHorizontal;
		}

		@Override
		public String toString() {
			return "ExifInfo [rotation=" + rotation + ", flipHorizontal="
					+ flipHorizontal + "]";
		}
	}
}
