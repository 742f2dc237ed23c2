/*
 * Builds a coupon table screen. onCreateView fills a TableLayout with a header row, two fixed
 * sample rows and a footer row. JSONCouponParser separately sends a Volley GET for coupon details
 * and appends one row per returned entry. The request key is the Base64 of the saved username and
 * password joined with the static order_id and order_type, so those fields must hold their values
 * before the call. A successful response writes into couponLayout, which is bound only in
 * onCreateView, and a failed request pops the fragment back stack.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestTable extends SherlockFragment implements ConstantVariables
{
	public View rootView;
	/**
	 * These are static, so one value is shared by every instance of this fragment and outlives any
	 * single instance.
	 */
	public static String username = "", password = "", order_id = "", order_type = "",hash_key = "";
	public TextView serial, item, quantity, price;
	/**
	 * Both onCreateView and the success listener append rows to this table; it stays null until
	 * onCreateView has run.
	 */
	public TableLayout couponLayout;
	public FragmentTransaction ft;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.test_table, container,false);
		
		couponLayout = (TableLayout) rootView.findViewById(R.id.testLayout);
		LayoutInflater inflaterRowHeader = getActivity().getLayoutInflater();
		TableRow rowHeader = (TableRow) inflaterRowHeader.inflate(
				R.layout.coupon_row_header, couponLayout, false);
		// addView appends in order: header first, then the sample rows, then the footer. Rows
		// added later from a response therefore land after the footer.
		couponLayout.addView(rowHeader);
		
		// Adds two placeholder rows with serials 1 and 2 (i + 1) and constant item, quantity and
		// price text.
		for (int i = 0; i < 2; i++) 
		{
			LayoutInflater inflaterRow = getActivity().getLayoutInflater();
			TableRow row = (TableRow) inflaterRow.inflate(R.layout.coupon_row,
					couponLayout, false);
			TextView serialNo = (TextView) row.findViewById(R.id.serial_no);
			serialNo.setText("" + (i + 1));
			TextView item = (TextView) row.findViewById(R.id.itemNew);
			item.setText("Sample vdcvxcvxcvxcvxcvxxvv v zx arf z dsaf a fdas fas  ");
			TextView quantity = (TextView) row.findViewById(R.id.quantityNew);
			quantity.setText("12321342");
			TextView price = (TextView) row.findViewById(R.id.priceNew);
			price.setText("Rs.34512");  
			couponLayout.addView(row);
		}
		LayoutInflater inflaterRowFooter = getActivity().getLayoutInflater();
		TableRow rowFooter = (TableRow) inflaterRowFooter.inflate(
				R.layout.coupon_row_footer,	couponLayout, false);
		couponLayout.addView(rowFooter);
		return rootView; // returning the layout file after inflating
							
	}
	

	public void JSONCouponParser() 
	{
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		// Example: username "a", password "b", order_id "7" and order_type "c" give "a|b|7|c", and
		// its Base64 becomes the last path segment of the request URL.
		String hash = username + "|" + password + "|" + order_id + "|" + order_type;
		// NO_WRAP keeps the encoded key on one line with no trailing newline, so it can be
		// appended to the URL as is. This local hash_key shadows the static field of the same
		// name, which keeps its value.
		String hash_key = Base64.encodeToString(hash.getBytes(), Base64.NO_WRAP);
		
		Log.e("usr", username);
		Log.e("order-id", order_id);
		Log.e("order-type", order_type);

		
		StringRequest strReqCount = new StringRequest(Request.Method.GET,
				"https://www.coupondeals.example/dealapi/getcoupondetails/" + hash_key,StringReqSuccessListenerCoupon(),myStringReqErrorListenerCoupon()) 
				{
		};
		// Sets a 40-second first timeout and one retry. Volley grows the timeout by the 1.0
		// multiplier, so the retry waits up to 80 seconds.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));

		RequestManager.getRequestQueue().add(strReqCount);
	}

	private Response.Listener<String> StringReqSuccessListenerCoupon() 
	{
		return new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				Log.e("String req", "Cart parser");
				Log.e("COUPON", response.toString());
				try
				{
					JSONObject suc = new JSONObject(response);
					Log.e("SUC", "SUC - " + suc);
					// Expects a top-level "TDsuccess" array. A missing key or a non-object element
					// throws JSONException, which is only logged, and any rows already added stay
					// in the table.
					JSONArray arr = suc.getJSONArray("TDsuccess");
					for (int i = 0; i < arr.length(); i++)
					{
						LayoutInflater inflater = getActivity().getLayoutInflater();
						TableRow row = (TableRow) inflater.inflate(R.layout.coupon_row, couponLayout, false);
						TextView serialNo = (TextView) row.findViewById(R.id.serial_no);
						// Serials here start at 0, unlike the sample rows: three entries give 0, 1
						// and 2.
						serialNo.setText("" + i);
						TextView item = (TextView) row.findViewById(R.id.itemNew);
						// The item, quantity and price cells all show the same merchantName value.
						item.setText(arr.getJSONObject(i).getString("merchantName"));
						TextView quantity = (TextView) row.findViewById(R.id.quantityNew);
						quantity.setText(arr.getJSONObject(i).getString("merchantName"));
						TextView price = (TextView) row.findViewById(R.id.priceNew);
						price.setText(arr.getJSONObject(i).getString("merchantName"));
						couponLayout.addView(row);
						
						Log.e("Arr", "Arr - " + arr.getJSONObject(i).getString("merchantName"));
					}
					
				}
				catch (JSONException e2) 
				{
					e2.printStackTrace();
				}
			}
		};

	}

	private Response.ErrorListener myStringReqErrorListenerCoupon()
	{
		return new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				Log.e("VOLLEY CART", error.toString());
				showErrorDialog();
			}
		};
	}
	
	/**
	 * Shows no dialog; it pops the shared fragment manager's back stack, which leaves this screen.
	 */
	private void showErrorDialog() 
	{
		AppController.manager.popBackStack();
	}
}
