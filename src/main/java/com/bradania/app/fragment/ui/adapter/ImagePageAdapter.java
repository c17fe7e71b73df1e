/*
 * Pager adapter that shows one image URL per page, each in a new ImageView filled by the shared
 * ImageLoader. Pages are not recycled: instantiateItem adds a fresh view to the container and
 * returns it as the page key. isViewFromObject matches by identity, and destroyItem removes that
 * same view.
 */
package com.bradania.app.fragment.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.ImageContentDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 一页一张图 */
public class ImagePageAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> urls;
	/**
	 * Shows load_default while loading and load_fail on error, and caches each image both in
	 * memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_default)
			.showImageOnFail(R.drawable.load_fail).cacheInMemory(true).cacheOnDisc(true).build();

	public ImagePageAdapter(Context context, List<ImageContentDao.Gallery> images) {
		// Delegates with an empty list, then fills it with the gallery entries' URLs in the same
		// order.
		this(context, new ArrayList<String>());
		for (ImageContentDao.Gallery image : images) {
			urls.add(image.getUrl());
		}
	}

	/**
	 * Stores the caller's list itself rather than a copy; getCount reads its size each time it is
	 * called.
	 */
	public ImagePageAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(urls.get(position), image, options);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
