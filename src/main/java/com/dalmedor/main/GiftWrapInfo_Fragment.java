/*
 * Shows a delivery-details form for an order, with an optional gift section, and loads and saves
 * those details through Volley POST requests. onCreateView wires the widgets, hides the gift
 * section until its checkbox is ticked, attaches date and time pickers, and then calls
 * JSONGetDeliveryAddress to prefill the fields for orderIdText. The register button validates the
 * input, copies it into static text fields and calls JSONSaveDeliveryAddress. When the server
 * reports success, the content frame is replaced with CustomWebView. Several views and texts are
 * static, so they are shared across instances and must be checked or reset by the listeners and by
 * onDestroyView.
 */
package com.dalmedor.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftWrapInfo_Fragment extends SherlockFragment implements
		ConstantVariables {
	private ConnectionResult mConnectionResult;
	public ArrayList<String> strings;
	public ArrayAdapter adapter;
	/**
	 * Static reference that onDestroyView clears so the destroyed view is not held.
	 */
	static public Button register;
	public EditText mobileEdt, receiverEdt, messageEdt, addressEdt, senderEdt;
	public TextView deliveryTimeEdt, deliveryDateEdt;
	public Spinner city;
	public SignInButton google_plus_button;
	public CheckBox send_as_gift;
	public DatePickerDialog.OnDateSetListener onDate;
	public TimePickerDialog.OnTimeSetListener onTime;
	// For Dialog
	public Dialog dialog;
	public View rootView;
	static Context context;
	static FragmentManager manager;
	static FragmentTransaction ft;
	/**
	 * Static, and nulled in onDestroyView. hideProgress checks it for null because a network
	 * response can arrive after the view is gone.
	 */
	public static ProgressBar progress;
	public LinearLayout gift_layout;
	public static AddressGetter_Fragment address_getter;
	public static MyCart_Fragment cart_count;
	public String googleId;
	private boolean mSignInClicked;
	String fb_name, fb_email, fb_gender, accessToken, fb_uid;
	public static String loginURL = "login";
	/**
	 * These static texts keep the last submitted form values. getParams reads them when the save
	 * request is sent, not when the button is clicked.
	 */
	public static String mobileText = "";
	public static String messageText = "";
	public static String addressText = "";
	public static String senderText = "";
	public static String deliveryTimeText = "";
	/**
	 * Never assigned in this fragment, yet sent with both the load and save requests, so it must
	 * be set before the view is created.
	 */
	public static String orderIdText = "";
	public static String receiverText = "";
	public static String cityText = "";
	public String myPhoneNumber;
	public static String ApiKey = "YOUR_API_KEY";
	public static String Username = "", Password = "";
	public static String nameText = "";
	/**
	 * Holds "1" or "0" from the checkbox. It is set just before the save request is built.
	 */
	String markAsGift = "";
	/**
	 * dobSelected and timeSelected stay empty until their pickers are used. They are joined into
	 * the deliveryTime parameter.
	 */
	String dobSelected = "";
	String timeSelected = "";
	// Analytics
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Register Fragment"); // Set screen name.

		// Send a screenview.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores MyCart_Fragment's static cart address and check flag when this form closes. It
		// also drops the static view and transaction references.
		MyCart_Fragment.CART_URL = "https://www.shop.example/dealapi/my_cart/";
		MyCart_Fragment.MY_CART_URL_CHECK = true;
		register = null;
		progress = null;
		manager = null;
		ft = null;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().getActionBar().setTitle("Login");
		// The application context is stored statically and used for the city adapter.
		context = getActivity().getApplicationContext();

		rootView = inflater.inflate(R.layout.gift_wrap_info, container, false);
		manager = getFragmentManager();
		ft = getFragmentManager().beginTransaction();
		// Index 0 is a placeholder. Validation rejects position 0, and the load response maps city
		// names to indices 1 to 4, so this order must match those setSelection calls.
		strings = new ArrayList<String>();
		strings.add("Select City");
		strings.add("Chandigarh");
		strings.add("Panchkula");
		strings.add("Mohali");
		strings.add("Zirakpur");

		adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item_new, strings);
		gift_layout = (LinearLayout) rootView
				.findViewById(R.id.send_gift_layout);
		gift_layout.setVisibility(View.GONE);
		city = (Spinner) rootView.findViewById(R.id.gift_city);
		city.setAdapter(adapter);
		send_as_gift = (CheckBox) rootView.findViewById(R.id.check_gift);
		send_as_gift.setChecked(false);
		send_as_gift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean check) {
				if (check) {
					gift_layout.setVisibility(View.VISIBLE);
				} else {
					gift_layout.setVisibility(View.GONE);
				}
			}
		});
		cart_count = new MyCart_Fragment();
		address_getter = new AddressGetter_Fragment();
		google_plus_button = (SignInButton) rootView
				.findViewById(R.id.google_plus_signin);

		mobileEdt = (EditText) rootView.findViewById(R.id.mobile_number);
		messageEdt = (EditText) rootView.findViewById(R.id.message);
		addressEdt = (EditText) rootView.findViewById(R.id.address);
		receiverEdt = (EditText) rootView.findViewById(R.id.receiver_name);
		senderEdt = (EditText) rootView.findViewById(R.id.sender);
		deliveryTimeEdt = (TextView) rootView.findViewById(R.id.delivery_time);
		deliveryDateEdt = (TextView) rootView.findViewById(R.id.delivery_date);
		// Fields start empty and are filled later by the load response, if it arrives.
		mobileEdt.setText("");
		messageEdt.setText("");
		addressEdt.setText("");
		senderEdt.setText("");
		receiverEdt.setText("");
		deliveryTimeEdt.setText("");
		deliveryDateEdt.setText("");

		register = (Button) rootView.findViewById(R.id.register);

		Drawable draw = getResources().getDrawable(R.drawable.loader);
		progress = (ProgressBar) rootView
				.findViewById(R.id.progressBar_new_Big);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.loader));
		progress.setVisibility(View.GONE);

		// onTime is assigned a few lines below, but clicks can only happen after onCreateView
		// returns, so the callback is set by then.
		deliveryTimeEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerFragment newFragment = new TimePickerFragment();
				newFragment.setCallBack(onTime);
				newFragment.show(getChildFragmentManager(), "time");
			}
		});
		onTime = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The hour is not padded and the minute is padded to two digits, so 9 and 5 give
				// "9:05".
				timeSelected = hourOfDay + ":" + (minute < 10 ? "0" + minute : "" + minute);
				deliveryTimeEdt.setText("" + timeSelected);
			}
		};

		onDate = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String new_year = year + "";
				// DatePicker months are zero-based, so picking the first month gives 0, which
				// becomes 1 and then "01".
				monthOfYear = monthOfYear + 1;

				String new_day;
				String new_month;

				// Day and month are padded to two digits, giving year/MM/dd, so day 5 becomes
				// "05".
				if (dayOfMonth > 0 && dayOfMonth < 10) {
					new_day = "0" + dayOfMonth;
				} else {
					new_day = dayOfMonth + "";
				}

				if (monthOfYear > 0 && monthOfYear < 10) {
					new_month = "0" + monthOfYear;
				} else {
					new_month = monthOfYear + "";
				}
				dobSelected = new_year + "/" + new_month + "/" + new_day;
				deliveryDateEdt.setText(new_year + "/" + new_month + "/"
						+ new_day);
			}
		};

		deliveryDateEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DatePickerFragment_New newFragment = new DatePickerFragment_New();
				newFragment.setCallBack(onDate);
				newFragment.show(getChildFragmentManager(), "date");
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The values are copied into the static fields that the save request's getParams
				// reads.
				mobileText = mobileEdt.getText().toString();
				messageText = messageEdt.getText().toString();
				addressText = addressEdt.getText().toString();
				senderText = senderEdt.getText().toString();
				deliveryTimeText = deliveryTimeEdt.getText().toString();
				receiverText = receiverEdt.getText().toString();
				// Without the gift option, only address, time and a real city are required. With
				// it, sender, receiver, mobile and message are required too. The date picker text
				// is not part of either check.
				if (!send_as_gift.isChecked()) {
					if (!addressText.equals("")
							&& !deliveryTimeText.equals("")
							&& city.getSelectedItemPosition() != 0) {
						JSONSaveDeliveryAddress();
					} else {
						Toast.makeText(getActivity(), "All fields are required",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!senderText.equals("") && !receiverText.equals("")
							&& !mobileText.equals("")
							&& !messageText.equals("")
							&& !addressText.equals("")
							&& !deliveryTimeText.equals("")
							&& city.getSelectedItemPosition() != 0) {
						JSONSaveDeliveryAddress();
					} else {
						Toast.makeText(getActivity(), "All fields are required",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// A load request is fired every time the view is created.
		JSONGetDeliveryAddress();
		return rootView;

	}

	/**
	 * Shared by both requests. It always hides the progress bar, and shows a toast only while the
	 * fragment is attached.
	 */
	private Response.ErrorListener StringReqErrorListenerGift() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				hideProgress();
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Error Occured",
							Toast.LENGTH_SHORT).show();

			}
		};
	}

	private void hideProgress() {
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	/**
	 * POSTs the order id. Retries use a 40000 ms timeout with Volley's default retry count and
	 * backoff multiplier.
	 */
	public void JSONGetDeliveryAddress() {
		progress.setVisibility(View.VISIBLE);
		StringRequest strReqCount = new StringRequest(
				com.android.volley.Request.Method.POST,
				"https://www.shop.example/offers/getDeliveryAddress/",
				StringReqSuccessListenerGetAddress(),
				StringReqErrorListenerGift()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderId", orderIdText);
				return params;
			};
		};
		strReqCount
				.setRetryPolicy(new DefaultRetryPolicy(40000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestManager.getRequestQueue().add(strReqCount);
	}

	private Response.Listener<String> StringReqSuccessListenerGetAddress() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONArray arr;
				try {
					arr = new JSONArray(response);
					// Each array element overwrites the same fields, so the last element's values
					// are the ones left showing.
					if (arr != null && arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject js = arr.getJSONObject(i);
							// The text "0" or "null" is shown as empty. getString throws if a key
							// is absent, which skips the rest of the parsing.
							if (js.getString("senderName").equals("0")
									|| js.getString("senderName").equals(
											"null")
									|| js.getString("senderName") == null) {
								senderEdt.setText("");
							} else {
								senderEdt.setText(""
										+ js.getString("senderName"));
							}

							if (js.getString("address").equals("0")
									|| js.getString("address").equals("null")
									|| js.getString("address") == null) {
								addressEdt.setText("");
							} else {
								addressEdt
										.setText("" + js.getString("address"));
							}

							if (js.getString("mobile").equals("0")
									|| js.getString("mobile").equals("null")
									|| js.getString("mobile") == null) {
								mobileEdt.setText("");
							} else {
								mobileEdt.setText("" + js.getString("mobile"));
							}

							if (js.getString("name").equals("0")
									|| js.getString("name").equals("null")
									|| js.getString("name") == null) {
								receiverEdt.setText("");
							} else {
								receiverEdt.setText("" + js.getString("name"));
							}

							if (js.getString("message").equals("0")
									|| js.getString("message").equals("null")
									|| js.getString("message") == null) {
								messageEdt.setText("");
							} else {
								messageEdt
										.setText("" + js.getString("message"));
							}
							// City names match case-insensitively, and any unknown name resets the
							// spinner to the placeholder.
							String mCity = js.getString("city");
							if (mCity.toLowerCase().equals("chandigarh"))
								city.setSelection(1);
							else if (mCity.toLowerCase().equals("panchkula"))
								city.setSelection(2);
							else if (mCity.toLowerCase().equals("mohali"))
								city.setSelection(3);
							else if (mCity.toLowerCase().equals("zirakpur"))
								city.setSelection(4);
							else
								city.setSelection(0);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				hideProgress();
			}
		};
	}

	public void JSONSaveDeliveryAddress() {
		progress.setVisibility(View.VISIBLE);
		String password = AppController.LoginPreferences.getString("password",
				"");
		String username = AppController.LoginPreferences.getString("username",
				"");
		String xapiSignature = AppController.md5Java(username + password
				+ "YOUR_API_SECRET");
		if (send_as_gift.isChecked())
			markAsGift = "1";
		else
			markAsGift = "0";
		StringRequest strReqCount = new StringRequest(
				com.android.volley.Request.Method.POST,
				"https://www.shop.example/offers/saveDeliveryAddress/",
				StringReqSuccessListenerSetAddress(),
				StringReqErrorListenerGift()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("address", addressText);
				// This is the date and time joined by a space, for example ".../01/05 9:05". The
				// date part is empty if no date was picked.
				params.put("deliveryTime", dobSelected + " " + timeSelected);
				// Sends the spinner item text, for example "Mohali" at index 3.
				params.put("deliveryCity", "" + city.getSelectedItem().toString());
				params.put("mobile", mobileText);
				params.put("orderId", orderIdText);
				params.put("sendAsGiftCheck", markAsGift);
				params.put("senderName", senderText);
				params.put("userMessage", messageText);
				params.put("userName", receiverText);
				return params;
			};
		};
		strReqCount
				.setRetryPolicy(new DefaultRetryPolicy(40000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestManager.getRequestQueue().add(strReqCount);
	}

	/**
	 * The response is a JSON object with status and msg. Both outcomes show msg, but only status
	 * "1" leaves the form.
	 */
	private Response.Listener<String> StringReqSuccessListenerSetAddress() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					String status = obj.getString("status");
					String msg = obj.getString("msg");
					if (status.equals("1")) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "" + msg,
									Toast.LENGTH_SHORT).show();
						// The form is popped from AppController.manager's back stack before
						// CustomWebView is pushed in its place.
						AppController.manager.popBackStack();
						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new CustomWebView());
						ft.addToBackStack(null);
						// commitAllowingStateLoss avoids the exception a plain commit throws if
						// the response arrives after the activity saved its state.
						ft.commitAllowingStateLoss();
					} else {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "" + msg,
									Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after success, failure or a parse error, so the spinner never stays visible
				// once a response is handled.
				hideProgress();
			}
		};
	}
}
