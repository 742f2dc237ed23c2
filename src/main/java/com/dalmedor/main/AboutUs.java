/*
 * Fragment that inflates a generic layout and shows the fixed text "About Us". It also sets the
 * host activity's action bar title to the same string.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

public class AboutUs extends SherlockFragment implements ConstantVariables{

	
	TextView txt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		// This uses the platform action bar rather than the Sherlock support bar, so the host
		// activity must have one or this call fails.
		getActivity().getActionBar().setTitle("About Us");
		
		View rootView = inflater.inflate(R.layout.fragment1, container, false);
		
		txt=(TextView) rootView.findViewById(R.id.fragmentText);
		txt.setText("About Us");
		
		return rootView;
	}
	
}
