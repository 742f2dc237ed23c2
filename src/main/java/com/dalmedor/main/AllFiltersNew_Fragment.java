/*
 * Builds a vertical row of buttons beside a FragmentTabHost that holds a single
 * AllFilters_Fragment tab. The number of buttons comes from two static flags of
 * Act_NetworkListView_Fragment: the merchant flag alone gives 1, the filter flag alone gives
 * filterHeaderlength, both give filterHeaderlength + 1, and neither gives 0. Each button's id is
 * its index. A tap highlights that button, greys the rest, stores the index in
 * AllFilters_Fragment.all_filters_lenght_pass and puts a new AllFilters_Fragment into the tab
 * content.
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

public class AllFiltersNew_Fragment extends SherlockFragment {

	FragmentManager manager;
	FragmentTransaction ft;
	Button btn[];
	LinearLayout tab_linear_layout;
	private FragmentTabHost mTabHost;
	View rootView;
	int tab_length = 0;

	/**
	 * Static; when true, the last button is labelled "Merchants" instead of a filter header name.
	 */
	public static boolean merchant_tab = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.filter_vertical_tabs, container,
				false);

		tab_linear_layout = (LinearLayout) rootView
				.findViewById(R.id.tab_button_layout);
		mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				android.R.id.tabcontent);

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("Tab 1", null),
				AllFilters_Fragment.class, null);

		manager = getChildFragmentManager();

		// E.g. both flags true with filterHeaderlength 3 gives 4 buttons, labelled from headers 0
		// to 2 plus a fourth button.
		if (Act_NetworkListView_Fragment.new_merchant_tab == true
				&& Act_NetworkListView_Fragment.new_all_filters_tab == false) {
			tab_length = 1;
		} else if (Act_NetworkListView_Fragment.new_merchant_tab == false
				&& Act_NetworkListView_Fragment.new_all_filters_tab == true) {
			tab_length = Act_NetworkListView_Fragment.filterHeaderlength;
		} else if (Act_NetworkListView_Fragment.new_merchant_tab == true
				&& Act_NetworkListView_Fragment.new_all_filters_tab == true) {
			tab_length = Act_NetworkListView_Fragment.filterHeaderlength + 1;
		}

		btn = new Button[tab_length];

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 0, 5);

		for (int i = 0; i < tab_length; i++) {

			btn[i] = new Button(getActivity());
			// The id equals the loop index, so a click handler can use v.getId() to index btn and
			// the header arrays.
			btn[i].setId(i);
			btn[i].setTextSize(14);

			if (merchant_tab == true) {

				if (i == tab_length - 1) {
					btn[i].setText("Merchants");
				} else {
					btn[i].setText("" + Act_NetworkListView_Fragment.filterHeaderName[i]);
				}

			} else {
				btn[i].setText("" + Act_NetworkListView_Fragment.filterHeaderName[i]);
			}

			// The first button starts highlighted with the tabs drawable; the others start grey
			// (223, 223, 223).
			if (i == 0) {
				btn[i].setBackgroundDrawable(getActivity().getResources()
						.getDrawable(R.drawable.tabs));
				btn[i].performClick();
			} else {
				btn[i].setBackgroundColor(Color.rgb(223, 223, 223));
			}

			btn[i].setLayoutParams(lp);

			btn[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(R.drawable.tabs));

					// Stored in a static field before the replacement fragment is created, so that
					// value is already set when AllFilters_Fragment is built.
					AllFilters_Fragment.all_filters_lenght_pass = v.getId();

					// Greys every other button, e.g. a tap on id 2 of 4 greys buttons 0, 1 and 3.
					for (int j = 0; j < tab_length; j++) {

						if (j != v.getId()) {
							btn[j].setBackgroundColor(Color.rgb(223, 223, 223));
						}
					}

					// This uses the child fragment manager, the same one given to the tab
					// host.
					ft = manager.beginTransaction();
					ft.replace(android.R.id.tabcontent,
							new AllFilters_Fragment());
					ft.commitAllowingStateLoss();

				}
			});

			// Buttons are added in index order, so their order on screen matches filterHeaderName.
			tab_linear_layout.addView(btn[i]);
		}

		return rootView;
	}

}
