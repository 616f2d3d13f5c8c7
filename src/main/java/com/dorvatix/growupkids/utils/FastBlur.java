/*
 * Blurs a bitmap by running a running-average pass along each row into a scratch array, then along
 * each column back into the pixel array. Because every column pass writes back into pix, the
 * result always ends in pix. Each line costs one step per pixel, however large the radius.
 */
package com.dorvatix.growupkids.utils;

import android.graphics.Bitmap;

/**
 * 模糊：三遍横竖方向的滑动窗口均值，接近高斯模糊，耗时与半径无关
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		// When reuse is allowed and the bitmap is mutable, it is blurred in place; otherwise a
		// mutable ARGB_8888 copy is blurred and returned.
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the bitmap, or its copy, unchanged.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			for (int y = 0; y < h; y++) {
				boxLine(pix, tmp, y * w, 1, w, radius);
			}
			for (int x = 0; x < w; x++) {
				boxLine(tmp, pix, x, w, h, radius);
			}
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一行（或一列）的均值：每个点取前后 r 个点，边缘的点重复使用
	 */
	private static void boxLine(int[] in, int[] out, int start, int step, int len, int r) {
		long a = 0, red = 0, g = 0, b = 0;
		// Example with r = 1: the window is 3, and the first output pixel averages in[0], in[0]
		// and in[1], because clamp repeats the edge pixel.
		int window = 2 * r + 1;
		for (int i = -r; i <= r; i++) {
			int c = in[start + clamp(i, len) * step];
			// The unsigned shift keeps alpha in 0 to 255 instead of sign-extending it.
			a += c >>> 24;
			red += (c >> 16) & 0xff;
			g += (c >> 8) & 0xff;
			b += c & 0xff;
		}
		for (int i = 0; i < len; i++) {
			out[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
					| (int) (g / window) << 8 | (int) (b / window);
			// Slides the window one step by adding the pixel entering at i+r+1 and removing the
			// one leaving at i-r, both clamped to the line.
			int add = in[start + clamp(i + r + 1, len) * step];
			int sub = in[start + clamp(i - r, len) * step];
			a += (add >>> 24) - (sub >>> 24);
			red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
			g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
			b += (add & 0xff) - (sub & 0xff);
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
