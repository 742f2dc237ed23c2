/*
 * Builds and runs a home screen with a rotating banner flipper, a deal-of-the-day card, up to six
 * category tiles and a grid of side banners. On the first view creation, flags in shared
 * preferences decide whether to draw stored values (JSONDodCached, JSONCategoryCached) or fetch
 * with Volley (JSONDodParser, JSONCategoryParser); side banners are fetched either way. The fetch
 * handlers write their fields into AppController.SharedPref under key prefixes, and the cached
 * renderers and tap handlers read those keys back later. A self-reposting Runnable, mRun, moves
 * the flipper every 4000 ms using the static index l. Taps go through onClick and
 * BannerMethodParser, which set static fields on the destination fragment and then replace
 * content_frame.
 */
package com.dalmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.Banner_ViewPager;
import com.dalmedor.cache.DiskLruImageCache;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.ImageCacheManager.CacheType;
import com.dalmedor.tdnew.R;
import com.dalmedor.views.PageViewFlipper;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener for the six category tiles and the six static banner images.
 * Every navigation it triggers begins a transaction on AppController.manager, replaces
 * R.id.content_frame and adds the change to the back stack.
 */
public class DalmedorHomeFragment extends SherlockFragment implements
		ConstantVariables, OnClickListener {

	private static final String KEY_CONTENT = "DalmedorHomeFragment:Content";

	/**
	 * Static arrays indexed by position in the response's banners array. JSONDodParser reallocates
	 * them on every response. imageLoaderURL reads DealOfTheDay_Banners[j] when BANNERS is set.
	 * Because they are static, every instance of this fragment shares them.
	 */
	public static String[] DealOfTheDay_Banners,
						   DealOfTheDay_BannersHeading,
						   DealOfTheDay_BannersLink,
						   DealOfTheDay_BannersType;
	/**
	 * JSONDodParser sets this from the first TDsuccess entry's dealId and stores it under
	 * DodDealId_0.
	 */
	public static String 	dealOfTheDayId = "";

	/**
	 * categoryID is sized to the full category count of each response. JSONCount gets six slots in
	 * onCreateView and is filled for the first min(count, 6) categories. All_categoryID holds
	 * every category id.
	 */
	public static String[] 	categoryID,
							CAT_SCREEN_NAME,
							JSONCount,
							All_categoryID;

	/**
	 * Request URLs are built by concatenation, for example BaseURL + categoryURL + area id.
	 * categoryIDPass and categoryNamePass carry the chosen category to the list screen. onClick
	 * and BannerMethodParser set them, and a failed category request resets categoryIDPass to an
	 * empty string.
	 */
	public static String 	categoryIDPass = "",
							categoryNamePass = "",
							staticButtonNamePass = "",
							rupeeSymbol = "₹",
							ThumbnailImageURL = "",
							DealDayURL,
							colorcodeString,
							JSONColorCode,
							finalDealofthedayURL,
							backImage = "",
							imagesURL = "images/",
							BaseURL = "https://www.dealshop.example/",
							masterURL = "/master",
							categoryURL = "dealapi/getCategories/",
							dealOfTheDayURL = "dealapi/dealoftheday/",
							mobileURL = "mobile/",
							TrendingDeals="dealapi/trendingdeals",
							DealsBeingViewed="dealapi/dealsbeingviewed",
							SuperDeals="dealapi/browse/Super-10-Deals-at-Re-1",
							SuperDealsNew="offers/getBrowseOffers/Super-10-Deals-at-Re-1/1/9/non-master";

	/**
	 * The rotation task. JSONDodCached and JSONDodParser replace it with a new Runnable. Each run
	 * posts whatever object the field holds at that moment, so after a replacement the rotation
	 * continues with the new task from its next tick. removeCallbacks(mRun) removes only the posts
	 * of the current object.
	 */
	public Runnable mRun;
	public Context context;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment. Android allows view changes only on the main thread, and mRun
	 * changes views.
	 */
	public Handler handler = new Handler();

	/**
	 * Static holder for the fragment about to be placed in content_frame; each navigation path
	 * overwrites it before committing.
	 */
	public static Fragment f1;
	Activity activity;
	Resources rs;
	LinearLayout progress_dod, cell_2;
	ProgressBar progress, progress_banners;
	public String TempDodLocation;
	public Runnable runnable;
	public String[] JSONCategoryName, All_JSONCategoryName, JSONImageURL,
			All_JSONImageURL, finalImageURL, All_JSONCount, DB_CAT_NAME;

	public GestureDetector detector;
	public LinearLayout paginationLinear, CAT_SUB;
	/**
	 * i also serves as the loop counter inside the category response, so after a fetch it equals
	 * the number of tiles rendered.
	 */
	public int i, orgHeight, orgWidth;
	/**
	 * l is the flipper child that the next mRun tick will show; the next and previous taps reset
	 * it. json_data_count is the cursor into the sideBanners array; it is reset to 0 at the start
	 * of each side-banner response and in onDestroyView. The remaining constants are values
	 * written to MainActivity.FRAG_CHECK before navigating.
	 */
	public static int l, json_data_count = 0, FRAG_CHECK = 0, ACT_NW_LIST = 1,
			STAT_NW_LIST = 2, CAT_DET = 3, ALL_CATEGORIES = 9;

	public ImageView	NwBackImage,
						imgTemp,
						next,
						previous,
						dod_cover;
	ImageView 			trendingDeals,
						flipperImage;
	/**
	 * The cached-path rotation task updates this with the child index it just displayed.
	 */
	public static int TOP_BANNER_COUNTER = 0;
	/**
	 * Colour channels for every category in the latest response, indexed the same way as
	 * All_categoryID.
	 */
	public static int[] all_blue,
					 all_green,
					 all_red;

	public float currentX;
	public int categoryLength = 0;
	public static int GLOBAL_INDEX = 0, entries = 10, page_new = 1;
	/**
	 * Side-banner cells created for each response, indexed [row][column] like the SB_ arrays.
	 */
	NetworkImageView[][] nw_img;
	public NetworkImageView dodMaster;
	NetworkImageView special_image, superDealImage;
	/**
	 * Settings passed to createImageCache_DISK: 1024 * 1024 * 10 = 10,485,760 bytes in PNG format.
	 * PNG is lossless, so Bitmap.compress ignores the quality value of 100.
	 */
	private static int	DISK_IMAGECACHE_SIZE 	= 1024 * 1024 * 10;
	private static Bitmap.CompressFormat 
						DISK_IMAGECACHE_COMPRESS_FORMAT = CompressFormat.PNG;
	private static int	DISK_IMAGECACHE_QUALITY = 100;
	
	
	/**
	 * Both loaders are fetched when the fragment object is constructed, not when the view is
	 * built. The methods below call ImageCacheManager.getInstance().getImageLoader() directly.
	 */
	public ImageLoader 				 imageLoader = ImageCacheManager.getInstance().getImageLoader(),
									 networkimageLoader = AppController.getInstance().getImageLoader();
	public static RequestQueue 		 requestQueue;
	public RelativeLayout dod_RelativeLayout,
				   dod_new,
				   flipper_layout;
	LinearLayout   topSubBanners;
	public RatingBar dod_rating;
	/**
	 * Side-banner fields indexed [row][column] as laid out by JSONSpecialBannerParser. Only
	 * columns 0 and 1 are filled, and the tap handlers recover both indexes from the view id.
	 */
	public String[][] SB_Heading, SB_link, SB_type, SB_location;
	 
	LinearLayout 			special_banner_layout;
	BannerAdapter 			mBannerAdapter;
	ViewPager 				mBannerPage;
	public Banner_ViewPager VeryNew_Adapter;
	public RelativeLayout.LayoutParams textParams;
	public FragmentManager frag;
	public FragmentTransaction ft;
	public Tracker tracker;
	ViewPager viewpager;
	public ViewPager VeryNew_ViewPager;
	public View view;

	public static int colorIndexPass;

	/**
	 * Index k of imageviewID, textViewID and categoryNametvID belongs to the same tile: icon,
	 * count badge and name. bannerDrawable lists the six static banner images whose taps reach
	 * onClick.
	 */
	public int[] imageviewID = { R.id.Category01, R.id.Category02,
			R.id.Category03, R.id.Category04, R.id.Category05, R.id.Category06 },

	textViewID = { R.id.count1, R.id.count2, R.id.count3, R.id.count4,
			R.id.count5, R.id.count6 },

	bannerDrawable = 
			{
			R.id.buffet, 
			R.id.spa, 
			R.id.bouquet,
			R.id.superDeals, 
			R.id.tattoo, 
			R.id.trendingDeals 
			};
	
	public String[] colorcodeHex = { "EB522B", "0094DB", "19398A", "D92A31", "E75059","FF9D00" };

	public int[] categoryNametvID = { R.id.name1, R.id.name2,
			R.id.name3, R.id.name4, R.id.name5, R.id.name6 };

	/**
	 * Sized from the id arrays, so index k in img, txt and categoryNametextview always matches
	 * index k of its id array.
	 */
	ImageView Front_HomePage[] = new ImageView[bannerDrawable.length];
	ImageView img[] = new ImageView[imageviewID.length];
	public int[] count;

	TextView dealofthedayTitle, flipperHeader, loadingCategories;

	TextView 	txt[] = new TextView[textViewID.length],
				categoryNametextview[] = new TextView[categoryNametvID.length];

	/**
	 * Preference key prefixes with an index appended; for example, CAT_ID + 3 gives "Id_3". The
	 * deal-of-the-day keys are only ever used with index 0.
	 */
	public String	DOD_IMAGE_URL = "DodImageUrl_",
	 				DOD_DEAL_ID = "DodDealId_",
	 				DOD_DEAL_NAME = "DodDealName_",
	 				DOD_LOCATON = "DodLocation_",
	 				DOD_PAYMENT = "DodPayment_",
	 				DOD_URI = "DodUri_",
	 				DOD_MERCHANT = "DodMerchantName_",
	 				CAT_IMAGE_URL = "ImageUrl_",
	 				IMAGE_CHECK = "ImageCheck", 
	 				CAT_ID = "Id_", 
	 				CAT_LEN="Len", 
	 				CAT_ICON="Icon_",
					CAT_CATEGORY_NAME = "CategoryName_",
					CAT_COLOR_RED = "ColorCodeRed_", 
					CAT_COLOR_GREEN = "ColorCodeGreen_",
					CAT_COLOR_BLUE = "ColorCodeBlue_", 
					CAT_COUNT = "Count_";

	public float lastX;
	float initialX;

	/**
	 * Records whether a webViewBanners entry arrived, so a reused view can restore the special
	 * banner's visibility without fetching again.
	 */
	boolean special_check = false;
	/**
	 * Set by banner image callbacks in JSONDodParser. While it is false, the first banner loop
	 * adds each loaded image to the flipper.
	 */
	public boolean allBannersAdded = false;
	/**
	 * True after a banner image callback delivers a bitmap and false after one without. At the end
	 * of JSONDodParser it decides whether mRun starts at once.
	 */
	public static boolean bannerRotation = false;
	PageViewFlipper flipper;
	ImageView bnImageFlip;
	PageIndicator bannerIndicator;
	public TextView premiumDeals, quickCollection, BrowseByCategories;
	public TextView dodLocation, dodAmount, dodMerchantName, dodDealName;
	private TextView mSelected, dodInfo, dodName, dodTitle, dodloc, dodpay;
	private String[] tabs = { "Top Rated", "Games", "Movies" };
	public int ind = 0;
	boolean ImageCheck;
	boolean loading;
	public String dodNameS, 
				  dodMerchantNameS, 
				  dodUri,
				  rating_value="";
	public String mContent ="";
	Intent intent_list, intent_dod, intent_staticButtons;
	public Drawable active, inactive;
	/**
	 * Fields of the last webViewBanners entry; special_image's tap passes them to
	 * BannerMethodParser.
	 */
	public String WB_Heading, WB_link, WB_type, WB_location, SCREEN = "";
	/**
	 * Banner count plus deal count, recomputed by JSONDodParser.
	 */
	public int finalBannerLength = 0, CurrentImageSwitchItem = 0;
	int columnIndex;
	ProgressDialog dialog;
	int position = 0;
	public static int[] red, green, blue;
	public TextView[] pagination, NewFlipHeaders;
	/**
	 * Selects the URL branch in imageLoaderURL. While it is false, a non-mobile image is treated
	 * as the deal-of-the-day image.
	 */
	public boolean BANNERS = false;
	/**
	 * Counts the deal-of-the-day bitmaps delivered to imageLoaderURL callbacks.
	 */
	public int counter = 0;
	public TableRow row_1, row_2;

	/**
	 * Handles horizontal swipes on the flipper. onDown returns true so the detector keeps the
	 * gesture. onFling compares the start and end x: moving left by more than 50 px shows the next
	 * child, and moving right by more than 50 px shows the previous one. For example, x going from
	 * 300 to 200 is 100 > 50, so the next child shows; 300 to 270 is only 30, so nothing changes.
	 */
	GestureDetector.SimpleOnGestureListener simpleDetector = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float sensitivity = 50;
			if (e1.getX() - e2.getX() > sensitivity) {
				flipper.showNext();
			} else if (e2.getX() - e1.getX() > sensitivity) {
				flipper.showPrevious();
			}
			return true;
		}
	};

	/**
	 * Repeats content 20 times joined by single spaces; the loop leaves one trailing space, which
	 * deleteCharAt removes. For "ab" the result is 20 copies and 59 characters. The loop always
	 * appends at least 20 characters, so the delete never runs on an empty builder.
	 */
	public static DalmedorHomeFragment newInstance(String content) {
		DalmedorHomeFragment fragment = new DalmedorHomeFragment();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(content).append(" ");
		}
		builder.deleteCharAt(builder.length() - 1);
		fragment.mContent = builder.toString();

		return fragment;
	}

	private FragmentActivity myContext;

	/**
	 * Keeps the host as a FragmentActivity. The cast throws ClassCastException if the fragment is
	 * attached to any other kind of activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		myContext=(FragmentActivity) activity;
	    super.onAttach(activity);
	}
	  
	/**
	 * Neither calls super nor writes to outState, so this fragment adds nothing to the saved
	 * bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Sends an analytics screen-view hit with this screen name on every start, so returning from
	 * another screen is counted again.
	 */
	@Override
	public void onStart(){
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Dalmedor Home Screen");
		easyTracker.send(MapBuilder.createAppView().build()); // Send hit
	}

	/**
	 * Unlocks the navigation drawer through MainActivity's static DrawerLayout, which must already
	 * be set when this fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		tracker = EasyTracker.getInstance(getActivity());
	}

	/**
	 * Sends an analytics event on every resume, using the same text for category, action and label
	 * and no value.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder
			    .createEvent("Dalmedor Home Screen",     // Event category (required)
			                 "Dalmedor Home Screen",  // Event action (required)
			                 "Dalmedor Home Screen",   // Event label
			                 null)            // Event value
			    .build());
	}

	/* initialization of all views and widgets */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) 
	{

		getActivity().getActionBar().setTitle("Dalmedor");
		// ft is a shared field. onClick, BannerMethodParser and other handlers overwrite it with
		// newly begun transactions, so the deal card's cached branch commits whatever transaction
		// the field holds at tap time.
		ft = AppController.manager.beginTransaction();
// - Height & Width of screen
		orgHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		getActivity().getActionBar().show();
		
		// The inflated view is kept in a field and reused whenever onCreateView runs again. As a
		// result, this branch, with every listener and request it sets up, runs once per fragment
		// object.
		if (view == null) {
			activity = getActivity();
			rs = getResources();
			detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener());
			// Each font is loaded from assets once per fragment, on the first view creation.
			Typeface OpenSans_Bold = Typeface.createFromAsset(rs.getAssets(), "fonts/OpenSans-Bold.ttf"),
					OpenSans_Light = Typeface.createFromAsset(rs.getAssets(), "fonts/OpenSans-Light.ttf"),
					OpenSans_Regular = Typeface.createFromAsset(rs.getAssets(), "fonts/OpenSans-Regular.ttf");
// - set first layout view for home
			view = inflater.inflate(R.layout.activity_first, container, false);
			cell_2 = (LinearLayout) view.findViewById(R.id.cell_2);
			row_1 = (TableRow) view.findViewById(R.id.tablerow1);
			row_2 = (TableRow) view.findViewById(R.id.tablerow2);
			// The second tile row stays hidden until category data shows five or more categories.
			row_2.setVisibility(View.GONE);
			dod_new = (RelativeLayout) view.findViewById(R.id.dod_new);
			dod_cover = (ImageView) view.findViewById(R.id.dod_cover);
			NwBackImage = (ImageView) view.findViewById(R.id.dod_backImage);
			dod_cover.setVisibility(View.GONE);
			next = (ImageView) view.findViewById(R.id.next);
			previous = (ImageView) view.findViewById(R.id.previous);
			flipper_layout = (RelativeLayout) view.findViewById(R.id.flipper_layout1);
			topSubBanners = (LinearLayout) view.findViewById(R.id.top_sub_banners);
			superDealImage = (NetworkImageView) view.findViewById(R.id.superDeals);
			trendingDeals = (ImageView) view.findViewById(R.id.trendingDeals);

			special_banner_layout = (LinearLayout) view.findViewById(R.id.special_banner_layout);
			special_image = (NetworkImageView) view.findViewById(R.id.special_image);
			special_image.setImageUrl(
					"https://cdn.dealshop.example/"
							+ WB_location,
					ImageCacheManager.getInstance().getImageLoader());
			// Banner height is a fixed fraction of screen width. On a 1080 px wide screen it is
			// 1080 * 0.20833333333333334 = 225 px, truncated to int. Weight 1 lets it share a
			// horizontal parent.
			double n = orgWidth;
			double new_height = 0.20833333333333334 * n;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) n,
																			  (int) new_height, 1);
			(special_image).setLayoutParams(params);

			(special_image).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BannerMethodParser(WB_type, WB_link,WB_Heading);
				}
			});

			// Hidden until the side-banner response reports a webViewBanners entry.
			special_banner_layout.setVisibility(View.GONE);
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 432);
			getActivity().getActionBar().show();
		
			// Both loaders start hidden; the fetch and cache methods switch them on and off.
			Drawable draw = getResources().getDrawable(R.drawable.home_loader);
			progress_dod = (LinearLayout) view.findViewById(R.id.progressBar_dod);
			progress_dod.setVisibility(View.GONE);
			progress_banners = (ProgressBar) view.findViewById(R.id.progressBar_banners);
			progress_banners.setProgressDrawable(draw);
			progress_banners.setVisibility(View.GONE);
			progress_banners.setBackgroundColor(Color.WHITE);
			progress_banners.setIndeterminate(true);
			progress_banners.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader_small));

			progress = (ProgressBar) view.findViewById(R.id.progressBar_new_Big);
			loadingCategories = (TextView) view.findViewById(R.id.loadingCategories);
			progress.setProgressDrawable(draw);
			// The big loader is 80 px narrower than the screen; for example, 1080 px gives 1000
			// px.
			progress.getLayoutParams().width = orgWidth - 80;
			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			loadingCategories.setVisibility(View.GONE);
			CAT_SUB = (LinearLayout) view.findViewById(R.id.CAT_SUB);

			flipper = (PageViewFlipper) view.findViewById(R.id.view_flipper);
			flipperHeader = (TextView) view.findViewById(R.id.flipperHeader);
			flipperHeader.setTypeface(OpenSans_Regular);
			flipper.setInAnimation(getActivity(), R.anim.slide_in_right);
			flipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
			// Flipper height is 0.4 of screen width; a 1080 px wide screen gives 432 px.
			double calculatedHeight = (orgWidth * 0.400);
			flipper.setLayoutParams(new RelativeLayout.LayoutParams(
															LayoutParams.MATCH_PARENT,
															(int) calculatedHeight));
			dod_rating = (RatingBar) view.findViewById(R.id.dod_rating);

			// Setting a listener makes the flipper clickable. Its own tap does nothing; banner
			// taps are handled by each child image's listener.
			flipper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// Built on the activity's fragment manager and kept in a field. The pager below gets a
			// separate adapter built on the child fragment manager.
			VeryNew_Adapter = new Banner_ViewPager(getActivity()
					.getSupportFragmentManager());
			VeryNew_ViewPager = (ViewPager) view.findViewById(R.id.inner_pager);
			VeryNew_ViewPager.setAdapter(new Banner_ViewPager(
					getChildFragmentManager()));

			dodMaster = (NetworkImageView) view.findViewById(R.id.dod_master);
			dodDealName = (TextView) view.findViewById(R.id.dod_dealName);
			dodMerchantName = (TextView) view.findViewById(R.id.dod_merchantName);
			dodLocation = (TextView) view.findViewById(R.id.dod_location);
			dodAmount = (TextView) view.findViewById(R.id.dod_amount);

			dodMerchantName.setTypeface(OpenSans_Bold);
			dodDealName.setTypeface(OpenSans_Regular);
			dodLocation.setTypeface(OpenSans_Regular);
			dodAmount.setTypeface(OpenSans_Regular);
			
			// Opens the deal detail only when ImageCheck says category data is stored. It passes
			// the cached deal id to finalURL and assigns the stored merchant name to deal_uri, the
			// stored deal URI to SCREEN_NAME and the stored location to TempLocation. Otherwise it
			// reloads Home and shows the "Please wait" dialog.
			dod_new.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
						MainActivity.FRAG_CHECK = CAT_DET;
						f1 = new CategoryDetail_Fragment();
						MainActivity.savedInst = false;
						if (ImageCheck) {
							CategoryDetail_Fragment.finalURL(AppController.SharedPref.
											getString(DOD_DEAL_ID + "" + 0, ""));
							CategoryDetail_Fragment.previous_data_check = true;
							CategoryDetail_Fragment.deal_uri = AppController.SharedPref.
											getString(DOD_MERCHANT + "" + 0, "");
							CategoryDetail_Fragment.deal_name = AppController.SharedPref.
													getString(DOD_DEAL_NAME + "" + 0, "");
							CategoryDetail_Fragment.SCREEN_NAME = AppController.SharedPref.
														getString(DOD_URI + "" + 0, "");
							CategoryDetail_Fragment.TempLocation = AppController.SharedPref.
															getString(DOD_LOCATON + "" + 0, "");
							ft.replace(R.id.content_frame, f1);
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
						} else 
						{
							ft = AppController.manager.beginTransaction();
							ft.replace(R.id.content_frame, new Home());
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
							showErrorDialog();
						}
					}
				});
			
			quickCollection = (TextView) view.findViewById(R.id.quick_collection);
			BrowseByCategories = (TextView) view.findViewById(R.id.BrowseByCategories);
			premiumDeals = (TextView) view.findViewById(R.id.PremiumDeals);
			quickCollection.setTextColor(Color.GRAY);
			BrowseByCategories.setTextColor(Color.GRAY);
			premiumDeals.setTextColor(Color.GRAY);

			quickCollection.setTypeface(OpenSans_Bold);
			BrowseByCategories.setTypeface(OpenSans_Bold);
			premiumDeals.setTypeface(OpenSans_Bold);

			// Ten slots each. textParams sizes a 20×20 px item with 10 px margins.
			paginationLinear = (LinearLayout) view.findViewById(R.id.pagination);
			paginationLinear.setVisibility(View.GONE);
			pagination = new TextView[10];
			NewFlipHeaders = new TextView[10];

			active = getResources().getDrawable(R.drawable.pagination_active);
			inactive = getResources().getDrawable(R.drawable.pagination_inactive);
			textParams = new RelativeLayout.LayoutParams(20, 20);
			textParams.setMargins(10, 10, 10, 10);

			/* Next banner */
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancels the pending tick and schedules a new one 4000 ms later, so automatic
					// rotation resumes four seconds after the tap instead of on the old schedule.
					// The right-to-left slide animations are reapplied because a previous tap may
					// have set the reverse ones.
					handler.removeCallbacks(mRun);
					handler.postDelayed(mRun, 4000);
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.slide_in_right));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.slide_out_left));

					String Banner_Header = AppController.SharedPref
							.getString("BANNER_"
									+ (flipper.getDisplayedChild() - 1), "");

					// Every branch hides the header. For children 0 to 2 the text is also set to
					// the stored heading, with the index as the default.
					if(flipper.getDisplayedChild() ==3){
						flipperHeader.setVisibility(View.GONE);
					}else if( flipper.getDisplayedChild() == 0){
						flipperHeader.setVisibility(View.GONE);
						flipperHeader.setText(AppController.SharedPref.getString("BANNER_" + 0, "0"));
					}else if(flipper.getDisplayedChild() ==1){
						flipperHeader.setVisibility(View.GONE);
						flipperHeader.setText(AppController.SharedPref.getString("BANNER_" + 1, "1"));
					}else if(flipper.getDisplayedChild() ==2){
						flipperHeader.setVisibility(View.GONE);
						flipperHeader.setText(AppController.SharedPref.getString("BANNER_" + 2, "2"));
					}else{
						flipperHeader.setVisibility(View.GONE);
					}
					
					// l is set to the index showNext is about to display, so the next tick selects
					// that child again before advancing. For example, with child 1 shown: l
					// becomes 2, showNext shows child 2, and four seconds later mRun shows child 2
					// again and advances l.
					l = flipper.getDisplayedChild() + 1;

					flipper.showNext();
				}
			});

			/* Previous banner */
			previous.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same timer reset as the next button, but with left-to-right slide
					// animations.
					handler.removeCallbacks(mRun);
					handler.postDelayed(mRun, 4000);
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.slide_in_left));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.slide_out_right));

					int length = AppController.SharedPref.getInt(
							"BANNER_LENGTH", 0);
					
					 if(flipper.getDisplayedChild() == 1){
							flipperHeader.setVisibility(View.GONE);
							
						}else if( flipper.getDisplayedChild() == 0){
							flipperHeader.setVisibility(View.GONE);
							flipperHeader.setText(AppController.SharedPref.getString("BANNER_" + 1, "0"));
						}else if(flipper.getDisplayedChild() ==3){
							flipperHeader.setVisibility(View.GONE);
							flipperHeader.setText(AppController.SharedPref.getString("BANNER_" + 1, "3"));
						}else if(flipper.getDisplayedChild() ==2){
							flipperHeader.setVisibility(View.GONE);
							flipperHeader.setText(AppController.SharedPref.getString("BANNER_" + 0, "2"));
						}else{
							flipperHeader.setVisibility(View.GONE);
						}
					
					// l keeps the index shown before the tap while showPrevious moves back one.
					// For example, with child 2 shown: l stays 2, showPrevious shows child 1, and
					// the next mRun tick selects child 2.
					l = flipper.getDisplayedChild() + 0;

					flipper.showPrevious();

				};
			});

			// Static, so this Volley queue is created once per process; the requests in this class
			// go through AppController's queue.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getActivity());
			}
			// Six slots each, one per tile.
			finalImageURL = new String[imageviewID.length];
			JSONImageURL = new String[imageviewID.length];
			JSONCategoryName = new String[categoryNametvID.length];
			JSONCount = new String[categoryNametvID.length];

			dealofthedayTitle = (TextView) view.findViewById(R.id.Dealoftheday_title);

			for (int i = 0; i < textViewID.length; i++) {
				txt[i] = (TextView) view.findViewById(textViewID[i]);
				categoryNametextview[i] = (TextView) view.findViewById(categoryNametvID[i]);
				txt[i].setTextColor(Color.WHITE);
				txt[i].setTypeface(OpenSans_Regular);
				categoryNametextview[i].setTypeface(OpenSans_Regular);
			}

			// Static colour channels for the six tiles, filled by JSONCategoryParser.
			red = new int[textViewID.length];
			green = new int[textViewID.length];
			blue = new int[textViewID.length];

			mSelected = (TextView) view.findViewById(R.id.text);
			dodInfo = (TextView) view.findViewById(R.id.Dealoftheday_info);
			dodTitle = (TextView) view.findViewById(R.id.Dealoftheday_title);
			// 0x99000000 is ARGB: alpha 0x99 (153 of 255) over black, giving a translucent dark
			// strip behind the text.
			dealofthedayTitle.setBackgroundColor(0x99000000);
			dealofthedayTitle.setTypeface(OpenSans_Regular);
			dodInfo.setBackgroundColor(0x99000000);
			/* Intents for different commands */
			intent_list = new Intent(getActivity(), Act_NetworkListView.class);
			intent_dod = new Intent(getActivity(), CategoryDetailActivity.class);
			intent_staticButtons = new Intent(getActivity(), Static_NetworkListView.class);

			context = getActivity();
			dialog = new ProgressDialog(context);
			dialog.setTitle("Loading");
			dialog.show();
			dialog.dismiss();

			bnImageFlip = (ImageView) view.findViewById(R.id.imageFlip);

			// Each tile reports to this fragment's onClick. The URL and name slots start as empty
			// strings, so tiles without category data hold "" rather than null.
			for (int i = 0; i < imageviewID.length; i++) {
				this.img[i] = (ImageView) view.findViewById(imageviewID[i]);
				img[i].setOnClickListener(this);
				finalImageURL[i] = "";
				JSONImageURL[i] = "";
				JSONCategoryName[i] = "";
			}

			// The static banner images also go through onClick, matched by their ids.
			for (int i = 0; i < bannerDrawable.length; i++) {
				this.Front_HomePage[i] = (ImageView) view.findViewById(bannerDrawable[i]);
				Front_HomePage[i].setOnClickListener(this);
			}

			for (int i = 0; i < textViewID.length; i++) {
				txt[i] = (TextView) view.findViewById(textViewID[i]);
			}

			// ImageCheck becomes true once JSONCategoryParser has committed category data.
			// dod_time_check, in a separate preferences file, is set true after a successful deal
			// fetch that carries a background image.
			ImageCheck = AppController.SharedPref.getBoolean(IMAGE_CHECK, false);
			boolean dod_time = AppController.DodTimePrefs.getBoolean("dod_time_check",false);
			// A stored deal is drawn without a request; otherwise the deal endpoint is queried.
			if (dod_time) {
				JSONDodCached();
			} else {
				JSONDodParser();
			}
			// With no stored categories, the disk image cache is deleted and ImageCacheManager is
			// reinitialised before fetching, so icons from the new response go into a fresh cache.
			// An IOException from the delete is printed, and the fetch still runs.
			if (ImageCheck) {
				JSONCategoryCached();
			} else {
				try {
					DiskLruImageCache.mDiskCache.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
				createImageCache_DISK();
				JSONCategoryParser();
			}
			// Side banners are requested on every first creation, whichever branch the two checks
			// above took.
			JSONSpecialBannerParser();
		} else {
			// For a reused view, only the special banner's image and visibility are refreshed,
			// from the fields left by the last side-banner response. The view is then detached
			// from its old parent, because a view can have only one parent and the returned view
			// is added to a container again.
			getActivity().getActionBar().show();
			special_image.setImageUrl(
					"https://cdn.dealshop.example/"
							+ WB_location,
					ImageCacheManager.getInstance().getImageLoader());
			if (special_check) {
				special_banner_layout.setVisibility(View.VISIBLE);
			} else {
				special_banner_layout.setVisibility(View.GONE);
			}
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * Draws the deal card and the banner flipper from stored preferences without a network
	 * request. Missing keys fall back to empty strings. The rating falls back to "4.5", which
	 * Float.parseFloat turns into four and a half stars. The deal image uses the small/ size
	 * prefix before the stored path, and the background image is requested through the shared
	 * image loader.
	 */
	public void JSONDodCached() {
		progress_dod.setVisibility(View.VISIBLE);
		progress_banners.setVisibility(View.VISIBLE);
		String Dod_id = AppController.SharedPref.getString(DOD_DEAL_ID + 0, "");
		String Dod_merchant = AppController.SharedPref.getString(DOD_MERCHANT
				+ 0, "");
		String Dod_name = AppController.SharedPref.getString(DOD_DEAL_NAME
				+ 0, "");
		String Dod_location = AppController.SharedPref.getString(DOD_LOCATON
				+ 0, "");
		String Dod_payment = AppController.SharedPref.getString(DOD_PAYMENT
				+ 0, "");
		String Dod_uri = AppController.SharedPref.getString(DOD_URI + 0, "");
		String Dod_url = AppController.SharedPref.getString(DOD_IMAGE_URL + 0,
				"");
		String backImg = AppController.SharedPref.getString("BACK_IMAGE", "");
		String rating = AppController.SharedPref.getString("DOD_RATING", "4.5");

		// dodInfo receives the result of AppController.LocationParser, while dodLocation shows the
		// stored location through Html.fromHtml.
		String TempDodLocation = AppController.LocationParser(Dod_location);
		dod_rating.setRating(Float.parseFloat(rating));
		// Three lines: name, location, then the rupee sign and payment. For example, a payment of
		// "499" shows as ₹499.
		dodInfo.setText(Dod_name + "\n" + TempDodLocation
				+ "\n" + rupeeSymbol + Dod_payment);
		dodMerchantName.setText(Html.fromHtml(Dod_merchant));
		dodDealName.setText(Html.fromHtml(Dod_name));
		dodLocation.setText(Html.fromHtml(Dod_location));
		dodAmount.setText(rupeeSymbol + Dod_payment);

		dodMaster.setImageUrl(
				"https://cdn.dealshop.example/small/" + Dod_url, 
				ImageCacheManager.getInstance().getImageLoader());		
		
		// Volley's ImageLoader calls onResponse at once with a null bitmap when the image is not
		// in its memory cache, then again when the image loads. That first call takes the else
		// branch and removes pending rotation ticks.
		ImageCacheManager.getInstance()
				.getImageLoader()
				.get("https://cdn.dealshop.example/" + backImg,
						new ImageListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}

							@Override
							public void onResponse(
									ImageContainer response,
									boolean arg1) {
								if (response.getBitmap() != null) {
									Drawable drawable = new BitmapDrawable(
											response.getBitmap());
									NwBackImage.setImageDrawable(drawable);
								} else {
									handler.removeCallbacks(mRun);
								}
							}
						});

		// BANNER_LENGTH is the banner count committed by the last successful fetch; one ImageView
		// is built per stored banner.
		final int ban_length = AppController.SharedPref
				.getInt("BANNER_LENGTH", 0);
		new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// One LayoutParams object is shared by every banner image.
		FrameLayout.LayoutParams flipParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		for (int i = 0; i < ban_length; i++) {
			final ImageView flipperImage = new ImageView(getActivity().getApplicationContext());
			// The id is the banner index, which the tap handler uses to look up that banner's
			// stored type, link and heading. Only ids 0, 1 and 2 have a case; taps on any further
			// banner fall to default and do nothing.
			flipperImage.setId(i);
			flipperImage.setLayoutParams(flipParams);
			
			String url = AppController.SharedPref.
						 getString("BANNER_IMAGE_" + i, "");
			String type = AppController.SharedPref.getString("BANNER_TYPE_" + i, "-1");
			
			flipperImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case 0:
						String new_type = AppController.SharedPref.getString("BANNER_TYPE_" + 0, "-1");
						String link = AppController.SharedPref.getString("BANNER_LINK_" + 0, "-1");
						String BannerHead = AppController.SharedPref.getString("BANNER_"+ 0, "");
						BannerMethodParser(new_type, link, BannerHead);
						break;
					case 1:
						String new_type_1 = AppController.SharedPref.getString("BANNER_TYPE_" + 1, "-1");
						String link_1 = AppController.SharedPref.getString("BANNER_LINK_" + 1, "-1");
						String BannerHead_1 = AppController.SharedPref.getString("BANNER_"+ 1, "");
						BannerMethodParser(new_type_1, link_1, BannerHead_1);
						break;
					case 2:
						String new_type_2 = AppController.SharedPref.getString("BANNER_TYPE_" + 2, "-1");
						String link_2 = AppController.SharedPref.getString("BANNER_LINK_" + 2, "-1");
						String BannerHead_2 = AppController.SharedPref.getString("BANNER_"+ 2, "");
						BannerMethodParser(new_type_2, link_2, BannerHead_2);
						break;
					default:
						break;
					}
				}
			});

			// Each image is appended to the flipper when its bitmap arrives. Memory-cached banners
			// are added during this loop in index order, and others are added in arrival order;
			// the id keeps each child tied to its banner index. The immediate null-bitmap call
			// adds nothing.
			ImageCacheManager
					.getInstance()
					.getImageLoader()
					.get("https://cdn.dealshop.example/"+ url,
							new ImageListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
								}

								@Override
								public void onResponse(
										ImageContainer response,
										boolean arg1) {
									if (response.getBitmap() != null) {
										Drawable drawable = new BitmapDrawable(
												response.getBitmap());
										if (drawable == null) {
											handler.removeCallbacks(mRun);
										}
										flipperImage.setImageDrawable(drawable);

										flipper.addView(flipperImage);
									}

								}
							});

		}
		// Posts itself first, then shows child l. The header is hidden for l = 0 and otherwise set
		// to the heading stored at l - 1. l wraps to 0 at 3 and again once it reaches ban_length.
		// For example, with ban_length 3 starting at l = 0: shows 0 (l becomes 1), shows 1 (l
		// becomes 2), shows 2 (l becomes 3 and wraps to 0).
		mRun = new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(mRun, 4000);
				flipper.setInAnimation(getActivity(), R.anim.slide_in_right);
				flipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
				flipper.setDisplayedChild(l);
				TOP_BANNER_COUNTER = flipper.getDisplayedChild();
				if(l>=3){
					l=0;
				}
				
				if (l == 0) {
					flipperHeader.setVisibility(View.GONE);
					flipperHeader.setText("Deal Of The Day");
				} else {
					flipperHeader.setText(AppController.SharedPref
							.getString("BANNER_" + (l - 1), ""));
				}
				l = l + 1;
				if (l >= ban_length) {
					l = 0;
				}
			}

		};

		// Runs one tick now, which shows child l at once and schedules the next tick in 4000 ms.
		mRun.run();
		dod_cover.setVisibility(View.GONE);
		progress_dod.setVisibility(View.GONE);
		progress_banners.setVisibility(View.GONE);

		// An empty or "null" deal id means nothing usable was stored. The time flag is cleared,
		// and a network fetch replaces this drawing.
		if (Dod_id.equals("") || Dod_id.equals("null") || Dod_id.equals(null)) {
			AppController.DodTimeEditor.putBoolean("dod_time_check",
					false);
			AppController.DodTimeEditor.commit();
			JSONDodParser();
		}
	}

	/**
	 * Fills the category tiles from stored values. CAT_LEN holds the real count when it is below
	 * five and "6" otherwise, as JSONCategoryParser writes it. Below five, only the first row is
	 * used: tiles 0 and 1 show categories, and tile 2 becomes "All Categories" with its own tap
	 * listener replacing onClick. From five up, all six tiles are filled and tile 5 becomes "All
	 * Categories"; it keeps onClick, whose Category06 case also opens all categories.
	 */
	public void JSONCategoryCached() 
	{
		progress.setVisibility(View.GONE);
		loadingCategories.setVisibility(View.GONE);
		CAT_SUB.setVisibility(View.VISIBLE);
		
		String TAG = "category";
		String categoryIDS, categoryICON,categoryCATEGORYNAME, categoryCount;
		int ColorCodeRed, ColorCodeGreen, ColorCodeBlue;

		String len = AppController.SharedPref.getString(CAT_LEN, "0");
		// JSONCategoryParser writes CAT_LEN as decimal digits. The "0" default sends a device with
		// no stored count down the short branch.
		if (Integer.parseInt(len) < 5) {
			row_2.setVisibility(View.GONE);
			for (int i = 0; i < 3; i++) {
				categoryIDS = AppController.SharedPref.getString(CAT_ID + i, "");
				categoryICON = AppController.SharedPref.getString(CAT_ICON + i,"");
				categoryCATEGORYNAME = AppController.SharedPref.getString(CAT_CATEGORY_NAME + i, "");
				categoryCount = AppController.SharedPref.getString(CAT_COUNT + i, "");
				// Missing colour keys default to 0, so a tile without stored data gets black text
				// and a black badge.
				ColorCodeRed = AppController.SharedPref.getInt(CAT_COLOR_RED + i, 0);
				ColorCodeGreen = AppController.SharedPref.getInt(CAT_COLOR_GREEN + i,0);
				ColorCodeBlue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + i, 0);
				if (i == 2) {
					img[i].setImageDrawable(context.getResources().
							getDrawable(R.drawable.all_category));
					categoryNametextview[i].setTextColor(Color.rgb(95, 95,95));
					categoryNametextview[i].setText("All Categories");
					categoryNametextview[i].setTextSize(11);
					img[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ft = AppController.manager.beginTransaction();
							f1 = new AllCategories_Fragment();
							ft.replace(R.id.content_frame, f1);
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
						}
					});
				} else {

					txt[i].setBackgroundColor(Color.rgb(ColorCodeRed,
							ColorCodeGreen, ColorCodeBlue));

					txt[i].setText(categoryCount);

					categoryNametextview[i].setTextColor(Color.rgb(ColorCodeRed,
							ColorCodeGreen, ColorCodeBlue));
					categoryNametextview[i].setTextSize(11);
					categoryNametextview[i].setGravity(Gravity.CENTER);

					if (i == 5) {
						img[i].setImageDrawable(context.getResources().
								getDrawable(R.drawable.all_category));
						categoryNametextview[i].setTextColor(Color.rgb(95, 95,95));
						categoryNametextview[i].setText("All Categories");
					} else {
						categoryNametextview[i].setText(categoryCATEGORYNAME);
						CachedImageLoader(i, TAG, categoryICON);
					}
				}

			}
			// cell_2 is hidden when there are fewer than two categories. For example, with CAT_LEN
			// "3": row_2 is hidden, cell_2 is shown, tiles 0 and 1 come from storage, and tile 2
			// is "All Categories".
			if (Integer.parseInt(len) < 2) {
				cell_2.setVisibility(View.GONE);
			} else {
				cell_2.setVisibility(View.VISIBLE);
			}
		} else {
			row_2.setVisibility(View.VISIBLE);
			for (int i = 0; i < 6; i++) {
				categoryIDS = AppController.SharedPref.getString(CAT_ID + i, "");
				categoryICON = AppController.SharedPref.getString(CAT_ICON+ i, "");
				categoryCATEGORYNAME = AppController.SharedPref.
									   getString(CAT_CATEGORY_NAME + i, "");
				categoryCount = AppController.SharedPref.
				                getString(CAT_COUNT + i, "");
				ColorCodeRed = AppController.SharedPref.
							   getInt(CAT_COLOR_RED + i, 0);
				ColorCodeGreen = AppController.SharedPref.
								 getInt(CAT_COLOR_GREEN + i, 0);
				ColorCodeBlue = AppController.SharedPref.
								getInt(CAT_COLOR_BLUE + i, 0);

				txt[i].setBackgroundColor(Color.rgb(ColorCodeRed,
						ColorCodeGreen, ColorCodeBlue));

				txt[i].setText(categoryCount);

				categoryNametextview[i].setTextColor(Color.rgb(ColorCodeRed,
						ColorCodeGreen, ColorCodeBlue));
				categoryNametextview[i].setTextSize(11);
				categoryNametextview[i].setGravity(Gravity.CENTER);

				if (i == 5) {
					img[i].setImageDrawable(context.getResources().getDrawable(R.drawable.all_category));
					categoryNametextview[i].setTextColor(Color.rgb(95, 95, 95));
					categoryNametextview[i].setText("All Categories");
				} else {
					categoryNametextview[i].setText(categoryCATEGORYNAME);
					CachedImageLoader(i, TAG, categoryICON);
				}
			}
		}
	}

	/**
	 * Builds the image URL from TAG. "category" puts the mobile/ path before the stored icon.
	 * "dealoftheday" uses url unchanged for index 0 and the stored BannerImageURL<index> behind
	 * the image host for other indexes. Any other TAG leaves finalImageURL[index] unchanged. index
	 * must be below six, the size of finalImageURL.
	 */
	public void CachedImageLoader(final int index, final String TAG,
								  final String url) {
		if (TAG.equals("category")) {
			finalImageURL[index] = "https://cdn.dealshop.example/" + mobileURL + url;
		} else if (TAG.equals("dealoftheday")) {
			if (index == 0) {
				finalImageURL[index] = url;
			} else {
				finalImageURL[index] = "https://cdn.dealshop.example/"
						+ AppController.SharedPref.getString(
								"BannerImageURL" + index, "");
			}
		}

		ImageCacheManager.getInstance().getImageLoader()
				.get(finalImageURL[index],new ImageListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
								}

								@Override
								public void onResponse(
										ImageContainer response,
										boolean arg1) {
									// A category bitmap goes into its tile; the bitmap for tile 4
									// also shows the grid and hides the loaders.
									if (response.getBitmap() != null) {
										if (TAG.equals("category")) {
											img[index].setImageBitmap(response.getBitmap());
											if (index == 4) {
												progress.setVisibility(View.GONE);
												loadingCategories.setVisibility(View.GONE);
												CAT_SUB.setVisibility(View.VISIBLE);
											}
										}
										if (TAG.equals("dealoftheday")) {
											Drawable drawable = new BitmapDrawable(response.getBitmap());
										}
									}
								}
							});
	}

	/**
	 * Fetches the category list for the stored area id (default "1"), then draws and stores it.
	 * The first min(count, 6) entries go to tiles and to the per-index keys that
	 * JSONCategoryCached reads. Every entry is also stored under All_ keys, with the count in
	 * All_Length_. The request is tagged "category" so onDestroyView can cancel it.
	 */
	public void JSONCategoryParser() 
	{
		CAT_SUB.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		loadingCategories.setVisibility(View.GONE);
		String tdCity = AppController.LoginPreferences.getString("td_area_id", "1");
		
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				BaseURL + categoryURL + "YOUR_API_KEY/" + "/"+ tdCity,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int new_len;
							JSONArray array_new = response.getJSONArray("CategoryList");
							categoryLength = array_new.length();
							categoryID = new String[categoryLength];
							// Below five categories the short layout applies, as in
							// JSONCategoryCached, and tile 2 becomes an "All Categories" tile with
							// its own listener. CAT_LEN stores the real count here and "6"
							// otherwise.
							if (categoryLength < 5) {
								if(categoryLength<2){
									cell_2.setVisibility(View.GONE);
								}else{
									cell_2.setVisibility(View.VISIBLE);
								}
								AppController.editor.putString(CAT_LEN,categoryLength + "");
								row_2.setVisibility(View.GONE);
								img[2].setImageDrawable(getResources().getDrawable(R.drawable.all_category));
								categoryNametextview[2].setTextSize(11);
								categoryNametextview[2].setTextColor(Color.rgb(95, 95, 95));
								categoryNametextview[2].setText("All Categories");
								img[2].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										ft = AppController.manager.beginTransaction();
										f1 = new AllCategories_Fragment();
										ft.replace(R.id.content_frame, f1);
										ft.addToBackStack(null);
										ft.commitAllowingStateLoss();
									}
								});
							} else {
								AppController.editor.putString(CAT_LEN, "6");
								row_2.setVisibility(View.VISIBLE);
							}

							// Every id is stored, not only the displayed ones.
							for (int j = 0; j < categoryLength; j++) {
								JSONObject finalObject = array_new.getJSONObject(j);
								categoryID[j] = finalObject.getString("businessCategoryId");
								AppController.editor.putString(CAT_ID + j,categoryID[j]);
							}

							// new_len is min(categoryLength, 6): 9 categories give 6, and 4 give
							// 4.
							if (categoryLength < imageviewID.length) {
								new_len = categoryLength;
							} else if (categoryLength > imageviewID.length) {
								new_len = imageviewID.length;
							} else {
								new_len = categoryLength;
							}

							for (i = 0; i < new_len; i++) {
								JSONObject qwerty = array_new.getJSONObject(i);
								JSONImageURL[i] = qwerty.getString("icon");
								JSONCategoryName[i] = qwerty.getString("categoryName");
								// colorCode must hold three comma-separated integers. Spaces are
								// stripped first, so "235, 82, 43" becomes 235, 82 and 43. Fewer
								// than three parts throws ArrayIndexOutOfBoundsException, and a
								// non-number throws NumberFormatException; the JSONException catch
								// handles neither.
								colorcodeString = qwerty.getString("colorCode");
								JSONCount[i] = qwerty.getString("cnt");
								colorcodeString = colorcodeString.replaceAll(" ", "");
								String[] codesplit = colorcodeString.split(",");
								red[i] = Integer.parseInt(codesplit[0]);
								green[i] = Integer.parseInt(codesplit[1]);
								blue[i] = Integer.parseInt(codesplit[2]);

								txt[i].setBackgroundColor(Color.rgb(red[i], green[i], blue[i]));
								txt[i].setText(JSONCount[i]);
								// In the short layout, tile 2's label is overwritten with "All
								// Categories" and its icon is not fetched, but its badge still
								// shows category 2's count and colour. In the full layout, tile
								// 5's icon is requested, but its callback in imageLoaderURL shows
								// the all-categories drawable instead.
								if (new_len < 5) {
									if (i == 2) {
										categoryNametextview[i].setTextSize(11);
										categoryNametextview[i].setGravity(Gravity.CENTER);
										categoryNametextview[i].setText("All Categories");
										categoryNametextview[i].setTextColor(Color.rgb(95, 95, 95));
									} else {
										categoryNametextview[i].setTextColor(Color.rgb(red[i],green[i], blue[i]));
										categoryNametextview[i].setText(JSONCategoryName[i]);
										categoryNametextview[i].setTextSize(11);
										categoryNametextview[i].setGravity(Gravity.CENTER);
										CAT_SUB.setVisibility(View.VISIBLE);
										loadingCategories.setVisibility(View.GONE);
										progress.setVisibility(View.GONE);
										imageLoaderURL(JSONImageURL[i], i, true,"category");
									}
								}else {
									if (i == 5) {
										categoryNametextview[i].setText("All Categories");
										categoryNametextview[i].setTextColor(Color.rgb(95, 95, 95));
									} else {
										categoryNametextview[i].setTextColor(Color.rgb(red[i],green[i], blue[i]));
										categoryNametextview[i].setText(JSONCategoryName[i]);
									}
									categoryNametextview[i].setTextSize(11);
									categoryNametextview[i].setGravity(Gravity.CENTER);
									CAT_SUB.setVisibility(View.VISIBLE);
									loadingCategories.setVisibility(View.GONE);
									progress.setVisibility(View.GONE);
									imageLoaderURL(JSONImageURL[i], i, true, "category");
								}
								// These keys, including IMAGE_CHECK, are put after the tile's
								// imageLoaderURL call. The commit inside the next tile's
								// imageLoaderURL call, or the final commit, writes them out.
								AppController.editor.putString(CAT_ICON+ i, JSONImageURL[i]);
								AppController.editor.putString(CAT_CATEGORY_NAME + i,JSONCategoryName[i]);
								AppController.editor.putInt(CAT_COLOR_RED + i, red[i]);
								AppController.editor.putInt(CAT_COLOR_GREEN + i,green[i]);
								AppController.editor.putInt(CAT_COLOR_BLUE + i,blue[i]);
								AppController.editor.putString(CAT_COUNT + i,JSONCount[i]);
								AppController.editor.putBoolean(IMAGE_CHECK,true);
							}

							// The static all-category arrays are sized to the full count.
							all_red = new int[categoryLength];
							all_green = new int[categoryLength];
							all_blue = new int[categoryLength];

							All_categoryID = new String[categoryLength];
							All_JSONCategoryName = new String[categoryLength];
							All_JSONCount = new String[categoryLength];
							All_JSONImageURL = new String[categoryLength];
							AppController.editor.putInt("All_Length_",categoryLength);
							for (int j = 0; j < categoryLength; j++) {
								JSONObject qwerty = array_new.getJSONObject(j);
								All_categoryID[j] = qwerty.getString("businessCategoryId");
								All_JSONImageURL[j] = qwerty.getString("icon");
								All_JSONCategoryName[j] = qwerty.getString("categoryName");
								String All_colorcodeString = qwerty.getString("colorCode");
								All_JSONCount[j] = qwerty.getString("cnt");

								All_colorcodeString = All_colorcodeString.replaceAll(" ","");
								String[] codesplit = All_colorcodeString.split(",");
								all_red[j] = Integer.parseInt(codesplit[0]);
								all_green[j] = Integer.parseInt(codesplit[1]);
								all_blue[j] = Integer.parseInt(codesplit[2]);
								AppController.editor.putString("All_Id_" + j,All_categoryID[j]);
								// The colour string is stored with its spaces already removed.
								AppController.editor.putString("All_ColorCode_"+ j, All_colorcodeString);
								AppController.editor.putString("All_Icon_" + j,All_JSONImageURL[j]);
								AppController.editor.putString("All_CategoryName_"+ j, All_JSONCategoryName[j]);
								AppController.editor.putInt("All_ColorCodeRed_"+ j, all_red[j]);
								AppController.editor.putInt("All_ColorCodeGreen_"+ j, all_green[j]);
								AppController.editor.putInt("All_ColorCodeBlue_"+ j, all_blue[j]);
								AppController.editor.putString("All_Count_" + j,All_JSONCount[j]);
							}
							// Writes the last tile's keys and all All_ keys; earlier tiles' keys
							// were already committed by imageLoaderURL. Edits left after a
							// JSONException stay pending in the shared editor until some later
							// commit.
							AppController.editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On any Volley error the passed category id is cleared, and the tiles
						// keep what they showed.
						categoryIDPass = "";
					}
				});
		// 40 s initial timeout and one retry. With a backoff multiplier of 1, Volley adds 40 s to
		// the timeout, so the retry waits up to 80 s.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(40000,1,1.0f));
		// TAG for JSONObject request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, "category");
	}

	/**
	 * Fetches the deal of the day with its banners and background image for the stored area id. It
	 * rebuilds the flipper and the deal card and stores what JSONDodCached later reads. A missing
	 * TDsuccess, banners or images array throws JSONException, which shows dod_cover. The request
	 * is tagged "dod" so onDestroyView can cancel it.
	 */
	public void JSONDodParser() {

		final String TAG = "dealoftheday";
		int count_flip = flipper.getChildCount();

		progress_dod.setVisibility(View.VISIBLE);
		progress_banners.setVisibility(View.VISIBLE);
		String tdCity = AppController.LoginPreferences.getString("td_area_id", "1");
		
		JsonObjectRequest jsonObjReq2 = new JsonObjectRequest(Request.Method.GET,
				BaseURL + dealOfTheDayURL + "YOUR_API_KEY/" + "android?td_city=" + tdCity,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int i;
							JSONArray array;
	 
							array = response.getJSONArray("TDsuccess");

							// An empty TDsuccess array shows a toast and leaves the stored deal
							// untouched.
							if (array.length() != 0) 
							{

								// Both arrays are read before either is checked, so both must be
								// present even when empty.
								final JSONArray place_holder = response.getJSONArray("banners");
								JSONArray backImages = response.getJSONArray("images");
								if (place_holder.length() != 0) {

									DealOfTheDay_Banners = new String[place_holder.length()];
									DealOfTheDay_BannersHeading = new String[place_holder.length()];
									DealOfTheDay_BannersLink = new String[place_holder.length()];
									DealOfTheDay_BannersType = new String[place_holder.length()];
									// For example, three banners and one deal give 4.
									finalBannerLength = place_holder.length()
														+ array.length();

									// Headings are put under BANNER_<index>, the keys that the
									// flipper header and banner taps read; they are committed with
									// the first banner of the loop below.
									for (i = 0; i < place_holder.length(); i++) {
										JSONObject ban = place_holder
												.getJSONObject(i);
										DealOfTheDay_BannersHeading[i] = ban
												.getString("heading");
										AppController.editor.putString("BANNER_"
												+ i,
												DealOfTheDay_BannersHeading[i]);
									}

									Log.e("Home", "Banners Length - " + place_holder.length());
								    ind = 0;
									// For each banner: store its fields and commit after each one,
									// build a full-size FIT_XY image view whose id is the index,
									// and request its bitmap.
									while (ind < place_holder.length()) 
									{
										final JSONObject ban = place_holder.getJSONObject(ind);
										DealOfTheDay_Banners[ind] = ban.getString("location");
										DealOfTheDay_BannersHeading[ind] = ban.getString("heading");
										DealOfTheDay_BannersType[ind] = ban.getString("type");
										DealOfTheDay_BannersLink[ind] = ban.getString("link");
										
										AppController.editor.putString("BANNER_IMAGE_"+ ind,DealOfTheDay_Banners[ind]);
										AppController.editor.putString("BANNER_LINK_"+ ind,DealOfTheDay_BannersLink[ind]);
										AppController.editor.putString("BANNER_TYPE_"+ ind,DealOfTheDay_BannersType[ind]);
										AppController.editor.putInt("BANNER_LENGTH",place_holder.length());
										// BANNER_LENGTH is the count JSONDodCached uses to rebuild
										// the flipper.
										AppController.editor.commit();

										final ImageView flipperImage = 
										new ImageView(getActivity().getApplicationContext());
										// Only ids 0, 1 and 2 have a tap case, as in
										// JSONDodCached.
										flipperImage.setId(ind);
										flipperImage.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {

												switch (v.getId()) {
												case 0:
													String new_type = AppController.SharedPref.getString("BANNER_TYPE_" + 0, "-1");
													String link = AppController.SharedPref.getString("BANNER_LINK_" + 0, "");
													String head = AppController.SharedPref.getString("BANNER_"+ 0, "");
													BannerMethodParser(new_type, link, head);
													break;
												case 1:
													String new_type_1 = AppController.SharedPref.getString("BANNER_TYPE_" + 1, "-1");
													String link_1 = AppController.SharedPref.getString("BANNER_LINK_" + 1, "");
													String head_1 = AppController.SharedPref.getString("BANNER_"+ 1, "");
													BannerMethodParser(new_type_1, link_1, head_1);
													break;
												case 2:
													String new_type_2 = AppController.SharedPref.getString("BANNER_TYPE_" + 2, "-1");
													String link_2 = AppController.SharedPref.getString("BANNER_LINK_" + 2, "");
													String head_2 = AppController.SharedPref.getString("BANNER_"+ 2, "");
													BannerMethodParser(new_type_2, link_2, head_2);
													break;
												default:
													break;
												}
											}
										});
										flipperImage.setScaleType(ScaleType.FIT_XY);
										flipperImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

										// Rotation is stopped while each banner is set up; the
										// image callback reposts it once a banner image loads.
										handler.removeCallbacks(mRun);

										// When a bitmap arrives, the listener adds the image
										// unless allBannersAdded is set, restarts the 4-second
										// rotation only while the fragment still has a view, and
										// hides the banner loader. The immediate null-bitmap call
										// Volley makes for an uncached image clears
										// bannerRotation, stops rotation and shows the loader
										// until a bitmap arrives.
										ImageCacheManager.getInstance().getImageLoader()
												.get("https://cdn.dealshop.example/"+ AppController.SharedPref.getString("BANNER_IMAGE_"+ ind,""),
														new ImageListener() {

															@Override
															public void onErrorResponse(VolleyError error) {

															}
															
															@Override
															public void onResponse(ImageContainer response,boolean arg1) {
															
																if (response.getBitmap() != null) {
																	try {
																		if (ind < place_holder.length()) {
																			DealOfTheDay_BannersHeading[ind] = ban.getString("heading");
																		}
																		if (getView() != null) {
																			handler.removeCallbacks(mRun);
																			handler.postDelayed(mRun,4000);
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}

																	Drawable drawable = new BitmapDrawable(response.getBitmap());

																	flipperImage.setImageDrawable(drawable);
																	Log.e("Home", "times - " + ind);
																	if (!allBannersAdded) {
																		flipper.addView(flipperImage);
																	}
																	if (ind == place_holder.length()) {
																		allBannersAdded = true;
																	}
																	bannerRotation = true;
																	progress_banners.setVisibility(View.GONE);
																} else {
																	bannerRotation = false;
																	handler.removeCallbacks(mRun);
																	progress_banners.setVisibility(View.VISIBLE);
																}
															}
														});

										ind++;
									}
									
									
									for (i = 0; i < place_holder.length(); i++) {
										JSONObject ban = place_holder.getJSONObject(i);
										DealOfTheDay_Banners[i] = ban.getString("location");
										DealOfTheDay_BannersLink[i] = ban.getString("link");
									}

									// Same scheme as the cached rotation, except that l wraps at 3
									// and at banner count + 1. For example, with two banners l
									// runs 0, 1, 2 and wraps to 0 after child 2 is shown. For l
									// above 0 the header shows the heading stored at l - 1; for l
									// = 0 the text is left unchanged.
									mRun = new Runnable() 
									{
										@Override
										public void run() {
											handler.postDelayed(mRun, 4000);
											flipper.setInAnimation(getActivity(), R.anim.slide_in_right);
											flipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
											
											flipper.setDisplayedChild(l);
											
											if(l>=3){
												l=0;
											}
											
											for(int i=0;i<place_holder.length()+1;i++){
												if(l == i){
												}
											}

											if (l != 0) {
												flipperHeader.setText(AppController.SharedPref.getString("BANNER_"+ (l - 1),""));
											}
											l = l + 1;
											if (l >= place_holder.length() + 1) {
												l = 0;
											}
										}
									};

									// BannerImageURL<index> holds each banner's path for the
									// banner branch of CachedImageLoader.
									for (int j = 0; j < place_holder.length(); j++) {
										AppController.editor.putString(
												"BannerImageURL" + j,DealOfTheDay_Banners[j]);
									}
								}
	 
								// Everything from here to the matching else runs only when the
								// images array is non-empty: a second banner pass, the deal card
								// and the stored deal keys. With no background image, the deal
								// loader stays visible and nothing about the deal is stored.
								if (backImages.length() != 0) {
									 JSONObject Bobj = backImages.getJSONObject(0);
									 backImage = Bobj.getString("imageLocation");

									 // The banner arrays are allocated again, and the banner loop
									 // below runs a second time. This pass adds each loaded image
									 // to the flipper without checking allBannersAdded.
									 DealOfTheDay_Banners = new String[place_holder.length()];
									 DealOfTheDay_BannersHeading = new String[place_holder.length()];
									 DealOfTheDay_BannersLink = new String[place_holder.length()];
									 DealOfTheDay_BannersType = new String[place_holder.length()];
									 finalBannerLength = place_holder.length()
									 						+ array.length();
									 // Stored for JSONDodCached, which requests the same path for
									 // the background.
									 AppController.editor.putString("BACK_IMAGE", backImage);

									 ImageCacheManager.getInstance()
									 .getImageLoader()
									 	.get("https://cdn.dealshop.example/" + backImage,
									 		new ImageListener() {
									 			@Override
									 			public void onErrorResponse(VolleyError error) {
									 			}
	 
												@Override
									 			public void onResponse(ImageContainer response,boolean arg1) {
									 				if (response.getBitmap() != null) {
									 					Drawable drawable = new BitmapDrawable(response.getBitmap());
									 					NwBackImage.setImageDrawable(drawable);
									 				} else {
									 					handler.removeCallbacks(mRun);
									 				}
									 			}
									 		});  
									 
									for (i = 0; i < place_holder.length(); i++) {
										JSONObject ban = place_holder.getJSONObject(i);
										DealOfTheDay_BannersHeading[i] = ban.getString("heading");
										AppController.editor.putString("BANNER_"
																		+ i,
										DealOfTheDay_BannersHeading[i]);
									}

									AppController.editor.commit();
									allBannersAdded = false;
									Log.e("Home", "New Banners Length - " + place_holder.length());
									ind = 0;
									while (ind < place_holder.length()) {
										final JSONObject ban = place_holder.getJSONObject(ind);
										DealOfTheDay_Banners[ind] = ban.getString("location");
										DealOfTheDay_BannersHeading[ind] = ban.getString("heading");
										DealOfTheDay_BannersType[ind] = ban.getString("type");
										DealOfTheDay_BannersLink[ind] = ban.getString("link");
										
										AppController.editor.putString("BANNER_IMAGE_"+ ind,DealOfTheDay_Banners[ind]);
										AppController.editor.putString("BANNER_LINK_"+ ind,DealOfTheDay_BannersLink[ind]);
										AppController.editor.putString("BANNER_TYPE_"+ ind,DealOfTheDay_BannersType[ind]);
										AppController.editor.putInt("BANNER_LENGTH",place_holder.length());
										AppController.editor.commit();
										
										final ImageView flipperImage = 
												new ImageView(getActivity().getApplicationContext());
											flipperImage.setId(ind);
											flipperImage.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													switch (v.getId()) {
													case 0:
														String new_type = AppController.SharedPref.getString("BANNER_TYPE_" + 0, "-1");
														String link = AppController.SharedPref.getString("BANNER_LINK_" + 0, "");
														String head = AppController.SharedPref.getString("BANNER_"+ 0, "");
														BannerMethodParser(new_type, link, head);
														break;
													case 1:
														String new_type_1 = AppController.SharedPref.getString("BANNER_TYPE_" + 1, "-1");
														String link_1 = AppController.SharedPref.getString("BANNER_LINK_" + 1, "");
														String head_1 = AppController.SharedPref.getString("BANNER_"+ 1, "");
														BannerMethodParser(new_type_1, link_1, head_1);
														break;
													case 2:
														String new_type_2 = AppController.SharedPref.getString("BANNER_TYPE_" + 2, "-1");
														String link_2 = AppController.SharedPref.getString("BANNER_LINK_" + 2, "");
														String head_2 = AppController.SharedPref.getString("BANNER_"+ 2, "");
														BannerMethodParser(new_type_2, link_2, head_2);
														break;
													default:
														break;
													}
												}
											});
											
											flipperImage.setScaleType(ScaleType.FIT_XY);
											flipperImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
											handler.removeCallbacks(mRun);

											ImageCacheManager.getInstance().getImageLoader()
												.get("https://cdn.dealshop.example/"+ AppController.SharedPref.getString("BANNER_IMAGE_"+ ind,""),
												new ImageListener() {

												@Override
												public void onErrorResponse(VolleyError error) {
												}

												@Override
												public void onResponse(ImageContainer response,boolean arg1) {
													if (response.getBitmap() != null) {
														try {
															if (ind < place_holder.length()) {
																DealOfTheDay_BannersHeading[ind] = ban.getString("heading");
																handler.postDelayed(mRun,4000);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														Drawable drawable = 
														new BitmapDrawable(response.getBitmap());

														flipperImage.setImageDrawable(drawable);
														Log.e("Home", "New times - " + ind);
														Log.e("Home", "New allBannersAdded - " + allBannersAdded);
														flipper.addView(flipperImage);
														if (ind == place_holder.length()) {
															allBannersAdded = true;
														}
														bannerRotation = true;
														progress_banners.setVisibility(View.GONE);
													} else {
														bannerRotation = false;
														handler.removeCallbacks(mRun);
														progress_banners.setVisibility(View.VISIBLE);
													}
												}
											});

											ind++;
										}
										

										for (i = 0; i < place_holder.length(); i++) {
											JSONObject ban = place_holder.getJSONObject(i);
											DealOfTheDay_Banners[i] = ban.getString("location");
											DealOfTheDay_BannersLink[i] = ban.getString("link");
										}

										mRun = new Runnable() {
											@Override
											public void run() {
												handler.postDelayed(mRun, 4000);
												flipper.setInAnimation(getActivity(), R.anim.slide_in_right);
												flipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
												
												flipper.setDisplayedChild(l);
												if(l>=3){
													l=0;
												}
												for(int i=0;i<place_holder.length()+1;i++){
													if(l == i){
													}
												}
												
												if (l != 0) {
													flipperHeader.setText(AppController.SharedPref.getString("BANNER_"+ (l - 1),""));
												}
												l = l + 1;
												if (l >= place_holder.length() + 1) {
													l = 0;
												}
											}
										};

										// Rotation starts at once only if a banner bitmap has
										// already arrived, for example from the memory cache;
										// otherwise starting it is left to the image callbacks.
										if (bannerRotation) {
											mRun.run();
										} else {
											handler.removeCallbacks(mRun);
										}

										// The first TDsuccess entry is the deal shown on the card.
										JSONObject tdsuc = array.getJSONObject(0);
										finalDealofthedayURL = tdsuc.getString("imageLocation");
										dealOfTheDayId = tdsuc.getString("dealId");
										dodNameS = tdsuc.getString("dealName");
										dodMerchantNameS = tdsuc.getString("merchantName");
										dodUri = tdsuc.getString("dealUri");
										rating_value = tdsuc.getString("rating");
										String dodlocation = tdsuc.getString("locations");
										String dodInitialpay = tdsuc.getString("initialPayment");
										TempDodLocation = AppController.LocationParser(dodlocation);
										// A JSON null, which getString returns as the string
										// "null", or an empty string becomes "4.5" before parsing.
										// Any other non-numeric value makes Float.parseFloat throw
										// NumberFormatException.
										if(rating_value == null || rating_value.equals("null")
												|| rating_value.equals("")){
											rating_value = "4.5";
										}
										AppController.editor.putString("DOD_RATING",rating_value);
										AppController.editor.commit();
										dod_rating.setRating(Float.parseFloat(rating_value));
										dodInfo.setText(dodNameS + "\n" + TempDodLocation + "\n"+ rupeeSymbol+ dodInitialpay);
										// The card image uses the small/ size prefix.
										// imageLoaderURL below fetches the unprefixed path under
										// TAG "dealoftheday", and its callback only increments
										// counter.
										dodMaster.setImageUrl("https://cdn.dealshop.example/"+ "small/"+ finalDealofthedayURL, 
										ImageCacheManager.getInstance().getImageLoader());

										// imageLoaderURL commits the full URL under DodImageUrl_0.
										// The put below replaces it with the bare path before the
										// next commit, which is the form JSONDodCached needs
										// because it adds the host and small/ itself.
										imageLoaderURL(finalDealofthedayURL, 0, false, TAG);
										dodDealName.setText(Html.fromHtml(dodNameS));
										dodMerchantName.setText(Html.fromHtml(dodMerchantNameS));
										dodLocation.setText(Html.fromHtml(TempDodLocation));
										dodAmount.setText(rupeeSymbol + dodInitialpay);

										// These index-0 keys are what JSONDodCached and the deal
										// card's tap read back.
										AppController.editor.putString(DOD_IMAGE_URL + 0, finalDealofthedayURL);
										AppController.editor.putString(DOD_DEAL_ID + 0, dealOfTheDayId);
										AppController.editor.putString(DOD_DEAL_NAME + 0, dodNameS);
										AppController.editor.putString(DOD_LOCATON + 0, TempDodLocation);
										AppController.editor.putString(DOD_PAYMENT + 0, dodInitialpay);
										AppController.editor.putString(DOD_MERCHANT + 0, dodMerchantNameS);
										AppController.editor.putString(DOD_URI + 0, dodUri);
										AppController.editor.putInt("BannerLength",
										DealOfTheDay_Banners.length);
										for (i = 0; i < place_holder.length(); i++) {
											AppController.editor.putString(
													"BannerImageURL" + i,
													DealOfTheDay_Banners[i]);
										}
										AppController.editor.putBoolean(IMAGE_CHECK,false);
										ImageCheck = AppController.SharedPref.getBoolean(IMAGE_CHECK,false);
										AppController.editor.commit();
										// Marks a deal as stored, so the next first creation draws
										// it from preferences instead of fetching.
										AppController.DodTimeEditor.putBoolean("dod_time_check",true);
										AppController.DodTimeEditor.commit();
 
										progress_dod.setVisibility(View.GONE);
								} else {
									progress_dod.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(getActivity(), "Error occured",
										Toast.LENGTH_SHORT).show();
							}

							// After a parsed response the cover is hidden; a JSONException shows
							// it instead.
							dod_cover.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							dod_cover.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure keeps the deal loader visible.
						progress_dod.setVisibility(View.VISIBLE);
					}
 
			});
		jsonObjReq2.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));

		AppController.getInstance().addToRequestQueue(jsonObjReq2, "dod");

	}

	/**
	 * Requests up to five side banners for the stored area id. webViewBanners fills the single
	 * special banner, and sideBanners fills rows of up to two cells in topSubBanners, with the
	 * last entry moved to superDealImage. The request is tagged "spl_banner" so onDestroyView can
	 * cancel it.
	 */
	public void JSONSpecialBannerParser(){
		String tdCity = AppController.LoginPreferences.getString("td_area_id", "1");
		int bannersLimit = 5;
		Log.e("URL",""+ BaseURL+"offers/" + "getSideBanners"+"/"+bannersLimit+"?td_city="+tdCity);
		JsonObjectRequest jsonObjReq2 = new JsonObjectRequest(Request.Method.GET,
				BaseURL+"offers/" + "getSideBanners"+"/"+bannersLimit+"?td_city="+tdCity,
				null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				// The cursor is static, so it is reset before each response walks the array from
				// the start.
				json_data_count = 0;
				Log.e("Response", "spl - "+response);

				 try {
					JSONArray arr = response.getJSONArray("sideBanners");
					JSONArray web_arr = response.getJSONArray("webViewBanners");

					if(web_arr.length()!=0){
						// Each entry overwrites the WB_ fields, so the last one wins. After the
						// loop, the layout is shown and special_check is set whenever the array is
						// non-empty.
						for(int k=0;k<web_arr.length();k++){
							WB_Heading = web_arr.getJSONObject(k).getString("heading");
							WB_link = web_arr.getJSONObject(k).getString("link");
							WB_location = web_arr.getJSONObject(k).getString("location");
							WB_type = web_arr.getJSONObject(k).getString("type");
							if(WB_location!=null){
									special_image.setImageUrl(
										"https://cdn.dealshop.example/"
										+ WB_location,
										ImageCacheManager.getInstance().getImageLoader());
							}else{
								special_banner_layout.setVisibility(View.GONE);
								special_check = false;
							}
						}
						special_check=true;
						special_banner_layout.setVisibility(View.VISIBLE);
					}else{
						special_check = false;
						special_banner_layout.setVisibility(View.GONE);
					}
					int ban_len = arr.length();
					int n;
					// n bounds the arrays. Four or more entries give n = 4. An odd count above two
					// (only 3 in this range) is lowered by one, so the third entry is never shown.
					// For example, 5 gives n 4, 3 gives 2, and 1 gives 1.
					if(ban_len>=4){
						n = 4;
					}else{
						if(ban_len%2!=0&&ban_len>2){
							ban_len--;
						}
						n = ban_len;
					}
					SB_Heading = new String[n][n];
					SB_link = new String[n][n];
					SB_type = new String[n][n];
					SB_location = new String[n][n];
					nw_img = new NetworkImageView[n][n];
					// Rows hold two cells: itr = ban_len / 2, plus one extra row for exactly five
					// entries so the fifth gets a one-cell row. For example, 5 gives 3 rows, 4
					// gives 2, 2 gives 1 and 1 gives 0, so a single side banner adds nothing. Up
					// to nine entries, itr stays at most 4, inside the 4-row arrays.
					int itr = ban_len/2;
					Log.e("bn", "itr - "+itr);
					if(ban_len != 0){
						
						if(ban_len==5){
							itr = itr+1;
						}
						Log.e("h", "iteration - "+itr);
						
						int x,y;
						for(int i=0;i<itr;i++){
							LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
							View v = infl.inflate(R.layout.sub_banners,null);
							LinearLayout layer = (LinearLayout) v.findViewById(R.id.layer);
							// Inflating with a null parent drops the layout root's own params, so
							// each cell gets lp: weight 1 with a 5 px left margin and a 3 px right
							// margin.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1F);
							lp.setMargins(5,0,3,0);
							
							// fCheck is the number of cells in this row; it is one only for the
							// last row of a five-entry list.
							int fCheck = 2;
							if(i == itr-1 && ban_len == 5){
								fCheck=1;
							}
							Log.e("h", "fCheck - "+fCheck);
							for(int j=0;j<fCheck;j++){
								Log.e("h", "json_data_count new - "+json_data_count);
								SB_Heading[i][j] = arr.getJSONObject(json_data_count).getString("heading");
								SB_link[i][j] = arr.getJSONObject(json_data_count).getString("link");
								SB_type[i][j] = arr.getJSONObject(json_data_count).getString("type");
								SB_location[i][j] = arr.getJSONObject(json_data_count).getString("location");
								Log.e("bn", "heading - "+SB_Heading[i][j]);
								
								LayoutInflater img_infla = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
								View	img_view = img_infla.inflate(R.layout.network_imageview,null);
								nw_img[i][j] = (NetworkImageView) img_view.findViewById(R.id.nw_image);	
								nw_img[i][j].setLayoutParams(lp);
								// Decodes the view id back into SB_ indexes. The single-digit ids
								// "0" and "1" map to [0][0] and [0][1], and longer ids are split
								// into a row digit and a column digit.
								nw_img[i][j].setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// view id holds the row and column digits
										String id = ""+v.getId();
										if(id.equals("0")){
											String type = SB_type[0][0];
											String link = SB_link[0][0];
											String heading = SB_Heading[0][0];
											BannerMethodParser(type, link,heading);
										}else if(id.equals("1")){
											String type = SB_type[0][1];
											String link = SB_link[0][1];
											String heading = SB_Heading[0][1];
											BannerMethodParser(type, link,heading);
										}else{
											int i = Integer.parseInt(""+id.charAt(0));
											int j = Integer.parseInt(""+id.charAt(1));
											String type = SB_type[i][j];
											String link = SB_link[i][j];
											String heading = SB_Heading[i][j];
											BannerMethodParser(type, link,heading);
										}
									}
								});
								x = i;y=j;
								String finalID = x+""+y;
								// The id joins the row and column digits: i = 2, j = 0 gives "20"
								// and id 20. i = 0, j = 1 gives "01", which parses as 1, so row-0
								// ids lose the leading zero.
								int id = Integer.parseInt(finalID+"");
								nw_img[i][j].setId(id);
								
								if(SB_location[i][j]!=null){
									nw_img[i][j].setImageUrl(
											"https://cdn.dealshop.example/"
											+ SB_location[i][j],
											ImageCacheManager.getInstance().getImageLoader());
								}
								// The last entry of arr (index ban_len - 1) is shown in
								// superDealImage instead of the grid. Its own cell is hidden,
								// the inflated row v too when that cell is alone in it, and
								// superDealImage takes over its id so a tap reads the same SB_* cell.
								if(json_data_count>=ban_len-1){
									if (fCheck == 1) {
										v.setVisibility(View.GONE);
									}
									superDealImage.setVisibility(View.VISIBLE);
									superDealImage.setImageUrl(
											"https://cdn.dealshop.example/"+
											SB_location[i][j],
											ImageCacheManager.getInstance().getImageLoader());
									nw_img[i][j].setVisibility(View.GONE);
									superDealImage.setId(id);
									// trendingDeals and superDealImage get the same lp, weight 1
									// each.
									trendingDeals.setLayoutParams(lp);
									superDealImage.setLayoutParams(lp);
									superDealImage.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String id = ""+v.getId();
											if(id.equals("0")){
												String type = SB_type[0][0];
												String link = SB_link[0][0];
												String heading = SB_Heading[0][0];
												Log.e("H", "1 - "+type);
												BannerMethodParser(type, link,heading);
											}else if(id.equals("1")){
												String type = SB_type[0][1];
												String link = SB_link[0][1];
												String heading = SB_Heading[0][1];
												Log.e("H", "2 - "+type);
												BannerMethodParser(type, link,heading);
											}else{
												int i = Integer.parseInt(""+id.charAt(0));
												int j = Integer.parseInt(""+id.charAt(1));
												String type = SB_type[i][j];
												String link = SB_link[i][j];
												String heading = SB_Heading[i][j];
												Log.e("H", "3 - "+SB_Heading[i][j]);
												BannerMethodParser(type, link,heading);
											}
										
										}
									});
								}

								// The second cell of the last row also goes to superDealImage.
								// With four or two entries that cell is the last entry and was
								// already handled above; with four it is also hidden here. With
								// five entries the last row has one cell, so this block never
								// runs.
								if(i==itr-1 && j==1){
									Log.e("b", "len - "+ban_len);
									if(ban_len==4){
										nw_img[i][j].setVisibility(View.GONE);		
									}
									superDealImage.setId(id);
									superDealImage.setVisibility(View.VISIBLE);
									trendingDeals.setLayoutParams(lp);
									superDealImage.setLayoutParams(lp);
									superDealImage.setImageUrl(
											"https://cdn.dealshop.example/"+
											SB_location[i][j],
											ImageCacheManager.getInstance().getImageLoader());
									superDealImage.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String id = ""+v.getId();
											if(id.equals("0")){
												String type = SB_type[0][0];
												String link = SB_link[0][0];
												String heading = SB_Heading[0][0];
												Log.e("H", "1 - "+type);
												BannerMethodParser(type, link,heading);
											}else if(id.equals("1")){
												String type = SB_type[0][1];
												String link = SB_link[0][1];
												String heading = SB_Heading[0][1];
												Log.e("H", "2 - "+type);
												BannerMethodParser(type, link,heading);
											}else{
												int i = Integer.parseInt(""+id.charAt(0));
												int j = Integer.parseInt(""+id.charAt(1));
												String type = SB_type[i][j];
												String link = SB_link[i][j];
												String heading = SB_Heading[i][j];
												Log.e("H", "3 - "+SB_Heading[i][j]);
												BannerMethodParser(type, link,heading);
											}
										}
									});
	
								}
								// Cells hidden above are still added to the row, but they take no
								// space while GONE.
								layer.addView(nw_img[i][j]);
								json_data_count++;

							}
							// Each finished row is appended to topSubBanners.
							topSubBanners.addView(v);
						}

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Errors leave the side banners as they are.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		jsonObjReq2.setRetryPolicy(new DefaultRetryPolicy(40000,1,1.0f));
		AppController.getInstance().addToRequestQueue(jsonObjReq2, "spl_banner");
	}

	/**
	 * Cancels the three tagged requests so Volley never delivers their responses to listeners that
	 * touch this fragment's views. It also stops the rotation and resets the side-banner cursor.
	 * The view field is kept, so the next onCreateView reuses it without fetching again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppController.getInstance().getRequestQueue().cancelAll("dod");
		AppController.getInstance().getRequestQueue().cancelAll("category");
		AppController.getInstance().getRequestQueue().cancelAll("spl_banner");
		handler.removeCallbacks(mRun);
		json_data_count = 0;
	}

	/**
	 * Routes a banner tap by its numeric type: 0 Home, 1 CategoryDetail_Fragment, 2
	 * Notification_Webview_Fragment, 3 Search_ListView_Fragment, 4 BrowseBy_ListView_Fragment, 5
	 * Act_NetworkListView_Fragment, 6 OnlineCoupons_Fragment, 7 OnlineOffers_Fragment, 8
	 * OnlineOffer_ViewDeal, and 12 an ACTION_VIEW intent. type must parse as an int, or
	 * Integer.parseInt throws NumberFormatException. The stored "-1" default matches no case, so
	 * nothing happens.
	 */
	public void BannerMethodParser(String type,String link,String heading){
		
		int val = Integer.parseInt(type);
		String uri = "";
		// Cases 3, 4 and 5 commit this transaction; the other fragment cases begin their own, and
		// case 12 uses none.
		ft = AppController.manager.beginTransaction();
		switch(val){
		case 0: 
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new Home());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
			break;
			
		case 1: 
			// Splits on a literal '|', written as a regex character class. "slug|1234" gives
			// SCREEN_NAME "slug" and finalURL("1234"). Without a '|', the screen name stays empty
			// and the whole link is passed.
			String[] finalLink = link.split("[|]");
			if (finalLink.length > 1) {
				uri = finalLink[0];
				link = finalLink[1];
			}

			ft = AppController.manager.beginTransaction();
			MainActivity.FRAG_CHECK = CAT_DET;
			MainActivity.savedInst = false;
			CategoryDetail_Fragment.SCREEN_NAME = uri;
			CategoryDetail_Fragment.previous_data_check = false;
			CategoryDetail_Fragment.finalURL(link);
			ft.replace(R.id.content_frame,new CategoryDetail_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		
		case 2: 
			ft = AppController.manager.beginTransaction();
			// The web view receives the link with "native" appended.
			Notification_Webview_Fragment.url = link+"native";
			ft.replace(R.id.content_frame, new Notification_Webview_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
			
		case 3 : 
			// Uses the same FRAG_CHECK value and header flags as the buffet, bouquet and tattoo
			// taps in onClick, with the link as keyword and screen name.
			MainActivity.FRAG_CHECK = 6;
			MainActivity.savedInst = false;
			Search_ListView_Fragment.keyword = link;
			Search_ListView_Fragment.method_check = false;
			Act_NetworkListView_Fragment.header_check = false;
			Search_ListView_Fragment.SCREEN_NAME = link;
			BrowseBy_ListView_Fragment.header_check = false;
			Search_ListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_check = false;
			ft.replace(R.id.content_frame,new Search_ListView_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
			
		case 4: 
			MainActivity.FRAG_CHECK = 7;
			MainActivity.savedInst = false;
			BrowseBy_ListView_Fragment.keyword = link;
			BrowseBy_ListView_Fragment.method_check = false;
			Act_NetworkListView_Fragment.header_check = false;
			BrowseBy_ListView_Fragment.SCREEN_NAME = link;
			BrowseBy_ListView_Fragment.header_check = true;
			Search_ListView_Fragment.header_check = false;
			Act_NetworkListView_Fragment.header_check = false;
			ft.replace(R.id.content_frame,
					new BrowseBy_ListView_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		
		case 5: 
			// As in case 1, only the part after '|' is kept. The heading becomes the list's screen
			// name and title.
			String[] finalLink2 = link.split("[|]");
			if (finalLink2.length > 1) {
				String uri_1 = finalLink2[0];
				link = finalLink2[1];
			}

			MainActivity.FRAG_CHECK = ACT_NW_LIST;
			Act_NetworkListView_Fragment.allCategories_check = false;
			Act_NetworkListView_Fragment.RealCategoryID = link;
			Act_NetworkListView_Fragment.header_icon = false;
			Act_NetworkListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.SCREEN_NAME = heading;
			f1 = new Act_NetworkListView_Fragment();
			MainActivity.savedInst = false;
			Act_NetworkListView_Fragment.type_check = 0;
			Act_NetworkListView_Fragment.method_check = false;
			categoryIDPass = link;
			categoryNamePass = heading;
			Act_NetworkListView_Fragment.SCREEN_NAME = heading;
			Act_NetworkListView_Fragment.LIST_TITLE = heading;
			Act_NetworkListView_Fragment.type_check = 0;
			Act_NetworkListView_Fragment.method_check = false;
			ft.replace(R.id.content_frame,f1);
			ft.addToBackStack("Act_NetworkListView");
			ft.commitAllowingStateLoss();
			break;
			
		case 6: 
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new OnlineCoupons_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
		
		case 7: 
			ft = AppController.manager.beginTransaction();
			MainActivity.FRAG_CHECK = CAT_DET;
			MainActivity.savedInst = false;

			// Only the part after '|' becomes the merchant id.
			String[] f_link = link.split("[|]");
			if (f_link.length > 1) {
				String uri_1 = f_link[0];
				link = f_link[1];
			}

			OnlineOffers_Fragment.post_merchant_id = link;
			ft.replace(R.id.content_frame, new OnlineOffers_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
			
		case 8: 
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new OnlineOffer_ViewDeal());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
			
		case 12:
			// ""+link turns a null link into the string "null" before parsing. startActivity
			// throws ActivityNotFoundException if no app handles the URI.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(""+link));
			getActivity().startActivity(i);
			break;
		}
	}
	
	/**
	 * Builds an image URL, stores it and loads it. With mobile true: image host + mobile/ + path,
	 * committed under ImageUrl_<j>. With mobile false and BANNERS unset: host + path, committed
	 * under DodImageUrl_<j>. With BANNERS set: host + medium/ + the banner path at j, and nothing
	 * is stored. Each commit also writes any other edits pending in the shared editor.
	 */
	public void imageLoaderURL(final String JSONImageURL, final int j,
			final boolean mobile, final String TAG) {
		if (mobile == true) {
			 
			finalImageURL[j] = "https://cdn.dealshop.example/" + mobileURL + JSONImageURL;

			AppController.editor.putString(CAT_IMAGE_URL + j,finalImageURL[j]);
			AppController.editor.commit();
		} else if (mobile == false) {
			if (!BANNERS) {

				finalImageURL[j] = "https://cdn.dealshop.example/" + JSONImageURL;

				AppController.editor.putString(DOD_IMAGE_URL + j,finalImageURL[j]);
				AppController.editor.commit();
			} else {
				BANNERS = true;
				finalImageURL[j] = "https://cdn.dealshop.example/medium/"+ DealOfTheDay_Banners[j];

			}
		}

		ImageCacheManager.getInstance().getImageLoader()
				.get(finalImageURL[j],new ImageListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}

								@Override
								public void onResponse(
										ImageContainer response,
										boolean arg1) {
									// For category tile 5, the fetched bitmap is replaced by the
									// all-categories drawable and the grid is shown.
									// Deal-of-the-day loads only increment counter.
									if (response.getBitmap() != null) {
										if (TAG.equals("category")) {
											if (j == 5) {
												img[j].setImageDrawable(context.getResources().getDrawable(R.drawable.all_category));
												progress.setVisibility(View.GONE);
												loadingCategories.setVisibility(View.GONE);
												CAT_SUB.setVisibility(View.VISIBLE);
											} else {
												img[j].setImageBitmap(response.getBitmap());
											}
										}
										if (TAG.equals("dealoftheday")) {
											 counter++;
										}
									}
								}
							}); 
	}

	/**
	 * The positive button's empty handler still closes the dialog, because AlertDialog dismisses
	 * itself on button taps.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage("Please wait");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		b.show();
	} 
	/**
	 * Reinitialises ImageCacheManager as a disk cache under AppController.codePath with the
	 * settings above. onCreateView calls it after deleting the old disk cache and before fetching
	 * categories.
	 */
	public void createImageCache_DISK() 
	{
		ImageCacheManager.getInstance().init(
			getActivity().getApplicationContext(),
			AppController.codePath,
			DISK_IMAGECACHE_SIZE,
			DISK_IMAGECACHE_COMPRESS_FORMAT,
			DISK_IMAGECACHE_QUALITY,
			CacheType.DISK);
	}
	
	/**
	 * Handles taps on the six category tiles and the six static banners. Tiles 0 to 4 open the
	 * category list when ImageCheck says categories are stored, passing that index's stored id,
	 * name and icon; otherwise they fetch categories and the deal again and show "Please wait".
	 * Tile 5 opens all categories, and the static banners open fixed searches or lists.
	 */
	@Override
	public void onClick(View view) {
		// Begun on every tap; only the branches that navigate commit it.
		ft = AppController.manager.beginTransaction();
		switch (view.getId()) {

		case R.id.Category01:
			f1 = new Act_NetworkListView_Fragment();
			MainActivity.FRAG_CHECK = ACT_NW_LIST;
			Act_NetworkListView_Fragment.allCategories_check = false;
			Act_NetworkListView_Fragment.FinalThumbnailURL = AppController.SharedPref.getString(CAT_ICON + 0, "");
			Act_NetworkListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_icon = true;
			MainActivity.savedInst = false;
			// ImageCheck is assigned only in onCreateView and at the end of a deal fetch that
			// carries a background image. A category fetch that finishes later leaves it unchanged
			// until one of those runs.
			if (ImageCheck) {
				categoryIDPass = AppController.SharedPref.getString(CAT_ID + 0, "");
				Act_NetworkListView_Fragment.RealCategoryID = AppController.SharedPref.getString(CAT_ID + 0, "");
				colorIndexPass = 0;
				categoryNamePass = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 0,"");
				Act_NetworkListView_Fragment.SCREEN_NAME = categoryNamePass;
				Act_NetworkListView_Fragment.LIST_TITLE = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 0, "");
				Act_NetworkListView_Fragment.type_check = 0;
				Act_NetworkListView_Fragment.method_check = false;
				ft.replace(R.id.content_frame, f1);
				ft.addToBackStack("Act_NetworkListView");
				ft.commitAllowingStateLoss();
			} else {
				colorIndexPass = 0;
				JSONCategoryParser();
				JSONDodParser();
				showErrorDialog();
			}
			break;

		case R.id.Category02:
			MainActivity.FRAG_CHECK = ACT_NW_LIST;
			Act_NetworkListView_Fragment.allCategories_check = false;
			Act_NetworkListView_Fragment.FinalThumbnailURL = AppController.SharedPref.getString(CAT_ICON + 1, "");
			Act_NetworkListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_icon = true;
			f1 = new Act_NetworkListView_Fragment();
			MainActivity.savedInst = false;
			if (ImageCheck) {
				categoryIDPass = AppController.SharedPref.getString(CAT_ID + 1, "");
				Act_NetworkListView_Fragment.RealCategoryID = AppController.SharedPref.getString(CAT_ID + 1, "");
				colorIndexPass = 1;
				categoryNamePass = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 1,"");
				Act_NetworkListView_Fragment.SCREEN_NAME = categoryNamePass;
				Act_NetworkListView_Fragment.LIST_TITLE = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 1, "");
				Act_NetworkListView_Fragment.type_check = 0;
				Act_NetworkListView_Fragment.method_check = false;
				ft.replace(R.id.content_frame, f1);
				ft.addToBackStack("Act_NetworkListView");
				ft.commitAllowingStateLoss();
			} else {
				colorIndexPass = 1;
				JSONCategoryParser();
				JSONDodParser();
				showErrorDialog();
			}
			break;

		case R.id.Category03:
			MainActivity.FRAG_CHECK = ACT_NW_LIST;
			Act_NetworkListView_Fragment.allCategories_check = false;
			Act_NetworkListView_Fragment.FinalThumbnailURL = AppController.SharedPref.getString(CAT_ICON + 2, "");
			Act_NetworkListView_Fragment.header_icon = true;
			Act_NetworkListView_Fragment.header_check = true;
			f1 = new Act_NetworkListView_Fragment();
			MainActivity.savedInst = false;
			if (ImageCheck) {
				categoryIDPass = AppController.SharedPref.getString(CAT_ID + 2, "");
				Act_NetworkListView_Fragment.RealCategoryID = AppController.SharedPref.getString(CAT_ID + 2, "");
				colorIndexPass = 2;
				categoryNamePass = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 2,"");
				Act_NetworkListView_Fragment.SCREEN_NAME = categoryNamePass;
				Act_NetworkListView_Fragment.LIST_TITLE = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 2, "");
				Act_NetworkListView_Fragment.type_check = 0;
				Act_NetworkListView_Fragment.method_check = false;
				ft.replace(R.id.content_frame, f1);
				ft.addToBackStack("Act_NetworkListView");
				ft.commitAllowingStateLoss();
			} else {
				colorIndexPass = 2;
				JSONCategoryParser();
				JSONDodParser();
				showErrorDialog();
			}
			break;

		case R.id.Category04:
			MainActivity.FRAG_CHECK = ACT_NW_LIST;
			Act_NetworkListView_Fragment.allCategories_check = false;
			// Tiles 3 and 4 set RealCategoryID before the ImageCheck test, so it changes even when
			// the tap only triggers a new fetch.
			Act_NetworkListView_Fragment.FinalThumbnailURL = 
								  AppController.SharedPref.getString(CAT_ICON + 3, "");
			Act_NetworkListView_Fragment.RealCategoryID =
								  AppController.SharedPref.getString(CAT_ID + 3, "");
			Act_NetworkListView_Fragment.header_icon = true;
			Act_NetworkListView_Fragment.header_check = true;
			f1 = new Act_NetworkListView_Fragment();
			MainActivity.savedInst = false;
			if (ImageCheck) {
				categoryIDPass = AppController.SharedPref.getString(CAT_ID + 3, "");
				colorIndexPass = 3;
				categoryNamePass = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 3,"");
				Act_NetworkListView_Fragment.SCREEN_NAME = categoryNamePass;
				Act_NetworkListView_Fragment.LIST_TITLE = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 3, "");
				Act_NetworkListView_Fragment.type_check = 0;
				Act_NetworkListView_Fragment.method_check = false;
				ft.replace(R.id.content_frame, f1);
				ft.addToBackStack("Act_NetworkListView");
				ft.commitAllowingStateLoss();
			} else {
				colorIndexPass = 3;
				JSONCategoryParser();
				JSONDodParser();
				showErrorDialog();
			}
			break;

		case R.id.Category05:
			MainActivity.FRAG_CHECK = ACT_NW_LIST;
			Act_NetworkListView_Fragment.allCategories_check = false;
			Act_NetworkListView_Fragment.FinalThumbnailURL =
								  AppController.SharedPref.getString(CAT_ICON + 4, "");
			Act_NetworkListView_Fragment.RealCategoryID = 
								  AppController.SharedPref.getString(CAT_ID + 4, "");
			Act_NetworkListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_icon = true;
			f1 = new Act_NetworkListView_Fragment();
			MainActivity.savedInst = false;
			if (ImageCheck) {
				categoryIDPass = AppController.SharedPref.getString(CAT_ID + 4, "");
				colorIndexPass = 4;
				categoryNamePass = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 4,"");
				Act_NetworkListView_Fragment.SCREEN_NAME = categoryNamePass;
				Act_NetworkListView_Fragment.LIST_TITLE = AppController.SharedPref.getString(CAT_CATEGORY_NAME + 4, "");
				Act_NetworkListView_Fragment.type_check = 0;
				Act_NetworkListView_Fragment.method_check = false;
				ft.replace(R.id.content_frame, f1);
				ft.addToBackStack("Act_NetworkListView");
				ft.commitAllowingStateLoss();
			} else {
				colorIndexPass = 4;
				JSONCategoryParser();
				JSONDodParser();
				showErrorDialog();
			}
			break;

		// Tile 5 navigates without checking ImageCheck.
		case R.id.Category06:
			MainActivity.FRAG_CHECK = ALL_CATEGORIES;
			f1 = new AllCategories_Fragment();
			MainActivity.savedInst = false;
			ft.replace(R.id.content_frame, f1);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
			
		// Builds the trending list URL from BaseURL and the stored area id, which defaults to "1".
		case R.id.trendingDeals:
			MainActivity.FRAG_CHECK = STAT_NW_LIST;
			f1 = new Static_NetworkListView_Fragment();		
			MainActivity.savedInst = false;
			String td_city = AppController.LoginPreferences.getString("td_area_id", "1");

			staticButtonNamePass = "Trending Deals";
			Static_NetworkListView_Fragment.ListURL(BaseURL+"offers/"+"getTrendingOffers/non-master"+"?td_city="+td_city);
			Static_NetworkListView_Fragment.SCREEN_NAME = "Trending Deals";
			Static_NetworkListView_Fragment.Trending = true;
			ft.replace(R.id.content_frame, f1);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		// Buffet, bouquet and tattoo open Search_ListView_Fragment with a fixed keyword and
		// FRAG_CHECK 6, as BannerMethodParser case 3 does.
		case R.id.buffet:
			MainActivity.FRAG_CHECK = 6;
			MainActivity.savedInst = false;
			Search_ListView_Fragment.keyword = "buffet";
			Search_ListView_Fragment.method_check = false;
			Act_NetworkListView_Fragment.header_check = false;
			Search_ListView_Fragment.SCREEN_NAME = "Buffet";
			BrowseBy_ListView_Fragment.header_check = false;
			Search_ListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_check = false;
			ft.replace(R.id.content_frame,new Search_ListView_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;
			
		// Spa opens BrowseBy_ListView_Fragment with FRAG_CHECK 7, as BannerMethodParser case 4
		// does, but leaves method_check unchanged.
		case R.id.spa:
			MainActivity.FRAG_CHECK = 7;
			MainActivity.savedInst = false;
			Act_NetworkListView_Fragment.header_check = false;
			BrowseBy_ListView_Fragment.SCREEN_NAME = "spa";
			BrowseBy_ListView_Fragment.keyword = "spa";
			BrowseBy_ListView_Fragment.header_check = true;
			Search_ListView_Fragment.header_check = false;
			Act_NetworkListView_Fragment.header_check = false;
			ft.replace(R.id.content_frame,
					new BrowseBy_ListView_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		case R.id.bouquet:
			MainActivity.FRAG_CHECK = 6;
			Search_ListView_Fragment.keyword = "flowerz";
			Act_NetworkListView_Fragment.header_check = false;
			Search_ListView_Fragment.SCREEN_NAME = "Bouquet";
			MainActivity.savedInst = false;
			BrowseBy_ListView_Fragment.header_check = false;
			Search_ListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_check = false;
			ft.replace(R.id.content_frame,new Search_ListView_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		case R.id.tattoo:
			MainActivity.FRAG_CHECK = 6;
			MainActivity.savedInst = false;
			Search_ListView_Fragment.keyword = "tattoo";
			Act_NetworkListView_Fragment.header_check = false;
			Search_ListView_Fragment.SCREEN_NAME = "Tattoo";
			BrowseBy_ListView_Fragment.header_check = false;
			Search_ListView_Fragment.header_check = true;
			Act_NetworkListView_Fragment.header_check = false;
			ft.replace(R.id.content_frame,new Search_ListView_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			break;

		}

	}

}
