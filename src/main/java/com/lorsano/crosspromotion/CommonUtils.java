/*
 * Static helpers: hex MD5 names for cached files, scaling design sizes to the screen, dp-to-pixel
 * conversion, and loading an asset bitmap, where null means the asset could not be read.
 */
package com.lorsano.crosspromotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.security.MessageDigest;

public class CommonUtils {
	/**
	 * 文本的MD5(十六进制),缓存文件以此命名
	 */
	public static String md5(String text) {
		if (text == null) {
			return ""; // an ad without an image URL: names no cached file
		}
		try {
			// Each of the 16 digest bytes is masked to 0–255 and written as two lowercase hex
			// digits, so the name is always 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按base像素的屏幕设计的尺寸换算到实际的screen像素
	 */
	public static int transformValue(int value, int base, int screen) {
		// Multiplying before dividing truncates only once: 40 on a 480 base with a 720-pixel
		// screen gives 40*720/480 = 60.
		return value * screen / base;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 从assets读取图片,没有时返回null
	 */
	public static Bitmap getBitmapFromAsset(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
