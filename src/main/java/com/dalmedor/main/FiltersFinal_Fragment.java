package com.dalmedor.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

/**
 * Filters screen that hosts an "All Filters" tab, a "Merchants" tab, or both, chosen by static
 * flags set before it is created.
 */
public class FiltersFinal_Fragment extends SherlockFragment implements
		ConstantVariables {

	View rootView;
	TextView AllDeals, Merchants;
	RelativeLayout MerchantsLayout;
	Button recentSearch_Button;
	Button popularSearch_Button;
	FrameLayout recent_frame, popular_frame;
	public FragmentTabHost tabHost;
	FragmentTransaction ft;
	/**
	 * Static so other classes reach the same manager; it is reassigned each time onCreateView
	 * runs.
	 */
	public static FragmentManager fm;
	public static TextView merchantCount;
	public static boolean remove = true, merchant_tab = false,
			all_filters_tab = false;
	public TabWidget widget;
	public boolean AllDeals_Tab = true, Merchants_Tab = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.filters_final_layout, container,
				false);

		fm = getFragmentManager();
		ft = fm.beginTransaction();

		AllDeals = (TextView) rootView.findViewById(R.id.recent_text);
		MerchantsLayout = (RelativeLayout) rootView.findViewById(R.id.popular_text_layout);
		Merchants = (TextView) rootView.findViewById(R.id.popular_text);
		recent_frame = (FrameLayout) rootView.findViewById(R.id.recentSearch_frame);
		popular_frame = (FrameLayout) rootView.findViewById(R.id.popularSearch_frame);
		tabHost = (FragmentTabHost) rootView.findViewById(R.id.tabHost);
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realTab);

		merchantCount = (TextView) rootView.findViewById(R.id.merchant_count);
		// Concatenating with "" turns the int count into text; setText(int) would treat the number
		// as a resource id.
		merchantCount.setText(""
				+ Act_NetworkListView_Fragment.merchantFilterHeaderlength);
		widget = tabHost.getTabWidget();
		
		// If both flags are false, no tab is added and the tab widget stays empty.
		if (merchant_tab == true && all_filters_tab == false) {
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("Merchants"),
					MerchantsFilters_Fragment.class, null);
		} else if (all_filters_tab == true && merchant_tab == false) {
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("All Filters"),
					PlanetsActivity.class, null);
		} else if(merchant_tab == true && all_filters_tab == true){
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("All Filters"),
					PlanetsActivity.class, null);
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("Merchants"),
					MerchantsFilters_Fragment.class, null);
		}

		// Only tab children that have a title TextView get the custom background; the others keep
		// the default.
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);

			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv == null) {
				continue;
			}
			v.setBackgroundResource(R.drawable.tab_indicator_ab_dalmedor_actions);
		}

		AllDeals.setPressed(true);

		AllDeals.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The flag pair stops a repeated tap on the active tab from replacing the fragment
				// again.
				if (AllDeals_Tab == false) {

					AllDeals.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.search_tab_left));
					AllDeals.setTextColor(Color.WHITE);
					MerchantsLayout.setBackgroundColor(Color.WHITE);
					Merchants.setTextColor(Color.BLACK);
					ft = fm.beginTransaction();
					ft.replace(R.id.allDeals_frame, new PlanetsActivity());
					// commitAllowingStateLoss lets the replace run even after state is saved, but
					// the change is lost if the state is restored.
					ft.commitAllowingStateLoss();
					AllDeals_Tab = true;
					Merchants_Tab = false;
				}
			}
		});

		Merchants.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Merchants_Tab == false) {

					MerchantsLayout.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.search_tab_right));
					Merchants.setTextColor(Color.WHITE);
					AllDeals.setBackgroundColor(Color.WHITE);
					AllDeals.setTextColor(Color.BLACK);

					ft = fm.beginTransaction();
					ft.replace(R.id.allDeals_frame, new MerchantsFilters_Fragment());
					ft.commitAllowingStateLoss();
					AllDeals_Tab = false;
					Merchants_Tab = true;
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Puts the plain search icon back on the shared action bar button when this view goes
		// away; clearColorFilter drops any tint on the drawable.
		Drawable d_search = getResources().getDrawable(R.drawable.search_new);
		d_search.clearColorFilter();
		MainActivity.actionSearch.setImageDrawable(d_search);

	}

}
