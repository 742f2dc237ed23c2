package com.dalmedor.main;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends Application implements ConstantVariables
{
	// Singleton class and instance
	private static AppController mInstance;
	
	// Disk cache variables
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	/**
	 * PNG is lossless, so Bitmap.compress ignores this quality value.
	 */
	private static int DISK_IMAGECACHE_QUALITY = 100;
	public static ImageCacheManager cacheManager_DISK = ImageCacheManager.getInstance();
	
	// Memory cache variables
	public static ImageCacheManager cacheManager_MEMORY = ImageCacheManager.getInstance();	
	
	// Shared Preferences and Editor 
	public static SharedPreferences SharedPref;
	public static SharedPreferences LoginPreferences;
	public static SharedPreferences FirstUserPreferences;
	public static SharedPreferences CartItemCountPref;
	public static SharedPreferences PopularSearchesPrefs;
	public static SharedPreferences TrendingDealsPrefs;
	public static SharedPreferences AddressGetterPrefs;
	public static SharedPreferences PushNotificationsPrefs;
	public static SharedPreferences FbPrefs;
	public static SharedPreferences MainActivityPrefs;
	public static SharedPreferences DodTimePrefs;
	public static SharedPreferences.Editor DodTimeEditor;
	public static SharedPreferences.Editor editor;
	public static SharedPreferences.Editor LoginEditor;
	public static SharedPreferences.Editor FirstUserEditor;
	public static SharedPreferences.Editor CartCountEditor;
	public static SharedPreferences.Editor PopularSearchesEditor;
	public static SharedPreferences.Editor TrendingDealsEditor;
	public static SharedPreferences.Editor PushNotificationEditor;
	public static SharedPreferences.Editor AddressGetterEditor;
	public static SharedPreferences.Editor FbEditor;
	public static SharedPreferences.Editor MainActivityEditor;
	
	public static ProgressBar cartProgress;
	public static FragmentManager manager;
	public static ProgressDialog progressDialog;
	public static int versionCode;
	public static String deviceId;
	public static Resources rs;
	public static final String TAG = AppController.class.getSimpleName();
	public static boolean androidVersionCheck = false;
	public static int ONLINE_HOME = 0;
	public static String PAYMENT_MODE = "";
	public static String codePath="";
	
	
	//Constant Variables
	public static String IMAGE_CHECK = "ImageCheck";
	public static String DOD_IMAGE_URL = "DodImageUrl_";
	public static String IMAGE_URL = "ImageUrl_";
	public static String FIRST_TIME_USER = "FirstTimeUser";	
	public static String TIME = "TimeHour";
	public static String DAY = "Day";
	public static String MONTH = "Month";
	public static String YEAR = "Year";
	public static String VERSION_CHECK_KEY = "versionCheck";
	
	//New Constant Variables
	public static String TIME_NEW = "TimeHour_new";
	public static String DAY_NEW = "Day_new";
	public static String MONTH_NEW = "Month_new";
	public static String YEAR_NEW = "Year_new";
	
	public static String TIME_VER = "TimeHour_ver";
	public static String DAY_VER = "Day_ver";
	public static String MONTH_VER = "Month_ver";
	public static String YEAR_VER = "Year_ver";
	
	public static String POST_CART = "";
	public static String COUPON_POST_CART = "";
	public static String EVENT_POST_CART = "";
	public static String NEW_POST_CART = "";
	public static String CART_ITEM_COUNT = "";
	
	//##### boolean
	public static boolean VERY_FIRST_LOGIN = false;
	
	//##################### User agent string of the app ######################
	public static String GLOBAL_USER_AGENT = "";
	//Long value for system time in milliseconds
	public long TIME_MILISEC = 0; 
	public static String versionName = "";
	
	// Current date and time fields
	public Calendar calendar;
	int current_day_int;
	int current_hour_int;
	int current_month_int;
	int current_year_int;
	int hour_int;
	String day;
	String month;
	String year;
	Time today;
	
	
	/*********************************** Google Analytics change **********************************/
	
	static String PROPERTY_ID = "UA-XXXXXXXX-X"; //property id for google analytics
	
	 // Map from App Tracker enum to Google Analytics tracker.
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/*********************************** Google Analytics change Ends **********************************/
	
	
	/* the Request queue used for volley to process all requests. */
	private RequestQueue mRequestQueue;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
			versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
		try {
			deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("device id", "device id - "+deviceId);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// versionName stays "" when the package lookup fails, and the user agent below then ends
		// with an empty version.
		codePath = getPackageCodePath();
		
		
		/******************* Get the currently available user agent through system property properties and append to it to get the Android_APP user agent ********************/
		String mUserAgent = System.getProperty("http.agent");
		// If http.agent is unset, the concatenation yields "null" followed by the app suffix.
		// Clients that read this property from now on send the suffix.
		System.setProperty("http.agent", mUserAgent + " - td_android_app / " + "Version: " + versionName);
		GLOBAL_USER_AGENT = mUserAgent + " - td_android_app / " + "Version: " + versionName;
		
		
		//Initialising the calendar and system time in milliseconds 
		TIME_MILISEC = System.currentTimeMillis();
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(TIME_MILISEC);
		current_day_int = calendar.get(Calendar.DATE);
		current_month_int = calendar.get(Calendar.MONTH) + 1; // +1 is for converting into our time system minimum month = 1th month and max month = 12th month. 
		current_year_int = calendar.get(Calendar.YEAR);
		
		day = String.valueOf(current_day_int);
		month = String.valueOf(current_month_int);
		year = String.valueOf(current_year_int);
		
		//for getting the resources in static variables.
		rs = getResources();
		
		// getInstance returns null until this line has run.
		mInstance = this;
		//initialising the RequestManager
		RequestManager.init(this);
		
		/* preparing the shared preferences to store data */
		/* Separate preference files are used for different uses */
		SharedPref = getSharedPreferences("DalmedorMetaData", 0);
		LoginPreferences = getSharedPreferences("DalmedorLogin", 0); 
		FirstUserPreferences = getSharedPreferences("DalmedorFirstUser", 0);
		CartItemCountPref = getSharedPreferences("DalmedorCartCount", 0);
		PopularSearchesPrefs = getSharedPreferences("PopularSearches", 0);
		TrendingDealsPrefs = getSharedPreferences("TrendingDeals", 0);
		AddressGetterPrefs = getSharedPreferences("AddressGetter", 0);
		MainActivityPrefs = getSharedPreferences("MainActivity", 0);
		FbPrefs = getSharedPreferences("Fb", 0);
		PushNotificationsPrefs = getSharedPreferences("PushNotification", 0);
		DodTimePrefs = getSharedPreferences("dodTime", 0);
		editor = SharedPref.edit();
		LoginEditor = LoginPreferences.edit(); 
		FirstUserEditor = FirstUserPreferences.edit();
		CartCountEditor = CartItemCountPref.edit();
		PopularSearchesEditor = PopularSearchesPrefs.edit();
		TrendingDealsEditor = TrendingDealsPrefs.edit();
		AddressGetterEditor = AddressGetterPrefs.edit();
		MainActivityEditor = MainActivityPrefs.edit();
		FbEditor = FbPrefs.edit();
		PushNotificationEditor = PushNotificationsPrefs.edit();
		DodTimeEditor = DodTimePrefs.edit();
		
		/**for getting the current hour form the phone*/
		today = new Time();
		today.setToNow();
		// The three checks below compare against this hour, so it has to be set before they run.
		current_hour_int = today.hour;
				
		/**Checking if there is any user previously logged in.*/
		if ("".equals(LoginPreferences.getString("username", ""))) {
			if ("".equals(LoginPreferences.getString("password", ""))) {
				LoginEditor.putBoolean("loginCheck", false);
			}
		}
		else {
			LoginEditor.putBoolean("loginCheck", true);
		}		
		LoginEditor.commit();
		
		/** Marking that the first launch has happened. */
		if (FirstUserPreferences.getBoolean(FIRST_TIME_USER, true)) {
			FirstUserEditor.putBoolean(FIRST_TIME_USER, false);
			FirstUserEditor.commit();
		}
		
		/** Calling the dod time prefs stored in the shared preferences ***/
		dodTimeCheck();
		
		/**Calling Image Check to check and update the timings of the image cache**/
		imageCheck();
		
		/** Calling the android version check ***/
		androidVersionCheck();
		
		// Initialising the RequestManager (it keeps a single queue)
		RequestManager.init(this);
	}
	
	/** Calling the dod time prefs stored in the shared preferences ***/
	public void dodTimeCheck() {
		Calendar newCal = Calendar.getInstance();
		newCal .setTimeInMillis(TIME_MILISEC);
		int checkOldDay = SharedPref.getInt(DAY_NEW, 0);
		int checkOldMonth = SharedPref.getInt(MONTH_NEW, 0);
		int checkOldYear = SharedPref.getInt(YEAR_NEW, 0);
		int checkOldTime = SharedPref.getInt(TIME_NEW, 0);

		// Any day change, including the first run when the stored day defaults to 0, stores a
		// fresh stamp and clears dod_time_check. Calendar.DATE runs 1 to 31, so it never equals 0.
		if ((current_day_int > checkOldDay) || (current_day_int < checkOldDay)) {
			editor.putInt(TIME_NEW, current_hour_int);
			editor.putInt(DAY_NEW, current_day_int);
			editor.putInt(MONTH_NEW, current_month_int);
			editor.putInt(YEAR_NEW, current_year_int);
			editor.commit();
			DodTimeEditor.putBoolean("dod_time_check", false);
			DodTimeEditor.commit();
		}
		if (current_day_int == checkOldDay) {
			editor.putInt(TIME_NEW, current_hour_int);
			editor.putInt(DAY_NEW, current_day_int);
			editor.putInt(MONTH_NEW, current_month_int);
			editor.putInt(YEAR_NEW, current_year_int);
			editor.commit();
			DodTimeEditor.putBoolean("dod_time_check", false);
			DodTimeEditor.commit();
			// Runs only when the stored day equals today. The stamp and the cleared flag were
			// already written above, so these branches decide nothing the hour test below relies
			// on.
			if (current_month_int > checkOldMonth) {
				editor.putInt(TIME_NEW, current_hour_int);
				editor.putInt(DAY_NEW, current_day_int);
				editor.putInt(MONTH_NEW, current_month_int);
				editor.putInt(YEAR_NEW, current_year_int);
				editor.commit();
				DodTimeEditor.putBoolean("dod_time_check", false);
				DodTimeEditor.commit();
			}
			else if (current_year_int > checkOldYear) {
				editor.putInt(TIME_NEW, current_hour_int);
				editor.putInt(DAY_NEW, current_day_int);
				editor.putInt(MONTH_NEW, current_month_int);
				editor.putInt(YEAR_NEW, current_year_int);
				editor.commit();
				DodTimeEditor.putBoolean("dod_time_check", false);
				DodTimeEditor.commit();
			}
			else {
				// Only an hour equal to the stored hour leaves dod_time_check true; every other
				// hour rewrites the stamp and clears the flag.
				double time_mod_2 = checkOldTime % 2;
				/*** Only the same hour as the stored one keeps the DOD time check set **/
				if (current_hour_int > checkOldTime || current_hour_int < checkOldTime) {
					
						editor.putInt(TIME_NEW, current_hour_int);
						editor.putInt(DAY_NEW, current_day_int);
						editor.putInt(MONTH_NEW, current_month_int);
						editor.putInt(YEAR_NEW, current_year_int);
						editor.commit();
						DodTimeEditor.putBoolean("dod_time_check", false);
						DodTimeEditor.commit();
					
				}
				else {
					DodTimeEditor.putBoolean("dod_time_check", true);
					DodTimeEditor.commit();
				}
			}
		}
	}
	/**Calling Image Check to check and update the timings of the image cache**/
	public void imageCheck() {
		
		
		//Stores the current time when no image check is set, otherwise resets it when the date changed or more than 4 hours passed.
		if (SharedPref.getBoolean(IMAGE_CHECK, false) == false) {
			
			editor.putInt(TIME, current_hour_int);
			editor.putInt(DAY, current_day_int);
			editor.putInt(MONTH, current_month_int);
			editor.putInt(YEAR, current_year_int);
			editor.putBoolean(IMAGE_CHECK, false);
			editor.commit();
		}
		else {
		
			Calendar newCal = Calendar.getInstance();
			newCal .setTimeInMillis(TIME_MILISEC);
			int checkOldDay = SharedPref.getInt(DAY, 0);
			int checkOldMonth = SharedPref.getInt(MONTH, 0);
			int checkOldYear = SharedPref.getInt(YEAR, 0);
			int checkOldTime = SharedPref.getInt(TIME, 0);
			
			
			if ((current_day_int > checkOldDay) || (current_day_int < checkOldDay)) {
				editor.putInt(TIME, current_hour_int);
				editor.putInt(DAY, current_day_int);
				editor.putInt(MONTH, current_month_int);
				editor.putInt(YEAR, current_year_int);
				editor.putBoolean(IMAGE_CHECK, false);
			}
			if (current_day_int == checkOldDay) 
			{
				if (current_month_int > checkOldMonth) {
					editor.putInt(TIME, current_hour_int);
					editor.putInt(DAY, current_day_int);
					editor.putInt(MONTH, current_month_int);
					editor.putInt(YEAR, current_year_int);
					editor.putBoolean(IMAGE_CHECK, false);
					
				}
				else if (current_year_int > checkOldYear) {
					editor.putInt(TIME, current_hour_int);
					editor.putInt(DAY, current_day_int);
					editor.putInt(MONTH, current_month_int);
					editor.putInt(YEAR, current_year_int);
					editor.putBoolean(IMAGE_CHECK, false);
					
				}
				else if ((current_hour_int - checkOldTime) > 4) {
					editor.putInt(TIME, current_hour_int);
					editor.putInt(DAY, current_day_int);
					editor.putInt(MONTH, current_month_int);
					editor.putInt(YEAR, current_year_int);
					editor.putBoolean(IMAGE_CHECK, false);
					PopularSearchesEditor.putBoolean("popularSearchAvail", false);
					PopularSearchesEditor.commit();
					TrendingDealsEditor.putBoolean("TrendingCheck", false);
					TrendingDealsEditor.commit();
				}
			}
			// The writes in this branch are committed together here. Only the 4 hour reset commits
			// its two other editors on its own.
			editor.commit();
		}
	}
	
	//for android version check
	public void androidVersionCheck() {
		/** Checking version check after certain time and calling the androidVersionCheck method*/
		Calendar newCal = Calendar.getInstance();
		newCal .setTimeInMillis(TIME_MILISEC);
		int checkOldDay = SharedPref.getInt(DAY_VER, 0);
		int checkOldMonth = SharedPref.getInt(MONTH_VER, 0);
		int checkOldYear = SharedPref.getInt(YEAR_VER, 0);
		int checkOldTime = SharedPref.getInt(TIME_VER, 0);

		// A different day, or the default 0 on first run, always fetches the server version.
		if ((current_day_int > checkOldDay) || (current_day_int < checkOldDay)) {
			editor.putInt(TIME_VER, current_hour_int);
			editor.putInt(DAY_VER, current_day_int);
			editor.putInt(MONTH_VER, current_month_int);
			editor.putInt(YEAR_VER, current_year_int);
			editor.commit();
			loadAndroidVersion();	//calling androidVersionCheck service
		}
		// A same day launch always rewrites the stamp and clears the in-memory flag before
		// deciding whether to fetch. A fetch result then sets the flag again.
		if (current_day_int == checkOldDay) {
			editor.putInt(TIME_VER, current_hour_int);
			editor.putInt(DAY_VER, current_day_int);
			editor.putInt(MONTH_VER, current_month_int);
			editor.putInt(YEAR_VER, current_year_int);
			editor.commit();
			androidVersionCheck = false;
			if (current_month_int > checkOldMonth) {
				editor.putInt(TIME_VER, current_hour_int);
				editor.putInt(DAY_VER, current_day_int);
				editor.putInt(MONTH_VER, current_month_int);
				editor.putInt(YEAR_VER, current_year_int);
				editor.commit();
				loadAndroidVersion();
			}
			else if (current_year_int > checkOldYear) {
				editor.putInt(TIME_VER, current_hour_int);
				editor.putInt(DAY_VER, current_day_int);
				editor.putInt(MONTH_VER, current_month_int);
				editor.putInt(YEAR_VER, current_year_int);
				editor.commit();
				loadAndroidVersion();
			}
			else { /** On the same day the version is fetched again only from 11 pm on ***/
				if ( current_hour_int<=22 ) {
					editor.putInt(TIME_VER, current_hour_int);
					editor.putInt(DAY_VER, current_day_int);
					editor.putInt(MONTH_VER, current_month_int);
					editor.putInt(YEAR_VER, current_year_int);
					editor.commit();
					androidVersionCheck = false;
				}
				else {
					loadAndroidVersion();
				}
			}
		}
	}
	
	
	/** Method for showing cached information from memory*/
	public void createImageCache_MEMORY() {
		// Calling Image cache manager
		ImageCacheManager.getInstance().init(this,
				getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
	}
	
	/** Method for showing cached information from disk*/
	public void createImageCache_DISK() {
		// Calling Image cache manager
		ImageCacheManager.getInstance().init(this,
				getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.DISK);
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}
	
	/* Lazily creates the ImageLoader backed by an LRU bitmap cache. */
	private ImageLoader mImageLoader = null;
	public ImageLoader getImageLoader(){
		// Ensures mRequestQueue is non-null before the loader is built on it.
		getRequestQueue();
		if ( mImageLoader == null ) {
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache(100));
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * Does nothing before the queue has been created.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
	
	
	/***** Method for changing the location name, like replace | with Multiple locations
	 * and remove the NA, prefix ****/
	public static String LocationParser(String loc) {
		String location = "";
		String deal_loc_str = "";
		// A null input leaves deal_loc_str as "", so the method returns "".
		if ((loc != "") && (loc != null)) {
			deal_loc_str = loc;
		}
		// A "|" wins over the "NA," rule. "Across India|Delhi" gives "Across India"; any other
		// piped list gives the fixed multi-location text.
		if(deal_loc_str.indexOf("|") >= 0)
		{
			if (deal_loc_str.indexOf("Across India") >= 0) {
				location = "Across India";
			}
			else {
				location = "Multiple Locations in CHD";
			}
		}
		else if (deal_loc_str.indexOf("NA,") >= 0)
		{
			String replA = "NA,";
			// replace removes every occurrence, so "NA,Mohali" becomes "Mohali".
			String new_loc_str = deal_loc_str.replace(replA, "");
			location = new_loc_str;
		}
		else
		{
			location = deal_loc_str;
		}
		return location;
	}
	
	
	/*** Returns the MD5 hash of the message as a lowercase hex string ***/
	public static String md5Java(String message){	
	    String digest = null;
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] hash = md.digest(message.getBytes("UTF-8"));

	        //converting byte array to Hexadecimal string
	        StringBuilder sb = new StringBuilder(2*hash.length);
	        for(byte b : hash){
	            // Masking with 0xff avoids a sign-extended value, so each byte yields exactly two
	            // lowercase hex digits. MD5's 16 bytes give 32 characters.
	            sb.append(String.format("%02x", b&0xff));
	        }

	        digest = sb.toString();

	    } catch (UnsupportedEncodingException ex) {

	    } catch (NoSuchAlgorithmException ex) {

	    }
	    // Returns null if MD5 or UTF-8 is unavailable. A null message throws from getBytes.
	    return digest;
	}		 
	
	
	/* 
	 * Methods for Progress Dialog
	 * Context will be used only once ( during creation of the new Dialog ) 
	 */
	public static void PDialogInit(Context context){
		// Must run before the two methods below, which touch progressDialog directly. The dialog
		// needs a context that can show windows, such as an Activity.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("Loading...");
	}public static void PDialogHide() {
		progressDialog.dismiss();
	}public static void PDialogShow() {
		progressDialog.show();
	}
	
	
	/********** Method for adding Google Analytics********************/
	EasyTracker easyTracker;
	
	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 *
	 * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
	 * storing them all in Application object helps ensure that they are created only once per
	 * application instance.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}
	
	/**
	 * Each TrackerName gets its own tracker, created once and cached. All of them are built from
	 * the same app_tracker config.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(R.xml.app_tracker);
			/**>>>>>>>>>>>>>>>>> For Demographic Information >>>>>>>>>>>>>>>>>>>>>>>>>>>*/
			t.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
		
	}
	
	public void loadAndroidVersion() {
		String url = "https://api.deals.example/dealapi/androidversion";
		StringRequest strReqCount = new StringRequest(Request.Method.GET, url,
				StringReqSuccessListenerFree(), myStringReqErrorListener()) {
		};
		// Each attempt waits up to 40000 ms, with Volley's default retry count and backoff.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// This goes through RequestManager's queue rather than this class's queue, so
		// cancelPendingRequests does not reach it.
		RequestManager.getRequestQueue().add(strReqCount);
	}
	
	//############### Response Listener for App Version Check / Update ##############
	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	private Response.Listener<String> StringReqSuccessListenerFree() {
		return new Response.Listener<String>() {

			public void onResponse(String response) {
				try {
					JSONObject JO = new JSONObject(response);
					String newVerCode = JO.getString("updateAvailable");
					newVerCode = ""+newVerCode;
					// The field must hold an integer version code, and only JSONException is
					// caught here. For example, installed 12 with server 13 sets the flag; 12
					// against 12 clears it.
					if (versionCode < Integer.parseInt(newVerCode)) {
						androidVersionCheck = true;
						editor.putBoolean(VERSION_CHECK_KEY, true);
						editor.commit();
					}
					else {
						androidVersionCheck = false;
						editor.putBoolean(VERSION_CHECK_KEY, false);
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
