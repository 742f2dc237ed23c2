/*
 * Shows a paged list of deals near the device's GPS position inside a fragment. onCreateView reads
 * the coordinates, resets the paging state and attaches an EndlessScrollListener whose constructor
 * starts the first loadPage; onScroll requests later pages as the user nears the end of the list.
 * Each loadPage POSTs the coordinates, sector and page number. The success listener parses the
 * JSON into section headers and deal entries, appends them to mEntries and notifies the adapter.
 * page_number, page_store, deal_pages and loadPage_COUNTER are shared between the scroll listener
 * and the response handler, and together they decide whether more pages are fetched. Tapping a
 * deal copies its data into static fields of CategoryDetail_Fragment before that fragment is
 * opened.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsNearMe extends SherlockFragment implements ConstantVariables{
	
	public static String SCREEN_NAME = "";
	public static int MAX_DEALS_PER_PAGE = 10;
	public static String[] categoryListNames;
	public static String[] categoryListImage;
	public static String[] categoryListCost;
	public static String[] categoryListButton;
	public static String[] categoryListMerchant;
	public static String[] categoryListDealUri;	
	public static String[] categoryListLocation;
	public static String[] categoryListId;
	public static String[] filterName[];		
	public static String[] filterHeaderName;
	/**
	 * Filled with the same location drawable for each deal and rebuilt on every page response.
	 */
	int[] location_icon;
	public static String[] loc;	
	
	public static  PicasaEntry ent;
	public static String[] loc_url;
	public static String[] sectorName;
	public static String[] city;
	
	public GPSTracker gps ;
	public double latitude;
	public double longitude;
	
	public static int[] filterNamelength;
	public static String[][] filterId;
	public static int entries =10; 	
	public static int next_page = 0;
	public static int page_new =1;
	static int j=0;
	public static String categoryID = "";
	public static int all_locations_length=0;
	public static int filterHeaderlength=0;
	public static String totalDeals ="";
	/**
	 * Unicode Indian rupee sign, prefixed to each deal's cost string.
	 */
	public  static String rupeeSymbol = "\u20b9";
	public static String keyword = "";
	public static boolean header_check = true;
	/**
	 * Static loop index of the deal-parsing loop in the success listener, reset to 0 before each
	 * page is parsed.
	 */
	public static int indexPass=0;
	public static boolean cacheCheck=false;
	public static String IDPass="";
	public static String indexURL ="";
	/**
	 * Sent as the "sector" parameter with every deals request.
	 */
	public static String currentLocation = "Sector-9-Chandigarh";
	public static int FRAG_CHECK=0 ;
	public static boolean method_check = false;
	
	public AlertDialog.Builder b;
	Cache cache;
	Cache.Entry entry;
	public FragmentTransaction ft;
	ProgressBar progress;
	ProgressBar progress_Big;
	RequestQueue queue;
	RequestQueue requestQueue;
	public Tracker tracker;
	Button viewdeal;
		
	public ImageView more_filters;
	public ImageView select_location;
	
	Toast tt;
		
	/**
	 * The list given to the adapter. onCreateView clears it, and the success listener appends
	 * section headers and deals to it before calling notifyDataSetChanged.
	 */
	private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
	/**
	 * Nonzero while more pages may be loaded. Setting it to 0 stops onScroll from calling
	 * loadPage.
	 */
	public int page_store =1;
	/**
	 * Pages still to load. It is set from the total on the first response and decremented after
	 * every response.
	 */
	public int deal_pages =1;
	public int deal_remainder=1;
	/**
	 * Sent as pageNo. It is incremented after each response unless that response used up the last
	 * page.
	 */
	public  int page_number = 1;
	/**
	 * Section index shared by a page's header and its deals. It advances by one after each page
	 * that has deals.
	 */
	public  int sectionPosition = 0;
	/**
	 * Running row index across all pages. It is incremented for every header and deal added.
	 */
	public  int listPosition = 0;
	
	int count =0;		
	int pageLower = 1;
	int pageHigher = 0;
	public TextView error;
	
	ProgressDialog pd;
	public static boolean[] viewCheck;
	public RelativeLayout headerLayout;
	public ConnectionDetector cd  ;  	
	 
	private ListView mLvPicasa;
	private PicasaArrayAdapter mAdapter;
	View rootView;
	AlertDialogManager alert = new AlertDialogManager();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The tracker, connection detector and GPS helper are created here because onCreateView
		// and the scroll listener use them.
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		cd = new ConnectionDetector(getActivity());
		gps = new GPSTracker(getActivity());
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.e("onResume","onResume");
		// Sends an analytics event each time the fragment resumes, not just on first display.
		tracker.send(MapBuilder.createEvent("Deals Near Me", "Deals Near Me", "Deals Near Me",null).build());
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
						
		getActivity().getActionBar().show();
		
		// Coordinates are read before the scroll listener is built, because its constructor sends
		// them with the first request.
		if(gps.canGetLocation()){
			Toast.makeText(getActivity(), "get location", Toast.LENGTH_SHORT).show();
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            
            // A 0.0/0.0 pair counts as no fix. The back stack is popped, but the view is still
            // built, and the listener constructor then skips the load.
            if(latitude == 0.0 && longitude ==0.0){
            	Toast.makeText(getActivity(), "Can't get your location", Toast.LENGTH_SHORT).show();
            	AppController.manager.popBackStack();
            }
            Log.e("latitude", "latitude - "+latitude);
            Log.e("longitude", "longitude - "+longitude);
        }else
        {
        	// Without location, latitude and longitude keep their current values (0.0 on a new
        	// instance), so no request is sent.
        	gps.showSettingsAlert();
        }
			
		rootView = inflater.inflate(R.layout.act__network_list_view, container, false);
		Toast.makeText(getActivity(), "oncreateview", Toast.LENGTH_SHORT).show();
		ft=AppController.manager.beginTransaction();
		 b = new AlertDialog.Builder(getActivity());
		
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
		headerLayout.setVisibility(View.GONE);
				
		more_filters = (ImageView) rootView.findViewById(R.id.more_filters);
		more_filters.setVisibility(View.GONE);
				
		select_location = (ImageView) rootView.findViewById(R.id.filter);
		select_location.setVisibility(View.VISIBLE);		
		// Opens the location list in place of this fragment and keeps this one on the back stack.
		select_location.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					
					ft=AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame,new AllLocations_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			
			});
		
		PicasaArrayAdapter.defaultColor = true;	
								
		Drawable draw = getResources().getDrawable(R.drawable.loader_small);
		Drawable draw_big = getResources().getDrawable(R.drawable.loader);
		
		progress= (ProgressBar) rootView.findViewById(R.id.progressBar_new);
		progress_Big= (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
		
		progress.setProgressDrawable(draw);		
		progress.setVisibility(View.GONE);
		progress.setBackgroundColor(Color.WHITE);
		
		progress_Big.setProgressDrawable(draw_big);		
		progress_Big.setVisibility(View.GONE);
		progress_Big.setBackgroundColor(Color.WHITE);
		
		viewdeal =(Button) rootView.findViewById(R.id.view_deal);
		  	
		// Paging state is reset so a view recreated from the back stack starts again at page 1
		// with an empty list.
		next_page =0;
		page_new =1;
		
		queue   = RequestManager.getRequestQueue();
		
		cache = AppController.getInstance().getRequestQueue().getCache();
				
		mLvPicasa = ((ListView)rootView.findViewById(R.id.lv_picasa));
		mEntries.clear();
		page_number = 1;
		page_store = 1;
		deal_pages = 1;
		sectionPosition = 0;
		listPosition = 0;
		// Reset to 0 so that the EndlessScrollListener constructor below brings it to 1, which
		// marks the first response as the one that adds the current-location header.
		loadPage_COUNTER = 0;
		mAdapter = new PicasaArrayAdapter(getActivity(), 0, mEntries);
		
		// The listener constructor calls loadPage immediately. The response arrives
		// asynchronously, so the adapter is set on the list by the time it is handled.
		mLvPicasa.setOnScrollListener(new EndlessScrollListener());
		mLvPicasa.setAdapter(mAdapter);
		
		
		mLvPicasa.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position ,long arg3) {						
						
				ft = AppController.manager.beginTransaction(); 
				
				MainActivity.FRAG_CHECK =3;
				MainActivity.savedInst=false;
				
				// The row at the tapped position may be a section header or a deal.
				PicasaEntry e = (PicasaEntry) mAdapter.getItem(position);
				
									
					IDPass = e.getDeal_id();					
					CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
					CategoryDetail_Fragment.deal_name = e.getDeal_name();
					CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
					CategoryDetail_Fragment.deal_initialPayment = e.getCost();
					CategoryDetail_Fragment.MasterImage = e.getThumbnailUrl();
					CategoryDetail_Fragment.previous_data_check = true;
										
					Pattern pattern ;
					Matcher matcher ;
				    // matches() needs the whole location string to equal the pattern. The ""+
				    // prefix turns a null location into the text "null" rather than failing.
				    String MULTI_PATTERN = "Multiple Locations in CHD";
				    pattern = Pattern.compile(MULTI_PATTERN);				    
				    matcher= pattern.matcher(""+e.getLocation());
				    
				    if (matcher.matches()) {
				    		CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
				    		CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
				    }else{
				    		CategoryDetail_Fragment.TempLocation = e.getLocation();
				    		CategoryDetail_Fragment.MULTIPLE_LOCATION = false;
				    }					
					// The detail fragment is only opened when finalURL accepts the deal id.
					if(CategoryDetail_Fragment.finalURL(IDPass)){
						ft.replace(R.id.content_frame,new CategoryDetail_Fragment());	
					      	ft.addToBackStack(null);	
					      	ft.commit();
					}					      	      
			      }
		});
				
		// loadPage already ran inside the listener constructor and hid progress_Big, so showing it
		// here keeps it visible until the response handler hides it.
		if(latitude != 0.0 || longitude != 0.0){
			progress_Big.setVisibility(View.VISIBLE);
		}
		
		return rootView;
					
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Requests tagged with this fragment are cancelled, so their listeners do not touch views
		// that have been destroyed.
		MainActivity.savedInst=true;
		gps.stopUsingGPS();
		RequestManager.getRequestQueue().cancelAll(this);
	}
			
		public void loadPage(){
		 final String URL = "https://www.deals-api.example/dealapi/dealsnearme";
			
		Log.e("AFter  pd", "After dialog show");
		Toast.makeText(getActivity(), "loadpage", Toast.LENGTH_SHORT).show();
		Log.e("search url", indexURL);
		Log.e("page number", "page number - "+page_number);
		
		// The POST body comes from getParams, which Volley calls while sending the request.
		StringRequest strReq = new StringRequest(Request.Method.POST,
				URL, StringReqSuccessListener(),
				myStringReqErrorListener()) {
			
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
				Log.e("params", "getParams is called");
                    Map<String, String> params = new HashMap<String, String>();
                    // String concatenation writes the doubles in decimal form, e.g. "30.7333".
                    params.put("latitude", ""+latitude);
                    params.put("longitude", ""+longitude);
                    params.put("sector", currentLocation);
                    params.put("pageNo", ""+page_number);
                    
                    return params;
            }
		};
		 
		strReq.setShouldCache(true);
		// This tag is what cancelAll(this) in onDestroyView matches.
		strReq.setTag(DealsNearMe.this);
		// 40-second timeout with one retry. With a backoff multiplier of 1.0, Volley doubles the
		// timeout, so the retry waits up to 80 seconds.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1,1.0f));
		RequestManager.getRequestQueue().add(strReq);		
			
			Log.e("AFter  pd", "Before dialog show");
			// Runs right after the request is queued, not when it finishes. The small progress bar
			// is hidden later by the listeners.
			progress_Big.setVisibility(View.GONE);
			
		
	}
		
		private  Response.Listener<String> StringReqSuccessListener(){

		 return new Response.Listener<String>() {
			 
			 
			         @Override
			         public void onResponse(String response) {
				   			Log.e("String req", "Inside string response");
				   			Log.e("res", "res - "+response);
					   		try{
						   			JSONObject js = new JSONObject(response);
						   			Log.e("arr 1", "arr 1 - "+js.getJSONArray("getAllSectors"));
						   			Log.e("arr 2", "arr 2 - "+js.getJSONObject("deals").getJSONArray("success"));
						   			Log.e("arr 2", "arr 3 - "+js.getJSONObject("deals").getString("total"));
						   			
						   			// This local variable shadows the static totalDeals, so the
						   			// static field is left unchanged.
						   			String totalDeals = js.getJSONObject("deals").getString("total");
						   			JSONArray all_sectors = js.getJSONArray("getAllSectors");
						   			
						   			// The sector arrays are rebuilt from getAllSectors on every
						   			// response, so they hold the latest list.
						   			loc_url = new String[all_sectors.length()];
									sectorName = new String[all_sectors.length()];
									city = new String[all_sectors.length()];
									all_locations_length = all_sectors.length();
											   			
						   			for(int i=0; i<all_sectors.length(); i++){
						   				
						   				JSONObject obj = all_sectors.getJSONObject(i);
										loc_url[i] = obj.getString("loc_url");
										sectorName[i] = obj.getString("sectorName");
										city[i] = obj.getString("city");
										
						   			}
						   			
						   			// The total is compared as text, so only the exact string "0"
						   			// takes the no-deals branch.
						   			if(!totalDeals.equals("0")){
						   			String curr_loc = js.getJSONObject("deals").getJSONObject("current_location").getString("loc_url");
						   			
						   			Log.e("counter", "counter - "+loadPage_COUNTER);
						   			// True only for the first response after onCreateView, because
						   			// the constructor set the counter to 1. The increment below
						   			// stops later pages from adding the header again.
						   			if(loadPage_COUNTER==1){
						   				Log.e("counter", "inside counter - "+loadPage_COUNTER);
						   				PicasaEntry section_top = new PicasaEntry(1, "Current Location - "+curr_loc, 0, true);
						   				section_top.sectionPosition = DealsNearMe.this.sectionPosition;
										section_top.listPosition = DealsNearMe.this.listPosition++;
										mAdapter.onSectionAdded(section_top, DealsNearMe.this.sectionPosition);
										mEntries.add(section_top);
														   			
										// Fewer than 10 deals fit on one page, so page_store is
										// cleared at once. deal_pages keeps its initial 1 and
										// reaches 0 after the decrement below.
										if(Integer.parseInt(totalDeals)<10){
							   				page_store =0;
							   			}
							   			else{
							   				Log.e("total deals", "total deals - "+totalDeals);
							   				// Rounds up to whole pages of 10. For example, 23
							   				// deals gives 23/10 = 2 with remainder 3, so
							   				// deal_pages = 3.
							   				deal_pages = Integer.parseInt(totalDeals)/10;
							   				deal_remainder = Integer.parseInt(totalDeals)%10;
							   				if(deal_remainder!=0){
							   					deal_pages++;
							   				}
							   			}
						   			loadPage_COUNTER++;
						   			}
									
						   			// Each page gets its own header row, so the list shows one
						   			// "page no." section per request.
						   			PicasaEntry section2 = new PicasaEntry(1, "page no. - "+page_number, 0, false);
									section2.sectionPosition = DealsNearMe.this.sectionPosition;
									section2.listPosition = DealsNearMe.this.listPosition++;
									mAdapter.onSectionAdded(section2, DealsNearMe.this.sectionPosition);
									Log.e("adapter", "adapter");
									mEntries.add(section2);						   			
		
									
						   			JSONArray deals_list = js.getJSONObject("deals").getJSONArray("success");
						   				   			
						   			// These static arrays are sized for this page only and are
						   			// overwritten by every response.
						   			categoryListImage = new String[deals_list.length()];
						   			categoryListNames = new String[deals_list.length()];
						   			categoryListCost = new String[deals_list.length()];
						   			categoryListMerchant = new String[deals_list.length()];
						   			categoryListDealUri = new String[deals_list.length()];
						   			categoryListLocation = new String[deals_list.length()];
						   			location_icon = new int[deals_list.length()];
						   					   			
						   			categoryListButton = new String[deals_list.length()];
						   			categoryListId = new String[deals_list.length()];
						   			loc = new String[deals_list.length()];
						   			viewCheck = new boolean[deals_list.length()];
						   			
						   			indexPass =0;
						   			
						   			while(indexPass < deals_list.length())
						   			{					   				
						   				JSONObject qwerty = deals_list.getJSONObject(indexPass);
						   				
						   				
						   				categoryListNames[indexPass] = qwerty.getString("dealName");
						   				categoryListImage[indexPass] = qwerty.getString("imageLocation");
						   				categoryListDealUri[indexPass] = qwerty.getString("dealUri");
						   				categoryListCost[indexPass] = qwerty.getString("initialPayment");
						   				categoryListMerchant[indexPass] =qwerty.getString("merchantName");
						   				categoryListLocation[indexPass] =qwerty.getString("distance");
						   				categoryListId[indexPass] = qwerty.getString("dealId");	
						   				
						   				location_icon[indexPass] = R.drawable.location;
						   				// The displayed location is the distance string passed
						   				// through AppController.LocationParser.
						   				loc[indexPass] = AppController.LocationParser(categoryListLocation[indexPass]);
						   				
						   				
									      ent = new PicasaEntry(
									        "https://www.deals-api.example/images/"+categoryListImage[indexPass],
									        rupeeSymbol+categoryListCost[indexPass], loc[indexPass], categoryListNames[indexPass], categoryListMerchant[indexPass], categoryListId[indexPass], categoryListDealUri[indexPass], "", "", "", 0);
						   				 // Each deal shares its page header's sectionPosition.
						   				 // listPosition keeps counting across all pages.
						   				 ent.sectionPosition = DealsNearMe.this.sectionPosition ;
				                         ent.listPosition = DealsNearMe.this.listPosition++;
										
						   				mEntries.add(ent);								   				
						   				indexPass++;
						   			}
		
						   			mAdapter.notifyDataSetChanged();
						   			// Moves on so the next page's header and deals form a new
						   			// section.
						   			sectionPosition++;
						   			
						   		} else{
						   			// When a valid position returns no deals, the user is told and
						   			// the fragment is popped.
						   			if(latitude != 0.0 || longitude !=0.0){
										Toast.makeText(getActivity(), "No deals found at your location", Toast.LENGTH_SHORT).show();
										progress.setVisibility(View.GONE);
										progress_Big.setVisibility(View.GONE);
						   				AppController.manager.popBackStack();
						   			}
						   		}
		   				// This also runs for a zero total. Tracing 23 deals: deal_pages goes 3, 2,
		   				// 1, 0, and page_number goes 2 and then 3 before page_store becomes 0. A
		   				// zero total goes from 1 to 0 and stops loading.
		   				deal_pages= deal_pages -1;
		   				Log.e("deal pages", "deal_pages - "+deal_pages);
		   				if(deal_pages==0){
		   					Log.e("deal pages", "if deal_pages - "+deal_pages);
		   					page_store =0;
		   				}
		   				else{
		   					page_number++;
		   				}
		   				}catch(JSONException e){
							e.printStackTrace();
							// A malformed response stops further paging. Rows already added stay
							// in the list.
							page_store = 0;
							mAdapter.notifyDataSetChanged();
							
						}
			        	 
			        	 // Both bars are hidden after a response is handled, whether parsing
			        	 // succeeded or failed.
			        	 progress.setVisibility(View.GONE);
			        	 progress_Big.setVisibility(View.GONE);
			       
			         } };

		}
							
		 private  Response.ErrorListener myStringReqErrorListener(){

		  return new Response.ErrorListener() {
			  					
		   		@Override
		   		public void onErrorResponse(VolleyError error){
		   		
		   			// Every Volley error, not only a timeout, leads to the same dialog.
		   			showErrorDialog();
		   		}
		  };
		 }
		 

			/**
			 * Counts how many times the current-location header setup has been passed. See the
			 * reset in onCreateView and the increment in the listener constructor.
			 */
			public int loadPage_COUNTER=0;
			public boolean search_check =false;
			/**
			 * Reuses the builder made in onCreateView. Only the small progress bar is hidden here,
			 * and pressing OK pops this fragment off the back stack.
			 */
			private void showErrorDialog(){
					progress.setVisibility(View.GONE);
					b.setMessage("Connection Timeout");
					b.setPositiveButton("OK",new DialogInterface.OnClickListener(){

			        @Override
			                public void onClick(DialogInterface arg0, int arg1) {
							AppController.manager.popBackStack();
			            }
			        });
						b.show();
						}
			
		  /**
		   * Triggers the next page load when the user scrolls within visibleThreshold rows of the
		   * end. It waits for the row count to grow before allowing another request.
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
			      public EndlessScrollListener() {
			    	  Log.e("Constructor func", "EndlessList is called");			    	  
			    	  // Brings loadPage_COUNTER to 1 before the first request, so the first
			    	  // response adds the current-location header.
			    	  loadPage_COUNTER++;
			            // With no connection, an alert is shown and the fragment is popped without
			            // any request being sent.
			            if(!cd.isConnectingToInternet()){
			                // Internet Connection is not present
			                alert.showAlertDialog(getActivity(), "Internet Connection Error","Please connect to working Internet connection", false);
			            		AppController.manager.popBackStack();
			            }else{
			            	
			            	if(latitude == 0.0 && longitude ==0.0){
			                	Toast.makeText(getActivity(), "Can't get your location", Toast.LENGTH_SHORT).show();
			                }else{
			            
			            	loadPage();
			              }			            
			            	}
			      
			      }
			      /**
			       * Unlike the no-argument constructor, this one only sets the threshold. It
			       * neither increments the counter nor starts a load.
			       */
			      public EndlessScrollListener(int visibleThreshold) {
			              this.visibleThreshold = visibleThreshold;
			      }
			      @Override
			      public void onScroll(AbsListView view, int firstVisibleItem,
			                      int visibleItemCount, int totalItemCount) {
			              // If it's still loading, we check to see if the dataset count has
			              // changed, if so we conclude it has finished loading and update the current page
			              // number and total item count.
			              if (loading) {
			                      // A larger row count means a response has added rows, so the
			                      // listener is ready for the next page. If a request adds no
			                      // rows, for example after an error, loading stays true and no
			                      // further page is requested.
			                      if (totalItemCount > previousTotal) {
			                              loading = false;
			                              previousTotal = totalItemCount;
			                              currentPage++;
			                      }
			              }
			              // If it isn't currently loading, we check to see if we have breached
			              // the visibleThreshold and need to reload more data.
			              if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
			            	  
			            	  // The small progress bar is hidden unless the last row is visible.
			            	  // When it is at the bottom, this check changes nothing.
			            	  int pos=firstVisibleItem + visibleItemCount;
			            	  if(pos==totalItemCount && totalItemCount >0){
			                              
			            	  }else{
			            		  progress.setVisibility(View.GONE);
			            	  }
			                              
			            	  
			                      // A load runs only while page_store is nonzero, which the
			                      // response handler clears after the last page, an empty total or
			                      // a parse error.
			                      if(page_store!=0){
			                    	  Log.e("pro","VISIBLE");
					            				progress.setVisibility(View.VISIBLE);
			                    	  loadPage();	                    	  
			              
			                    	  Log.e("pro","GONE");
			                    	  // Blocks further requests until the row count grows past
			                    	  // previousTotal.
			                    	  loading = true;
		  
			                      }else{
					            		  progress.setVisibility(View.GONE);
				            	  Log.e("zero", "Page store is 0");			            	  
					      		} //end of else 
			                      
			              }
			      }
			      @Override
			      public void onScrollStateChanged(AbsListView arg0, int arg1) {
			              
			      }
			      
			      /**
			       * Returns how many times the row count has grown since the listener was created.
			       */
			      public int getCurrentPage(){
			    	  return this.currentPage;
			      }
			      
			}
		  
}
