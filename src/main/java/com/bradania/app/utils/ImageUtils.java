/*
 * Fades an image view in over 500 ms the first time a given image URI finishes loading, as a
 * Universal Image Loader listener.
 */
package com.bradania.app.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ImageUtils {

	/** 图片第一次显示时淡入 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Holds the URIs that have already faded in. It is shared by every listener instance and
		 * only grows. It is wrapped with Collections.synchronizedSet so add calls from different
		 * threads do not interleave.
		 */
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns false for a URI seen before, so a later load of the same image, even
			// into another view, shows without the fade.
			if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(500);
				view.startAnimation(fadeIn);
			}
		}
	}
}
