/*
 * Registration screen with analytics. It sends a screen view in onCreate and keeps the application
 * context in a static field for toasts. The click handler copies the four fields into static
 * strings, checks them, and calls JSONRegisterParser, which queues a Volley POST built from those
 * strings. On success the returned credentials go to AppController.LoginEditor and MainActivity is
 * started; failures show a toast. The spinner and context are static so the static error listener
 * can reach them.
 */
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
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

public class Register_Activity extends SherlockActivity implements ConstantVariables{

	public static String loginURL = "login";
	/**
	 * Sent as the TDApiKey POST parameter of each registration request.
	 */
	public static String ApiKey = "YOUR_API_KEY";

	public static Button loginBtn, logoutBtn,
	register;

	public static String Username = "";

	public static String Password = "";

	public static ProgressDialog progressDialog;

	public static EditText emailAddress,password,
	confirm_password,mobile;

	public static EditText passwordEdt, usernameEdt;

	static FragmentTransaction ft;

	static FragmentManager manager;

	public static MyCart_Fragment cart_count;
	public Intent intent;

	/**
	 * Static so the static error listener can hide it; it refers to the spinner of the most
	 * recently created instance.
	 */
	public static ProgressBar progress;

	public static String suc = "";

	Tracker tracker;

	/**
	 * Filled on each Register click and read later by getParams when Volley builds the body.
	 */
	public static String emailText, passwordText, confirmPasswordText, mobileText;

	/**
	 * Application context saved in onCreate; both listeners toast through it, so they depend on
	 * onCreate having run.
	 */
	static Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_form);
		Log.e("activity", "register activity");



		// Runs on every onCreate, so each recreation of the activity, such as a rotation, sends
		// another screen-view hit.
		tracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);

		// Set screen name.
		tracker.setScreenName("Register Activity");

		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());

		

		// Started by the success listener once registration succeeds.
		intent=new Intent(this, MainActivity.class);
		context=this.getApplicationContext();
		emailAddress = (EditText) findViewById(R.id.email_address);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		mobile = (EditText) findViewById(R.id.mobile_number);
		register = (Button) findViewById(R.id.register);




		Drawable draw = getResources().getDrawable(R.drawable.loader);
		progress = (ProgressBar) findViewById(R.id.progressBar_new_Big);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);


		// Click event on Register button

		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				emailText = emailAddress.getText().toString();
				passwordText = password.getText().toString();
				confirmPasswordText = confirm_password.getText().toString();
				mobileText = mobile.getText().toString();



				// Email, password and confirmation must be non-empty; an empty mobile is caught by
				// the length test instead.
				if ((!emailAddress.getText().toString().equals("")) && (!password.getText().toString().equals("")) && (!confirm_password.getText().toString().equals(""))) {


					// Any 10 characters pass, letters included; "98765" fails with length 5.
					if (mobile.getText().toString().length() != 10) {

						Toast toast = Toast.makeText(
								getApplicationContext(),
								"The Mobile field must be 10 characters in length",
								Toast.LENGTH_SHORT);
						toast.show();
					} else {





						// Case-sensitive exact match between the two password fields.
						if (!passwordText.equals(confirmPasswordText)) {
							Toast toast = Toast.makeText(getApplicationContext(),
									"Passwords do not match",
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							JSONRegisterParser();


						}
					}
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Email/Password cannot be empty",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	/**
	 * Shows the spinner and queues the request; it does not wait, and the result comes through the
	 * listeners.
	 */
	public synchronized void JSONRegisterParser() {

		progress.setVisibility(View.VISIBLE);


		StringRequest strReq = new StringRequest(Method.POST,
				"https://www.shop.example/api/register", StringReqSuccessListener(), myStringReqErrorListener()) {
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String,String>();
				Log.e("params","getParams is called");
				// the POST parameters:
				params.put("TDApiKey", ApiKey);
				params.put("regEmail", emailText);
				params.put("regPasswd",passwordText );
				params.put("CnfregPasswd",confirmPasswordText);
				params.put("mobile", mobileText);

				return params;
			}
		};


		// 40 s for the first attempt; with Volley's default single retry and multiplier 1, the
		// retry gets 80 s.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		));

		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReq);
	}


	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Log.e("login", "response received, length " + response.length());
				try {

					{
						// A reply without usrDetails, usrName or usrPasswd throws JSONException
						// and falls to the error-message path.
						JSONObject jsonObject = new JSONObject(response);
						JSONObject usrDetails_object = jsonObject.getJSONObject("usrDetails");
						Log.e("REG", "REG - user details received");

						String username_user = usrDetails_object.getString("usrName");
						String password_user = usrDetails_object.getString("usrPasswd");

						AppController.LoginEditor.putString(
								"username", username_user);
						AppController.LoginEditor.putString(
								"password", password_user);
						AppController.LoginEditor.putBoolean("loginCheck", true);



						// Synchronous write, so the saved login is in place before MainActivity
						// starts.
						AppController.LoginEditor.commit();
						Toast.makeText(context, "Registration Successfull", Toast.LENGTH_SHORT).show();

						progress.setVisibility(View.GONE);
						// Starts MainActivity without finishing this one, so Back from there
						// returns to this form.
						startActivity(intent);


					}

				}
				catch (JSONException e1){
					// Shows the server's TDerror text if present; otherwise "Registration failed".
					try {
						JSONObject pans = new JSONObject(response);
						String error_messgae = pans.getString("TDerror");

						Toast.makeText(context, error_messgae + "", Toast.LENGTH_SHORT).show();
						progress.setVisibility(View.GONE);
					}
					catch (JSONException e) {
						Toast.makeText(context, "Registration failed", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					e1.printStackTrace();
					Log.e("EXCEP",""+ e1);
				}

				// Hides the spinner after every outcome.
				progress.setVisibility(View.GONE);

			}

		};
	}


	/**
	 * Static and context-free; uses the static context and spinner for feedback on network errors
	 * and timeouts.
	 */
	private static Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("errororor", error.toString());
				progress.setVisibility(View.GONE);
				Toast.makeText(context, "Registration failed", Toast.LENGTH_SHORT).show();


			}
		};
	}

	/**
	 * Only defers to the superclass; the screen view is sent once from onCreate.
	 */
	@Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }



	}
