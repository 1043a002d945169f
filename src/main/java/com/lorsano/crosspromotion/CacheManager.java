/*
 * Caches downloads as private files in the app's internal files directory, each named by a key the
 * caller gives. Call init with a context before any other call. writeCache and writeFile store
 * data, and getBitmapFromCache and readFile read it back. In most methods a failure is caught and
 * logged through LogEx, and the method returns null, an empty string or false instead.
 * isExistCache counts a file as cached only when FileType reports it as a jpg or png.
 */
package com.lorsano.crosspromotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CacheManager {
	private static final String TAG = "ZYCrossPromotion.Cache";
	private static Context mContext = null;
	public static void init(Context context)
	{
		mContext = context;
	}

	/**
	 * 判断缓存是否存在
	 */
	public static boolean isExistCache(String key)
	{
		try {
			// The key is used as a file name under the files directory, the same place
			// openFileOutput writes to.
			File data = new File(mContext.getFilesDir(),key);
			if(data.isFile())
			{
				String filetype = FileType.getFileType(data);
				// compareToIgnoreCase makes "JPG" or "Png" match too; any other type, or a missing
				// file, gives false.
				if(filetype.compareToIgnoreCase("jpg") == 0
						|| filetype.compareToIgnoreCase("png") == 0)
				{
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除缓存
	 */
	public static void deleteCache(String key)
	{
		// This line is outside the try, so calling before init throws here instead of being
		// logged.
		File file = new File(mContext.getFilesDir(),key);
		try {
			if(file.exists())
			{
				file.delete();
			}
		} catch (Exception e) {
			LogEx.e(TAG, "Delete cache " + file.getAbsolutePath(), e);
		}
	}
	/**
	 * 写入缓存
	 */
	public static void writeCache(String key,InputStream is){
		// MODE_PRIVATE replaces any existing file with the same key.
		try (FileOutputStream out = mContext.openFileOutput(key,Context.MODE_PRIVATE)) {
			byte[] content = new byte[2048];
			int bytesRead;
			// Copies in 2048-byte chunks until read returns -1; the input stream is not closed
			// here, so the caller still owns it.
			while((bytesRead = is.read(content)) != -1) {
				out.write(content, 0, bytesRead);
			}
			out.flush();
		} catch (Exception e) {
			LogEx.e(TAG, "Write cache " + key, e);
		}
	}

	/**
	 * 根据key从缓存中取得图片
	 */
	public static Bitmap getBitmapFromCache(String key){
		Bitmap bitmap = null;
		try (FileInputStream input = mContext.openFileInput(key)) {
			// decodeStream gives null for data it cannot decode, and that null is returned as is.
			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			LogEx.e(TAG, "From cache bitmap" + key, e);
		}
		return bitmap;
	}

	/**
	 * 写入txt文本缓存
	 */
	public static void writeFile(String key,String data){
		try (FileOutputStream out = mContext.openFileOutput(key,Context.MODE_PRIVATE)) {
			out.write(data.getBytes());
		} catch (Exception e) {
			LogEx.e(TAG, "Write Text cache " + key, e);
		}
	}

	/**
	 * 读取txt文本缓存
	 */
	public static String readFile(String key) {
		String data = "";
		try (FileInputStream input = mContext.openFileInput(key)) {
			// The buffer is sized from available() and filled with a single read.
			int ava = input.available();
			byte[] buffer = new byte[ava];
			input.read(buffer);
			data = new String(buffer, "UTF-8");
		} catch (Exception e) {
			LogEx.e(TAG, "Read Text cache " + key, e);
		}
		return data;
	}

}
