/*
 * Paints the indicator as its superclass does, then overlays a gradient strip on each side edge
 * that fades from light grey at the border to transparent inward. Every constructor builds both
 * gradients once through init(), and onDraw only sets their bounds and draws them.
 */
package com.dalmedor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

public class TitlePageIndicatorFade extends TitlePageIndicator {

	private GradientDrawable mDrawableLeft;
	private GradientDrawable mDrawableRight;
	
	private static final int FADE_SIZE = 30;

	public TitlePageIndicatorFade(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public TitlePageIndicatorFade(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public TitlePageIndicatorFade(Context context) {
		super(context);

		init();
	}

	private void init() {
		mDrawableLeft = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
						Color.parseColor("#d2d2d2"), Color.parseColor("#00000000") });
		
		mDrawableRight = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
						Color.parseColor("#d2d2d2"), Color.parseColor("#00000000") });
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Called first so that the fades are drawn on top of the titles.
		super.onDraw(canvas);

		mDrawableLeft.setBounds(0, 0, FADE_SIZE, getHeight());
		// Bounds follow the current size on each draw; at width 480 the right strip spans 450 to
		// 480.
		mDrawableRight.setBounds(getWidth() - FADE_SIZE, 0, getWidth(), getHeight());
		
		mDrawableLeft.draw(canvas);
		mDrawableRight.draw(canvas);
	}

}
