/*
 * Shows a list of deals, fetched from a server or rebuilt from a preferences cache, and opens a
 * detail screen when a row is tapped. onCreateView builds the view once and attaches an
 * EndlessScrollListener, whose constructor starts the load. That load uses cached trending deals
 * when Trending is set and the cache flag is on, shows a no-connection screen when offline, or
 * otherwise posts to FinalURL through loadPage. The success listener parses the JSON into parallel
 * static arrays and PicasaEntry rows, can write trending rows back to the cache, and refreshes the
 * adapter. Static fields such as FinalURL, Trending and SCREEN_NAME must be set before the
 * fragment is shown.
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

public class SuperDealsFragment extends SherlockFragment implements  ConstantVariables {

	/**
	 * loc holds the LocationParser result for each raw location in categoryListLocation.
	 */
	public static String[] categoryListNames, loc;
	public static String categoryID="";
	/**
	 * Parallel arrays reallocated on each response with ResponseLength slots; index i in every
	 * array describes the same deal.
	 */
	public static String[] categoryListImage, categoryListCost, categoryListMerchant, 

	categoryListLocation, categoryListButton, categoryListId, categoryListDealUri ;

	public static String rupeeSymbol = "\u20B9";

	/**
	 * Id of the last tapped deal, passed to CategoryDetail_Fragment.finalURL.
	 */
	public static String IDPass="";
	/**
	 * Number of deals in the last parsed array; it sizes every category array.
	 */
	public static int ResponseLength = 0; 
	public static String PAGE_TITLE = "";
	/**
	 * When true, fetched deals are cached in TrendingDealsPrefs, and a later listener can rebuild
	 * the list from that cache without a request.
	 */
	public static boolean Trending = false;
	/**
	 * Endpoint that loadPage posts to; it is set through ListURL before the view is created.
	 */
	public  static String FinalURL = "";
	public static int FRAG_CHECK =0;
	/**
	 * Suffix for the analytics screen and event names sent in onStart and onResume.
	 */
	public static String SCREEN_NAME="";
	AlertDialogManager alert = new AlertDialogManager();

	public View rootView;

	/**
	 * Backing list shared with the adapter; rows are only appended, and the adapter is refreshed
	 * with notifyDataSetChanged.
	 */
	private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
	TextView no_deals;
	ProgressBar progress;
	private StaticListAdapter mAdapter;
	private ListView mLvPicasa;
	public Tracker tracker;

	// Connection detector class
	public ConnectionDetector cd ;

	public TextView page_header ;
	Button go_home;
	public FragmentTransaction ft;
	LinearLayout no_deals_layout;
	Intent intent;

	int[] location_icon;
	ProgressDialog pd;
	Button viewdeal;
	
	RequestQueue reqQue;

	/**
	 * Counts how many times the no-argument EndlessScrollListener constructor has run, which is
	 * once per load attempt.
	 */
	public int loadPage_COUNTER = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = EasyTracker.getInstance(getActivity());
		cd = new ConnectionDetector(getActivity());
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// Sends an event whose category, action and label are all the screen-specific name.
		tracker.send(MapBuilder
				.createEvent("ListView - "+SCREEN_NAME,
						"ListView - "+SCREEN_NAME,
						"ListView - "+SCREEN_NAME,
						null).build());
	}
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// The &cd field sets the screen name that the following app view hit is reported under.
		tracker.set("&cd", "ListView - "+SCREEN_NAME);
		tracker.send(MapBuilder.createAppView().build());
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 	

		getActivity().getActionBar().setTitle(DalmedorHomeFragment.staticButtonNamePass);
		getActivity().getActionBar().show();

		// The inflated view is kept when the view is recreated, so the listeners and the first
		// load run only once. A reused view is detached from its old parent before being returned,
		// because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.static_network_list_view,
					container, false);

			// Builder kept for showErrorDialog.
			b = new AlertDialog.Builder(getActivity());
			no_deals = (TextView)rootView.findViewById(R.id.no_deals);
			no_deals.setVisibility(View.GONE);
			no_deals.setText("");
			go_home = (Button)rootView.findViewById(R.id.go_home);
			go_home.setText("Go Back");
			go_home.setVisibility(View.GONE);
			no_deals_layout=(LinearLayout)rootView.findViewById(R.id.no_deals_layout);
			no_deals_layout.setVisibility(View.GONE);


			go_home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					AppController.manager.popBackStack();

				}
			});

			page_header = (TextView)rootView.findViewById(R.id.Pager_header);
			page_header.setText(DalmedorHomeFragment.staticButtonNamePass);
			ft = AppController.manager.beginTransaction();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Loading...");
			viewdeal = (Button)rootView.findViewById(R.id.view_deal);
			
			reqQue = RequestManager.getRequestQueue();
			//Listing all Products under selected categories
			mLvPicasa = (ListView)rootView.findViewById(R.id.static_list);

			Drawable draw=getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress.setProgressDrawable(draw);

			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources().
					getDrawable(R.drawable.loader));


			// Adapter over mEntries, so rows appended by the load listeners appear after
			// notifyDataSetChanged.
			mAdapter = new StaticListAdapter(getActivity(), 0, mEntries);

			mLvPicasa.setAdapter(mAdapter);
			// Constructing this listener starts the first load, so the adapter, progress bar and
			// header must already be set up.
			mLvPicasa.setOnScrollListener(new EndlessScrollListener());


			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,final View view, int position, long id
						) {

					// A transaction can be committed only once, so each tap begins its own.
					ft = AppController.manager.beginTransaction();
					MainActivity.FRAG_CHECK=2;
					MainActivity.savedInst=false;
					MainActivity.FRAG_CHECK=3;


					PicasaEntry e = (PicasaEntry) mAdapter.getItem(position);


					// The detail fragment reads these static fields, so they must be set before it
					// is created and before finalURL is called with the id.
					IDPass= e.getDeal_id();
					CategoryDetail_Fragment.SCREEN_NAME= e.getDeal_uri();
					CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
					CategoryDetail_Fragment.deal_name = e.getDeal_name();
					CategoryDetail_Fragment.deal_image_location = e.getThumbnailUrl();
					CategoryDetail_Fragment.previous_data_check=true;

					CategoryDetail_Fragment.finalURL(IDPass);

					CategoryDetail_Fragment.previous_data_check=true;
					// Pattern.matches needs the whole location to equal this text, which
					// LocationParser returns for pipe-separated locations that lack Across India;
					// such deals get a placeholder location and the multiple-location flag.
					if (Pattern.matches("Multiple Locations in CHD", ""+e.getLocation())) {
						CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
						CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
					}

					else{
						CategoryDetail_Fragment.TempLocation = e.getLocation();
						CategoryDetail_Fragment.MULTIPLE_LOCATION=false;
					}
					

					// Replacing content_frame and adding to the back stack lets Back return to
					// this list; commitAllowingStateLoss lets the commit run even after state has
					// been saved.
					ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}

			});


		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Flag read by MainActivity; a tap on a deal sets it false before navigating away.
		MainActivity.savedInst=true;
	}

	/**
	 * Scroll listener whose no-argument constructor also performs the first load of the list.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// how many entries earlier to start loading next page
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first scroll callback with rows records their count: with 20 rows,
		 * previousTotal becomes 20 and currentPage becomes 1.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {
			loadPage_COUNTER++;
			// Cached rows are used only for a trending list whose cache flag was set by an earlier
			// successful fetch; TrendingLength gives how many indexed keys to read.
			if(Trending && AppController.TrendingDealsPrefs.getBoolean("TrendingCheck",false)){
				int n = AppController.TrendingDealsPrefs.getInt("TrendingLength", 0);
				for (int i = 0; i < n; i++) {


					// The cached location is the raw string, so it is parsed here the same way as
					// fresh data.
					mEntries.add(new PicasaEntry
							("https://www.dealsite.example/images/"+AppController.TrendingDealsPrefs.getString("imageURL_"+i, ""), 
									rupeeSymbol+AppController.TrendingDealsPrefs.getString("dealCost_"+i,""), 
									LocationParser(AppController.TrendingDealsPrefs.getString("dealLocation_"+i, "")),
									AppController.TrendingDealsPrefs.getString("dealName_"+i, ""), 
									AppController.TrendingDealsPrefs.getString("merchantName_"+i, ""),
									AppController.TrendingDealsPrefs.getString("dealId_"+i, ""),
									AppController.TrendingDealsPrefs.getString("dealUri_"+i, ""),
									"","","",1));
				}
				progress.setVisibility(View.GONE);
				page_header.setVisibility(View.VISIBLE);
			}
			
			 else if (!cd.isConnectingToInternet()) {
				
				// Internet Connection is not present
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();				
			}
			else {
				
			
				// Clearing the cache before fetching means a failed or empty fetch leaves
				// TrendingCheck false, so the next trending load goes to the network again.
				AppController.TrendingDealsEditor.clear();
				AppController.TrendingDealsEditor.commit();
				loadPage();
			}
		}

		/**
		 * This constructor only sets the threshold; it starts no load and does not increment
		 * loadPage_COUNTER.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (loading) {			
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			// True when the last row is within visibleThreshold rows of the screen: with 30 rows,
			// 10 visible and a threshold of 5, it holds once firstVisibleItem reaches 15.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				// next page loading is not implemented
				int i = firstVisibleItem + visibleItemCount;
			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public int getCurrentPage() {
			return currentPage;
		}
	}
	private void loadPage(){

		// The progress bar stays visible until one of the response listeners hides it.
		progress.setVisibility(View.VISIBLE);
		
		StringRequest req = new StringRequest(Request.Method.POST, FinalURL, createMyReqSuccessListener(), createMyReqErrorListener());
		
		// A 40000 ms timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		req.setRetryPolicy(
				new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.getRequestQueue().add(req);
	}
	
	private Response.Listener<String> createMyReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

					JSONObject deals = new JSONObject(response);
					
					
					// A successful reply is a JSON object with a deals array; a missing key throws
					// and falls into the catch below, which tries an obj array instead.
					JSONArray deal_array = deals.getJSONArray("deals");
					// An empty array shows the no-deals message instead of rows.
					if(deal_array.length()!=0){
						
						ResponseLength = deal_array.length();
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
						
						
						// Each deal needs all seven string fields. getString throws on a missing
						// one and sends control to the catch, and rows appended before the throw
						// stay in mEntries.
						for (int i = 0; i < ResponseLength; i++) {
							JSONObject list = deal_array.getJSONObject(i);
							categoryListNames[i] = list.getString("dealName");
							categoryListImage[i] = list.getString("imageLocation");
							categoryListCost[i] = list.getString("initialPayment");
							categoryListMerchant[i] = list.getString("merchantName");
							categoryListLocation[i] = list.getString("locations");
							categoryListDealUri[i] = list.getString("dealUri");
							categoryListId[i] = list.getString("dealId");
							location_icon[i] = R.drawable.location;
							loc[i] = LocationParser(categoryListLocation[i]);
							
							// The cache keys carry the row index; TrendingCheck and TrendingLength
							// are written with each row, so a later load reads all ResponseLength
							// rows.
							if(Trending){
								AppController.TrendingDealsEditor.putString("dealName_"+i, categoryListNames[i]);
								AppController.TrendingDealsEditor.putString("imageURL_"+i, categoryListImage[i]);
								AppController.TrendingDealsEditor.putString("dealCost_"+i, categoryListCost[i]);
								AppController.TrendingDealsEditor.putString("merchantName_"+i, categoryListMerchant[i]);
								AppController.TrendingDealsEditor.putString("dealLocation_"+i, categoryListLocation[i]);
								AppController.TrendingDealsEditor.putString("dealId_"+i, categoryListId[i]);			
								AppController.TrendingDealsEditor.putString("dealUri_"+i, categoryListDealUri[i]);
								AppController.TrendingDealsEditor.putBoolean("TrendingCheck",true);
								AppController.TrendingDealsEditor.putInt("TrendingLength",ResponseLength);
								AppController.TrendingDealsEditor.commit();
							}

							// The image path gets the image host prefix and the cost gets
							// rupeeSymbol.
							mEntries.add(new PicasaEntry("https://cdn.dealsite.example/"+ categoryListImage[i],
									rupeeSymbol+categoryListCost[i],loc[i],
									categoryListNames[i],categoryListMerchant[i],
									categoryListId[i],categoryListDealUri[i],"","","",1));

						}		

					}

					else{
						no_deals.setVisibility(View.VISIBLE);
						no_deals_layout.setVisibility(View.VISIBLE);
						go_home.setVisibility(View.VISIBLE);
						no_deals.setText("No Deals Found");
						go_home.setText("Go Back");
					}

					// Runs for both a filled and an empty deals array, so the loader is hidden in
					// either case.
					pd.dismiss();

					progress.setVisibility(View.GONE);
					page_header.setVisibility(View.VISIBLE);

					mAdapter.notifyDataSetChanged();

				}

				catch(Exception e){
					e.printStackTrace();	
					try{
						JSONObject o = new JSONObject(response);
						
						JSONArray arr1 = o.getJSONArray("obj");
						ResponseLength = arr1.length();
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
						
						
						for (int i = 0; i < ResponseLength; i++) {
							JSONObject list = arr1.getJSONObject(i);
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
								AppController.TrendingDealsEditor.putBoolean("TrendingCheck",true);
								AppController.TrendingDealsEditor.putInt("TrendingLength",ResponseLength);
								AppController.TrendingDealsEditor.commit();
							}

							mEntries.add(new PicasaEntry("https://cdn.dealsite.example/"+ categoryListImage[i],
									rupeeSymbol+categoryListCost[i],loc[i],
									categoryListNames[i],categoryListMerchant[i],
									categoryListId[i],categoryListDealUri[i],"","","",1));
							
						}

						pd.dismiss();

						progress.setVisibility(View.GONE);
						page_header.setVisibility(View.VISIBLE);

						mAdapter.notifyDataSetChanged();

					}catch(JSONException je){
						je.printStackTrace();
						progress.setVisibility(View.GONE);
						page_header.setVisibility(View.VISIBLE);
						no_deals.setVisibility(View.VISIBLE);
						no_deals_layout.setVisibility(View.VISIBLE);
						go_home.setVisibility(View.VISIBLE);
						no_deals.setText("No Deals Found");
						mAdapter.notifyDataSetChanged();
					}


				}
        
            }
        };
    }

	/**
	 * Volley calls this when the request fails after its retries, for example on a timeout or an
	 * HTTP error status; the error message is shown in place of the list.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	progress.setVisibility(View.GONE);
            	no_deals.setVisibility(View.VISIBLE);
            	no_deals.setText("Connection Error");
            	go_home.setVisibility(View.VISIBLE);
            	no_deals_layout.setVisibility(View.VISIBLE);
            	
            }
        };
    }

	
	/**
	 * Created in onCreateView; showErrorDialog needs it to be set.
	 */
	public AlertDialog.Builder b;
	/**
	 * Shows a timeout dialog whose OK button pops the back stack.
	 */
	private void showErrorDialog(){

		progress.setVisibility(View.GONE);
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				AppController.manager.popBackStack();
			}
		});

		b.show();
	}

	/**
	 * Reduces a raw location string to display text. A pipe means several places: the result is
	 * Across India if that phrase appears anywhere, and Multiple Locations in CHD otherwise.
	 * Without a pipe, every NA, is removed. For example, Delhi|Across India gives Across India,
	 * Sector 17|Sector 35 gives the multiple text, NA,Sector 17 gives Sector 17, and null gives an
	 * empty string.
	 */
	public static String LocationParser(String location){

		String deal_loc="",deal_loc_str="";

		if(location!="" && location!= null)
			deal_loc_str = location;

		if(deal_loc_str.indexOf("|")>=0){
			if(deal_loc_str.indexOf("Across India")>=0)
			{
				deal_loc="Across India";
			}
			else{
				String[] split_loc = deal_loc_str.split("|");
				deal_loc="Multiple Locations in CHD";
			}
		}				
		else{
			if (deal_loc_str.indexOf("NA,")>=0) {

				String new_loc_str = deal_loc_str.replace("NA,", "");
				deal_loc = new_loc_str;
			}
			else
				deal_loc=deal_loc_str;
		}

		return deal_loc;
	}
	/**
	 * Must be called before the view is created, because the first load starts there and reads
	 * FinalURL.
	 */
	public static void ListURL(String url){
		FinalURL = url;
	}

}
