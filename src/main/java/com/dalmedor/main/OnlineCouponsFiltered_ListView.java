/*
 * Shows a paged, sectioned list of online-coupon merchants inside a fragment, fetching each page
 * with a POST request through a Volley queue and appending the results as the user scrolls.
 * onCreateView builds the view once and keeps it in rootView. Creating the EndlessScrollListener
 * starts the first loadPage, or swaps in a no-connection screen when offline. Each successful
 * response appends a header entry ("lower - higher of total") and then one entry per merchant, and
 * either advances page_number or clears page_store to stop paging. Tapping a merchant passes its
 * details to OnlineOffers_Fragment through static fields and replaces the content frame.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.CouponFilterAdapter;
import com.dalmedor.adapters.OnlineCouponsAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.OnlineCouponsEntry;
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
 * Most fields are static, so their values are shared by every instance of this fragment and
 * outlive any single view; n and m are reset both by the filter button and in onDestroyView.
 */
public class OnlineCouponsFiltered_ListView extends SherlockFragment implements ConstantVariables {
	/**
	 * entries is the page size placed in the request URL; next_page and page_new are reset to 0
	 * and 1 each time the view is first built.
	 */
	public static int entries = 10, next_page = 0, page_new = 1;
	public static String totalDeals = "",rupeeSymbol = "\u20B9",
			keyword = "";
	public static int orgHeight = 0, orgWidth = 0;
	public static String IDPass = "",indexURL = "";
	public static int FRAG_CHECK = 0;
	public static String SCREEN_NAME = "";
	public static int[] filterNamelength;
	public static String[] filterHeaderName;
	public static String[] filterHead,postParam;
	public static String[][] filterName,
			filterId;
	public static String[] coupon_company,coupon_count,coupon_id;
	public static String[] loc;
	public static boolean[] viewCheck;
	public static boolean method_check = false;
	static int j = 0;
	public Tracker tracker;
	public Context context;
	public FragmentTransaction ft;
	public AlertDialog.Builder b;
	public TextView online_header,error;
	ProgressBar progress, progress_Big;
	public ImageView select_location;
	public ConnectionDetector cd;
	public HorizontalListView filterItemsShow_Lv;
	ImageView filter;
	int[] location_icon;
	public static OnlineCouponsEntry ent;
	private OnlineCouponsAdapter mAdapter;
	private ArrayList<OnlineCouponsEntry> mEntries = new ArrayList<OnlineCouponsEntry>();
	private EndlessScrollListener scrollListener;
	private CouponFilterAdapter mShowFilterAdapter;
	private ListView mLvPicasa;
	RequestQueue queue,requestQueue;
	TextView no_data_found;
	Toast tt;
	public static String[] logo,company,merchant_id,offer_title,offer_count;
	/**
	 * Paging state: page_number is the page requested in the URL, pageLower and pageHigher hold
	 * the 1-based range shown in each header, deal_pages counts pages still to load, and a nonzero
	 * page_store lets scrolling request more; loadPage_COUNTER is 1 only while the first response
	 * is handled.
	 */
	public int page_store=1,pageLower=1,pageHigher=0,deal_pages=1,deal_remainder=1,page_number = 1,sectionPosition=0,listPosition=0,loadPage_COUNTER=0;
	public static String categoryID = "";
	public boolean search_check = false;
	public static int all_locations_length = 0;
	public static int MAX_DEALS_PER_PAGE = 10;
	public static String[] categoryListNames,categoryListId,categoryListImage, 
	categoryListDealUri,categoryListMerchant,categoryListLocation,categoryListCost,categoryListButton;
	public static int filterHeaderlength = 0, m = 0,n=0;
	public static boolean header_check = true;
	int count = 0;
	AlertDialogManager alert = new AlertDialogManager();
	
	//--------------------------Variable declared for cache---------------------------------------------
	public static int indexPass = 0; 
	public static boolean cacheCheck = false;
	Cache cache;  
    Cache.Entry entry;
  //---------------------------------------------------------------------------------------------------
	private ArrayList<ShowFilterEntry> filterList = new ArrayList<ShowFilterEntry>();

