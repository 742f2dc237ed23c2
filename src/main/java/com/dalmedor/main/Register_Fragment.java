/*
 * Registration screen fragment that lets a user sign up with email, password, mobile and city, or
 * sign in through Facebook. onCreateView builds the form and pre-fills it from the device's Google
 * accounts and phone number. It ends by fetching the city list that fills the spinner. The
 * register button copies the form into static fields and posts them with Volley. The Facebook path
 * asks the Graph API for the profile, then either posts it to a server check or hands it to
 * FacebookForm_Fragment. Both success handlers store the user in AppController's login
 * preferences, register a message receiver and start GCM registration.
 */
package com.dalmedor.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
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

/**
 * Many fields are static so that the static error listener and the Volley getParams overrides,
 * which run after the click, can reach the views and the form values.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class Register_Fragment extends SherlockFragment implements
		ConstantVariables {

	/**
	 * Set to the application context in onCreateView; the static error listener and the Facebook
	 * callbacks use it for toasts.
	 */
	static Context context;
	/**
	 * Static because myStringReqErrorListener is static and must hide it; shown and hidden around
	 * every request in this class.
	 */
	public static ProgressBar progress;
	Context mContext;
	public static MyCart_Fragment cart_count;
	public static AddressGetter_Fragment address_getter;

	/**
	 * Sent as the TDApiKey parameter of each registration request.
	 */
	public static String ApiKey = "YOUR_TD_API_KEY";

	/**
	 * Snapshot of the form taken in the register click handler; getParams and the success listener
	 * read these later, on Volley's schedule, not the live views. name and email are what
	 * ServerUtilities.register receives.
	 */
	public static String emailText, passwordText, confirmPasswordText,
			giftText, mobileText, firstText, lastText, cityText,
			name, email;
	/**
	 * These three are overwritten by mHandleMessageReceiver with the matching broadcast extras.
	 */
	public static String GCM_TD_MSG = "";
	public static String GCM_TD_LINK = "";
	public static String GCM_TD_TYPE = "";
	/**
	 * Area of the last city picked in the spinner; the registration success listener maps it to
	 * the stored td_city and td_area_id.
	 */
	public String AreaId = "";
	/**
	 * Holds the TDerror text from the last failed Facebook check.
	 */
	public static String suc = "";
	/**
	 * Filled by the Graph profile callback and sent by JSON_FB_PARSER, or passed on to
	 * FacebookForm_Fragment.
	 */
	String fb_uid, fb_name, fb_email, fb_city, fb_gender, accessToken;
	/**
	 * Receives TDsuccess from the Facebook check; a missing key throws and sends the response down
	 * the error path.
	 */
	String suc1 = "";

	/**
	 * Gets the login activity results forwarded from onActivityResult, which is what makes the
	 * LoginManager callback fire.
	 */
	CallbackManager callbackManager;
	AccessTokenTracker fb_accessTokenTracker;
	AccessToken fb_accessToken;

	public String googleId;
	public SignInButton google_plus_button;
	private ConnectionResult mConnectionResult;
	private boolean mSignInClicked;
	/**
	 * Set while a background server registration runs and cleared in onPostExecute.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	// Autocomplete Edit-Text
	static AutoCompleteTextView emailAddress;

	// Edit Text Fields
	public static EditText password, confirm_password, mobile, firstName,
			lastName, giftCode;

	/**
	 * Line-1 number from the telephony service, or empty when reading it throws.
	 */
	public String myPhoneNumber;

	// Buttons

	public static Button register;
	/**
	 * Names of the device's Google accounts, used as email suggestions.
	 */
	public String[] email_ids;

	public static String loginURL = "login", Username = "", Password = "";
	Spinner select_city_spinner;
	/**
	 * Parallel arrays filled per cities response; index 0 is the "Select City" placeholder, so
	 * response item i sits at i + 1.
	 */
	public String[] CityId, CityName, CityAreaId, CityStatus;
	public SpinnerAdapter adapter;

	/**
	 * This same list object is handed to SpinnerAdapter, so the response handler clears and
	 * refills it in place and then notifies the adapter. Replacing the list with a new one would
	 * leave the spinner showing the old data.
	 */
	public ArrayList<CitiesEntry> cities = new ArrayList<CitiesEntry>();
	public ArrayList<CitiesEntry> city_list = new ArrayList<CitiesEntry>();

	public View rootView;
	static FragmentManager manager;
	static FragmentTransaction ft;

	/**
	 * GCM registration id read in onCreate; an empty value sends the success handlers to
	 * GCMRegistrar.register.
	 */
	String regId = "";

	public String playStoreId = "";
	/**
	 * Records whether the "Others" header has been added during the current cities parse.
	 */
	public boolean check = false;

	public static LoginButton fb_login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Concatenating with "" gives a non-null String, so the later regId.equals("") calls
		// cannot throw.
		regId = GCMRegistrar.getRegistrationId(getActivity()) + "";

		// The SDK is initialised here in onCreate, before the LoginButton in onCreateView and
		// before the callback is registered.
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook login activity result to callbackManager, which calls the
		// FacebookCallback registered in onCreateView.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets the screen-name field on the tracker before sending the app-view hit, so the hit is
		// credited to this screen.
		easyTracker.set("&cd", "Register Fragment");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().setTitle("Login");
		Account[] accounts = null;
		mContext = getActivity();
		rootView = inflater.inflate(R.layout.register_form_new, container,
				false);
		select_city_spinner = (Spinner) rootView
				.findViewById(R.id.select_city_register);
		select_city_spinner.setPrompt("Select City");
		// The adapter starts empty and shows nothing until JSONGetCities fills cities.
		adapter = new SpinnerAdapter(getActivity(), 0, cities);
		select_city_spinner.setAdapter(adapter);
		select_city_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int pos, long id) {

						// Placeholder and header entries carry city id "-1", so picking one clears
						// cityText, and the click handler then refuses to submit. AreaId is left
						// at its old value in that case. Example: picking an entry with cityId "5"
						// and areaId "1" sets cityText to "5" and AreaId to "1".
						CitiesEntry user = (CitiesEntry) adapter.getItem(pos);

						if (!user.getCityId().equals("")
								& !user.getCityId().equals("-1")) {
							String i = user.getCityId();
							cityText = i;
							AreaId = user.getCityAreaId();

						} else {
							cityText = "";
						}

						Log.e("AeraId", "areaId - " + AreaId);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Static manager and transaction taken from this fragment's FragmentManager.
		manager = getFragmentManager();
		ft = getFragmentManager().beginTransaction();

		try {
			// Google accounts on the device; if the lookup throws, accounts stays null and the
			// email field is simply cleared below.
			accounts = AccountManager.get(mContext).getAccountsByType(
					"com.google");

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			TelephonyManager tMgr = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may give null; the checks further down treat null, "" and "null" as
			// no number.
			myPhoneNumber = tMgr.getLine1Number();

		} catch (Exception e) {

			e.printStackTrace();
			myPhoneNumber = "";

		}

		// Fresh instances stored in static fields.
		cart_count = new MyCart_Fragment();
		address_getter = new AddressGetter_Fragment();

		google_plus_button = (SignInButton) rootView
				.findViewById(R.id.google_plus_signin);
		// The Google sign-in button is hidden, but its listener is still wired.
		google_plus_button.setVisibility(View.GONE);
		google_plus_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Works on MainActivity's shared Google API client state. When the stored
				// ConnectionResult has a resolution, it starts that resolution intent with request
				// code 0 and marks an intent as in progress. If the intent cannot be sent, it
				// clears the flag and reconnects the client.
				if (!MainActivity.mGoogleApiClient.isConnecting()) {
					MainActivity.mSignInClicked = true;
					if (MainActivity.mConnectionResult.hasResolution()) {
						try {

							MainActivity.mIntentInProgress = true;

							getActivity().startIntentSenderForResult(
									MainActivity.mConnectionResult.getResolution()
											.getIntentSender(), 0, null, 0, 0,
									0);
						} catch (IntentSender.SendIntentException e) {

							MainActivity.mIntentInProgress = false;
							MainActivity.mGoogleApiClient.connect();
						}
					}
				}
			}
		});

		// FB Button...
		fb_login = (LoginButton) rootView.findViewById(R.id.facebookLoginButton);
		// Binding the button to this fragment sends the login result to this fragment's
		// onActivityResult, which forwards it to callbackManager.
		fb_login.setFragment(this);
		fb_login.setReadPermissions("public_profile", "user_friends", "email", "user_birthday", "user_location");

		// The application context outlives this fragment, so late Volley or Graph callbacks can
		// still show toasts with it.
		context = getActivity().getApplicationContext();

		emailAddress = (AutoCompleteTextView) rootView
				.findViewById(R.id.email_address);
		password = (EditText) rootView.findViewById(R.id.password);
		confirm_password = (EditText) rootView
				.findViewById(R.id.confirm_password);
		mobile = (EditText) rootView.findViewById(R.id.mobile_number);
		firstName = (EditText) rootView.findViewById(R.id.first_name);
		lastName = (EditText) rootView.findViewById(R.id.last_name);
		giftCode = (EditText) rootView.findViewById(R.id.gift_code);

		// Every account name becomes an email suggestion. A threshold of 1 shows suggestions after
		// the first typed character. googleId keeps the first account.
		if (accounts != null) {
			if (accounts.length > 0) {
				email_ids = new String[accounts.length];
				for (int i = 0; i < accounts.length; i++) {

					email_ids[i] = accounts[i].name;

				}
				ArrayAdapter<String> auto_adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.select_dialog_item,
						email_ids);
				googleId = accounts[0].name;

				emailAddress.setThreshold(1);
				emailAddress.setAdapter(auto_adapter);

			} else {
				emailAddress.setText("");
			}

		} else {
			emailAddress.setText("");
		}

		// Only a real number is pre-filled; null, empty and the literal "null" all leave the
		// mobile field blank.
		if (myPhoneNumber == null) {
			mobile.setText("");
		} else if (myPhoneNumber.equals("") || myPhoneNumber.equals("null")) {

			mobile.setText("");

		} else {

			mobile.setText(myPhoneNumber);

		}

		register = (Button) rootView.findViewById(R.id.register);

		// The same loader drawable serves as both the progress and the indeterminate drawable of
		// the big spinner.
		Drawable draw = getResources().getDrawable(R.drawable.loader);
		progress = (ProgressBar) rootView
				.findViewById(R.id.progressBar_new_Big);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		progress.setIndeterminate(true);

		progress.setIndeterminateDrawable(mContext.getResources().getDrawable(
				R.drawable.loader));

		// Facebook login result handler: on success it fetches the profile, and on error or cancel
		// it only shows a toast.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult result) {

						// Stops any earlier tracker before creating a new one, so at most one
						// tracker instance keeps tracking; onDestroy stops the last one.
						if (fb_accessTokenTracker != null) {
							fb_accessTokenTracker.stopTracking();
						}

						fb_accessTokenTracker = new AccessTokenTracker() {
							
							@Override
							protected void onCurrentAccessTokenChanged(
									AccessToken oldAccessToken,
									AccessToken currentAccessToken) {
								
								fb_accessToken = AccessToken.getCurrentAccessToken();
								
							}
						};

						// The raw token string is kept for the server check and for
						// FacebookForm_Fragment.
						accessToken = result.getAccessToken().getToken();

						GraphRequest request = GraphRequest
								.newMeRequest(
										result.getAccessToken(),
										new GraphRequest.GraphJSONObjectCallback() {
											@SuppressLint("DefaultLocale")
											@Override
											public void onCompleted(
													JSONObject object,
													GraphResponse response) {

												try {
													JSONObject js = response
															.getJSONObject();

													// id and name are required: getString throws when
													// they are missing, which jumps to the outer catch
													// and its generic toast. optString gives "" for a
													// missing gender, which then leads to the form.
													fb_uid = js.getString("id");
													fb_name = js.getString("name");
													fb_gender = js.optString("gender");
													fb_uid = js.getString("id");
													
													try {
														
														// Email is absent when the user withholds it, so a
														// missing value becomes "" rather than aborting.
														fb_email = js.getString("email");

													} catch (JSONException e) {
														e.printStackTrace();
														fb_email = "";
													}
													
													try {
														
														// Keeps the location text before the first comma,
														// then swaps in the first loaded city name that it
														// starts with, ignoring case. Example: "springfield
														// east, State" becomes "springfield east", and a
														// loaded city "Springfield" matches
														// "(?i)(Springfield).*", so fb_city becomes
														// "Springfield". The loaded name is placed straight
														// into the regex. With no match, or before cities
														// has loaded, the trimmed text is sent as is.
														String city = js.getJSONObject("location").getString("name");
														String final_city = "";
														
														// Keeps the part of the location before the first comma
														for(int i=0; i<city.length(); i++){
															
															char c = city.charAt(i);
															
															if(c == ','){
																
																break;
																
															}
															
															final_city = final_city + c;
															
														}
														
														fb_city = final_city;
														
														for(int i=0; i<cities.size(); i++){
															
															String city_name = cities.get(i).getCityName();
															
															if(fb_city.matches("(?i)(" + city_name + ").*")){
																fb_city = city_name;
																break;
															}
															
														}
														
													} catch (JSONException e) {
														e.printStackTrace();
														
														// A missing location only blanks the city; login
														// still goes on.
														fb_city = "";
													}
													
													// With email, id, name and gender all present, the
													// profile goes straight to the server check.
													// Otherwise the collected values go to
													// FacebookForm_Fragment so the user can fill in the
													// rest, with a toast when the email is what is
													// missing.
													if(!fb_email.equals("") && !fb_email.equals("null") && fb_email != null &&
															!fb_uid.equals("") && !fb_uid.equals("null") && fb_uid != null &&
															!fb_name.equals("") && !fb_name.equals("null") && fb_name != null &&
															!fb_gender.equals("") && !fb_gender.equals("null") && fb_gender != null){
														
														JSON_FB_PARSER();
														
													} else {
														
														
														if(fb_email.equals("") || fb_email.equals("null") || fb_email == null){
															
															Toast.makeText(context, "Email ID is required", Toast.LENGTH_SHORT).show();
															
														}
														
														FacebookForm_Fragment.fb_email_string = fb_email;
														FacebookForm_Fragment.fb_name_string = fb_name;
														FacebookForm_Fragment.fb_gender_string = fb_gender;
														FacebookForm_Fragment.fb_uid_string = fb_uid;
														FacebookForm_Fragment.accessToken_string = accessToken;
														
														// The transaction comes from AppController's shared
														// manager. commitAllowingStateLoss lets it commit
														// even if this Graph callback arrives after state
														// has been saved.
														ft = AppController.manager
																.beginTransaction();
														ft.replace(
																R.id.content_frame,
																new FacebookForm_Fragment());
														ft.addToBackStack(null);
														ft.commitAllowingStateLoss();
														
														
														
													}
													
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(context, "Oops.. Something went wrong!",
															Toast.LENGTH_SHORT).show();
												}

											}
										});

						Bundle parameters = new Bundle();
						// Graph fields to return; the callback above reads id, name, email, gender
						// and location.
						parameters
								.putString("fields", "id,name,email,gender, birthday,location");
						request.setParameters(parameters);
						request.executeAsync();

					}

					@Override
					public void onError(FacebookException error) {
						error.printStackTrace();
						Toast.makeText(context, "Oops.. Something went wrong!",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(context, "Canceled", Toast.LENGTH_SHORT)
								.show();
					}
				});

		// Checks run in this order: email, password and confirmation non-empty; mobile exactly 10
		// characters; passwords equal; a real city picked. Only when all pass is
		// JSONRegisterParser called. Example: mobile "98765" has length 5, so the length toast
		// appears and nothing is sent.
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailText = emailAddress.getText().toString();
				passwordText = (password.getText().toString());
				confirmPasswordText = (confirm_password.getText().toString());
				mobileText = (mobile.getText().toString());
				firstText = (firstName.getText().toString());
				lastText = (lastName.getText().toString());
				giftText = (giftCode.getText().toString());

				// Checks if the email , password and confirm password
				// fields are empty
				if (!emailAddress.getText().toString().equals("")
						&& !password.getText().toString().equals("")
						&& !confirm_password.getText().toString().equals("")) {

					if (mobile.getText().toString().length() != 10) {

						Toast.makeText(getActivity(),
								"The Mobile field must be 10 characters in length" , Toast.LENGTH_SHORT)
								.show();

						// Checks if the mobile number is not equal to 10

					} else {
						if (!passwordText.equals(confirmPasswordText)) {
							// Checks if the password and the confirm password
							// are different
							Toast.makeText(getActivity(),
									"Passwords do not match", Toast.LENGTH_SHORT)
									.show();
						} else if (cityText == null || cityText.equals("")
								|| cityText.equals("-1")) {
							Toast.makeText(getActivity(),
									"City field is required", Toast.LENGTH_SHORT)
									.show();
						} else {
							Log.e("Reg AeraId", "areaId - " + AreaId);

							// Finally Calls the JSON register parser
							JSONRegisterParser();
						}

					}
				} else {
					Toast.makeText(getActivity(),
							"Email/Password cannot be empty", Toast.LENGTH_SHORT)
							.show(); // If the email, password and confirm
										// password fields are empty

				}

			}
		});

		// Called last because its handlers use progress and adapter, which are assigned above.
		JSONGetCities();

		return rootView;
	}

	/**
	 * Queues the registration POST and shows the loader. The parameters are built only when Volley
	 * calls getParams, from the static snapshot taken at click time.
	 */
	public synchronized void JSONRegisterParser() {
		progress.setVisibility(View.VISIBLE);

		StringRequest strReq = new StringRequest(
			Request.Method.POST, "https://www.deals.example/dealapi/register",
				StringReqSuccessListener(), myStringReqErrorListener()) {

			/** Passing the request parameters */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("TDApiKey", ApiKey);
				params.put("regEmail", emailText);
				params.put("regPasswd", passwordText);
				params.put("CnfregPasswd", confirmPasswordText);
				params.put("mobile", mobileText);
				params.put("giftCode", giftText);

				params.put("td_user_city", cityText);
				// The stored GCM id, or "-1" when none has been saved.
				params.put("gcmId", AppController.LoginPreferences.getString("gcm_system_id",
						"-1") + "");
				return params;
			}

		};

		// 40-second timeout, one retry, backoff multiplier 1, so the retry also waits 40 seconds.
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1f));

		RequestManager.getRequestQueue().add(strReq);

	}

	/**
	 * On success the response carries usrDetails. If it does not, JSONException sends control to
	 * the catch, which shows the server's TDerror text.
	 */
	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {

					JSONObject login = new JSONObject(response);

					JSONObject usrDetails = login.getJSONObject("usrDetails");

					String username = usrDetails.getString("usrName");

					String password = usrDetails.getString("usrPasswd");

					String custId = usrDetails.getString("TDuid");

					// The server's usrName is stored as both username and emailid, next to the
					// form values from the click.
					AppController.LoginEditor.putString("username", username);
					AppController.LoginEditor.putString("emailid", username);
					AppController.LoginEditor.putString("password", password);
					AppController.LoginEditor.putString("firstname", firstText);
					AppController.LoginEditor.putString("lastname", lastText);
					AppController.LoginEditor.putString("mobile", mobileText);
					AppController.LoginEditor.putString("session_id", custId);
					AppController.LoginEditor.putString("td_user_city", cityText);
					// Only area ids "1" and "2" set td_city and td_area_id; any other area leaves
					// those keys as they were.
					if (AreaId.equals("1")) {
						AppController.LoginEditor.putString("td_city", "Chandigarh");
						AppController.LoginEditor.putString("td_area_id", "1");
					} else if (AreaId.equals("2")) {
						AppController.LoginEditor.putString("td_city", "Ludhiana");
						AppController.LoginEditor.putString("td_area_id", "2");
					}

					// loginCheck marks the user as logged in. commit writes all the queued values
					// together, before navigation.
					AppController.LoginEditor.putBoolean("loginCheck", true);

					AppController.LoginEditor.commit();

					Toast.makeText(context, "Registration Successfull",
							Toast.LENGTH_SHORT).show();

					progress.setVisibility(View.GONE);
					// Returns to the previous screen and sets Login_Fragment.RegisterCheck.
					AppController.manager.popBackStack();
					Login_Fragment.RegisterCheck = true;
					// Starts listening for the display-message broadcast; onDestroy unregisters
					// it.
					mContext.registerReceiver(mHandleMessageReceiver,
							new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

					// With no GCM id, it registers with GCM. With an id the server does not know,
					// it sends the id to the server off the UI thread. With an id the server
					// already knows, it does nothing.
					if (regId.equals("")) {

						// Not registered on GCM yet
						GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");

					} else {
						// Device is already registered on GCM, check server.
						if (GCMRegistrar.isRegisteredOnServer(mContext)) {
							// Skips registration.

						} else {
							// Try to register again, but not in the UI thread.
							final Context context = mContext;
							// Background task that passes name, email and regId to
							// ServerUtilities.register and clears mRegisterTask when done.
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									// Register on our server
									ServerUtilities.register(context, name,
											email, regId);

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}

							};
							mRegisterTask
									.execute(new Void[] { null, null, null });
						}

					}

					// Opens Home on the very first login
					if (AppController.LoginPreferences.getBoolean(
							"veryFirstLogin", false)) {

						// The flag is cleared and committed before Home replaces the content, so
						// Home is opened this way once.
						AppController.LoginEditor.putBoolean("veryFirstLogin", false);
						AppController.LoginEditor.commit();
						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new Home());
						ft.commitAllowingStateLoss();

					}

				} catch (JSONException e) {
					
					// Error path: the body is parsed again only to read TDerror. If that key is
					// also missing, only stack traces are printed.
					try {
						
						JSONObject login1 = new JSONObject(response);

						String ss = login1.getString("TDerror");

						Toast.makeText(context, "" + ss, Toast.LENGTH_SHORT)
								.show();
						progress.setVisibility(View.GONE);

					} catch (JSONException e1) {

						e1.printStackTrace();

					}

					e.printStackTrace();
				}
				// The loader is hidden whatever the outcome.
				progress.setVisibility(View.GONE);

			}
		};
	}

	/**
	 * Static, so it can only use the static context and progress. The register and cities requests
	 * share it.
	 */
	private static Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progress.setVisibility(View.GONE);
				Toast.makeText(context, "Oops.. Something went wrong!",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * Runs on the display-message broadcast and copies the message, link and type extras into the
	 * static GCM_TD_ fields. A wake lock is held while it does so.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(mContext);

			GCM_TD_MSG = intent.getExtras().getString("td_gcm_msg");
			GCM_TD_LINK = intent.getExtras().getString("td_link");
			GCM_TD_TYPE = intent.getExtras().getString("td_type");

			WakeLocker.release();
		}
	};

	/**
	 * Posts the Facebook profile to the server check. The register button is disabled so the form
	 * cannot be sent at the same time; both listeners enable it again.
	 */
	public void JSON_FB_PARSER() {

		progress.setVisibility(View.VISIBLE);

		register.setEnabled(false);

		StringRequest strReqCount = new StringRequest(Request.Method.POST,
				"https://www.deals.example/dealapi/checkemailfromfb",
				StringReqSuccessListenerFb(), myStringReqErrorListenerFb()) {

			/** Passing the request parameters */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("ACCESSTOKEN", accessToken);
				params.put("email", fb_email);
				params.put("fbUid", fb_uid);
				params.put("name", fb_name);
				params.put("gender", fb_gender);
				params.put("td_city", fb_city);
				
				return params;
			}

		};

		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1f));
		RequestManager.getRequestQueue().add(strReqCount);

	}

	/**
	 * Needs TDsuccess and a TDusrData object. Each stored value is read from TDusrData, with
	 * emailId used as both emailid and username. Any missing key makes the handler fall back to
	 * the TDerror message.
	 */
	private Response.Listener<String> StringReqSuccessListenerFb() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {

					JSONObject login = new JSONObject(response);

					suc1 = login.getString("TDsuccess");

					AppController.LoginEditor.putString("firstname", login.getJSONObject(
							"TDusrData").getString("firstName"));
					AppController.LoginEditor.putString("lastname", login.getJSONObject(
							"TDusrData").getString("lastName"));
					AppController.LoginEditor.putString("emailid", login.getJSONObject(
							"TDusrData").getString("emailId"));
					AppController.LoginEditor.putString("mobile", login.getJSONObject(
							"TDusrData").getString("mobile"));
					AppController.LoginEditor.putString("gender", login.getJSONObject(
							"TDusrData").getString("gender"));
					AppController.LoginEditor.putString("dob", login.getJSONObject(
							"TDusrData").getString("dob"));
					AppController.LoginEditor.putString("session_id", login.getJSONObject(
							"TDusrData").getString("TDuid"));
					AppController.LoginEditor.putString("username", login.getJSONObject(
							"TDusrData").getString("emailId"));
					AppController.LoginEditor.putString("password", login.getJSONObject(
							"TDusrData").getString("loginPassword"));

					AppController.LoginEditor.putBoolean("loginCheck", true);
					AppController.LoginEditor.commit();

					// Marks this login as a Facebook one in its own preferences, apart from
					// loginCheck.
					AppController.FbEditor.putBoolean("fbcheck", true);
					AppController.FbEditor.commit();

					// Also clears the in-memory first-login flag kept on AppController.
					AppController.VERY_FIRST_LOGIN = false;

					Toast.makeText(mContext, "Successfully logged in",
							Toast.LENGTH_LONG).show();

					// Opens Home on the very first login
					if (AppController.LoginPreferences.getBoolean(
							"veryFirstLogin", false)) {

						AppController.LoginEditor.putBoolean("veryFirstLogin", false);
						AppController.LoginEditor.commit();
						// On the very first login Home replaces the content; otherwise the back
						// stack is popped to return to the earlier screen.
						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new Home());
						ft.commitAllowingStateLoss();

					} else {

						AppController.manager.popBackStack();

					}

					// Resets the cart badge shown by MainActivity to "0" after the switch of
					// account.
					MainActivity.cart_count.setText("0");

					// Same receiver and GCM sequence as in the registration success listener.
					mContext.registerReceiver(mHandleMessageReceiver,
							new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

					if (regId.equals("")) {

						// Not registered on GCM yet
						GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");

					} else {
						// Device is already registered on GCM, check server.
						if (GCMRegistrar.isRegisteredOnServer(mContext)) {
							// Skips registration.

						} else {
							// Try to register again, but not in the UI thread.
							final Context context = mContext;
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									// Register on our server
									ServerUtilities.register(context, name,
											email, regId);

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}

							};
							mRegisterTask
									.execute(new Void[] { null, null, null });
						}

					}

				} catch (JSONException e) {

					// When TDerror is missing too, the catch is silent and suc keeps its old
					// value.
					try {

						JSONObject login1 = new JSONObject(response);

						suc = login1.getString("TDerror");

						Toast.makeText(mContext, suc, Toast.LENGTH_LONG).show();

					} catch (JSONException e1) {

					}

				}

				// Both outcomes restore the loader and the register button.
				progress.setVisibility(View.GONE);
				register.setEnabled(true);

			}
		};

	}

	private Response.ErrorListener myStringReqErrorListenerFb() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progress.setVisibility(View.GONE);
				register.setEnabled(true);
				Toast.makeText(mContext, "Oops.. Something went wrong!",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**
	 * GET request for all cities; it shares the register request's retry policy and error
	 * listener.
	 */
	public void JSONGetCities() {
		progress.setVisibility(View.VISIBLE);
		StringRequest strReq = new StringRequest(Request.Method.GET,
				"https://www.deals.example/offers/getAllCity",
				StringReqSuccessListenerCities(), myStringReqErrorListener()) {
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1f));
		RequestManager.getRequestQueue().add(strReq);

	}

	/**
	 * Turns the JSON array into spinner entries: a blank placeholder, a "Popular Cities" header,
	 * then the cities in response order. An "Others" header goes in once, just before the first
	 * city with area "100". Example: [A area 1, B area 100, C area 2] gives placeholder, Popular,
	 * A, Others, B, C. C follows B because order is never regrouped. An empty array leaves the
	 * list unchanged.
	 */
	private Response.Listener<String> StringReqSuccessListenerCities() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {

					JSONArray arr = new JSONArray(response);
					if (arr.length() != 0) {

						// One extra slot per array holds the placeholder at index 0.
						CityId = new String[arr.length() + 1];
						CityName = new String[arr.length() + 1];
						CityStatus = new String[arr.length() + 1];
						CityAreaId = new String[arr.length() + 1];

						CityId[0] = "-1";
						CityName[0] = "Select City";
						CityStatus[0] = "-1";
						CityAreaId[0] = "-1";

						// Clearing the list and resetting check lets a repeated response rebuild
						// the list without duplicates.
						cities.clear();
						check = false;

						// Both leading entries use id "-1", so the spinner's listener treats
						// picking either of them as no city.
						cities.add(new CitiesEntry(CityId[0], CityName[0],
								CityStatus[0], CityAreaId[0], "", false));
						
						cities.add(new CitiesEntry(CityId[0], CityName[0],
								CityStatus[0], CityAreaId[0], "Popular Cities",
								true));

						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							CityId[i + 1] = obj.getString("cityId");
							CityName[i + 1] = obj.getString("name");
							CityStatus[i + 1] = obj.getString("status");
							CityAreaId[i + 1] = obj.getString("areaId");
							
							CitiesEntry city_entry;
							
							// Area "100" cities go under an "Others" header, added once
							if(CityAreaId[i + 1].equals("100")){
								
								// check makes sure the header is added once per parse.
								if(!check){
									cities.add(new CitiesEntry(CityId[0], CityName[0],
											CityStatus[0], CityAreaId[0], "Others",
											true));
									cities.add(new CitiesEntry(CityId[i + 1],
											CityName[i + 1], CityStatus[i + 1],
											CityAreaId[i + 1], "", false));
									check = true;
								}else{
									cities.add(new CitiesEntry(CityId[i + 1],
											CityName[i + 1], CityStatus[i + 1],
											CityAreaId[i + 1], "", false));
								}
								
							}else{
								
								city_entry = new CitiesEntry(CityId[i + 1],
										CityName[i + 1], CityStatus[i + 1],
										CityAreaId[i + 1], "", false);
								cities.add(city_entry);
								
							}
						}

						// Updates the spinner from the refilled list it shares with the adapter.
						adapter.notifyDataSetChanged();

					}
					// Hidden only when the array parses; a parse failure just prints the stack
					// trace.
					progress.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Releases what the fragment may have started: the token tracker, and the receiver, which is
	 * registered only after a successful login. unregisterReceiver throws IllegalArgumentException
	 * when it was never registered, and that exception is swallowed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fb_accessTokenTracker != null) {
			fb_accessTokenTracker.stopTracking();
		}
		if (mContext != null) {
			try {
				mContext.unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException e) {
				// Receiver was not registered
			}
		}

	}
}
