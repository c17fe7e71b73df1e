/*
 * Static holders for selected images. bmp keeps the bitmaps, and drr keeps each image's path and
 * description at the same index. Both lists are static, so their contents last until some code
 * clears them, and keeping the indexes in step is up to the code that edits them.
 */
package com.bradania.app.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：爆料选中的图片，bmp 与 drr 同一位置对应同一张图片
 */
public class Bimp {

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<ImageItem> drr = new ArrayList<ImageItem>();

	public static class ImageItem {
		public String imagePath;
		public String imageDesc;
	}
}
