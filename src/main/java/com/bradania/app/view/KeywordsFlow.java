/*
 * Keyword cloud. feedKeyword collects words, rubKeywords clears them, and go2Show replaces every
 * child with one TextView per collected word. Each word gets a random size and a dark color and is
 * placed by a cycling gravity plus margins. Views take the click listener and duration set at the
 * time go2Show runs, so set both first.
 */
package com.bradania.app.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/** 关键词云：feedKeyword 放入的词在 go2Show 时以可点击的 TextView 散布显示 */
public class KeywordsFlow extends FrameLayout {

	/**
	 * Six anchors cycled by index, so words 0 and 6 share the top-left anchor and are kept apart
	 * only by their margins.
	 */
	private static final int[] GRAVITIES = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.CENTER, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER_VERTICAL };

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long duration;
	private OnClickListener itemClickListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	/** 清空已放入的关键词 */
	public void rubKeywords() {
		keywords.clear();
	}

	/** 显示已放入的关键词（animType 为 1 时淡入） */
	public void go2Show(int animType) {
		removeAllViews();
		// 24 dp in pixels, the unit for every margin; at density 2 it is 48 px.
		int step = (int) (24 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < keywords.size(); i++) {
			TextView text = new TextView(getContext());
			text.setText(keywords.get(i));
			// nextInt(10) gives 0..9, so sizes run from 14 to 23 sp.
			text.setTextSize(14 + random.nextInt(10));
			// Alpha is forced opaque; the random part stays below 0x808080, which caps the red
			// byte at 0x80.
			text.setTextColor(0xFF000000 | random.nextInt(0x808080));
			text.setOnClickListener(itemClickListener);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					GRAVITIES[i % GRAVITIES.length]);
			// Top and bottom margins grow with i / 2, so words 0 and 1 get none and words 4 and 5
			// get two steps. Side margins are each 0 to 3 random steps.
			lp.setMargins(random.nextInt(4) * step, (i / 2) * step, random.nextInt(4) * step, (i / 2) * step);
			if (animType == 1) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(duration);
				text.startAnimation(fadeIn);
			}
			addView(text, lp);
		}
	}
}
