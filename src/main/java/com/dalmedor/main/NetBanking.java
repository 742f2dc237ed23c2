/*
 * Collects a receiver name and mobile number, pre-fills them from the last stored address, and on
 * "pay" sends an order request with Volley, then hands off to a payment page in an embedded
 * WebView. onCreateView binds the views, reads the session and login values, and builds the return
 * URL; EbsDalmedorParser locks the form and posts the fields. Its success listener splits the
 * reply into reference, amount and hash, then EbsParser posts everything to the WebView. The steps
 * share state through the class's static strings, so onCreateView must run before the others, and
 * EbsParser relies on values set by the success listener.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBanking extends SherlockFragment implements ConstantVariables {

	public View rootView;
	public AlertDialog.Builder goBack, webAlert;
	public WebView ebsWeb, wv;
	public RelativeLayout web_relative;
	public Button ebs_pay;
	public EditText ebsName, ebsMobile;
	public LinearLayout netLayout;
	public Fragment fragment;
	public FragmentTransaction ft;
	/**
	 * Static, so each onCreateView rebinds them to the current view's bars; the inner listener
	 * classes reach them without a reference to this fragment.
	 */
	public static ProgressBar progress, progress_chrome, progress_web;
	public DatabaseHandler db;

	/**
	 * Static request fields shared by the form handler, the Volley parameter builder and the
	 * WebView post body; they keep their last values across fragment instances until reassigned.
	 */
	public static String ebs_name = "", ebs_phone = "", ebs_username = "",
			ebs_password = "", ebs_email = "", ebs_city = "Chandigarh",
			ebs_postalCode = "160009", ebs_ship_name = "", ebs_ship_phone = "",
			ebs_ship_city = "", ebs_ship_postal_code = "", uid = "",
			ebs_currency = "INR", ebs_page_id = "27", ebs_channel = "0",
			ebs_account_id = "YOUR_EBS_ACCOUNT_ID",
			ebs_return_url = "https://www.shop.example/ebs/ebsResponse/"
					+ "?DR={DR}",
			ebs_return_url_1 = "https://www.shop.example/ebs/ebsResponse/"
					+ "native_app", ebs_return_url_2 = "/?DR={DR}",
			ebs_mode = "LIVE", ebs_country = "IND", ebs_ship_country = "IND",
			ebs_state = "Chandigarh", ebs_ship_state = "Chandigarh",
			ebs_ship_email = "", rname_Pass = "", rmobile_Pass = "", usr = "",
			hash_key = "", device_field = "native_app",
			ApiKey = "YOUR_TD_API_KEY", reference_no = "", amount = "",
			secure_hash = "";
	public TextView errorText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.net_banking, container, false);
		
		// EbsParser hides the action bar while the payment page is shown, so each new form view
		// shows it again.
		getActivity().getActionBar().show();

		progress_chrome = (ProgressBar) rootView
				.findViewById(R.id.progress_horizontal);
		ebsName = (EditText) rootView.findViewById(R.id.ebs_name);
		ebsMobile = (EditText) rootView.findViewById(R.id.ebs_mobile);
		ebs_pay = (Button) rootView.findViewById(R.id.ebs_pay);

		// Must run after the three views above are bound, because enablePaymentForm touches
		// ebsName, ebsMobile and ebs_pay.
		enablePaymentForm();

		errorText = (TextView) rootView.findViewById(R.id.error);
		errorText.setTypeface(OpenSans_Bold);
		errorText.setVisibility(View.GONE);

		netLayout = (LinearLayout) rootView.findViewById(R.id.net_layout);

		db = new DatabaseHandler(getActivity());

		Drawable draw_big = getResources().getDrawable(R.drawable.loader);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
		progress.setProgressDrawable(draw_big);
		progress.setVisibility(View.GONE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.loader));

		// Defaults to an empty string when no session is stored, which still yields a return URL,
		// just with an empty path segment.
		uid = AppController.LoginPreferences.getString("session_id", "");

		progress_web = (ProgressBar) rootView
				.findViewById(R.id.progressBar_Browser);
		progress_web.setProgressDrawable(draw_big);
		progress_web.setVisibility(View.GONE);

		ebsName.setText("");
		ebsMobile.setText("");

		web_relative = (RelativeLayout) rootView.findViewById(R.id.relative_web);
		ebsWeb = (WebView) rootView.findViewById(R.id.ebs_webview);
		ebsWeb.getSettings().setJavaScriptEnabled(true);
		ebsWeb.getSettings().setLoadsImagesAutomatically(true);
		ebsWeb.getSettings().setDomStorageEnabled(true);
		ebsWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ebsWeb.setWebChromeClient(new MyChromeBrowser());

		// Keeps every navigation inside this WebView: links load in place, and returning true
		// stops the system from opening another app. Each loaded resource shows the big spinner
		// and each finished page hides it.
		ebsWeb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
				Log.e("url", "url - " + url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				progress.setVisibility(View.VISIBLE);
			}
		});

		ebs_password = AppController.LoginPreferences.getString("password", "");
		ebs_username = AppController.LoginPreferences.getString("username", "");

		// Computed here and again in EbsDalmedorParser, which rereads the login preferences at pay
		// time.
		hash_key = AppController
				.md5Java(ebs_username + ebs_password + ApiKey);

		// Starts cleared; EbsParser sets it once the payment page is on screen.
		MainActivity.NetBankingBackNavigation = false;

		int count = db.getAddressCount();

		// With no stored address, rname_Pass and rmobile_Pass keep whatever the static fields last
		// held, which is an empty string on first use.
		if (count != 0) {
			List<AddressGetterEntry> data = db.getAllAddresses();

			// the last stored address pre-fills the form
			int i = 0;
			for (AddressGetterEntry cart : data) {
				Log.e("NAME", "N - " + cart.getReceiverName());
				i++;
				if (i == count) {
					rname_Pass = cart.getReceiverName();
					rmobile_Pass = cart.getMobile();
				}
			}
		}

		ebsName.setText(rname_Pass);
		ebsMobile.setText(rmobile_Pass);

		// For example, uid "abc" gives the native_app base followed by "/abc/?DR={DR}"; an empty
		// uid gives "native_app//?DR={DR}".
		ebs_return_url = ebs_return_url_1 + "/" + uid + ebs_return_url_2;

		ebs_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ebs_name = ebsName.getText().toString();
				ebs_phone = ebsMobile.getText().toString();

				// Only empty text is rejected; a name of just spaces passes.
				if (ebs_name.equals("") || ebs_phone.equals("")) {
					Toast.makeText(getActivity(), "All fields are required",
							Toast.LENGTH_SHORT).show();
				} else {
					// Adds the entered pair to the same address table the pre-fill loop reads,
					// before the request is sent.
					db.addAddressGetter(new AddressGetterEntry(ebs_name, "", "",
							ebs_phone, false));
					EbsDalmedorParser();					
				}
			}
		});

		rootView.setFocusableInTouchMode(true);
		// Returning false leaves the back key unconsumed, so the activity still handles it; this
		// listener only logs it.
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					Log.e("BACK", "BACK PRESSED");

				}
				return false;
			}
		});

		return rootView;
	}

	/**
	 * Posts a shorter body straight to the WebView, without reference_no, amount or secure_hash.
	 * Name and phone come from the static fields, so they must already be set. It also records
	 * whether the fields still match the pre-filled values.
	 */
	public void NewEbsParser() {
		ebsWeb.setVisibility(View.VISIBLE);

		// addressCheck is true only when both fields still equal the pre-filled name and mobile,
		// i.e. the user kept the stored address.
		if (ebsName.getText().toString().equals(rname_Pass)
				&& ebsMobile.getText().toString().equals(rmobile_Pass)) {
			AppController.AddressGetterEditor.putBoolean("addressCheck", true);
			AppController.AddressGetterEditor.commit();
		} else {
			AppController.AddressGetterEditor.putBoolean("addressCheck", false);
			AppController.AddressGetterEditor.commit();
		}
		String url = "name=" + ebs_name + "&phone=" + ebs_phone + "&city="
				+ ebs_city + "&postal_code=" + ebs_postalCode + "&usr="
				+ ebs_username + "&email=" + ebs_username + "&hash_key="
				+ hash_key + "&device_field=" + device_field + "&TDApiKey="
				+ ApiKey;

		ebsWeb.postUrl("https://www.shop.example/epay/process",
				EncodingUtils.getBytes(url, "BASE64"));

		progress_web.setVisibility(View.GONE);
	}

	/**
	 * Called after onClick has stored ebs_name and ebs_phone. It locks the form so pay cannot be
	 * pressed again while the request is pending; the TDerror path re-enables it through
	 * enablePaymentForm.
	 */
	public void EbsDalmedorParser() {
		ebsName.setFocusable(false);
		ebsName.setFocusableInTouchMode(false);
		ebsName.setEnabled(false);

		ebsMobile.setFocusable(false);
		ebsMobile.setFocusableInTouchMode(false);
		ebsMobile.setEnabled(false);

		ebs_pay.setClickable(false);

		ebsWeb.setVisibility(View.GONE);

		netLayout.setFocusable(false);
		netLayout.setFocusableInTouchMode(false);

		if (ebsName.getText().toString().equals(rname_Pass)
				&& ebsMobile.getText().toString().equals(rmobile_Pass)) {
			AppController.AddressGetterEditor.putBoolean("addressCheck", true);
			AppController.AddressGetterEditor.commit();
		} else {
			AppController.AddressGetterEditor.putBoolean("addressCheck", false);
			AppController.AddressGetterEditor.commit();
		}

		progress.setVisibility(View.VISIBLE);

		ebs_password = AppController.LoginPreferences.getString("password", "");
		ebs_username = AppController.LoginPreferences.getString("username", "");
		// The login username doubles as the billing and shipping email.
		ebs_email = ebs_username;

		hash_key = AppController
				.md5Java(ebs_username + ebs_password + ApiKey);

		// Shipping details mirror the billing ones; the city and postal code are the fixed
		// defaults, not user input.
		ebs_ship_name = ebs_name;
		ebs_ship_phone = ebs_phone;
		ebs_ship_city = ebs_city;
		ebs_ship_postal_code = ebs_postalCode;
		ebs_ship_email = ebs_username;

		Log.e("Email", "email - " + ebs_ship_email);

		Log.e("first return", "" + ebs_return_url);
		Log.e("name", ebs_name);
		Log.e("phone", ebs_phone);
		Log.e("city", ebs_city);
		Log.e("postal_code", ebs_postalCode);
		Log.e("email", ebs_username);
		Log.e("ship_name", ebs_ship_name);
		Log.e("ship_phone", ebs_ship_phone);
		Log.e("ship_city", ebs_ship_city);
		Log.e("ship_postal_code", ebs_ship_postal_code);
		Log.e("currency", ebs_currency);
		Log.e("page_id", ebs_page_id);
		Log.e("channel", ebs_channel);
		Log.e("account_id", ebs_account_id);
		Log.e("return_url", ebs_return_url);
		Log.e("mode", ebs_mode);
		Log.e("country", ebs_country);
		Log.e("ship_country", ebs_ship_country);
		Log.e("state", ebs_state);
		Log.e("ship_state", ebs_ship_state);
		Log.e("ship_email", ebs_ship_email);
		Log.e("usr", ebs_username);
		Log.e("device_field", device_field);

		String URLEbsTest = "https://www.shop.example/ebs/pay";
		Log.e("URL ", "URL - https://secure.ebs.in/pg/ma/payment/request");
		Log.e("Return url", "return url - " + ebs_return_url);

		// Volley calls getParams when it builds the body, so the map reflects the static fields at
		// send time, not at construction.
		StringRequest strReqCount = new StringRequest(Request.Method.POST,
				URLEbsTest, StringReqSuccessListenerCoupon(),
				myStringReqErrorListenerCoupon()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Log.e("params", "getParams is called");
				Map<String, String> params = new HashMap<String, String>();

				params.put("name", ebs_name);
				params.put("phone", ebs_phone);
				params.put("city", ebs_city);
				params.put("postal_code", ebs_postalCode);
				params.put("email", ebs_username);
				params.put("ship_name", ebs_ship_name);
				params.put("ship_phone", ebs_ship_phone);
				params.put("ship_city", ebs_ship_city);
				params.put("ship_postal_code", ebs_ship_postal_code);
				params.put("currency", ebs_currency);
				params.put("page_id", ebs_page_id);
				params.put("channel", ebs_channel);
				params.put("account_id", ebs_account_id);
				params.put("return_url", ebs_return_url);
				params.put("mode", ebs_mode);
				params.put("country", ebs_country);
				params.put("ship_country", ebs_ship_country);
				params.put("state", ebs_state);
				params.put("ship_state", ebs_ship_state);
				params.put("ship_email", ebs_ship_email);
				params.put("usr", ebs_username);
				params.put("hash_key", hash_key);
				// Same literal as device_field.
				params.put("device_field", "native_app");
				params.put("TDApiKey", ApiKey);

				return params;
			}
		};

		// A 40-second timeout with zero retries and backoff multiplier 1.0, so the order request
		// is never sent a second time by Volley.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0f));
		RequestManager.getRequestQueue().add(strReqCount);
	}

	/**
	 * Handles the order reply: a TDsuccess string means the order was created; otherwise the reply
	 * is reread for TDerror.
	 */
	private Response.Listener<String> StringReqSuccessListenerCoupon() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.e("COUPON", "EBS - " + response.toString());

				try {
					JSONObject json = new JSONObject(response);

					// A missing TDsuccess key throws JSONException and moves control to the error
					// branch below.
					String splits = json.getString("TDsuccess");

					// reference_no|amount|secure_hash
					String[] split = splits.split("[|]");
					errorText.setVisibility(View.GONE);

					if (split.length > 0) {
						reference_no = split[0];
						amount = split[1];
						secure_hash = split[2];
					}

					Log.e("refer", "refer - " + reference_no);
					Log.e("amount", "amount - " + amount);
					Log.e("secure", "secure - " + secure_hash);

					// Marks the payment as done and zeroes both the on-screen cart badge and the
					// persisted cart count before the payment page opens.
					PaymentOptions.PAYMENT_SUCCESS = true;
					MainActivity.cart_count.setText("0");

					AppController.CartCountEditor.putString("cartItems", "0");
					AppController.CartCountEditor.commit();

					// EbsParser needs the three values just parsed, so it must come after them.
					EbsParser();
				} catch (JSONException e) {
					Log.e("EBS EX", "" + e);
					// Reparses the same reply; if it is not JSON or has no TDerror, only a stack
					// trace is printed and the error text stays hidden.
					try {
						JSONObject json = new JSONObject(response);
						String error = json.getString("TDerror");
						errorText.setVisibility(View.VISIBLE);
						errorText.setText(error);
					} catch (JSONException f) {
						f.printStackTrace();
					}

					// Unlocks the form so the user can correct the details and pay again.
					enablePaymentForm();

					e.printStackTrace();
				}
				// Reached on both the success and the error branch, so the spinner is always
				// hidden once a reply is handled.
				progress.setVisibility(View.GONE);
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListenerCoupon() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VOLLEY CART", error.toString());
				showErrorDialog();
			}
		};
	}

	private void showErrorDialog() {
	}

	private void enablePaymentForm() {
		ebsName.setFocusable(true);
		ebsName.setFocusableInTouchMode(true);
		ebsName.setEnabled(true);

		ebsMobile.setFocusable(true);
		ebsMobile.setFocusableInTouchMode(true);
		ebsMobile.setEnabled(true);

		ebs_pay.setClickable(true);
	}

	/**
	 * URL-encodes as UTF-8; if that charset is not supported it returns the input unchanged. For
	 * example, "A&B" becomes "A%26B", so it cannot split the form body.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Shows the payment page: it raises the back-navigation flag, swaps the action bar for the
	 * WebView and posts the full form, including the reference, amount and hash.
	 */
	public void EbsParser() {
		progress.setVisibility(View.VISIBLE);
		MainActivity.NetBankingBackNavigation = true;

		Log.e("Return url", "return url (2) - " + ebs_return_url);

		ebsWeb.setVisibility(View.VISIBLE);
		getActivity().getActionBar().hide();

		// User-typed and login-derived values pass through enc; fixed constants, hash_key and the
		// parsed reply values are inserted as they stand.
		String postData = "name=" + enc(ebs_name) + "&phone=" + enc(ebs_phone) + "&city="
				+ ebs_city + "&postal_code=" + ebs_postalCode + "&email="
				+ enc(ebs_username) + "&ship_name=" + enc(ebs_ship_name) + "&ship_phone="
				+ enc(ebs_ship_phone) + "&ship_city=" + ebs_ship_city
				+ "&ship_postal_code=" + ebs_ship_postal_code + "&currency="
				+ ebs_currency + "&page_id=" + ebs_page_id + "&channel="
				+ ebs_channel + "&account_id=" + ebs_account_id
				+ "&return_url=" + ebs_return_url + "&mode=" + ebs_mode
				+ "&country=" + ebs_country + "&ship_country="
				+ ebs_ship_country + "&state=" + ebs_state + "&ship_state="
				+ ebs_ship_state + "&ship_email=" + enc(ebs_ship_email) + "&usr="
				+ enc(ebs_username) + "&hash_key=" + hash_key + "&device_field="
				+ device_field + "&TDApiKey=" + ApiKey + "&reference_no="
				+ reference_no + "&amount=" + amount + "&secure_hash="
				+ secure_hash + "&description=deal vouchers by "
				+ enc(ebs_username) + "&address=Chandigarh&ship_address=Chandigarh";

		Log.e("name", ebs_name);
		Log.e("phone", ebs_phone);
		Log.e("city", ebs_city);
		Log.e("postal_code", ebs_postalCode);
		Log.e("email", ebs_username);
		Log.e("ship_name", ebs_ship_name);
		Log.e("ship_phone", ebs_ship_phone);
		Log.e("ship_city", ebs_ship_city);
		Log.e("ship_postal_code", ebs_ship_postal_code);
		Log.e("currency", ebs_currency);
		Log.e("page_id", ebs_page_id);
		Log.e("channel", ebs_channel);
		Log.e("account_id", ebs_account_id);
		Log.e("return_url", ebs_return_url);
		Log.e("mode", ebs_mode);
		Log.e("country", ebs_country);
		Log.e("ship_country", ebs_ship_country);
		Log.e("state", ebs_state);
		Log.e("ship_state", ebs_ship_state);
		Log.e("ship_email", ebs_ship_email);
		Log.e("usr", ebs_username);
		Log.e("device_field", device_field);
		Log.e("reference_no", reference_no);
		Log.e("amount", amount);
		Log.e("secure_hash", secure_hash);
		Log.e("description", "deal vouchers by " + ebs_username);

		ebsWeb.postUrl("https://www.shop.example/epay/process",
				EncodingUtils.getBytes(postData, "BASE64"));

		ebsWeb.setVisibility(View.VISIBLE);
		progress_web.setVisibility(View.GONE);
	}

	/**
	 * Renders a Volley reply as HTML inside the WebView, using UTF-8.
	 */
	private Response.Listener<String> StringReqSuccessListenerEbs() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("COUPON", "EBS - " + response.toString());

				ebsWeb.loadData(response, "text/html", "utf-8");

			}
		};
	}

	private Response.ErrorListener myStringReqErrorListenerEbs() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VOLLEY CART", error.toString());
				showErrorDialog();
			}
		};
	}

	/**
	 * A WebViewClient variant that, besides loading links in place, logs load errors and
	 * resources.
	 */
	public class MyBrowser extends WebViewClient {

		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {

			view.loadUrl(url);
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			Log.e("ERROR", "err - " + description);
			Log.e("failURL", "failURL - " + failingUrl);
			Log.e("error code", "error code - " + errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

			Log.e("load url", "load url - " + url);
		}

		/**
		 * Once a page under the return-URL base finishes, the back-navigation flag is cleared
		 * again.
		 */
		public void onPageFinished(WebView view, String url) {
			progress_web.setVisibility(View.GONE);

			if (url.startsWith(ebs_return_url_1)) {
				MainActivity.NetBankingBackNavigation = false;

				Log.e("starts", "starts with");
			}

			Log.e("finish url", "finish url - " + url);
			Log.e("return url", "return url - " + ebs_return_url);

		}
	}

	/**
	 * Forwards the page's load progress, 0 to 100, to the shared big progress bar.
	 */
	public class MyChromeBrowser extends WebChromeClient {
		public void onProgressChanged(WebView view, int progres) {
			progress.setProgress(progres);
			super.onProgressChanged(view, progres);
		}
	}

	class MyJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String html) {
			Log.e("HTML", "html -" + html);
		}
	}

}
