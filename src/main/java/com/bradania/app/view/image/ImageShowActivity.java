/*
 * Full-screen viewer without a title bar. It pages through the image URLs in the "infos" extra,
 * starting at "pos", with a current/total counter.
 */
package com.bradania.app.view.image;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.ui.adapter.ImagePageAdapter;

/** 文章图片浏览：extras infos（图片地址）、pos（从第几张开始） */
public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_show);
		final ArrayList<String> infos = getIntent().getStringArrayListExtra("infos");
		final TextView page = (TextView) findViewById(R.id.text_cur_page);
		ImageShowViewPager pager = (ImageShowViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePageAdapter(this, infos));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the first of 5 images reads 1/5.
				page.setText((position + 1) + "/" + infos.size());
			}
		});
		// Defaults to the first image when pos is absent.
		int pos = getIntent().getIntExtra("pos", 0);
		pager.setCurrentItem(pos);
		// Set directly as well, because for pos 0 the pager is already on that page and fires no
		// onPageSelected.
		page.setText((pos + 1) + "/" + infos.size());
	}
}
