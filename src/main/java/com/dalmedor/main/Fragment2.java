package com.dalmedor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;
import com.dalmedor.views.MyScheduleView;

/**
 * Fragment that reuses the fragment1 layout, labels it "Fragment 2" and looks up a MyScheduleView
 * from it.
 */
public class Fragment2 extends SherlockFragment {

	MyScheduleView sch;
    TextView txt;
    
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the activity's action bar title each time the view is created.
		getActivity().getActionBar().setTitle("Dalmedor Home");
		View rootView = inflater.inflate(R.layout.fragment1, container, false);
        
		txt = (TextView) rootView.findViewById(R.id.fragmentText);
		txt.setText("Fragment 2");
		
		sch = (MyScheduleView) rootView.findViewById(R.id.my_schedule_first_day);
		
				
		return rootView;
	}

}
