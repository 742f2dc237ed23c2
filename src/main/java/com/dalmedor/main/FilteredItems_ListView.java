/*
 * Shows a paged list of deals for one category, fetched from the deal API with Volley, plus a
 * horizontal strip of the selected filter names. onCreateView builds the views once and keeps them
 * in rootView. Installing EndlessScrollListener runs its constructor, which issues the first
 * loadPage call, and later scroll positions request further pages. StringReqSuccessListener parses
 * each page and appends a header row and one row per deal to mEntries. Many static fields (flags,
 * page counters, category ids, parsed filter arrays) hold state shared by every instance and read
 * by the request and response code.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.FilteredItemsAdapter;
import com.dalmedor.adapters.ShowFilterAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.FilteredItemsEntry;
import com.dalmedor.data.ShowFilterEntry;
import com.dalmedor.tdnew.R;
import com.dalmedor.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredItems_ListView extends SherlockFragment implements ConstantVariables{
	
/****************************************************************Declarations****************************************************************/
	
	
	Cache cache;
	Cache.Entry entry;
	Intent intent;
	RequestQueue requestQueue;
	public EasyTracker easyTracker;
	public Tracker tracker;
	Context context;
	public View rootView;
	public ImageView filter, more_filters;
	/**
	 * sectionPosition counts pages appended so far and rises by one after each parsed page.
	 * listPosition is the running row index across all rows, header rows included.
	 */
	public int sectionPosition = 0, listPosition = 0;
	public String fragmentID, activityID;
	
////////////////////////// HEADER VIEWS/////////////////////////	
	public NetworkImageView headerIcon;
/////////////////////////// HEADER VIEWS///////////////////////
	
//////////////////////////// DALMEDOR HOME VIEWS //////////////
	
	
	
	public HorizontalListView filterItemsShow_Lv;
//////////////////////////// DALMEDOR HOME VIEWS END //////////////	
	
	
	

//////////////////////// COMMON VIEWS ////////////////////////////
	
	
	ProgressBar progress, progress_Big, new_progress_big;
	Button viewdeal;
	/**
	 * Static switches read by loadPage. method_check true sends a POST with filter parameters, and
	 * false sends a GET. type_check 0 or 2 rebuilds the URL from a category id, and only those two
	 * types are parsed on response. all_filters and merchant_filters choose which POST parameters
	 * go out.
	 */
	public static boolean method_check = true;
	public static int type_check = 2;
	public static boolean all_filters = false;
	public static boolean merchant_filters = false;
	
	
	
//////////////////////// COMMON VIEWS ////////////////////////////	
	
	
//////////////////////// Fragments/////////////////////////////
	
	public FragmentTransaction ft;
	public static int FRAG_CHECK = 0;
	
//////////////////////// Fragments/////////////////////////////

	
//////////////////////// Server Variables/////////////////////////////	
	
	
	public static String imagesURL = "images/";
	public static String dealAPI = "dealapi/";
	public static String BaseURL = "https://www.shop.example/";
	public static String TDApiKey = "YOUR_API_KEY/";
	public static String index = "index/";
	public static String getFilter = "getdealfilters/";
	/**
	 * Computed once when the class is initialised, so later changes to BaseURL or getFilter do not
	 * change filterURL.
	 */
	public static String filterURL = BaseURL + dealAPI + getFilter;
	/**
	 * entries is the page size placed in every list URL. page_new is the page number for the next
	 * request. page_store holds the last nextPage value, and 0 there stops onScroll from loading
	 * more.
	 */
	public static int entries = 10;	
	public static int next_page = 0;	
	public static int page_store = 1, page_new = 1;	
	public static String categoryID = "";	
	public static String RealCategoryID;
	public static String[] categoryListImage;
	public static String[] categoryListCost;
	public static String[] categoryListNames;
	public static String[] categoryListMerchant;
	public static String[] categoryListLocation;
	public static String[] categoryListButton;
	int[] location_icon;
	public static String[] categoryListId;
	public static String[] categoryListUri;
	public static String[] loc;
	public static String[] filterHeaderName;
	public static int filterHeaderlength = 0;
	/**
	 * Filled by the filter response: filterNamelength[i] is the item count of group i, and
	 * filterId and filterName are indexed [group][item].
	 */
	public static int[] filterNamelength	;
	public static String[][] filterId,filterName;
	public static boolean[] viewCheck;
	public static String totalDeals="";
	public static String rupeeSymbol="\u20B9";
