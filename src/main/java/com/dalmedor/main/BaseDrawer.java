/*
 * Shows the network list layout inside MainActivity's content frame: after the parent onCreate
 * runs, the layout is inflated and added to content_frame. A back press runs the parent handling
 * first and then sets MainActivity.savedInst to true.
 */
package com.dalmedor.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalmedor.tdnew.R;

public class BaseDrawer extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FrameLayout framelayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View contentView = inflater.inflate(R.layout.act__network_list_view,
				null, false);

		framelayout.addView(contentView);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MainActivity.savedInst = true;
	}

}
