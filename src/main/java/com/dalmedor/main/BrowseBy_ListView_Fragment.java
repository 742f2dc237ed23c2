/*
 * Shows a paged list of deals that match a search keyword and fetches more pages over HTTP as the
 * user scrolls. onCreateView builds the view once and reuses it afterwards, wiring a
 * PicasaArrayAdapter over mEntries and an EndlessScrollListener whose constructor sends the first
 * request. loadPage sends a GET for the current page_number, and the success listener turns each
 * JSON deal into a PicasaEntry, appends it to mEntries and advances page_number. An empty or
 * unparsable page sets the static page_store to 0, which stops further scroll-triggered loads.
 * Tapping a row copies its fields into CategoryDetail_Fragment statics and opens that fragment.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;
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
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseBy_ListView_Fragment extends SherlockFragment implements ConstantVariables {

	/**
	 * Backed by mEntries, so new pages reach the screen by appending to that list and then calling
	 * notifyDataSetChanged.
	 */
	private PicasaArrayAdapter mAdapter;
	private ListView mLvPicasa;

	/**
	 * Reallocated at the size of each received page, so they hold only the latest page's values;
	 * the full list lives in mEntries.
	 */
	public static String categoryListNames[], categoryListImage[],
			categoryListCost[], categoryListDealUri[],
			categoryListMerchant[], categoryListLocation[], categoryListButton[],
			categoryListId[];
	public static String loc[];
	public static boolean[] viewCheck;
	Button viewdeal;
	public static PicasaEntry ent;
	int location_icon[];

	/**
	 * entries is the page size placed in the request path. Once a response sets page_store to 0,
	 * the scroll listener stops requesting pages, and being static it keeps that value across
	 * fragment instances.
	 */
	public static int entries = 10, next_page = 0, page_store = 1, page_new = 1;
	public static String categoryID = "";
	public static String[] filterHeaderName;
	public static String[][] filterId, filterName;
	public static int[] filterNamelength;
	public static int filterHeaderlength = 0;
	public RelativeLayout headerLayout;
	public ImageView more_filters;

	public TextView error;
	public static String totalDeals = "";
	public static String rupeeSymbol = "₹";
	/**
	 * Search term used in two places: URI-encoded in the request path, and as the title of the
	 * section header row.
	 */
	public static String keyword = "";

	public static boolean header_check = true;


	public static int indexPass = 0;
	public static boolean cacheCheck = false;

	public static String IDPass = "";

	public static String indexURL = "";
	public static int FRAG_CHECK = 0;
	public static boolean method_check = false;

	RequestQueue queue;

	public FragmentTransaction ft;
	static int j = 0;
	public static int MAX_DEALS_PER_PAGE = 10;


	/**
	 * Appended to the analytics screen name in onStart and to the event strings in onResume.
	 */
	public static String SCREEN_NAME="";
	Cache cache;
	Cache.Entry entry;
	public Context context;
	ProgressBar progress,progress_Big;
	ProgressDialog pd;
	Toast tt;
	public Tracker tracker;

	/**
	 * Kept across onCreateView calls, so returning from the back stack reuses the same view, list
	 * contents and page counter instead of rebuilding them.
	 */
	View rootView;
	Button go_home;

	LinearLayout no_deals_layout;
	TextView no_deals;
	private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
	public int sectionPosition = 0, listPosition = 0;

	/**
	 * Only the no-argument EndlessScrollListener constructor increments this, and it runs once per
	 * built view. The success listener adds the keyword section header only while the value is 1.
	 */
	public int loadPage_COUNTER = 0;

	public boolean search_check = false;

	int count = 0;
	int pageLower = 1;
	int pageHigher = 0;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * The 1-based page to request next. It advances only after a non-empty page is parsed, and its
	 * value decides whether the no-deals panel appears.
	 */
	public int page_number = 1;

	RequestQueue requestQueue;
	
	public ConnectionDetector cd;
	
	public AlertDialog.Builder b;
	/**
	 * Keeps the tracker and the connection checker; the scroll listener's constructor later uses
	 * the checker to decide between loading and showing NoConnection_Fragment.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = EasyTracker.getInstance(getActivity());
		context = getActivity();

		cd=new ConnectionDetector(getActivity());
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// tracking google analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets the screen name that the following app-view hit carries.
		easyTracker.set("&cd", "Browse By - "+SCREEN_NAME);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {

	}

	public void onResume() {
		super.onResume();

		
		 // Send an event.
		tracker.send(MapBuilder
		    .createEvent("Browse By - "+SCREEN_NAME,"Browse By - "+SCREEN_NAME,"Browse By - "+SCREEN_NAME, null)
		    .build()
		);
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().getActionBar().show();
		getActivity().getActionBar().setTitle("Search");

		// Only the first call builds the view. Later calls detach the cached view from its old
		// parent, because a view that still has a parent cannot be added to a new container.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.act__network_list_view,
					container, false);
			
			

			ft = AppController.manager.beginTransaction();
			
			b=new AlertDialog.Builder(getActivity());

			no_deals_layout = (LinearLayout) rootView.findViewById(R.id.no_deals_layout);
			no_deals_layout.setVisibility(View.GONE);
			no_deals = (TextView) rootView.findViewById(R.id.no_deals);
			no_deals.setVisibility(View.GONE);
			go_home = (Button) rootView.findViewById(R.id.go_home);
			go_home.setText("Go Home");
			go_home.setVisibility(View.GONE);
			// Pops the fragment back stack, returning to whichever screen opened this list.
			go_home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AppController.manager.popBackStack();
				}
			});

			headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);

			headerLayout.setVisibility(View.GONE);
			more_filters = (ImageView) rootView.findViewById(R.id.more_filters);
			more_filters.setVisibility(View.GONE);
			
			// Static flag on the adapter class, set before the adapter is created.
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

			// Resets the shared static paging counters whenever a fresh view is built.
			next_page = 0;
			page_new = 1;

			queue = RequestManager.getRequestQueue();
			cache = AppController.getInstance().getRequestQueue().getCache();

			mLvPicasa = (ListView) rootView.findViewById(R.id.lv_picasa);

			mAdapter = new PicasaArrayAdapter(getActivity(), 0,mEntries);

			// Constructing the listener at once sends the first page request, or swaps in
			// NoConnection_Fragment when there is no connection.
			mLvPicasa.setOnScrollListener(new EndlessScrollListener());
			// Setting the adapter
			mLvPicasa.setAdapter(mAdapter);
			
			mLvPicasa.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					ft = AppController.manager.beginTransaction();
					MainActivity.FRAG_CHECK = 3;
					MainActivity.savedInst=false;
					// replace fragment... with selected deal_id in link
					PicasaEntry e = mAdapter.getItem(position);

					// The detail screen receives the tapped deal only through IDPass and these
					// static fields, so they must be set before that fragment is created.
					IDPass = e.getDeal_id();
					CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
					CategoryDetail_Fragment.deal_name = e.getDeal_name();
					CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
					CategoryDetail_Fragment.deal_initialPayment = e.getCost();
					CategoryDetail_Fragment.MasterImage = e.getThumbnailUrl();

					CategoryDetail_Fragment.previous_data_check = true;
					
					// Pattern.matches requires the whole location string to equal this text.
					// Appending "" turns a null location into the string "null", so the check
					// cannot throw.
					if (Pattern.matches("Multiple Locations in CHD", e.getLocation() + ""))
					{
						CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
						CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
					}
					else
					{
						CategoryDetail_Fragment.TempLocation = e.getLocation();
						CategoryDetail_Fragment.MULTIPLE_LOCATION = false;
					}

					// Navigation happens only when finalURL accepts the deal id. Adding the
					// transaction to the back stack lets Back return to this cached list.
					if (CategoryDetail_Fragment.finalURL(IDPass)){
						ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
						ft.addToBackStack(null);
						ft.commit();
					}
				}

			});

			
			// The large spinner stays visible until the first response or error hides it.
			progress_Big.setVisibility(View.VISIBLE);
			
		} else {
			// parent is non-null, so remove this view from its current parent.
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with onItemClick, which sets this flag to false just before navigating away.
		MainActivity.savedInst=true;
	}
	public void loadPage(boolean method) {

		// Area id from saved preferences, defaulting to "1" when none is stored.
		String tdCity = AppController.LoginPreferences.getString("td_area_id","1");

		// The path carries the URI-encoded keyword, the 1-based page_number and entries as the
		// page size, and the city goes in the td_city query parameter.
		String indexURL = "https://www.deals-site.example/offers/getBrowseOffers/" + Uri.encode(keyword) +"/"+page_number+"/"+entries+"/non-master"+"?td_city="+tdCity;

		StringRequest strReq;

		// POST branch is never taken; browse requests always use GET
		if (false) {

			strReq = new StringRequest(Request.Method.POST, indexURL,StringReqSuccessListener(), myStringReqErrorListener()) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();

					params.put("td_selectAllDiscountType", AppController.POST_CART);

					return params;
				}
			};

		} else {

			strReq = new StringRequest(Request.Method.GET, indexURL,StringReqSuccessListener(), myStringReqErrorListener());
		}

		// Responses may be served from Volley's cache. The timeout is 40 seconds, with Volley's
		// default retry count and backoff.
		strReq.setShouldCache(true);
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		RequestManager.getRequestQueue().add(strReq);

	}

    private Response.Listener<String> StringReqSuccessListener(){   
    	return  new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            	
            	j=0;

				try {

					JSONObject json = new JSONObject(s);
					// getJSONArray throws if "deals" is missing, which lands in the catch below
					// and ends paging.
					JSONArray js = json.getJSONArray("deals");

					if(js.length() != 0 ){

						int browseLength = js.length();

						int i = browseLength/10;

						int i1 = browseLength%10;


						// for Adding the section

						if (loadPage_COUNTER == 1) {

							// Header row titled with the keyword. It takes a listPosition like any
							// deal row and is registered with the adapter as a section.
							PicasaEntry temp = new PicasaEntry(1, keyword,0, true);

							temp.sectionPosition = sectionPosition;
							temp.listPosition = listPosition++;

							PicasaArrayAdapter.onSectionAdded(temp,
									sectionPosition);
							mEntries.add(temp);

						}


						categoryListImage = new String[browseLength];
						categoryListNames = new String[browseLength];
						categoryListCost = new String[browseLength];
						categoryListDealUri = new String[browseLength];
						categoryListMerchant = new String[browseLength];
						categoryListLocation = new String[browseLength];
						location_icon = new int[browseLength];
						categoryListButton = new String[browseLength];
						categoryListId = new String[browseLength];
						loc = new String[browseLength];
						viewCheck = new boolean[browseLength];

						pageHigher=0;
						int j;

						for (j = 0; j < browseLength; j++) {

							JSONObject c = js.getJSONObject(j);

							categoryListNames[j] = c.getString("dealName");
							categoryListImage[j] = c.getString("imageLocation");
							categoryListCost[j] = c.getString("initialPayment");
							categoryListDealUri[j] = c.getString("dealUri");
							categoryListMerchant[j] = c.getString("merchantName");
							categoryListLocation[j] = c.getString("locations");
							categoryListId[j] = c.getString("dealId");

							location_icon[j] = R.drawable.location;

							// Location text goes through AppController.LocationParser before it is
							// shown.
							loc[j] = AppController.LocationParser(categoryListLocation[j]);

							// The image path is prefixed with a fixed image host and the cost with
							// the rupee sign, so a cost of "499" shows as ₹499.
							ent = new PicasaEntry(
									"https://cdn.deals-site.example/" + categoryListImage[j], rupeeSymbol
											+ categoryListCost[j], loc[j],
									categoryListNames[j],
									categoryListMerchant[j],
									categoryListId[j],
									categoryListDealUri[j], "", "", "", 0);

							ent.sectionPosition = sectionPosition;
							// listPosition keeps counting across pages, so every row added to
							// mEntries gets a distinct position.
							ent.listPosition = listPosition++;

							mEntries.add(ent);

						}

						// Advanced only after a non-empty page, so a failed request leaves it
						// unchanged and the next load asks for the same page.
						page_number++;

					}
					else
					{
						// Setting page_store to 0 stops onScroll from requesting further pages.
						page_store = 0;
						no_deals_layout.setVisibility(page_number == 1 ? View.VISIBLE : View.GONE); // an empty later page only ends the list
						no_deals.setVisibility(View.VISIBLE);
						no_deals.setText("No deals Found");
						// Relabels the button, which was set to "Go Home" when the view was built;
						// clicking it still pops the back stack.
						go_home.setText("Go Back");
						go_home.setVisibility(View.VISIBLE);
					}


				} catch (JSONException e) {
					e.printStackTrace();

					// Malformed JSON also ends paging, while rows from earlier pages stay in the
					// list.
					page_store = 0;
				}

				// Runs after every parsed or failed response, so the spinners are hidden in every
				// outcome.
				mAdapter.notifyDataSetChanged();
				progress_Big.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
            }
        }; 
    }


	private Response.ErrorListener myStringReqErrorListener() {

		return new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {

				// Unlike an empty page, a network error leaves page_store unchanged. It shows the
				// error panel even when earlier pages have already loaded.
				error.printStackTrace();
				
				no_deals_layout.setVisibility(View.VISIBLE);
				no_deals.setVisibility(View.VISIBLE);
				no_deals.setText("Connection Error");
				go_home.setVisibility(View.VISIBLE);
				progress_Big.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);

			}

		};

	}

	// Pagination Method

	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// minimum number of items remaining before we should loading more
		// items.
		private int visibleThreshold = 5;

		/**
		 * Counts how many times the item total grew; it is read only through getCurrentPage.
		 */
		private int currentPage = 0;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first onScroll waits for the initial page to arrive before the
		 * threshold check can ask for another.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {

			loadPage_COUNTER++;

			if(cd.isConnectingToInternet()){
			loadPage(method_check);}
			else
			{
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				// commitAllowingStateLoss lets the swap go ahead even if the activity state has
				// already been saved.
				ft.commitAllowingStateLoss();
			}

		}

		/**
		 * Only sets the threshold. Unlike the no-argument constructor, it loads no page and leaves
		 * loadPage_COUNTER alone.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// If still loading, we check to see if the data set count has
			// changed, if so we conclude it has finished loading and update
			// the current page number
			// and total item count.
			if (loading) {
				// A larger item count means the pending page arrived. Error responses add no rows,
				// so loading stays true and no further page is requested until the count grows.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;

				}
			}

			// Fires when at most visibleThreshold rows remain below the visible ones. With 11
			// items, 6 visible and the first at 0, 11 - 6 = 5 <= 0 + 5, so the next page is
			// requested at once.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// For If last List Item is Loading
				int pos = firstVisibleItem + visibleItemCount;

				// The footer spinner is hidden unless the last row is on screen; the branch below
				// shows it again whenever another page will be fetched.
				if (pos == totalItemCount && totalItemCount > 0) {

				} else {
					progress.setVisibility(View.GONE);
				}

				if (page_store != 0) {

					progress.setVisibility(View.VISIBLE);
					loadPage(method_check);
					// Set after the request is queued, so later scroll events wait for the item
					// count to grow.
					loading = true;
				} else {
					progress.setVisibility(View.GONE);
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public int getCurrentPage() {
			return currentPage;
		}
	}

	/**
	 * Hides the footer spinner, then shows a "Connection Timeout" dialog whose OK button pops the
	 * back stack.
	 */
	private void showErrorDialog() {

		progress.setVisibility(View.GONE);

		// Connection Timeout Error
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				AppController.manager.popBackStack();
			}
		});
		b.show();
		
	}
}
