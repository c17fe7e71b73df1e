/*
 * Wraps another adapter so that each row animates in, sliding up and tilting back to flat.
 */
package com.bradania.app.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/** 列表行以卡片方式从下方翻入 */
public class CardsAnimationAdapter extends AnimationAdapter {

	public CardsAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		// Both run together: in a 900 px tall list a row starts 300 px low and tilted 15 degrees,
		// and ends at 0 and 0.
		return new Animator[] { ObjectAnimator.ofFloat(view, "translationY", parent.getHeight() / 3f, 0),
				ObjectAnimator.ofFloat(view, "rotationX", 15, 0) };
	}
}
