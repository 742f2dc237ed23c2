/*
 * Shows a list of coupon filters grouped under pinned section headers and collects the user's
 * choices into shared selection lists. The rows are built once from the static header and filter
 * arrays in OnlineCoupons_Fragment. Tapping a row or its checkbox adds the filter's id, name and
 * post parameter to those lists, or removes them. Refine joins the selected ids into
 * AppController.COUPON_POST_CART and swaps in the filtered coupon list. Cancel clears the
 * selection and pops the back stack.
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

public class OnlineCouponFilters_Fragment extends SherlockFragment implements
		ConstantVariables {
	private Planet[] planets;
	/**
	 * Flat display list of header and item rows in on-screen order; the adapter wraps this same
	 * list, so adding entries here is what fills the ListView.
	 */
	private ArrayList<Planet> mEntries = new ArrayList<Planet>();
	private ListView mainListView;
	private ArrayList<String> checked = new ArrayList<String>();
	private PlanetArrayAdapter mAdapter;
	private Planet entryFilterData, entryFilterHeader, entryHeader, check,
			clearData;
	private ArrayAdapter<Planet> listAdapter;
	public View rootView;
	public Context context;
	public FragmentTransaction ft;
	public Button refine, cancel, reset;
	/**
	 * Running counters used only while the entries are built; each row gets the section it belongs
	 * to and its absolute index.
	 */
	public int sectionPosition = 0, listPosition = 0;
	public String actual_filter_POST;
	public static int red, green, blue;
	/**
	 * Preference key prefixes; the colour index from DalmedorHomeFragment is appended, so index 2
	 * reads keys such as "ColorCodeRed_2".
	 */
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Falls back to 233, 0 and 3 when no colour is stored for the current index.
		red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 233);
		green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0);
		blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 3);

		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();

		// The view and its entries are created only once per fragment instance, so returning from
		// the back stack keeps the existing rows and their checked states instead of rebuilding
		// them.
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
					// Joins the selected ids with commas, so selected ids "12" and "40" become
					// "12,40".
					AppController.COUPON_POST_CART = TextUtils.join(",",
							coupon_filter_list);
					ft = AppController.manager.beginTransaction();
					// Navigates only when the joined string is non-empty and
					// coupon_all_filter_list has entries; otherwise only a toast is shown.
					if (!"".equals(AppController.COUPON_POST_CART)
							&& AppController.COUPON_POST_CART != null
							&& coupon_all_filter_list.size() != 0) {
						AppController.COUPON_POST_CART = TextUtils.join(",",
								coupon_filter_list);
						// Adding to the back stack lets Back return to this filter screen;
						// commitAllowingStateLoss commits even after the activity state has been
						// saved.
						ft.addToBackStack(null);
						ft.replace(R.id.content_frame,
								new OnlineCouponsFiltered_ListView());
						ft.commitAllowingStateLoss();
					} else {
						Toast.makeText(context, "No filter selected",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only the id and name lists are cleared here; the post-parameter and "all"
					// lists keep their entries.
					coupon_filter_list.clear();
					coupon_filter_listName.clear();
					AppController.manager.popBackStack();
				}

			});

			mainListView = (ListView) rootView
					.findViewById(R.id.filter_listView);

			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View item,
						int position, long id) {

					// Header rows are toggled too, but their filter name is null, so only item
					// rows update the checkbox and the selection lists.
					Planet planet = mAdapter.getItem(position);
					planet.toggleChecked();
					if (planet.mFilterName != null) {

						PlanetViewHolder viewHold = (PlanetViewHolder) item
								.getTag();
						viewHold.getCheckBox().setChecked(planet.isChecked());

						// Each check adds one entry per list; remove(Object) drops only the first
						// equal entry, so each uncheck undoes exactly one add.
						if (planet.isChecked()) {
							coupon_filter_list.add(planet.getFilterId());
							coupon_filter_listName.add(planet.getFilterName());
							coupon_filter_postParam.add(planet.getPostParam());

							coupon_all_filter_list.add(planet.getFilterId());
							coupon_all_filter_postParam.add(planet
									.getPostParam());
						} else {
							coupon_filter_list.remove(planet.getFilterId());
							coupon_filter_listName.remove(planet
									.getFilterName());
							coupon_filter_postParam.remove(planet
									.getPostParam());

							coupon_all_filter_list.remove(planet.getFilterId());
							coupon_all_filter_postParam.remove(planet
									.getPostParam());
						}
					}
				}

			});

			// Each header is followed by its filterlength[i] items. For example, two headers with
			// 3 and 2 filters give header 0, items 1–3, header 4 and items 5–6.
			for (int i = 0; i < OnlineCoupons_Fragment.numberOfheaders; i++) {
				entryHeader = new Planet(OnlineCoupons_Fragment.onlineFilterHeader[i],
						Planet.SECTION, "", "");
				entryHeader.sectionPosition = sectionPosition;
				entryHeader.listPosition = listPosition++;
				// The adapter's onSectionAdded has an empty body, so this call changes nothing.
				PlanetArrayAdapter.onSectionAdded(entryHeader, sectionPosition);
				mEntries.add(entryHeader);

				for (int j = 0; j < OnlineCoupons_Fragment.filterlength[i]; j++) {
					// The "" + concatenation turns each array element into a String. Every item in
					// section i shares the single post parameter onlineFilterPostParam[i].
					check = new Planet(
							"" + OnlineCoupons_Fragment.onlineFilterCompanyName[i][j],
							Planet.ITEM,
							"" + OnlineCoupons_Fragment.onlineFilterCompanyId[i][j],
							"" + OnlineCoupons_Fragment.onlineFilterPostParam[i]);
					check.sectionPosition = sectionPosition;
					check.listPosition = listPosition++;
					mEntries.add(check);

				}

				sectionPosition++;

			}

			// The adapter is attached after mEntries is fully built, so the first layout already
			// sees every row.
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
	 * Writes nothing to the bundle, so checked states are kept only through the retained rootView,
	 * not through saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * One list row, either a section header or a filter item. Its type constants SECTION (1) and
	 * ITEM (0) double as the adapter's view-type numbers.
	 */
	static class Planet {

		public static final int SECTION = 1, ITEM = 0;

		public int mtype;
		private String mFilterHeaderName;
		public int sectionPosition;
		public int listPosition;

		private String mFilterId;

		private boolean checked = false;
		private String mFilterName, mPostParam;
		private boolean isGroupHeader = false;

		public Planet() {
		}

		// builds either a section header or a selectable filter item
		public Planet(String Filtername, int type, String FilterId,
				String postParam) {
			// A type other than SECTION or ITEM leaves the name, id and post parameter null.
			this.mtype = type;
			if (mtype == SECTION) {
				this.mFilterHeaderName = Filtername;
				isGroupHeader = true;
				this.mFilterId = FilterId;
			} else if (this.mtype == ITEM) {
				mFilterName = Filtername;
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

		/**
		 * Used by the row-tap path; the checkbox path calls setChecked with the checkbox's own
		 * state instead.
		 */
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
	 * Binds Planet rows to two layouts, a checkbox row for items and a pinned text header for
	 * sections.
	 */
	static class PlanetArrayAdapter extends ArrayAdapter<Planet> implements
			ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater inflater;
		private ArrayList<Planet> mData;
		public String CAT_COLOR_RED = "ColorCodeRed_";
		public String CAT_COLOR_GREEN = "ColorCodeGreen_";
		public String CAT_COLOR_BLUE = "ColorCodeBlue_";
		public static int red, green, blue;

		public PlanetArrayAdapter(Context context, ArrayList<Planet> mEntries) {
			// The filter_row layout and its filterName text view are given to ArrayAdapter, but
			// getView inflates its own layouts.
			super(context, R.layout.filter_row, R.id.filterName, mEntries);
			inflater = LayoutInflater.from(context);
			mData = mEntries;

			// These statics are separate from the fragment's own statics and default to 0 instead
			// of 233, 0 and 3.
			red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 0);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 0);
		}

		/**
		 * New views get a holder stored in their tag. Recycled views reuse that holder and are
		 * re-bound to the planet at this position. Because getItemViewType separates the two
		 * kinds, a recycled view always comes from the same kind of row, which matches the holder
		 * cast.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PlanetViewHolder Filterholder = null;
			ViewHolder_Header HeaderHolder = null;
			final Planet planet = getItem(position);
			Planet planet1 = mData.get(position);
			if (convertView == null) {
				if (!mData.get(position).isGroupHeader()) {
					convertView = inflater.inflate(R.layout.filter_row, parent,
							false);
					TextView textView = (TextView) convertView
							.findViewById(R.id.filterName);
					CheckBox checkBox = (CheckBox) convertView
							.findViewById(R.id.filter_checkbox);
					textView.setTypeface(OpenSans_Regular);

					convertView.setTag(new PlanetViewHolder(textView, checkBox));
					Filterholder = (PlanetViewHolder) convertView.getTag();
					// The listener reads its Planet from the checkbox tag, which is re-set on
					// every bind, so it acts on the row currently shown rather than the one it was
					// created for.
					checkBox.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							Planet data = (Planet) cb.getTag();
							data.setChecked(cb.isChecked());

							if (cb.isChecked()) {
								coupon_filter_list.add(data.getFilterId());
								coupon_filter_listName.add(data
										.getFilterName());
								coupon_filter_postParam.add(data
										.getPostParam());

								coupon_all_filter_list.add(data.getFilterId());
								coupon_all_filter_postParam.add(data
										.getPostParam());
							} else {
								coupon_filter_list.remove(data.getFilterId());
								coupon_filter_listName.remove(data
										.getFilterName());
								coupon_filter_postParam.remove(data
										.getPostParam());

								coupon_all_filter_list.remove(data
										.getFilterId());
								coupon_all_filter_postParam.remove(data
										.getPostParam());
							}

							TextUtils.join(", ", coupon_filter_list);

						}

					});
					checkBox.setChecked(planet.isChecked());
					textView.setText(planet.getFilterName());
					checkBox.setTag(planet);

				} else if (mData.get(position).isGroupHeader()) {

					convertView = inflater.inflate(
							R.layout.test_list_item_layout, parent, false);
					TextView filterHeaderHolder = (TextView) convertView
							.findViewById(R.id.Pager_header);
					// the holder is kept in the view's tag so recycled views can reuse it
					convertView.setTag(new ViewHolder_Header(
							filterHeaderHolder));
					// The header container ignores clicks and focus, while its text view takes
					// them, which keeps header taps from acting like row taps.
					convertView.setClickable(false);
					convertView.setFocusable(false);
					convertView.setFocusableInTouchMode(false);
					filterHeaderHolder.setTypeface(OpenSans_Regular);
					filterHeaderHolder.setText(planet.getFilterHeaderName());
					filterHeaderHolder.setClickable(true);
					filterHeaderHolder.setFocusable(true);
					filterHeaderHolder.setFocusableInTouchMode(true);

					filterHeaderHolder.setTextColor(Color.WHITE);
					// The fixed red background is set only when a header is inflated; recycled
					// headers keep it because the recycle branch does not change it.
					filterHeaderHolder.setBackgroundColor(Color.rgb(233, 0, 3));

				}

			} else {

				if (!mData.get(position).isGroupHeader()) {
					PlanetViewHolder viewHolder = (PlanetViewHolder) convertView
							.getTag();
					CheckBox checkBox = viewHolder.getCheckBox();
					TextView textView = viewHolder.getTextView();
					// The tag must be updated before setChecked so the checkbox click listener
					// resolves to the planet now shown.
					checkBox.setTag(planet);
					checkBox.setChecked(planet.isChecked());
					textView.setTypeface(OpenSans_Regular);

					textView.setText(planet.getFilterName());

				} else if (mData.get(position).isGroupHeader()) {

					HeaderHolder = (ViewHolder_Header) convertView.getTag();
					convertView.setClickable(false);
					convertView.setFocusable(false);

					TextView filterHeaderHolder = HeaderHolder.getTextView();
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

		/**
		 * Two view types, items and headers, which lets ListView keep a separate recycle pool for
		 * each.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 0 for items and 1 for headers, both within the count of 2 above.
			return getItem(position).mtype;
		}

		protected void prepareSections(int sectionsNumber) {

		}

		public static void onSectionAdded(Planet entryHeader, int sectionPosition) {

		}

		/**
		 * Only header rows stay pinned at the top while the list scrolls.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == Planet.SECTION;
		}
	}

	/**
	 * Caches an item row's checkbox and label so recycled rows skip findViewById.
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

	/**
	 * Caches a header row's text view for reuse on recycled header rows.
	 */
	private static class ViewHolder_Header {
		TextView filterHeader;

		public ViewHolder_Header(TextView header) {
			filterHeader = header;
		}

		public TextView getTextView() {
			return filterHeader;
		}
	}
}
