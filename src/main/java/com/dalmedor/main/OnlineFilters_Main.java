/*
 * Builds a vertical row of tab buttons, one per entry of OnlineCoupons_Fragment.filterHead, beside
 * a tab host whose content area shows an OnlineCouponsFilters_new. Clicking a button highlights
 * it, greys the rest, stores its index in OnlineCouponsFilters_new.online_lenght_pass and swaps in
 * a new OnlineCouponsFilters_new. filterHead must be filled before this view is created, and the
 * view is rebuilt on every call.
 */
package com.dalmedor.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

public class OnlineFilters_Main extends SherlockFragment{
	
	View rootView;
	FragmentTransaction ft;
	
	Button btn[];
	private FragmentTabHost mTabHost;
	LinearLayout tab_linear_layout;
	FragmentManager manager;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.filter_vertical_tabs, container, false);
			tab_linear_layout = (LinearLayout) rootView.findViewById(R.id.tab_button_layout);
			mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
			// The tab host has one fixed tab; the buttons, not tab indicators, choose what its
			// content area shows.
			mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		    mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("Tab 1", null), OnlineCouponsFilters_new.class, null);
		    manager = getChildFragmentManager();
		    // filterHead must be non-null here, since its length sizes the button array.
		    btn = new Button[OnlineCoupons_Fragment.filterHead.length];
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(5, 5, 0, 5);
		    for(int i=0;i<OnlineCoupons_Fragment.filterHead.length;i++){
		    	btn[i] = new Button(getActivity());
		    	// Each button's id is its header index, which the click handler uses to find the
		    	// other buttons to grey out.
		    	btn[i].setId(i);
		    	btn[i].setTextSize(14);
		    	btn[i].setText(OnlineCoupons_Fragment.filterHead[i]+"");
		    	// The first button starts with the selected background and the rest start grey.
		    	if(i==0){
		    		btn[i].setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tabs));
			    	btn[i].performClick();
		    	}
		    	else {
		    		btn[i].setBackgroundColor(Color.rgb(223, 223, 223));
				}
		    	btn[i].setLayoutParams(lp);
		    	tab_linear_layout.addView(btn[i]);
		    }
		    for(int k=0;k<OnlineCoupons_Fragment.filterHead.length;k++){
		    	btn[k].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.tabs));
						// The index is stored before the new filter fragment is created below, so
						// that fragment is built after the chosen header is known.
						OnlineCouponsFilters_new.online_lenght_pass = v.getId();
						for(int j=0;j<OnlineCoupons_Fragment.filterHead.length;j++){
							if(j!=v.getId()){
								btn[j].setBackgroundColor(Color.rgb(223, 223, 223));
							}
						}
						// The child fragment manager is used here, the same one the tab host was
						// set up with.
						ft = manager.beginTransaction();
						ft.replace(android.R.id.tabcontent, new OnlineCouponsFilters_new());
						ft.commitAllowingStateLoss();
					}
				});
		    }
		
		return rootView;
	}
}
