package com.dalmedor.main;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog type (declared by the list screens).
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
