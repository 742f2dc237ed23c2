/*
 * Shows the entries of one filter group as a checkable list and turns the checked entries into a
 * filter request. onCreateView builds the view once, filling mEntries from the parallel name and
 * id arrays at group index all_filters_lenght_pass, and returns the same view on later calls.
 * Checking an entry, by tapping the row or its checkbox, adds or removes its id and name in the
 * filter lists shared through ConstantVariables. The adapter reads filter_list back when it binds
 * a row, so checks survive scrolling and view recycling. Refine joins all_filter_list into
 * AppController.POST_CART and opens FilteredItems_ListView; Cancel resets the group index and pops
 * the back stack.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.hb.views.PinnedSectionListView;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

public class AllFilters_Fragment extends SherlockFragment implements ConstantVariables {

	private ListView mainListView;
	private ArrayAdapter<Planet> listAdapter;

	public Button refine, cancel, reset;
	public View rootView;
	public String actual_filter_POST;
	public FragmentTransaction ft;
	// Index of the filter group whose entries are listed
	public static int all_filters_lenght_pass;
	/**
	 * Static, so every instance shares the colour from the most recent onCreateView, which
	 * defaults to 233, 0, 3 when no preference is stored.
	 */
	public static int red;
	public static int green;
	public static int blue;
	private PlanetArrayAdapter mAdapter;
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	private Planet check;
	private FilterEntry clearData;
	private FilterEntry entryFilterData;
	private FilterEntry entryFilterHeader;
	private Planet entryHeader;
	public int sectionPosition = 0;
	public int listPosition = 0;

	private Planet[] planets;

	/**
	 * Rows behind mAdapter; the adapter keeps this same list as mData, so rows added here show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Planet> mEntries = new ArrayList<Planet>();
	
	private ArrayList<String> checked = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keys are the prefix plus the current colour index, e.g. index 2 reads "ColorCodeRed_2".
		red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 233);
		green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0);
		blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 3);
		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();
		// The view and rows are built only once per instance; building again would add the group's
		// entries to mEntries a second time.
		if (rootView == null) {
			int j;
			int i = all_filters_lenght_pass;

			rootView = inflater.inflate(R.layout.filters_list, container, false);

			refine = (Button) rootView.findViewById(R.id.refine);
			cancel = (Button) rootView.findViewById(R.id.cancel);

			refine.setTypeface(OpenSans_Regular);
			cancel.setTypeface(OpenSans_Regular);
			
			mAdapter = new PlanetArrayAdapter(getActivity(), mEntries);

			refine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selected ids are joined with commas, e.g. ids 4 and 9 give "4,9", and an
					// empty list gives an empty string.
					AppController.POST_CART = TextUtils.join(",", all_filter_list);
					ft = AppController.manager.beginTransaction();
					// With nothing selected, only a toast is shown and no transaction is
					// committed.
					if (AppController.POST_CART == "" || AppController.POST_CART == null || all_filter_list.size() == 0) {
						Toast.makeText(getActivity(), "No filter selected", Toast.LENGTH_LONG).show();
					} else {
						FilteredItems_ListView.all_filters = true;
						// merchant_filters tells FilteredItems_ListView whether other_filter_list
						// also holds selections.
						if (other_filter_list.size() != 0) {
							FilteredItems_ListView.merchant_filters = true;
							AppController.POST_CART = TextUtils.join(",", all_filter_list);
						} else {
							FilteredItems_ListView.merchant_filters = false;
						}
						
						// On the back stack, so Back returns to this list; commitAllowingStateLoss
						// lets the commit go through even after the activity state is saved.
						ft.addToBackStack(null);

						ft.replace(R.id.content_frame, new FilteredItems_ListView());
						ft.commitAllowingStateLoss();
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets the shared group index to 0 before returning to the previous screen.
					all_filters_lenght_pass = 0;
					AppController.manager.popBackStack();
				}
			});


			mainListView = (ListView) rootView.findViewById(R.id.filter_listView);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					// The flag is toggled before the name check, so a header row, which has no
					// filter name, flips its flag but changes no list.
					Planet filterItem = (Planet) mAdapter.getItem(position);
					filterItem.toggleChecked();
					if (filterItem.mFilterName != null) {
						// Item rows carry the PlanetViewHolder tag set in getView, so the row's
						// checkbox can be set to the new state.
						PlanetViewHolder viewHold = (PlanetViewHolder) item.getTag();
						viewHold.getCheckBox().setChecked(filterItem.isChecked());
						if (filterItem.isChecked()) {
							// filter_list and filter_listName hold this screen's choices, and
							// all_filter_list is what Refine sends; interface fields are static,
							// so all three are shared across screens.
							filter_list.add(filterItem.getFilterId());
							filter_listName.add(filterItem.getFilterName());
							all_filter_list.add(filterItem.getFilterId());
						} else {
							filter_list.remove(filterItem.getFilterId());
							filter_listName.remove(filterItem.getFilterName());
							all_filter_list.remove(filterItem.getFilterId());
						}
					}
				}
			});

			// Only item rows (type 0) are built, one per entry of group i; e.g.
			// filterNamelength[i] of 3 adds filterName[i][0..2] with the matching ids.
			for (j = 0; j < Act_NetworkListView_Fragment.filterNamelength[i]; j++) {
				check = new Planet(Act_NetworkListView_Fragment.filterName[i][j], 0, Act_NetworkListView_Fragment.filterId[i][j]);
				mEntries.add(check);
			}

			mAdapter.notifyDataSetChanged();

			mainListView.setAdapter(mAdapter);
		} else {
			// The kept view may still sit in its old container; a view with a parent can't be
			// added to another, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	public Object onRetainNonConfigurationInstance() {
		return planets;
	}


	/**
	 * Draws item rows as a label with a checkbox and header rows as a white title on a coloured
	 * band, and plugs into PinnedSectionListView so header rows stay pinned.
	 */
	static class PlanetArrayAdapter extends ArrayAdapter<Planet> implements ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter  {

		private LayoutInflater inflater;
		private ArrayList<Planet> mData;

		public static int red;
		public static int green;
		public static int blue;
		public String CAT_COLOR_RED = "ColorCodeRed_";
		public String CAT_COLOR_GREEN = "ColorCodeGreen_";
		public String CAT_COLOR_BLUE = "ColorCodeBlue_";
		
		public PlanetArrayAdapter(Context context, ArrayList<Planet> mEntries) {
			super(context, R.layout.filter_row, R.id.filterName, mEntries);
			inflater = LayoutInflater.from(context);
			mData = mEntries;
			// These defaults are 0 and go into the adapter's own static fields, separate from the
			// fragment's.
			red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 0);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 0);
		}

		@Override
		public int getViewTypeCount() {
			// Two types match Planet.ITEM (0) and Planet.SECTION (1); mtype must stay in 0..1 so
			// the ListView only hands a row back to an item of the same kind.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			return getItem(position).mtype;
		}
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Section rows are the ones PinnedSectionListView keeps at the top while scrolling.
			return viewType == Planet.SECTION;
		}

		protected void prepareSections(int sectionsNumber) {
		}

		public static void onSectionAdded(Planet entryHeader, int sectionPosition) {
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			final Planet filterItem = getItem(position);

			Planet filterItem1 = mData.get(position);
			// New rows are inflated by kind; a recycled row reuses the holder stored in its tag.
			if (v == null) {
				if (!mData.get(position).isGroupHeader()) {
					v = inflater.inflate(R.layout.filter_row, parent, false);

					TextView tv = (TextView) v.findViewById(R.id.filterName);
					CheckBox cb  = (CheckBox) v.findViewById(R.id.filter_checkbox);
					tv.setTypeface(OpenSans_Regular);
					v.setTag(new PlanetViewHolder(tv,cb));

					PlanetViewHolder holder = (PlanetViewHolder) v.getTag();


					// The listener reads the Planet from the checkbox tag rather than capturing
					// filterItem, because a recycled row is retagged with its new item.
					cb.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							Planet data = (Planet) cb.getTag();
							data.setChecked(cb.isChecked());
							if (cb.isChecked()) {
								PlanetArrayAdapter.filter_list.add(data.getFilterId());
								PlanetArrayAdapter.filter_listName.add(data.getFilterName());
								PlanetArrayAdapter.all_filter_list.add(data.getFilterId());
							} else {
								PlanetArrayAdapter.filter_list.remove(data.getFilterId());
								PlanetArrayAdapter.filter_listName.remove(data.getFilterName());
								PlanetArrayAdapter.all_filter_list.remove(data.getFilterId());

							}
							String check = TextUtils.join(", ", PlanetArrayAdapter.filter_list);
						}
					});

					// Restores the check by id from the shared filter_list, so an entry chosen
					// earlier is drawn checked.
					if (PlanetArrayAdapter.filter_list.size() != 0) {
						for (int i = 0; i < PlanetArrayAdapter.filter_list.size(); i++) {
							if (filterItem.getFilterId().equals(PlanetArrayAdapter.filter_list.get(i))) {
								cb.setChecked(true);
								filterItem.setChecked(true);
							}
						}
					}

					tv.setText(filterItem.getFilterName());
					// The tag links the checkbox to its Planet for the click listener above.
					cb.setTag(filterItem);

				} else if (mData.get(position).isGroupHeader()) {
					v = inflater.inflate(R.layout.test_list_item_layout, parent, false);

					final TextView filterHeaderHolder = (TextView) v.findViewById(R.id.Pager_header);

					v.setTag(new ViewHolder_Header(filterHeaderHolder));
					v.setClickable(false);
					v.setFocusable(false);
					v.setFocusableInTouchMode(false);

					filterHeaderHolder.setTypeface(OpenSans_Regular);
					filterHeaderHolder.setText(filterItem.getFilterHeaderName());
					filterHeaderHolder.setClickable(true);
					filterHeaderHolder.setFocusable(true);
					filterHeaderHolder.setFocusableInTouchMode(true);
					filterHeaderHolder.setTextColor(Color.WHITE);
					// The band colour comes from PlanetsActivity's fields, not the ones read by
					// this adapter or the fragment.
					filterHeaderHolder.setBackgroundColor(Color.rgb(PlanetsActivity.red, PlanetsActivity.green, PlanetsActivity.blue));
				}
			} else {

				if (!mData.get(position).isGroupHeader()) {

					PlanetViewHolder holder = (PlanetViewHolder) v.getTag();
					CheckBox cb = holder.getCheckBox();

					TextView tv = holder.getTextView();
					cb.setTag(filterItem);
					// On reuse the state is recomputed from filter_list, so a check left by the
					// row's previous item is cleared.
					filterItem.setChecked(PlanetArrayAdapter.filter_list.contains(filterItem.getFilterId()));
					cb.setChecked(filterItem.isChecked());
					tv.setTypeface(OpenSans_Regular);
					tv.setText(filterItem.getFilterName());
				} else if (mData.get(position).isGroupHeader()) {
					// A recycled header keeps the background set when it was inflated; only its
					// text is rebound.
					ViewHolder_Header hold = (ViewHolder_Header) v.getTag();
					v.setClickable(false);
					v.setFocusable(false);

					final TextView filterHeaderHolder = hold.getTextView();
					filterHeaderHolder.setTypeface(OpenSans_Regular);
					filterHeaderHolder.setClickable(true);
					filterHeaderHolder.setFocusable(true);
					filterHeaderHolder.setFocusableInTouchMode(true);
					filterHeaderHolder.setTextColor(Color.WHITE);
					filterHeaderHolder.setText(filterItem.getFilterHeaderName());
				}
			}
			return v;
		}
	}

	private static class ViewHolder_Header {

		TextView filterHeader;

		public ViewHolder_Header(TextView filterHeader) {
			this.filterHeader = filterHeader;

		}

		public TextView getTextView() {
			return filterHeader;
		}
	}
	private static class PlanetViewHolder {

		private TextView textView;
		private CheckBox checkBox;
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

	/**
	 * One list row, either a filter entry (ITEM) or a section header (SECTION), with a check flag
	 * that the adapter and click handlers keep in step with the shared filter lists.
	 */
	static class Planet {

		public static final int SECTION = 1;
		public static final int ITEM = 0;

		private boolean checked = false;
		private String mFilterName;
		private String mFilterId;
		private String mFilterHeaderName;
		private boolean isGroupHeader = false;

		public int sectionPosition;
		public int listPosition;
		public int mtype;
		

		public Planet() {

		}

		/**
		 * type decides where filterName goes: SECTION stores it as the header name and marks a
		 * group header, ITEM stores it as the filter name, and any other type leaves both names
		 * null and the row not a header.
		 */
		public Planet(String filterName, int type, String filterId) {
			
			mtype = type;
			if (mtype == SECTION) {
				mFilterHeaderName = filterName;
				isGroupHeader = true;
				mFilterId = filterId;
			} else if (mtype == ITEM) {
				mFilterName = filterName;
				mFilterId = filterId;
				isGroupHeader = false;
			}
	
		}

		public String getFilterId() {
			return mFilterId;
		}
		public String getFilterName() {
			return mFilterName;
		}

		public String getFilterHeaderName() {
			return mFilterHeaderName;
		}

		public void setFilterName(String filterName) {
			mFilterName = filterName;
		}

		public void setFilterHeaderName(String filterName) {
			mFilterHeaderName = filterName;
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
}
