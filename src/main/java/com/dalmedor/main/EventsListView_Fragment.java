/*
 * Shows a scroll-loaded list of events fetched page by page from a web endpoint, with a header row
 * for each page, and opens a detail or filter screen on tap. onCreateView builds the view once and
 * attaches an EndlessScrollListener. The listener's constructor fires the first loadPage and
 * loadEventsFilters calls, or shows the no-connection screen when offline. Each page response is
 * parsed into mEntries and advances the paging counters (page_number, deal_pages, page_store),
 * which onScroll checks before asking for the next page. Many fields are static, so their values
 * are shared with other screens and with later instances.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.EventsAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.EventsEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen for events; the page-count and page-range fields below are kept across scrolls and
 * view rebuilds for as long as this instance lives.
 */
public class EventsListView_Fragment extends SherlockFragment implements ConstantVariables {
	/**
	 * Page size sent in the request path. The page-count arithmetic in the success listener uses
	 * the literal 10, so the two agree only while this stays 10.
	 */
	public static int entries = 10;
	public static int next_page = 0;
	/**
	 * Nonzero while more pages may be requested; onScroll checks it, and it becomes 0 when the
	 * total is under 10 or the page countdown reaches 0.
	 */
	public int page_store = 1;
	/**
	 * pageLower and pageHigher hold the 1-based range shown in each page header; after a first
	 * page of 10 the header reads "1 - 10" and pageLower becomes 11.
	 */
	public int pageLower = 1;
	public int pageHigher = 0;
	/**
	 * Countdown of pages still to fetch. It starts at 1 so that a single small result set still
	 * counts down to 0 and stops paging.
	 */
	public int deal_pages = 1;
	public int deal_remainder = 1;
	/**
	 * Page index placed in the request URL; it advances only after a parsed response that is not
	 * the last page.
	 */
	public int page_number = 1;
	public static int page_new = 1;
	public static String categoryID = "";
	public TextView online_header;
	private EventsAdapter mAdapter;
	
	int location_icon [];
	public static String[] city;
	public static String[] id;
	public static String[] name;
	public static String[] start_date;
	public static String[] start_time;
	public static String[] image_location;
	public static String[] event_type;
	public static String[] loc;
	public static String[] categoryListNames;
	public static String[] categoryListDealUri;
	public static String[] categoryListMerchant;
	public static String[] categoryListId;
	public static String[] categoryListCost;
	public static String[] categoryListButton;
	public static String[] categoryListLocation;
	public static String[] categoryListImage;
	public static int all_locations_length = 0;
	public static String[] filterHead;
	ProgressBar progress;
	ProgressBar progress_Big;
	public static int filterHeaderlength = 0;
	public static String totalDeals = "";
	public static String[] filterHeaderName;
	public static String[][] filterId;
	public static String[][] filterName;
	public static int[] filterNamelength;
	public static boolean[] viewCheck;
	public static String indexURL = "";
	public static String rupeeSymbol = "\u20B9";
	public static String[] place;
	public static String[] event_url;
	public static String[] postParam;
	public static String keyword = "";
	public static int orgHeight = 0;
	public static int orgWidth = 0;
	public static boolean header_check = true;
	public static int filterHeadLength = 0;
	public static int indexPass = 0;
	public static boolean cacheCheck = false;
	public static String IDPass = "";
	public static int FRAG_CHECK = 0;
	TextView no_data_found;
	public static EventsEntry ent;
	public static int MAX_DEALS_PER_PAGE = 10;
	
	AlertDialogManager alert = new AlertDialogManager();
	int count=0;
	Toast tt;
	public FragmentTransaction ft;
	public AlertDialog.Builder b;
	public TextView error;
	View rootView;
	FloatingActionButton filter_fab;
	ImageView filter;
	ProgressDialog pd;
	Button viewdeal;
	public ImageView select_location;
	public ConnectionDetector cd;
	/**
	 * Raised to 1 by the scroll listener's constructor; the success listener computes the page
	 * totals only while it equals 1, then raises it to 2.
	 */
	public int loadPage_COUNTER = 0;
	public boolean search_check = false;
	Button retry;
	Cache cache;
	
