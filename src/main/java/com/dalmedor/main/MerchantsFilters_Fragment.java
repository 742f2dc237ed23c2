/*
 * Builds a merchant filter picker: one pinned "Merchants" section header followed by one checkable
 * row per merchant, read from the static arrays of Act_NetworkListView_Fragment. Tapping a row or
 * its checkbox flips that row's Planet checked flag and adds or removes its id and name in the
 * shared lists filter_list, filter_listName and other_filter_list. The refine button turns
 * other_filter_list into AppController.NEW_POST_CART and replaces this screen with
 * FilteredItems_ListView, while cancel pops the back stack. rootView is kept between onCreateView
 * calls, so the list is built once per fragment instance and reused afterwards.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.views.PinnedSectionListView;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

public class MerchantsFilters_Fragment extends Fragment implements
		ConstantVariables {

	/**
	 * Backing list handed to mAdapter: index 0 is the section header, then one item per merchant
	 * in array order.
	 */
	private ArrayList<Planet> mEntries = new ArrayList<Planet>();
	private ArrayList<String> checked = new ArrayList<String>();
	private ListView mainListView;
	private Planet entryHeader;
	private FilterEntry entryFilterData;
	private FilterEntry entryFilterHeader;
	private FilterEntry clearData;
	private Planet check;
	public View rootView;
	private ArrayAdapter<Planet> listAdapter;
	public static int red, green, blue;
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	public FragmentTransaction ft;
	public Button refine, cancel, reset;
	public String actual_filter_POST;
	/**
	 * Running counters stamped on each Planet: the header gets listPosition 0 and the items 1..n,
	 * and sectionPosition advances once the section is filled.
	 */
	public int sectionPosition = 0;
	public int listPosition = 0;

	/**
	 * Keeps the header's TextView so a recycled header row can be rebound without another
	 * findViewById.
	 */
	private static class ViewHolder_Header {
		TextView filterHeader;

		public ViewHolder_Header(TextView filterHeader) {
			this.filterHeader = filterHeader;
		}

		public TextView getTextView() {
			return filterHeader;
		}
	}

	private Planet[] planets;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Each colour component is read from preferences under its prefix plus
		// DalmedorHomeFragment.colorIndexPass, falling back to the literal default when the key is
		// missing.
		red = AppController.SharedPref.getInt(CAT_COLOR_RED
				+ DalmedorHomeFragment.colorIndexPass, 0xE9);
		green = AppController.SharedPref.getInt(CAT_COLOR_GREEN
				+ DalmedorHomeFragment.colorIndexPass, 0x0);
		blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE
				+ DalmedorHomeFragment.colorIndexPass, 0x3);
		// Refine begins a fresh transaction before committing, because a FragmentTransaction can
		// be committed only once.
		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();
		// A view can have only one parent, so on later calls the retained rootView is detached
		// from its old parent before being returned; the else branch does this, since adding it to
		// the new container would otherwise throw.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.filters_list, container,
					false);
			refine = (Button) rootView.findViewById(R.id.refine);
			cancel = (Button) rootView.findViewById(R.id.cancel);

			refine.setTypeface(OpenSans_Regular);
			cancel.setTypeface(OpenSans_Regular);

			// The adapter holds mEntries itself, so the header and rows appended below appear once
			// setAdapter is called.
			mAdapter = new PlanetArrayAdapter(getActivity(), mEntries);

			refine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selected ids are joined with commas, for example "4" and "9" give "4,9"; an
					// empty selection gives an empty string, which the size check below catches.
					AppController.NEW_POST_CART = TextUtils.join(",",
							other_filter_list);
					ft = AppController.manager.beginTransaction();

					if (AppController.NEW_POST_CART == ""
							|| AppController.NEW_POST_CART == null
							|| other_filter_list.size() == 0) {

						Toast.makeText(getActivity(), "No filter selected", 1)
								.show();
					} else {

						// Static flags that FilteredItems_ListView reads; POST_CART is rewritten
						// only when all_filter_list has entries, otherwise the previous value
						// stays.
						FilteredItems_ListView.merchant_filters = true;
						if (all_filter_list.size() != 0) {
							FilteredItems_ListView.all_filters = true;
							AppController.POST_CART = TextUtils.join(",",
									all_filter_list);
						} else {
							FilteredItems_ListView.all_filters = false;
						}
						// Back returns to this filter screen, and commitAllowingStateLoss still
						// commits if the activity has already saved its state.
						ft.addToBackStack(null);
						Fragment fragment = new FilteredItems_ListView();
						ft.replace(R.id.content_frame, fragment);
						ft.commitAllowingStateLoss();
					}

				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppController.manager.popBackStack();
				}
			});

			mainListView = (ListView) rootView.findViewById(R.id.filter_listView);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View item,
								int position, long id) {
							// Header rows are toggled too, but only item rows have a non-null
							// filter name, so only they update the checkbox and the shared lists.
							Planet planet = mAdapter.getItem(position);
							planet.toggleChecked();
							if (planet.getFilterName() != null) {
								PlanetViewHolder viewHold = (PlanetViewHolder) item
										.getTag();
								viewHold.getCheckBox().setChecked(
										planet.isChecked());

								if (planet.isChecked()) {

									filter_list.add(planet.getFilterId());
									filter_listName.add(planet.getFilterName());
									other_filter_list.add(planet.getFilterId());

								} else {

									// ArrayList.remove(Object) drops only the first equal entry,
									// so an id added twice leaves one copy behind.
									filter_list.remove(planet.getFilterId());
									filter_listName.remove(planet.getFilterName());
									other_filter_list.remove(planet
											.getFilterId());
								}

							}

						}

					});

			// SECTION routes "Merchants" into the header name, and isItemViewTypePinned keeps this
			// row pinned.
			entryHeader = new Planet("Merchants", Planet.SECTION, "", "Count");
			entryHeader.sectionPosition = sectionPosition;
			entryHeader.listPosition = listPosition++;
			PlanetArrayAdapter.onSectionAdded(entryHeader, sectionPosition);
			mEntries.add(entryHeader);

			// merchantFilterHeaderlength sets the row count; names and ids come from row 0 of the
			// two-dimensional arrays and counts from a flat array, so each must hold at least that
			// many entries or indexing throws.
			for (int k = 0; k < Act_NetworkListView_Fragment.merchantFilterHeaderlength; k++) {

				check = new Planet(Act_NetworkListView_Fragment.merchantFilterName[0][k], Planet.ITEM,
						Act_NetworkListView_Fragment.merchantFilterId[0][k],
						Act_NetworkListView_Fragment.merchantFilterCount[k]);

				check.sectionPosition = sectionPosition;
				check.listPosition = listPosition++;
				mEntries.add(check);
			}

			sectionPosition++;
			mainListView.setAdapter(mAdapter);

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;

	}

	public Object onRetainNonConfigurationInstance() {
		return planets;
	}

	/**
	 * Serves two view types over the same list: checkable item rows and pinned header rows for
	 * PinnedSectionListView.
	 */
	static class PlanetArrayAdapter extends ArrayAdapter<Planet> implements
			ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter {

		public static int red, green, blue;
		public String CAT_COLOR_RED = "ColorCodeRed_";
		public String CAT_COLOR_GREEN = "ColorCodeGreen_";
		public String CAT_COLOR_BLUE = "ColorCodeBlue_";

		private LayoutInflater inflater;
		private ArrayList<Planet> mData;

		public PlanetArrayAdapter(Context context, ArrayList<Planet> array) {

			super(context, R.layout.filter_row, R.id.filterName, array);
			inflater = LayoutInflater.from(context);
			mData = array;

			// Unlike the fragment, these reads fall back to 0 for every component.
			red = AppController.SharedPref
					.getInt(CAT_COLOR_RED
							+ DalmedorHomeFragment.colorIndexPass, 0);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN
					+ DalmedorHomeFragment.colorIndexPass, 0);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE
					+ DalmedorHomeFragment.colorIndexPass, 0);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlanetViewHolder viewHolder = null;
			ViewHolder_Header viewHolder_header = null;

			final Planet planet = getItem(position);

			final Planet planet1 = mData.get(position);
			// ListView recycles only views of the same item type, so a reused convertView always
			// carries the holder that matches the entry's header flag.
			if (convertView == null) {
				if (mData.get(position).isGroupHeader() == false) {

					convertView = inflater.inflate(R.layout.filter_row,
							parent, false);

					TextView textView = (TextView) convertView
							.findViewById(R.id.filterName);
					CheckBox checkBox = (CheckBox) convertView
							.findViewById(R.id.filter_checkbox);
					textView.setTypeface(OpenSans_Regular);
					// The holder goes on the row view, while the Planet goes on the checkbox, so
					// the click listener can find the current item.
					convertView.setTag(new PlanetViewHolder(textView, checkBox));
					viewHolder = (PlanetViewHolder) convertView.getTag();

					checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							// The tag holds the row's current item, which changes when the view is recycled
							Planet planet = (Planet) cb.getTag();
							// Copies the box state rather than toggling, so the Planet and the
							// filter lists follow what the user sees.
							planet.setChecked(cb.isChecked());

							if (cb.isChecked()) {

								filter_list.add(planet.getFilterId());
								filter_listName.add(planet.getFilterName());
								other_filter_list.add(planet.getFilterId());
							} else {
								filter_list.remove(planet.getFilterId());
								filter_listName.remove(planet.getFilterName());
								other_filter_list.remove(planet.getFilterId());
							}
							String filterTotal = TextUtils.join(", ",
									filter_list);
						}
					});

					checkBox.setChecked(planet.isChecked());
					textView.setText(planet.getFilterName());
					// The tag is set after the listener is attached; the listener reads it only at
					// click time.
					checkBox.setTag(planet);
				} else if (mData.get(position).isGroupHeader() == true) {

					convertView = inflater.inflate(
							R.layout.test_list_item_layout, parent, false);

					TextView filterHeaderHolder = (TextView) convertView
							.findViewById(R.id.Pager_header);
					convertView
							.setTag(new ViewHolder_Header(filterHeaderHolder));
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);

					filterHeaderHolder.setTypeface(OpenSans_Regular);
					filterHeaderHolder.setText(planet.getFilterHeaderName());
					filterHeaderHolder.setClickable(true);
					filterHeaderHolder.setFocusable(true);
					filterHeaderHolder.setFocusableInTouchMode(true);
					filterHeaderHolder.setTextColor(Color.WHITE);
					// The background colour is set only when a header is first inflated; a
					// recycled header keeps the colour it was created with.
					filterHeaderHolder.setBackgroundColor(Color.rgb(
							PlanetsActivity.red, PlanetsActivity.green,
							PlanetsActivity.blue));
				}
			} else {

				if (mData.get(position).isGroupHeader() == false) {
					viewHolder = (PlanetViewHolder) convertView.getTag();
					CheckBox checkBox = viewHolder.getCheckBox();
					TextView textView = viewHolder.getTextView();

					// Calling setChecked from code does not fire the OnClickListener, so rebinding
					// a recycled row leaves the filter lists untouched.
					checkBox.setTag(planet);

					checkBox.setChecked(planet.isChecked());
					textView.setTypeface(OpenSans_Regular);
					textView.setText(planet.getFilterName());

				} else if (mData.get(position).isGroupHeader() == true) {

					viewHolder_header = (ViewHolder_Header) convertView
							.getTag();
					convertView.setClickable(false);
					convertView.setFocusable(false);
					TextView filterHeaderHolder = viewHolder_header
							.getTextView();

					filterHeaderHolder.setTypeface(OpenSans_Regular);
					filterHeaderHolder.setClickable(true);
					filterHeaderHolder.setFocusable(true);
					filterHeaderHolder.setFocusableInTouchMode(true);
					filterHeaderHolder.setTextColor(Color.WHITE);
					filterHeaderHolder.setText(planet.getFilterHeaderName());

				}
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// Two types match ITEM 0 and SECTION 1, keeping every getItemViewType result in the
			// required range 0..count-1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).mtype;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Planet.SECTION;
		}

		protected void prepareSections(int sectionsNumber) {

		}

		public static void onSectionAdded(Planet section, int sectionPosition) {

		}
	}

	/**
	 * One list entry, either a section header or a filter item; the constructor stores the name in
	 * a different field depending on the type.
	 */
	static class Planet {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		private String mFilterHeaderName;
		private boolean isGroupHeader = false;

		private String mFilterName, mFilterCount;
		private String mFilterId;
		private boolean checked = false;
		public int sectionPosition;
		public int listPosition;
		public int mtype;

		public Planet() {
		}

		public Planet(String FilterName, int mType, String FilterId,
				String filterCount) {

			this.mtype = mType;

			// A type other than ITEM or SECTION leaves every string null and isGroupHeader false.
			if (mtype == SECTION) {
				mFilterHeaderName = FilterName;
				isGroupHeader = true;
				mFilterId = FilterId;
				mFilterCount = filterCount;
			} else if (mtype == ITEM) {
				mFilterName = FilterName;
				mFilterId = FilterId;
				mFilterCount = filterCount;
				isGroupHeader = false;
			}

		}

		public String getFilterId() {
			return mFilterId;
		}

		public String getFilterName() {
			return mFilterName;
		}

		public String getFilterCount() {
			return mFilterCount;
		}

		public String getFilterHeaderName() {

			return mFilterHeaderName;
		}

		public void setFilterName(String filterName) {
			this.mFilterName = filterName;
		}

		public void setFilterHeaderName(String filterName) {
			this.mFilterHeaderName = filterName;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void toggleChecked() {
			checked = !checked;
		}

		public boolean isGroupHeader() {
			return isGroupHeader;
		}

		public void setGroupHeader(boolean isGroupHeader) {
			this.isGroupHeader = isGroupHeader;
		}

	}

	private PlanetArrayAdapter mAdapter;

	/**
	 * Helper class used to encapsulate the child views that need to be recycled
	 * in the applications's adapter class.
	 */
	private static class PlanetViewHolder {

		private CheckBox checkBox;

		private TextView textView;

		private ListView checkboxList;

		public PlanetViewHolder() {

		}

		public PlanetViewHolder(TextView textView, CheckBox checkBox) {
			this.checkBox = checkBox;
			this.textView = textView;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		}

	}

}
