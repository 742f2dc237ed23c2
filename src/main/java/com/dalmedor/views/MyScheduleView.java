package com.dalmedor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only looked up by the placeholder page Fragment2, which does nothing with it.
 */
public class MyScheduleView extends View {

	public MyScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
