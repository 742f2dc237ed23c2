/*
 * Shows the signed-in user's cart. onCreate builds a hash key from the stored login, then POSTs to
 * the my_cart endpoint through the Volley queue. The success listener parses the JSON into
 * MyCartEntry rows plus one trailing total entry for MyCartAdapter. A non-cancelable progress
 * dialog covers the request until either listener dismisses it. An empty cart shows a toast and
 * finishes, and a network error shows a dialog whose OK also finishes. Static fields hold the
 * login parameters, the last parsed values and the current activity as context.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.adapters.MyCartAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.MyCartEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCart extends ActionBarCustomActivity implements ConstantVariables {

	public MyCartEntry cartEntry;
	public MyCartEntry cartEntryEnd;

	public static Context context;
	public Spinner spinner;
	public static HashMap<Integer, Integer> hash;
	public ArrayList<MyCartEntry> mEntries = new ArrayList<MyCartEntry>();
	public ProgressBar progress;
	/**
	 * Static request parameters, filled in onCreate and read later in getParams, so they must be
	 * set before JSONCartParser queues the request.
	 */
	public static String device_field = "", ApiKey = "YOUR_API_KEY",
			hash_key = "";
	public static String username = "", password = "";
	public static String my_cart = "my_cart";
	public static String finalCartUrl = "";
	public static int cartItem_quantity = 1, cartItem_delete = 0;
	public static String method_add = "/add", method_update = "/update";
	public TextView proceedToPayment;
	public static boolean NoItem = false;
	public ProgressDialog progressDialog;
	public ActionBar actionbar;
	private ListView mLvPicasa;
	public FrameLayout footer, cart_footerLayout;

	// JSON parser variables
	public static String order_id = "", total_items = "", merchant_name = "",
			deal_id = "", deal_name = "", quantity = "", total_cost = "",
			initial_amount = "", discount_amount = "", thumbnailUrl = "";

	private MyCartAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cart_listview);

		cart_footerLayout = (FrameLayout) findViewById(R.id.footer_frame);
		// 0 is View.VISIBLE.
		cart_footerLayout.setVisibility(0);

		getActionBar().setTitle("Cart");
		hash = new HashMap<Integer, Integer>();

		getResources().getDrawable(R.drawable.loader);

		mLvPicasa = (ListView) findViewById(R.id.cart_list);
		spinner = (Spinner) findViewById(R.id.quantity);
		proceedToPayment = (TextView) findViewById(R.id.proceedToPayment);
		proceedToPayment.setTypeface(OpenSans_Regular);
		proceedToPayment.setTextColor(Color.WHITE);

		// Not cancelable by back or outside touch, so only the response and error listeners close
		// it.
		progressDialog = new ProgressDialog(MyCart.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("Loading...");

		device_field = "native_app";
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		// The key concatenates username, password and ApiKey before hashing; with no stored login
		// both parts are empty strings.
		hash_key = AppController.md5Java(username + password + ApiKey);

		context = MyCart.this;
		mAdapter = new MyCartAdapter(MyCart.this, 0, mEntries);

		// The request runs asynchronously, so setAdapter below runs before any response, and the
		// success listener calls notifyDataSetChanged when rows arrive.
		JSONCartParser("https://www.deals.example/dealapi/" + my_cart);

		mLvPicasa.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static context is cleared only if it still points at this instance, so a newer
		// MyCart's reference survives this one's destruction.
		if (context == this) {
			context = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// A SearchView is created on every call but attached only for the search item; every item
		// still goes on to the superclass handler.
		SearchView searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		searchView.setQueryHint("Search");
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.userProfile:
			if (AppController.LoginPreferences.getBoolean("loginCheck", false)) {
				Intent profilePage = new Intent(MyCart.this,
						UserProfile_Main.class);
				startActivity(profilePage);
			} else {
				Toast.makeText(MyCart.this, "Login to view profile",
						Toast.LENGTH_LONG).show();
				Intent loginPage = new Intent(this, LoginFirstScreen.class);
				startActivity(loginPage);
			}
			break;

		case R.id.search:
			item.setActionView(searchView).setIcon(R.drawable.search_new);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void JSONCartParser(String url) {
		Log.e("CART URL", url);
		// The adapter is cleared before each request, so rows from an earlier response are not
		// kept.
		mAdapter.clear();
		progressDialog.show();

		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				StringReqSuccessListener(), myStringReqErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Log.e("params", "getParams is called");
				Map<String, String> params = new HashMap<String, String>();
				Log.e("URL", "https://www.deals.example/dealapi/" + my_cart);
				params.put("device_field", device_field);
				params.put("hash_key", hash_key);
				params.put("usr", username);
				return params;
			}

		};
		// Initial timeout of 12000 ms, with Volley's default retry count and backoff multiplier.
		strReq.setRetryPolicy(new DefaultRetryPolicy(12000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.getRequestQueue().add(strReq);
	}

	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("String req", "Cart parser");
				// Reset on each response, so a cart emptied earlier does not finish a later load.
				NoItem = false;
				try {

					JSONObject jobj = new JSONObject(response);
					Log.e("res cart", response.toString());
					order_id = jobj.getString("order_id");
					total_items = jobj.getString("total_items");
					total_cost = jobj.getString("total_cost");

					Log.e("total items", "TI - " + total_items);

					// total_items is compared as text: only the exact string "0" counts as empty,
					// so "2" goes on to read order_list.
					if (!(total_items.equals("0"))) {
						JSONArray jarr = jobj.getJSONArray("order_list");
						progressDialog.dismiss();
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = jarr.getJSONObject(i);

							merchant_name = obj.getString("merchantName");
							deal_name = obj.getString("dealName");
							initial_amount = obj.getString("initialPayment");
							discount_amount = obj.getString("discount_amount");
							thumbnailUrl = obj.getString("imageLocation");
							deal_id = obj.getString("dealId");
							quantity = obj.getString("qty");

							// The API returns a relative image path, which is prefixed with the
							// image base address.
							thumbnailUrl = "https://www.deals.example/images/" + thumbnailUrl;
							cartEntry = new MyCartEntry(initial_amount,
									deal_name, merchant_name, quantity,
									deal_id, discount_amount, thumbnailUrl, "",
									false);
							mEntries.add(cartEntry);
							progressDialog.dismiss();
							mAdapter.notifyDataSetChanged();

						}

						// The total row, flagged true, is appended after all item rows and carries
						// total_cost and total_items.
						cartEntryEnd = new MyCartEntry(total_cost, total_items,
								true);
						mEntries.add(cartEntryEnd);
					} else {

						NoItem = true;
						Log.e("0", "0");
						Toast.makeText(MyCart.this, "Cart is empty",
								Toast.LENGTH_LONG).show();
					}
					progressDialog.dismiss();

				} catch (JSONException e) {
					Log.e("err", e + "");
					progressDialog.dismiss();

				}
				mAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				// The activity finishes only for an empty cart, after the toast has been queued.
				if (NoItem) {
					finish();
				}
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				// The dialog's OK button finishes the activity, so a failed load leaves nothing
				// behind.
				showErrorDialog();
			}
		};
	}

	private void showErrorDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Error occured");
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				});
		alertDialogBuilder.show();
	}
}
