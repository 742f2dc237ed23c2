/*
 * Shows one merchant's online offers as a header plus an endlessly paged list, fetched with Volley
 * POST requests. onCreateView builds the view once and attaches an EndlessScrollListener whose
 * constructor starts the first loadPage, or pops the back stack when offline. Later pages are
 * requested from onScroll while page_store is nonzero. Each successful response is parsed into the
 * static per-field arrays and appended to mEntries for the adapter, and it updates the counts,
 * banner, logo and next page_number. Callers set the static merchant fields before showing the
 * fragment, and a tapped offer is handed to OnlineOffer_ViewDeal through its static fields, or
 * Login_Fragment opens when not logged in.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.OnlineOffersAdapter;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.OnlineOffersEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOffers_Fragment extends Fragment implements ConstantVariables{

	/**
	 * Kept across onCreateView calls so that returning to the fragment reuses the list and its
	 * loaded entries instead of building and fetching again.
	 */
	View rootView;
	/**
	 * Pages left to fetch, counted down once per successful response; it starts at 1 and is
	 * recomputed from the total on the first response.
	 */
	public int deal_pages =1;
	public int deal_remainder = 1;
	/**
	 * Sent as pageNum, and advanced by one after each response while pages remain.
	 */
	public int page_number = 1;
	ProgressBar progress;
	/**
	 * The EndlessScrollListener constructor raises this to 1 before the first request, so only the
	 * first response sees 1 and computes deal_pages; that response then raises it to 2.
	 */
	public int loadPage_COUNTER = 0;
	public static OnlineOffersEntry ent;
	/**
	 * Backing list shared with mAdapter; each response appends to it and nothing here clears it,
	 * so pages accumulate in load order.
	 */
	private ArrayList<OnlineOffersEntry> mEntries = new ArrayList<OnlineOffersEntry>();
	private OnlineOffersAdapter mAdapter;
	private ListView mLvPicasa;

	/**
	 * Merchant whose offers are fetched and followed; set from outside before the fragment is
	 * shown and also passed on to OnlineOffer_ViewDeal.
	 */
	public static String post_merchant_id="";
	public static String SCREEN_NAME = "";

	ProgressBar progress_Big;

	public Tracker tracker;
	FloatingActionButton addToFav,visitStore;

	Button viewdeal;
	public AlertDialog.Builder b;
	Toast tt;
	RequestQueue queue;
	Cache cache;
	Cache.Entry entry;
	AppUtils utils;
	int[] location_icon;
	public FragmentTransaction ft;
	public ImageView select_location;
	public NetworkImageView online_logo_header;

	TextView online_company,dotted_count,total_coupons,total_deals;
	public TextView online_header;

	public static boolean viewCheck[];

	public static boolean method_check = false;

	public ConnectionDetector cd;

	/**
	 * Page size sent as entries; the page-count arithmetic in the success listener uses a literal
	 * 10, so the two have to agree.
	 */
	public static int entries = 10;
	/**
	 * Nonzero while more pages may exist; set to 0 when the total is under 10 or when deal_pages
	 * reaches 0, which stops onScroll from calling loadPage.
	 */
	public int page_store = 1;

	public static int next_page = 0, page_new = 1;

	public static String categoryID = "";

	public static int all_locations_length = 0, filterHeaderlength = 0;

	public static String[][] filterId, filterName;
	public static int[] filterNamelength;
	/**
	 * Replaced with fresh arrays on every response, so they hold only the most recently loaded
	 * page; the visit button opens website[0] from that page.
	 */
	public static String[] company,description,trackingURL,logo,couponCode,offer_id,offer_title,website,categoryListNames,
	categoryListCost,categoryListLocation,categoryListImage,categoryListId,categoryListButton,categoryListDealUri,
	categoryListMerchant,loc,filterHeaderName;
	public static String totalDeals ="",rupeeSymbol  = "\u20B9";

	public String[] banner ;

	public static String keyword="";
	public static int orgHeight =0,orgWidth=0;

	ImageView bannerImage,smallHeaderImage;
	/**
	 * Header values supplied by the caller (logo path, company name, offer count text) that show
	 * until the first response replaces them.
	 */
	public static String logo_url_pass = "";
	public static String company_pass = "";
	public static boolean header_check = true;

	public static int indexPass = 0;
	public static boolean cacheCheck = false;

	public static String offer_count_pass = "";
	public static String IDPass = "";
	ProgressDialog pd;
	public static String indexURL  ="";
	public static int FRAG_CHECK = 0;
	static int j =0;

	public static int MAX_DEALS_PER_PAGE = 10;
	AlertDialogManager alert = new AlertDialogManager();

	RequestQueue requestQueue;

	public TextView error;

	public int sectionPosition = 0;
	public int listPosition = 0;
	public boolean search_check = false;
	int count = 0;
	int pageLower = 1;
	int pageHigher = 0;
	int deals_count = 0;
	int coupon_count = 0;


	public OnlineOffers_Fragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new ConnectionDetector(getActivity());
		tracker = EasyTracker.getInstance(getActivity());
		orgHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		utils = new AppUtils(getActivity());

	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "Online Offers");

		easyTracker.send(MapBuilder
				.createAppView()
				.build()
		);
	}


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.online_offers_listview,
					container, false);

			mLvPicasa = (ListView) rootView.findViewById(R.id.online_coupons_listview);
			mLvPicasa.setVisibility(View.GONE);
			// The header occupies list position 0, which is why item clicks subtract one before
			// asking the adapter for an entry.
			View header = (View) getActivity().getLayoutInflater().inflate(R.layout.online_offers_header, null);
			mLvPicasa.addHeaderView(header);

			total_deals = (TextView) header.findViewById(R.id.total_deals);
			total_coupons = (TextView) header.findViewById(R.id.total_coupons);

			total_deals.setText(deals_count + " Deals");
			total_coupons.setText(coupon_count + " Coupons");

			bannerImage = (ImageView) header.findViewById(R.id.banner_image_offers);

			// The banner spans the full display width with a height of 0.4 of it; for example, a
			// 1080 px wide display gives a 1080 x 432 banner.
			double h_c = (double) orgWidth;
			double new_width = h_c;
			double cover_new_height = new_width * 0.4;

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) new_width, (int) cover_new_height);
			bannerImage.setLayoutParams(params);

			addToFav = (FloatingActionButton) header.findViewById(R.id.add_to_fav);
			visitStore = (FloatingActionButton) header.findViewById(R.id.visit);

			addToFav.setColorNormal(Color.rgb(249,70,52));
			visitStore.setColorNormal(Color.rgb(27,188,155));
			addToFav.setIconDrawable(getActivity().getResources().getDrawable(R.drawable.online_unpressed));
			visitStore.setIconDrawable(getActivity().getResources().getDrawable(R.drawable.visit_store));

			addToFav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// JSONAddToFav reads fav_check to choose the status it sends, so it has to run
					// before the flag is flipped below; the icon and flag change at once, without
					// waiting for the server reply.
					JSONAddToFav();
					if(fav_check){
						addToFav.setIconDrawable(getActivity().getResources().getDrawable(R.drawable.online_unpressed));
						fav_check = false;
					}else{
						addToFav.setIconDrawable(getActivity().getResources().getDrawable(R.drawable.online_pressed));
						fav_check = true;
					}

				}
			});

			visitStore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// website is only filled once the first page of offers has loaded
					if(website != null && website.length > 0 && website[0] != null
							&& !website[0].equals("") && !website[0].equals("null")){
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(website[0]));
						startActivity(i);
					}else{
						Toast.makeText(getActivity(), "Plese wait..", Toast.LENGTH_SHORT).show();
					}
				}
			});

			smallHeaderImage = (ImageView) header.findViewById(R.id.small_header_image);

			// Requests logo_url_pass as given, without the CDN prefix used elsewhere; a bitmap is
			// set only when one arrives, and errors are ignored.
			ImageCacheManager.getInstance().getImageLoader().get(logo_url_pass, new ImageLoader.ImageListener() {
				public void onErrorResponse(VolleyError error) {
				}

				public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
					if (response.getBitmap() != null) {
						smallHeaderImage.setImageBitmap(response.getBitmap());
					}
				}
			});

			// These locals point at the same views as the fields above, so the placeholder text
			// replaces "0 Deals" and "0 Coupons" until the first response writes real counts
			// through the fields.
			TextView total_deals = (TextView) header.findViewById(R.id.total_deals);
			TextView total_coupons = (TextView) header.findViewById(R.id.total_coupons);

			total_deals.setText(" - Deals");
			total_coupons.setText(" - Coupons");

			ft = AppController.manager.beginTransaction();

			b = new AlertDialog.Builder(getActivity());

			online_header = (TextView)  rootView.findViewById(R.id.online_header);
			online_logo_header = (NetworkImageView)  rootView.findViewById(R.id.online_logo_header);
			online_company = (TextView)  rootView.findViewById(R.id.online_merchant_name);
			dotted_count = (TextView)  rootView.findViewById(R.id.dotted_text);

			online_company.setTypeface(OpenSans_Bold);
			dotted_count.setTypeface(OpenSans_Regular);

			online_company.setTextSize(13);
			dotted_count.setTextSize(13);

			Drawable draw = getResources().getDrawable(R.drawable.loader_small);
			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress_Big  = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);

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


			viewdeal = (Button)  rootView.findViewById(R.id.view_deal);

			// The static paging values are reset each time a fresh view is built.
			next_page = 0;
			page_new = 1;

			queue = RequestManager.getRequestQueue();
			cache = AppController.getInstance().getRequestQueue().getCache();


			// The CDN logo is shown only when a logo path was passed in; the company text is set
			// either way just below.
			if(!logo_url_pass.equals("") && !logo_url_pass.equals(null)){

				online_logo_header.setImageUrl("https://cdn.offers.example/"
						+ logo_url_pass, ImageCacheManager
						.getInstance().getImageLoader());

				online_company.setText(company_pass);

				// For example, "1" shows "1 Offer" and "5" shows "5 Offers"; an empty or "null"
				// value is replaced with "--", which is not displayed.
				if(!offer_count_pass.equals("") && !offer_count_pass.equals("null") && offer_count_pass != null){
					int s = Integer.parseInt(offer_count_pass);

					if(s > 1){
						dotted_count.setText(s + " Offers");
					}else{
						dotted_count.setText(s + " Offer");
					}
				}else{
					offer_count_pass = "--";
				}
			}
			online_company.setText(company_pass);

			mAdapter = new OnlineOffersAdapter(getActivity(), 0, mEntries);
			// Constructing EndlessScrollListener queues the first loadPage right away, or shows an
			// alert and pops the back stack when offline.
			mLvPicasa.setOnScrollListener(new EndlessScrollListener());
			mLvPicasa.setAdapter(mAdapter);

			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// position 0 is the list header
					if(position != 0){

						OnlineOffersEntry e = (OnlineOffersEntry) mAdapter.getItem(position-1);

						ft = AppController.manager.beginTransaction();

						// Login state comes from the loginCheck preference; the offer's fields are
						// copied into OnlineOffer_ViewDeal's static fields before the new instance
						// is created and committed.
						if(AppController.LoginPreferences.getBoolean("loginCheck", false)){

							OnlineOffer_ViewDeal.IdPass = e.getOfferId();

							OnlineOffer_ViewDeal.SCREEN = e.getOfferTitle();
							OnlineOffer_ViewDeal.id = e.getOfferId();
							OnlineOffer_ViewDeal.title = e.getOfferTitle();
							OnlineOffer_ViewDeal.description = e.getDescription();
							OnlineOffer_ViewDeal.couponCode = e.getCouponCode();
							OnlineOffer_ViewDeal.trackingURL = e.getTrackingURL();
							OnlineOffer_ViewDeal.logo = e.getLogoUrl();
							OnlineOffer_ViewDeal.company = e.getCompanyName();

	 						OnlineOffer_ViewDeal.merchant_id = post_merchant_id;

							ft.replace(R.id.content_frame, new OnlineOffer_ViewDeal());
							ft.addToBackStack(null);
							// commitAllowingStateLoss lets the transaction proceed even after the
							// activity has saved its state, at the cost of the change possibly
							// being lost on restore.
							ft.commitAllowingStateLoss();
						}else{
							Toast.makeText(getActivity(), "Login to view offer", Toast.LENGTH_LONG).show();
							ft.replace(R.id.content_frame, new Login_Fragment());
							ft.addToBackStack(null);

							ft.commitAllowingStateLoss();
						}
					}

				}

			});
			// The first loadPage has already queued its request and hidden this spinner, so
			// showing it here keeps it visible until the success listener hides it.
			progress_Big.setVisibility(View.VISIBLE);

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// On later calls, the cached rootView is first detached from its old parent in the else
		// branch, because a view can have only one parent.
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks MainActivity.savedInst when this view is torn down.
		MainActivity.savedInst =true;
	}

	public void loadPage(){

		// getParams is evaluated when the queue sends the request, so pageNum carries page_number
		// as it stands at send time.
		StringRequest strReq = new StringRequest(Request.Method.POST,
				"https://www.offers.example/onlineCoupons/getAllMerchantCoupons/", StringReqSuccessListener(), myStringReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("merchantId", post_merchant_id);
				params.put("entries", entries+"");
				params.put("pageNum", page_number +"");

				return params;
			}
		};
		// 40 s initial timeout with Volley's default retry count and backoff multiplier; once
		// retries are exhausted, the error listener shows showErrorDialog.
		strReq.setShouldCache(true);
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestManager.getRequestQueue().add(strReq);
		// Hides the big spinner as soon as the request is queued, not when it returns.
		progress_Big.setVisibility(View.GONE);

	}

	/**
	 * String Request | Page Number | Infinite Loop
	 * Code - Start
	 */

	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try{

					// Expects an object with a "record" array and a "cnt" total across all pages.
					// A missing key or bad JSON jumps to the catch, which skips every update
					// below, while the visibility changes after the catch still run.
					JSONObject js = new JSONObject(response);
					JSONArray arr = js.getJSONArray("record");

					int cnt = Integer.parseInt(js.getString("cnt"));

					JSONObject obj;
					String lengthArray = arr.length()+"";
					int len = Integer.parseInt(lengthArray);
					offer_title = new String[len];
					description = new String[len];
					trackingURL = new String[len];
					logo = new String[len];
					couponCode = new String[len];
					company = new String[len];
					offer_id = new String[len];
					website = new String[len];
					banner = new String[len];

					// on the first load, work out how many pages of 10 offers there are
					if(loadPage_COUNTER == 1){

						// For example, cnt 23 gives deal_pages 2 with remainder 3, so 3 pages. cnt
						// 7 sets page_store to 0 and leaves deal_pages at its starting 1.
						if(cnt < 10){
							page_store = 0;
						}else{
							deal_pages = cnt / 10;
							deal_remainder = cnt % 10;

							if(deal_remainder != 0){
								deal_pages++;
							}

						}

						// Moves the counter past 1 so later responses skip this block.
						loadPage_COUNTER++;
					}

					for (int i = 0; i < len; i++) {
						obj = arr.getJSONObject(i);

						offer_title[i] = obj.getString("title");
						description[i] = obj.getString("description");
						trackingURL[i] = obj.getString("trackingUrl");
						logo[i] = obj.getString("logo");
						company[i] = obj.getString("company");
						couponCode[i] = obj.getString("couponCode");
						offer_id[i] = obj.getString("id");
						website[i]  = obj.getString("website");
						banner[i]  = obj.getString("banner");

						// Each record becomes an adapter entry, with the CDN prefix added to its
						// logo path.
						ent = new OnlineOffersEntry("https://cdn.offers.example/"+logo[i],company[i],offer_title[i],
								description[i],trackingURL[i], couponCode[i],offer_id[i],0);
						mEntries.add(ent);

						// A record counts as a coupon when couponCode is neither empty nor the
						// text "null", and as a deal otherwise; both totals keep growing across
						// every page loaded.
						if(!couponCode[i].equals("") && !couponCode[i].equals("null") ){
							coupon_count++;
						}else{
							deals_count++;
						}
					}

					// Index 0 is read here and below only when the page has at least one
					// record.
					if(len > 0){
					ImageCacheManager.getInstance().getImageLoader().get("https://cdn.offers.example/"+logo[0], new ImageLoader.ImageListener() {
						public void onErrorResponse(VolleyError error) {
						}

						public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
							if (response.getBitmap() != null) {
								smallHeaderImage.setImageBitmap(response.getBitmap());
							}
						}
					});
					}
					total_deals.setText(deals_count + " Deals");
					total_coupons.setText(coupon_count + " Coupons" );

					if(len > 0){
					ImageCacheManager.getInstance().getImageLoader().get("https://cdn.offers.example/"+"medium/"+banner[0], new ImageLoader.ImageListener() {
						public void onErrorResponse(VolleyError error) {
						}

						public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
							if (response.getBitmap() != null) {
								bannerImage.setImageBitmap(response.getBitmap());
							}
						}
					});
					}

					if(len > 0 && logo[0] != null){
						online_logo_header.setImageUrl("https://cdn.offers.example/"
								+ logo[0], ImageCacheManager
										.getInstance().getImageLoader());

						online_company.setText(company[0]);

						if(cnt > 1){
							dotted_count.setText(cnt + " Offers");
						}else{
							dotted_count.setText(cnt + " Offer");
						}

					}

					// Trace for cnt 23: after page 1, deal_pages is 2 and page_number 2; after
					// page 2, 1 and 3; after page 3, 0, so page_store becomes 0. For cnt 7,
					// deal_pages goes from 1 to 0 at once.
					deal_pages--;

					if(deal_pages == 0){
						page_store = 0;
					}else{
						page_number = page_number+1;
					}

					online_header.setVisibility(View.GONE);
					if(len > 0){
						online_header.setText(company[0]);
					}
					online_header.setBackgroundColor(Color.rgb(233, 0, 3));

					// Tells the list about the rows appended above so they are drawn.
					mAdapter.notifyDataSetChanged();
				}catch(JSONException e){
					e.printStackTrace();
				}
				// Runs even after a JSON error, so the spinners go away and the list becomes
				// visible.
				progress.setVisibility(View.GONE);
				progress_Big.setVisibility(View.GONE);
				mLvPicasa.setVisibility(View.VISIBLE);
			}

		};
	}
	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by the page loads and the follow request.
				showErrorDialog();
			}
		};
	}
	private void showErrorDialog() {

		progress.setVisibility(View.GONE);
		// b is the builder made in onCreateView; pressing OK pops the back stack and leaves this
		// screen.
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				AppController.manager.popBackStack();
			}
		});
		b.show();
	}

	// Setup for pagination
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Rows from the end at which the next page is requested; loading starts true and stays
		 * true until the list grows.
		 */
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {

			// Runs when onCreateView builds the listener; the counter has to reach 1 before
			// loadPage so that the first response computes the page count. The one-argument
			// constructor does neither.
			loadPage_COUNTER++;

			if(!cd.isConnectingToInternet()){

				alert.showAlertDialog(getActivity(), "Internet Connection Error",
						"Please connect to working Internet connection", false);
				AppController.manager.popBackStack();

			}else{
				loadPage();
			}
		}
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				// loading clears once the list reports more items than last time, that is, once
				// appended rows appear; currentPage counts those growths.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Near the end means at most visibleThreshold rows lie past the window: with 21 items,
			// 6 visible and the first visible at 10, 15 <= 15 triggers a load.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				int posi = firstVisibleItem + visibleItemCount;

				// Hides the small spinner while the last row is not yet on screen; it is shown
				// again below if another page is requested.
				if (posi != totalItemCount || totalItemCount <= 0) {
					progress.setVisibility(View.GONE);
				}

				if (page_store != 0) {
					progress.setVisibility(View.VISIBLE);
					loadPage();
					// No further request goes out until the list grows past previousTotal again.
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
		 * Number of times onScroll has seen the list grow.
		 */
		public int getCurrentPage() {
			return currentPage;
		}
	}
	/**
	 * String Request | Page Number | Infinite Loop
	 * Code - End
	 */
	/**
	 *  Add merchant to favourites
	 *  Code Start
	 */
	boolean fav_check = false;

	public void JSONAddToFav(){

		// If no session is stored, an empty user id is sent. The status is "1" to follow and "0"
		// to unfollow a merchant that the icon shows as followed.
		final String userId = AppController.LoginPreferences.getString("session_id", "");
		final String status = fav_check ? "0" : "1";

		StringRequest pay = new StringRequest(Request.Method.POST,
				"https://www.offers.example/onlineCoupons/addFollow/", StringReqSuccessListenerFav(), myStringReqErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("merchantId", post_merchant_id);
				params.put("userId", userId +"");
				params.put("status", status);

				return params;
			}
		};
		// Same 40 s policy as the page loads; failures go to showErrorDialog, which also pops the
		// back stack.
		pay.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.getRequestQueue().add(pay);
	}

	private Response.Listener<String> StringReqSuccessListenerFav() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try{
					JSONObject js = new JSONObject(response);

					// The status value is read and discarded, and a parse failure is ignored, so
					// the icon state is never reconciled with the server's reply.
					js.getString("status");
				}catch(JSONException e){
				}
			}

		};
	}

	/**
	 *  Add merchant to favourites
	 *  Code End
	 */


}
