/*
 * Builds home slideshow pages. Each item becomes a full-size, center-cropped ImageView whose
 * picture Universal Image Loader fetches, showing a placeholder while loading and a failure image
 * on error, cached in memory and on disc. Tapping a page opens its item through ActivityUtils. The
 * two setters keep no state.
 */
package com.bradania.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ActivityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 首页幻灯片：一张图一页，点击按类型打开内容 */
public class HomeSlideImageLayout {

	private final Context context;
	/**
	 * One options object per instance, reused for every page it builds.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.load_default)
			.showImageOnFail(R.drawable.load_fail).cacheInMemory(true).cacheOnDisc(true).build();

	public HomeSlideImageLayout(Context context) {
		this.context = context;
	}

	/** 幻灯片数量；指示点由列表页自己画，这里无需保存 */
	public void setCircleImageLayout(int count) {
	}

	/** 当前页；同上 */
	public void setPageIndex(int index) {
	}

	public View getSlideImageLayout(final ArticleListDao item) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(item.getIndexpic(), image, options);
		image.setOnClickListener(new View.OnClickListener() {
			// Each page's listener holds its own captured item, so taps open the item that page
			// shows.
			public void onClick(View v) {
				ActivityUtils.toItem(context, item);
			}
		});
		return image;
	}
}
