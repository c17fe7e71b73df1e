/*
 * Keeps photos as JPEG files in a "photo" folder under the app's private files directory. getDir
 * creates the folder whenever it is needed; the other methods write one bitmap there, delete one
 * file, or clear the folder and then remove it.
 */
package com.bradania.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

import com.bradania.app.HandApplication;

/**
 * 功能描述：爆料图片的保存目录，图片存为 <name>.JPEG
 */
public class FileUtils {

	public static File getDir() {
		File dir = new File(HandApplication.getInstance().getFilesDir(), "photo");
		// mkdirs returns false when the folder already exists, and the result is ignored, so every
		// caller can use the folder without checking first.
		dir.mkdirs();
		return dir;
	}

	/** 保存为 <name>.JPEG，返回其路径 */
	public static String saveBitmap(Bitmap bm, String name) throws IOException {
		File file = new File(getDir(), name + ".JPEG");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			// Closing in finally releases the stream even when compress throws.
			out.close();
		}
		return file.getPath();
	}

	public static void delFile(String fileName) {
		new File(getDir(), fileName).delete();
	}

	public static void deleteDir() {
		File dir = getDir();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
