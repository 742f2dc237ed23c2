/*
 * Shows a checkable list of filter options for one filter group and collects the user's choices
 * into static lists that other screens read. The group index comes from the static lenght_pass,
 * and onCreateView fills mEntries from the parallel arrays in EventsListView_Fragment. Checking a
 * row adds its id, name and post parameter to the event filter lists, and unchecking removes them;
 * both the row tap and the checkbox tap do this. Refine joins the selected ids into
 * AppController.EVENT_POST_CART and opens EventsFiltered_Fragment, while cancel clears the
 * selection and pops the back stack. PlanetArrayAdapter draws each Planet as a checkbox row or a
 * header row, using the Planet's mtype as the view type.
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

/**
 * Each instance lists one group, so switching groups means creating a new instance after
 * lenght_pass has been changed.
 */
public class EventsFilters_Fragment extends SherlockFragment implements ConstantVariables {
	Context context;
	/**
	 * Index of the filter group to list; static so that a freshly created instance can read the
	 * value a tab button set before the fragment was created.
	 */
	public static int lenght_pass = 0;
	/**
	 * Grows by one each time a newly inflated row's id is already in event_filter_list; recycled
	 * rows don't add to it.
	 */
	public static int FILTER_COUNT = 0;
	public static int red;
	public static int blue;
	public static int green;
	public View rootView;
	public Button refine;
	public Button cancel;
	public Button reset;
	private ListView mainListView;
	private Planet[] planets;
	private ArrayAdapter<Planet> listAdapter;
	/**
	 * The same list object is handed to PlanetArrayAdapter, so entries added here are the
	 * adapter's data.
	 */
	private ArrayList<Planet> mEntries = new ArrayList<Planet>();
	private ArrayList<String> checked = new ArrayList<String>();
	private Planet clearData;
	private Planet entryHeader;
	private Planet entryFilterHeader;
	private Planet entryFilterData;
	public int sectionPosition = 0;
	public int listPosition = 0;
	private Planet check;
	private PlanetArrayAdapter mAdapter;
	public FragmentTransaction ft;
	public String actual_filter_POST;
	/**
	 * Preference key prefixes; DalmedorHomeFragment.colorIndexPass is appended, so a value of 2
	 * gives the key ColorCodeRed_2.
	 */
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the Toast in the refine listener, which runs after onCreate.
		this.context = getActivity();
	}

	/**
	 * Empty override: nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If no colour is stored under these keys, the defaults 233, 0 and 3 are used.
		red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 233);
		green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0);
		blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 3);
		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();

		// The inflated view is kept on the instance; when the view is asked for again, inflating
		// and filling the list are skipped, so the entries aren't added a second time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.filters_list, container, false);

			refine = (Button) rootView.findViewById(R.id.refine);
			cancel = (Button) rootView.findViewById(R.id.cancel);
			refine.setTypeface(OpenSans_Regular);
			cancel.setTypeface(OpenSans_Regular);
			mAdapter = new PlanetArrayAdapter(getActivity(), mEntries);

			refine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Comma-joined ids, e.g. ids "12" and "7" give "12,7"; an empty list gives an
					// empty string, which the check below rejects.
					AppController.EVENT_POST_CART = TextUtils.join(",", event_filter_list);
					ft = AppController.manager.beginTransaction();
					// Going on needs both a non-empty joined string and a non-empty
					// event_all_filter_list.
					if (TextUtils.isEmpty(AppController.EVENT_POST_CART) || EventsFilters_Fragment.event_all_filter_list.size() == 0) {
						Toast.makeText(context, "No filter selected", Toast.LENGTH_LONG).show();
					} else {
						AppController.EVENT_POST_CART = TextUtils.join(",", event_filter_list);
						// Adding to the back stack lets Back return to this filter screen, and
						// commitAllowingStateLoss still commits after the activity has saved its
						// state.
						ft.addToBackStack(null);
						ft.replace(R.id.content_frame, new EventsFiltered_Fragment());
						ft.commitAllowingStateLoss();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the selected ids and names and resets the group index to 0 before
					// leaving.
					event_filter_list.clear();
					event_filter_listName.clear();
					lenght_pass = 0;
					AppController.manager.popBackStack();
				}
			});

			mainListView = (ListView) rootView.findViewById(R.id.filter_listView);
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
					// Toggles the model first; only item rows have a filter name, so tapping a
					// header flips its flag but changes no list.
					Planet planet = mAdapter.getItem(position);
					planet.toggleChecked();

					if (planet.mFilterName != null) {
						// For item rows, getView stores a PlanetViewHolder as the tag, so the cast
						// matches.
						PlanetViewHolder viewHold = (PlanetViewHolder) item.getTag();
						viewHold.getCheckBox().setChecked(planet.isChecked());
						if (planet.isChecked()) {
							// List.remove(Object) in the else branch drops only the first equal
							// entry, so one remove undoes one add.
							event_filter_list.add(planet.getFilterId());
							event_filter_listName.add(planet.getFilterName());
							event_filter_postParam.add(planet.getPostParam());
							event_all_filter_list.add(planet.getFilterId());
							event_all_filter_postParam.add(planet.getPostParam());
						} else {
							event_filter_list.remove(planet.getFilterId());
							event_filter_listName.remove(planet.getFilterName());
							event_filter_postParam.remove(planet.getPostParam());
							event_all_filter_list.remove(planet.getFilterId());
							event_all_filter_postParam.remove(planet.getPostParam());
						}
					}
				}

			});
			// Builds one ITEM entry (type 0) for each option of group i: names come from
			// event_name[i][j] and ids from event_id[i][j], and every entry shares postParam[i];
			// appending "" turns each value into a String, with null becoming "null".
			int i = lenght_pass;
			for (int j = 0; j < EventsListView_Fragment.event_length[i]; j++) {
				check = new Planet(EventsListView_Fragment.event_name[i][j] + "", 0, EventsListView_Fragment.event_id[i][j] + "", EventsListView_Fragment.postParam[i] + "");
				mEntries.add(check);
			}

			// Assign adapter to ListView
			mainListView.setAdapter(mAdapter);
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	public Object onRetainNonConfigurationInstance() {
		final Planet[] PlanetsTemp = planets;
		return PlanetsTemp;

	}

	/**
	 * Holder for the list items.
	 */
	private static class PlanetViewHolder {
		private CheckBox checkBox;
		private TextView textView;
		private ListView checkboxList;

		public PlanetViewHolder() {
		}

		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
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
	 * Uses Planet.mtype as the view type, so ListView recycles item rows only into item rows and
	 * headers only into headers; SECTION rows are pinned by PinnedSectionListView.
	 */
	static class PlanetArrayAdapter extends ArrayAdapter<Planet> implements ConstantVariables,
			PinnedSectionListView.PinnedSectionListAdapter {
		private LayoutInflater inflater;
		private ArrayList<Planet> mData;
		public String CAT_COLOR_RED = "ColorCodeRed_";
		public String CAT_COLOR_GREEN = "ColorCodeGreen_";
		public String CAT_COLOR_BLUE = "ColorCodeBlue_";
		public static int red;
		public static int blue;
		public static int green;
		/**
		 * Keeps a reference to the fragment's mEntries rather than a copy; these colour reads
		 * default to 0 and set this class's own statics.
		 */
		public PlanetArrayAdapter(Context context, ArrayList<Planet> mEntries) {
			super(context, R.layout.filter_row, R.id.filterName, mEntries);
			inflater = LayoutInflater.from(context);
			mData = mEntries;
			red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 0);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Planet planet = getItem(position);
			PlanetViewHolder dataHolder = null;
			ViewHolder_Header headerHolder;
			Planet planet1 = mData.get(position);
			// A new view is set up once for its row type; later calls for this view go through the
			// recycled branch.
			if (convertView == null) {
				if (!mData.get(position).isGroupHeader()) {
					convertView = inflater.inflate(R.layout.filter_row, parent, false);
					TextView filterText = (TextView) convertView.findViewById(R.id.filterName);
					CheckBox filterChkBox = (CheckBox) convertView.findViewById(R.id.filter_checkbox);
					filterText.setTypeface(OpenSans_Regular);
					convertView.setTag(new PlanetViewHolder(filterText, filterChkBox));
					PlanetViewHolder tag = (PlanetViewHolder) convertView.getTag();
					// Does the same list bookkeeping as the fragment's row tap, reading the Planet
					// from the checkbox tag so it acts on whichever entry the row shows now.
					filterChkBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							Planet data = (Planet) cb.getTag();
							data.setChecked(cb.isChecked());
							if (cb.isChecked()) {
								event_filter_list.add(data.getFilterId());
								event_filter_listName.add(data.getFilterName());
								event_filter_postParam.add(data.getPostParam());
								event_all_filter_list.add(data.getFilterId());
								event_all_filter_postParam.add(data.getPostParam());
							} else {
								event_filter_list.remove(data.getFilterId());
								event_filter_listName.remove(data.getFilterName());
								event_filter_postParam.remove(data.getPostParam());
								event_all_filter_list.remove(data.getFilterId());
								event_all_filter_postParam.remove(data.getPostParam());
							}
							TextUtils.join(", ", event_filter_list);
						}
					});

					// Restores prior selections: with selected ids "3" and "8", a row whose id is
					// "8" starts checked and raises FILTER_COUNT by one.
					if (EventsFilters_Fragment.event_filter_list.size() != 0) {
						for (int i = 0; i < event_filter_list.size(); i++) {
							if (planet.getFilterId().equals(EventsFilters_Fragment.event_filter_list.get(i))) {
								filterChkBox.setChecked(true);
								planet.setChecked(true);
								EventsFilters_Fragment.FILTER_COUNT++;
							}
						}
					}

					filterText.setText(planet.getFilterName());
					// The tag must be set for the click listener above to find its Planet.
					filterChkBox.setTag(planet);
				} else if (mData.get(position).isGroupHeader()) {
					// The header row itself is made non-clickable, while the header text can still
					// take clicks and focus.
					convertView = inflater.inflate(R.layout.test_list_item_layout, parent, false);
					TextView filterHeader = (TextView) convertView.findViewById(R.id.Pager_header);
					convertView.setTag(new ViewHolder_Header(filterHeader));
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
					filterHeader.setTypeface(OpenSans_Regular);
					filterHeader.setText(planet.getFilterHeaderName());
					filterHeader.setClickable(true);
					filterHeader.setFocusable(true);
					filterHeader.setFocusableInTouchMode(true);
					filterHeader.setTextColor(Color.WHITE);
					filterHeader.setBackgroundColor(Color.rgb(233, 0, 3));
				}
			} else {
				if (!mData.get(position).isGroupHeader()) {
					// Safe to cast because the view type keeps header views from being reused for
					// item rows.
					dataHolder = (PlanetViewHolder) convertView.getTag();
					CheckBox chkBox = dataHolder.getCheckBox();
					TextView textName = dataHolder.getTextView();

					chkBox.setTag(planet);
					// Setting the check from the model stops a recycled view from showing the
					// previous row's state.
					chkBox.setChecked(planet.isChecked());

					textName.setTypeface(OpenSans_Regular);
					textName.setText(planet.getFilterName());
				} else if (mData.get(position).isGroupHeader()) {
					headerHolder = (ViewHolder_Header) convertView.getTag();
					convertView.setClickable(false);
					convertView.setFocusable(false);
					TextView headerName = headerHolder.getTextView();
					headerName.setTypeface(OpenSans_Regular);
					headerName.setClickable(true);

					headerName.setFocusable(true);
					headerName.setFocusableInTouchMode(true);
					headerName.setTextColor(Color.WHITE);

					headerName.setText(planet.getFilterHeaderName());
				}
			}
			return convertView;
		}

		protected void prepareSections(int sectionsNumber) {
		}

		public static void onSectionAdded(Planet section, int sectionPosition) {
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every mtype value; getItemViewType returns ITEM (0) or SECTION (1), both
			// below 2.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return ((Planet) getItem(position)).mtype;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Planet.SECTION;
		}
	}

	/**
	 * One list entry, either a selectable filter or a group header depending on its type.
	 */
	static class Planet {
		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public int mtype;
		private boolean checked = false;

		private boolean isGroupHeader = false;
		private String mFilterHeaderName;
		private String mFilterName;
		private String mFilterId;
		private String mPostParam;
		public int sectionPosition, listPosition;

		public Planet() {
		}

		/**
		 * SECTION stores the name as the header name plus the id; ITEM stores the name, id and
		 * post parameter; any other type leaves all three null and isGroupHeader false.
		 */
		public Planet(String filterName, int type, String filterId, String postParam) {
			this.mtype = type;
			if (mtype == SECTION) {
				this.mFilterHeaderName = filterName;
				this.isGroupHeader = true;
				this.mFilterId = filterId;
			} else if (mtype == ITEM) {
				this.mFilterName = filterName;
				this.mFilterId = filterId;
				this.mPostParam = postParam;
				this.isGroupHeader = false;
			}
		}

		public String getFilterId() {
			return mFilterId;
		}

		public String getFilterName() {
			return mFilterName;
		}
		
		public String getPostParam() {
			return mPostParam;
		}

		public String getFilterHeaderName() {
			return mFilterHeaderName;
		}

		public void setFilterName(String filterName) {
			this.mFilterName = filterName;
		}

		public void setFilterHeaderName(String filterHeaderName) {
			this.mFilterHeaderName = filterHeaderName;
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

	/**
	 * Caches the header's TextView for recycled header rows.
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
}
