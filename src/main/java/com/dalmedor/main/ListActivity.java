/*
 * Activity that shows the listview_main layout and leaves the options menu to its base class.
 */
package com.dalmedor.main;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.dalmedor.tdnew.R;

public class ListActivity extends ActionBarCustomization{

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.listview_main);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

}
