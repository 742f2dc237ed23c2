/*
 * Shows a single online deal and lets the user activate it. Deal data lives in public static
 * fields. A caller either fills them and the fragment shows them at once, or sets
 * notification_check and IdPass so that JSONOnlineDeal fetches the deal and writes it into the
 * same fields. The activate button logs the click through JSONOnlineSaveLogs, using custId and id.
 * If there is a coupon code it copies it to the clipboard, then opens trackingURL with an
 * ACTION_VIEW intent. Both network calls go through the shared Volley queue with a 40-second
 * timeout and share one error listener.
 */
package com.dalmedor.main;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOffer_ViewDeal extends Fragment implements ConstantVariables
{
	/**
	 * These statics are shared across instances and outlive the fragment, so values from the
	 * previous deal stay until init or a new fetch overwrites them.
	 */
	public static String id = "";
	public static String title = "";
	public static String description = "";
	public static String couponCode = "";
	public static String trackingURL = "";
	public static String logo = "";
	public static String company = "";
	public static String merchant_id = "";
	/**
	 * Deal identifier used only to build the details URL in JSONOnlineDeal.
	 */
	public static String IdPass = "";

	/**
	 * When true, the fragment ignores the preset fields and fetches the deal from the server
	 * instead.
	 */
	public static boolean notification_check = false;

	TextView company_txt, description_txt, couponCode_txt, dealType_txt;
	Button activate;
	public static ProgressBar progress;
	public String custId;
	public static String SCREEN = "";

	LinearLayout.LayoutParams params;
	View rootView;
	AppUtils utils;
	public Tracker tracker;
	public LinearLayout main_top;
	public NetworkImageView logo_viewDeal;
	public LayoutInflater inflater_new;
	public Toast custom_toast;
	FloatingActionButton likeFab, visitStoreFab;

	FragmentTransaction ft;
	int totalSearchCount = 0;
	public int orgWidth = 0;

	/**
	 * Clears the deal fields, but leaves IdPass, notification_check and SCREEN unchanged.
	 */
	public void init()
	{
		id = "";
		title = "";
		description = "";
		couponCode = "";
		trackingURL = "";
		logo = "";
		company = "";
		merchant_id = "";
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		utils = new AppUtils(getActivity());
		// When opened from a notification, company is filled only after JSONOnlineDeal responds,
		// so the name is cleared here and set again once the deal arrives.
		MainActivity.OnlineWebview_MerchantName = notification_check ? "" : company;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// The analytics screen name is "Online Offer - " followed by SCREEN, so an empty SCREEN
		// gives "Online Offer - ".
		tracker.set("&cd", "Online Offer - " + SCREEN);
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.online_offer_view_deal, container,
				false);

		likeFab = (FloatingActionButton) rootView.findViewById(R.id.add_to_fav);
		visitStoreFab = (FloatingActionButton) rootView
				.findViewById(R.id.visit);

		inflater_new = getActivity().getLayoutInflater();
		// The toast layout is inflated once here and reused by every click of the activate button.
		View layout = inflater_new.inflate(R.layout.custom_toast,
				(ViewGroup) getActivity().findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText("Coupon Code Copied!");

		custom_toast = new Toast(getActivity());

		// Places the toast 100 pixels below the top of the screen.
		custom_toast.setGravity(Gravity.TOP, 0, 100);
		custom_toast.setDuration(Toast.LENGTH_LONG);
		custom_toast.setView(layout);

		orgWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
		progress.setVisibility(View.GONE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.loader));

		main_top = (LinearLayout) rootView.findViewById(R.id.main);
		main_top.setVisibility(View.GONE);

		// Session id from login preferences; it is an empty string when absent, and it becomes the
		// first path segment of the log URL.
		custId = AppController.LoginPreferences.getString("session_id", "");

		company_txt = (TextView) rootView.findViewById(R.id.company);
		description_txt = (TextView) rootView.findViewById(R.id.description);
		couponCode_txt = (TextView) rootView.findViewById(R.id.couponCode_txt);
		dealType_txt = (TextView) rootView.findViewById(R.id.deal_type);
		couponCode_txt.setVisibility(View.GONE);

		company_txt.setTextSize(16);
		company_txt.setTypeface(OpenSans_Bold);

		dealType_txt.setTypeface(OpenSans_Regular);
		description_txt.setTypeface(OpenSans_Regular);

		logo_viewDeal = (NetworkImageView) rootView
				.findViewById(R.id.logo_viewdeal);

		// The logo is 70% of the screen width, so a 1080-pixel screen gives 756 pixels, and the
		// height is fixed at 208 pixels by the params below.
		double new_width = orgWidth * 0.7;

		double new_height = new_width * 0.482 ;

		params = new LinearLayout.LayoutParams((int) new_width, 208);
		params.setMargins(0, 25, 0, 20);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		logo_viewDeal.setLayoutParams(params);

		activate = (Button) rootView.findViewById(R.id.activate_deal);
		activate.setVisibility(View.VISIBLE);
		activate.setTextSize(15);

		activate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// With a code, the click logs the activation, copies the code and shows the toast
				// before opening the link; without one it only logs and opens the link.
				if (!couponCode.equals("") && !couponCode.equals(null))
				{
					
					v.setVisibility(View.VISIBLE);
					couponCode_txt.setVisibility(View.GONE);
					couponCode_txt
							.setText("COUPON CODE: " + couponCode);

					JSONOnlineSaveLogs();

					// Below API 11 only the older android.text clipboard exists; from API 11 the
					// content clipboard with ClipData is used.
					if (android.os.Build.VERSION.SDK_INT < 11)
					{
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
								.getSystemService(getActivity().CLIPBOARD_SERVICE);
						clipboard.setText(""
								+ couponCode);
					}
					else
					{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
								.getSystemService(getActivity().CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(
								"coupon code", ""
										+ couponCode);
						clipboard.setPrimaryClip(clip);
					}

					custom_toast.show();
					// These statics are written for the web-view activity, but the intent below
					// opens trackingURL with ACTION_VIEW, which the system routes to any app able
					// to handle that address.
					OnlineOffer_WebivewActivity.url_new = ""
							+ trackingURL;
					OnlineOffer_WebivewActivity.merchant_name = ""
							+ company;
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("" + trackingURL));
					getActivity().startActivity(i);

				}
				else
				{
					v.setVisibility(View.VISIBLE);

					JSONOnlineSaveLogs();

					OnlineOffer_WebivewActivity.url_new = ""
							+ trackingURL;
					OnlineOffer_WebivewActivity.merchant_name = ""
							+ company;
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("" + trackingURL));
					getActivity().startActivity(i);
				}
			}
		});

		// From a notification the content stays hidden until the fetch responds; otherwise the
		// preset fields are shown straight away.
		if (notification_check)
		{

			main_top.setVisibility(View.GONE);
			JSONOnlineDeal();

		} else {

			main_top.setVisibility(View.VISIBLE);

			company_txt.setText(company);
			description_txt.setText(description);

			// A non-empty code marks the deal as a coupon in green; otherwise it is labelled a
			// plain deal in orange.
			if (!couponCode.equals("") && !couponCode.equals(null)) {
				dealType_txt.setText("Coupon");
				activate.setText("COPY COUPON CODE & ACTIVATE DEAL");
				dealType_txt.setBackgroundColor(Color.rgb(26, 188, 156));

			} else {
				activate.setText("ACTIVATE DEAL");
				dealType_txt.setBackgroundColor(Color.rgb(230, 126, 34));
				dealType_txt.setText("Deal");

			}

			// Here logo is used as a full image URL, whereas the success listener joins the
			// fetched value onto a fixed image host.
			if (logo != null) {
				
				logo_viewDeal.setLayoutParams(params);
				logo_viewDeal.setImageUrl(logo, ImageCacheManager
						.getInstance().getImageLoader());

			}

		}

		return rootView;

	}

	

	
	public void JSONOnlineDeal()
	{
		// The spinner is hidden again by both the success and the error listener.
		progress.setVisibility(View.VISIBLE);

		StringRequest strReqCount = new StringRequest(Request.Method.GET,
				"https://www.offers.example/onlineCoupons/" +"getofferdetails/"+ IdPass,

				StringReqSuccessListener(), myStringReqErrorListener()) {

		};

		// 40000 ms socket timeout, with Volley's default retry count and backoff multiplier.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestManager.getRequestQueue().add(strReqCount);

	}

	private Response.Listener<String> StringReqSuccessListener()
	{

		return new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{

				try
				{

					// The response must be a JSON array, and only its first element is read; an
					// empty array leaves every field unchanged. If a key is missing, getString
					// throws, so fields assigned before it keep their new values and later ones
					// keep their old ones.
					JSONArray arr = new JSONArray(response);


					if(arr.length()>0)
					{

						JSONObject obj =arr.getJSONObject(0);

						id = obj.getString("id");
						title = obj.getString("title");
						description = obj.getString("description");
						couponCode = obj.getString("couponCode");
						trackingURL = obj.getString("trackingUrl");
						company = obj.getString("company");
						logo = obj.getString("logo");
						merchant_id = obj.getString("onlineMerchantId");
						// Completes what onCreate left empty for notification launches, now that
						// the company name is known.
						MainActivity.OnlineWebview_MerchantName=company;

						company_txt.setText(company);
						description_txt.setText(description);

						if (!couponCode.equals("")
								&& !couponCode.equals(null)) {
							dealType_txt.setText("Coupon");
							activate.setText("COPY COUPON CODE & ACTIVATE DEAL");
							dealType_txt.setBackgroundColor(Color.rgb(26, 188,
									156));
						} else {
							activate.setText("ACTIVATE DEAL");
							dealType_txt.setBackgroundColor(Color.rgb(230,
									126, 34));
							dealType_txt.setText("Deal");
						}

						if (logo != null)
						{

							logo_viewDeal.setLayoutParams(params);
							logo_viewDeal.setImageUrl( "https://cdn.offers.example/" + logo,
									ImageCacheManager.getInstance().getImageLoader());

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after the try/catch, so the content is revealed on success, on an empty
				// array and on a parse failure alike.
				progress.setVisibility(View.GONE);
				main_top.setVisibility(View.VISIBLE);

			}

		};

	}

	/**
	 * Shared by both requests. It prints the error and hides the spinner; a failed fetch while
	 * the content is hidden also shows a message.
	 */
	private Response.ErrorListener myStringReqErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				error.printStackTrace();
				progress.setVisibility(View.GONE);
				// Only the details fetch fails while the content is hidden; getActivity() is
				// checked because the fragment may be detached by the time Volley calls back.
				if (main_top.getVisibility() != View.VISIBLE && getActivity() != null) {
					Toast.makeText(getActivity(), "Unable to load the deal. Please try again.",
							Toast.LENGTH_LONG).show();
				}

			}
		};

	}

	public void JSONOnlineSaveLogs()
	{

		// Logs the activation as customer id then deal id; an empty custId produces an empty path
		// segment.
		StringRequest strReqCount = new StringRequest(Request.Method.GET,
				"https://www.offers.example/onlineCoupons/" + "addcampaignlogs/" + custId +"/"+id,

				StringReqSuccessListenerLogs(), myStringReqErrorListener()) {

		};

		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		RequestManager.getRequestQueue().add(strReqCount);
	}

	private Response.Listener<String> StringReqSuccessListenerLogs() {

		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				

				// The response body is ignored; it only hides the spinner, which this request
				// never showed itself.
				progress.setVisibility(View.GONE);

			}

		};

	}

}
