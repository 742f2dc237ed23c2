/*
 * Binds each filter's name to a show_filter_row. A row and its ViewHolder are made once and are
 * then reused through the view's tag. The lookup and typeface work therefore runs once per row,
 * not on every bind. CouponFilterAdapter inherits all of this unchanged.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmedor.data.ShowFilterEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

/**
 * The chips of the active filter names above a filtered list, shown in a HorizontalListView.
 */
public class ShowFilterAdapter extends ArrayAdapter<ShowFilterEntry> implements ConstantVariables {

	private LayoutInflater inflater;

	public ShowFilterAdapter(Context context, int textViewResourceId,
			ArrayList<ShowFilterEntry> aList) {
		super(context, textViewResourceId, aList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.show_filter_row, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			// Rows handed back by the list were inflated here, so their tag holds the ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the text changes per bind; the typeface stays as the holder set it.
		holder.filterName.setText(getItem(position).getFilterName());
		return convertView;
	}

	private class ViewHolder {
		TextView filterName;

		public ViewHolder(View v) {
			filterName = (TextView) v.findViewById(R.id.show_filter_name);
			filterName.setTypeface(OpenSans_Regular);
			v.setTag(this);
		}
	}

}
