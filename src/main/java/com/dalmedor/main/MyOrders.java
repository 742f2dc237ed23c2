/*
 * Shows the signed-in user's orders as one flat list of order headers and item rows. onCreateView
 * reads the saved username and password, derives hash_key from them and ApiKey, and binds mAdapter
 * to mEntries. It then creates the EndlessScrollListener, whose constructor calls loadPage to POST
 * the credentials. On success the listener parses the "orders" array into parallel static arrays
 * and adds entries to mEntries before notifying the adapter; an empty array shows no_orders
 * instead. A failed request shows a dialog whose OK button pops the back stack.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.MyOrdersAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.MyOrdersEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrders extends SherlockFragment implements ConstantVariables {

	public static boolean method_check = false;
	public static String RealCategoryID;
	public static MyOrdersEntry ent;
	/**
	 * Parallel arrays, reallocated to the orders array length on each non-empty response; index i
	 * holds fields of row i. Rows that continue an already-seen order fill only cost, deal name
	 * and merchant name, so their other slots stay null.
	 */
	public static String[] my_order_cost;
	public static String[] my_order_customerName;
	public static String[] my_order_dealName;
	public static String[] my_order_deliveryStatus;
	public static String[] my_order_id;
	public static String[] my_order_merchantName;
	public static String[] my_order_orderAt;
	public static String[] my_order_paymentMode;
	public static String[] my_order_totalCost;
	public static String[] my_order_totalItems;

	public static int type_check = 0;
	/**
	 * Holds the order id of the last header entry created while parsing; it is reset before each
	 * parse so the first row always starts a new header.
	 */
	public static String currentOrderId = "";
	public static String newOrderId = "";

	private static final int RESULTS_PAGE_SIZE = 20;

	public static int entries = 10;
	public static int next_page = 0;

	/**
	 * onScroll reads this flag: when it is 0 that method only logs, otherwise it sets its loading
	 * flag back to true. This class never assigns it.
	 */
	public static int page_store = 1;

	public static int page_new = 1;

	public static String hash_key = "", username = "";
	public static String device_field = "";
	public static String password = "";
	public static String ApiKey = "YOUR_API_KEY";

	public static String FILTER_CAT_ID = "";

	public static int FRAG_CHECK = 0;

	public AlertDialog.Builder b;

	public String activityID, fragmentID;

	private boolean mHasData = false;

	private boolean mInError = false;

	private MyOrdersAdapter mAdapter;

	public FragmentTransaction ft;

	/**
	 * Backing list shared with mAdapter: the success listener appends to it and then notifies the
	 * adapter. onCreateView clears it, so a recreated view does not keep rows from an earlier
	 * load.
	 */
	private ArrayList<MyOrdersEntry> mEntries = new ArrayList<MyOrdersEntry>();
	int[] location_icon;
	ListView lvList;
	TextView no_orders;
	private TextView header;
	int count = 0;
	ProgressDialog pd;
	public EasyTracker easyTracker;
	public Tracker tracker;
	public View rootView;

	ProgressBar progress_Big;
	Button viewdeal;
	Intent intent;
	RequestQueue queue;
	RequestQueue requestQueue;
	private ListView mLvPicasa;
	private MyOrdersAdapter mAdapterHeader;
	private ArrayList<MyOrdersEntry> mEntriesHeader = new ArrayList<MyOrdersEntry>();
	public int sectionPosition = 0, listPosition = 0;
	CustomProgressDialog pd123;

	/**
	 * Keeps the tracker for the event that onResume sends, and records the simple class names of
	 * this fragment and its host activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * Getting instance of EasyTracker for Google Analytics
		 */
		tracker = EasyTracker.getInstance(getActivity());
		fragmentID = getClass().getSimpleName();
		activityID = getActivity().getClass().getSimpleName();

		Log.e("IDDDDDDSSSS -- ", fragmentID + "\n" + activityID);

	}

	/**
	 * Sets the screen field to "My Orders" before sending the app-view hit, so the hit is recorded
	 * under that name on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "My Orders");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Sends one "My Orders" event each time the fragment resumes, including returns from other
	 * screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");

		tracker.send(MapBuilder.createEvent("My Orders", "My Orders",
				"My Orders", null).build());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The transaction is only begun here; this class never commits it.
		ft = AppController.manager.beginTransaction();
		mEntries.clear();

		Log.e("ROOT", "NULL");

		rootView = inflater.inflate(R.layout.my_orders_listview, container,
				false);

		b = new AlertDialog.Builder(getActivity());

		device_field = "native_app";
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");

		// The hash is taken over username, password and ApiKey joined with no separators, in that
		// order, so changing the order changes every request's hash_key.
		hash_key = AppController.md5Java(username + password + ApiKey);

		Log.e("Act_", "Act- Fragment");

		Drawable draw = getResources().getDrawable(R.drawable.loader_small);
		Drawable draw_big = (getResources().getDrawable(R.drawable.loader));
		no_orders = (TextView) rootView.findViewById(R.id.no_orders);
		lvList = (ListView) rootView.findViewById(R.id.lv_picasa);
		no_orders.setVisibility(View.GONE);
		progress_Big = (ProgressBar) rootView
				.findViewById(R.id.progressBar_new_Big);
		progress_Big.setProgressDrawable(draw_big);

		progress_Big.setVisibility(View.VISIBLE);
		progress_Big.setBackgroundColor(Color.WHITE);
		viewdeal = (Button) rootView.findViewById(R.id.view_deal);

		// Resets the paging counters each time the view is rebuilt.
		next_page = 0;
		page_new = 1;

		Log.e("Pause", "OnPause next page-- " + next_page);

		queue = RequestManager.getRequestQueue();


		// The cache field comes from AppController's queue, while loadPage sends its requests
		// through RequestManager's queue.
		cache = AppController.getInstance().getRequestQueue().getCache();
		mLvPicasa = (ListView) rootView.findViewById(R.id.lv_picasa);

		mLvPicasa.setVisibility(View.VISIBLE);

		ImageLoader.ImageCache imageCache = new LruBitmapCache();

		ImageLoader imageLoader = new ImageLoader(queue, imageCache);

		mAdapter = new MyOrdersAdapter(getActivity(), 0, mEntries);
		// Creating the listener also starts the first page load
		mLvPicasa.setOnScrollListener(new EndlessScrollListener());

		Log.e("ON_CLIK", "CLick item");

		// Volley delivers responses on the main thread, and this method also runs there, so
		// onResponse cannot run before the adapter is attached, even though the listener created
		// above has already queued the request.
		mLvPicasa.setAdapter(mAdapter);

		progress_Big.setVisibility(View.VISIBLE);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Sets the shared MainActivity flag whenever this fragment's view is torn down.
		MainActivity.savedInst = true;
	}

	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100;

	public static String indexURL = "";

	public static void finalURL(String url) {
		indexURL = url;
		Log.e("new url", indexURL);
	}

	Cache.Entry entry;
	Cache cache;

	public int loadPage_COUNTER;

	public static boolean[] viewCheck;

	int pageLower = 1;

	int pageHigher = 0;

	Toast tt;

	public static String[] loc;

	public static String totalDeals = "";
	public static String rupeeSymbol = "₹";
	public static String keyword = "";
	public static String LIST_TITLE = "";
	public static int indexPass = 0;
	public static boolean cacheCheck = false;

	public static String IDPass = "";
	public static String[] filterHeaderName;
	public static String[][] filterName, filterId;
	public static int[] filterNamelength;
	public static int filterHeaderlength = 0;

	/**
	 * Builds and queues one POST to the my_orders endpoint. add only queues the request and
	 * returns, so the listeners run later on the main thread.
	 */
	public void loadPage() {

		progress_Big.setVisibility(View.VISIBLE);

		String url = "https://www.shop.example/dealapi/my_orders";

		Log.e("url true *** ", url);

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				StringReqSuccessListener(), myStringReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Log.e("params", "getParams is called");
				Map<String, String> params = new HashMap<String, String>();
				params.put("hash_key", hash_key);
				params.put("device_field", device_field);
				params.put("usr", username);

				return params;
			}

		};

		// Lets Volley keep the response in its cache.
		strReq.setShouldCache(true);

		// The first attempt waits 40000 ms. Retries and backoff use the library's default count
		// and multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.getRequestQueue().add(strReq);

		Log.e("AFter  pd", "Before dialog show");

		progress_Big.setVisibility(View.GONE);

	}

	/**
	 * Turns the response into entries. Each new order id adds a header entry (flag true) followed
	 * by an item entry (flag false), and each repeated id adds only an item entry. For example,
	 * rows with ids A, A, B give header A, item, item, header B, item: five entries.
	 */
	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("String req", "Inside string response");

				Log.e("str", " -- " + response.toString());

				try {

					JSONObject order = new JSONObject(response);
					JSONArray order_arr = order.getJSONArray("orders");

					// The emptiness test compares the array's serialized form with "[]". That
					// branch clears mEntries, hides the list and shows the no-orders text.
					if (order_arr.toString().equals("[]")) {

						mEntries.clear();
						lvList.setVisibility(View.GONE);

						no_orders.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();

					} else {

						lvList.setVisibility(View.VISIBLE);
						no_orders.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();

						Log.e("arr", "" + order_arr);

						// The non-empty branch never clears mEntries, so the new rows are appended
						// after any entries already in it.
						my_order_cost = new String[order_arr.length()];
						my_order_customerName = new String[order_arr.length()];
						my_order_dealName = new String[order_arr.length()];
						my_order_deliveryStatus = new String[order_arr.length()];
						my_order_merchantName = new String[order_arr.length()];
						my_order_orderAt = new String[order_arr.length()];
						my_order_paymentMode = new String[order_arr.length()];
						my_order_totalCost = new String[order_arr.length()];
						my_order_totalItems = new String[order_arr.length()];
						my_order_id = new String[order_arr.length()];

						currentOrderId = "";

						// Rows of the same order follow each other; a new order id
						// adds a header entry before its first item entry
						for (int i = 0; i < order_arr.length(); i++) {
							JSONObject data = order_arr.getJSONObject(i);

							my_order_id[i] = data.getString("order_id");

							// A repeated id means the row continues the current order, so only the
							// item-level fields are read.
							if (my_order_id[i].equals(currentOrderId)) {

								my_order_cost[i] = data
										.getString("initialAdvance");

								my_order_dealName[i] = data
										.getString("dealName");

								my_order_merchantName[i] = data
										.getString("merchantName");

								ent = new MyOrdersEntry(my_order_merchantName[i],
										my_order_dealName[i], my_order_cost[i],
										false);

								mEntries.add(ent);
							} else {

								my_order_cost[i] = data
										.getString("initialAdvance");
								my_order_customerName[i] = data
										.getString("customer_name");
								my_order_dealName[i] = data
										.getString("dealName");
								my_order_deliveryStatus[i] = data
										.getString("delivery_status");
								my_order_merchantName[i] = data
										.getString("merchantName");
								my_order_orderAt[i] = data
										.getString("updated_at");
								my_order_paymentMode[i] = data
										.getString("source");
								my_order_totalCost[i] = data
										.getString("total_cost");
								my_order_totalItems[i] = data
										.getString("total_items");

								currentOrderId = my_order_id[i];

								ent = new MyOrdersEntry(my_order_customerName[i],
										my_order_orderAt[i],
										my_order_totalItems[i],
										my_order_totalCost[i],
										my_order_deliveryStatus[i],
										my_order_paymentMode[i],
										my_order_cost[i], my_order_id[i],
										my_order_dealName[i],
										my_order_merchantName[i], true);

								mEntries.add(ent);

								ent = new MyOrdersEntry(my_order_merchantName[i],
										my_order_dealName[i], my_order_cost[i],
										false);

								mEntries.add(ent);
							}
						}

					}

				} catch (Exception e) {
					// On any parse failure, such as a missing key, the entries added before the
					// failing row stay in the list. The code after the catch still hides the
					// progress bar and notifies the adapter.
					e.printStackTrace();
				}

				progress_Big.setVisibility(View.GONE);

				mAdapter.notifyDataSetChanged();

			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Log.e("ERROR", "" + error.toString());
				NetworkResponse response = error.networkResponse;

				// If the fragment is no longer attached, the callback returns before touching its
				// views or showing a dialog.
				if (!isAdded()) {
					return;
				}
				progress_Big.setVisibility(View.GONE);
				showErrorDialog();
			}
		};
	}

	/**
	 * Reuses the one builder b. Each call sets the message and button again and shows a new
	 * dialog, and OK pops the back stack so the user leaves this screen.
	 */
	private void showErrorDialog() {

		mInError = true;
		b.setMessage("Connection Timeout");

		b.setPositiveButton("OK",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				AppController.manager.popBackStack();
			}
		});

		b.show();
	}

	/**
	 * Tracks list growth to tell when a page has finished loading. Only the no-argument
	 * constructor counts a call and starts loadPage; the other one just sets the threshold.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
			Log.e("Constructor func", "EndlessList is called");
			loadPage_COUNTER = loadPage_COUNTER + 1;
			loadPage();
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// loading starts true. When totalItemCount grows beyond previousTotal, the load counts
			// as done. For example, previousTotal 0 and 6 entries gives loading false,
			// previousTotal 6 and currentPage 1.
			if (loading) {

				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}

			// The trigger fires when the number of items past the last visible one, minus the
			// threshold, is at most zero. For example, total 20, visible 8, first 7 and threshold
			// 5 gives 12 <= 12, so it fires. Here it only sets loading back to true, and the flag
			// clears again on the next growth of totalItemCount.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				int LastItem = firstVisibleItem + visibleItemCount;

				if (page_store == 0) {
					Log.e("zero", "Page store is 0");
				}

				else {
					Log.e("pro", "VISIBLE");

					Log.e("pro", "GONE");
					loading = true;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * Counts how many times the list grew while loading was true.
		 */
		public int getCurrentPage() {
			return this.currentPage;
		}
	}
	

}
