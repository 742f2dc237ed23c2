/*
 * Shows a scrolling list of deals, loaded either from a Volley POST to the static FinalURL or, for
 * trending lists, from the TrendingDealsPrefs cache. onCreateView builds rootView once and
 * attaches an EndlessScrollListener; that listener's no-argument constructor is what starts
 * loading. The success listener accepts a bare JSON array or an object holding a "deals" array,
 * fills parallel static arrays and mEntries, then refreshes the adapter. Tapping a row hands that
 * deal to CategoryDetail_Fragment through its static fields and swaps it into content_frame.
 * Callers set FinalURL (via ListURL), Trending and SCREEN_NAME before the view is created.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Static_NetworkListView_Fragment extends SherlockFragment implements ConstantVariables {

	/**
	 * rupeeSymbol is prefixed to every cost string shown; IDPass holds the deal id of the most
	 * recently tapped row.
	 */
	public static String categoryID = "", rupeeSymbol = "\u20B9", IDPass = "";
	/**
	 * Number of deals in the last parsed response; it sizes every parallel array below.
	 */
	public static int ResponseLength = 0;
	public static String PAGE_TITLE = "";
	public static boolean Trending = false;
	/**
	 * Endpoint that loadPage posts to; it is read while onCreateView runs, so it must already be
	 * set by then.
	 */
	public static String FinalURL = "";
	private ListView mLvPicasa;
	private StaticListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; cache restore and response parsing only append to it, and
	 * nothing here clears it.
	 */
	private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
	AlertDialogManager alert = new AlertDialogManager();
	public static int FRAG_CHECK = 0;
	public AlertDialog.Builder b;
	ProgressDialog pd;
	public static String SCREEN_NAME = "";
	RequestQueue reqQue;
	int[] location_icon;
	/**
	 * Parallel arrays: index i in each refers to the same deal, and all are reallocated at the
	 * length of each new response.
	 */
	public static String[] categoryListImage, categoryListNames, categoryListCost, categoryListDealUri, categoryListMerchant, categoryListButton, categoryListLocation, categoryListId, loc;
	Intent intent;
	ProgressBar progress;
	public Tracker tracker;
	public ConnectionDetector cd;
	public View rootView;
	Button viewdeal, go_home;
	public FragmentTransaction ft;
	public TextView page_header;
	TextView no_deals;
	LinearLayout no_deals_layout;
	/**
	 * Incremented once each time the no-argument EndlessScrollListener constructor runs.
	 */
	public int loadPage_COUNTER = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		cd = new ConnectionDetector(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same "ListView - " plus SCREEN_NAME string is sent as the event category, action and
		// label.
		tracker.send(MapBuilder.createEvent("ListView - "+SCREEN_NAME, "ListView - "+SCREEN_NAME, "ListView - "+SCREEN_NAME, null).build());
	}



	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "ListView - "+SCREEN_NAME); 
		easyTracker.send(MapBuilder.createAppView().build()); 
	}

	/**
	 * Left empty without calling super, so nothing is written into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{

	}
	
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		getActivity().getActionBar().setTitle(DalmedorHomeFragment.staticButtonNamePass);
		getActivity().getActionBar().show();

		// rootView survives view recreation, so the layout, listeners and loaded entries are built
		// only on the first call.
		if (rootView == null){
			rootView = inflater.inflate(R.layout.static_network_list_view, container, false);
			b = new AlertDialog.Builder(getActivity());

			no_deals = (TextView)rootView.findViewById(R.id.no_deals);
			no_deals.setVisibility(View.GONE);
			no_deals.setText("");
			go_home = (Button)rootView.findViewById(R.id.go_home);
			go_home.setText("Go Back");
			go_home.setVisibility(View.GONE);
			no_deals_layout = (LinearLayout)rootView.findViewById(R.id.no_deals_layout);
			no_deals_layout.setVisibility(View.GONE);
			
			go_home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AppController.manager.popBackStack();
				}
			});

			page_header = (TextView)rootView.findViewById(R.id.Pager_header);
			page_header.setText(DalmedorHomeFragment.staticButtonNamePass);

			// A transaction can be committed only once, so the item click below begins its own
			// fresh one.
			ft = AppController.manager.beginTransaction();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading...");
			viewdeal = (Button)rootView.findViewById(R.id.view_deal);

			reqQue = RequestManager.getRequestQueue();								// Volley

			mLvPicasa = (ListView)rootView.findViewById(R.id.static_list);
			
			Drawable draw = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar)rootView.findViewById(R.id.progressBar_new);
			progress.setProgressDrawable(draw);
			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));

			mAdapter = new StaticListAdapter(getActivity(), 0, mEntries);		// mEntries is ArrayList of PicasaEntry Objects
			mLvPicasa.setAdapter(mAdapter);
			// Creating the listener triggers the cache restore or the network load, so progress,
			// page_header, cd and mAdapter must already be set up above this line.
			mLvPicasa.setOnScrollListener(new EndlessScrollListener());

			// Set on item click listener for ListView
			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					// Fresh transaction per tap, because the one created in onCreateView may
					// already have been committed.
					ft = AppController.manager.beginTransaction();

					// FRAG_CHECK is set twice; 3 is the value left for MainActivity.
					MainActivity.FRAG_CHECK = 2;
					MainActivity.savedInst = false;
					MainActivity.FRAG_CHECK = 3;
					// The chosen deal reaches CategoryDetail_Fragment only through its static
					// fields, which are all assigned before the new fragment is created below.
					PicasaEntry e = mAdapter.getItem(position);
					IDPass = e.getDeal_id();
					CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
					CategoryDetail_Fragment.deal_uri	= e.getMerchant_name();
					CategoryDetail_Fragment.deal_name	= e.getDeal_name();
					CategoryDetail_Fragment.deal_image_location	= e.getThumbnailUrl();
					CategoryDetail_Fragment.previous_data_check = true;
					CategoryDetail_Fragment.finalURL(IDPass);
					CategoryDetail_Fragment.previous_data_check = true;
					// Pattern.matches must match the whole string, and LocationParser returns
					// exactly "Multiple Locations in CHD" for pipe-separated lists without "Across
					// India" (e.g. "Sector 17|Sector 35"). Appending "" turns a null location into
					// "null", so no exception is thrown.
					if(Pattern.matches("Multiple Locations in CHD", e.getLocation() + "")){
						CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
						CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
					} else {
						CategoryDetail_Fragment.TempLocation = e.getLocation();
						CategoryDetail_Fragment.MULTIPLE_LOCATION = false;
					}
					ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			});

		} else {
			// A View can have only one parent, so the kept rootView is detached from its old
			// container before being returned for reattachment.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks the view as torn down; a row tap sets savedInst back to false.
		MainActivity.savedInst = true;
	}

	/**
	 * Tracks how many times the list has grown, but its threshold branch is empty, so every load
	 * comes from the constructor.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		private int visibleThreshold = 5;
		private int currentPage = 0, previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
			loadPage_COUNTER++;
			// Cache path: when Trending and TrendingCheck are both true, entries are rebuilt from
			// keys suffixed 0..n-1 (for n = 3, dealName_0 to dealName_2) with no network call. The
			// raw stored location still passes through LocationParser.
			if(Trending==true && AppController.TrendingDealsPrefs.getBoolean("TrendingCheck", false)==true){
				int n = AppController.TrendingDealsPrefs.getInt("TrendingLength", 0);
				for(int i=0; i<n; i++){
					mEntries.add(new PicasaEntry("https://www.dealsapp.example/images/" + AppController.TrendingDealsPrefs.getString("imageURL_"+i, ""), rupeeSymbol + AppController.TrendingDealsPrefs.getString("dealCost_"+i, ""),  LocationParser(AppController.TrendingDealsPrefs.getString("dealLocation_"+i, "")),  AppController.TrendingDealsPrefs.getString("dealName_"+i, ""),
							AppController.TrendingDealsPrefs.getString("merchantName_"+i, ""),  AppController.TrendingDealsPrefs.getString("dealId_"+i, ""), AppController.TrendingDealsPrefs.getString("dealUri_"+i, ""), "", "", "", 1));
				}
				progress.setVisibility(View.GONE);
				page_header.setVisibility(View.VISIBLE);
			}
			else {
				// Offline: the whole list is replaced by NoConnection_Fragment and no request is
				// made.
				if(!cd.isConnectingToInternet()){
					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new NoConnection_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} else {
					// Clearing the prefs first also removes TrendingCheck, so the cache only
					// becomes usable again after a trending response rewrites it.
					AppController.TrendingDealsEditor.clear();
					AppController.TrendingDealsEditor.commit();
					loadPage();
				}
			}
		}

		public int getCurrentPage() {
			return currentPage;
		}

		/**
		 * This constructor only sets the threshold; it neither loads data nor increments
		 * loadPage_COUNTER.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only the first growth of totalItemCount counts. For example, with previousTotal 0
			// and 10 deals arriving, loading turns false, previousTotal becomes 10 and currentPage
			// becomes 1. Nothing sets loading back to true.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Example: 10 items, 4 visible and threshold 5 give 6 <= firstVisibleItem + 5, which
			// is true once the first visible row is 1 or more.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// Threshold reached; no further page is requested
			}
		}


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}

	private void loadPage(){
		progress.setVisibility(View.VISIBLE);
		// POST with no body parameters; the reply arrives as a raw string for the listeners below.
		StringRequest req = new StringRequest(Request.Method.POST, FinalURL, createMyReqSuccessListener(), createMyReqErrorListener());
		// 40-second initial timeout and one retry. With multiplier 1.0, Volley adds the current
		// timeout to itself, so the retry waits 80 seconds.
		req.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
		RequestManager.getRequestQueue().add(req);

	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The bare-array form is tried first. Any exception here, including one
					// partway through the loop, falls through to the object form, and entries
					// already appended for earlier indices stay in mEntries.
					JSONArray arr = new JSONArray(response);
					ResponseLength = arr.length();
					categoryListImage = new String[ResponseLength];
					categoryListNames = new String[ResponseLength];
					categoryListCost = new String[ResponseLength];
					categoryListDealUri = new String[ResponseLength];
					categoryListMerchant = new String[ResponseLength];
					categoryListLocation = new String[ResponseLength];
					location_icon = new int[ResponseLength]; 
					categoryListButton = new String[ResponseLength];
					categoryListId = new String[ResponseLength];
					loc = new String[ResponseLength];
					for(int i=0; i<ResponseLength; i++){
						JSONObject list = arr.getJSONObject(i);
						categoryListNames[i] = list.getString("dealName");
						categoryListImage[i] = list.getString("imageLocation");
						categoryListCost[i] = list.getString("initialPayment");
						categoryListMerchant[i] = list.getString("merchantName");
						categoryListLocation[i] = list.getString("locations");
						categoryListDealUri[i] = list.getString("dealUri");
						categoryListId[i] = list.getString("dealId");
						location_icon[i] = R.drawable.location;
						loc[i] = LocationParser(categoryListLocation[i]);
						// For trending lists each deal is also stored under index-suffixed keys.
						// TrendingLength is the full response length, and the editor commits once
						// per deal.
						if(Trending){
							AppController.TrendingDealsEditor.putString("dealName_"+i, categoryListNames[i]);
							AppController.TrendingDealsEditor.putString("imageURL_"+i, categoryListImage[i]);
							AppController.TrendingDealsEditor.putString("dealCost_"+i, categoryListCost[i]);
							AppController.TrendingDealsEditor.putString("merchantName_"+i, categoryListMerchant[i]);
							AppController.TrendingDealsEditor.putString("dealLocation_"+i, categoryListLocation[i]);
							AppController.TrendingDealsEditor.putString("dealId_"+i, categoryListId[i]);
							AppController.TrendingDealsEditor.putString("dealUri_"+i, categoryListDealUri[i]);
							AppController.TrendingDealsEditor.putBoolean("TrendingCheck", true);
							AppController.TrendingDealsEditor.putInt("TrendingLength", ResponseLength);
							AppController.TrendingDealsEditor.commit();
						}
						// The image path is joined to the CDN base and the cost gets the rupee
						// prefix before the entry is added.
						mEntries.add(new PicasaEntry("https://cdn.dealsapp.example/" + categoryListImage[i], rupeeSymbol + categoryListCost[i],  loc[i],  categoryListNames[i], categoryListMerchant[i],  categoryListId[i], categoryListDealUri[i], "" , "", "", 1));
					}

					pd.dismiss();
					progress.setVisibility(View.GONE);
					page_header.setVisibility(View.VISIBLE);
					// The adapter reads mEntries directly, so this call is what makes the new rows
					// visible.
					mAdapter.notifyDataSetChanged();


				} catch (Exception e) {
					try {
						// Second accepted format: an object whose "deals" array carries the same
						// per-deal keys.
						JSONObject o = new JSONObject(response);
						JSONArray arr = o.getJSONArray("deals");
						ResponseLength = arr.length();
						categoryListImage = new String[ResponseLength];
						categoryListNames = new String[ResponseLength];
						categoryListCost = new String[ResponseLength];
						categoryListDealUri = new String[ResponseLength];
						categoryListMerchant = new String[ResponseLength];
						categoryListLocation = new String[ResponseLength];
						location_icon = new int[ResponseLength]; 
						categoryListButton = new String[ResponseLength];
						categoryListId = new String[ResponseLength];
						loc = new String[ResponseLength];
						for(int i=0; i<ResponseLength; i++){
							JSONObject list = arr.getJSONObject(i);
							categoryListNames[i] = list.getString("dealName");
							categoryListImage[i] = list.getString("imageLocation");
							categoryListCost[i] = list.getString("initialPayment");
							categoryListMerchant[i] = list.getString("merchantName");
							categoryListLocation[i] = list.getString("locations");
							categoryListDealUri[i] = list.getString("dealUri");
							categoryListId[i] = list.getString("dealId");
							location_icon[i] = R.drawable.location;
							loc[i] = LocationParser(categoryListLocation[i]);
							if(Trending){
								AppController.TrendingDealsEditor.putString("dealName_"+i, categoryListNames[i]);
								AppController.TrendingDealsEditor.putString("imageURL_"+i, categoryListImage[i]);
								AppController.TrendingDealsEditor.putString("dealCost_"+i, categoryListCost[i]);
								AppController.TrendingDealsEditor.putString("merchantName_"+i, categoryListMerchant[i]);
								AppController.TrendingDealsEditor.putString("dealLocation_"+i, categoryListLocation[i]);
								AppController.TrendingDealsEditor.putString("dealId_"+i, categoryListId[i]);
								AppController.TrendingDealsEditor.putString("dealUri_"+i, categoryListDealUri[i]);
								AppController.TrendingDealsEditor.putBoolean("TrendingCheck", true);
								AppController.TrendingDealsEditor.putInt("TrendingLength", ResponseLength);
								AppController.TrendingDealsEditor.commit();
							}
							mEntries.add(new PicasaEntry("https://cdn.dealsapp.example/" + categoryListImage[i], rupeeSymbol + categoryListCost[i],  loc[i],  categoryListNames[i], categoryListMerchant[i],  categoryListId[i], categoryListDealUri[i], "" , "", "", 1));
						}

						pd.dismiss();
						progress.setVisibility(View.GONE);
						page_header.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();


					} catch (JSONException e1) {
						// Neither format parsed, so the timeout dialog is shown; OK there pops
						// this fragment off the back stack.
						e1.printStackTrace();
						mAdapter.notifyDataSetChanged();
						showErrorDialog();
					}
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {	
				// Reached when Volley gives up after its retry. The "Connection Error" panel and
				// the Go Back button (which pops the back stack) are shown in place of the list.
				no_deals.setVisibility(View.VISIBLE);
				no_deals.setText("Connection Error");
				go_home.setVisibility(View.VISIBLE);
				no_deals_layout.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * Hides the spinner and reuses the single builder b created in onCreateView to show the
	 * message.
	 */
	private void showErrorDialog() {
		progress.setVisibility(View.GONE);
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AppController.manager.popBackStack();
			}
		});
		b.show();
	}

	/**
	 * Rules, in order: null or empty gives "". Text containing "|" gives "Across India" if that
	 * phrase appears, else "Multiple Locations in CHD". Otherwise every "NA," is removed, e.g.
	 * "NA,Sector 17" becomes "Sector 17". For a null argument the first comparison is true and the
	 * null check then routes it to "".
	 */
	public static String LocationParser(String location){
		String deal_loc_str,deal_loc;
		if(location != "" && location != null){
			deal_loc_str = location;
		} else {
			deal_loc_str = "";
		}
		if(deal_loc_str.indexOf("|") >= 0){
			if(deal_loc_str.indexOf("Across India") >= 0){
				deal_loc = "Across India";
			} else {
				deal_loc_str.split("|");
				deal_loc = "Multiple Locations in CHD";
			}
		} else {

			if(deal_loc_str.indexOf("NA,") >= 0){
				String new_loc_str = deal_loc_str.replace("NA,", "");
				deal_loc = new_loc_str;
			} else {
				deal_loc = deal_loc_str;
			}
		}

		return deal_loc;
	}

	/**
	 * Sets the URL that loadPage posts to; call it before this fragment's view is created.
	 */
	public static void ListURL(String url) {
		FinalURL = url;
	}
}
