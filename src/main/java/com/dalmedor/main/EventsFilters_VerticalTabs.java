/*
 * Builds a vertical column of buttons, one per filter heading in
 * EventsListView_Fragment.filterHead, next to a FragmentTabHost whose single tab holds an
 * EventsFilters_Fragment. Clicking a button highlights it, greys the others, stores its index in
 * EventsFilters_Fragment.lenght_pass and replaces the tab content with a new
 * EventsFilters_Fragment, which then lists that group's options.
 */
package com.dalmedor.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

public class EventsFilters_VerticalTabs extends SherlockFragment {
	View rootView;
	LinearLayout tab_linear_layout;
	Button btn[];
	FragmentManager manager;
	FragmentTransaction ft;
	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.filter_vertical_tabs, container,
				false);
		tab_linear_layout = (LinearLayout) rootView
				.findViewById(R.id.tab_button_layout);

		mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
		// Tab content is managed by the child fragment manager, the same one used for the
		// replacements below.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				android.R.id.tabcontent);

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("Tab 1", null),
				EventsFilters_Fragment.class, null);

		manager = getChildFragmentManager();
		btn = new Button[EventsListView_Fragment.filterHead.length];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 5, 0, 5);
		for (int i = 0; i < EventsListView_Fragment.filterHeadLength; i++) {
			btn[i] = new Button(getActivity());
			// The id equals the loop index, so the click handler uses v.getId() both as the group
			// index and to skip the clicked button while greying the others.
			btn[i].setId(i);
			btn[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			btn[i].setTextSize(14);
			btn[i].setText(EventsListView_Fragment.filterHead[i] + "");
			// The first button starts highlighted; the initial tab content shows whatever group
			// lenght_pass already holds.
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
					// Set before the replacement so the new fragment's onCreateView reads the new
					// group index.
					EventsFilters_Fragment.lenght_pass = v.getId();
					for (int j = 0; j < EventsListView_Fragment.filterHeadLength; j++) {
						if (j != v.getId()) {
							btn[j].setBackgroundColor(Color.rgb(223, 223, 223));
						}
					}
					// Each click starts a fresh transaction, because a committed transaction can't
					// be reused.
					ft = manager.beginTransaction();
					ft.replace(android.R.id.tabcontent,
							new EventsFilters_Fragment(), "tab1");
					ft.commitAllowingStateLoss();
				}
			});

			tab_linear_layout.addView(btn[i]);
		}

		return rootView;
	}
}
