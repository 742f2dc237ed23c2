/*
 * Lists recent search keywords, each with a remove icon that is shown only while
 * SearchFinal.remove is true. Tapping the icon drops the entry from the adapter's list, deletes
 * the keyword from the database held by RecentSearchesFragment, and refreshes the list.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedor.data.RecentSearchesEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.RecentSearchesFragment;
import com.dalmedor.main.SearchFinal;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

public class RecentSearchAdapter extends ArrayAdapter<RecentSearchesEntry>
		implements ConstantVariables {

	/**
	 * Static, so every instance gets its inflater from the context of the most recently
	 * constructed adapter.
	 */
	public static Context context;
	private ArrayList<RecentSearchesEntry> mData;

	public RecentSearchAdapter(Context context,
			int textViewResourceId, ArrayList<RecentSearchesEntry> aData) {

		super(context, textViewResourceId, aData);
		RecentSearchAdapter.context = context;
		this.mData = aData;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = null;
		final RecentSearchesEntry entry = (RecentSearchesEntry) getItem(position);

		// A new row is inflated on every call, so the keyed holder lookup below always finds
		// nothing and builds a new holder.
		convertView = inflater.inflate(R.layout.search_list_row, parent, false);

		ViewHolder holder = (ViewHolder) convertView
				.getTag(R.id.id_recentSearch);
		if (holder == null) {

			holder = new ViewHolder(convertView);
			convertView.setTag(R.id.id_recentSearch, holder);

		}

		holder.item.setText(entry.getKeyword());
		
		if(SearchFinal.remove){
			
			holder.remove.setVisibility(View.VISIBLE);
			
		}else{
			
			holder.remove.setVisibility(View.GONE);
			
		}
		
		
		holder.remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mData is the same list the ArrayAdapter displays, so removing at the bound
				// position shrinks the visible list; notifyDataSetChanged then rebinds every row,
				// which gives later rows their new positions.
				mData.remove(position);
				RecentSearchesFragment.db.deleteSearch(entry.getKeyword());
				notifyDataSetChanged();
				
			}
		});
		return convertView;

	}

	private class ViewHolder {

		TextView item;
		ImageView remove;

		public ViewHolder(View v) {

			item = (TextView) v.findViewById(R.id.item);
			remove = (ImageView)v.findViewById(R.id.remove_search);
			item.setTypeface(OpenSans_Regular);
			v.setTag(this);

		}
	}

}
