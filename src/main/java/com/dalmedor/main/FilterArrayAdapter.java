/*
 * Renders FilterEntry rows for a pinned-section list. Header entries become plain TextViews, and
 * the other entries inflate a checkbox row whose clicks write the checked state back into the
 * entry. A ViewHolder caches the row views in the view's tag, and the checkbox's tag points to the
 * bound entry, so a recycled row updates the right item. Each entry's mtype serves as its view
 * type, and SECTION types are pinned.
 */
package com.dalmedor.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

public class FilterArrayAdapter extends ArrayAdapter<FilterEntry> implements ConstantVariables,
		PinnedSectionListView.PinnedSectionListAdapter {
	 public String CAT_COLOR_RED = "ColorCodeRed_";
	    public   static  int red;
	    public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	    public   static  int green;
	    public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	    public   static  int blue;
		Context context;
		private ArrayList<FilterEntry> mData;
		public LayoutInflater vi;

		public FilterArrayAdapter(Context context, int textViewResourceId, ArrayList<FilterEntry> aList) {
			super(context, textViewResourceId, aList);	
			this.context = context;
			// Each key is the prefix plus DalmedorHomeFragment.colorIndexPass, and the value
			// defaults to 0 when unset. The fields are static, so the adapter built most recently
			// sets them.
			red = AppController.SharedPref.getInt(CAT_COLOR_RED+DalmedorHomeFragment.colorIndexPass, 0);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN+DalmedorHomeFragment.colorIndexPass, 0);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE+DalmedorHomeFragment.colorIndexPass, 0);
			Log.e("ada", "ADAPTER");
			mData = aList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("ada", "getView()");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder_new = null;
			FilterEntry entry = getItem(position);
			if (entry.isGroupHeader()) {
				// A header row reuses convertView only if it is already a TextView, and it gets no
				// holder.
				TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
				header.setText(entry.getFilterHeader());
				return header;
			}
			if (convertView == null) {
				Log.e("CV", "ConvertView is NULL");
				if (mData.get(position).isGroupHeader()) {
				}

				// Entries that are not headers get a checkbox row
				else {
					convertView = inflater.inflate(R.layout.filter_row, null);
					holder_new = new ViewHolder(convertView);
					convertView.setTag(holder_new);
					// The listener is set once per inflated row and reads the entry from the
					// checkbox tag at click time, so it stays correct after the row is recycled.
					holder_new.filterCheckbox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							FilterEntry planet = (FilterEntry) cb.getTag();
							planet.setChecked(cb.isChecked());
						}
					});
				}
			}

			else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				holder_new = new ViewHolder();
				holder_new.filterCheckbox = viewHolder.getCheckBox();
				holder_new.filterNametxt = viewHolder.getTextView();


			}

			// setChecked does not fire the click listener, so binding the stored state does not
			// write back into the entry.
			holder_new.filterCheckbox.setTag(entry);
			holder_new.filterCheckbox.setChecked(entry.isChecked());
			holder_new.filterNametxt.setText(entry.getFilterName());
			
			return convertView;
		}

		public class ViewHolder {
			CheckBox filterCheckbox;
			TextView filterNametxt;

			public ViewHolder() {
				;
			}

			/**
			 * Finds both views, applies the font, and stores itself as the view's tag.
			 */
			public ViewHolder(View v) {
				filterCheckbox = (CheckBox) v.findViewById(R.id.filter_checkbox);

				filterNametxt = (TextView) v.findViewById(R.id.filterName);
				filterNametxt.setTypeface(OpenSans_Regular);
				v.setTag(this);
			}

			public CheckBox getCheckBox() {
				return filterCheckbox;
			}

			public TextView getTextView() {
				return filterNametxt;
			}

		}

		private class ViewHolder_Header {
			TextView filterHeader;

			public ViewHolder_Header(View v) {
				filterHeader = (TextView) v.findViewById(R.id.Pager_header);
				v.setTag(this);
			}
		}

		// SECTION HEADER------------------------------------------
		protected void prepareSections(int sectionsNumber) {

		}

		public static void onSectionAdded(FilterEntry section, int sectionPosition) {

		}

		@Override
		public int getViewTypeCount() {

			// The two view types are ITEM (0) and SECTION (1). getItemViewType returns mtype
			// unchanged, so every entry's mtype must be 0 or 1.
			return 2;
		}
		
		
		@Override
		public int getItemViewType(int position) {			
			return getItem(position).mtype;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == FilterEntry.SECTION;

		}
}
