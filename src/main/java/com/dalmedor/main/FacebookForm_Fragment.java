/*
 * Collects an email address and a city for a sign-in whose access token, uid, name and gender are
 * placed in static fields beforehand, posts them to the server, and stores the returned profile as
 * a logged-in session. onCreateView builds the form, fills the city spinner from a GET request,
 * and wires the button to JSON_FB_PARSER. The success listener of that request writes the login
 * preferences, starts push-notification registration and navigates away. The spinner listener sets
 * the static cityText, CityNameReg and AreaId, which the POST parameters and saved preferences
 * later read. Both requests show the shared progress bar, and the error listener they share hides
 * it and re-enables the button.
 */
package com.dalmedor.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.google.android.gcm.GCMRegistrar;
import com.dalmedor.adapters.SpinnerAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.CitiesEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookForm_Fragment extends SherlockFragment implements ConstantVariables {
	/**
	 * These are static, so values set on the class before this fragment is shown carry into the
	 * form and the POST parameters. onCreateView turns null into "" for all of them except
	 * fb_gender_string, which getParams guards separately.
	 */
	public static String accessToken_string, fb_gender_string, fb_uid_string, fb_email_string, fb_name_string;
	EditText fb_email, fb_name;
	public ArrayList<String> strings;
	public ArrayAdapter adapter;
	/**
	 * Holds the TDerror message from the last rejected login response, which is shown as a toast.
	 */
	public static String suc = "";
	String suc1 = "";
	Intent intent;
	FragmentTransaction ft;
	Spinner gender;
	Spinner select_city_spinner;// CitySpinner
	public Button register;
	public ProgressBar progress;
	public String[] CityId;
	public String[] CityName;
	/**
	 * Holds the chosen city id, sent as td_city. It is "" when the placeholder row or a header row
	 * is picked, since all of those carry id "-1".
	 */
	public static String cityText;
	/**
	 * CityNameReg and AreaId keep the last real city selected; picking the placeholder again
	 * clears only cityText.
	 */
	public static String CityNameReg;
	public String[] CityStatus;
	public String[] CityAreaId;
	public static String AreaId;
	public ArrayList<CitiesEntry> cities = new ArrayList<CitiesEntry>();
	public SpinnerAdapter city_adapter;
	/**
	 * Becomes true once the "Others" header has been inserted during the current build of the city
	 * list.
	 */
	public boolean check = false;
	/**
	 * Filled by the push broadcast receiver from the broadcast's extras.
	 */
	public static String GCM_TD_MSG ="",GCM_TD_LINK ="",GCM_TD_TYPE = "";
	/**
	 * Passed to ServerUtilities.register when the device has a GCM id that the server does not yet
	 * know.
	 */
	public static String name, email;
	/**
	 * An empty value means the device has no GCM id yet, which makes the login success handler
	 * call GCMRegistrar.register.
	 */
	String regId = "";
	public String playStoreId = "";
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Guards both registerReceiver and unregisterReceiver, so the receiver is added at most once
	 * and removed only if it was added.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Reports a screen view to Google Analytics each time the fragment starts, under the screen
	 * name set just before the send.
	 */
	public void onStart() {
		super.onStart();
		// Get tracker.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "Contact Us");
		easyTracker.send(MapBuilder.createAppView().build());// Google Analytics

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation so the login success handler can choose between a fresh GCM
		// registration and a re-registration on the server.
		regId = GCMRegistrar.getRegistrationId(getActivity());
		
	}

	@Override
	public void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// only a receiver added by a successful login is removed.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(mHandleMessageReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On the very first login, the action bar is hidden and the drawer is locked closed; on
		// later visits both are restored.
		if(AppController.VERY_FIRST_LOGIN)
		{
			getActivity().getActionBar().hide();
			MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		else{
			getActivity().getActionBar().show();
			MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		// Used only after a very first login, to restart MainActivity.
		intent = new Intent(getActivity(), MainActivity.class);
		getActivity().getActionBar().setTitle("Form");
		View rootView = inflater.inflate(R.layout.facebook_form, container, false);

		select_city_spinner = (Spinner) rootView.findViewById(R.id.select_city_fb);
		select_city_spinner.setPrompt("Select City");
		// The adapter wraps the cities list itself, so refilling that list and notifying the
		// adapter in the cities listener refreshes the spinner.
		city_adapter = new SpinnerAdapter(getActivity(), 0, cities);
		select_city_spinner.setAdapter(city_adapter);

		select_city_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CitiesEntry user = city_adapter.getItem(position);
				// The placeholder row and the "Popular Cities" and "Others" header rows all carry
				// id "-1". For example, the initial selection at position 0 leaves cityText as "".
				if (user.getCityId().equals("") || user.getCityId().equals("-1")) {
					cityText = "";
				} else {
					cityText = user.getCityId();
					CityNameReg = user.getCityName();
					AreaId = user.getCityAreaId();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Drawable draw = getResources().getDrawable(R.drawable.loader);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
		progress.setVisibility(View.GONE);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));

		register = (Button) rootView.findViewById(R.id.register_fb);
		register.setText("Login");
		fb_email = (EditText) rootView.findViewById(R.id.email_fb);
		fb_name = (EditText) rootView.findViewById(R.id.name_fb);
		gender = (Spinner) rootView.findViewById(R.id.gender_fb);
		// The name field and gender spinner stay hidden; the request takes name and gender from
		// fb_name_string and fb_gender_string instead.
		fb_name.setVisibility(View.GONE);
		gender.setVisibility(View.GONE);

		fb_email.setTypeface(OpenSans_Regular);
		fb_name.setTypeface(OpenSans_Regular);

		strings = new ArrayList<String>();
		strings.add("Select Gender");
		strings.add("Male");
		strings.add("Female");

		adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_new, strings);

		// Applying the adapter to our spinner
		gender.setAdapter(adapter);

		// These null guards let the setText calls and the .equals checks in the click handler run
		// without throwing.
		if (fb_email_string == null) {
			fb_email_string = "";
		}
		if (fb_name_string == null) {
			fb_name_string = "";
		}
		if (accessToken_string == null) {
			accessToken_string = "";
		}
		if (fb_uid_string == null) {
			fb_uid_string = "";
		}
		fb_email.setText("" + fb_email_string);
		fb_name.setText("" + fb_name_string);

		// Right after setAdapter, the spinner reports its first item, "Select Gender", so this
		// normally falls through to setSelection(0).
		if (gender.getSelectedItem().equals("Male")) {
			gender.setSelection(1);
		} else if (gender.getSelectedItem().equals("Female")) {
			gender.setSelection(2);
		} else {
			gender.setSelection(0);
		}

		register.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				// The checks run in order: a blank email first, then a blank token or uid. Only
				// when both pass is the edited email copied into fb_email_string for the request.
				if (fb_email.getText().toString().equals("")) {
					Toast.makeText(getActivity(), "Email Id is required", Toast.LENGTH_SHORT).show();

				} else if (accessToken_string.equals("") || fb_uid_string.equals("")) {
					Toast.makeText(getActivity(), "Access Token / uid is missing", Toast.LENGTH_SHORT).show();
				} else {
					fb_email_string = fb_email.getText().toString();
					JSON_FB_PARSER();
				}
			}
		});

		// The cities are reloaded each time the view is created, which rebuilds the shared list.
		JSONGetCities();

		return rootView;
	}

	/**
	 * Shows the progress bar and disables the button so a second tap cannot queue a duplicate
	 * POST, then sends the form as URL-encoded parameters. Either listener re-enables the button.
	 */
	public void JSON_FB_PARSER() {

		progress.setVisibility(View.VISIBLE);
		register.setEnabled(false);
		// our custom volley request
		StringRequest strReqCount = new StringRequest(Request.Method.POST, "https://www.dealsite.example/dealapi/checkemailfromfb",

		StringReqSuccessListenerFb(), myStringReqErrorListenerFb()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ACCESSTOKEN", accessToken_string);
				params.put("email", fb_email_string);
				params.put("fbUid", fb_uid_string);
				params.put("name", fb_name_string);
				params.put("gender", fb_gender_string == null ? "" : fb_gender_string);
				params.put("td_city", cityText == null ? "" : cityText);

				return params;
			}
		};
		// add it to the RequestQueue
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Each attempt times out after 40 seconds, using Volley's default retry count and backoff
		// multiplier.
		RequestManager.getRequestQueue().add(strReqCount);

	}

	/**
	 * A reply counts as a success only if it holds TDsuccess and a TDusrData object containing
	 * every key read below. Any missing key throws JSONException, which moves control to the error
	 * branch.
	 */
	private Response.Listener<String> StringReqSuccessListenerFb() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Throws when TDsuccess is absent, which is how an error reply reaches the
					// catch block.
					suc1 = json.getString("TDsuccess");
					
						// The session id saved is the server's TDuid and the username is the
						// email. The city name and area id come from the spinner selection, not
						// from the response.
						AppController.LoginEditor.putString("firstname", json.getJSONObject("TDusrData").getString("firstName"));
						AppController.LoginEditor.putString("lastname", json.getJSONObject("TDusrData").getString("lastName"));
						AppController.LoginEditor.putString("emailid", json.getJSONObject("TDusrData").getString("emailId"));
						AppController.LoginEditor.putString("mobile", json.getJSONObject("TDusrData").getString("mobile"));
						AppController.LoginEditor.putString("gender", json.getJSONObject("TDusrData").getString("gender"));
						AppController.LoginEditor.putString("dob", json.getJSONObject("TDusrData").getString("dob"));
						AppController.LoginEditor.putString("session_id", json.getJSONObject("TDusrData").getString("TDuid"));
						AppController.LoginEditor.putString("username", json.getJSONObject("TDusrData").getString("emailId"));
						AppController.LoginEditor.putString("password", json.getJSONObject("TDusrData").getString("loginPassword"));
						AppController.LoginEditor.putString("td_user_city", CityNameReg);
						AppController.LoginEditor.putString("td_area_id", AreaId);
						AppController.LoginEditor.putBoolean("loginCheck", true);
						AppController.LoginEditor.commit();

						AppController.FbEditor.putBoolean("fbcheck", true);
						AppController.FbEditor.commit();

						// Cleared so that the next onCreateView shows the action bar and unlocks
						// the drawer.
						AppController.VERY_FIRST_LOGIN = false; 
						
						Toast.makeText(getActivity(), "Successfully logged in", Toast.LENGTH_LONG).show();
						
						/*--------------------------------------------------PUSH NOTIFICATION------------------------------------------------------*/
						if (!receiverRegistered) {
							// Listens on the activity for the display-message broadcast to capture
							// push fields; onDestroy removes it.
							getActivity().registerReceiver(mHandleMessageReceiver, new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));
							receiverRegistered = true;
						}
						
						// With no stored id, the device registers with GCM. With an id the server
						// does not know yet, the id is sent again on a background thread, off the
						// main thread.
						if (regId.equals("")) {
							// Registration is not present, register now with GCM
							GCMRegistrar.register(getActivity(), "YOUR_GCM_SENDER_ID");
						} else {
							// Device is already registered on GCM
							if (GCMRegistrar.isRegisteredOnServer(getActivity())) {

							} else {
								// Try to register again, but not in the UI thread.
								final Context context = getActivity();
								mRegisterTask = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										// Register on our server
										ServerUtilities.register(context, name, email, regId);
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										// Dropping the reference once the task finishes lets it be
										// garbage-collected.
										mRegisterTask = null;
									}

								};
								mRegisterTask.execute(null, null, null);
							}
						}
					/*--------------------------------------------------PUSH NOTIFICATION------------------------------------------------------*/

					if (AppController.LoginPreferences.getBoolean("veryFirstLogin", false)) {

						// After a first-ever login, the flag is cleared, Home replaces the content
						// frame, and the activity is finished and restarted.
						// commitAllowingStateLoss avoids the IllegalStateException that a plain
						// commit throws after the state has been saved.
						AppController.LoginEditor.putBoolean("veryFirstLogin", false);
						AppController.LoginEditor.commit();
						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new Home());
						ft.commitAllowingStateLoss();
						getActivity().finish();
						startActivity(intent);
					} else {
						// On a later login, the two most recent back-stack entries are popped
						// instead.
						AppController.manager.popBackStack();
						AppController.manager.popBackStack();
					}
					// A fresh login starts with the cart badge at zero.
					MainActivity.cart_count.setText("0");
				} catch (JSONException e) {
					// Parses the same response again to look for a TDerror message. If that is
					// also absent, or the body is not JSON, a generic "Login failed" toast is
					// shown.
					try {
						JSONObject json1 = new JSONObject(response);
						suc = json1.getString("TDerror");
						Toast.makeText(getActivity(), suc, Toast.LENGTH_LONG).show();
						
					} catch (JSONException e1) {
						Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_LONG).show();
						
						
					}
				}
				// Runs after both a success and a handled error, so the bar and the button reset
				// on every response that reaches this listener.
				progress.setVisibility(View.GONE);
					register.setEnabled(true);
			}
		};
	}

	/**
	 * Shared by both requests. On a network or HTTP error it only resets the progress bar and the
	 * button, and shows no message.
	 */
	private Response.ErrorListener myStringReqErrorListenerFb() {
		return new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				progress.setVisibility(View.GONE);
				register.setEnabled(true);
			}
		};
	}

	/**
	 * Sends a GET with no parameters. Because it shares the login error listener, a failure here
	 * also re-enables the login button.
	 */
	public void JSONGetCities() {

		progress.setVisibility(View.VISIBLE);
		// our custom volley request
		StringRequest strReq = new StringRequest(Request.Method.GET, "https://www.dealsite.example/offers/getAllCity",

		StringReqSuccessListenerCities(), myStringReqErrorListenerFb()) {


		};
		// add it to the RequestQueue
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.getRequestQueue().add(strReq);

	}

	/**
	 * Expects a JSON array of objects with cityId, name, status and areaId. It fills parallel
	 * arrays with a placeholder at index 0 and rebuilds the spinner list with header rows.
	 */
	private Response.Listener<String> StringReqSuccessListenerCities() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONArray json = new JSONArray(response);
					// An empty array leaves the previous arrays and list untouched.
					if (json.length() != 0) {
						// Each array is one slot larger to hold the placeholder. For example, 3
						// cities give arrays of length 4, with the cities at indices 1 to 3.
						CityId = new String[json.length() + 1];
						CityName = new String[json.length() + 1];
						CityStatus = new String[json.length() + 1];
						CityAreaId = new String[json.length() + 1];
						CityId[0] = "-1";
						CityName[0] = "Select City";
						CityStatus[0] = "-1";
						CityAreaId[0] = "-1";
						cities.clear();
						check = false;
						// The list starts with a plain placeholder row, then a "Popular Cities"
						// header row. Both reuse the placeholder values, so selecting either one
						// clears cityText.
						cities.add(new CitiesEntry(CityId[0], CityName[0], CityStatus[0], CityAreaId[0], "", false));
						cities.add(new CitiesEntry(CityId[0], CityName[0], CityStatus[0], CityAreaId[0], "Popular Cities", true));
						for (int i = 0; i < json.length(); i++) {

							JSONObject jsonObject = json.getJSONObject(i);

							CityId[i + 1] = jsonObject.getString("cityId");
							CityName[i + 1] = jsonObject.getString("name");
							CityStatus[i + 1] = jsonObject.getString("status");
							CityAreaId[i + 1] = jsonObject.getString("areaId");
							// A single "Others" header goes before the first city with areaId
							// "100", and check keeps it from being added twice. For example,
							// areaIds 5,100,7,100 give: placeholder, Popular Cities, A, Others, B,
							// C, D.
							if (CityAreaId[i + 1].equals("100")) {
								if (!check) {
									cities.add(new CitiesEntry(CityId[0], CityName[0], CityStatus[0], CityAreaId[0], "Others", true));
									cities.add(new CitiesEntry(CityId[i + 1], CityName[i + 1], CityStatus[i + 1], CityAreaId[i + 1], "", false));
									check = true;
								} else {
									cities.add(new CitiesEntry(CityId[i + 1], CityName[i + 1], CityStatus[i + 1], CityAreaId[i + 1], "", false));
								}
							} else {
								cities.add(new CitiesEntry(CityId[i + 1], CityName[i + 1], CityStatus[i + 1], CityAreaId[i + 1], "", false));
							}
						}
						city_adapter.notifyDataSetChanged();
					}

					progress.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					progress.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Unable to load cities", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	/*------------------------------------------------------GCM Handler----------------------------------------------------------------*/
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() { 
            // Holds a wake lock while copying the td_gcm_msg, td_link and td_type extras into the
            // static GCM_TD_* fields, and releases it right after.
            @Override
            public void onReceive(Context context, Intent intent) {
                    String newMessage = intent.getExtras().getString("message");
                       WakeLocker.acquire(getActivity());
                       GCM_TD_MSG = intent.getExtras().getString("td_gcm_msg");
                       GCM_TD_LINK = intent.getExtras().getString("td_link");
                       GCM_TD_TYPE = intent.getExtras().getString("td_type");
                    WakeLocker.release();
            }
    };
    
}