/////////////////////// Server Variables/////////////////////////////	

	
//////////////////////// Dialog/////////////////////////////	
	
	
	ProgressDialog pd;
	CustomProgressDialog pd123;
/////////////////////// Dialog/////////////////////////////	
	
	
	
//////////////////////// Extras /////////////////////////////
	RequestQueue queue;
	public static String keyword = "";
	public static String LIST_TITLE = "";
	public static int indexPass=0;
	public static boolean cacheCheck = false;
	public static String IDPass = "";
	public static String indexURL = "";
	public static String FILTER_CAT_ID = "";
	/**
	 * Raised by the EndlessScrollListener constructor. When it is 1 and method_check is false, the
	 * response adds a title row once and then raises it to 2, so the title is not repeated.
	 */
	public int loadPage_COUNTER;
	int count = 0;
	// Range of the deals shown in the current page header
	int pageLower = 1;
	int pageHigher = 0;
////////////////////////// Extras//////////////////////////////
	
	
	
/****************************************************************Cardview****************************************************************/
	
	private ListView mLvPicasa;
	private FilteredItemsAdapter mAdapter;
	/**
	 * Backing list of mAdapter. Page responses append to it and then call notifyDataSetChanged.
	 */
	private ArrayList<FilteredItemsEntry> mEntries = new ArrayList<>();
	/**
	 * Backing list of mShowFilterAdapter. It is filled from filter_listName when the view is first
	 * built.
	 */
	private ArrayList<ShowFilterEntry> filterList = new ArrayList<ShowFilterEntry>();
	private ShowFilterAdapter mShowFilterAdapter;
	public static FilteredItemsEntry ent;
	Toast tt;
	
	

	public FilteredItems_ListView() {
		
	}
	
	
    
/****************************************************************Fragment Overriden Methods****************************************************************/	

    
    // Fragment Initial
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
    	
    	// context and the tracker are kept for the response callbacks and dialogs, which run after
    	// onCreate; showErrorDialog builds its AlertDialog from context.
    	tracker = EasyTracker.getInstance(getActivity());
		context = getActivity();
		fragmentID = this.getClass().getSimpleName();
		activityID = getActivity().getClass().getSimpleName();
	    
	}
    
    // Start Google Analytics
    
	@Override
    public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets the screen-name parameter "&cd" before sending the app-view hit, so the hit is
		// recorded under this screen.
		easyTracker.set("&cd", "Filtered ListView");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	
	
	// Resume Google Analytics
	
	@Override
	public void onResume() {
		super.onResume();
	    // Sends one analytics event on every resume, so returning to this screen from the back
	    // stack counts again.
	    tracker.send(MapBuilder.createEvent("Filtered ListView","Filtered ListView","Filtered ListView",null).build());
	}
	
	
	// Create Fragment
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getActivity().getActionBar().show();
		// Starts a transaction on the shared manager. The click handler below replaces it with a
		// fresh one before use.
		ft = AppController.manager.beginTransaction(); 
		
