package com.dalmedor.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity form of the forgot-password screen; same request and reply handling as
 * ForgotPasswordFragment, with added logging.
 */
public class ForgotPassword_Activity extends SherlockActivity implements
		ConstantVariables {

	public static MyCart_Fragment cart_count;
	public static String loginURL = "login";
	public static String ApiKey = "YOUR_API_KEY";
	public static String Username = "", Password = "";
	public static EditText usernameEdt, passwordEdt, emailAddress, mobile,
			password, confirm_password;
	public static Button loginBtn, register, logoutBtn;
	static FragmentManager manager;
	static FragmentTransaction ft;
	static Context context;
	EditText forgotPasswordEdt;
	public Intent intent;
	Button sendEmail;
	LinearLayout topLayout;
	public static String emailText, mobileText, confirmPasswordText,
			passwordText;
	TextView success;
	String suc1 = "";
	Tracker tracker;

	public static ProgressDialog progressDialog;

	/**
	 * Static, so the bar from the most recently created instance is the one shown and hidden.
	 */
	public static ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);

		// The screen name is set before the hit so the view is recorded as "Forgot Password".
		tracker = ((AppController) getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		tracker.setScreenName("Forgot Password");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		topLayout = (LinearLayout) findViewById(R.id.part_1);

		topLayout.setVisibility(View.VISIBLE);

		Drawable draw = getResources().getDrawable(R.drawable.loader);

		progress = (ProgressBar) findViewById(R.id.progressBar_new_Big);

		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);

		forgotPasswordEdt = (EditText) findViewById(R.id.forgotEdt);

		// Starts empty so the send button's empty check applies until the user types.
		forgotPasswordEdt.setText("");

		sendEmail = (Button) findViewById(R.id.send_email);

		sendEmail.setVisibility(View.VISIBLE);

		success = (TextView) findViewById(R.id.success);

		success.setVisibility(View.GONE);

		success.setTypeface(OpenSans_Regular);
		sendEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (forgotPasswordEdt.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(),
							"Email is required", Toast.LENGTH_SHORT).show();
				} else {
					JSONForgotPassword();
				}
			}
		});

		// The application context is kept in the static field, so it does not hold this activity.
		context = getApplicationContext();
	}

	public void JSONForgotPassword() {

		progress.setVisibility(View.VISIBLE);

		StringRequest strReqCount = new StringRequest(
				Request.Method.POST,
				"https://www.shop.example/dealapi/forgotpassword",
				StringReqSuccessListenerFb(), myStringReqErrorListenerFb()) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				// Volley calls getParams when building the POST body, so the email is read at send
				// time, not when the request is built.
				Log.e("params", "getParams is called");
				params.put("TDApiKey", ApiKey);
				params.put("email", ""
						+ forgotPasswordEdt.getText().toString());

				return params;
			};

		};

		// Up to two attempts of 40 seconds each before the error listener runs.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
				1,
				1.0f));
		RequestManager.getRequestQueue().add(strReqCount);

	}

	private Response.Listener<String> StringReqSuccessListenerFb() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Log.e("FORGOT", response.toString());

				try {

					JSONObject login = new JSONObject(response);

					// Success only when TDsuccess is present; otherwise the catch looks for
					// TDerror.
					suc1 = login.getString("TDsuccess");

					forgotPasswordEdt.setText("");
					sendEmail.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					success.setVisibility(View.VISIBLE);
					success.setText(suc1);

				} catch (JSONException e1) {

					Log.e("err", "" + e1.toString());
					e1.printStackTrace();

					// Second parse of the same reply; a reply without TDerror is only logged.
					try {
						JSONObject login = new JSONObject(response);
						suc1 = login.getString("TDerror");

						Toast.makeText(getApplicationContext(), suc1,
								Toast.LENGTH_LONG).show();
						Log.e("err", suc1);
					} catch (JSONException e3) {
						Log.e("e", e3.toString());
					}

				}

				// Hides the bar after every reply, whichever branch ran.
				progress.setVisibility(View.GONE);
			}
		};
	}

	/*
	 * Called when Server Sends nothing as Output or no Connection or any Error
	 * created.
	 */
	private Response.ErrorListener myStringReqErrorListenerFb() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VOLLEY", "" + error.toString());
				progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),
						"Request failed, please try again", Toast.LENGTH_LONG)
						.show();

			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
