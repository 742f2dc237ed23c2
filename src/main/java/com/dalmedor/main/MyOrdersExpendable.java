/*
 * Shows the signed-in user's orders as an expandable list, with one group per order id and one
 * child row per item in that order. When the view is created, the fragment resets its lists,
 * builds the request credentials from the saved login preferences and queues one POST through
 * Volley. The success listener walks the returned "orders" array and fills parallel 200x200 string
 * tables that the adapter receives by reference, so notifying the adapter is enough to redraw. On
 * failure a "Connection Timeout" dialog is shown, and pressing OK pops the back stack.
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
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.dalmedor.adapters.MyOrdersAdapterExpendable;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.MyOrdersEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersExpendable extends SherlockFragment implements
		ConstantVariables {

	View rootView;
	private ArrayList<MyOrdersEntry> mEntries = new ArrayList<MyOrdersEntry>();
	public EasyTracker easyTracker;
	public Tracker tracker;
	/**
	 * Static fields like this one belong to the class, so every instance of this fragment shares
	 * them and their values outlive a recreated view.
	 */
	public static int type_check = 0;
	public static int entries = 10;
	public static int next_page = 0;
	public static int page_store = 1;
	public static int page_new = 1;
	ProgressDialog pd;
	CustomProgressDialog pd123;
	Context context;
	Intent intent;
	ProgressBar progress_Big;
	public String activityID;
	public String fragmentID;
	public FragmentTransaction ft;
	RequestQueue queue;
	RequestQueue requestQueue;
	Button viewdeal;
	public static String hash_key = "";
	public static String username = "";
	public static String device_field = "";
	public static String password = "";
	public static String ApiKey = "YOUR_API_KEY";
	public static String RealCategoryID;
	Cache cache;
	Cache.Entry entry;
	HashMap<String, List<String>> listDataChild;
	List<String> listDataHeader;
	List<String> listDataHeaderChildCount;
	MyOrdersAdapterExpendable listAdapter;
	ExpandableListView expListView;
	public static int filterHeaderlength = 0;
	public static int[] filterNamelength;
	public static String[] filterHeaderName;
	public static String[][] filterName;
	public static String[][] filterId;
	public static String[] loc;
	public static boolean[] viewCheck;
	int[] location_icon;
	public static String totalDeals = "";
	public static String rupeeSymbol = "₹";
	public static String keyword = "";
	public static String LIST_TITLE = "";
	public static int indexPass = 0;
	public static boolean cacheCheck = false;
	public static String IDPass = "";
	public static String indexURL = "";
	public static MyOrdersEntry ent;
	public static String FILTER_CAT_ID = "";
	public static int FRAG_CHECK = 0;
	Toast tt;
	TextView no_orders;
	public AlertDialog.Builder b;
	ListView lvList;

	@Override
	public void onStart() {

		super.onStart();
		// Sets the screen name for analytics and sends one app-view hit each time the fragment
		// becomes visible.
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// This screen name value will remain set on the tracker and
		// sent with
		// hits until it is set to a new value or to null.
		tracker.set("&cd", "My Orders");
		tracker.send(MapBuilder.createAppView().build());

	}

	/**
	 * The bundle is left untouched, so no list state is written into it for later restoration.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.expendable_listview, container,
				false);
		expListView = (ExpandableListView) rootView
				.findViewById(R.id.expendable_list);
		getActivity().getActionBar().show();

		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		listDataHeaderChildCount = new ArrayList<String>();
		// Keep only one group expanded at a time
		expListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						int len = listAdapter.getGroupCount();
						for (int i = 0; i < len; i++) {
							if (i != groupPosition) {
								expListView.collapseGroup(i);
							}
						}
					}
				});

		// Prevent the list from duplication
		listDataHeader.clear();
		listDataChild.clear();
		listDataHeaderChildCount.clear();
		mEntries.clear();
		header_count = -1;
		currentOrderId = "";
		b = new AlertDialog.Builder(context);
		device_field = "native_app";
		// The login values come from AppController's stored preferences and default to empty
		// strings. The hash sent with the request is AppController.md5Java applied to username +
		// password + ApiKey, joined in that order.
		password = (AppController.LoginPreferences.getString("password", ""));
		username = (AppController.LoginPreferences.getString("username", ""));
		hash_key = AppController.md5Java(username + password + ApiKey);

		Drawable draw_big = getResources().getDrawable(R.drawable.loader);

		no_orders = (TextView) rootView.findViewById(R.id.no_orders);
		no_orders.setVisibility(View.GONE);

		progress_Big = (ProgressBar) rootView
				.findViewById(R.id.progressBar_new_Big);
		progress_Big.setProgressDrawable(draw_big);
		progress_Big.setVisibility(View.VISIBLE);
		progress_Big.setBackgroundColor(Color.WHITE);
		progress_Big.setIndeterminate(true);
		progress_Big.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.loader));

		viewdeal = (Button) rootView.findViewById(R.id.view_deal);

		next_page = 0;
		page_new = 1;
		queue = RequestManager.getRequestQueue();
		cache = AppController.getInstance().getRequestQueue().getCache();
		expListView.setDividerHeight(5);

		// loadPage only queues the request. Volley hands the response to the listener later on the
		// main thread, so the tables below are allocated before the listener writes into them.
		loadPage(); // CALLING FOR FIRST RESULT
		progress_Big.setVisibility(View.VISIBLE);

		// Each table has room for 200 orders with 200 items each. An index past that throws inside
		// the success listener, where the catch keeps the rows already filled.
		this.my_order_cost = new String[200][200];
		this.my_order_customerName = new String[200][200];
		this.my_order_dealName = new String[200][200];
		this.my_order_deliveryStatus = new String[200][200];
		this.my_order_merchantName = new String[200][200];
		this.my_order_orderAt = new String[200][200];
		this.my_order_totalItems = new String[200][200];
		this.my_order_paymentMode = new String[200][200];
		this.my_order_totalCost = new String[200][200];
		this.my_order_couponId = new String[200][200];
		this.my_order_source = new String[200][200];

		// The adapter gets the same list and array objects that the listener fills, so later
		// writes appear after notifyDataSetChanged without passing anything new.
		listAdapter = new MyOrdersAdapterExpendable(getActivity(), listDataHeader,
				listDataHeaderChildCount, mEntries, my_order_merchantName,
				my_order_dealName, my_order_couponId, my_order_cost,
				my_order_customerName, my_order_orderAt, my_order_totalCost,
				my_order_deliveryStatus, my_order_paymentMode,
				my_order_totalItems, my_order_source);

		expListView.setAdapter(listAdapter);

		return rootView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		MainActivity.savedInst = true;

	}

	/**
	 * Records the given URL in the static indexURL so that any code holding the class can read it.
	 */
	public static void finalURL(String url) {
		indexURL = url;

	}

	public int loadPage_COUNTER;

	/**
	 * Sends the user name, device field and hash as form parameters. The progress bar is hidden as
	 * soon as the request is queued, and onCreateView shows it again right after this call
	 * returns.
	 */
	public void loadPage() { // Call from on Create View
		progress_Big.setVisibility(View.VISIBLE);
		String url = "https://www.shop.example/dealapi/my_orders";
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				StringReqSuccessListener(), myStringReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("hash_key", hash_key);
				params.put("device_field", device_field);
				params.put("usr", username);

				return params;
			}
		};
		strReq.setShouldCache(true);
		// Uses a 40-second timeout with one retry. The backoff multiplier of 1.0 keeps the retry
		// at 40 seconds too.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));

		RequestManager.getRequestQueue().add(strReq);
		progress_Big.setVisibility(View.GONE);
	}

	public String currentOrderId = "";
	public String newOrderId = "";
	/**
	 * header_count indexes the current row in the order tables. It is -1 before any order is
	 * parsed.
	 */
	public int header_count = -1;
	public int sectionPosition = 0;
	public int listPosition = 0;
	int count = 0;
	int pageLower = 1;
	int pageHigher = 0;
	public String[] my_order_id;
	public String[][] my_order_totalItems;
	public String[][] my_order_customerName;
	public String[][] my_order_orderAt;
	public String[][] my_order_totalCost;
	public String[][] my_order_paymentMode;
	public String[][] my_order_deliveryStatus;
	public String[][] my_order_cost;
	public String[][] my_order_dealName;
	public String[][] my_order_merchantName;
	public String[][] my_order_source;
	public String[][] my_order_couponId;
	public static boolean method_check;

	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject trio1 = new JSONObject(response);
					JSONArray order_arr = trio1.getJSONArray("orders");

					// An array that prints as "[]" has no elements, so the list is hidden and the
					// no-orders text is shown.
					if (order_arr.toString().equals("[]")) {

						mEntries.clear();
						expListView.setVisibility(View.GONE);
						no_orders.setVisibility(View.VISIBLE);
						listAdapter.notifyDataSetChanged();
					} else {
						expListView.setVisibility(View.VISIBLE);
						no_orders.setVisibility(View.GONE);
						listAdapter.notifyDataSetChanged();
						my_order_id = new String[order_arr.length()];
						// Rows are grouped by order id. When an element starts a new id, the next
						// TI elements starting at it become that order's items. Later elements
						// with the same id are skipped because currentOrderId already matches. For
						// example, with [A (2 items), A, B (1 item)], element 0 fills row 0 from
						// elements 0 and 1, element 1 is skipped, and element 2 fills row 1 from
						// element 2. The headers become [A, B] and the counts ["2", "1"].
						for (int i = 0; i < order_arr.length(); i++) {
							JSONObject data = order_arr.getJSONObject(i);
							my_order_id[i] = data.getString("order_id");
							String TI = data.getString("total_items");
							if (!my_order_id[i].equals(currentOrderId)) {
								// If This is a New ID, so increase
								// header count by 1
								header_count = header_count + 1;
								int k = i;
								for (int j = 0; j < Integer.parseInt(TI); j++) {

									JSONObject data_new = order_arr
											.getJSONObject(k);
									// total_items is read from the order's first element for every
									// child. The other fields come from the child's own element k.
									my_order_totalItems[header_count][j] = data
											.getString("total_items");
									my_order_customerName[header_count][j] = data_new
											.getString("customer_name");
									my_order_orderAt[header_count][j] = data_new
											.getString("updated_at");
									my_order_totalCost[header_count][j] = data_new
											.getString("total_cost");
									// Payment mode is filled from the "source" key, the same key
									// used for my_order_source below.
									my_order_paymentMode[header_count][j] = data_new
											.getString("source");
									my_order_deliveryStatus[header_count][j] = data_new
											.getString("delivery_status");
									my_order_cost[header_count][j] = data_new
											.getString("initialAdvance");
									my_order_dealName[header_count][j] = data_new
											.getString("dealName");
									my_order_merchantName[header_count][j] = data_new
											.getString("merchantName");
									my_order_source[header_count][j] = data_new
											.getString("source");
									my_order_couponId[header_count][j] = data_new
											.getString("couponId");
									k++;
									currentOrderId = my_order_id[i];
								}
								// The header list and the child-count list grow together, one
								// entry per new order id, so their positions stay aligned with the
								// table rows.
								listDataHeader.add(my_order_id[i]);
								listDataHeaderChildCount.add(TI);
							}

						}
					}
				} catch (Exception e) {
					// A missing key, a non-numeric total_items or an out-of-range index stops
					// parsing here. The rows filled before that point still reach the adapter.
					e.printStackTrace();
				}
				// These steps run whether or not parsing succeeded, so the spinner always clears
				// after a response.
				progress_Big.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();

			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				error.printStackTrace();
				// If the fragment is no longer attached to an activity, it returns before touching
				// its views or showing a dialog.
				if (!isAdded()) {
					return;
				}
				progress_Big.setVisibility(View.GONE);
				showErrorDialog();
			}
		};
	}

	/**
	 * Reuses the builder made in onCreateView. Pressing OK pops AppController.manager's back
	 * stack, which leaves the screen after a failed load.
	 */
	private void showErrorDialog() {

		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				AppController.manager.popBackStack();
			}
		});
		b.show();
	}

}
