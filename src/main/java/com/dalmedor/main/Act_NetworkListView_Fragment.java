/*
 * Shows a paged, endless-scrolling list of deals for one category and wires up its filter, retry
 * and back controls. Constructing the scroll listener issues the first page request. Each
 * successful page response appends header and deal rows to mEntries, moves page_new to the
 * response's nextPage, and then calls loadFilters. The filter callbacks always go on to call
 * loadMerchantFilters, and the merchant response decides whether the filter icon is shown. Much of
 * the state sits in public static fields that other fragments also set and read, and onDestroyView
 * cancels the "list_view" and "filter" request tags.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;
import com.dalmedor.views.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_NetworkListView_Fragment extends SherlockFragment implements ConstantVariables  {
	ProgressBar progress, progress_Big;
	/**
	 * Chooses how loadPage builds its URL. With 0 the category comes from
	 * DalmedorHomeFragment.categoryIDPass or RealCategoryID, and with 2 it comes from the saved
	 * CAT_ID preference. The success listener only handles responses while this is 0 or 2, and
	 * onDestroyView resets it to 0.
	 */
	public static int type_check = 0;
	/**
	 * Once a page shorter than 10 deals has added its range header, this becomes 1, so later short
	 * pages add no further range header.
	 */
	public int LAST_SECTION = 0; // To Check Is Last Section Loaded Or Not
	public TextView no_deals;
	public static String FinalThumbnailURL;
	public static PicasaEntry ent;
	public static String[] loc, categoryListMerchant, categoryListCost,
			categoryListLocation, categoryListImage, categoryListNames;
	public static String categoryListDealUri[], categoryListId[];
	/**
	 * method_check makes loadPage send a POST and stops the category title header from being
	 * added; header_icon decides whether headerIcon is shown and loaded.
	 */
	public static boolean viewCheck[], method_check = false, header_check = false, header_icon = false;
	public boolean tab_1 = false, tab_2 = false; //For Showing Filter Tabs In All Filters and Merchants
	public int filterFirstIndex = 0, filterSecondIndex = 0;
	public int sectionPosition = 0;
	public int listPosition = 0;
	/**
	 * filterURL and merchantFilterURL are joined from these parts when the class is initialised,
	 * so assigning BaseURL later does not change those two.
	 */
	public static String imagesURL = "images/", BaseURL = "https://www.shopfront.example/",
			dealAPI = "dealapi/", index = "index/", getFilter = "getdealfilters/", 
			getMerchantFilter = "getmerchantdealsfilter/";
	/**
	 * Page size placed in every list URL; the success listener compares a page's length with the
	 * literal 10, which matches this default.
	 */
	public static int entries = 10;
	/**
	 * page_store holds the last response's nextPage, and onScroll stops requesting when it is 0.
	 * page_new is the page number written into the next URL. red, green and blue are overwritten
	 * from each response's colorCode.
	 */
	public static int next_page = 0, page_store = 1, page_new = 1, red = 233,
			green = 0, blue = 3, indexPass = 0, filterHeaderlength = 0, merchantFilterHeaderlength = 0;
	public View rootView;
	public ImageView filter, more_filters;
	public static boolean allCategories_check = false, new_merchant_tab = false,
			new_all_filters_tab = false, cacheCheck = false;
	public static String[] categoryName, filterHeaderName,
			merchantFilterCount, categoryListButton, merchantFilterHeaderName;
	public static int[] filterNamelength, merchantFilterNamelength, concat_length;
	public static String totalDeals = "", RealCategoryID,
			rupeeSymbol = "\u20B9", keyword = "", LIST_TITLE = "", categoryID = "", SCREEN_NAME = "",
			IDPass = "", indexURL = "", FILTER_CAT_ID = "";
	public static String filterURL = BaseURL + dealAPI
			+ getFilter, merchantFilterURL = BaseURL + dealAPI + getMerchantFilter;
	public String fragmentID, activityID;
	private PicasaArrayAdapter mAdapter;
	private boolean mHasData = false, mInError = false;
	/**
	 * Filled by the two filter listeners: row i of filterId and filterName holds header i's ids
	 * and names, while the merchant arrays use only row 0.
	 */
	public static String[][] concat_id, concat_name, filterId, filterName, merchantFilterId, merchantFilterName;
	
	ProgressDialog pd;
	public AlertDialog.Builder b;
	public LinearLayout no_deals_layout;
	/**
	 * Backing list of the adapter. Section headers and deals are appended in display order, and
	 * nothing shown here clears it, so a reused rootView keeps its earlier rows.
	 */
	private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
	int[] location_icon;
	RequestQueue queue,requestQueue;
	
	private static final int RESULTS_PAGE_SIZE = 20;
	public static int FRAG_CHECK = 0;
	private ListView mLvPicasa;
	Intent intent;
	Toast tt;
	Button viewdeal, retry;
	public Button go_home;
	Context context;
	AlertDialogManager alert = new AlertDialogManager();
	public FragmentTransaction ft;
	CustomProgressDialog pd123;
	
	/**
	 * Runs before onCreateView, so cd already exists when the EndlessScrollListener constructor
	 * checks connectivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Init Analytics
		EasyTracker.getInstance(getActivity());
		tracker = EasyTracker.getInstance(getActivity());
		
		
		fragmentID = this.getClass().getSimpleName();
		activityID = getActivity().getClass().getSimpleName();
		
		cd = new ConnectionDetector(getActivity());
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ft = AppController.manager.beginTransaction();
		getActivity().getActionBar().show();
		// rootView outlives view recreation. It is inflated and wired only the first time; after
		// that it is detached from its old parent, because a view can have only one parent, and
		// returned without a new load.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.act__network_list_view,
					container, false);
			b = new AlertDialog.Builder(getActivity());
			headerIcon = (NetworkImageView) rootView
					.findViewById(R.id.header_icon);
			PicasaArrayAdapter.defaultColor = false;
			filterItemsShow_Lv = (HorizontalListView) rootView
					.findViewById(R.id.horizontal_lv);
			
			//Initialization
			filterItemsShow_Lv.setVisibility(rootView.GONE);
			more_filters = (ImageView) rootView.findViewById(R.id.more_filters);
			more_filters.setVisibility(rootView.GONE);
			no_deals = (TextView) rootView.findViewById(R.id.no_deals);
			no_deals_layout = (LinearLayout) rootView.findViewById(R.id.no_deals_layout);
			go_home = (Button) rootView.findViewById(R.id.go_home);
			no_deals.setVisibility(rootView.GONE);
			no_deals_layout.setVisibility(rootView.GONE);
			go_home.setVisibility(rootView.GONE);
			
			retry = (Button) rootView.findViewById(R.id.retry);
			retry.setVisibility(rootView.GONE);
			retry.setText("Retry");
			// Re-requests the current page and both filter sets; for type_check 0 or 2, loadPage
			// replaces the search URL given here with its own.
			retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadPage(BaseURL + dealAPI+"search/"+keyword+"/"+page_new+"/"+entries+"/test/dalmedor/non-master", method_check, type_check);
					loadFilters();
					loadMerchantFilters();
				}
			});
			go_home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AppController.manager.popBackStack();
				}
			});
			
			// header_icon and FinalThumbnailURL are static, so they reflect whatever the previous
			// response or another fragment last set.
			if (header_icon) {
				headerIcon.setVisibility(rootView.VISIBLE);
				headerIcon.setImageUrl("https://cdn.shopfront.example/mobile/"+FinalThumbnailURL, ImageCacheManager.getInstance().getImageLoader());
			} else {
				headerIcon.setVisibility(rootView.GONE);
			}
			
			filter = (ImageView) rootView
					.findViewById(R.id.filter);
			filter.setVisibility(rootView.GONE);
			// Clears the shared filter lists and flags before opening FiltersFinal_Fragment, so
			// that screen rebuilds its selections from the static filter arrays filled here.
			filter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					ft = AppController.manager.beginTransaction();
					filter_list.clear();
					filter_listName.clear();
					all_filter_list.clear();
					other_filter_list.clear();
					FilteredItems_ListView.all_filters = false;
					FilteredItems_ListView.merchant_filters = false;
					MainActivity.FRAG_CHECK = 8;
					MainActivity.savedInst = false;
					Fragment f = new AllFiltersNew_Fragment();
					ft.replace(R.id.content_frame, new FiltersFinal_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			});
			Drawable draw = getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress_Big = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
			progress.setProgressDrawable(draw);
			progress.setVisibility(rootView.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader_small));
			progress_Big.setProgressDrawable(draw_big);
			progress_Big.setVisibility(rootView.VISIBLE);
			progress_Big.setBackgroundColor(Color.WHITE);
			progress_Big.setIndeterminate(true);
			progress_Big.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));
			
			viewdeal = (Button) rootView.findViewById(R.id.view_deal);
			// Reset before the scroll listener is built, because its constructor immediately
			// requests page page_new.
			next_page = 0;
			page_new = 1;
			queue = RequestManager.getRequestQueue();
			cache = AppController.getInstance().getRequestQueue().getCache();
			
			mLvPicasa = (ListView) rootView.findViewById(R.id.lv_picasa);
			mLvPicasa.setVisibility(rootView.VISIBLE);
			mAdapter = new PicasaArrayAdapter(getActivity(), 0, mEntries);
			
			
			// Order matters here: mAdapter and progress_Big must already exist, because the
			// constructor calls loadPage, which hides progress_Big, and its response appends to
			// mAdapter. The constructor also raises loadPage_COUNTER to 1, which lets the first
			// response add the title header.
			mLvPicasa
					.setOnScrollListener(new EndlessScrollListener());
			mLvPicasa.setAdapter(mAdapter);
			// Copies the tapped entry into CategoryDetail_Fragment's static fields, then replaces
			// the content frame only when CategoryDetail_Fragment.finalURL accepts the deal id.
			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
	                Fragment f1 = new CategoryDetail_Fragment();
					ft = AppController.manager.beginTransaction();
					MainActivity.FRAG_CHECK = 3;
					MainActivity.savedInst = false;
					PicasaEntry e = (PicasaEntry) mAdapter.getItem(position);
					IDPass = e.getDeal_id();
					CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
					CategoryDetail_Fragment.deal_name = e.getDeal_name();
					CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
					CategoryDetail_Fragment.deal_initialPayment = e.getCost();
					CategoryDetail_Fragment.MasterImage = e.getThumbnailUrl();
					CategoryDetail_Fragment.previous_data_check = true;
					// Pattern.matches needs the whole string to match, so only these two exact
					// location texts count as multiple locations; the ""+ turns a null location
					// into "null" instead of throwing.
					if(Pattern.matches("Multiple Locations in CHD",""+e.getLocation()) || Pattern.matches("Multiple Locations", ""+e.getLocation())){
						CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
						CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
					} else {
						CategoryDetail_Fragment.TempLocation = e.getLocation();
						CategoryDetail_Fragment.MULTIPLE_LOCATION = false;
					}
					if (CategoryDetail_Fragment.finalURL(IDPass)) {
						ft.replace(R.id.content_frame, f1);
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}
					
						
	                
	            }
	        });
			// Shown again after the constructor's loadPage hid it; the success listener hides it
			// once a response arrives.
			progress_Big.setVisibility(rootView.VISIBLE);
			
			
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Cancelling both tags means no pending callback reaches this fragment's views after they are
	 * gone. MainActivity.savedInst ends false only when type_check was 2 and true otherwise.
	 * Clearing categoryIDPass and type_check makes the next instance start from type 0 with no
	 * category from the home fragment.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        AppController.getInstance().getRequestQueue().cancelAll("filter");
        AppController.getInstance().getRequestQueue().cancelAll("list_view");
        MainActivity.savedInst = true;
        if (DalmedorHomeFragment.categoryIDPass != null && DalmedorHomeFragment.categoryIDPass != "") {
        	MainActivity.savedInst = true;
        } 
        	if(type_check == 2){
    			method_check = false;
    			type_check = 0;
    			MainActivity.savedInst = false;
    		} else {
    			MainActivity.savedInst = true;
    		}
        DalmedorHomeFragment.categoryIDPass = "";
        type_check = 0;
    }
	
	Cache cache;
	Cache.Entry entry;
	/**
	 * The city comes from the td_area_id preference, defaulting to "1". The category is
	 * categoryIDPass when it is non-null and not "", and RealCategoryID otherwise. The retry
	 * policy allows a 40000 ms timeout, one retry and a backoff multiplier of 1.0.
	 */
	private void loadFilters() {
		String tdCity = AppController.LoginPreferences.getString("td_area_id", "1");
		String finalFilterURL;
		if (DalmedorHomeFragment.categoryIDPass != null && DalmedorHomeFragment.categoryIDPass != "") {
			finalFilterURL = filterURL + DalmedorHomeFragment.categoryIDPass+"?td_city="+tdCity;
		} else {
			finalFilterURL = filterURL + RealCategoryID+"?td_city="+tdCity;
		}
		StringRequest strReqfilt = new StringRequest(Method.GET, finalFilterURL, 
				StringReqSuccessListenerFilter(), myStringReqErrorListenerFilter());
		strReqfilt.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReqfilt, "filter");
	}

	/**
	 * A body of "\"\"" (a JSON empty string) means there are no filters, so the arrays are cleared
	 * and tab_1 is set false. Otherwise the body is an array such as
	 * [{"name":"Price","filterId":["1","2"],"filterName":["Low","High"]}], which gives
	 * filterHeaderlength 1, filterHeaderName[0] "Price", filterNamelength[0] 2 and filterId[0][1]
	 * "2". Both branches end in loadMerchantFilters, so tab_1 is settled before the merchant
	 * listener reads it.
	 */
	private Listener<String> StringReqSuccessListenerFilter() {
		return new Listener<String>() {
			public void onResponse(String Fil) {
				FiltersFinal_Fragment.all_filters_tab = false;
				filter.setVisibility(rootView.GONE);
				if (Fil.equals("\"\"")) {
					filter.setVisibility(rootView.GONE);
					FiltersFinal_Fragment.all_filters_tab = false;
					new_all_filters_tab = false;
					filterHeaderName = null;
					filterNamelength = null;
					filterId = null;
					filterName = null;
					tab_1 = false;
				} else {
					new_all_filters_tab = true;
					filter.setVisibility(rootView.GONE);
					JSONArray id[] = new JSONArray[50];
					JSONArray name[] = new JSONArray[50];
					filter_list.clear();
					filter_listName.clear();
					all_filter_list.clear();
					other_filter_list.clear();
					FiltersFinal_Fragment.all_filters_tab = true;
					try {
						JSONArray filt = new JSONArray(Fil);
						filterHeaderlength = filt.length();
						filterHeaderName = new String[Fil.length()];
						filterNamelength = new int[200];
						filterId = new String[200][200];
						filterName = new String[200][200];
						filterFirstIndex = filt.length();
						for (int i = 0; i < filt.length(); i++) {
							JSONObject fi = filt.getJSONObject(i);
							filterHeaderName[i] = fi.getString("name");
							id[i] = fi.getJSONArray("filterId");
							name[i] = fi.getJSONArray("filterName");
							filterNamelength[i] = fi.getJSONArray("filterId").length();
							for (int j = 0; j < id[i].length(); j++) {
								filterId[i][j] = id[i].getString(j);
								filterName[i][j] = name[i].getString(j);
							}
						}
						// tab_1 becomes true only when every header parsed; a JSONException leaves
						// it false.
						progress.setVisibility(rootView.GONE);
						tab_1 = true;
					} catch (JSONException e) {
						e.printStackTrace();
						tab_1 = false;
					}
				}
				loadMerchantFilters();
			}
		};
	}

	/**
	 * A failed filter request still moves on to the merchant filters, so the merchant tab is still
	 * evaluated.
	 */
	private ErrorListener myStringReqErrorListenerFilter() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadMerchantFilters();
			}
		};
	}

	public static void finalURL(String url) {
		indexURL = url;
	}

	/**
	 * Builds the URL by the same category and city rule as loadFilters, but on the merchant filter
	 * endpoint, under the same "filter" tag.
	 */
	private void loadMerchantFilters() {
		String tdCity = AppController.LoginPreferences.getString("td_area_id", "1");
		String finalFilterURL;
		if (DalmedorHomeFragment.categoryIDPass != null && DalmedorHomeFragment.categoryIDPass != "") {
			finalFilterURL = merchantFilterURL + DalmedorHomeFragment.categoryIDPass+"?td_city="+tdCity;
		} else {
			finalFilterURL = merchantFilterURL + RealCategoryID+"?td_city="+tdCity;
		}
		StringRequest strReqfilt = new StringRequest(Method.GET, finalFilterURL, 
				StringReqSuccessListenerMerchantFilter(), myStringReqErrorListenerMerchantFilter());
		strReqfilt.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReqfilt, "filter");
	}

	/**
	 * On "\"\"" the merchant tabs are turned off, and the filter icon is shown only if general
	 * filters parsed (tab_1). Otherwise the body is an object whose merchantDeals array supplies
	 * merchantId, merchantName and cnt. For example, three merchants give 3x3 arrays, with columns
	 * 0 to 2 of row 0 filled.
	 */
	private Listener<String> StringReqSuccessListenerMerchantFilter() {
		return new Listener<String>() {
			public void onResponse(String Fil) {
				if (Fil.equals("\"\"")) {
					FiltersFinal_Fragment.merchant_tab = false;
					AllFiltersNew_Fragment.merchant_tab = false;
					new_merchant_tab = false;
					if (tab_1) {
						filter.setVisibility(rootView.VISIBLE);
					} else {
						filter.setVisibility(rootView.GONE);
					}
				} else {
					new_merchant_tab = true;
					merchant_filter_list.clear();
					merchant_filter_listName.clear();
					FiltersFinal_Fragment.merchant_tab = true;
					AllFiltersNew_Fragment.merchant_tab = true;
					try {
						JSONObject result = new JSONObject(Fil);
						JSONArray merchant = result.getJSONArray("merchantDeals");
						merchantFilterHeaderlength = merchant.length();
						merchantFilterId = new String[merchantFilterHeaderlength][merchantFilterHeaderlength];
						merchantFilterName = new String[merchantFilterHeaderlength][merchantFilterHeaderlength];
						merchantFilterCount = new String[merchantFilterHeaderlength];
						for (int i = 0; i < merchant.length(); i++) {
							merchantFilterId[0][i] = merchant.getJSONObject(i).getString("merchantId");
							merchantFilterName[0][i] = merchant.getJSONObject(i).getString("merchantName");
							merchantFilterCount[i] = merchant.getJSONObject(i).getString("cnt");
						}
						// Reached only when every merchant parsed; after a JSONException the icon
						// keeps the visibility it had before.
						filter.setVisibility(rootView.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
	}

	/**
	 * Failures are ignored, so the filter icon keeps whatever visibility the earlier listener
	 * left.
	 */
	private ErrorListener myStringReqErrorListenerMerchantFilter() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		};
	}

	public EasyTracker easyTracker;
	public EasyTracker tracker;
	public ConnectionDetector cd;
	public HorizontalListView filterItemsShow_Lv;
	public NetworkImageView headerIcon;

	/**
	 * The url argument is used only when type is neither 0 nor 2; those types rebuild it from the
	 * index endpoint using entries, page_new and the category. Type 0 also appends td_city, while
	 * type 2 does not. For example, entries 10, page_new 3 and category 7 put the segments 10/3/7
	 * after the key.
	 */
	public void loadPage(String url, boolean method, int type) {
		final String new_url = BaseURL + dealAPI+index+"YOUR_API_KEY/"+entries+"/" + page_new + "/"
				+ DalmedorHomeFragment.categoryIDPass+"/test/dalmedor/non-master";
		final String new_url1;
		final String city_id = AppController.LoginPreferences.getString("td_area_id", "1");
		if(type == 0){
			if (DalmedorHomeFragment.categoryIDPass != null && DalmedorHomeFragment.categoryIDPass != "") {
				url = BaseURL + dealAPI+index+"YOUR_API_KEY/"+entries+"/" + page_new + "/"
						+ DalmedorHomeFragment.categoryIDPass+"/test/dalmedor/non-master?td_city="+city_id;
			} else {
				new_url1 = BaseURL + dealAPI+index+"YOUR_API_KEY/"+entries+"/" + page_new + "/"
						+ RealCategoryID+"/test/dalmedor/non-master?td_city="+city_id;
				url = BaseURL + dealAPI+index+"YOUR_API_KEY/"+entries+"/" + page_new + "/"
						+ RealCategoryID+"/test/dalmedor/non-master?td_city="+city_id;
			}
			
		} else if(type == 2){
			url = BaseURL + dealAPI+index+"YOUR_API_KEY/"+entries+"/" + page_new + "/"
					+ AppController.SharedPref.getString("CAT_ID", "default")+"/test/dalmedor/non-master";
		}
		StringRequest strReq;
		// A POST sends one form field, td_selectAllDiscountType, taken from
		// AppController.POST_CART; otherwise a plain GET is sent.
		if (method) {
			strReq = new StringRequest(Method.POST, url, StringReqSuccessListener(),
					myStringReqErrorListener()) {
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("td_selectAllDiscountType", AppController.POST_CART);
					return params;
				};
			};
		} else {
			strReq = new StringRequest(Method.GET, url, StringReqSuccessListener(),
					myStringReqErrorListener());
		}
		strReq.setShouldCache(true);
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "list_view");
		// Hidden as soon as the request is queued, not when it completes.
		progress_Big.setVisibility(rootView.GONE);
	}

	
	/**
	 * Raised to 1 by the scroll listener's constructor. The first response that sees 1 adds the
	 * title header and raises it to 2, so the title is added at most once per listener.
	 */
	public int loadPage_COUNTER = 0;
	int count = 0;

	/**
	 * Pages with totalDeals of "0" or "" show the no-deals state. Otherwise the response's
	 * category is saved as CAT_ID, which type 2 later reads, and nextPage is stored in page_store
	 * for onScroll. The per-page arrays are reallocated to the length of TDdata, and pageHigher
	 * grows by that length.
	 */
	private Listener<String> StringReqSuccessListener() {
		return new Listener<String>() {
			public void onResponse(String response) {
				if (type_check == 0 || type_check == 2) {
					try {
						JSONObject js = new JSONObject(response);
						String next = js.getString("nextPage");
						totalDeals = js.getString("totalDeals");
						if (!totalDeals.equals("0") && !totalDeals.equals("") && totalDeals!=null) {
							no_deals.setVisibility(rootView.GONE);
							go_home.setVisibility(rootView.GONE);
							FILTER_CAT_ID = js.getString("category");
							AppController.editor.putString("CAT_ID", FILTER_CAT_ID);
							AppController.editor.commit();
							page_store = Integer.parseInt(next);
							JSONArray categoryList;
							categoryList = js.getJSONArray("TDdata");
							categoryListImage = new String[categoryList.length()];
							categoryListNames = new String[categoryList.length()];
							categoryName = new String[categoryList.length()];
							categoryListDealUri = new String[categoryList.length()];
							categoryListCost = new String[categoryList.length()];
							categoryListMerchant = new String[categoryList.length()];
							categoryListLocation = new String[categoryList.length()];
							location_icon = new int[categoryList.length()];
							categoryListButton = new String[categoryList.length()];
							categoryListId = new String[categoryList.length()];
							loc = new String[categoryList.length()];
							viewCheck = new boolean[categoryList.length()];
							pageHigher = pageHigher+categoryList.length();
							// Title, icon and colour are taken from the first deal only
							for (int i = 0; i < categoryList.length(); i++) {
								JSONObject ob = categoryList.getJSONObject(i);
								LIST_TITLE = ob.getString("cName") ;
								FinalThumbnailURL = ob.getString("icon");
								// Spaces are removed before splitting, so "233, 0, 3" gives
								// ["233","0","3"], and the assignments below store red 233, blue 0
								// and green 3.
								String[] splt = ob.getString("colorCode").replaceAll(" ", "").split(",");
								 red = Integer.parseInt(splt[0]);
								 blue = Integer.parseInt(splt[1]);
								 green = Integer.parseInt(splt[2]);
								if (header_icon) {
									headerIcon.setVisibility(rootView.VISIBLE);
									headerIcon.setImageUrl("https://cdn.shopfront.example/mobile/"+FinalThumbnailURL, ImageCacheManager.getInstance().getImageLoader());
								} else {
									headerIcon.setVisibility(rootView.GONE);
								}
								break;
							}
							if (!method_check) {
								if (loadPage_COUNTER == 1) {
									loadPage_COUNTER ++ ;
									PicasaEntry section = new PicasaEntry(1, LIST_TITLE, 0, true);
									section.sectionPosition = sectionPosition;
									section.listPosition = listPosition++;
									mAdapter.onSectionAdded(section, sectionPosition);
									mEntries.add(section); // Section Header
									
								}
							}
							// Adds a range header such as "1 - 10 of 25", then moves pageLower
							// past this page. With totalDeals 25, pages of 10, 10 and 5 give "1 -
							// 10", "11 - 20" and "21 - 25", and the short last page sets
							// LAST_SECTION so it happens only once.
							if(categoryList.length() < 10) {
								if (LAST_SECTION == 0) {
									PicasaEntry section = new PicasaEntry(1, ""+pageLower+" - "+pageHigher+" of "+ totalDeals , 0,false); // Block
									pageLower = pageLower+categoryList.length();
									section.sectionPosition = sectionPosition;
									section.listPosition = listPosition++;
									mAdapter.onSectionAdded(section, sectionPosition);
									mEntries.add(section); // Section Header
									LAST_SECTION = LAST_SECTION + 1;
								}
							} else {
								PicasaEntry section = new PicasaEntry(1, ""+pageLower+" - "+pageHigher+" of "+ totalDeals , 0,false); // Block
								pageLower = pageLower+categoryList.length();
								section.sectionPosition = sectionPosition;
								section.listPosition = listPosition++;
								mAdapter.onSectionAdded(section, sectionPosition);
								mEntries.add(section); // Section Header
							}
							
							// Every deal in the page becomes one row carrying the image path, the
							// rupee-prefixed cost and the location returned by
							// AppController.LocationParser. All rows of a page share
							// sectionPosition, while listPosition keeps counting across pages, so
							// it equals the row's index in mEntries.
							indexPass = 0;
							while (indexPass < categoryList.length()) {
								JSONObject qwerty = categoryList.getJSONObject(indexPass);
								categoryListNames[indexPass] = qwerty.getString("dealName");
								categoryListDealUri[indexPass] = qwerty.getString("dealUri");
								categoryListImage[indexPass] = qwerty.getString("imageLocation");
								categoryListCost[indexPass] = qwerty.getString("initialPayment");
								categoryListMerchant[indexPass] = qwerty.getString("merchantName");
								categoryListLocation[indexPass] = qwerty.getString("locations") ;
								categoryName[indexPass] = qwerty.getString("cName");
								categoryListId[indexPass] = qwerty.getString("dealId");
								location_icon[indexPass] = R.drawable.location;
								loc[indexPass] = AppController.LocationParser(categoryListLocation[indexPass]) ;
								ent = new PicasaEntry("https://cdn.shopfront.example/"
										+ categoryListImage[indexPass], rupeeSymbol
										+ categoryListCost[indexPass],
										loc[indexPass], categoryListNames[indexPass], categoryListMerchant[indexPass],categoryListId[indexPass],
										categoryListDealUri[indexPass],"","", "",0);
								ent.sectionPosition = sectionPosition;
								ent.listPosition = listPosition++;
								mEntries.add(ent);
								indexPass++;
							}
							// The adapter is notified once after all appends. sectionPosition is
							// advanced for the next page, and page_new takes nextPage so the next
							// loadPage asks for that page.
							mAdapter.notifyDataSetChanged();
							sectionPosition++;
							page_new = Integer.parseInt(next);
							progress.setVisibility(rootView.GONE);
							progress_Big.setVisibility(rootView.GONE);
							if (type_check == 2) {
								filter.setVisibility(rootView.VISIBLE);
							}
							mHasData = true;
						} else {
							// No deals: the message is shown along with the Go Back button, whose
							// handler pops the back stack.
							no_deals_layout.setVisibility(rootView.VISIBLE);
							no_deals.setVisibility(rootView.VISIBLE);
							go_home.setVisibility(rootView.VISIBLE);
							go_home.setText("Go Back");
							no_deals.setTypeface(OpenSans_Regular);
							no_deals.setText("No Deals Found");
							progress_Big.setVisibility(rootView.GONE);
						}
					} catch (JSONException e) {
						// A malformed body shows the same timeout dialog as a network failure.
						e.printStackTrace();
						showErrorDialog();
					}
				// Runs after every handled response, whether parsed or not, so each page load also
				// refreshes both filter requests.
				FiltersFinal_Fragment.all_filters_tab = false;
				loadFilters();
				}
			}
		};
	}

	/**
	 * Instance fields, so a new fragment instance restarts the range headers at 1.
	 */
	int pageLower = 1, pageHigher = 0;
	private ErrorListener myStringReqErrorListener() {
		return new ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				showErrorDialog();
			}
		};
	}

	
	/**
	 * The shared builder is reconfigured on each call; pressing OK pops the back stack. Only the
	 * small progress bar is hidden here.
	 */
	private void showErrorDialog() {
		mInError = true;
		progress.setVisibility(rootView.GONE);
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				AppController.manager.popBackStack();
			}
		});
		b.show();
	}
	
	
	/**
	 * Sends an app-view hit named after the static SCREEN_NAME each time the fragment starts.
	 */
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", "ListView - "+SCREEN_NAME);
        easyTracker.send(MapBuilder.createAppView().build());
    }

	/**
	 * The body is empty, so nothing is put into the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public class EndlessScrollListener implements OnScrollListener {
		// The minimum number of items to have below your current scroll
		// position
		// before refreshing.
		private int visibleThreshold = 5;
		// The current offset index of data you have loaded
		private int currentPage = 0;
		// The total number of items in the dataset after the last load
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		/**
		 * Only this constructor starts the first load and raises loadPage_COUNTER. Without a
		 * connection it shows NoConnection_Fragment instead, and no request is made.
		 */
		public EndlessScrollListener() {
			loadPage_COUNTER ++ ;
			
			if (!cd.isConnectingToInternet()) {
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			} else {
				loadPage(BaseURL + dealAPI+"search/"+keyword+"/"+page_new+"/"+entries+"/test/dalmedor/non-master", method_check, type_check);
			}
		}

		/**
		 * Sets the threshold only; it neither loads a page nor raises loadPage_COUNTER.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// After a request, loading stays true until the list grows past previousTotal, so each
			// growth releases at most one further request.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Loading at the end
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// Loads once the rows after the visible window number no more than
				// visibleThreshold. For example, totalItemCount 22, visibleItemCount 6 and
				// firstVisibleItem 12 give 16 <= 17, so a load starts.
				int pos = firstVisibleItem + visibleItemCount;
				// When nextPage was 0 no request is made and loading stays false, so later scrolls
				// only keep the small progress bar hidden.
				if (page_store != 0) { // Not At Last
					progress.setVisibility(rootView.VISIBLE);
					loadPage(BaseURL + dealAPI+"search/"+keyword+"/"+page_new+"/"+entries, method_check, type_check);
					loading = true;
				} else { // At Last
					progress.setVisibility(rootView.GONE);
				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Counts how many times the item count has grown, not the server page number held in
		 * page_new.
		 */
		public int getCurrentPage() {
			return currentPage;
		}
	}
}
