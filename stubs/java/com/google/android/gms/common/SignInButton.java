/*
 * Stand-in for Play services common (com.google.android.gms.common): SignInButton is a plain button
 * that can sit in a layout; it reads "Sign in" unless the layout gives it a text.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class SignInButton extends Button {

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public SignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getText().length() == 0) {
			setText("Sign in");
		}
	}
}
