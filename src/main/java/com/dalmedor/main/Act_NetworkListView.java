/*
 * Activity that relies on MainActivity's onCreate for its base layout and then adds its own
 * inflated layout as a child of the content frame, alongside whatever the frame already holds.
 */
package com.dalmedor.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalmedor.tdnew.R;

public class Act_NetworkListView extends MainActivity {
	
	public Fragment f = new Act_NetworkListView_Fragment();
	ProgressDialog pd;
	ProgressBar progress;
	
public Act_NetworkListView() {
	
	Log.e("Act_nw","Act_nw constructor");
	new Act_NetworkListView_Fragment();
}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Act_", "Act- Oncreate");
		new Act_NetworkListView_Fragment();
		
		// This class never calls setContentView, so content_frame can only be found after
		// super.onCreate has set the parent layout.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
	    LayoutInflater layoutInflater = 
	     (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with a null parent drops the layout params of the inflated root, so the
	    // frame's default params apply when it is added.
	    View myView = layoutInflater.inflate(R.layout.act__network_list_view, null);
	    
	    progress=(ProgressBar) findViewById(R.id.progressBar_new);
	 
	    frameLayout.addView(myView);
	    
		
	}
	
	

}
