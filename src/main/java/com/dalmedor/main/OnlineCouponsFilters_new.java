/*
 * Shows one group of online coupon filters as a list of checkable rows and keeps a set of
 * selection lists in step with the checkboxes. The rows are built once from the parallel arrays in
 * OnlineCoupons_Fragment, at the index held in online_lenght_pass. PlanetArrayAdapter draws each
 * row and sets its check state from coupon_filter_list. Ticking a row, either on the row or on its
 * checkbox, adds its id, name and post parameter to those lists, and unticking removes them.
 * Refine joins the selected ids into AppController.COUPON_POST_CART and opens the filtered list,
 * while Cancel clears the selection and goes back.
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

public class OnlineCouponsFilters_new extends SherlockFragment implements ConstantVariables{
	private ArrayList<String> checked = new ArrayList<String>();

	private ListView mainListView;
	private ArrayAdapter<Planet> listAdapter;
	public Context context;
	private PlanetArrayAdapter mAdapter;
	private ArrayList<Planet> mEntries = new ArrayList<Planet>();

	private Planet check;
	public int sectionPosition = 0, listPosition = 0;
	private Planet[] planets;
	private Planet entryHeader;
	private Planet entryFilterHeader;
	private Planet entryFilterData;
	private Planet clearData;
	public View rootView;
	public String actual_filter_POST;
	public Button refine, reset, cancel;
	public FragmentTransaction ft;
	/**
	 * Static, so these colour values are shared by every instance of this fragment.
	 */
	public static int red, green, blue;

	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	public static int  online_lenght_pass ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		  // The keys are a prefix plus colorIndexPass, so an index of 2 reads "ColorCodeRed_2" and
		  // so on; when a key is missing the values fall back to 233, 0 and 3.
		  red = AppController.SharedPref.getInt(CAT_COLOR_RED+DalmedorHomeFragment.colorIndexPass, 233);
		  green =AppController.SharedPref.getInt(CAT_COLOR_GREEN+DalmedorHomeFragment.colorIndexPass, 0);
		  blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE+DalmedorHomeFragment.colorIndexPass, 3);
		 
		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();
		// The inflated view is kept in rootView; on a later call it is only detached from its old
		// parent, so mEntries is not filled a second time and the listeners are not added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.filters_list, container, false);
			refine = (Button) rootView.findViewById(R.id.refine);
			cancel = (Button) rootView.findViewById(R.id.cancel);
			   refine.setTypeface(OpenSans_Regular);
			   cancel.setTypeface(OpenSans_Regular);
			mAdapter = new PlanetArrayAdapter(getActivity(), mEntries);

			refine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Joins the selected ids with commas, for example ["12","7"] becomes
							// "12,7"; the next fragment opens only if that string is non-empty and
							// coupon_all_filter_list has at least one entry, otherwise a toast is
							// shown.
							AppController.COUPON_POST_CART = TextUtils.join(",",
									coupon_filter_list);
							ft = AppController.manager.beginTransaction();
							if (AppController.COUPON_POST_CART != null
									&& !AppController.COUPON_POST_CART.equals("")
									&& coupon_all_filter_list.size() != 0) {
								AppController.COUPON_POST_CART = TextUtils.join(",",
										coupon_filter_list);
								final android.support.v4.app.Fragment newFragment = new OnlineCouponsFiltered_ListView();
								// Adding to the back stack lets Back return to this filter screen;
								// commitAllowingStateLoss lets the commit go through even after
								// the activity has saved its state.
								ft.addToBackStack(null);
								ft.replace(R.id.content_frame, newFragment);
								ft.commitAllowingStateLoss();
							}

							else {

								Toast.makeText(context,
										"No filter selected", Toast.LENGTH_LONG)
										.show();
							}

						}
					});
			cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Clears the selected ids and names and resets the group index to 0
							// before popping back to the previous screen.
							coupon_filter_list.clear();
							coupon_filter_listName.clear();
							
							 online_lenght_pass = 0;
							AppController.manager.popBackStack();
						}
					});
			mainListView = (ListView) rootView
					.findViewById(R.id.filter_listView);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View item,
						int position, long arg3) {
					Planet planet = (Planet) mAdapter.getItem(position);
					// The flag is toggled even for header rows; only rows with a filter name
					// update the selection lists below.
					planet.toggleChecked();
					// only item rows carry a filter name; headers have none
					if (planet.mFilterName != null) {
						// Item rows carry the PlanetViewHolder that getView set as the tag, so the
						// on-screen checkbox can be matched to the model.
						PlanetViewHolder viewHold = (PlanetViewHolder) item
								.getTag();
						viewHold.getCheckBox().setChecked(planet.isChecked());
						if (planet.isChecked()) {
							coupon_filter_list.add(planet.getFilterId());
							coupon_filter_listName.add(planet.getFilterName());
							coupon_filter_postParam.add(planet.getPostParam());
							coupon_all_filter_list.add(planet.getFilterId());
							coupon_all_filter_postParam.add(planet.getPostParam());
						}

						else {
							// ArrayList.remove(Object) removes only the first equal element, so a
							// value listed twice keeps one copy.
							coupon_filter_list.remove(planet.getFilterId());
							coupon_filter_listName
									.remove(planet.getFilterName());
							coupon_filter_postParam
							.remove(planet.getPostParam());
							coupon_all_filter_list.remove(planet.getFilterId());
							coupon_all_filter_postParam
							.remove(planet.getPostParam());
						}
						
					}

				}
			});

			
		
			// online_lenght_pass chooses the group, and filterlength[i] gives how many rows it
			// has; with filterlength[1] = 3, rows are built from onlineFilterCompanyName[1][0..2]
			// and share onlineFilterPostParam[1]. The "" + concatenation turns a null element into
			// the string "null".
			int i = online_lenght_pass;
			for (int j = 0; j < OnlineCoupons_Fragment.filterlength[i]; j++) {
				check = new Planet("" + OnlineCoupons_Fragment.onlineFilterCompanyName[i][j], 0, ""
						+ OnlineCoupons_Fragment.onlineFilterCompanyId[i][j], OnlineCoupons_Fragment.onlineFilterPostParam[i]+ "");
				mEntries.add(check);
			}
			mainListView.setAdapter(mAdapter);

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);

		}
		return rootView;
	}
	/**
	 * One list entry, either a section header or a checkable filter item; the type given to the
	 * constructor decides which.
	 */
	static class Planet {
		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public int sectionPosition;
		public int listPosition;
		private String mFilterHeaderName;
		private String mFilterName;
		private String mFilterId;
		private String mPostParam;
		public int mtype;
		/**
		 * Mirrors the checkbox, and getView resets it from coupon_filter_list each time a row is
		 * drawn.
		 */
		private boolean checked = false;
		private boolean isGroupHeader = false;

		public Planet() {
		}

		/**
		 * A SECTION keeps the name as its header name, has no post parameter and is marked as a
		 * group header. An ITEM keeps the name, id and post parameter. Any other type leaves the
		 * name fields null.
		 */
		public Planet(String name, int type, String FilterId, String postParam) {
			mtype = type;
			if (mtype == SECTION) {
				mFilterHeaderName = name;
				isGroupHeader = true;
				mFilterId = FilterId;
			} else if (mtype == ITEM) {
				mFilterName = name;
				mFilterId = FilterId;
				mPostParam = postParam;
				isGroupHeader = false;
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

		public void setFilterName(String name) {
			mFilterName = name;
		}

		public void setFilterHeaderName(String name) {
			mFilterHeaderName = name;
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

	public Object onRetainNonConfigurationInstance() {
		return planets;
	}

	/**
	 * Two view types, chosen from Planet.mtype; PinnedSectionListView pins rows of type SECTION.
	 */
	static class PlanetArrayAdapter extends ArrayAdapter<Planet> implements ConstantVariables,
			PinnedSectionListView.PinnedSectionListAdapter {
		private ArrayList<Planet> mData;
		private LayoutInflater inflater;
		public static int red, green, blue;

		public String CAT_COLOR_RED = "ColorCodeRed_";
		public String CAT_COLOR_GREEN = "ColorCodeGreen_";
		public String CAT_COLOR_BLUE = "ColorCodeBlue_";
		public PlanetArrayAdapter(Context context,
				ArrayList<Planet> mEntries) {
			// The layout and text view ids are passed to ArrayAdapter, but getView inflates its
			// own rows.
			super(context, R.layout.filter_row, R.id.filterName, mEntries);
			inflater = LayoutInflater.from(context);
			// mData is the same list given to super, so getItem(position) and mData.get(position)
			// return the same Planet.
			mData = mEntries;
			
			 red = AppController.SharedPref.getInt(CAT_COLOR_RED+DalmedorHomeFragment.colorIndexPass, 0);
			 green =AppController.SharedPref.getInt(CAT_COLOR_GREEN+DalmedorHomeFragment.colorIndexPass, 0);
			 blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE+DalmedorHomeFragment.colorIndexPass, 0);
		}

		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Planet planet = getItem(position);
			final Planet planet1 = mData.get(position);
			
			// A new view is inflated only when there is no view to recycle, using the row or
			// header layout chosen by isGroupHeader.
			if (convertView == null) {
				if (!mData.get(position).isGroupHeader) {
				convertView = inflater.inflate(R.layout.filter_row, parent,
						false);
				TextView textView = (TextView) convertView
						.findViewById(R.id.filterName);
				CheckBox checkBox = (CheckBox) convertView
						.findViewById(R.id.filter_checkbox);
				textView.setTypeface(OpenSans_Regular);
				convertView.setTag(new PlanetViewHolder(textView, checkBox));
				final PlanetViewHolder viewHoldert = (PlanetViewHolder) convertView.getTag();
				// The listener finds its Planet through the checkbox tag rather than capturing it,
				// so a recycled checkbox updates whichever row it now shows.
				checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Planet data = (Planet) cb.getTag();
						data.setChecked(cb.isChecked());
						if (cb.isChecked()) {
							coupon_filter_list.add(data.getFilterId());
							coupon_filter_listName.add(data.getFilterName());
							coupon_filter_postParam.add(data.getPostParam());
							coupon_all_filter_list.add(data.getFilterId());
							coupon_all_filter_postParam.add( data.getPostParam());
						} else {
							coupon_filter_list.remove(data.getFilterId());
							coupon_filter_listName.remove(data.getFilterName());
							coupon_filter_postParam.remove(data.getPostParam());
							coupon_all_filter_list.remove(data.getFilterId());
							coupon_all_filter_postParam.remove(data.getPostParam());
						}
						String coma = TextUtils.join(", ", coupon_filter_list);
					}

				});
				// The starting state comes from the selection list: if coupon_filter_list holds
				// "7", the row whose id is "7" starts checked.
				if (coupon_filter_list.size() != 0){
					for (int i = 0; i < coupon_filter_list.size(); i++) {
						if (planet.getFilterId().equals(
								coupon_filter_list.get(i))) {
							checkBox.setChecked(true);
							planet.setChecked(true);
						}
					}

				}
				if (coupon_filter_list.size() != 0){
					for (int i = 0; i < coupon_filter_list.size(); i++) {
						if (planet.getFilterId().equals(
								coupon_filter_list.get(i))) {
							checkBox.setChecked(true);
						}
					}
				}
				textView.setText(planet.getFilterName());
				checkBox.setTag(planet);
				
				} else if (mData.get(position).isGroupHeader){
					// Header rows are made non-clickable and non-focusable so that taps go to the
					// header text view.
					convertView = inflater.inflate(
							R.layout.test_list_item_layout, parent, false);
					TextView filterHeaderHolder = (TextView) convertView
							.findViewById(R.id.Pager_header);
					convertView.setTag( new ViewHolder_Header(filterHeaderHolder));
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
					filterHeaderHolder.setTypeface(OpenSans_Regular);
					filterHeaderHolder.setText(planet.getFilterHeaderName());
					filterHeaderHolder.setClickable(true);
					filterHeaderHolder.setFocusable(true);
					filterHeaderHolder.setFocusableInTouchMode(true);
					filterHeaderHolder.setTextColor(Color.WHITE);
					filterHeaderHolder.setBackgroundColor(Color.rgb(233, 0,
							3));

				}
			} else {
				// getItemViewType keeps headers and items in separate recycle pools, so the tag is
				// a holder of the matching kind.
				if (!mData.get(position).isGroupHeader) {
					final PlanetViewHolder viewHolder = (PlanetViewHolder) convertView
							.getTag();
					CheckBox checkBox = viewHolder.getCheckBox();
					TextView textView = viewHolder.getTextView();
					checkBox.setTag(planet);
					// Recomputed from the selection list on every bind, so a recycled checkbox
					// never shows the previous row's state.
					planet.setChecked(coupon_filter_list.contains(planet.getFilterId()));
					checkBox.setChecked(planet.isChecked());
					textView.setTypeface(OpenSans_Regular);
					textView.setText(planet.getFilterName());

				} else if (mData.get(position).isGroupHeader) {
					final ViewHolder_Header hold = (ViewHolder_Header) convertView
							.getTag();
					convertView.setClickable(false);
					convertView.setFocusable(false);
					TextView filterHeaderHolder = hold.getTextView();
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

		protected void prepareSections(int sectionsNumber) {
		}

		

		public static void onSectionAdded(Planet section, int sectionPosition) {
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return, here ITEM = 0 and SECTION = 1.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns the Planet's type directly, which relies on every entry being built with
			// ITEM or SECTION.
			return getItem(position).mtype;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only section header rows stick to the top of the list while it scrolls.
			return viewType == Planet.SECTION;
		}

	}

	/**
	 * Caches a row's text view and checkbox so that recycled rows skip findViewById; the
	 * fragment's click handler also reads it from the row's tag.
	 */
	private static class PlanetViewHolder {
		private CheckBox checkBox;
		private ListView checkboxList;
		private TextView textView;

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
	 * Holds the header text view of a section row
	 */
	private static class ViewHolder_Header {
		TextView filterHeader;

		/**
		 * Stores the header text view for reuse when a header row is recycled.
		 */
		public ViewHolder_Header(TextView header) {
			this.filterHeader = header;
		}

		public TextView getTextView() {
			return filterHeader;
		}
	}

	

}
