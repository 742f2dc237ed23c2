package com.dalmedor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dalmedor.tdnew.R;

import java.util.ArrayList;

/**
 * Activity showing filter headers in one list, each header followed by its filter rows.
 */
public class Filter_ListView extends ActionBarCustomActivity implements
		AdapterView.OnItemClickListener {

	private ListView mFilterListView;
	private FilterArrayAdapter mAdapter;
	private ArrayList<FilterEntry> mEntries = new ArrayList<FilterEntry>();
	private FilterEntry entryFilterHeader;
	private FilterEntry entryFilterData;
	public int sectionPosition = 0, listPosition = 0;
	private FilterEntry clearData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filters_list);

		mFilterListView = (ListView) findViewById(R.id.filter_listView);
		mAdapter = new FilterArrayAdapter(this,
				0, mEntries);
		
		// Header names and counts come from static fields on Act_NetworkListView_Fragment;
		// filterNamelength[i] is how many rows follow header i.
		for(int i=0;i<Act_NetworkListView_Fragment.filterHeaderlength;i++){
			
			entryFilterHeader = new FilterEntry(
					Act_NetworkListView_Fragment.filterHeaderName[i],
					1);
			entryFilterHeader.sectionPosition = sectionPosition;
			// listPosition is a running index over all rows, headers included; e.g. a header with
			// two rows takes 0, 1, 2 and the next header gets 3.
			entryFilterHeader.listPosition = listPosition++;
			FilterArrayAdapter.onSectionAdded(entryFilterHeader, sectionPosition);			
			mEntries.add(entryFilterHeader);
			
			for (int j = 0; j < Act_NetworkListView_Fragment.filterNamelength[i]; j++) {
				entryFilterData = new FilterEntry(Act_NetworkListView_Fragment.filterName[i][j],
						Act_NetworkListView_Fragment.filterId[i][j], 0);
				entryFilterData.sectionPosition = sectionPosition;
				entryFilterData.listPosition = listPosition++;
				mEntries.add(entryFilterData);
			}
		}

		mAdapter.notifyDataSetChanged();
		mFilterListView.setAdapter(mAdapter);


	}

	// Item click handler; the row's checkbox is stored in the view tag
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		CheckBox isChecked = (CheckBox) v.getTag(R.id.filter_checkbox);


	}

	// describes whether the checkbox is checked or not
	private String isCheckedOrNot(CheckBox temp) {
		return (temp.isChecked() ? "is checked" : "is not checked");

	}
}
