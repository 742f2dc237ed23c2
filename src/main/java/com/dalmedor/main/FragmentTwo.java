package com.dalmedor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

/**
 * Only inflates the tab_view layout; no views are bound and no listeners are set.
 */
public class FragmentTwo extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.tab_view, container, false);
				
		return rootView;
	}

}
