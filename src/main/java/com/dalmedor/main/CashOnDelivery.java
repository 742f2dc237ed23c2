/*
 * Collects receiver name, mobile, address and city for a cash-on-delivery order, prefilled from
 * the last address stored in the local database, and sends them in a Volley POST along with a hash
 * of the stored login. When the request is accepted, the success listener takes the order id from
 * the response, resets the cart count, records whether the saved address was reused unchanged,
 * clears the fields and shows ThanksFragment. When the request or parsing fails, the inputs are
 * enabled again. The root view is built only on the first onCreateView. Later calls detach it from
 * its old parent, and if COD_SUCCESS is true they mark payment success and pop the back stack.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// Cash On Delivery Fragment
//
// -- Collects the receiver details and places a cash on delivery order.
// -- Set Screen name used for Google Analytics
// -- Send a Google Analytics event when resumed.
public class CashOnDelivery extends com.actionbarsherlock.app.SherlockFragment implements ConstantVariables{
	
	// USER AND LOGIN RELATED VARIABLES -- START
	public static String hash_key = "", username = "", device_field = "";
	public static String password ="";
	/**
	 * Appended after username and password when hash_key is computed in onCreateView, so the hash
	 * sent to the server depends on this value.
	 */
	public static String ApiKey = "YOUR_API_KEY";
	/**
	 * Holds the spinner's selected item text, for example "Mohali", and is sent as the rcity
	 * parameter.
	 */
	public static String currentCity = "";
	public static String currentTiming = "";
	// USER AND LOGIN RELATED VARIABLES --END
	
	public static String orderId = "";
	
	/**
	 * Read only when the cached view is reused: when it is true, PaymentOptions.PAYMENT_SUCCESS is
	 * set and the back stack is popped.
	 */
	public static boolean COD_SUCCESS = false;
	/**
	 * Details of the last stored address. Being static, they keep values set by earlier instances.
	 * They prefill the fields and are compared with the final inputs to set addressCheck.
	 */
	public static String rname_Pass = "", rmobile_Pass = "", raddress_Pass = "", rCity_Pass= "",
			rlandmark_Pass="";
	public static int city_pos = 0;
	
	// Receiver Details Variables
	public View rootView ;
	/**
	 * Snapshot of the field text, re-read on every Place Order click before validation.
	 */
	public String rname="", rmobile="", raddress = "";
	public  String rlandmark= "";
	public static String SCREEN_NAME = "";
	
	// Google Analytics
	 public Tracker tracker;
		@Override
		public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	       // Cached here so that onResume, which runs after onCreate, can send its event without
	       // looking the tracker up again.
	       tracker =EasyTracker.getInstance(getActivity());
	    }
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// "&cd" is the Google Analytics screen-name parameter, so the app view sent next is
		// recorded under this screen.
		easyTracker.set(
			    "&cd", "Cash On Delivery");
			easyTracker.send(MapBuilder.createAppView().build());
	}
	public void onResume()
	{
		super.onResume();
		Log.e("onResume", "onResume");
		tracker.send(MapBuilder.createEvent("Cash On Delivery", // category (required)
				         "Cash On Delivery", // action (required)
				         "Cash On Delivery", // label
				         null)            // value
				        .build());
		AddressGetter_Fragment.PAYMENT_MODE = "exit";
	}
	
	
	public Button placeOrder;
	public Spinner city;
	public ArrayList<String> cityStrings, timingStrings;
	 public EditText receiverName, receiverMobile, 
	deliveryAddress;

	 public ArrayAdapter cityAdapter,  timingAdapter;
	 public InputMethodManager im;
	 // Transcation of fragments Variable
		public FragmentTransaction ft;
		public DatabaseHandler db ;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Show Action Bar
			getActivity().getActionBar().show();

			// Check if view doesnt exist
			if (rootView == null) {

				// Inflate the layout for this fragment
				rootView = inflater
						.inflate(R.layout.cash_on_delivery, container, false);

				db = new DatabaseHandler(getActivity());
				// Add select city and Select Time Strings
				ft = AppController.manager.beginTransaction();
				cityStrings = new ArrayList<String>();
				timingStrings = new ArrayList<String>();

				// Position 0 is a placeholder that validation rejects. The saved-city matching
				// below selects positions 1 to 4 by index, so reordering this list changes which
				// city is preselected.
				cityStrings.add("Select City");
				cityStrings.add("Chandigarh");
				cityStrings.add("Panchkula");
				cityStrings.add("Mohali");
				cityStrings.add("Zirakpur");
				
				
				timingStrings.add("Select Timing");
				timingStrings.add("10 AM - 12 PM");
				timingStrings.add("11 AM - 1 PM");
				timingStrings.add("12 AM - 2 PM");
				timingStrings.add("1 PM - 3 PM");
				timingStrings.add("2 PM - 4 PM");
				timingStrings.add("3 PM - 5 PM");
				timingStrings.add("4 PM - 6 PM");
				timingStrings.add("5 PM - 7 PM");
				timingStrings.add("6 PM - 8 PM");

				
				// Map City
				cityAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,cityStrings);
				timingAdapter = new ArrayAdapter(this.getActivity(),android.R.layout.simple_spinner_dropdown_item,timingStrings);
				
				// Used after a successful order to toggle the soft keyboard.
				im = (InputMethodManager)getActivity().getSystemService(
					    Context.INPUT_METHOD_SERVICE);
				
				
				
			// set device_field as native_app
				device_field = "native_app";

				// Get Username and paasword
				password = AppController.LoginPreferences.getString("password", "");
				username = AppController.LoginPreferences.getString("username", "");
				// The hash is taken over the plain concatenation username + password + ApiKey,
				// with no separator, and is sent with each COD request.
				hash_key = AppController.md5Java(username + password + ApiKey);

				receiverName = (EditText) rootView.findViewById(R.id.receiver_name);
				receiverMobile = (EditText) rootView.findViewById(R.id.receiver_mobile);
				deliveryAddress = (EditText) rootView.findViewById(R.id.delivery_address);
				
			
				placeOrder = (Button) rootView.findViewById(R.id.place_order);
				city = (Spinner)rootView.findViewById(R.id.city);
				
				// Adapter Setted Here
				city.setAdapter(cityAdapter);
				
				
			
				// Starts with every input enabled. JSONPayment disables them while a request is
				// pending, and the listeners call this again on failure.
				enableInputs();

				
				
				// Add Progressbar for waiting for API call
					Drawable draw=getResources().getDrawable(R.drawable.loader);
					// Hidden until JSONPayment starts a request. Both listeners hide it again.
					progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
					progress.setProgressDrawable(draw);
					progress.setVisibility(View.GONE);
					progress.setBackgroundColor(Color.WHITE);
					progress.setIndeterminate(true);
					progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));
					
					

					
					// GET THE ADDRESS FROM DATABASE (the last saved one)
					int counts_addresses = db.getAddressCount();
					// The counter reaches counts_addresses only on the last list entry, so only
					// the last stored address is used. For example, with 3 addresses the third one
					// prefills the form. With none, the static values are left as they were.
					if (counts_addresses!=0)
					{
						List<AddressGetterEntry> addressList = db.getAllAddresses();
						int i = 0;
						for (AddressGetterEntry cn : addressList) {
							Log.e("NAME", "N - " + cn.getReceiverName());
							i++;
							
							if (i==counts_addresses)
							{
								// get receiver_name
								rname_Pass = cn.getReceiverName();
								
								// get receiver_mobile
								rmobile_Pass = cn.getMobile();
								
								// get receiver_address
								raddress_Pass= cn.getAddress();
								
								// get receiver_city
								
								rCity_Pass = cn.getCity().toLowerCase();
								
								// The city is lowercased first, so "Mohali" becomes "mohali" and
								// selects position 3. Any name outside the four falls back to
								// position 2.
								if(rCity_Pass.equals("chandigarh"))
		                	    	city.setSelection(1);
		                	        else if(rCity_Pass.equals("panchkula"))
		                	    	city.setSelection(2);
		                	        else if(rCity_Pass.equals("mohali"))
		                	    	city.setSelection(3);
		                	       else if(rCity_Pass.equals("zirakpur"))
		                	    	city.setSelection(4);
		                	        else
		                	            city.setSelection(2);
							}
							
						}
					}

					
					
					// With no stored addresses, these fields get whatever the static _Pass values
					// already hold, which is initially empty.
					receiverName.setText(rname_Pass);
					receiverMobile.setText(rmobile_Pass);
					deliveryAddress.setText(raddress_Pass);
					
					
					rname = receiverName.getText().toString();
				
					rmobile = receiverMobile.getText().toString();
				
					raddress = deliveryAddress.getText().toString();
				
					
				
					Log.e("check", "check ** ");
					
				 // Fires on each selection, including the initial one, and keeps currentCity equal
				 // to the visible item text.
				 city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							currentCity = city.getSelectedItem().toString();
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});

							
				
				placeOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// fetch data from receiver address again 
							rname = receiverName.getText().toString();
							rmobile = receiverMobile.getText().toString();
							raddress = deliveryAddress.getText().toString();
							
							// check if fields are not empty and city is selected
							Log.e("rname", "rname == "+rname);
								// Checks run in order: all three fields non-empty and a real city
								// chosen, then the mobile exactly 10 characters long, then the
								// address at least 5 characters. For example, mobile "98765" has
								// length 5 and shows the mobile toast. Only input that passes all
								// three checks reaches JSONPayment.
								if (!rname.equals("")
										&& !rmobile.equals("")
										&& !raddress.equals("")
										&& !currentCity.equals(
												"Select City")) {
								 // check mobile and address length
									// not 10
									if (rmobile.length() != 10)
										Toast.makeText(getActivity(),
														  "The Mobile field must be 10 characters in length",
														  Toast.LENGTH_LONG)
												 .show();
								
									// less than 5
									else if ((raddress.length()) < 5)
									
										Toast.makeText(getActivity(),
														"The Address field must be 5 characters in length",
														Toast.LENGTH_LONG)
												 .show();
									else {
											JSONPayment();
									}

								} else
									Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
						
					}
				});

				
			} else {
				
				
				// The cached view may still be attached to its previous container, and a View can
				// have only one parent, so it is removed before being returned again.
				if (COD_SUCCESS) {
					PaymentOptions.PAYMENT_SUCCESS = true;
					
					((ViewGroup) rootView.getParent()).removeView(rootView);
					 AppController.manager.popBackStack();
				}
				
				else
					((ViewGroup) rootView.getParent()).removeView(rootView);

				
			}
			return rootView;
		}

		
		
		
		
		ProgressBar progress;

		/**
		 * Reverses exactly the disabling done at the start of JSONPayment.
		 */
		private void enableInputs() {
			receiverName.setFocusable(true);
			receiverName.setFocusableInTouchMode(true);
			receiverName.setEnabled(true);
			receiverMobile.setFocusable(true);
			receiverMobile.setFocusableInTouchMode(true);
			receiverMobile.setEnabled(true);
			deliveryAddress.setFocusable(true);
			deliveryAddress.setFocusableInTouchMode(true);
			deliveryAddress.setEnabled(true);
			placeOrder.setClickable(true);
		}
		/**
		 * Locks the fields and the button first, so nothing can be edited or tapped again while
		 * the request is pending. This also keeps the values that getParams reads stable.
		 */
		public void JSONPayment() {
			
			
			receiverName.setFocusable(false);
			receiverName.setFocusableInTouchMode(false);
			receiverName.setEnabled(false);

			receiverMobile.setFocusable(false);
			receiverMobile.setFocusableInTouchMode(false);
			receiverMobile.setEnabled(false);

			deliveryAddress.setFocusable(false);
			deliveryAddress.setFocusableInTouchMode(false);
			deliveryAddress.setEnabled(false);
			
			
			placeOrder.setClickable(false);
		
		
				Log.e("JSON PAYMENT", "JSON Payment");

				Log.e("bal", "https://www.shop.example/dealapi/getewalletbalance");

				progress.setVisibility(View.VISIBLE);

				// Volley calls getParams when it builds the request body, so the fields are read
				// at send time rather than now.
				StringRequest myStringReq = new StringRequest(Request.Method.POST,
						"https://www.shop.example/dealapi/cod",
						StringReqSuccessListener(), myStringReqErrorListener()) {

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Log.e("params", "getParams is called");
						Map<String, String> params = new HashMap<String, String>();
						params.put("device_field", device_field);
						params.put("hash_key", hash_key);
						params.put("usr", username);

						
						params.put("rname", receiverName.getText().toString());
						params.put("rmobile",receiverMobile.getText().toString());
						params.put("radd", deliveryAddress.getText().toString());
						params.put("rcity", currentCity);
						return params;

					}
				};
				
				
				// CODE USED FOR TIME OUT
				myStringReq.setRetryPolicy(new DefaultRetryPolicy(40000 /* time out */, 0 /* retry count*/, 1f /* backoff multiplier*/));
				
				RequestManager.getRequestQueue().add(myStringReq);

		}
		
		
		
		private Response.Listener<String> StringReqSuccessListener() {
			return new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					Log.e("String req", "Inside string response");

					try {

						JSONObject jsonObject;

						Log.e("PAY", response.toString());
						// Expects a TDsuccess value made of pipe-separated parts. "[|]" matches a
						// literal pipe because a bare | is regex alternation. For example,
						// "ok|1234" gives order id "1234". Invalid JSON, a missing key or a
						// missing pipe throws and lands in the catch block.
						jsonObject = new JSONObject(response);

						// Order id is the second part of "TDsuccess"
						String text = jsonObject.getString("TDsuccess");
						String[] separated = text.split("[|]");

						ThanksFragment.order_id = separated[1];
						ThanksFragment.order_type = "COD";
						
						im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						
						
						// Resets both the visible cart badge and the persisted count, so they stay
						// in agreement.
						MainActivity.cart_count.setText("0");
						
						// Also set count into shared preferences
						AppController.CartCountEditor.putString("cartItems", "0");
						AppController.CartCountEditor.commit();
						
					
						// Check whether the saved address was used unchanged
						if (receiverName.getText().toString().equals(rname_Pass) &&
								receiverMobile.getText().toString().equals(rmobile_Pass) &&
								deliveryAddress.getText().toString().equals(raddress_Pass) &&
								city.getSelectedItem().toString().equalsIgnoreCase(rCity_Pass))
						{
							AppController.AddressGetterEditor.putBoolean("addressCheck", true);
							AppController.AddressGetterEditor.commit();
						}
						else
						{
							AppController.AddressGetterEditor.putBoolean("addressCheck", false);
							AppController.AddressGetterEditor.commit();
						}
						
						// Set Empty
						receiverName.setText("");
						receiverMobile.setText("");
						deliveryAddress.setText("");
						
						 // Starts a fresh transaction, because the one created in onCreateView is
						 // not used for this. commitAllowingStateLoss lets the switch happen even
						 // if the activity saved its state before the response arrived, where
						 // commit() would throw.
						 ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new ThanksFragment());
					    ft.addToBackStack(null);
					    ft.commitAllowingStateLoss();
						
					} catch (Exception e) {
						Log.e("e", e.toString());
						// Unlocks the form so the user can retry after a malformed or failed
						// response.
						enableInputs();
						
						Toast.makeText(getActivity(), "Error placing order.. Try Again", Toast.LENGTH_LONG).show();
					}
					
					// Runs after both the success path and the catch block, so the loader never
					// stays visible once a response is handled.
					progress.setVisibility(View.GONE);
				}
				
		
};
		}

		/**
		 * Handles network errors and the timeout. It unlocks the form without showing any toast,
		 * unlike the parse-failure path.
		 */
		private Response.ErrorListener myStringReqErrorListener() {
			return new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("ERROR", error.toString());
					progress.setVisibility(View.GONE);
					enableInputs();

				}
			};
		}
}
