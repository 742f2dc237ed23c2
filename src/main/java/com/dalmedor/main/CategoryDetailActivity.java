/*
 * Builds on MainActivity: after the parent's onCreate, it inflates the category_list_detail layout
 * and adds it into the activity's content_frame container.
 */
package com.dalmedor.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalmedor.tdnew.R;

public class CategoryDetailActivity extends MainActivity{
	 ProgressBar progress;
	 ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Act_NetworkListView_Fragment();
		
		FrameLayout framelayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root ignores the layout's root layout_ attributes, so addView
		// gives it default FrameLayout parameters.
		View contentView = mInflater.inflate(R.layout.category_list_detail, null, false);
		framelayout.addView(contentView);
		

	}
}
