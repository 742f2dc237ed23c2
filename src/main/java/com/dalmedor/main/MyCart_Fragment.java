/*
 * Displays the signed-in user's shopping cart and keeps the shared cart-count badge in step with
 * it. onCreateView reads the stored credentials, builds hash_key as an MD5 of username, password
 * and ApiKey, and posts device_field, hash_key and usr to CART_URL through the shared Volley
 * queue. The success listener turns the JSON reply into MyCartEntry rows plus one closing summary
 * row, then shows either the list with its payment footer, an empty-cart view or an error view.
 * Much of the state lives in static fields, and the listeners also write values into other
 * screens' static fields. Two further requests fetch only the item count and the saved delivery
 * addresses; all three requests share one error listener.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.MyCartAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.data.MyCartEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCart_Fragment extends SherlockFragment implements
		ConstantVariables {
	public ConnectionDetector cd;
	private ListView mLvPicasa;
	/**
	 * Static, and rebuilt over mEntries on every onCreateView; the listeners call
	 * notifyDataSetChanged on it after changing mEntries.
	 */
	private static MyCartAdapter mAdapter;
	public AlertDialog.Builder b;
	public FrameLayout footer;
	/**
	 * Set in onCreate; the cart listener uses it to show its Toast once a reply arrives.
	 */
	public static Context context;
	public ArrayList<MyCartEntry> mEntries = new ArrayList<MyCartEntry>();
	public static HashMap<Integer, Integer> hash;
	public static String finalCartUrl = "";
	public static String device_field = "";
	public static String ApiKey = "YOUR_API_KEY";
	/**
	 * MD5 of username + password + ApiKey. onCreateView, JSONCartCountParser and
	 * JSONAddressGetterParser recompute it before they send a request; JSONCartParser uses
	 * whatever value is already stored.
	 */
	public static String hash_key = "";
	public static String username = "";
	public static String password = "";
	public static String my_cart = "my_cart";
	public static int cartItem_quantity = 1;
	public static int cartItem_delete = 0;
	public static String method_add = "/add";
	public static String method_update = "/update";
	public Spinner spinner;
	/**
	 * True when total_items is "0" or "null", or order_data_error is "no_items". It selects the
	 * empty-cart view instead of the list.
	 */
	public static boolean NoItem = false;
	public static String order_id = "";
	public TextView cart_is_empty;
	public static String total_items = "";
	public static String total_items_count = "";
	public static String merchant_name = "";
	public static String deal_id = "";
	public static String deal_name = "";
	public static String gift_wrap = "";
	public static String quantity = "";
	public static String total_cost = "";
	public static String initial_amount = "";
	public static String discount_amount = "";
	public static String thumbnailUrl = "";
	/**
	 * Reset to false on each onCreateView, because the static value would otherwise carry over
	 * from an earlier cart; set true when any item has a gift wrap.
	 */
	public static boolean gift_wrap_master = false;
	public static boolean cart_check = false;
	/**
	 * Static so that it survives the fragment replacing itself. It limits a TDerror reply to one
	 * automatic reload: the first error reloads, the second shows the error and clears the flag.
	 */
	private static boolean cartErrorReloaded = false;

	public TextView proceedToPayment;
	public MyCartEntry cartEntry;
	public MyCartEntry cartEntryEnd;
	public static boolean MY_CART_URL_CHECK = false;
	public static boolean MY_CART_SCREEN_CHECK = false;
	/**
	 * onCreateView posts the cart request to this URL. After a TDerror reply it is pointed at the
	 * my_cart endpoint before the reload.
	 */
	public static String CART_URL = "";
	/**
	 * Makes the "Cart is empty" dialog show at most once, until onDestroyView sets it back to 0.
	 */
	public static int counter = 0;
	public static boolean Cart_instance = false;
	public ActionBar actionbar;
	public View rootView;
	public FragmentTransaction ft;
	public static String SCREEN_NAME = "";
	public Tracker tracker;
	public static ProgressDialog progressDialog;
	public static ProgressBar progress;
	/**
	 * These five parallel arrays are filled by the address listener. Index i in every array comes
	 * from the same reply entry.
	 */
	public static String[] defaultID;
	public static String[] receiverName;
	public static String[] address;
	public static String[] city;
	public static String[] mobile;
	public ImageView cartEmptyIcon;
	public Button GoHome;
	public DatabaseHandler db;
	public static boolean LoginActivityCheck = false;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Set when any cart item has a gift wrap. It makes the proceed button open
	 * GiftWrapInfo_Fragment instead of CustomWebView.
	 */
	public boolean BUTTON_CHANGE = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.tracker = EasyTracker.getInstance(getActivity());
		this.cd = new ConnectionDetector(getActivity());
		context = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		/** Start tracking your app using Analytics */
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "My Cart");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder.createEvent("My Cart", "My Cart",
				"My Cart", null) /* event */.build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Hides the footer, the empty-state text, the icon and the Home button until the cart
		// reply decides which of them to show. It then wires both buttons and either leaves for
		// NoConnection_Fragment or starts the asynchronous cart request.
		getActivity().getActionBar().show();
		getActivity().getActionBar().setTitle("Cart");
		gift_wrap_master = false;
		this.rootView = inflater.inflate(R.layout.my_cart_listview, container,
				false);
		b = new AlertDialog.Builder(getActivity());
		footer = (FrameLayout) rootView.findViewById(R.id.footer_frame);
		footer.setVisibility(View.GONE);
		hash = new HashMap<Integer, Integer>();
		db = new DatabaseHandler(getActivity());
		mLvPicasa = (ListView) this.rootView.findViewById(R.id.cart_list);
		spinner = (Spinner) this.rootView.findViewById(R.id.quantity);
		cart_is_empty = (TextView) rootView.findViewById(R.id.cart_is_empty);
		cart_is_empty.setVisibility(View.GONE);
		cartEmptyIcon = (ImageView) rootView.findViewById(R.id.emptyCartIcon);
		cartEmptyIcon.setVisibility(View.GONE);
		GoHome = (Button) rootView.findViewById(R.id.go_home);
		GoHome.setVisibility(View.GONE);
		GoHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// has saved its state. The back-stack entry lets Back return to the cart.
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new Home());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});
		proceedToPayment = (TextView) rootView
				.findViewById(R.id.proceedToPayment);
		proceedToPayment.setTypeface(OpenSans_Bold);
		proceedToPayment.setText("PROCEED TO PAYMENT");
		proceedToPayment.setTextColor(Color.WHITE);
		proceedToPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// BUTTON_CHANGE is only set while the reply is parsed, so a click before the reply
				// arrives always opens CustomWebView.
				if (BUTTON_CHANGE) {
					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new GiftWrapInfo_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} else {

					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new CustomWebView());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			}
		});

		// Creating ProgressDialog
		progressDialog = new ProgressDialog(getActivity());
		// Setting ProgressDialog properties
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("Loading...");
		Drawable draw = getResources().getDrawable(R.drawable.loader);

		progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.loader));
		// The credentials are read fresh on each view creation so that hash_key matches the
		// current login. JSONCartParser then reads these static fields.
		device_field = "native_app";
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		hash_key = AppController.md5Java(username + password + ApiKey);
		
		mAdapter = new MyCartAdapter(getActivity(), 0, mEntries);
		mAdapter.clear();
		final Boolean connect = cd.isConnectingToInternet();
		// The progress bar stays visible until a listener hides it. On the no-connection path
		// nothing here hides it.
		progress.setVisibility(View.VISIBLE);
		if (!connect) {
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new NoConnection_Fragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else {
			// Returns at once; the entries arrive later in StringReqSuccessListener, which fills
			// mEntries behind the adapter bound below.
			JSONCartParser(CART_URL);
		}
		mLvPicasa.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Drawable d_cart_new = getResources().getDrawable(R.drawable.cart);
		d_cart_new.clearColorFilter();
		MainActivity.actionCart.setImageDrawable(d_cart_new);
		MainActivity.actionCartEmpty.setImageDrawable(d_cart_new);
		counter = 0;
		CashOnDelivery.COD_SUCCESS = false;
		E_Wallet.EWALLET_SUCCESS = false;
	}

	/**
	 * Refreshes the credentials and asks the my_cart endpoint only for its total_items, to update
	 * the badge without rebuilding the list.
	 */
	public void JSONCartCountParser() {

		device_field = "native_app";
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		hash_key = AppController.md5Java(username + password + ApiKey);
		

		StringRequest strReqCount = new StringRequest(Request.Method.POST,
				"https://www.store.example/dealapi/" + my_cart,
				StringReqSuccessListenerCount(),
				myStringReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("device_field", MyCart_Fragment.device_field);
				params.put("hash_key", MyCart_Fragment.hash_key);
				params.put("usr", MyCart_Fragment.username);

				return params;
			}
		};
		// The first attempt times out after 40000 ms; retries and backoff use Volley's defaults.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReqCount);
	}

	/**
	 * Stores total_items in AppController.CART_ITEM_COUNT and in the "cartItems" preference, and
	 * shows it on the badge unless LoginActivityCheck is set. If the reply lacks total_items, the
	 * JSONException is swallowed and nothing changes.
	 */
	private Response.Listener<String> StringReqSuccessListenerCount() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject cart = new JSONObject(response);
					total_items_count = cart.getString("total_items");
					AppController.CART_ITEM_COUNT = total_items_count;
					if(!LoginActivityCheck) {
						MainActivity.cart_count.setVisibility(View.VISIBLE);
						MainActivity.cart_count.setText(total_items_count);
					}
					AppController.CartCountEditor.putString("cartItems",
							total_items_count);
					AppController.CartCountEditor.commit();
					AppController.CartItemCountPref.getString(
							"cartItems", "69");
				} catch (JSONException e1) {

				}
			}
		};
	}

	/**
	 * The anonymous getParams reads the static credential fields when Volley builds the body, not
	 * when this method is called. It therefore sends whatever those fields hold at that time.
	 */
	public void JSONCartParser(String url) {

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				StringReqSuccessListener(), myStringReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("device_field", device_field);
				params.put("hash_key", hash_key);
				params.put("usr", username);
				return params;
			}
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReq);
	}

	/**
	 * Handles three cases. A reply with TDerror leads to a reload or an error view. A reply
	 * without it is parsed as cart data. Invalid JSON or a missing cart field leaves handled
	 * false, and order_data_error then decides between the empty view and the error view.
	 */
	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject cart = null;
				// Set once the response was fully handled as error or cart data
				boolean handled = false;
				try {
					cart = new JSONObject(response);
					try {
						// getString throws when TDerror is absent. That sends a normal cart reply
						// into the catch block below, where the actual cart parsing happens.
						String TDerror = cart.getString("TDerror");
						Toast.makeText(context, "" + TDerror, Toast.LENGTH_LONG)
								.show();
						CART_URL = "https://www.store.example/dealapi/" + my_cart;
						// Trace: the first TDerror finds the flag false, sets it true and replaces
						// the fragment with a fresh one. If that reload also gets TDerror, the
						// flag is found true and reset, showErrorDialog runs, and its text is then
						// overwritten with the TDerror message.
						if (!cartErrorReloaded) {
							cartErrorReloaded = true;
							ft = AppController.manager.beginTransaction();
							ft.replace(R.id.content_frame, new MyCart_Fragment());
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
						} else {
							cartErrorReloaded = false;
							showErrorDialog();
							cart_is_empty.setText("" + TDerror);
							return;
						}
						handled = true;

					} catch (JSONException e) {
						e.printStackTrace();
						// If total_items is missing, this throws out of the catch block to the
						// outer catch, so handled stays false.
						total_items = cart.getString("total_items");
						cartErrorReloaded = false;
						AppController.CART_ITEM_COUNT = total_items;
						MainActivity.cart_count.setVisibility(View.VISIBLE);
						MainActivity.cart_count
								.setText(AppController.CART_ITEM_COUNT);
						AppController.CartCountEditor.putString("cartItems",
								total_items);
						AppController.CartCountEditor.commit();
						// getString returns the text "null" for a JSON null, so that text also
						// counts as an empty cart.
						if (total_items.equals("0")
								|| total_items.equals("null")) {
							NoItem = true;

						} else {
							order_id = cart.getString("order_id");
							total_cost = cart.getString("total_cost");
							GiftWrapInfo_Fragment.orderIdText = order_id;

							JSONArray orderList = cart.getJSONArray(
									"order_list");
							progress.setVisibility(View.GONE);
							NoItem = false;
							// Each item passes through the static fields into a new MyCartEntry.
							// For example, imageLocation "a.jpg" becomes the small-image base URL
							// followed by "a.jpg".
							for (int i = 0; i < orderList.length(); i++) {
								JSONObject orderItem = orderList
										.getJSONObject(i);
								merchant_name = orderItem
										.getString("merchantName");
								deal_name = orderItem.getString("dealName");
								gift_wrap = orderItem.getString("giftWrap");
								initial_amount = orderItem
										.getString("initialPayment");
								discount_amount = orderItem
										.getString("discount_amount");
								thumbnailUrl = orderItem
										.getString("imageLocation");
								deal_id = orderItem.getString("dealId");
								quantity = orderItem.getString("qty");
								thumbnailUrl = "https://cdn.store.example/small/"
										+ thumbnailUrl;

								// Any giftWrap other than "null" or empty marks the order as
								// gift-wrapped. It then relabels the button, which sends the user
								// to contact details instead of payment.
								if (gift_wrap.equals("null")
										|| gift_wrap.equals("")
										|| gift_wrap.equals(null)) {

								} else {
									gift_wrap_master = true;
									BUTTON_CHANGE = true;
									proceedToPayment
											.setText("ENTER CONTACT DETAILS");
								}
								cartEntry = new MyCartEntry(initial_amount,
										deal_name, merchant_name, quantity,
										deal_id, discount_amount, thumbnailUrl,
										gift_wrap, false);
								mEntries.add(cartEntry);
								progress.setVisibility(View.GONE);

								mAdapter.notifyDataSetChanged();
							}
							// The summary row with total cost and item count, flagged true, is
							// appended after all item rows.
							cartEntryEnd = new MyCartEntry(total_cost,
									total_items, true);
							mEntries.add(cartEntryEnd);

						}
						progress.setVisibility(View.GONE);
						handled = true;
					}
				} catch (JSONException je) {
					je.printStackTrace();
				}
				// Reached after unparseable JSON or a missing field, possibly after some rows were
				// already added. Unless order_data_error is "no_items", those rows are cleared and
				// the error view is shown.
				if (!handled) {
					progress.setVisibility(View.GONE);
					NoItem = false;
					if (cart != null) {
						try {
							String data_error = cart.getString("order_data_error");

							if (data_error != null && data_error.equals("no_items")) {
								NoItem = true;
							}

						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
					if (!NoItem) {
						mEntries.clear();
						mAdapter.notifyDataSetChanged();
						showErrorDialog();
						return;
					}
				}
				// The empty view is shown and the count of 0 is pushed to the badge and the
				// preference. counter keeps the dialog, whose OK pops the back stack, from opening
				// again.
				if (NoItem) {
					progress.setVisibility(View.GONE);
					footer.setVisibility(View.GONE);
					cart_is_empty.setVisibility(View.VISIBLE);
					GoHome.setVisibility(View.VISIBLE);
					cart_is_empty.setText("");
					cartEmptyIcon.setVisibility(View.VISIBLE);
					MainActivity.cart_count.setText("0");
					AppController.CartCountEditor.putString("cartItems", "0");
					AppController.CartCountEditor.commit();
					if (counter == 0) {
						cart_is_empty.setVisibility(View.VISIBLE);
						cartEmptyIcon.setVisibility(View.VISIBLE);
						GoHome.setVisibility(View.VISIBLE);
						MainActivity.cart_count.setText("0");
						AppController.CartCountEditor.putString("cartItems",
								"0");
						AppController.CartCountEditor.commit();
						b.setMessage("Cart is empty");
						b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								AppController.manager.popBackStack();
							}
						});
						b.create().show();
						MainActivity.cart_count.setText("0");
						counter++;
					}
				} else {
					// The list path shows the footer that holds the proceed button.
					mAdapter.notifyDataSetChanged();
					progress.setVisibility(View.GONE);
					footer.setVisibility(View.VISIBLE);

				}

			}
		};
	}

	/**
	 * Used by all three requests: any network or server failure only switches to the in-page error
	 * view.
	 */
	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorDialog();
			}
		};
	}

	/**
	 * Shows no dialog. It replaces the progress bar and footer with the "Connection error" text
	 * and the Home button.
	 */
	private void showErrorDialog() {
		progress.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
		cart_is_empty.setVisibility(View.VISIBLE);
		GoHome.setVisibility(View.VISIBLE);
		cart_is_empty.setText("Connection error");
	}

	/**
	 * Posts customerId, taken from the stored session_id, together with hash_key and usr;
	 * device_field is not sent.
	 */
	public void JSONAddressGetterParser() {

		device_field = "native_app";
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		hash_key = AppController.md5Java(username + password + ApiKey);

		StringRequest strReqCount = new StringRequest(Request.Method.POST,
				"https://www.store.example/dealapi/addressgetter",
				StringReqSuccessListenerAddress(),
				myStringReqErrorListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("customerId",
						AppController.LoginPreferences
								.getString("session_id", ""));
				params.put("hash_key", MyCart_Fragment.hash_key);
				params.put("usr", MyCart_Fragment.username);

				return params;
			}
		};
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReqCount);
	}

	/**
	 * Expects a JSON array of strings shaped "id|name|address|city|mobile". With limit -1, split
	 * keeps trailing empty fields, so "1|Ann|Road||" yields five parts with an empty city and
	 * mobile. Each entry needs at least five parts.
	 */
	private Response.Listener<String> StringReqSuccessListenerAddress() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					AppController.AddressGetterEditor.putInt("addressCount",
							arr.length());
					AppController.AddressGetterEditor.commit();
					// Stored addresses are deleted before inserting, so the database holds exactly
					// this reply's entries; the count is saved before parsing.
					db.deleteAllAddress();
					defaultID = new String[arr.length()];
					receiverName = new String[arr.length()];
					address = new String[arr.length()];
					city = new String[arr.length()];
					mobile = new String[arr.length()];
					for (int i = 0; i < arr.length(); ++i) {
						final String args = arr.getString(i);
						String[] splitted = args.split("[|]", -1);
						defaultID[i] = splitted[0];
						receiverName[i] = splitted[1];
						address[i] = splitted[2];
						city[i] = splitted[3];
						mobile[i] = splitted[4];
						db.addAddressGetter(new AddressGetterEntry(
								receiverName[i], address[i], city[i],
								mobile[i], false));
						// These are overwritten on every pass, so the payment screens end up with
						// the last entry's values. E_Wallet receives no street address.
						CashOnDelivery.rname_Pass = receiverName[i];
						CashOnDelivery.rCity_Pass = city[i];
						CashOnDelivery.raddress_Pass = address[i];
						CashOnDelivery.rmobile_Pass = mobile[i];

						E_Wallet.rCity_Pass = city[i];
						E_Wallet.rname_Pass = receiverName[i];
						E_Wallet.rmobile_Pass = mobile[i];
					}
					// addressCheck is set only after every entry has been stored.
					AppController.AddressGetterEditor.putBoolean("addressCheck",
							true);
					AppController.AddressGetterEditor.commit();
				} catch (JSONException e1) {
					// A reply that is not an array is read as an object with TDerror; any failure
					// there is ignored.
					try {
						JSONObject error = new JSONObject(response);
						String TDerror = error.getString("TDerror");
					} catch (Exception ignored) {
					}
					e1.printStackTrace();
				}
				// Runs after both success and failure, so the progress bar is always hidden once
				// an address reply is handled.
				mAdapter.notifyDataSetChanged();
				progress.setVisibility(View.GONE);
			}
		};
	}

}
