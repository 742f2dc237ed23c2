/*
 * Shows the screen that follows an order: a greeting with the saved first name, the static
 * order_id, and a coupon table filled by a Volley request started from onCreateView. The request
 * key is the Base64 of username|password|order_id|order_type, taken from login preferences and the
 * static fields. The success listener adds a header row, one row per deal and a summed total. A
 * JSON error or a failed request pops the back stack instead. Destroying the view sets the
 * e-wallet and cash-on-delivery success flags.
 */
package com.dalmedor.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class ThanksFragment extends SherlockFragment implements ConstantVariables 
{
	public View rootView;
	public TextView buyerName, thanksText, totalAmount;
	/**
	 * Static and shared across instances. order_id is both displayed and sent in the request key,
	 * so it must be set before this fragment's view is created.
	 */
	public static String username = "", password = "", order_id = "", order_type = "", hash_key = "";
	public TextView serial, item, quantity, price;
	public FragmentTransaction ft;
	public InputMethodManager im;
	public TableLayout couponLayout;
	public String dealId = "";
	public String dealName = "";
	public String initialAdvance = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().getActionBar().show();
		rootView = inflater.inflate(R.layout.thanking_screen, container, false);
	
		buyerName = (TextView) rootView.findViewById(R.id.buyer_name);
		totalAmount = (TextView) rootView.findViewById(R.id.total_amount);
		totalAmount.setTypeface(OpenSans_Regular);
		// Stays hidden until the response has been summed, so a failed request never shows a
		// total.
		totalAmount.setVisibility(View.GONE);
		couponLayout = (TableLayout) rootView.findViewById(R.id.couponLayout);
		buyerName.setText("Dear " + AppController.LoginPreferences.getString("firstname", ""));

		thanksText = (TextView) rootView.findViewById(R.id.thanks_text);
		thanksText.setTypeface(OpenSans_Bold);
		thanksText.setTextSize(18);
		thanksText.setText("Your order ID is: " + order_id);
		
		im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard's visibility when the screen opens.
		im.toggleSoftInput(0, 1);

		// Runs only after couponLayout and totalAmount are bound, because the response listener
		// writes into both.
		JSONCouponParser();
		return rootView; // returning the layout file after inflating
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Both flags become true whenever this view is destroyed, whichever payment path led here.
		E_Wallet.EWALLET_SUCCESS = true;
		CashOnDelivery.COD_SUCCESS = true;
	}

	public void JSONCouponParser() 
	{
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		String hash = username + "|" + password + "|" + order_id + "|" + order_type;
		// This local shadows the static hash_key field, which is left as it was.
		String hash_key = Base64.encodeToString(hash.getBytes(), Base64.NO_WRAP);
		
		StringRequest strReqCount = new StringRequest(Request.Method.GET,
				"https://www.coupondeals.example/dealapi/getcoupondetails/" + hash_key,StringReqSuccessListenerCoupon(),myStringReqErrorListenerCoupon()) 
				{
		};
		// Sets a 40-second first timeout and one retry; with the 1.0 multiplier, Volley gives the
		// retry an 80-second timeout.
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
				// The response can arrive after the fragment has detached. Returning early avoids
				// calling getLayoutInflater on a null activity.
				if (getActivity() == null)
				{
					return;
				}
				try
				{
					JSONObject suc = new JSONObject(response);
					JSONArray arr = suc.getJSONArray("TDsuccess");
					LayoutInflater inflaterRowHeader = getActivity().getLayoutInflater();
					TableRow rowHeader = (TableRow) inflaterRowHeader.inflate(
							R.layout.coupon_row_header, couponLayout, false);
					// The header is added only after the "TDsuccess" array has parsed, so a
					// response without it leaves the table empty.
					couponLayout.addView(rowHeader);
		
					double tAmount = 0;
					for (int i = 0; i < arr.length(); i++)
					{
						LayoutInflater inflaterRow = getActivity().getLayoutInflater();
						TableRow row = (TableRow) inflaterRow.inflate(R.layout.coupon_row, couponLayout, false);
						TextView serialNo = (TextView) row.findViewById(R.id.serial_no);
						// Serials here are 1-based: three deals are numbered 1, 2 and 3.
						serialNo.setText("" + (i+1));
						TextView item = (TextView) row.findViewById(R.id.itemNew);
						item.setText("" + arr.getJSONObject(i).getString("dealName"));
						TextView quantity = (TextView) row.findViewById(R.id.quantityNew);
						quantity.setText("" + arr.getJSONObject(i).getString("qty"));
						TextView price = (TextView) row.findViewById(R.id.priceNew);
						price.setText("\u20B9" + arr.getJSONObject(i).getString("initialAdvance"));
						// Example: initialAdvance values "250" and "100.5" show as ₹250 and ₹100.5
						// and sum to 350.5, giving "Total Amount: ₹350.5". An empty array shows
						// only the header and "Total Amount: ₹0.0".
						tAmount += Double.parseDouble(arr.getJSONObject(i).getString("initialAdvance"));
						couponLayout.addView(row);
				
					}
					totalAmount.setVisibility(View.VISIBLE);
					totalAmount.setText("Total Amount: \u20B9" + tAmount);
				}
				catch (JSONException e2) 
				{
					e2.printStackTrace();
					// Rows added before the failing element stay in the table, but the screen is
					// popped anyway.
					showErrorDialog();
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
				showErrorDialog();
			}
		};
	}
	
	/**
	 * Shows no dialog; it pops the shared fragment manager's back stack.
	 */
	private void showErrorDialog() 
	{
		  AppController.manager.popBackStack();
	}
}
