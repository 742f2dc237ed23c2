/*
 * Stand-in for Play services plus (com.google.android.gms.plus): PlusOneButton is a plain button
 * that can sit in a layout; it reads "+1" unless the layout gives it a text. With Play services
 * missing it has nothing to do on a click, and initialize has nothing to set up.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class PlusOneButton extends Button {

	public PlusOneButton(Context context) {
		this(context, null);
	}

	public PlusOneButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public PlusOneButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getText().length() == 0) {
			setText("+1");
		}
	}

	public void initialize(String url, int activityRequestCode) {
	}
}