////////////////////////////////////////** Initializations **////////////////////////////////////////		
		
		// Common Code
    
		if (rootView == null){
			
			rootView = inflater.inflate(R.layout.act__network_list_view, container, false);
			
			headerIcon = (NetworkImageView) rootView.findViewById(R.id.header_icon);
			headerIcon.setVisibility(View.GONE);
			
			// A freshly built view always starts in POST mode with type 2, so the first load uses
			// the CAT_ID stored in preferences.
			method_check = true;
			type_check = 2; 
			
			filterItemsShow_Lv = (HorizontalListView) rootView.findViewById(R.id.horizontal_lv);
			filterItemsShow_Lv.setVisibility(View.VISIBLE);
			
			more_filters = (ImageView) rootView.findViewById(R.id.more_filters);
			more_filters.setVisibility(View.VISIBLE);
			
			filter = (ImageView) rootView.findViewById(R.id.filter);
			filter.setVisibility(View.VISIBLE);
			// The filter icon acts as a back button and pops the back stack.
			filter.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		    	   AppController.manager.popBackStack();
	            }
	        });
	        
			
			//////////////////////// Progress Bar /////////////////////////////
	    
			Drawable draw = getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress_Big = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
			new_progress_big = (ProgressBar) rootView.findViewById(R.id.new_progress_big);
			Drawable new_draw_big = getResources().getDrawable(R.drawable.loader);
			new_progress_big.setProgressDrawable(new_draw_big);
			// new_progress_big is the loader shown while the first page is requested. loadPage
			// hides it as soon as the request is queued.
			new_progress_big.setVisibility(View.VISIBLE);
			new_progress_big.setBackgroundColor(Color.WHITE);
			new_progress_big.setIndeterminate(true);
			new_progress_big.setIndeterminateDrawable( getActivity().getResources().getDrawable(R.drawable.loader));
			progress.setProgressDrawable(draw);
			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable( getActivity().getResources().getDrawable(R.drawable.loader_small));
			progress_Big.setProgressDrawable(draw_big);
			progress_Big.setVisibility(View.GONE);
			progress_Big.setBackgroundColor(Color.WHITE);
			progress_Big.setIndeterminate(true);
			progress_Big.setIndeterminateDrawable( getActivity().getResources().getDrawable(R.drawable.loader));
			
			viewdeal = (Button) rootView.findViewById(R.id.view_deal);
			// Paging restarts from page 1 for a newly built view. next_page is reset here but not
			// read elsewhere in this class.
			next_page = 0;
			
			page_new = 1;
			

			queue = RequestManager.getRequestQueue();
			
			cache = AppController.getInstance().getRequestQueue().getCache();
			
		       mLvPicasa = (ListView) rootView.findViewById(R.id.lv_picasa);
		       mLvPicasa.setVisibility(View.VISIBLE);
		       mAdapter = new FilteredItemsAdapter(getActivity(), 0, mEntries);
		       
		       mShowFilterAdapter = new ShowFilterAdapter(getActivity(), 0, filterList);
		      
		       // The listener's constructor issues the first request immediately, so mAdapter, the
		       // progress bars and filter must already be assigned at this point, because loadPage
		       // and loadFilters touch them.
		       mLvPicasa.setOnScrollListener(new EndlessScrollListener());
		       
		       
        // Copies each name in filter_listName into filterList as a ShowFilterEntry, in order,
        // before the adapter is attached.
        for (int i = 0; i < filter_listName.size(); i++) {
        	
        	filterList.add(new ShowFilterEntry (filter_listName.get(i)));
        	
        }
        filterItemsShow_Lv.setAdapter(mShowFilterAdapter);
		       mLvPicasa.setAdapter(mAdapter);
		       
		       mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	
		                // Passes the chosen row's data to CategoryDetail_Fragment through its
		                // static fields before it is shown. The detail screen is opened only when
		                // CategoryDetail_Fragment.finalURL(IDPass) returns true.
		                Fragment f1= new CategoryDetail_Fragment();
		                ft = AppController.manager.beginTransaction();
		                MainActivity.FRAG_CHECK = 3;
		                MainActivity.savedInst = false;
		                FilteredItemsEntry e = (FilteredItemsEntry) mAdapter.getItem(position);
		                IDPass = e.getDeal_id();
		                CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
		                CategoryDetail_Fragment.deal_name = e.getDeal_name();
		                CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
		                CategoryDetail_Fragment.deal_initialPayment = e.getCost();
		                CategoryDetail_Fragment.MasterImage = e.getThumbnailUrl();
		                CategoryDetail_Fragment.TempLocation = e.getLocation();
		                CategoryDetail_Fragment.previous_data_check = true;
		                if (CategoryDetail_Fragment.finalURL(IDPass)){
		                ft.replace(R.id.content_frame, f1);
		                ft.addToBackStack(null);
		                // commitAllowingStateLoss lets the replace go through even after the
		                // activity has saved its state. In that case the transaction is lost if
		                // the state is restored.
		                ft.commitAllowingStateLoss();
		                } 
		            }
		        });
		       

			progress_Big.setVisibility(View.GONE);
			new_progress_big.setVisibility(View.VISIBLE);
				
				
	       }
	    
	else {
	    	
	    	// Both branches detach rootView the same way, whatever type_check is.
	    	if (type_check == 2) {
	    		
	    		((ViewGroup)rootView.getParent()).removeView(rootView);
	    		
	    	}
	    	
	    	else {
	    		
	    		((ViewGroup)rootView.getParent()).removeView(rootView);
	    		
	    	}
	    	
	    }
