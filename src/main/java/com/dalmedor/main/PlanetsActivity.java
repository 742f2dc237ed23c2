/*
 * Builds a sectioned, checkable filter list from the header, name and id arrays held by
 * Act_NetworkListView_Fragment, and applies the chosen filters on request. onCreateView reads the
 * header colour from shared preferences and inflates the layout only once, reusing the same root
 * view on later calls. It fills mEntries with one SECTION Planet per header followed by ITEM
 * Planets for that header's names, then binds them through PlanetArrayAdapter. Ticking a row, by
 * the row click or by the check box click, adds or removes its filter id and name in the shared
 * filter lists. The refine button turns all_filter_list into AppController.POST_CART and shows
 * FilteredItems_ListView; cancel pops the back stack.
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

public class PlanetsActivity extends SherlockFragment implements ConstantVariables {
	private ArrayList<Planet> mEntries = new ArrayList<Planet>();
	private Planet entryHeader;
	private PlanetArrayAdapter mAdapter;
	public View rootView;
	private ListView mainListView;
	private Planet planets[];
	public Button refine;
	public Button cancel;
	public FragmentTransaction ft;
	private ArrayList<String> checked = new ArrayList<String>();
	private ArrayAdapter<Planet> listAdapter;
	private Planet check;
	private FilterEntry entryFilterHeader, clearData, entryFilterData;
	public int sectionPosition = 0, listPosition = 0;
	public String actual_filter_POST;
	/**
	 * Static so the nested static adapter can colour header rows with them; each onCreateView
	 * overwrites them, so the most recently created fragment decides the colour.
	 */
	public static int red, green, blue;
	/**
	 * Key prefixes; DalmedorHomeFragment.colorIndexPass is appended to form the preference key for
	 * each colour channel.
	 */
	public String CAT_COLOR_RED = "ColorCodeRed_",
			CAT_COLOR_GREEN = "ColorCodeGreen_",
			CAT_COLOR_BLUE = "ColorCodeBlue_";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each channel is read from prefix plus index, for example "ColorCodeRed_" followed by the
		// index value, falling back to 233, 0 and 3 when the key is absent.
		red = AppController.SharedPref.getInt(CAT_COLOR_RED
				+ DalmedorHomeFragment.colorIndexPass, 233);
		green = AppController.SharedPref.getInt(CAT_COLOR_GREEN
				+ DalmedorHomeFragment.colorIndexPass, 0);
		blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE
				+ DalmedorHomeFragment.colorIndexPass, 3);

		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();
		// rootView is kept on the fragment instance, so the list is built only on the first call
		// and the entries and checked states survive later calls; a reused view is first detached
		// from its old parent, because a view can belong to only one parent.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.filters_list, container,
					false);
			refine = (Button) rootView.findViewById(R.id.refine);
			cancel = (Button) rootView.findViewById(R.id.cancel);

			refine.setTypeface(OpenSans_Regular);
			cancel.setTypeface(OpenSans_Regular);
			
	        mAdapter = new PlanetArrayAdapter(getActivity(), mEntries);

			refine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Joins the selected ids with commas, for example ids "4" and "9" give "4,9".
					AppController.POST_CART = TextUtils.join(",", all_filter_list);

					ft = AppController.manager.beginTransaction();
					// Navigation happens only when at least one filter id is selected; otherwise a
					// toast is shown and the screen stays.
					if (AppController.POST_CART != ""
							&& AppController.POST_CART != null
							&& all_filter_list.size() != 0) {
						FilteredItems_ListView.all_filters = true;
						// merchant_filters tells FilteredItems_ListView whether NEW_POST_CART also
						// holds the ids from other_filter_list.
						if (other_filter_list.size() != 0) {
							FilteredItems_ListView.merchant_filters = true;
							AppController.NEW_POST_CART = TextUtils.join(",", other_filter_list);
						} else {
							FilteredItems_ListView.merchant_filters = false;
						}
						// Added to the back stack so Back returns to this filter list;
						// commitAllowingStateLoss lets the commit go through even after the
						// activity has saved its state.
						ft.addToBackStack(null);
						ft.replace(R.id.content_frame,
								new FilteredItems_ListView());
						ft.commitAllowingStateLoss();
					} else {
						Toast.makeText(getActivity(), "No filter selected",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Pops the last back stack entry, which leaves this screen when it was shown
					// through a back-stacked transaction.
					AppController.manager.popBackStack();
				}
			});

            mainListView = (ListView) rootView.findViewById(R.id.filter_listView);
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View item,
						int position, long id) {
					// The model is toggled first and the check box is then set from it, so the row
					// and the Planet stay in step.
					Planet planet = mAdapter.getItem(position);
					planet.toggleChecked();
					// Section headers have no filter name and no check box
					if (planet.mFilterName != null) {
					// For item rows the adapter stores a PlanetViewHolder as the row's tag.
					PlanetViewHolder viewHold = (PlanetViewHolder) item.getTag();
					viewHold.getCheckBox().setChecked(planet.isChecked());
					if (planet.isChecked()) {
						// ArrayList.remove(Object) removes only the first equal element, so ids
						// that repeat across sections share one add and remove cycle per
						// occurrence.
						filter_list.add(planet.getFilterId());
						filter_listName.add(planet.getFilterName());
						all_filter_list.add(planet.getFilterId());
						
						} else {
						filter_list.remove(planet.getFilterId());
						filter_listName.remove(planet.getFilterName());
						all_filter_list.remove(planet.getFilterId());
						}
					}
				}
			});
            
            // For header i, one SECTION entry is added, then filterNamelength[i] ITEM entries;
            // listPosition counts across all rows. With two headers holding 2 and 1 names, the
            // rows get list positions 0 to 4 and section positions 0, 0, 0, 1, 1.
            for (int i = 0; i < Act_NetworkListView_Fragment.filterHeaderlength; i++) {
    			// Appending "" turns each array element into a String, so a null element becomes
    			// the text "null".
    			entryHeader = new Planet(Act_NetworkListView_Fragment.filterHeaderName[i] + "", Planet.SECTION,"");
    			entryHeader.sectionPosition = sectionPosition;
    			entryHeader.listPosition = listPosition++;
    			mAdapter.onSectionAdded(entryHeader,sectionPosition);
    			mEntries.add(entryHeader);
    			for (int j = 0; j < Act_NetworkListView_Fragment.filterNamelength[i]; j++) {
    				check = new Planet(Act_NetworkListView_Fragment.filterName[i][j] + "",
    						Planet.ITEM,Act_NetworkListView_Fragment.filterId[i][j] + "");
    				
    				check.sectionPosition = sectionPosition;
					check.listPosition = listPosition++;
					
    				mEntries.add(check);
    				
    			}
    			sectionPosition++;
    		}
            
    		// The adapter wraps the same mEntries list, so the entries added above are what it
    		// shows.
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
	 * One row of the filter list: mtype decides whether the name is kept as a header name or as a
	 * filter name, and headers leave mFilterName null, which the row click handler uses to skip
	 * them.
	 */
	static class Planet {
		private String mFilterName, mFilterHeaderName, mFilterId;
		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public int mtype;
		/**
		 * The checked flag lives on the model rather than the view, because recycled rows are
		 * rebound from it.
		 */
		private boolean checked = false, isGroupHeader = false;
		public int sectionPosition,listPosition;

		public Planet() {

		}

		/**
		 * A type other than ITEM or SECTION leaves both names and the id null and isGroupHeader
		 * false.
		 */
		public Planet(String name, int type,String filterId) {
			mtype = type;
			if (mtype == SECTION) {
				mFilterHeaderName = name;
				isGroupHeader = true;
				mFilterId = filterId;
			} else if (mtype == ITEM) {
				mFilterName = name;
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
	
	/**
	 * Caches an item row's text view and check box; it is stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private static class PlanetViewHolder {
		     private CheckBox checkBox;
		     private TextView textView;
		     private ListView checkboxList;
		   
		     public PlanetViewHolder() {}
		     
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
	 * Holds a header row's title view, stored as the header row's tag.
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

	/**
	 * Renders Planet rows with two layouts, one for filters and one for section headers, and
	 * reports section rows to PinnedSectionListView as pinned.
	 */
	static class PlanetArrayAdapter extends ArrayAdapter<Planet> implements ConstantVariables,
			PinnedSectionListView.PinnedSectionListAdapter {
		
		private LayoutInflater inflater;
		private ArrayList<Planet> mData;
		public static int red, green, blue;
		public String CAT_COLOR_RED = "ColorCodeRed_",
				   		CAT_COLOR_GREEN = "ColorCodeGreen_",
				   		CAT_COLOR_BLUE = "ColorCodeBlue_";

		public PlanetArrayAdapter(Context context, ArrayList<Planet> entries) {
			
			super(context, R.layout.filter_row, R.id.filterName, entries);
			
			inflater = LayoutInflater.from(context);
			mData = entries;
			red = AppController.SharedPref.getInt(CAT_COLOR_RED
					+ DalmedorHomeFragment.colorIndexPass, 0);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN
					+ DalmedorHomeFragment.colorIndexPass, 0);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE
					+ DalmedorHomeFragment.colorIndexPass, 0);

			
		}

		
	    /**
	     * A new view is inflated only when convertView is null; otherwise the cached holder is
	     * rebound. Because getItemViewType separates items from headers, a recycled convertView
	     * always has the layout and tag type of its position.
	     */
	    @Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			   final Planet planet = getItem(position);
			   
				Planet planet1 = mData.get(position);
				
	    if (convertView == null) {
	    	
	    	if (mData.get(position).isGroupHeader() == false) {
	    		convertView = inflater.inflate(R.layout.filter_row, parent,
	    				false);
		     TextView textView = (TextView) convertView.findViewById(R.id.filterName);
		     CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.filter_checkbox);
					textView.setTypeface(OpenSans_Regular);

					convertView.setTag(new PlanetViewHolder(textView, checkBox));
					PlanetViewHolder viewHolder = (PlanetViewHolder) convertView
							.getTag();
									
					// The listener is attached once per inflated check box and reads its Planet
					// from the tag, which every bind resets, so it always updates the item
					// currently shown.
					checkBox.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							// The tag holds the row's current item, also after recycling
							Planet planet = (Planet) cb.getTag();
							planet.setChecked(cb.isChecked());
							if (cb.isChecked()) {

								filter_list.add(planet.getFilterId());
								filter_listName.add(planet.getFilterName());
								all_filter_list.add(planet.getFilterId());
							
							} else {
								filter_list.remove(planet.getFilterId());
								filter_listName.remove(planet.getFilterName());
								all_filter_list.remove(planet.getFilterId());
							
							}
							 TextUtils.join(", ",filter_list );
						}
					});

					checkBox.setChecked(planet.isChecked());
					textView.setText(planet.getFilterName());

					checkBox.setTag(planet);
		   
	    	} else if (mData.get(position).isGroupHeader() == true) {
				convertView = inflater.inflate(
						R.layout.test_list_item_layout, parent, false);

				TextView  filterHeaderHolder = (TextView) convertView.findViewById(R.id.Pager_header);
			
				
				convertView.setTag(new ViewHolder_Header(filterHeaderHolder));
				// The row itself is made non-clickable and the header text clickable, so taps on
				// the header text are taken by the text view instead of reaching the list's item
				// click listener.
				convertView.setClickable (false); 
				convertView.setFocusable (false); 
				convertView.setFocusableInTouchMode (false); 
				filterHeaderHolder.setTypeface(OpenSans_Regular);
			
				filterHeaderHolder.setText(planet.getFilterHeaderName());
				filterHeaderHolder.setClickable (true); 
				filterHeaderHolder.setFocusable (true); 
				filterHeaderHolder.setFocusableInTouchMode (true); 
				filterHeaderHolder.setTextColor(Color.WHITE);
				// The background colour is set only when a header row is inflated; recycled header
				// rows keep the colour from that moment.
				filterHeaderHolder.setBackgroundColor(Color.rgb(PlanetsActivity.red,
						PlanetsActivity.green, PlanetsActivity.blue));
			}
	    } else {
	     if (mData.get(position).isGroupHeader() == false) {
	      
	   
	      // Recycled item row: the check box tag, checked state and text are all reset to the
	      // Planet at this position.
	      PlanetViewHolder viewHolder = (PlanetViewHolder) convertView.getTag();
	      CheckBox checkBox = viewHolder.getCheckBox();
	      TextView textView = viewHolder.getTextView();
	      
	      checkBox.setTag(planet);
	      checkBox.setChecked(planet.isChecked());
	  	textView.setTypeface(OpenSans_Regular);
	      textView.setText(planet.getFilterName());
	  }
     else if (mData.get(position).isGroupHeader() == true) {
	   
    
				ViewHolder_Header hold = (ViewHolder_Header) convertView.getTag();
	
				convertView.setClickable (false); 
				convertView.setFocusable (false); 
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
	    // Two view types, which must match the values getItemViewType returns: ITEM is 0 and
	    // SECTION is 1.
	    return 2;
	   }
	@Override
	  public int getItemViewType(int position) {
	     // Returns the Planet's mtype directly, so mtype must stay within 0 to getViewTypeCount()
	     // - 1.
	     return getItem(position).mtype;
	   }
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// PinnedSectionListView keeps rows of the SECTION type pinned at the top while scrolling.
		return viewType == Planet.SECTION;
	}

}
}
