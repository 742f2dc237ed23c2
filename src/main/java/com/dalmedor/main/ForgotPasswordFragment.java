package com.dalmedor.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot-password fragment; posts the entered email and shows the server's success text or error
 * message.
 */
public class ForgotPasswordFragment extends SherlockFragment implements ConstantVariables {

	public static String ApiKey = "YOUR_API_KEY";
	public Context context;
	public View rootView;

	EditText forgotPasswordEdt;

	FragmentTransaction ft;

	Button sendEmail;

	LinearLayout topLayout;

	ProgressDialog pd;

	ProgressBar progress;

	TextView success;
	String suc1 = "";
	public Tracker tracker;
	public static String SCREEN_NAME = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = EasyTracker.getInstance(getActivity());
		context = getActivity();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "Forgot Password");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder
				.createEvent("Forgot Password", "Forgot Password",
						"Forgot Password", null).build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shown first, then hidden again on the very first login, so the bar always follows
		// AppController.VERY_FIRST_LOGIN.
		getActivity().getActionBar().show();
		// The view is inflated once and kept; on later calls it is detached from its old parent
		// before being returned, since a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.forgot_password, container,
					false);

			forgotPasswordEdt = (EditText) rootView.findViewById(R.id.forgotEdt);

			if (AppController.VERY_FIRST_LOGIN)
				getActivity().getActionBar().hide();
			else
				getActivity().getActionBar().show();
			topLayout = (LinearLayout) rootView.findViewById(R.id.part_1);

			topLayout.setVisibility(View.VISIBLE);

			Drawable draw = getResources().getDrawable(R.drawable.loader);

			progress = (ProgressBar) rootView
					.findViewById(R.id.progressBar_new_Big);

			progress.setProgressDrawable(draw);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources()
					.getDrawable(R.drawable.loader));

			sendEmail = (Button) rootView.findViewById(R.id.send_email);

			sendEmail.setVisibility(View.VISIBLE);

			success = (TextView) rootView.findViewById(R.id.success);

			success.setVisibility(View.GONE);

			success.setTypeface(OpenSans_Regular);
			sendEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Only an empty field is rejected; any other text, spaces included, is sent as
					// typed.
					if (forgotPasswordEdt.getText().toString().equals("")) {
						Toast.makeText(context, "Email is required",
								Toast.LENGTH_SHORT).show();
					} else {
						JSONForgotPassword();
					}
				}
			});

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);

			if (AppController.VERY_FIRST_LOGIN)
				getActivity().getActionBar().hide();
			else
				getActivity().getActionBar().show();
		}

		return rootView;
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

				params.put("TDApiKey", ApiKey);
				params.put("email", ""+forgotPasswordEdt.getText().toString());

				return params;
			};

		};

		// 40-second timeout, one retry, multiplier 1.0 so the retry also gets 40 seconds; about 80
		// seconds can pass before the error listener runs.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
				1,
				1.0f));
		 RequestManager.getRequestQueue().add(strReqCount);

	}

	private Response.Listener<String> StringReqSuccessListenerFb() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject login = new JSONObject(response);

					// getString throws when TDsuccess is missing, which moves the flow to the
					// TDerror branch below.
					suc1 = login.getString("TDsuccess");

					forgotPasswordEdt.setText("");
					sendEmail.setVisibility(View.GONE);
					topLayout.setVisibility(View.GONE);
					success.setVisibility(View.VISIBLE);
					success.setText(suc1);

				} catch (JSONException e1) {

					// The reply is parsed again; if it is not JSON or has no TDerror, a general
					// message is shown to the user.
					try {
						JSONObject login = new JSONObject(response);
						suc1 = login.getString("TDerror");

						Toast.makeText(context, suc1, Toast.LENGTH_LONG).show();

					} catch (JSONException e2) {
						Toast.makeText(context,
								"Could not read the server reply, please try again",
								Toast.LENGTH_LONG).show();
					}
				}
				// Runs after both branches, so the bar hides on success, on a server error and on
				// an unreadable reply.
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
				progress.setVisibility(View.GONE);
				Toast.makeText(context,
						"Could not reach the server, please try again",
						Toast.LENGTH_LONG).show();
			}
		};
	}
}
