package com.dalmedor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmedor.data.CitiesEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

/**
 * The city drop-down of the registration forms. Header rows ("Popular Cities", "Others") are
 * drawn as grey section titles and cannot be chosen; the other rows show the city name.
 * A Spinner allows one view type only, so both kinds share the spinner_city row and each bind
 * sets the look back.
 */
public class SpinnerAdapter extends ArrayAdapter<CitiesEntry> implements ConstantVariables {

	private LayoutInflater inflater;

	public SpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<CitiesEntry> aList) {
		super(context, textViewResourceId, aList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isHeader();
	}

	private View bindRow(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_city, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CitiesEntry entry = getItem(position);
		if (entry.isHeader()) {
			holder.city.setText(entry.getHeaderTitle());
			holder.city.setTypeface(OpenSans_Bold);
			holder.city.setTextColor(Color.DKGRAY);
			holder.city.setBackgroundColor(Color.rgb(224, 224, 224));
		} else {
			holder.city.setText(entry.getCityName());
			holder.city.setTypeface(OpenSans_Regular);
			holder.city.setTextColor(holder.textColors);
			holder.city.setBackgroundDrawable(holder.background);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView city;
		ColorStateList textColors;
		Drawable background;

		/**
		 * spinner_city's root is the TextView. Its own colours and background are kept for the
		 * city rows.
		 */
		public ViewHolder(View v) {
			city = (TextView) v;
			textColors = city.getTextColors();
			background = city.getBackground();
			v.setTag(this);
		}
	}

}