	/**
	 * Records the display size in the static orgHeight and orgWidth and keeps the activity as the
	 * context later used for toasts.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getActivity());
		orgHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		context = getActivity();
	}       

	public void onSaveInstanceState(Bundle outState) {
	}                                                    

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().show();
		// The inflated view is kept across calls; on a later call it is detached from its old
		// parent first, because Android throws when a view that already has a parent is added to a
		// new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.online_coupons_listview,
					container, false);
			no_data_found = (TextView) rootView.findViewById(R.id.no_event_data);
			no_data_found.setVisibility(View.GONE);
			ft = AppController.manager.beginTransaction();
			b = new AlertDialog.Builder(getActivity());
			filter = (ImageView) rootView.findViewById(R.id.filter);
			filter.setVisibility(View.VISIBLE);
			filterItemsShow_Lv = (HorizontalListView) rootView.findViewById(R.id.horizontal_lv);
			filterItemsShow_Lv.setVisibility(View.VISIBLE);
			// Builds one ShowFilterEntry per name in coupon_filter_listName for the horizontal
			// filter strip.
			for(int i=0;i<coupon_filter_listName.size();i++){
				filterList.add(new ShowFilterEntry(coupon_filter_listName.get(i)));
			}
			mShowFilterAdapter = new CouponFilterAdapter(getActivity(), 0,
					filterList);
			filterItemsShow_Lv.setAdapter(mShowFilterAdapter);
			// The filter button clears the m and n counters and pops the back stack, returning to
			// the previous screen.
			filter.setOnClickListener(new OnClickListener() {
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
			
			Drawable draw=getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big=getResources().getDrawable(R.drawable.loader);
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
			
			// Paging statics are reset here so a fresh view starts again from the first page.
			next_page = 0;
			page_new = 1;
			queue = RequestManager.getRequestQueue();
			
			cache = AppController.getInstance().getRequestQueue().getCache();
			
			mLvPicasa = (ListView) rootView.findViewById(R.id.online_coupons_listview);
			mAdapter = new OnlineCouponsAdapter(getActivity(), 0,mEntries);
			// Constructing the listener sends the first request at once; Volley delivers the
			// response later on the main thread, after mAdapter has been set up here.
			scrollListener = new EndlessScrollListener();
			mLvPicasa.setOnScrollListener(scrollListener);
			mLvPicasa.setAdapter(mAdapter);
			mLvPicasa.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					OnlineCouponsEntry e = (OnlineCouponsEntry) mAdapter
							.getItem(position);
					// Only entries with a company name open the offers screen; taps on other
					// entries do nothing.
					if (e.getCompanyName() != null) {
					ft = AppController.manager.beginTransaction();
					MainActivity.FRAG_CHECK=3;
	                MainActivity.savedInst =false;	
	                // The selected merchant's id, logo, name and offer count go into static fields
	                // before the transaction, so the new OnlineOffers_Fragment can read them.
	                OnlineOffers_Fragment.post_merchant_id=e.getMerchant_id();
	                OnlineOffers_Fragment.logo_url_pass=e.getLogoUrl();
	                OnlineOffers_Fragment.company_pass=e.getCompanyName();
	                OnlineOffers_Fragment.offer_count_pass=e.getOfferCount();
					
					ft.replace(R.id.content_frame, new OnlineOffers_Fragment());
			        ft.addToBackStack(null);
			        ft.commitAllowingStateLoss();
					}
				}
			});
			
			// loadPage already hid the big spinner when the listener was built, so it is shown
			// again here and stays up until the first response or error hides it.
			progress_Big.setVisibility(View.VISIBLE);
			
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			online_header.setVisibility(View.GONE);
		}
		return rootView;
	}
	/**
	 * Marks MainActivity.savedInst as true and clears the m and n counters when the view is torn
	 * down.
	 */
	public void onDestroyView() {

		super.onDestroyView();
		
		MainActivity.savedInst =true;

		n = 0;

		m = 0;
	}
	
	
	
	Button viewdeal;
	ProgressDialog pd;
	 
	

	/**
	 * Watches list scrolling and requests the next page when the last rows come within
	 * visibleThreshold items, using loading and previousTotal so each page is requested once.
	 */
	public class EndlessScrollListener implements OnScrollListener {
		// The minimum amount of items to have below your current scroll
		// position before loading more.
		private int visibleThreshold = 5;
		// The current offset index of data you have loaded
		private int currentPage = 0;
		// The total number of items in the dataset after the last load
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		/**
		 * Only this constructor counts toward loadPage_COUNTER and triggers the first load; when
		 * offline it shows NoConnection_Fragment instead.
		 */
		public EndlessScrollListener() {
			loadPage_COUNTER++;
			if(!cd.isConnectingToInternet()){
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame,new NoConnection_Fragment());
		        ft.addToBackStack(null);
		        ft.commitAllowingStateLoss();
			}else{
			loadPage();
			}
		}

