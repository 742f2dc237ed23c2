/*
 * Shows a paged list of online-coupon merchants and, once filter data arrives, a button that opens
 * the filter screen. Constructing EndlessScrollListener sends both the first merchant page request
 * and the filter request. After that, the listener asks for the next page whenever the list nears
 * its end. Each merchant response is appended to mEntries behind the adapter, and the first
 * response fixes how many pages exist. page_number, deal_pages and page_store carry that paging
 * state from one response to the next. Many results sit in static fields, which outlive this
 * instance and which other screens can read.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dalmedor.adapters.OnlineCoupons_NewAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.OnlineCouponsEntry;
import com.dalmedor.tdnew.R;
import com.dalmedor.views.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCoupons_Fragment extends Fragment implements ConstantVariables{

	public ImageView select_location;
	private ListView mLvPicasa;
	public FragmentTransaction ft;
	public AlertDialog.Builder b;
	public TextView error, no_data_found;
	public TextView online_header;
	AlertDialogManager alert = new AlertDialogManager();
	public ConnectionDetector cd;
	public static String filterHeaderName[];
	public static int numberOfheaders;
	/**
	 * Filled by the filter response: one header and postParam per filter group and, for each
	 * group, the company names and "id-post" ids, indexed [group][item].
	 */
	public static String onlineFilterCompanyName[][],onlineFilterHeader[],onlineFilterPostParam[],onlineFilterCompanyId[][],onlineFilterCompanyOfferCount[] , onlineFilterCategoryUrl[]; ;
	public static String categoryListNames[],categoryListId[] , categoryListLocation[] , categoryListImage[],categoryListCost[],categoryListDealUri[],categoryListButton[],categoryListMerchant[];
	public static String filterHead[],filterId[][],filterName[][];
	public static boolean viewCheck[];
	/**
	 * entries is the page size placed in the merchant URL; next_page and page_new are reset each
	 * time the view is freshly built.
	 */
	public static int filterlength[],filterNamelength[],entries=10,next_page=0,page_new=1;
    /**
     * logo, company, merchant_id, offer_title and offer_count hold only the most recent merchant
     * page, because every response allocates them again.
     */
    public static String categoryID = "",logo[],company[],loc[],merchant_id[],offer_title[],offer_count[];
	public static int all_locations_length = 0;
	public static int filterHeaderlength = 0;
	public static String totalDeals = "",rupeeSymbol="₹";
	public static String keyword="";
	int count = 0;
	ProgressDialog pd;
	ProgressBar progress , progress_Big;
	FloatingActionButton filter_fab; 
	RequestQueue queue;
	View rootView;
	Toast tt;
	Button viewdeal;
	int[] location_icon;
	AppUtils utils;
	private OnlineCoupons_NewAdapter mAdapter;
	private ArrayList<OnlineCouponsEntry> mEntries = new ArrayList<OnlineCouponsEntry>();
	private EndlessScrollListener scrollListener;
	public static int orgHeight = 0 , orgWidth = 0;
	public HorizontalListView filterItemsShow_Lv;
	public ImageView more_filters;
	public static boolean header_check = true;
	public static int indexPass = 0;
	public static boolean cacheCheck = false;
	public static String IDPass="";
	public static String indexURL="";
	public static int FRAG_CHECK = 0;
	public static boolean method_check = false;
    static int j = 0;
    public static int MAX_DEALS_PER_PAGE=10;
    /**
     * page_store becomes 0 once the last page is in, which stops the scroll listener from
     * requesting more.
     */
    public int page_store = 1;
    public int pageLower=1;
    public int pageHigher=0;
    /**
     * deal_pages counts the pages still to come; the first response sets it from the total, and
     * every response then lowers it by one.
     */
    public int deal_pages=1;
    public int deal_remainder=1;
    /**
     * page_number is the 1-based page placed in the next request URL.
     */
    public int page_number=1;
    /**
     * sectionPosition numbers each received page, while listPosition is a running index over every
     * entry added.
     */
    public int sectionPosition=0;
    public int listPosition=0;
    /**
     * The scroll listener's constructor raises this to 1, so only the first response computes the
     * page count; that response then moves it to 2.
     */
    public int loadPage_COUNTER=0;
    public boolean search_check=false;
	public static OnlineCouponsEntry ent;
	public static String SCREEN_NAME="";
	public Tracker tracker;
	Cache.Entry entry;
    Cache cache;
    RequestQueue requestQueue;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getActivity());
		tracker = EasyTracker.getInstance(getActivity());

		orgHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		utils = new AppUtils(getActivity());
	}
		
	public void onStart(){
		super.onStart();
		// Sends an app-view hit under the screen name "Online Coupons" each time the fragment
		// starts.
		EasyTracker tracker = EasyTracker.getInstance(getActivity()); 
		String deal_name="Online Coupons";
        tracker.set("&cd", deal_name);
		tracker.send(MapBuilder.createAppView().build());
	}
	
    @Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
		// The view is built only once per instance. Later calls detach the same view, with its
		// loaded list, from its old parent and return it, so coming back from the back stack does
		// not reload data.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.online_coupons_listview, container, false);
			mLvPicasa = (ListView) rootView.findViewById(R.id.online_coupons_listview);
			double widthValue = orgWidth;
			double new_width =  widthValue ;
			double cover_new_height = (double) (0.4*new_width);
			new LinearLayout.LayoutParams((int)new_width, (int)cover_new_height);
			no_data_found = (TextView) rootView.findViewById(R.id.no_event_data);
			no_data_found.setVisibility(View.GONE);
			ft = AppController.manager.beginTransaction();
			b = new AlertDialog.Builder(getActivity());
			filter_fab = (FloatingActionButton) rootView.findViewById(R.id.filter);
			filter_fab.setColorNormal(Color.rgb(55, 71, 79));
			filter_fab.setVisibility(View.GONE);

			more_filters = (ImageView) rootView.findViewById(R.id.more_filters);
			more_filters.setVisibility(View.GONE);
			
			filterItemsShow_Lv = (HorizontalListView) rootView.findViewById(R.id.horizontal_lv);
			filterItemsShow_Lv.setVisibility(View.GONE);
			// Opens the filter screen in place of this one and keeps this fragment on the back
			// stack.
			filter_fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new OnlineCouponFilters_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			});	
			PicasaArrayAdapter.defaultColor=true;
			Drawable draw=getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big=getResources().getDrawable(R.drawable.loader);
			progress=(ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress_Big=(ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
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
			next_page=0; page_new=1;
			queue = RequestManager.getRequestQueue();
		    cache = AppController.getInstance().getRequestQueue().getCache();
		    // The adapter wraps mEntries directly, so each response only appends to that list and
		    // calls notifyDataSetChanged.
		    mAdapter = new OnlineCoupons_NewAdapter(getActivity(),0, mEntries);
		    mLvPicasa.setAdapter(mAdapter);
		    // Constructing the listener sends the first page and filter requests. It must
		    // therefore come after the adapter, progress bars and filter button exist, because the
		    // response handlers use them.
		    scrollListener = new EndlessScrollListener();
		    mLvPicasa.setOnScrollListener(scrollListener);

			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
					// Entries without a company name are ignored. For any other entry, the
					// merchant's id, logo, name and offer count go to OnlineOffers_Fragment
					// through its static fields before that fragment is created.
					OnlineCouponsEntry e = (OnlineCouponsEntry) mAdapter.getItem(position);
					if(e.getCompanyName() != null){
						ft = AppController.manager.beginTransaction();
						MainActivity.FRAG_CHECK = 3;
						MainActivity.savedInst = false;
						OnlineOffers_Fragment.post_merchant_id = e.getMerchant_id();
						OnlineOffers_Fragment.logo_url_pass = e.getLogoUrl();
						OnlineOffers_Fragment.company_pass = e.getCompanyName();
						OnlineOffers_Fragment.offer_count_pass = e.getOfferCount();
						ft.replace(R.id.content_frame, new OnlineOffers_Fragment());
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					 }
				}
			});
			// The large spinner stays up until the first response or error hides it.
			progress_Big.setVisibility(View.VISIBLE);
					
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Sets MainActivity.savedInst back to true; the item click clears it before opening the
		// offers screen.
		MainActivity.savedInst = true;
	}


	public void loadPage() {
		StringRequest strReq;
		// Asks for page page_number with entries items per page, so page 2 of 10 ends in "/2/10".
		// Volley's cache may serve the response, and each try waits up to 40 seconds, with
		// Volley's default retry count and backoff.
		strReq = new StringRequest(Request.Method.GET, "https://www.coupons-app.example/onlineCoupons/getAllMerchants/" +page_number +"/" +entries, StringReqSuccessListener(),myStringReqErrorListener() ){};
		strReq.setShouldCache(true);
		strReq.setRetryPolicy(new DefaultRetryPolicy(
				40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		(RequestManager.getRequestQueue()).add(strReq);
	}

	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsnObj = new JSONObject(response);
				 	// cnt is the total number of merchants across all pages, sent as a string.
				 	String totalDeals = jsnObj.getString("cnt");
				 	// A zero total shows the empty message. deal_pages still drops from 1 to 0
				 	// below, so page_store ends at 0 and no further page is requested.
				 	if(totalDeals.equals("0")){
				 		Toast.makeText(getActivity(), "No deals found", Toast.LENGTH_SHORT).show();
				 		progress.setVisibility(View.GONE);
				 		progress_Big.setVisibility(View.GONE);
				 		no_data_found.setVisibility(View.VISIBLE);
				 	}
				 	else {
				 		no_data_found.setVisibility(View.GONE);
				 		// Only the first response sets the page count, as the ceiling of cnt over
				 		// 10: cnt 23 gives 2 with remainder 3, so deal_pages is 3. A total under
				 		// 10 sets page_store to 0 at once and leaves deal_pages at 1.
				 		if(loadPage_COUNTER==1){
				 			if(Integer.parseInt(totalDeals) < 10){
				 				page_store=0;
				 			}
				 			else {
				 				deal_pages = Integer.parseInt(totalDeals)/10;
					 			deal_remainder = Integer.parseInt(totalDeals)%10;
						 		if(deal_remainder!=0){
						 			deal_pages++;
						 		}
				 			}
				 			
				 			loadPage_COUNTER++;
				 		}				
						// Each merchant becomes an OnlineCouponsEntry with the CDN prefix on its
						// logo path. The entries are appended, so earlier pages stay in the list.
						JSONArray dataarr = jsnObj.getJSONArray("merchants");
						
						logo = new String[dataarr.length()];
						company = new String[dataarr.length()];
						merchant_id = new String[dataarr.length()];
						offer_title = new String[dataarr.length()];
						offer_count = new String[dataarr.length()];

						all_locations_length = dataarr.length();
						
						for (int i = 0; i < dataarr.length(); i++) {
							JSONObject data_obj = dataarr.getJSONObject(i);
							logo[i] = data_obj.getString("logo");
							company[i] = data_obj.getString("company");
							merchant_id[i] = data_obj.getString("id");
							offer_title[i] = data_obj.getString("offer_title");
							offer_count[i] = data_obj.getString("offerCnt");
							ent = new OnlineCouponsEntry("https://cdn.coupons-app.example/"+logo[i], company[i], offer_title[i], offer_count[i], merchant_id[i], 0);
							ent.sectionPosition = sectionPosition;
			     			ent.listPosition = listPosition++;
			 			    mEntries.add(ent);
						}
				 		mAdapter.notifyDataSetChanged();
				 		sectionPosition++;	
					}	
					
					// Counts this page as received. With deal_pages 3, the first and second
					// responses move page_number to 2 and 3, and the third brings deal_pages to 0
					// and sets page_store to 0, so scrolling stops requesting.
					deal_pages--;
					if(deal_pages==0){
		     			page_store=0;
		     		}
					else {
						page_number++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				// Runs after both success and a parse failure, so a response never leaves the
				// spinners up.
				progress.setVisibility(View.GONE);
				progress_Big.setVisibility(View.GONE);
				
			}
		};
	}
	
	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing loading lets the next scroll near the end request the same page again,
				// because page_number was not advanced.
				progress_Big.setVisibility(View.GONE);
				if(scrollListener != null){
					scrollListener.loading = false;
				}
				showErrorDialog();
			}
		};
	}
	
	    /**
	     * Requests the next merchant page when the list is scrolled to within visibleThreshold
	     * items of its end, then blocks further requests until the list has grown.
	     */
	    public class EndlessScrollListener  implements AbsListView.OnScrollListener {

		    private int visibleThreshold = 5;
		    private int currentPage = 0;
		    private int previousTotal = 0;
		    /**
		     * Starts true because the constructor has already sent the first request.
		     */
		    private boolean loading = true;

		    public EndlessScrollListener() {
		    	// Raises loadPage_COUNTER to 1 for the first response. When offline, it shows an
		    	// alert and pops the back stack instead of loading; when online, it sends the
		    	// first page and filter requests.
		    	loadPage_COUNTER++;
				if (!cd.isConnectingToInternet()) {
					alert.showAlertDialog(getActivity(),
							"Internet Connection Error",
							"Please connect to working Internet connection",
							false);
					AppController.manager.popBackStack();
				} else {
					loadPage();
					loadFilters();
				}
		    }
		    
		    /**
		     * This form only sets the threshold: it sends no request and leaves loadPage_COUNTER
		     * alone.
		     */
		    public EndlessScrollListener(int visibleThreshold) {
		        this.visibleThreshold = visibleThreshold;
		    }
		    
		    public int getCurrentPage() {
		    	return currentPage;
			}

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		       
		        // A pending load counts as done once the item count rises above the last recorded
		        // total; an error clears loading directly instead.
		        if (loading) {

		            if (totalItemCount > previousTotal) {

		                loading = false;
		                previousTotal = totalItemCount;
		                currentPage++;
		            }
		        }
		        // The end is near when the items not shown are no more than the first visible
		        // index plus the threshold. With 10 items, 6 visible and the first at 0, 4 <= 5,
		        // so another page is requested.
		        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

		            int lastInScreen = firstVisibleItem + visibleItemCount;
		            if( (lastInScreen == totalItemCount) && (totalItemCount > 0)){
		            }
		            else {
		            	progress.setVisibility(View.GONE);
		            }
		            // page_store 0 means the last page is in, so only the footer spinner is
		            // hidden.
		            if (page_store == 0) {
		            	progress.setVisibility(ProgressBar.GONE);
		            }
		            else{
		            	progress.setVisibility(ProgressBar.VISIBLE);
		            	loadPage();
		            	loading = true;
		            }
		        }
		    }

		    @Override
		    public void onScrollStateChanged(AbsListView arg0, int arg1) {
		    }
		}
	  
	  /**
	   * Reuses the single builder made in onCreateView; the OK button only dismisses the dialog.
	   */
	  private void showErrorDialog(){
			progress.setVisibility(View.GONE);
			b.setMessage("Connection Timeout");
			b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.show();
		}
	  
	  /**
	   * The filter button stays hidden until the filter list parses. The request goes on the
	   * AppController queue under the tag "filter", with the same 40-second timeout as the page
	   * requests.
	   */
	  private void loadFilters(){
			filter_fab.setVisibility(View.GONE);
			StringRequest strReqfilt = new StringRequest(Request.Method.GET, "https://www.coupons-app.example/onlineCoupons/getAllFilters", StringReqSuccessListenerFilter() , myStringReqErrorListenerFilter() ) {};
			strReqfilt.setRetryPolicy(new DefaultRetryPolicy( 40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			AppController.getInstance().addToRequestQueue(strReqfilt, "filter");
		}
		private Response.Listener<String> StringReqSuccessListenerFilter() {
			return new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					try {
						// Each header gets at least 50 columns, and more when its
						// filterContent is longer.
						int filterId_length = 50;
						int filterName_length = 50;
						// The response is a top-level array with one object per filter group, each
						// holding filterHead, postParam and filterContent.
						JSONArray mainAr = new JSONArray(response);
						numberOfheaders = mainAr.length();
						onlineFilterHeader = new String[mainAr.length()];
						onlineFilterPostParam = new String[mainAr.length()];
						onlineFilterCompanyName = new String[mainAr.length()][filterName_length];
						onlineFilterCompanyId = new String[mainAr.length()][filterId_length];
						onlineFilterCompanyOfferCount = new String[50];
						onlineFilterCategoryUrl = new String[50];
				 		filterlength = new int[mainAr.length()];

						for(int i=0;i<numberOfheaders;i++){
							JSONObject Obj = mainAr.getJSONObject(i);
							onlineFilterHeader[i] = Obj.getString("filterHead");
							onlineFilterPostParam[i] = Obj.getString("postParam");

							JSONArray mainarr_lvl1 = Obj.getJSONArray("filterContent");
							filterlength[i] = mainarr_lvl1.length();
							// Rows longer than 50 are replaced by arrays of exactly their length.
							// Shorter rows keep 50 slots, with nulls past filterlength[i], so
							// readers must stop at filterlength.
							if(filterlength[i] > filterName_length){
								onlineFilterCompanyName[i] = new String[filterlength[i]];
								onlineFilterCompanyId[i] = new String[filterlength[i]];
							}

							for(int j=0;j<filterlength[i];j++){
								JSONObject inside_ids = mainarr_lvl1.getJSONObject(j);
								onlineFilterCompanyName[i][j] = inside_ids.getString("company");
								// Ids carry their header's postParam after a "-", in the "id-post"
								// form the filtered list reads. For example, id "7" under postParam
								// "cat" becomes "7-cat".
								onlineFilterCompanyId[i][j] = inside_ids.getString("id") + "-" + onlineFilterPostParam[i];
						 	}
						}
						
						// Reached only when every group has parsed; a JSON error leaves the button
						// hidden.
						filter_fab.setVisibility(View.VISIBLE);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			};
		}
		/**
		 * On failure the filter button stays hidden, as loadFilters left it.
		 */
		private Response.ErrorListener myStringReqErrorListenerFilter() {
			return new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			};
		}


}
