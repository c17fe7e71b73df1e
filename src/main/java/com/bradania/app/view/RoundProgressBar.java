/*
 * Draws a ring: a light gray full circle under a dark red arc that starts at 12 o'clock and runs
 * clockwise over the progress percentage.
 */
package com.bradania.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆环进度条，进度 0..100 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100. postInvalidate lets it be called from any thread.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius sits 4 px inside half the shorter side, leaving room for the 6 px stroke; a
		// 100 x 80 view gives r = 36 around its centre.
		float r = Math.min(getWidth(), getHeight()) / 2f - 4;
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFB71C1C);
		// The sweep is 3.6 degrees per unit, so 25 draws a quarter ring from the top.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
	}
}
