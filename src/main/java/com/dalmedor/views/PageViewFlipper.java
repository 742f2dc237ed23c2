package com.dalmedor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of the home screen's top banners. DalmedorHomeFragment adds the banner images and
 * turns the pages itself.
 */
public class PageViewFlipper extends ViewFlipper {

	public PageViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
