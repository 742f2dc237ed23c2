/*
 * Shows a paged list of events fetched by POST, topped by a horizontal strip of filter names.
 * onCreateView builds the view only once per instance and reuses it afterwards. Creating the
 * EndlessScrollListener fires the first loadPage, or shows NoConnection_Fragment when offline.
 * Each successful response with a nonzero count appends one section header row and that page's
 * event rows to mEntries, and advances the paging counters. onScroll then asks for the next page
 * near the list end while page_store is nonzero; many fields are static and so shared by every
 * instance.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.CouponFilterAdapter;
import com.dalmedor.adapters.EventsAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.EventsEntry;
import com.dalmedor.data.ShowFilterEntry;
import com.dalmedor.tdnew.R;
import com.dalmedor.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state lives in instance fields, but the last page's parsed columns and several flags are
 * static, so a new instance sees values left by an earlier one.
 */
public class EventsFiltered_Fragment extends SherlockFragment implements
		ConstantVariables {

	/**
	 * Backing list handed to mAdapter; it mixes section header entries, whose name is null, with
	 * event entries, and this fragment only ever appends to it.
	 */
	private ArrayList<EventsEntry> mEntries = new ArrayList<EventsEntry>();

	public static EventsEntry ent;

	private EventsAdapter mAdapter;
	private ListView mLvPicasa;
	private EndlessScrollListener scrollListener;

	/**
	 * Page size placed in the request path; the page arithmetic in the success listener uses a
	 * literal 10, so the two have to match.
	 */
	public static int entries = 10;
	public static int next_page = 0;
	public static int page_new = 1;
	public static String categoryID = "";

	/**
	 * Nonzero while more pages remain; onScroll loads only then, and it becomes 0 when the total
	 * is under 10 or deal_pages reaches 0.
	 */
	public int page_store = 1;
	/**
	 * pageLower and pageHigher hold the 1-based row range shown in a page's header, e.g. with 25
	 * events the first page reads "1 - 10 of 25" and pageLower becomes 11.
	 */
	public int pageLower = 1;
	public int pageHigher = 0;

	/**
	 * Pages still to fetch: on the first response it becomes total/10 rounded up, then each
	 * response subtracts one.
	 */
	public int deal_pages = 1;
	public int deal_remainder = 1;
	/**
	 * Page index sent in the URL; it starts at 1 and grows by one after each response while pages
	 * remain.
	 */
	public int page_number = 1;

	// For Sections
	public int sectionPosition = 0;
	public int listPosition = 0;
	/**
	 * The listener constructor raises this to 1 before the first request, so only the first
	 * response computes deal_pages and then raises it to 2.
	 */
	public int loadPage_COUNTER = 0;
	public boolean search_check = false;

	public static int m = 0;
	public static int n = 0;
	int count = 0;

	static int j = 0;

	public static String totalDeals = "";
	public static String rupeeSymbol = "\u20B9";
	public static String keyword = "";

	public FragmentTransaction ft;

	public static int orgHeight = 0;
	public static int orgWidth = 0;
	public static boolean header_check = true;
	public static int indexPass = 0;
	public static boolean cacheCheck = false;
	public static String IDPass = "";
	public static String indexURL = "";

	Toast tt;
	public static int FRAG_CHECK = 0;

	public HorizontalListView filterItemsShow_Lv;
	public TextView online_header;
	public ImageView select_location;
	TextView no_data_found;
	LinearLayout no_data_layout;
	Button viewdeal, go_back;

	public static boolean method_check = false;

	public AlertDialog.Builder b;
	public static int all_locations_length = 0;

	public static int filterHeaderlength = 0;

	View rootView;
	public ConnectionDetector cd;
	ImageView filter;

	private CouponFilterAdapter mShowFilterAdapter;
	public static int filterNamelength[];
	public static String[] categoryListId, categoryListNames,
			categoryListLocation, categoryListMerchant, categoryListImage,
			categoryListDealUri, categoryListCost, categoryListButton,
			city;
	public static String[] id, name, start_date, start_time, image_location,
			event_type, loc, event_url, merchant_id, offer_title, offer_count,
			company, logo, place, coupon_company, coupon_id, coupon_count;
	public static String[] filterHead, postParam;
	public static boolean[] viewCheck;
	public static String filterHeaderName[];
	public static String filterId[][], filterName[][];

	private ArrayList<ShowFilterEntry> filterList = new ArrayList<ShowFilterEntry>();
	ProgressBar progress, progress_Big;

	public static int MAX_DEALS_PER_PAGE = 10;
	public static String SCREEN_NAME = "";

	/**
	 * Caches the display size in static fields and gets the tracker that onResume needs, which is
	 * safe because onCreate always runs before onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getActivity());

		context = getActivity();
		orgHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		tracker = EasyTracker.getInstance(getActivity());

	}

	/**
	 * Writes nothing into outState, so no list or paging state goes into the bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Each start sets the analytics screen name and sends one app-view hit.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Get Tracker...

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// Set screen name...
		easyTracker.set("&cd", "Events ListView");

		easyTracker.send(MapBuilder.createAppView().build());

	}

	public Tracker tracker;

	/**
	 * Sends one analytics event on every resume, using the tracker from onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder.createEvent("Events ListView", "Events ListView",
				"Events ListView", null).build());

	}

	/**
	 * The first call builds everything; later calls, such as coming back from the back stack,
	 * detach the kept rootView from its old parent and return it, so the loaded rows and counters
	 * survive.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		getActivity().getActionBar().show();

		if (rootView == null) {

			rootView = inflater.inflate(R.layout.online_coupons_listview,
					container, false);

			no_data_found = (TextView) rootView
					.findViewById(R.id.no_event_data);
			no_data_found.setVisibility(View.GONE);
			no_data_found.setText("No Deals Found");
			no_data_layout = (LinearLayout) rootView
					.findViewById(R.id.no_deals_layout);
			no_data_layout.setVisibility(View.GONE);

			go_back = (Button) rootView.findViewById(R.id.retry);
			go_back.setVisibility(View.GONE);
			go_back.setText("Go Back");
			// Go Back, shown only with the no-data message, simply pops the back stack.
			go_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					AppController.manager.popBackStack();
				}
			});

			ft = AppController.manager.beginTransaction();
			b = new AlertDialog.Builder(getActivity());

			filter = (ImageView) rootView.findViewById(R.id.filter);
			filter.setVisibility(View.VISIBLE);

			filterItemsShow_Lv = (HorizontalListView) rootView
					.findViewById(R.id.horizontal_lv);
			filterItemsShow_Lv.setVisibility(View.VISIBLE);

			// Adds one ShowFilterEntry for each name in event_filter_listName, in order, to feed
			// the horizontal strip.
			for (int i = 0; i < event_filter_listName.size(); i++) {
				filterList.add(new ShowFilterEntry(event_filter_listName.get(i)));
			}

			mShowFilterAdapter = new CouponFilterAdapter(getActivity(), 0,
					filterList);
			filterItemsShow_Lv.setAdapter(mShowFilterAdapter);

			// The filter icon clears the static n and m counters and returns to the previous
			// screen.
			filter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					n = 0;
					m = 0;
					AppController.manager.popBackStack();

				}
			});

			online_header = (TextView) rootView
					.findViewById(R.id.online_header);
			online_header.setVisibility(View.GONE);

			PicasaArrayAdapter.defaultColor = true;
			Drawable draw = getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView
					.findViewById(R.id.progressBar_new);
			progress_Big = (ProgressBar) rootView
					.findViewById(R.id.progressBar_new_Big);

			progress.setProgressDrawable(draw);
			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources()
					.getDrawable(R.drawable.loader_small));

			progress_Big.setProgressDrawable(draw_big);
			progress_Big.setVisibility(View.GONE);
			progress_Big.setBackgroundColor(Color.WHITE);
			progress_Big.setIndeterminate(true);
			progress_Big.setIndeterminateDrawable(getActivity().getResources()
					.getDrawable(R.drawable.loader));

			viewdeal = (Button) rootView.findViewById(R.id.view_deal);

			next_page = 0;
			page_new = 1;

			queue = RequestManager.getRequestQueue();
			cache = AppController.getInstance().getRequestQueue().getCache();

			mLvPicasa = (ListView) rootView
					.findViewById(R.id.online_coupons_listview);
			mAdapter = new EventsAdapter(getActivity(), 0, mEntries);

			// Constructing the listener sends the first request at once, or swaps in the
			// no-connection screen; mAdapter already exists, so the later response can notify it.
			scrollListener = new EndlessScrollListener();
			mLvPicasa.setOnScrollListener(scrollListener);
			mLvPicasa.setAdapter(mAdapter);

			// Hands the tapped event to EventDetails_Fragment through its static fields, then
			// replaces content_frame and adds the transaction to the back stack so Back returns to
			// this list.
			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					EventsEntry e = (EventsEntry) mAdapter.getItem(position);

					// section headers have no name and are not clickable
					if (e.getName() != null) {

						ft = AppController.manager.beginTransaction();
						MainActivity.FRAG_CHECK = 3;
						MainActivity.savedInst = false;
						EventDetails_Fragment.SCREEN_NAME = e.getName();
						EventDetails_Fragment.previous_data_event = true;
						EventDetails_Fragment.eventname = e.getName();
						EventDetails_Fragment.place = e.getPlace();
						EventDetails_Fragment.start_eventdate = e
								.getStartDate();
						EventDetails_Fragment.start_time = e.getStartTime();
						EventDetails_Fragment.EventsDetailUri = e
								.getEventUrl();
						EventDetails_Fragment.masterPic = e
								.getImageLocation();
						EventDetails_Fragment.eventId = e.getId();
						EventDetails_Fragment.EVENT_URL = e.getEventUrl();

						ft.replace(R.id.content_frame,
								new EventDetails_Fragment());
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}

				}
			});

			// This must come after the listener is built: loadPage hides progress_Big when it
			// queues the request, so this keeps the big spinner up until the first response
			// arrives.
			progress_Big.setVisibility(View.VISIBLE);

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			online_header.setVisibility(View.GONE);

		}

		return rootView;

	}

	/**
	 * rootView is kept, so the next onCreateView reuses it; n and m are reset here just as the
	 * filter icon resets them.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainActivity.savedInst = true;
		n = 0;
		m = 0;
	}

	RequestQueue queue;
	RequestQueue requestQueue;
	Cache cache;
	Cache.Entry entry;
	ProgressDialog pd;
	Context context;
	int[] location_icon;
	public TextView error;
	AlertDialogManager alert = new AlertDialogManager();

	/**
	 * Posts to a URL ending in page_number and entries, e.g. ".../1/10" for the first page;
	 * results arrive in the listeners below.
	 */
	public void loadPage() {

		StringRequest strReq = new StringRequest(Method.POST,
				"https://www.shop.example/events/geteventlist/"
				+ page_number + "/" + entries, StringReqSuccessListener(),
				myStringReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				// EVENT_POST_CART holds comma-separated "id|name" pairs, and each becomes
				// name[i]=id with one running index, so "5|city,7|type" sends city[0]=5 and
				// type[1]=7; every pair must contain '|' or nn[1] throws.
				String[] arr = AppController.EVENT_POST_CART.split(",");
				String[][] ss = new String[arr.length][];
				int i = 0;
				for (String str : arr) {
					String[] nn = str.split("[|]");
					String id = nn[0];
					String post = nn[1];
					params.put(post + "[" + i++ + "]", "" + id);
				}

				params.put("apiType", "web");

				return params;
			}
		};
		strReq.setShouldCache(true);
		// 40-second timeout, one retry, backoff multiplier 1.0.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));

		RequestManager.getRequestQueue().add(strReq);

		// The small spinner started in onScroll stays visible until a response or error hides it.
		progress_Big.setVisibility(View.GONE);
	}

	private Response.Listener<String> StringReqSuccessListener() {

		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				String pageCount = "";
				try {

					JSONObject obj_main = new JSONObject(response);

					// The total comes from the "cnt" string in the first element of "totalEvents";
					// "events" holds only the current page.
					pageCount = obj_main.getJSONArray("totalEvents")
							.getJSONObject(0).getString("cnt");
					JSONArray arr = obj_main.getJSONArray("events");

					int deal_length = obj_main.getJSONArray("events").length();

					// A total of "0", empty or "[]" shows the no-data message with Go Back and
					// disables the filter icon; no rows are added.
					if (pageCount.equals("0") || pageCount.equals("")
							|| pageCount.equals("[]")) {

						progress.setVisibility(View.GONE);
						progress_Big.setVisibility(View.GONE);
						no_data_found.setVisibility(View.VISIBLE);
						go_back.setVisibility(View.VISIBLE);
						no_data_layout.setVisibility(View.VISIBLE);
						filter.setEnabled(false);

					} else {

						no_data_found.setVisibility(View.GONE);
						go_back.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.GONE);
						filter.setEnabled(true);
						// Runs only on the first response, e.g. a total of 25 gives 2 pages plus
						// remainder 5, so deal_pages becomes 3.
						if (loadPage_COUNTER == 1) {
							if (Integer.parseInt(pageCount) < 10) {
								page_store = 0;

							} else {
								// finding deal_pages
								deal_pages = Integer.parseInt(pageCount) / 10;
								deal_remainder = Integer.parseInt(pageCount) % 10;

								if (deal_remainder != 0) {
									deal_pages = deal_pages + 1;
								}

							}

							loadPage_COUNTER++;
						}

						// Under 10 events everything fits on one page, so the header reads "1 - N
						// of N"; otherwise pageHigher grows by this page's length, e.g. 10 then 20
						// then 25.
						if (Integer.parseInt(pageCount) < 10) {
							EventsEntry section = new EventsEntry(1, "1" + " - " + pageCount
									+ " of " + pageCount, 0, false);

							section.sectionPosition = sectionPosition;
							section.listPosition = listPosition++;
							EventsAdapter.onSectionAdded(section, sectionPosition);
							mEntries.add(section);

						} else {

							pageHigher = pageHigher + deal_length;

							EventsEntry section = new EventsEntry(1, pageLower + " - "
									+ pageHigher + " of " + pageCount, 0, false);

							section.sectionPosition = sectionPosition;
							section.listPosition = listPosition++;
							EventsAdapter.onSectionAdded(section, sectionPosition);
							mEntries.add(section);

							pageLower = pageLower + deal_length;

						}

						// The static column arrays are reallocated for every page, so they hold
						// only the latest page, not the whole list.
						id = new String[deal_length];
						name = new String[deal_length];
						start_date = new String[deal_length];
						start_time = new String[deal_length];
						image_location = new String[deal_length];
						event_type = new String[deal_length];
						city = new String[deal_length];
						place = new String[deal_length];
						event_url = new String[deal_length];

						all_locations_length = deal_length;

						for (int i = 0; i < deal_length; i++) {

							JSONObject obj = arr.getJSONObject(i);

							id[i] = "" + obj.getString("id");
							name[i] = "" + obj.getString("name");
							start_date[i] = "" + obj.getString("startDate");
							start_time[i] = "" + obj.getString("startTime");
							image_location[i] = "" + obj.getString("location");
							event_type[i] = "" + obj.getString("type");
							city[i] = "" + obj.getString("cityName");
							place[i] = "" + obj.getString("place");
							event_url[i] = "" + obj.getString("eventUrl");

							// The image URL is the CDN base plus the "location" value; each row
							// records its section and its running list position.
							ent = new EventsEntry(id[i], name[i],
									start_date[i], start_time[i], "https://cdn.shop.example/" + image_location[i],
									event_type[i], event_url[i], city[i],
									place[i], 0);

							ent.sectionPosition = sectionPosition;
							ent.listPosition = listPosition++;
							mEntries.add(ent);

						}
						// The adapter is notified once per page, after all of that page's rows are
						// appended.
						mAdapter.notifyDataSetChanged();

						sectionPosition++;
					}

					// This also runs for a zero total: deal_pages starts at 1, drops to 0, and
					// page_store stops further loads; with 25 events the three responses leave
					// deal_pages at 2, then 1, then 0.
					deal_pages = deal_pages - 1;

					if (deal_pages == 0) {
						page_store = 0;

					} else {
						page_number++;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				progress.setVisibility(View.GONE);
				progress_Big.setVisibility(View.GONE);
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Clearing loading lets a later scroll retry, and since page_number did not
				// advance, the same page is requested again.
				if (scrollListener != null) {
					scrollListener.loading = false;
				}
				showErrorDialog();
			}
		};
	}

	/**
	 * Reuses the builder created in onCreateView; OK only dismisses the dialog.
	 */
	private void showErrorDialog() {
		progress.setVisibility(View.GONE);
		progress_Big.setVisibility(View.GONE);
		// Setting Dialog Message
		b.setMessage("Connection Timeout");
		// Setting Positive "OK" Button
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		// Showing Alert Message
		b.show();
	}

	// Load Coupon Filters
	private void loadCouponFilters() {

		// GET request queued under the tag "filter", with the same timeout and retry settings as
		// loadPage.
		StringRequest strReqfilt = new StringRequest(Method.GET,
				"https://www.shop.example/onlineCoupons/getAllFilters",
				StringReqSuccessListenerFilterCoupon(),
				myStringReqErrorListenerFilter());
		strReqfilt.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		AppController.getInstance().addToRequestQueue(strReqfilt, "filter");
	}

	private Response.Listener<String> StringReqSuccessListenerFilterCoupon() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// A body made up only of two double-quote characters means no filters, so the icon
				// is hidden and FiltersFinal_Fragment.all_filters_tab is cleared.
				if (response.equals("\"\"")) {

					filter.setVisibility(View.GONE);
					FiltersFinal_Fragment.all_filters_tab = false;

				} else {

					filter.setVisibility(View.VISIBLE);
					try {
						JSONArray arr = new JSONArray(response);

						// filterHead and postParam get one slot per filter group, while the coupon
						// arrays are reallocated for each group, so after the loop they hold only
						// the last group's content.
						filterHead = new String[arr.length()];
						postParam = new String[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);

							filterHead[i] = obj.getString("filterHead");
							postParam[i] = obj.getString("postParam");

							JSONArray content = obj
									.getJSONArray("filterContent");

							coupon_company = new String[content.length()];
							coupon_id = new String[content.length()];
							coupon_count = new String[content.length()];

							for (int j = 0; j < content.length(); j++) {
								JSONObject filt = content.getJSONObject(j);

								coupon_company[j] = filt.getString("company");
								coupon_id[j] = filt.getString("id");

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};
	}

	/**
	 * Failures are ignored, and the filter icon keeps whatever visibility it already had.
	 */
	private Response.ErrorListener myStringReqErrorListenerFilter() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
	}

	/**
	 * Drives paging: it starts the first load when built and then asks for a new page when the
	 * user scrolls near the end.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * How many rows before the end the next page is requested.
		 */
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first onScroll waits until rows arrive and the item count rises
		 * above previousTotal.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {
			loadPage_COUNTER++;

			if (!cd.isConnectingToInternet()) {
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			} else {
				loadPage();
			}

		}

		/**
		 * This form only sets the threshold; it neither bumps loadPage_COUNTER nor starts a load.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A larger item count while loading means a page has arrived, so loading ends and the
			// new count is remembered.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			// Triggers near the end, e.g. 22 rows with 8 visible starting at row 10 gives 14 <=
			// 15.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				int lastInScreen = firstVisibleItem + visibleItemCount;

				if (lastInScreen != totalItemCount || totalItemCount <= 0) {
					progress.setVisibility(View.GONE);
				}

				// Loads another page only while pages remain, then sets loading so no second
				// request goes out until the item count grows.
				if (page_store != 0) {

					progress.setVisibility(View.VISIBLE);
					loadPage();

					loading = true;
				} else {
					progress.setVisibility(View.GONE);
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * Counts how many times the item count has grown after a load, roughly the pages received.
		 */
		public int getCurrentPage() {
			return currentPage;
		}

	}

}