		/**
		 * This constructor only sets the threshold; it neither loads a page nor touches
		 * loadPage_COUNTER.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// loading starts true, so the first time the item count grows the pending load counts
			// as finished; for example, a first page of 10 merchants plus its header gives 11
			// items, making previousTotal 11 and currentPage 1.
			if (loading) {
				if (totalItemCount > previousTotal) {
					// The list has now loaded beyond the previous total
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// If it isn't currently loading, we check to see if we have breached
			// the visibleThreshold and need to load the next page.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				int pos = firstVisibleItem + visibleItemCount;
				if (pos == totalItemCount && totalItemCount > 0) {
					
				} else {
					progress.setVisibility(View.GONE);
				}

				// With 11 items, 6 visible and the first one at position 0, 11 - 6 = 5 is at most
				// 0 + 5, so another page is requested, but only while page_store is nonzero.
				if (page_store != 0) {
					progress.setVisibility(View.VISIBLE);
					loadPage();
					
					// Setting loading blocks further requests until the item count grows past
					// previousTotal again; the error listener clears it so a later scroll can try
					// again.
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
	 * Sends a POST for page page_number with entries items per page; the body is built from
	 * AppController.COUPON_POST_CART when Volley asks for the parameters.
	 */
	public void loadPage() {
		StringRequest strReq = new StringRequest(Method.POST,
    			"https://www.dealsite.example/onlineCoupons/getAllMerchants/"+page_number+"/"+entries, 
    			StringReqSuccessListener(), 
    			myStringReqErrorListener()) {

				@Override
               protected Map<String, String> getParams() throws AuthFailureError {  
           		Map<String, String> params = new HashMap<String, String>();
           		// COUPON_POST_CART is a comma-separated list of "id-post" items, and each item
           		// must contain a hyphen; for example "5-brand,7-category" gives brand[0]=5 and
           		// category[1]=7, indexed by position in the whole list.
           		String[] arr=(AppController.COUPON_POST_CART.split(","));
           		for(int i=0;i<arr.length;i++){
           			System.out.println(""+arr[i]);
           			String nn[]=arr[i].split("[-]");
           			String id=nn[0];
           			String post=nn[1];
           			params.put(post+"["+i+"]", ""+id);
           		}
               return params;                  
               }
		 };

		// Responses may be cached by Volley; each attempt times out after 40000 ms, with Volley's
		// default retry count and backoff.
		strReq.setShouldCache(true);
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));       	
		RequestManager.getRequestQueue().add(strReq);
		// The big spinner is hidden as soon as the request is queued; the small one shows page
		// loads that scrolling starts.
		progress_Big.setVisibility(View.GONE);
	}
	
	
	
	//---------------------StringRequest listeners for retrieving the merchant list------------------------
	
	private Response.Listener<String> StringReqSuccessListener(){
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					
					JSONObject js = new JSONObject(response);

					// This local totalDeals hides the static field of the same name; an empty or
					// "null" count is treated as "0".
					String totalDeals = js.getString("cnt");
					if (Boolean.valueOf(totalDeals.equals("")) || totalDeals==null || totalDeals.equals("null")) {
						totalDeals = "0";
					}
					
				

					if (!totalDeals.equals("0")) {

						no_data_found.setVisibility(View.GONE);
						//-------------------- Loading data on first request---------------------------------
						if (loadPage_COUNTER == 1) {

							// On the first response only, fewer than 10 deals means a single page
							// and stops paging; otherwise deal_pages is the count divided by 10,
							// rounded up, so 25 deals gives 2 remainder 5 and therefore 3 pages.
							if (Integer.parseInt(totalDeals) < 10) {
								page_store = 0;
							} else {

								deal_pages = (Integer.parseInt(totalDeals))
										/ 10;
								deal_remainder = (Integer.parseInt(totalDeals))
										% 10;
								if (deal_remainder != 0) {
									deal_pages++;
								}

							}
							loadPage_COUNTER++;
						}
								 
						//code to retrieve all the details of the merchants
						JSONArray all_merchants = js.getJSONArray("merchants");
						// Header text: 7 deals gives "1 - 7 of 7"; with 25 deals, a first page of
						// 10 gives "1 - 10 of 25" and moves pageLower to 11 for the next header.
						if (Integer.parseInt(totalDeals) < 10) {
							OnlineCouponsEntry section = new OnlineCouponsEntry(1,
									"1 - " + totalDeals + " of " + totalDeals, 0,
									false);
							section.sectionPosition = sectionPosition;
							section.listPosition = listPosition++;
							// The header is registered with the adapter under the current section
							// index before it is added to the list.
							OnlineCouponsAdapter.onSectionAdded(section,
									sectionPosition);
							mEntries.add(section);
						} else {
							pageHigher = pageHigher + all_merchants.length();

							OnlineCouponsEntry section = new OnlineCouponsEntry(1,
									pageLower + " - " + pageHigher + " of "
											+ totalDeals, 0, false);
							section.sectionPosition = sectionPosition;
							section.listPosition = listPosition++;
							OnlineCouponsAdapter.onSectionAdded(section, sectionPosition);
							mEntries.add(section);

							pageLower = pageLower + all_merchants.length();

						}

						// These static arrays are reallocated for each page, so they hold only the
						// most recent page's merchants.
						logo = new String[all_merchants.length()];
						company = new String[all_merchants.length()];
						merchant_id = new String[all_merchants.length()];
						offer_title = new String[all_merchants.length()];
						offer_count = new String[all_merchants.length()];

						all_locations_length = all_merchants.length();
						for (int i = 0; i < all_merchants.length(); i++) {
							JSONObject obj = all_merchants.getJSONObject(i);

							logo[i] = obj.getString("logo");
							company[i] = obj.getString("company");
							merchant_id[i] = obj.getString("id");
							offer_title[i] = obj.getString("offer_title");
							offer_count[i] = obj.getString("offerCnt");

							// The logo path from the response is appended to a fixed image base
							// URL, and the entry shares the current header's section index.
							ent = new OnlineCouponsEntry("https://cdn.dealsite.example/"+logo[i], company[i], offer_title[i], offer_count[i], merchant_id[i], 0);
							ent.sectionPosition = sectionPosition;
							ent.listPosition = listPosition++;
							mEntries.add(ent);
						}
						mAdapter.notifyDataSetChanged();

						// Advancing the section index gives the next page's header and rows their
						// own section.
						sectionPosition++;

					} else {
						Toast.makeText(context, "No deals found",
								Toast.LENGTH_SHORT).show();
						progress.setVisibility(View.GONE);
						progress_Big.setVisibility(View.GONE);
						no_data_found.setVisibility(View.VISIBLE);

					}

					// Each response uses up one page: with 3 pages, page_number moves to 2, then
					// to 3, then page_store becomes 0; a single-page or empty result goes from 1
					// to 0 at once.
					deal_pages--;
					if (deal_pages == 0) {
						page_store = 0;
					} else {
						page_number++;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both spinners are hidden whether or not parsing succeeded.
				progress.setVisibility(View.GONE);
				progress_Big.setVisibility(View.GONE);


			}

		};
	}

	private Response.ErrorListener myStringReqErrorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// page_number advances only on success, so clearing loading lets the next scroll
				// near the end request the same page again.
				if(scrollListener != null){
					scrollListener.loading = false;
				}
				showErrorDialog();
			}                
		};
	}
	
	//------------------------------------Show error dialog method definition--------------------------------------------
	
	private void showErrorDialog() {
		progress.setVisibility(View.GONE);
		progress_Big.setVisibility(View.GONE);
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		b.show();
	
	}
	
		
	
	
	/**
	 * Requests the filter definitions with a GET, using the same 40000 ms timeout, and queues it
	 * through AppController under the tag "filter".
	 */
	private void loadCouponFilters() {
		StringRequest strReqfilt = new StringRequest(Method.GET,
				"https://www.dealsite.example/onlineCoupons/getAllFilters", 
				StringReqSuccessListenerFilterCoupon(), 
				myStringReqErrorListenerFilter());

		strReqfilt.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));                         
		AppController.getInstance().addToRequestQueue(strReqfilt, "filter");
	}
	
	
	private Response.Listener<String> StringReqSuccessListenerFilterCoupon(){
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A body that is just two double quotes means there are no filters: the filter
				// button is hidden and FiltersFinal_Fragment.all_filters_tab is cleared.
				if (response.equals("\"\"")) {
					filter.setVisibility(View.GONE);
					FiltersFinal_Fragment.all_filters_tab = false;

				} else {
					filter.setVisibility(View.VISIBLE);
					try {
						
						// The response is an array of filter groups, each with filterHead,
						// postParam and filterContent; the coupon arrays are reallocated for each
						// group, so after the loop they hold only the last group's companies and
						// ids.
						JSONArray arr=new JSONArray(response);
						filterHead = new String[arr.length()];
						postParam = new String[arr.length()];
						
						
						for(int i=0;i<arr.length();i++){
							JSONObject obj=arr.getJSONObject(i);
							filterHead[i] = obj.getString("filterHead");
							postParam[i] = obj.getString("postParam");
							JSONArray content = obj.getJSONArray("filterContent");
							
							coupon_company = new String[content.length()];
							coupon_id = new String[content.length()];
							coupon_count = new String[content.length()];
							
							
							
							for(int j=0;j<content.length();j++){
								JSONObject filt = content.getJSONObject(j);
								coupon_company[j] = filt.getString("company");
								coupon_id[j] = filt.getString("id");
								
							}
						}
						
						
					}catch(JSONException e){
						e.printStackTrace();
					}

				}
			}
		};
	}
	
	
	/**
	 * Errors from the filter request are ignored, leaving the filter button as it was.
	 */
	private Response.ErrorListener myStringReqErrorListenerFilter(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}                
		};
	}
	
}
