/*
 * Lists every known location as "sector, city" and, when one is tapped, makes it the current
 * location and opens DealsNearMe for it. Rows come from the parallel DealsNearMe arrays in index
 * order, so a row's position is also its index in loc_url.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AllLocations_Fragment extends SherlockFragment implements ConstantVariables {
	ListView mListView;
	View rootView;
	private ArrayAdapter<String> listAdapter;
	String[] values;
	public FragmentTransaction ft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		SearchFinal.remove = true;
		
			// The view is rebuilt on each onCreateView, so the list always reflects the current
			// DealsNearMe arrays.
			rootView = inflater.inflate(R.layout.all_locations, container, false);
			mListView = (ListView) rootView.findViewById(R.id.all_locations_list);
			values = new String[DealsNearMe.all_locations_length];
			for (int i = 0; i < DealsNearMe.all_locations_length; i++) {
				// E.g. sector "A" and city "B" give "A, B".
				values[i] = DealsNearMe.sectorName[i] + ", " + DealsNearMe.city[i];
			}
			final ArrayList<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(values));
			listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.sector_row, list);
			mListView.setAdapter(listAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, View view, int position, final long id) {
					final String item = (String) mListView.getItemAtPosition(position);
					// Because the list keeps array order, position indexes loc_url directly; the
					// toast shows that value.
					Toast.makeText(getActivity(), DealsNearMe.loc_url[position] + "", Toast.LENGTH_SHORT).show();
					DealsNearMe.currentLocation = DealsNearMe.loc_url[position];
					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new DealsNearMe());
					// On the back stack, so Back returns to this list of locations.
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();

				}

			});
		
		return rootView;
	}
}