return rootView;
	}
	

	
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView(); 
		// Every path through this method leaves MainActivity.savedInst set to true.
		MainActivity.savedInst = true;
		if (DalmedorHomeFragment.categoryIDPass != null && DalmedorHomeFragment.categoryIDPass != "") MainActivity.savedInst = true; 
		       
		if (type_check == 2) {
			MainActivity.savedInst = true;
		}
		else MainActivity.savedInst = true;

	}
	
	
	
	/**
	 * Requests the filter groups for the current category. It uses categoryIDPass when that is set
	 * and not empty, and falls back to RealCategoryID otherwise. The 40000 ms initial timeout
	 * matches loadPage.
	 */
	private void loadFilters () {
		
		filter.setVisibility(View.VISIBLE);
		String finalFilterURL; 
		
			if (DalmedorHomeFragment.categoryIDPass != null && !"".equals(DalmedorHomeFragment.categoryIDPass)) finalFilterURL = filterURL + DalmedorHomeFragment.categoryIDPass;
			else finalFilterURL = filterURL + RealCategoryID; 
		
		
		
		com.android.volley.toolbox.StringRequest strReqfilt = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,
				finalFilterURL, StringReqSuccessListenerFilter(),
				myStringReqErrorListenerFilter());
		strReqfilt.setRetryPolicy(new DefaultRetryPolicy(
				40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.getRequestQueue().add(strReqfilt);
	}
	
	
	private Response.Listener<String> StringReqSuccessListenerFilter() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A body that is exactly the JSON text "" means the category has no filters. The
				// filter icon is then hidden and nothing is parsed.
				if(response.equals("\"\"")) {
					
					
		    		 filter.setVisibility(View.GONE);
		    		 return;
		    		
		    	 }
				else {
					filter.setVisibility(View.VISIBLE);
					
				// The temporary arrays hold up to 50 groups. The static result arrays are sized
				// 100 by 100, so at most 100 items per group fit.
				JSONArray[] filterIdArray = new JSONArray[50];
				JSONArray[] filterNameArray = new JSONArray[50];
				
				try {
					JSONArray filt = new JSONArray(response);
					
					filterHeaderlength = filt.length();
					filterHeaderName = new String[response.length()];
					filterNamelength = new int[100];
					filterId = new String[100][100];
					filterName = new String[100][100];
					
					for(int i=0; i<filt.length(); i++) {
						
						JSONObject get_json = filt.getJSONObject(i);
						filterHeaderName[i] = get_json.getString("name");
						filterIdArray[i] = get_json.getJSONArray("filterId");
						filterNameArray[i] = get_json.getJSONArray("filterName");
						// Names are read at the same indices as ids, so each group's filterName
						// array must have at least as many entries as its filterId array.
						filterNamelength[i] = get_json.getJSONArray("filterId").length();
						
						
							for (int ii=0; ii<filterIdArray[i].length(); ii++){
								
								filterId[i][ii] = filterIdArray[i].getString(ii);
								filterName[i][ii] = filterNameArray[i].getString(ii);
								
								
							}
					}
					
					
					// The small progress bar is cleared only when the whole response parses. On a
					// JSONException it keeps its state.
					progress.setVisibility(View.GONE);
				} catch (JSONException e) { e.printStackTrace(); }
				}
			}
		};
	}
