/*
 * Displays the HTML string passed in the "location" intent extra in a single TextView, rendered
 * through Html.fromHtml and set in the OpenSans_Regular typeface from ConstantVariables.
 */
package com.dalmedor.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalmedor.tdnew.R;

public class DealLocation extends SherlockActivity implements ConstantVariables{

	TextView high;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	Log.e("high", "high");
		setContentView(R.layout.deal_location);
		high = (TextView)findViewById(R.id.deal_location);
		intent = getIntent();
		String loc = intent.getStringExtra("location");
		high.setText(Html.fromHtml(loc));
		high.setTypeface(OpenSans_Regular);
		
	}
}
