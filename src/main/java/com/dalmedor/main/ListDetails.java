/*
 * Activity that shows the list_detail layout and keeps a reference to its text view.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmedor.tdnew.R;

public class ListDetails extends ActionBarCustomActivity{
	TextView tv ;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.list_detail);
		tv = (TextView) findViewById(R.id.text);
	}
}