private Response.ErrorListener myStringReqErrorListenerFilter() {
		
		// A failed filter request changes nothing on screen, and the filter icon keeps its current
		// visibility.
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
	}

	


	
	/**
	 * Stores the given URL in the static indexURL; no other part of this class reads it.
	 */
	public static void finalURL(String url) {
		indexURL = url;
	}
	
	public void loadPage(String url, final boolean method, final int type) {
		// The city comes from login preferences and falls back to "1" when none is stored.
		String city_id = AppController.LoginPreferences.getString("td_area_id", "1");
		String finalURL = BaseURL + dealAPI + index + TDApiKey + entries + "/" + page_new + "/" + DalmedorHomeFragment.categoryIDPass;
		
		// Types 0 and 2 ignore the url argument and build a category listing URL, e.g. with
		// entries 10 and page_new 1: BaseURL + "dealapi/index/" + key + "10/1/" + category +
		// "/test/dalmedor/non-master?td_city=" + city. Any other type keeps the search URL passed
		// in.
		if(type == 0) {
			if (DalmedorHomeFragment.categoryIDPass != null && !"".equals(DalmedorHomeFragment.categoryIDPass)) url = BaseURL + dealAPI + index + TDApiKey + entries + "/" + page_new + "/" + DalmedorHomeFragment.categoryIDPass + "/test/dalmedor/non-master?td_city=" + city_id;
			else {
				finalURL = BaseURL + dealAPI + index + TDApiKey + entries + "/" + page_new + "/" + RealCategoryID + "/test/dalmedor/non-master?td_city=" + city_id; 
				url = BaseURL+dealAPI+index+TDApiKey + entries + "/" + page_new + "/" + RealCategoryID + "/test/dalmedor/non-master?td_city=" + city_id;
			}
		}
		else if (type == 2) {
			url = BaseURL + dealAPI + index + TDApiKey + entries + "/" + page_new + "/" + AppController.SharedPref.getString("CAT_ID", "default") + "/test/dalmedor/non-master?td_city=" + city_id;
		}
	
		
		com.android.volley.toolbox.StringRequest strReq;
		
		// method selects the HTTP verb. POST sends the body built by getParams, and GET sends only
		// the URL.
		if (method) {
			 strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
						url, StringReqSuccessListener(), myStringReqErrorListener()){
					
					@Override
				    protected Map<String, String> getParams() throws AuthFailureError {
				        Map<String, String> MyData = new HashMap<String, String>();
				        String[] arr = AppController.POST_CART.split(",");
				         String filter_post_method = "";
				        // With only merchant_filters set, the values come from NEW_POST_CART under
				        // td_selectMerchant. That branch falls through to the shared return below.
				        if (all_filters && !merchant_filters) {
				        	String[] arr1 = AppController.POST_CART.split(",");
				        	filter_post_method = "td_selectAllDiscountType";
				        	for (int k = 0; k < arr1.length; k++) {
				        		
				        		MyData.put(filter_post_method + "[" + k + "]", arr1[k]);
				        	}
				        	return MyData;
				        }
				        
				        else if (!all_filters && merchant_filters) {
				        	String[] arr1 = AppController.NEW_POST_CART.split(",");
				        	filter_post_method = "td_selectMerchant";
				        	for (int k = 0; k < arr1.length; k++) {
				        		
				        		MyData.put(filter_post_method + "[" + k + "]", arr1[k]);
				        	}
				        }
				        
				    else if (all_filters && merchant_filters) {
				        
				        	// With both flags set, the split arrays only give the counts. The
				        	// values are read by index from all_filter_list and other_filter_list,
				        	// so those lists must be at least as long as the splits.
				        	String[] arr1 = AppController.POST_CART.split(",");
				        	for (int i = 0; i< arr1.length; i++) {
				        		MyData.put("td_selectAllDiscountType" + "[" + i + "]", all_filter_list.get(i));
				        	}
				        	
				        	String[] arr2 = AppController.NEW_POST_CART.split(",");
				        	for (int s1 = 0; s1< arr2.length; s1++) {
				        		MyData.put("td_selectMerchant" + "[" + s1 + "]", other_filter_list.get(s1));
				        	}
				        	
				        	return MyData;
				        	
				        }
				        
				    	else {
				    		
				    			// With neither flag set, filter_post_method is still empty, so the
				    			// keys are just "[0]", "[1]" and so on, carrying the POST_CART
				    			// values.
				    			for (int k = 0; k < arr.length; k++) {
				    			
				    			MyData.put(filter_post_method + "[" + k + "]", arr[k]);
				        }	
				    		
				    	} 
				         
				        return MyData;
				    }
					
				};
				
				
		}
	else {
		
		 strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,
					url, StringReqSuccessListener(), myStringReqErrorListener());
	}
		
		// Allows the response to be stored in Volley's cache.
		strReq.setShouldCache( true );
		
		
		// Sets a 40 second initial timeout with Volley's default retry count and backoff.
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReq);
		// Hides the large loaders as soon as the request is queued, not when it completes. The
		// small bar is cleared by the response handler.
		progress_Big.setVisibility(View.GONE);
		new_progress_big.setVisibility(View.GONE);
		
	}

	
	
	
	
	private Response.Listener<String> StringReqSuccessListener() {
		
		return new Response.Listener<String>() {


			@Override
			public void onResponse(String response) {
				
				// Only list types 0 and 2 are parsed. A response for any other type_check is
				// ignored.
				if (type_check == 0 || type_check == 2) {
					JSONObject js = null;
					try {
						js = new JSONObject (response);
						String next = js.getString("nextPage");
						totalDeals = js.getString("totalDeals");
						
						// A nextPage that is empty or the literal text null becomes "0", which
						// marks the last page.
						if (next.equals("")  || (next.equals("null")) || (next == null)) next = "0";
						if (totalDeals.equals("")  || (totalDeals.equals("null")) || (totalDeals == null)) totalDeals = "0";
		                // A total of 0 shows a toast and leaves the screen, and no rows are added.
		                if (totalDeals.equals("0")) {
		                	Toast.makeText(FilteredItems_ListView.this.context, "No Deals Found", Toast.LENGTH_SHORT).show();
		                	
		                	AppController.manager.popBackStack();
		                }
		                else
		                	
		                {
		                // The returned category is saved as CAT_ID, which type 2 requests read
		                // when building the next page URL.
		                FILTER_CAT_ID = js.getString("category");
                        AppController.editor.putString("CAT_ID", FILTER_CAT_ID);
                        AppController.editor.commit();
                        
							
						// Stored before the rows are built; 0 stops onScroll from requesting more.
						page_store = Integer.parseInt(next);
						
						JSONArray categoryList = js.getJSONArray("TDdata");
						categoryListImage = new String[categoryList.length()];
						categoryListNames = new String[categoryList.length()];
						categoryListCost = new String[categoryList.length()];
						categoryListMerchant = new String[categoryList.length()];
						categoryListLocation = new String[categoryList.length()];
						location_icon = new int[categoryList.length()];
						categoryListButton = new String[categoryList.length()];
						categoryListId = new String[categoryList.length()];
						categoryListUri = new String[categoryList.length()];
						loc = new String[categoryList.length()];
						viewCheck = new boolean[categoryList.length()];
						// pageHigher is advanced before the header is built and pageLower after
						// it. This gives ranges such as "1 - 10", then "11 - 20".
						pageHigher = pageHigher + categoryList.length(); 
						
						if (method_check == false && loadPage_COUNTER == 1) {
							loadPage_COUNTER++;
							
							
							FilteredItemsEntry section = new FilteredItemsEntry(1, LIST_TITLE, 0, true);
					        section.sectionPosition = sectionPosition;
					        section.listPosition = listPosition++;
					        FilteredItemsAdapter.onSectionAdded(section, sectionPosition);
					        mEntries.add(section);
							
						}
						
						
                            FilteredItemsEntry section = new FilteredItemsEntry(1, (pageLower + " - " + pageHigher + " of " + totalDeals), 0, false);
							pageLower = pageLower + categoryList.length();
				            section.sectionPosition = sectionPosition;
				            section.listPosition = listPosition++;
				            FilteredItemsAdapter.onSectionAdded(section, sectionPosition);
				            mEntries.add(section);
		                	
						indexPass=0;
						while (indexPass < categoryList.length()){

							JSONObject qwerty = categoryList.getJSONObject(indexPass);
							categoryListNames[indexPass] = qwerty.getString("dealName");
							categoryListImage[indexPass] = qwerty.getString("imageLocation");
							categoryListCost[indexPass] = qwerty.getString("initialPayment");
							categoryListMerchant[indexPass] = qwerty.getString("merchantName");
							categoryListLocation[indexPass] = qwerty.getString("locations");
							categoryListId[indexPass] = qwerty.getString("dealId");
							categoryListUri[indexPass] = qwerty.getString("dealUri");
							// Every deal row gets the same location icon. The raw locations string
							// is converted for display by AppController.LocationParser.
							location_icon[indexPass] = R.drawable.location;
							loc[indexPass] = AppController.LocationParser(categoryListLocation[indexPass]);
							
							
				            // The image URL is BaseURL + "images/" + imageLocation, and the cost
				            // is prefixed with the rupee sign.
				            ent = new FilteredItemsEntry(BaseURL+imagesURL+categoryListImage[indexPass],
			                		rupeeSymbol + categoryListCost[indexPass],
			                		loc[indexPass],
			                		categoryListNames[indexPass],
			                		categoryListMerchant[indexPass],
			                		categoryListId[indexPass],
			                		0,												
			                		categoryListUri[indexPass]);
			                
							ent.sectionPosition = sectionPosition;
							ent.listPosition =  listPosition++;
			                mEntries.add(ent);
			                indexPass++;
							
						}
						
						// page_new advances to the server's nextPage, so the next scroll request
						// asks for that page.
						mAdapter.notifyDataSetChanged();
						sectionPosition++;
						page_new = Integer.parseInt(next);
						progress.setVisibility(View.GONE);
						progress_Big.setVisibility(View.GONE);
						new_progress_big.setVisibility(View.GONE);
		                }
		                }
	           
					catch (JSONException e) {
						// A null js means the body was not a JSON object, so the "No Deals Found"
						// dialog appears. When the object parsed but a field was missing, the
						// dialog is shown only if the inner lookup also throws.
						if (js == null) {
							showErrorDialog("No Deals Found");
						} else {
						try {
							js.getJSONArray("");
						} catch (JSONException e1) {
							
							showErrorDialog("No Deals Found");
							e1.printStackTrace();
						}
						}
						e.printStackTrace();	
						}
					}
				}

			};

		}