	private ListView mLvPicasa;
	/**
	 * Backing list shared with mAdapter; header rows and event rows are appended in display order
	 * and never removed here.
	 */
	private ArrayList<EventsEntry> mEntries = new ArrayList<EventsEntry>();
	Cache.Entry entry;
	public static boolean method_check = false;
	RequestQueue queue;
	RequestQueue requestQueue;
	public static String [] event_count;
	public static String[][] event_name;
	public static String[][] event_id;
	public static int[] event_length;
	static int j=0;
	public Tracker tracker;
	public static String SCREEN_NAME = "";
	/**
	 * sectionPosition numbers the page sections and advances after each page that had data;
	 * listPosition is a running row index that counts header rows as well.
	 */
	public int sectionPosition = 0, listPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cd = new ConnectionDetector(getActivity());
		orgHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		tracker = EasyTracker.getInstance(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());  
		easyTracker.set("&cd", "Events ListView");
		easyTracker.send(MapBuilder.createAppView().build());	
		
	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder
				.createEvent("Events ListView", // Event category (required)
						"Events ListView",  // Event action (required)
						"Events ListView",   // Event label
						null)            // Event value
				.build()
				);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		getActivity().getActionBar().show();
		/** Inflating the layout for this fragment **/
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.online_coupons_listview, container, false);
			
			filter_fab = (FloatingActionButton) rootView.findViewById(R.id.filter);
			filter_fab.setVisibility(View.GONE);
			// Clears the shared filter selection before the filter screen opens, so that screen
			// starts with nothing selected.
			filter_fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppController.event_filter_listName.clear();
					AppController.event_filter_list.clear();
					AppController.EVENT_POST_CART = "";
			        ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new EventsFilters_VerticalTabs());
			        ft.addToBackStack(null);
			        ft.commitAllowingStateLoss();
				}
			});
			no_data_found = (TextView) rootView.findViewById(R.id.no_event_data);
			no_data_found.setVisibility(View.GONE);
			
			ft = AppController.manager.beginTransaction();
			b = new AlertDialog.Builder(getActivity());
			filter = (ImageView) rootView.findViewById(R.id.filter);
			filter.setVisibility(View.GONE);
			filter_fab.setVisibility(View.GONE);
			filter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppController.event_filter_listName.clear();
					AppController.event_filter_list.clear();
					AppController.EVENT_POST_CART = "";
			        ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new EventsFilters_VerticalTabs());
			        ft.addToBackStack(null);
			        ft.commitAllowingStateLoss();
				}
			});

			retry = (Button) rootView.findViewById(R.id.retry);
			retry.setVisibility(View.GONE);
			// Retries the same page, because page_number only advances after a response that
			// parsed.
			retry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					retry.setVisibility(View.GONE);
					loadPage();
					loadEventsFilters();
				}
			});

			online_header = (TextView) rootView.findViewById(R.id.online_header);
			online_header.setVisibility(View.GONE);
			
			PicasaArrayAdapter.defaultColor = true;
			Drawable draw = getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress_Big = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
			progress.setProgressDrawable(draw);
			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader_small));
			
			progress_Big.setProgressDrawable(draw_big);
			progress_Big.setVisibility(View.GONE);
			progress_Big.setBackgroundColor(Color.WHITE);
			progress_Big.setIndeterminate(true);
			progress_Big.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));
						
			viewdeal = (Button) rootView.findViewById(R.id.view_deal);

			// Resets static page trackers that may still hold values from an earlier instance.
			next_page = 0;
			page_new = 1;

			queue = RequestManager.getRequestQueue();
			cache = AppController.getInstance().getRequestQueue().getCache();
			
			mLvPicasa = (ListView) rootView.findViewById(R.id.online_coupons_listview);
			mAdapter = new EventsAdapter(getActivity(), 0, mEntries);
			// Building the listener starts the first page and filter requests, or replaces the
			// screen when offline, so cd from onCreate must already exist.
			mLvPicasa.setOnScrollListener(new EndlessScrollListener());
			mLvPicasa.setAdapter(mAdapter);
			// Rows with a null name do nothing on tap; otherwise the row's data is placed in
			// EventDetails_Fragment's static fields before that fragment is created.
			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					EventsEntry e = (EventsEntry) mAdapter.getItem(position);
						if(e.getName()!=null){
							ft = AppController.manager.beginTransaction();
							MainActivity.FRAG_CHECK = 3;
							MainActivity.savedInst = false;
							EventDetails_Fragment.SCREEN_NAME = e.getName() ;
							EventDetails_Fragment.previous_data_event = true;
							EventDetails_Fragment.eventname = e.getName();
							EventDetails_Fragment.place = e.getPlace();
							EventDetails_Fragment.start_eventdate = e.getStartDate();
							EventDetails_Fragment.start_time = e.getStartTime();
							EventDetails_Fragment.EventsDetailUri = e.getEventUrl();
							EventDetails_Fragment.masterPic = e.getImageLocation();
							EventDetails_Fragment.eventId = e.getId();
							EventDetails_Fragment.EVENT_URL = e.getEventUrl();
							EventDetails_Fragment.coverImage = e.getImageLocation();
							ft.replace(R.id.content_frame, new EventDetails_Fragment());
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
						}	
				}
			});
			// loadPage already hid the big spinner when the listener was built, so it is shown
			// again here until the first response hides it.
			progress_Big.setVisibility(View.VISIBLE);
		}
		else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			online_header.setVisibility(View.GONE);
		}

		
		
		return rootView;
	}

	/**
	 * Endless-scroll helper: after the row count grows it waits until the user is within
	 * visibleThreshold rows of the end, then requests one more page.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
			// Makes loadPage_COUNTER equal 1 before the first response arrives, which makes that
			// response compute the page totals.
			loadPage_COUNTER++;
			if (!cd.isConnectingToInternet()) {
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
			else{
				loadPage();
				loadEventsFilters();
			}
			}

		/**
		 * This constructor only sets the threshold; it starts no request and leaves
		 * loadPage_COUNTER unchanged.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: previousTotal is 0 and the first page adds 11 rows (1 header and 10
			// events), so loading is cleared and previousTotal becomes 11.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Example: 11 rows with 8 visible from row 0 gives 3 <= 5, so the next page is
			// requested.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				int pos = firstVisibleItem + visibleItemCount;
				// When the last row is already visible, the small spinner is left as it is;
				// otherwise it is hidden before the page_store check.
				if(pos==totalItemCount && totalItemCount>0){
				}
				else{progress.setVisibility(View.GONE);}
				// A page_store of 0 stops further requests while scrolling.
				if(page_store!=0){
				progress.setVisibility(View.VISIBLE);
				/** Loading the next events page **/
				loadPage();
				// Blocks repeat requests until the row count grows; if a response adds no rows,
				// scrolling requests no more pages.
				loading = true;
			}
				else{progress.setVisibility(View.GONE);}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public int getCurrentPage() {
			return currentPage;
		}
	
	}


	public void loadPage() {
		// Posts to the page URL built from page_number and entries, with a single form parameter,
		// apiType=web.
		StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.dealhub.example/events/geteventlist/"+page_number+"/"+entries,
				StringReqSuccessListener(), myStringReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("apiType", "web");
				return params;
			}
		};
		strReq.setShouldCache(true);
		// Volley arguments: 40000 ms initial timeout, 1 retry, backoff multiplier 1.0.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		RequestManager.getRequestQueue().add(strReq);
		// Hides the big spinner as soon as the request is queued.
		progress_Big.setVisibility(View.GONE);
		
	}
	
	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject js = new JSONObject(response);
					// Reads the total as a string from the first totalEvents object; a missing key
					// throws JSONException and leads to the retry button.
					String totalDeals = js.getJSONArray("totalEvents").getJSONObject(0).getString("cnt");
					JSONArray events_arr = js.getJSONArray("events");
					int deal_length = js.getJSONArray("events").length();
					// A total of "0", "" or "[]" adds no rows and shows the no-data text.
					if(totalDeals.equals("0") || totalDeals.equals("") || totalDeals.equals("[]")){
						progress.setVisibility(View.GONE);
						progress_Big.setVisibility(View.VISIBLE);
						no_data_found.setVisibility(View.VISIBLE);
					}
					if(!totalDeals.equals("0") && !totalDeals.equals("") && !totalDeals.equals("[]")){
						no_data_found.setVisibility(View.GONE);
						// Runs on the first response only. For a total of 23: 23/10 = 2 with
						// remainder 3, so deal_pages becomes 3. A total under 10 sets page_store
						// to 0 and leaves deal_pages at 1.
						if (loadPage_COUNTER == 1) {
							if (Integer.parseInt(totalDeals) < 10) {
								page_store = 0;
							} else {
								deal_pages = Integer.parseInt(totalDeals)/10;
								deal_remainder = Integer.parseInt(totalDeals)%10;
								if(deal_remainder!=0){deal_pages = deal_pages + 1;}
							}
							loadPage_COUNTER++;
						}
					// The header uses this page's real row count; a total of 23 gives "1 - 10 of
					// 23", then "11 - 20 of 23", then "21 - 23 of 23".
					if (Integer.parseInt(totalDeals) < 10) {
						EventsEntry section = new EventsEntry(1, "1 - "
								+ totalDeals + " of " + totalDeals, 0,false);
						section.sectionPosition = sectionPosition;
						section.listPosition = listPosition++;
						EventsAdapter.onSectionAdded(section, sectionPosition);
						mEntries.add(section);
					} else {
						pageHigher = pageHigher + deal_length;
						EventsEntry section = new EventsEntry(1, pageLower + " - "+ pageHigher + " of " + totalDeals,0,false);
						section.sectionPosition = sectionPosition;
						section.listPosition = listPosition++;
						EventsAdapter.onSectionAdded(section, sectionPosition);
						mEntries.add(section);
						pageLower = pageLower + deal_length;
					}
						// These static arrays are replaced on every page, so they hold only the
						// latest page's fields.
						id = new String [deal_length];
						name = new String [deal_length];
						start_date = new String [deal_length];
						start_time = new String [deal_length];
						image_location = new String [deal_length];
						event_type = new String [deal_length];
						city = new String [deal_length];
						place = new String [deal_length];
						event_url = new String [deal_length];
						all_locations_length = deal_length;
						
						for(int i=0;i<deal_length;i++){
							JSONObject obj = events_arr.getJSONObject(i);
							id [i] = "" + obj.getString("id");
							name [i] = "" + obj.getString("name");
							start_date [i] = ""+ obj.getString("startDate");
							start_time [i] = ""+obj.getString("startTime");
							image_location [i] = ""+obj.getString("location");
							event_type [i] = ""+obj.getString("type");
							city [i] = ""+obj.getString("cityName");
							place [i] = ""+obj.getString("place");
							event_url [i] = ""+obj.getString("eventUrl");
							
							// The image URL is the CDN prefix followed by the event's location
							// value.
							ent = new EventsEntry(id[i],name[i], start_date[i], start_time[i],
									"https://cdn.dealhub.example/" + image_location[i], event_type[i], event_url[i],city[i],place[i],
									0);
							ent.sectionPosition = sectionPosition;
							ent.listPosition = listPosition++;
							mEntries.add(ent);
						}
						mAdapter.notifyDataSetChanged();
						sectionPosition++;
					}
					// For a total of 23: 3→2 (page_number becomes 2), 2→1 (page_number becomes 3),
					// 1→0 (page_store becomes 0, so paging stops).
					deal_pages--;
					if(deal_pages==0){
						page_store = 0;
					}
					else{
						page_number++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					retry.setVisibility(View.VISIBLE);
				}
				// Both spinners are hidden whether or not parsing succeeded.
				progress.setVisibility(View.GONE);
				progress_Big.setVisibility(View.GONE);
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or timeout failure only shows Retry; the paging counters stay as they
				// were.
				retry.setVisibility(View.VISIBLE);
				}
		};
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Sets MainActivity's savedInst flag when this fragment's view is torn down; tapping a row
		// clears it.
		MainActivity.savedInst = true;
	}

	private void showErrorDialog() {

		progress.setVisibility(View.GONE);
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		b.show();

	}
	
	private void loadEventsFilters() {
		// A GET request with the same timeout and retry settings as loadPage, queued through
		// AppController under the tag "filter".
		StringRequest strReqfilt = new StringRequest(Request.Method.GET, "https://www.dealhub.example/events/getEventFilters", StringReqSuccessListenerFilterCoupon(),
				myStringReqErrorListenerFilter());
		strReqfilt.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(strReqfilt, "filter");
	}

	private Response.Listener<String> StringReqSuccessListenerFilterCoupon() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A body of exactly two quote characters means there are no filters, so both
				// filter buttons stay hidden.
				if(response.equals("\"\"")){
					filter.setVisibility(View.GONE);
					filter_fab.setVisibility(View.GONE);
					FiltersFinal_Fragment.all_filters_tab = false;
				}
				else{
					filter.setVisibility(View.VISIBLE);
					filter_fab.setVisibility(View.VISIBLE);
					// index counts only non-empty groups, so the arrays fill without gaps. Groups
					// A (empty), B (3 items) and C (2 items) put B at 0 and C at 1, and
					// filterHeadLength becomes 3 - 1 = 2.
					int index = -1;
					try {
					JSONArray arr = new JSONArray(response);
					filterHead = new String [arr.length()];
					postParam = new String [arr.length()];
					event_length = new int[arr.length()];
					// These fixed sizes hold at most 100 filter groups of 100 items each.
					event_name = new String[100][100];
					event_id = new String[100][100];
					event_count = new String [100];
					
					filterHeadLength = filterHead.length;
					
					for(int i=0;i<arr.length();i++){
						JSONObject obj = arr.getJSONObject(i);
						JSONArray content = obj.getJSONArray("DATA");
						if(content.length()==0){
							filterHeadLength--;
						}
						else{index++;
						
						filterHead [index] = obj.getString("HEAD");
						postParam [index] = obj.getString("POSTPARAM");
						event_length [index] = content.length();
						
						for(int j=0;j<content.length();j++){
							JSONObject filt = content.getJSONObject(j);
							
							event_name [index][j] = filt.getString("name");
							// Each id carries its group's POSTPARAM after a "|"; id 5 with
							// POSTPARAM p gives "5|p".
							event_id [index][j] = filt.getString("id") + "|"+postParam[index];
							}
						}
					 }
					}catch (JSONException e) {
						// On a parse error the filter buttons are hidden, and the static arrays
						// may stay partly filled.
						e.printStackTrace();
						filter.setVisibility(View.GONE);
						filter_fab.setVisibility(View.GONE);
					}
				}
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListenerFilter() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}
}
