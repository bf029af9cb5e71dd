package com.gartevia.screenlock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Box blur in plain Java. The bitmap is shrunk to a quarter first, so the blur is cheap and the
 * stretched background softens it further.
 */
public class BlurBuilder {
	private static final float BITMAP_SCALE = 0.25f;

	/**
	 * Sets a blurred copy of image as view's background. radius is in pixels of the shrunk copy,
	 * at least 1.
	 */
	public static void blur(Context context, Bitmap image, View view, float radius) {
		int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
		Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int r = Math.max(1, Math.round(radius));
		int[] tmp = new int[pixels.length];
		boxPass(pixels, tmp, width, height, 1, width, r);
		boxPass(tmp, pixels, height, width, width, 1, r);
		Bitmap out = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		Utils.setBackgroundDrawable(view, new BitmapDrawable(context.getResources(), out));
	}

	/**
	 * Averages each pixel with r neighbours either side along its line, repeating the edge
	 * pixels. There are count lines of len pixels, stride apart in the array, pixels step apart.
	 */
	private static void boxPass(int[] src, int[] dst, int len, int count, int step, int stride, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < count; l++) {
			int base = l * stride;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[base + clamp(i, len) * step];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int out = src[base + clamp(i - r, len) * step];
				int in = src[base + clamp(i + r + 1, len) * step];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