private Response.ErrorListener myStringReqErrorListener() {
	
	return new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
				
		// Any network or HTTP failure is logged and shown as "Connection Timeout", because
		// showErrorDialog receives an empty message.
		Log.d("ERROR", error.toString()); 
				
				showErrorDialog("");
				
			}
	};
}
	

	
/**
 * Loads further pages as the list nears its end. The loading flag keeps a second request from
 * starting until the list has grown past previousTotal.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

		// The minimum amount of items to have below your current scroll position
	    // before loading more.
	    private int visibleThreshold = 5;
	    // The current offset index of data you have loaded
	    private int currentPage = 0;
	    // The total number of items in the dataset after the last load
	    private int previousTotal = 0;
	    // True if we are still waiting for the last set of data to load.
	    private boolean loading = true;

	    /**
	     * Only this constructor starts loading: it issues the first page request, and in GET mode
	     * it also loads the filter groups. The int constructor just sets the threshold and issues
	     * nothing.
	     */
	    public EndlessScrollListener() {
	    	loadPage_COUNTER++;
	    	// Types 0 and 2 discard this search URL and build a category URL inside loadPage.
	    	loadPage(BaseURL + dealAPI + "search/" + keyword + "/" + page_new + "/" + entries, method_check, type_check);
	    	if(method_check == false) {
	    		
	    		loadFilters();
	    		filter.setVisibility(View.VISIBLE);
	    	}
	    	
	    }

	    public EndlessScrollListener(int visibleThreshold) {
	        this.visibleThreshold = visibleThreshold;
	    }
	    
	    public int getCurrentPage() {
	    	return this.currentPage;
	    }

	  

		@Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        if (loading) {
	            // A larger totalItemCount means the last response added rows, so a new load is
	            // allowed and the new count is remembered.
	            if (totalItemCount > previousTotal) {
	                loading = false;
	                previousTotal = totalItemCount;
	                currentPage++;
	            }
	        }
	        
	        // Loads when the unseen rows below the viewport are no more than visibleThreshold. For
	        // example, with 21 rows, 6 visible and the first visible at 11, 21 - 6 = 15 <= 16, so
	        // a load starts.
	        if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
	        	int pos = firstVisibleItem + visibleItemCount;
	        	
	        	// page_store 0 means the last response had no next page, so only the progress bar
	        	// is hidden.
	        	if (page_store != 0) {
	        		progress.setVisibility(View.VISIBLE);
	        		loadPage(BaseURL + dealAPI + "search/" + keyword + "/" + page_new + "/" + entries, method_check, type_check);
	        		
	        		loading = true;
	        	}
	        	
	        	else progress.setVisibility(View.GONE);
	        	
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	    


	}


/**
 * An empty message shows "Connection Timeout", and any other message shows "No Deals Found".
 * Pressing OK pops the back stack, leaving this screen.
 */
private void showErrorDialog(String err) {
	
	progress.setVisibility(View.GONE);
	AlertDialog.Builder b = new AlertDialog.Builder(context);
	if(err.equals("")) b.setMessage("Connection Timeout");
	else b.setMessage("No Deals Found");
	b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			AppController.manager.popBackStack();
		}
	});
	b.show();
	}



}
