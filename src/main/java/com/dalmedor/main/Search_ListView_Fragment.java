/*
 * Runs a paged keyword search for deals and shows the results in one list that grows as the user
 * scrolls. loadPage builds the request URL from the static keyword, the page counter and the page
 * size, then sends it through the shared Volley queue. The success listener parses the JSON reply
 * and appends to mEntries a section header for the page followed by one PicasaEntry per deal.
 * EndlessScrollListener issues the first request when it is built and later requests near the list
 * end, until page_store drops to 0. Tapping a row copies its fields into the static fields of the
 * event or category detail fragment and swaps that fragment in.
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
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

public class Search_ListView_Fragment extends SherlockFragment implements ConstantVariables {

	
	public static boolean header_check = true;
	/**
	 * Reset to 0 each time a fresh view is built.
	 */
	public static int next_page = 0;
	/**
	 * Paging switch read by the scroll listener: set to the result count on a good page, and set
	 * to 0 when a page comes back empty or cannot be parsed, which stops further requests.
	 */
	public static int page_store = 1;
	public static String categoryID = "";
	public static String response;
	public static String totalDeals = "";
	public static String rupeeSymbol="\u20B9";
	/**
	 * Search term set from outside; it is URL-encoded into each request and used as the title of
	 * the first section header.
	 */
	public static String keyword="";
	/**
	 * Loop index over the current result page, kept in a static field rather than a local.
	 */
	public static int indexPass = 0;
	public static boolean cacheCheck = false;
	/**
	 * Deal id of the most recently tapped row, passed to CategoryDetail_Fragment.finalURL.
	 */
	public static String IDPass = "";
	public static String indexURL = "";
	public static int FRAG_CHECK = 0;
	/**
	 * Picks the request method in loadPage: true sends a POST with a form parameter, false a plain
	 * GET.
	 */
	public static boolean method_check = false;
	/**
	 * Appended to "Search - " as the analytics event name and screen name.
	 */
	public static String SCREEN_NAME = "";
	
	public RelativeLayout headerLayout;
	public NetworkImageView headerIconSearch;
	public TextView error;
	public AlertDialog.Builder b;
	public FragmentTransaction ft;
	public ImageView more_filters;
	
	
	public Tracker tracker;
	View rootView;
	public ConnectionDetector cd;

	TextView no_deals;
	Button go_home;
	LinearLayout no_deals_layout;
	ProgressDialog pd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is kept for onResume, which sends one analytics event every time the
		// fragment returns to the foreground.
		tracker = EasyTracker.getInstance(Search_ListView_Fragment.this.getActivity());
		cd = new ConnectionDetector(Search_ListView_Fragment.this.getActivity());
		context = getActivity();
		
		
	}
	
	@Override
	public void onResume(){
		super.onResume();		
		tracker.send(MapBuilder
			    .createEvent("Search - "+SCREEN_NAME,     // Event category (required)
			    "Search - "+SCREEN_NAME,  // Event action (required)
			    "Search - "+SCREEN_NAME,   // Event label
			    null)            // Event value
			    .build());	
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){

	}
	
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(Search_ListView_Fragment.this.getActivity());
		// "&cd" is the Analytics screen-name field, so the app view sent next is recorded under
		// "Search - " plus SCREEN_NAME.
		easyTracker.set("&cd", "Search - "+SCREEN_NAME);
	    easyTracker.send(MapBuilder.createAppView().build());
	    
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Search_ListView_Fragment.this.getActivity().getActionBar().show();
		Search_ListView_Fragment.this.getActivity().getActionBar().setTitle("Search");
		
		// The inflated view and its list are kept across onDestroyView, so going back to this
		// fragment shows the rows already loaded without requesting page 1 again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.act__network_list_view, container, false);

			b = new AlertDialog.Builder(Search_ListView_Fragment.this.getActivity().getApplicationContext());
			ft = AppController.manager.beginTransaction();
			
			
			// The no-deals text, the Try Again button and their layout stay hidden until a parse
			// failure or network error shows them.
			no_deals = (TextView)rootView.findViewById(R.id.no_deals);
			no_deals.setVisibility(View.GONE);
			no_deals.setText("");
			
			go_home = (Button)rootView.findViewById(R.id.go_home);
			go_home.setText("Try Again");
			go_home.setVisibility(View.GONE);
			
			no_deals_layout = (LinearLayout)rootView.findViewById(R.id.no_deals_layout);
			no_deals_layout.setVisibility(View.GONE);
			
			// Despite the "Try Again" label, the button leaves the search by popping the back
			// stack; it does not resend the request.
			go_home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					AppController.manager.popBackStack();
					
				}
			});
			
			
			more_filters = (ImageView)rootView.findViewById(R.id.more_filters);
			more_filters.setVisibility(View.GONE);
			
			
			headerLayout = (RelativeLayout)rootView.findViewById(R.id.header_layout);
			headerLayout.setVisibility(View.VISIBLE);
			
			PicasaArrayAdapter.defaultColor = true;
			
			Drawable draw = getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			
			
			
			headerIconSearch = (NetworkImageView)rootView.findViewById(R.id.header_icon);
			headerIconSearch.setVisibility(View.GONE);
			headerIconSearch.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.search_big_icon));
			
			
			
			// The small bar marks later page loads while scrolling; the big bar covers the first
			// load.
			progress = (ProgressBar)rootView.findViewById(R.id.progressBar_new);
			progress_Big = (ProgressBar)rootView.findViewById(R.id.progressBar_new_Big);
			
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
	
		
			// Fresh paging state: the first request asks for page 1.
			next_page = 0;
			page_new = 1;
			
		
		
		queue = RequestManager.getRequestQueue();
		cache = AppController.getInstance().getRequestQueue().getCache();

		
		mLvPicasa = (ListView) rootView.findViewById(R.id.lv_picasa);
		
		
		// The adapter reads mEntries directly, so the response handler adds rows to that list and
		// then calls notifyDataSetChanged.
		mAdapter = new PicasaArrayAdapter(getActivity(), 0, mEntries);
		
		// Creating the listener also loads the first page
		mLvPicasa.setOnScrollListener(new EndlessScrollListener());
	
		mLvPicasa.setAdapter(mAdapter);
		
		mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Section header rows are in the adapter as well, so getItem can return a header
				// row as well as a deal.
				ft = AppController.manager.beginTransaction();
				MainActivity.FRAG_CHECK = 3;
				MainActivity.savedInst = false;
				PicasaEntry e = (PicasaEntry) mAdapter.getItem(position);
				IDPass = e.getDeal_id();
				
				// A null destination goes to the category detail path in the outer else.
				// Recommended deals carry an empty destination and also end up on the category
				// path, because "" is neither "3" nor "events".
				if(e.getOfferDestination()!=null){
					
				if(e.getOfferDestination().equals("3") || e.getOfferDestination().equals("events")){
					
					ft = AppController.manager.beginTransaction();
					MainActivity.FRAG_CHECK = 3;
					MainActivity.savedInst = false;
					
					EventDetails_Fragment.SCREEN_NAME = e.getMerchant_name();
					EventDetails_Fragment.previous_data_event = true;
					EventDetails_Fragment.eventname = e.getDeal_name();
					EventDetails_Fragment.place = e.getLocation();
					EventDetails_Fragment.EventsDetailUri = e.getDeal_uri();
					EventDetails_Fragment.masterPic = e.getThumbnailUrl();
					EventDetails_Fragment.eventId = e.getDeal_id();
					EventDetails_Fragment.EVENT_URL = e.getDeal_uri();
					EventDetails_Fragment.start_time = e.getStartTime();
					EventDetails_Fragment.start_eventdate = e.getStartDate();
					
					ft.replace(R.id.content_frame, new EventDetails_Fragment());
					ft.addToBackStack(null);
					// commitAllowingStateLoss does not throw if the activity has already saved its
					// state; the category branches use plain commit.
					ft.commitAllowingStateLoss();
					
					
				}else{
					
					CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
					CategoryDetail_Fragment.deal_name = e.getDeal_name();
					CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
					CategoryDetail_Fragment.deal_initialPayment = e.getCost();
					CategoryDetail_Fragment.MasterImage = e.getThumbnailUrl();
					CategoryDetail_Fragment.previous_data_check = true;
					
					// Pattern.matches needs the whole string to match, and this pattern has no
					// regex metacharacters, so only a location exactly equal to that text counts.
					// The ""+ prefix turns a null location into "null", which does not match, so
					// there is no exception.
					if(Pattern.matches("Multiple Locations in CHD", ""+e.getLocation())){
						CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
						CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
					}else{
						CategoryDetail_Fragment.TempLocation = e.getLocation();
						CategoryDetail_Fragment.MULTIPLE_LOCATION = false;
					}
					
						// The detail fragment is opened only when finalURL accepts the id;
						// otherwise the tap changes the static fields but shows nothing new.
						if(CategoryDetail_Fragment.finalURL(IDPass)){
								ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
								ft.addToBackStack(null);
								ft.commit();
							
						}
				}
				
				
			}else{
				
				CategoryDetail_Fragment.SCREEN_NAME = e.getDeal_uri();
				CategoryDetail_Fragment.deal_name = e.getDeal_name();
				CategoryDetail_Fragment.deal_uri = e.getMerchant_name();
				CategoryDetail_Fragment.deal_initialPayment = e.getCost();
				CategoryDetail_Fragment.MasterImage = e.getThumbnailUrl();
				CategoryDetail_Fragment.previous_data_check = true;
				
				if(Pattern.matches("Multiple Locations in CHD", ""+e.getLocation())){
					CategoryDetail_Fragment.TempLocation = "Multiple Locations (Check Address Details Below)";
					CategoryDetail_Fragment.MULTIPLE_LOCATION = true;
				}else{
					CategoryDetail_Fragment.TempLocation = e.getLocation();
					CategoryDetail_Fragment.MULTIPLE_LOCATION = false;
				}
				
					if(CategoryDetail_Fragment.finalURL(IDPass)){
							ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
							ft.addToBackStack(null);
							ft.commit();
						
					}
			}
				
			}
		});
		
		
		// This runs after the listener's constructor has already sent the request, and loadPage
		// hides the big bar. Showing it here keeps it on screen until the response handler or the
		// error listener hides it.
		progress_Big.setVisibility(View.VISIBLE);
		

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		
	

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		
		// The view itself is kept in rootView; only the static response string is cleared and
		// MainActivity's flag is set.
		MainActivity.savedInst = true;
		response = "";
		
			
		
	}
	
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * sectionPosition increases once per loaded result page. listPosition increases once per row
	 * added, headers included, so every entry carries its absolute index in mEntries.
	 */
	public int sectionPosition = 0;
	public int listPosition = 0;
	public boolean search_check = false;
	
	 private PicasaArrayAdapter mAdapter;
	 /**
	  * Holds section headers and deal rows in display order, and is never cleared here, so rows
	  * build up across pages.
	  */
	 private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
	
	private ListView mLvPicasa;
	
	
	ProgressBar progress,progress_Big;
	Button viewdeal;
	public Context context;
	Toast tt;
	public static String[] loc;
	Cache.Entry entry;
	Cache cache;
	RequestQueue queue;
	RequestQueue requestQueue;
	
	/**
	 * Each call builds a new listener, and loadPage creates one per request. The reply goes
	 * through one of four paths: rows for a page, a recommended-deals fallback, a "No Deals Found"
	 * exit, or the error layout on bad JSON.
	 */
	private Response.Listener<String> StringReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	
            	
            	
            try {
            	
            	JSONObject js = new JSONObject(response);
            	
            	String next = js.getString("cnt");
            	
            	// A blank or literal "null" count is treated as zero, which sends the reply to the
            	// toast-and-leave branch.
            	if(next.equals("") || next.equals("null") || next == null){
            		
            		next = "0";
            		
            	}
            	
            if(!next.equals("0")){
        		
        		
        		
        		search_check = true;
        		
        		// The listener's constructor raises loadPage_COUNTER from 0 to 1 before the first
        		// request. Only the first reply therefore sees 1 and adds the keyword header, and
        		// raising the counter to 2 stops later pages from adding it again.
        		if(loadPage_COUNTER == 1){
        			
        			loadPage_COUNTER++;
        			PicasaEntry section = new PicasaEntry(1, keyword, 0, true);
					section.sectionPosition = sectionPosition;
					section.listPosition = listPosition++;
					PicasaArrayAdapter.onSectionAdded(section, sectionPosition);
					mEntries.add(section);
        			
        			
        		}
        		
        		
				totalDeals = js.getString("cnt");
				// page_store takes the total count, so any non-zero count keeps scrolling enabled.
				page_store = Integer.parseInt(next);
				
				JSONArray categoryList = js.getJSONArray("result");
				
				if(categoryList.length() != 0){
					
					// These static arrays are reallocated at the size of the current page and so
					// hold only that page's values. The PicasaEntry objects added to mEntries are
					// what keep earlier pages on screen.
					categoryListImage = new String[categoryList.length()];
					categoryListNames = new String[categoryList.length()];
					categoryListCost = new String[categoryList.length()];
					categoryListMerchant = new String[categoryList.length()];
					categoryListDealUri = new String[categoryList.length()];
					categoryListLocation = new String[categoryList.length()];
					categoryListStartDate = new String[categoryList.length()];
					categoryListStartTime = new String[categoryList.length()];
					location_icon = new int[categoryList.length()];
					categoryListButton = new String[categoryList.length()];
					categoryListId = new String[categoryList.length()];
					loc = new String[categoryList.length()];
					viewCheck = new boolean[categoryList.length()];
					categoryListOfferDestination = new String[categoryList.length()];
					
					// Range header worked example for a total of 25 with pages of 10, 10 and 5:
					// pageHigher goes 10, 20, 25 and pageLower goes 1, 11, 21. The headers read "1
					// - 10 of 25", "11 - 20 of 25" and "21 - 25 of 25".
					pageHigher = pageHigher + categoryList.length();
					
					PicasaEntry section = new PicasaEntry(1, (""+pageLower+" - "+pageHigher+" of "+totalDeals), 0, false);
					
					// pageLower moves only after the header text is built, so the header shows the
					// first index of this page, not of the next one.
					pageLower = pageLower + categoryList.length();
					
					section.sectionPosition = sectionPosition;
					section.listPosition = listPosition++;
					PicasaArrayAdapter.onSectionAdded(section, sectionPosition);
					mEntries.add(section);
				
					indexPass = 0;
					
					while (indexPass < categoryList.length()) {
						JSONObject qwerty = categoryList.getJSONObject(indexPass);

						categoryListNames[indexPass] = qwerty
								.getString("dealName");
						categoryListImage[indexPass] = qwerty
								.getString("imageLocation");
						
						categoryListDealUri[indexPass] = qwerty
								.getString("dealUri");
						
						categoryListCost[indexPass] = qwerty
								.getString("initialPayment");

						categoryListMerchant[indexPass] = qwerty
								.getString("merchantName");
						categoryListLocation[indexPass] = qwerty
								.getString("locations");
						
						categoryListOfferDestination[indexPass] = qwerty
								.getString("offerDestination");
						
						
						// A cost of "499" becomes rupeeSymbol followed by 499; "null" or an empty
						// cost is shown as an empty string.
						if (!categoryListCost[indexPass].equals("null") && !categoryListCost[indexPass].equals("") && categoryListCost[indexPass] != null) {
							categoryListCost[indexPass] = ""+rupeeSymbol
									+ categoryListCost[indexPass];
						} else {
							categoryListCost[indexPass] = "";
						}
						
						if(categoryListOfferDestination[indexPass] == null)
							categoryListOfferDestination[indexPass] = "0";
						else if(categoryListOfferDestination[indexPass].equals(""))
							categoryListOfferDestination[indexPass] = "0";
						
						// For event offers the row's id comes from dealUri and start date and time
						// are read too. Other offers use dealId, and their start fields stay null
						// in the fresh arrays.
						if(categoryListOfferDestination[indexPass].equals("3") || categoryListOfferDestination[indexPass].equals("events")){
							
							offerDestinationCheck = true;
							categoryListId[indexPass] = qwerty.getString("dealUri");
							categoryListStartDate[indexPass] = qwerty.getString("startDate");
							categoryListStartTime[indexPass] = qwerty.getString("startTime");
							
						}else{
							categoryListId[indexPass] = qwerty
								.getString("dealId");
						}

						location_icon[indexPass] = R.drawable.location;
						
						// AppController.LocationParser turns the raw locations field into the text
						// shown on the row.
						loc[indexPass] = AppController.LocationParser(categoryListLocation[indexPass]);
						
						ent = new PicasaEntry(
								"https://www.dealsite.example/images/"
								+ categoryListImage[indexPass],
								categoryListCost[indexPass],
								loc[indexPass],
								categoryListNames[indexPass],
								categoryListMerchant[indexPass],
								categoryListId[indexPass],
								categoryListDealUri[indexPass],categoryListOfferDestination[indexPass],
								categoryListStartDate[indexPass],categoryListStartTime[indexPass],0);
						
						ent.sectionPosition = sectionPosition;
						ent.listPosition = listPosition++;
						
						mEntries.add(ent);
						
							
						indexPass++;
						
					}
					
					// Adding rows raises the list's item count, which clears the scroll listener's
					// loading flag on its next onScroll call.
					mAdapter.notifyDataSetChanged();
					
					sectionPosition++;
					// Moving page_new forward makes the next loadPage ask for the following page.
					// Each non-empty page also gets its own sectionPosition.
					page_new++;
					
					progress.setVisibility(View.GONE);
					progress_Big.setVisibility(View.GONE);
	
				}else{
					
					// No results on this page: show the recommended deals instead
					page_store = 0;
					
					JSONObject js1 = new JSONObject(response);
						
						// The fallback rows come from the RecommendedDeals array in the same
						// reply; a reply without that key throws JSONException and goes to the
						// catch block.
						JSONArray recommendedList = js1.getJSONArray("RecommendedDeals");

						categoryListImage = new String[recommendedList.length()];
						categoryListNames = new String[recommendedList.length()];
						categoryListCost = new String[recommendedList.length()];
						categoryListMerchant = new String[recommendedList.length()];
						categoryListLocation = new String[recommendedList.length()];
						location_icon = new int[recommendedList.length()];
						categoryListButton = new String[recommendedList.length()];
						categoryListId = new String[recommendedList.length()];
						categoryListDealUri = new String[recommendedList.length()];
						categoryListOfferDestination = new String[recommendedList.length()];
						loc = new String[recommendedList.length()];
						viewCheck = new boolean[recommendedList.length()];
						
						if(!search_check){
							
							PicasaEntry section_error = new PicasaEntry(1, (""+""), 1, false);
							section_error.sectionPosition = sectionPosition;
							section_error.listPosition = listPosition++;
							PicasaArrayAdapter.onSectionAdded(section_error, sectionPosition);
							mEntries.add(section_error);
							
						}
						
						
						// The recommended rows share the current sectionPosition, and neither
						// sectionPosition nor page_new moves here.
						PicasaEntry section = new PicasaEntry(1, (""+"Recommended Deals"), 0, false);
						section.sectionPosition = sectionPosition;
						section.listPosition = listPosition++;
						PicasaArrayAdapter.onSectionAdded(section, sectionPosition);
						mEntries.add(section);
						
						
						for(int i = 0; i < recommendedList.length(); i++){
							
							 JSONObject qwerty = recommendedList.getJSONObject(i);
							 
						
						categoryListNames[i] = qwerty
								.getString("dealName");
						categoryListImage[i] = qwerty
								.getString("imageLocation");
						categoryListCost[i] = qwerty
								.getString("initialPayment");

						categoryListMerchant[i] = qwerty
								.getString("merchantName");
						
						categoryListLocation[i] = qwerty
								.getString("locations");

						categoryListDealUri[i] = qwerty
								.getString("dealUri");
						
						categoryListId[i] = qwerty
								.getString("dealId");

						location_icon[i] = R.drawable.location;

						if (!categoryListCost[i].equals("null") && !categoryListCost[i].equals("") && categoryListCost[i] != null) {
							categoryListCost[i] = ""+rupeeSymbol
									+ categoryListCost[i];
						} else {
							categoryListCost[i] = "";
						}
						
						loc[i] = AppController.LocationParser(categoryListLocation[i]);
						
						// Recommended images use a different base path than search results.
						// Destination and start fields are passed as empty strings.
						ent = new PicasaEntry(
								"https://cdn.dealsite.example/"
								+ categoryListImage[i],
								categoryListCost[i],
								loc[i],
								categoryListNames[i],
								categoryListMerchant[i],
								categoryListId[i],
								categoryListDealUri[i],"","","",0);
						
						ent.sectionPosition = sectionPosition;
						ent.listPosition = listPosition++;
						
						mEntries.add(ent);
			
						}
						
						mAdapter.notifyDataSetChanged();
						
						progress_Big.setVisibility(View.GONE);
					
				}
							
			
				
			} else {

				// A zero count means no search rows and no fallback: a toast is shown and the
				// fragment is popped off the back stack.
				Toast.makeText(context,"No Deals Found",Toast.LENGTH_SHORT).show();
				AppController.manager.popBackStack();
				
			}
				
				
			} catch (JSONException e) {
				// A malformed response stops further paging, hides both loaders and shows the
				// retry message.
				page_store = 0;
				e.printStackTrace();
				
				progress.setVisibility(View.GONE);
				progress_Big.setVisibility(View.GONE);
				no_deals.setVisibility(View.VISIBLE);
				no_deals.setText("No Deals Found");
				go_home.setVisibility(View.VISIBLE);
				no_deals_layout.setVisibility(View.VISIBLE);
				
				e.printStackTrace();
			}
				
         }
    };
}
	
	/**
	 * On any Volley failure, including a timeout after the retries in loadPage, the error layout
	 * is shown and both loaders are hidden. No rows are added, so the list does not grow and the
	 * scroll listener's loading flag stays set.
	 */
	private Response.ErrorListener myStringReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	
            	no_deals.setVisibility(View.VISIBLE);
				no_deals.setText("Connection Timeout");
				go_home.setVisibility(View.VISIBLE);
				no_deals_layout.setVisibility(View.VISIBLE);
				progress_Big.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
            	
            }
        };
    }
	
	/**
	 * Builds an alert on the field b whose OK button pops the back stack.
	 */
	private void showErrorDialog() {
		 
		progress.setVisibility(View.GONE);
		
		b.setMessage("Connection Timeout");
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            	
            	AppController.manager.popBackStack();
            	
            	
            }
        });
        b.show();
    }
	
	int count = 0;
	public boolean offerDestinationCheck = false;
	
	/**
	 * Decides when to fetch the next page. loading blocks new requests until the list's item count
	 * grows past previousTotal, and a request starts once the last row comes within
	 * visibleThreshold rows of the screen.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
        // The minimum number of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;

        /**
         * Constructing the listener counts as the first load: it raises loadPage_COUNTER and
         * either requests page 1 or replaces the content with NoConnection_Fragment when there is
         * no connection.
         */
        public EndlessScrollListener() {
        	
        	
        	loadPage_COUNTER++;
        	
        	if (!cd.isConnectingToInternet()) {
				
       		 ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				
       	 } else {
       		loadPage(method_check);
       	 }
        	
    		
    		
    	}

        /**
         * This variant only sets the threshold; it neither counts a load nor requests a page.
         */
        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	
            if (loading) {
            	// loading starts true, so nothing is requested until the first reply's rows raise
            	// totalItemCount above 0. Each growth also counts one page in currentPage.
            	if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
                
            }
            
         
            // Example with the threshold of 5: 22 items, 8 visible and first visible 10 gives 22 -
            // 8 = 14 <= 15, so the next page is requested.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            	
            	int pos = firstVisibleItem + visibleItemCount;
            	
            	
            	// When paging has stopped, only the small loader is hidden and loading stays
            	// false, so each later scroll repeats this check without a request.
            	if(page_store == 0){
            		
            		progress.setVisibility(View.GONE);
            		
            	}
            	
            	else{
                progress.setVisibility(View.VISIBLE);
                loadPage(method_check);
                
                // Set after the request so further scroll events do not send duplicates while the
                // page is loading.
                loading = true;
            	}
                
                
            }
        
    		
    	}

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Number of times the item count has grown since the listener was created.
         */
        public int getCurrentPage() {
        	
            return currentPage;
        }
        
    }
	
	public void loadPage(boolean method){
		
		StringRequest strReq;
		// City area id from the login preferences, "1" when none is stored.
		String td_city = AppController.LoginPreferences.getString("td_area_id", "1");

		// A local variable that shadows the static categoryID field. Uri.encode keeps the keyword
		// to one path segment (a space becomes %20, a slash %2F), followed by the page number and
		// entries (10 rows per page).
		String categoryID = "https://www.dealsite.example/offers/getSearchOffer/"+Uri.encode(keyword)+"/"+page_new+"/"+entries+"/test/dealsite/non-master?td_city="+td_city;
		
		
			if(method){
				
				// The POST variant sends AppController.POST_CART as the form field
				// td_selectAllDiscountType on the same URL.
				strReq = new StringRequest(Method.POST, categoryID, StringReqSuccessListener(), myStringReqErrorListener()) {
					@Override
				    protected Map<String, String> getParams() throws AuthFailureError {
				        Map<String, String> params = new HashMap<String, String>();
				        params.put("td_selectAllDiscountType", AppController.POST_CART);
				        return params;
				    }

				};
				
			}else{
				
				strReq = new StringRequest(Method.GET, categoryID, StringReqSuccessListener(), myStringReqErrorListener());

				
			}
       

        // With caching on, Volley may answer a repeated URL from its cache.
        strReq.setShouldCache(true);
        
        // Each try waits up to 40000 ms, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        RequestManager.getRequestQueue().add(strReq);


        // Called right after the request is queued; the first load shows the bar again in
        // onCreateView.
        progress_Big.setVisibility(View.GONE);
		
	}
	
	/**
	 * Static holder for the row most recently built by the response handler.
	 */
	public static PicasaEntry ent;
	public int entries = 10;
	public int page_new = 1;
	
	/**
	 * Starts at 0. The scroll listener's constructor raises it to 1 and the first successful reply
	 * raises it to 2, which limits the keyword header to one.
	 */
	public int loadPage_COUNTER;
	
	 /**
	  * Running 1-based range shown in the page headers: pageLower is the first index of the next
	  * page, pageHigher the last index loaded so far.
	  */
	 int pageLower = 1;
	 int pageHigher = 0;
	 public int HIT_COUNT = 0;
	 int[] location_icon;
	
	/**
	 * Per-page scratch arrays filled by the response handler and replaced on each reply.
	 */
	public static String[] categoryListImage;
	public static String[] categoryListNames;
	public static String[] categoryListCost;
	public static String[] categoryListMerchant;
	public static String[] categoryListLocation;
	public static String[] categoryListButton;
	public static String[] categoryListId;
	public static String[] categoryListDealUri;
	public static String[] categoryListOfferDestination;
	public static String[] categoryListStartDate;
	public static String[] categoryListStartTime;
	public static boolean[] viewCheck;
	public static String[] filterHeaderName;
	public static int[] filterNamelength;
	public static int filterHeaderlength = 0;
	public static String[][] filterName;
	public static String[][] filterId;
	
}
