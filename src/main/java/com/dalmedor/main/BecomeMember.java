/*
 * Sets the action bar title to "Become a Member" and shows one text view that reads "Become a
 * member". It uses getActivity().getActionBar(), the platform action bar rather than the Sherlock
 * one, so setTitle throws if the activity has no platform action bar.
 */
package com.dalmedor.main;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

public class BecomeMember extends SherlockFragment implements ConstantVariables{
	
	TextView txt;

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        ActionBar actionBar = getActivity().getActionBar();
	        actionBar.setTitle("Become a Member");
	     
	     View v = inflater.inflate(R.layout.fragment1, container, false); 
	     
	     txt = (TextView)v.findViewById(R.id.fragmentText);

	    
	    txt.setText("Become a member");
	        return v;
	    }

	
}
