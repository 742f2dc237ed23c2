/*
 * Runs the login screen, which offers three ways in: a username and password POST, a Facebook
 * login whose profile is then checked by the server, and a skip path that only picks a city. Each
 * path writes user or city data through the shared-preference editors on AppController. It then
 * registers a push-message receiver, starts GCM registration when needed, and either replaces the
 * content frame with Home or the cart or pops the back stack. Many views and flags are static so
 * that the static error listener and enableLoginForm can reach them, and so other screens can set
 * buynow_check and RegisterCheck to steer where navigation goes after login. The root view is
 * inflated once and reused on later onCreateView calls. All server calls share one Volley queue
 * with the same retry policy.
 */
package com.dalmedor.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.google.android.gms.common.SignInButton;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.CitiesEntry;
import com.dalmedor.tdnew.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Fragment extends SherlockFragment implements ConstantVariables {

	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";

	/**
	 * Activity context used for toasts, including by the static error listener; it is set in
	 * onCreate and set again in onCreateView, so it points at the most recent host activity.
	 */
	static Context context;
	/**
	 * Public static so enableLoginForm and other classes can reach the inputs; they always refer
	 * to the views of the last inflated layout.
	 */
	public static AutoCompleteTextView usernameEdt;
	public static EditText passwordEdt;
	public static LoginButton fb_login;

	/**
	 * Static so the static enableLoginForm can re-enable them after a server answer.
	 */
	static Button dalmedorLogin , register;
	static FragmentManager manager;
	/**
	 * Shared transaction slot; every navigation below begins a new transaction into it before
	 * committing, so it never carries state between clicks.
	 */
	static FragmentTransaction ft;
	/**
	 * Fresh cart fragment made on each first inflate; here it is only used to call
	 * JSONCartCountParser after a password login.
	 */
	public static MyCart_Fragment cart_count;
	public static AddressGetter_Fragment address_getter;
	/**
	 * Shown while a login request is pending and hidden again by enableLoginForm on every outcome.
	 */
	public static ProgressBar progress;
	public static ScrollView back;
	public SignInButton google_sign_in;

	/**
	 * Holds the background GCM server-registration task while it runs; onPostExecute sets it back
	 * to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	Context mContext;
	TextView progress_text;

	/**
	 * Sent as the TDApiKey parameter with every password login.
	 */
	public static String ApiKey="YOUR_API_KEY";
	public static boolean fb=false;
	public static boolean FINISH_CHECK=false;	
	/**
	 * When true on a re-shown view, onCreateView pops this screen once and clears the flag.
	 */
	public static boolean RegisterCheck=false;
	/**
	 * When true, a successful login goes to the cart instead of Home, and the skip link stays
	 * hidden.
	 */
	public static boolean buynow_check=false;

	/**
	 * Overwritten from the extras of each DISPLAY_MESSAGE broadcast; Bundle.getString gives null
	 * for a missing key.
	 */
	public static String GCM_TD_MSG="";
	public static String GCM_TD_LINK="";
	public static String GCM_TD_TYPE="";

	/**
	 * Registered on mContext after every successful login or skip and unregistered in onDestroy;
	 * the wake lock is held only while the three fields are copied.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");        
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(mContext);

			GCM_TD_MSG=intent.getExtras().getString("td_gcm_msg");
			GCM_TD_LINK=intent.getExtras().getString("td_link");
			GCM_TD_TYPE=intent.getExtras().getString("td_type");

			// Releasing wake lock
			WakeLocker.release();
		}
	};

	/**
	 * Appended to the API base path in JSONLoginParser to form the login endpoint.
	 */
	public static String loginURL = "login";
	public static String fbLoginURL = "checkemailfromfb";

	public  ArrayAdapter adapter;
	public ArrayList<String> cities;
	/**
	 * Filled by the city response with a placeholder at index 0, so each array holds the server
	 * count plus one.
	 */
	public String [] CityId;
	public String [] CityName;
	public String [] CityStatus;
	public String [] CityAreaId;
	/**
	 * Each city response appends to this list, so a second call adds the same cities again.
	 */
	public ArrayList<CitiesEntry> city_list= new ArrayList<CitiesEntry>();
	public Spinner selectCitySpinner ;
	/**
	 * GCM registration id read in onCreate; an empty value makes the login paths call
	 * GCMRegistrar.register instead of the server-side registration task.
	 */
	String regId="";
	public String playStoreId="";
	public String [] email_ids;

	public TextView forgotPassword;
	public static String email,name;

	/**
	 * Display size captured in onCreate; the width sizes the banner in the city dialog.
	 */
	public int orgHeight=0;
	public int orgWidth=0;

	AppUtils utils;

	private Button buttonLoginLogout;
	private TextView textInstructionsOrLink;

	//FACEBOOK Variables
	TextView skip;
	/**
	 * Receives results forwarded from onActivityResult so the LoginManager callback registered in
	 * onCreateView can fire.
	 */
	CallbackManager callbackManager;
	String accessToken;
	/**
	 * The Facebook profile fields start empty and are filled by the Graph "me" response; an empty
	 * string means the field was not returned.
	 */
	String fb_email="";
	String fb_uid="";
	String fb_name="";
	String fb_gender="";
	String fb_city="";

	/**
	 * Updated by fb_accessTokenTracker whenever the current Facebook token changes.
	 */
	AccessToken fb_accessToken;
	AccessTokenTracker fb_accessTokenTracker;

	/**
	 * Points at the city dialog while it is shown; the list's click listener reads this field to
	 * dismiss it.
	 */
	public Dialog dialog_city;
	public AlertDialog.Builder alert_city;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		regId=""+GCMRegistrar.getRegistrationId(getActivity());

		//FACEBOOK LOGIN IMPLEMENTATION

		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();

		WindowManager w =getActivity().getWindowManager();
		Display d = w.getDefaultDisplay(); 
		orgHeight =  d.getHeight();
		orgWidth = d.getWidth();

		utils= new AppUtils(getActivity());
		context=getActivity();

		cities = new ArrayList<String>();
		// Index 0 is a placeholder; positions 1 and 2 map to area ids "1" and "2" in both the skip
		// and login handlers.
		cities.add("Select City");
		cities.add("Chandigarh");
		cities.add("Ludhiana");

		Account []accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		// With no Google account, email and name keep whatever static values they already held.
		if(accounts.length > 0)
		{
			playStoreId=accounts[0].name;
			email=accounts[0].name;
			name = accounts[0].name;
		}

	
	}


	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Login Fragment");
		easyTracker.send(MapBuilder
				.createAppView()
				.build()
				);

	}
	/**
	 * ARGB black with alpha 0x33, that is 51 of 255 or about 20% opacity.
	 */
	public static int transparent= 0x33000000;
	/**
	 * Last success or error text from the server; the error branches show it as a toast.
	 */
	public static String suc="";
	/**
	 * Kept across onCreateView calls so the screen and its listeners are built only once.
	 */
	public View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {

		getActivity().getActionBar().setTitle("Login");


		mContext = getActivity();

		if(rootView==null)
			rootView= inflater.inflate(R.layout.login_first_screen, container, false);
		else
		{
			// During the first login the action bar is hidden and the drawer locked closed, so the
			// user must log in or skip.
			if (AppController.VERY_FIRST_LOGIN) {
				getActivity().getActionBar().hide();
				MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				getActivity().getActionBar().show();
				MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			if(RegisterCheck)
			{
				RegisterCheck=false; // a registration pops this login screen once
				AppController.manager.popBackStack();
				// After a registration that started from a buy-now action, the cart is opened on
				// top of the popped stack.
				if(Login_Fragment.buynow_check)
				{
					ft = AppController.manager
							.beginTransaction();
					ft.replace(
							R.id.content_frame,
							new MyCart_Fragment());
					ft.addToBackStack(null);
					Login_Fragment.buynow_check = false;
					ft.commitAllowingStateLoss();
				}
			}
			((ViewGroup)rootView.getParent()).removeView(rootView); 
			return rootView;
		}

		// Google Login Intialization

		google_sign_in=(SignInButton)rootView.findViewById(R.id.google_sign_in);
		// The Google button is hidden, though its click handler below is still attached.
		google_sign_in.setVisibility(View.GONE);


		google_sign_in.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only when the client is not already connecting; it launches the resolution
				// intent and then switches to Home at once, without waiting for that intent's
				// result.
				if (!MainActivity.mGoogleApiClient.isConnecting()) {
					MainActivity.mSignInClicked=true;
					if (MainActivity.mConnectionResult.hasResolution()) {
						try {
							MainActivity.mIntentInProgress = true;
							getActivity().startIntentSenderForResult(MainActivity.mConnectionResult.getResolution().getIntentSender(),
									0, null, 0, 0, 0);
							ft = AppController.manager
									.beginTransaction();
							ft.replace(
									R.id.content_frame,
									new Home());
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
						} catch (IntentSender.SendIntentException e) {
							// The intent was canceled before it was sent.  Return to the default
							// state and attempt to connect to get an updated ConnectionResult.
							MainActivity.mIntentInProgress = false;
							// Reconnecting yields a fresh ConnectionResult for the next click.
							MainActivity.mGoogleApiClient.connect();
						}
					}
				}
			}
		});

		/****Auto Complete Login ****/

		usernameEdt=(AutoCompleteTextView)rootView.findViewById(R.id.username);
		passwordEdt=(EditText)rootView.findViewById(R.id.password);
		Account []accounts = null;
		// Accounts are read again for the username suggestions; an exception leaves accounts null
		// and the username is cleared instead.
		try {
			accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");	
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (accounts != null) {
			if (accounts.length > 0) {
				// One suggestion per Google account name; with a threshold of 1 suggestions appear
				// after the first typed character.
				email_ids = new String[accounts.length];
				for (int i = 0; i < accounts.length; i++) {

					email_ids[i] = accounts[i].name;
				}
				ArrayAdapter auto_adapter = new ArrayAdapter(getActivity(),
						android.R.layout.select_dialog_item, email_ids);
				usernameEdt.setThreshold(1);
				usernameEdt.setAdapter(auto_adapter);
			}
		}
		else
			usernameEdt.setText("");

		// end here


		/**************************SELECT CITY SPINNER************************/
		selectCitySpinner=(Spinner)rootView.findViewById(R.id.select_city_spinner);

		// The spinner shows the fixed list built in onCreate, not the arrays filled by the city
		// response.
		adapter = new ArrayAdapter(getActivity(), R.layout.spinner_city, cities);

		selectCitySpinner.setAdapter(adapter);

		Integer.parseInt(""+AppController.LoginPreferences.getString("td_position", "0"));

		// The spinner always starts on the placeholder, so the user must pick a city again on each
		// fresh inflate.
		selectCitySpinner.setSelection(0);
		/**************************SELECT CITY SPINNER ENDS************************/




		/******** PROGRESS BAR **********/

		progress_text=(TextView)rootView.findViewById(R.id.progress_text);
		progress_text.setVisibility(View.GONE);
		Drawable draw = getResources().getDrawable(R.drawable.loader);
		progress=(ProgressBar)rootView.findViewById(R.id.progressBar_new);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		// The bar is indeterminate, so the loader drawable animates with no progress value.
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(
				R.drawable.loader));
		/******** PROGRESS BAR FINISHES **********/

		back=(ScrollView)rootView.findViewById(R.id.back);
		forgotPassword=(TextView)rootView.findViewById(R.id.forgot_password);

		dalmedorLogin=(Button)rootView.findViewById(R.id.dalmedorLoginButton);
		register=(Button)rootView.findViewById(R.id.register_new);
		fb_login = (LoginButton)rootView.findViewById(R.id.facebookLoginButton);
		// Binding the button to this fragment sends the Facebook login result to this fragment's
		// onActivityResult, which forwards it to callbackManager.
		fb_login.setFragment(this);

		// The email and location permissions feed fb_email and fb_city in the Graph callback
		// below.
		fb_login.setReadPermissions("public_profile","user_friends","email","user_birthday","user_location");
		skip=(TextView) rootView.findViewById(R.id.skip);
		// The skip link is shown only when the stored veryFirstLogin flag is true, no buy-now is
		// pending and this is the very first login; 0 is the value of View.VISIBLE.
		if(AppController.LoginPreferences
				.getBoolean("veryFirstLogin", false) && Login_Fragment.buynow_check==false && AppController.VERY_FIRST_LOGIN)
		{
			skip.setVisibility(0);
		}
		else
			skip.setVisibility(View.GONE);

		/*************************SKIP Functionality************************************/

		skip.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {


				// With the placeholder selected, a city is asked for in a dialog; otherwise the
				// spinner's choice is used directly.
				if(selectCitySpinner.getSelectedItemPosition()==0) // If no city is selected

				{
					dialog_city=new Dialog(getActivity());
					// The list gets a header view, so the header takes position 0 and these
					// entries sit at positions 1 and 2; tapping Ludhiana gives position 2.
					String [] arr={"Chandigarh","Ludhiana"};
					LayoutInflater factory = LayoutInflater.from(getActivity());
					final View entry = factory.inflate(
							R.layout.simple_list, null);

					ListView listView=(ListView)entry.findViewById(R.id.select_city_list);
					
					View  listHaederIamge=getActivity().getLayoutInflater().inflate(R.layout.list_header_image, null);
			     	listView.addHeaderView(listHaederIamge);
			     	
			     	ImageView bannerImage=(ImageView)listHaederIamge.findViewById(R.id.city_head_image);
			     	double width=orgWidth;
			     	// The banner is 40% as tall as it is wide, so a 1080 px wide screen gives a
			     	// 432 px high banner.
			     	double cover_new_height=0.4*width;
		        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)cover_new_height);
			     	bannerImage.setLayoutParams(params);
					ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.text, R.id.text, arr);
					listView.setAdapter(adapter);
					listView.setClickable(true);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


							// Position 0 is the header image, so taps on it are ignored.
							if(position!=0)
							{
								if(position==1)
								{

									dialog_city.dismiss();
									Toast.makeText(getActivity(), "Chandigarh Selected", Toast.LENGTH_SHORT).show();
									// Unlike the spinner path, the dialog path stores the city and
									// area id but not td_position.
									AppController.LoginEditor.putString("td_city", "Chandigarh");
									AppController.LoginEditor.putString("td_area_id", "1");
									AppController.LoginEditor.commit();
									// Clearing this flag makes the next onCreateView show the
									// action bar and unlock the drawer.
									AppController.VERY_FIRST_LOGIN=false;
									MainActivity.cart_count.setText("0");                  			

									MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

									mContext.registerReceiver(mHandleMessageReceiver,
											new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

									// With no GCM id yet, registration with GCM starts; otherwise
									// the id is sent to the app server in the background, and only
									// when GCM reports it is not yet registered there.
									if (regId.equals("")) {
										GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
									} else {
										if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
											final Context context = mContext;
											mRegisterTask = new AsyncTask<Void, Void, Void>() {

												@Override
												protected Void doInBackground(Void... params) {

													ServerUtilities.register(mContext, name,
															email, regId);
													return null;
												}

												@Override
												protected void onPostExecute(Void result) {
													mRegisterTask = null;
												}
											};
											mRegisterTask.execute(null, null, null);
										}
									}
									// The cached preference sets are emptied and the deal-of-day
									// and image flags reset, so Home reloads its content for the
									// newly chosen city.
									AppController.editor.clear();
									AppController.editor.commit();
									AppController.TrendingDealsEditor.clear();
									AppController.TrendingDealsEditor.commit();
									AppController.DodTimeEditor.putBoolean("dod_time_check",false);
									AppController.DodTimeEditor.commit();
									AppController.editor.putBoolean("ImageCheck", false);
									AppController.editor.commit();
									//									CAUTION:HOME PAGE IS REDRAWN HERE

									AppController.LoginEditor.commit();
									ft = AppController.manager
											.beginTransaction();

									ft.replace(
											R.id.content_frame,
											new Home());
									ft.addToBackStack(null);
									ft.commitAllowingStateLoss();

								}
								// Same steps as position 1, for the second city with area id "2".
								if(position==2)
								{

									dialog_city.dismiss();
									Toast.makeText(mContext, "Ludhiana Selected", Toast.LENGTH_SHORT).show();
									AppController.LoginEditor.putString("td_city", "Ludhiana");
									AppController.LoginEditor.putString("td_area_id", "2");
									AppController.LoginEditor.commit();
									AppController.VERY_FIRST_LOGIN=false;
									MainActivity.cart_count.setText("0");

									MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

									mContext.registerReceiver(mHandleMessageReceiver,
											new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

									if (regId.equals("")) {
										GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
									} else {
										if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
											final Context context = mContext;
											mRegisterTask = new AsyncTask<Void, Void, Void>() {

												@Override
												protected Void doInBackground(Void... params) {

													ServerUtilities.register(mContext, name,
															email, regId);
													return null;
												}

												@Override
												protected void onPostExecute(Void result) {
													mRegisterTask = null;
												}
											};
											mRegisterTask.execute(null, null, null);
										}
									}
									AppController.editor.clear();
									AppController.editor.commit();
									AppController.TrendingDealsEditor.clear();
									AppController.TrendingDealsEditor.commit();
									AppController.DodTimeEditor.putBoolean("dod_time_check",false);
									AppController.DodTimeEditor.commit();
									AppController.editor.putBoolean("ImageCheck", false);
									AppController.editor.commit();
									//					CAUTION:HOME PAGE IS REDRAWN HERE

									AppController.LoginEditor.commit();
									ft = AppController.manager
											.beginTransaction();

									ft.replace(
											R.id.content_frame,
											new Home());
									ft.addToBackStack(null);
									ft.commitAllowingStateLoss();
								}
							}
						}
					});

					// The dialog is created after the list listener is set; the listener reads
					// dialog_city when clicked, so it dismisses this dialog rather than the Dialog
					// made earlier.
					alert_city=new AlertDialog.Builder(mContext);
					alert_city.setView(entry);
					dialog_city = alert_city.create();
					dialog_city.show();
				}
				else
				{
					// Saves the spinner's city name, its position and the matching area id; unlike
					// the dialog path, this path does not clear the cached preference sets.
					AppController.LoginEditor.putString("td_city", ""+selectCitySpinner.getSelectedItem());
					AppController.LoginEditor.putString("td_position", selectCitySpinner.getSelectedItemPosition()+"");
					if(selectCitySpinner.getSelectedItemPosition()==1)
						AppController.LoginEditor.putString("td_area_id", "1");
					if(selectCitySpinner.getSelectedItemPosition()==2)
						AppController.LoginEditor.putString("td_area_id", "2");
					AppController.LoginEditor.commit();
					AppController.VERY_FIRST_LOGIN=false;
					MainActivity.cart_count.setText("0");                  			

					MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

					mContext.registerReceiver(mHandleMessageReceiver,
							new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

					if (regId.equals("")) {
						GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
					} else {
						if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
							final Context context = mContext;
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									ServerUtilities.register(mContext, name,
											email, regId);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}
							};
							mRegisterTask.execute(null, null, null);
						}
					}

					ft = AppController.manager
							.beginTransaction();

					ft.replace(
							R.id.content_frame,
							new Home());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			}
		});
		/*************************SKIP Functionality finishes here*********************/

		manager = getFragmentManager();
		ft = getFragmentManager().beginTransaction();
		// Made again on each first inflate; the password success listener uses it to refresh the
		// cart count.
		cart_count=new MyCart_Fragment();
		address_getter=new AddressGetter_Fragment();


		// Signature digest of the sample package (result is not used)
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo("com.actionbarsherlock.sample.demos", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		//FORGOT PASSWORD OPTION
		forgotPassword.setTypeface(OpenSans_Regular);   
		forgotPassword.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				// Forgot-password opens over this screen with a back-stack entry, so Back returns
				// here.
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new ForgotPasswordFragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();			

			}
		});
		//FORGOT PASSWORD OPTION ENDS


		//	SET FACEBOOK CALLBACK METHODS HERE


			LoginManager.getInstance().registerCallback(callbackManager,
	      new FacebookCallback<LoginResult>() {
	          @Override
	          public void onSuccess(LoginResult loginResult) {
	        	  
	        	  // Any earlier tracker is stopped first, so only the newest one keeps
	        	  // fb_accessToken current.
	        	  if (fb_accessTokenTracker != null) {
	        		  fb_accessTokenTracker.stopTracking();
	        	  }
	        	  fb_accessTokenTracker = new AccessTokenTracker() {
	        		  @Override
	        		  protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
	        			  fb_accessToken = AccessToken.getCurrentAccessToken();
	        		  }
					};
					// The token string is posted later as the ACCESSTOKEN parameter.
					accessToken=loginResult.getAccessToken().getToken();


					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,GraphResponse response) {
							Log.d("LoginActivity", "FB-LOGIBN ** " + response.toString());

							try{
								JSONObject js = response.getJSONObject();
								// A missing id or name throws, falls to the outer catch and leaves
								// the user on this screen; gender uses optString, which gives ""
								// when it is absent.
								fb_uid = js.getString("id");
								fb_name = js.getString("name");
								fb_gender = js.optString("gender");
								fb_uid=js.getString("id");
								try{
									// A missing email is recorded as "" so the form path below can
									// ask for it.
									fb_email = js.getString("email");
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									fb_email="";
								}


								try{
									// The location name is cut at its first comma, so "Ludhiana,
									// India" becomes "Ludhiana"; a missing location leaves fb_city
									// as "".
									String city_parse = js.getJSONObject("location").getString("name");
									String final_city="";
									for(int i=0;i<city_parse.length();i++)
									{
										char c=city_parse.charAt(i);
										if(c==',')
										{
											break;
										}
										else
											final_city+=c;
									}
									fb_city=final_city;
									for( int i=0;i<city_list.size();i++)
									{

										String city= city_list.get(i).getCityName();
										fb_city.matches("(?i)("+city+").*");
									}

								}
								catch (JSONException e)
								{
									e.printStackTrace();
									fb_city="";
								}
								// All four values present and not the text "null" lets the server
								// check run; otherwise they are handed to FacebookForm_Fragment so
								// the user can complete them.
								if(!fb_email.equals("") && !fb_email.equals("null") && fb_email!=null
										&& !fb_uid.equals("") && !fb_uid.equals("null") && fb_uid!=null
										&& !fb_name.equals("") && !fb_name.equals("null") && fb_name!=null
										&& !fb_gender.equals("") && !fb_gender.equals("null") && fb_gender!=null)
											{
												JSON_FB_PARSER(); //When all parameters of FB are exactly obtained
											}
											else
											{

												// Only a missing email gets a toast; other missing
												// values go to the form silently.
												if(fb_email.equals("")|| fb_email.equals("null") || fb_email==null)
													Toast.makeText(context, "Email ID is required", Toast.LENGTH_SHORT).show();
												FacebookForm_Fragment.fb_email_string=fb_email;
												FacebookForm_Fragment.fb_name_string=fb_name;
												FacebookForm_Fragment.fb_gender_string=fb_gender;
												FacebookForm_Fragment.fb_uid_string=fb_uid;
												FacebookForm_Fragment.accessToken_string=accessToken;
												ft = AppController.manager.beginTransaction();
												ft.replace(R.id.content_frame, new FacebookForm_Fragment());
												ft.addToBackStack(null);
												ft.commitAllowingStateLoss();
											}							

							} catch(JSONException e)
							{   
								e.printStackTrace();
							}
						} 
					});
					Bundle parameters = new Bundle();
					// The Graph request returns only the fields named here.
					parameters.putString("fields", "id,name,email,gender, birthday,location");
					request.setParameters(parameters);
					request.executeAsync();

	          }
	          @Override
	          public void onCancel() {
	  			// A cancelled Facebook login just shows a toast and leaves the form enabled.
	  			Toast.makeText(context, "Canceled", Toast.LENGTH_SHORT).show();

	          }
	          @Override
	          public void onError(FacebookException exception) {
	             //Let user know of error.
	        	  exception.printStackTrace();
	  			Toast.makeText(context, "Oops.. Something went wrong!", Toast.LENGTH_SHORT).show();

	          }
	      });
		



		/*FACEBOOK LOGIN CALLBACK SET*/

		context=getActivity();
		// Registration opens with a back-stack entry, so Back returns to this screen.
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new Register_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();

			}
		});
		dalmedorLogin.setTextSize(15);
		dalmedorLogin.setTypeface(OpenSans_Bold);
		dalmedorLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires both fields filled, no stored username and no stored password, and a
				// chosen city; if no username is stored but a password is, the click does nothing.
				if(!usernameEdt.getText().toString().equals("") && !passwordEdt.getText().toString().equals("") ) {

					if(AppController.LoginPreferences.getString("username", "").equals(""))
					{
						if(AppController.LoginPreferences.getString("password", "").equals(""))
						{
							if(selectCitySpinner.getSelectedItemPosition()==0)               	
							{
								Toast.makeText(mContext, "Please select city to continue", Toast.LENGTH_SHORT).show();
							}
							else
							{
								// The city is saved before the request, so it is kept even when
								// the login then fails.
								AppController.LoginEditor.putString("td_city", ""+selectCitySpinner.getSelectedItem());
								AppController.LoginEditor.putString("td_position", selectCitySpinner.getSelectedItemPosition()+"");
								if(selectCitySpinner.getSelectedItemPosition()==1)
									AppController.LoginEditor.putString("td_area_id", "1");
								if(selectCitySpinner.getSelectedItemPosition()==2)
									AppController.LoginEditor.putString("td_area_id", "2");
								AppController.LoginEditor.commit();
								progress.setVisibility(View.VISIBLE);            	
								MyCart_Fragment.LoginActivityCheck=false;
								JSONLoginParser();
							}
						}

					}
					else
					{
						usernameEdt.setText("");
						passwordEdt.setText("");            			
						Toast.makeText(context, "Already LoggedIn.. Logout First", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(mContext, "Username/Password is required", Toast.LENGTH_SHORT).show();
				}

			}
		});

		return rootView;

	}

	/**
	 * Locks the form, shows the progress bar and text, and posts the Facebook profile to the
	 * server's email-check endpoint; td_city is always sent as "1", whichever city is chosen.
	 */
	public void JSON_FB_PARSER()
	{

		progress.setVisibility(View.VISIBLE);
		progress_text.setVisibility(View.VISIBLE);
		usernameEdt.setEnabled(false);
		passwordEdt.setEnabled(false);
		fb_login.setEnabled(false);

		dalmedorLogin.setEnabled(false);
		register.setEnabled(false);
		String url = "https://www.shop.example/api/checkEmailFromFb";

		// Request a string response
		StringRequest strReqCount = new StringRequest(Request.Method.POST, url,
				StringReqSuccessListenerFb(), myStringReqErrorListenerFb())
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError 
			{
				Map<String, String> params = new HashMap<String, String>();

				params.put("ACCESSTOKEN",""+accessToken);
				params.put("email",fb_email);
				params.put("fbUid",fb_uid);
				params.put("name",fb_name);
				params.put("gender",fb_gender);
				params.put("td_city","1");

				return params;
			}

		};


		// The first attempt times out after 40 s; Volley grows the timeout by timeout × 1.0 for
		// its single retry, so the retry waits 80 s.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReqCount);


	}


	//Response Handler FOR JSON PARSER (CALLED AFTER READING JSON INITIALLY)
	//	CHECK FOR VERY FIRST TIME LOGIN AND TAKE ACTION
	String suc1 = "";
	/**
	 * On success it saves the server's user record, marks the login and Facebook flags and
	 * navigates. A missing key throws, and the catch shows TDerror and logs out of Facebook so the
	 * button returns to its logged-out state. The progress text is hidden and the form re-enabled
	 * after either outcome.
	 */
	private Response.Listener<String> StringReqSuccessListenerFb() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					JSONObject json=new JSONObject(response);

					suc1 = json.getString("TDsuccess");
					AppController.LoginEditor.putString("firstname",json.getJSONObject("TDusrData").getString("firstName"));
					AppController.LoginEditor.putString("lastname",json.getJSONObject("TDusrData").getString("lastName"));
					AppController.LoginEditor.putString("emailid",json.getJSONObject("TDusrData").getString("emailId"));
					AppController.LoginEditor.putString("mobile",json.getJSONObject("TDusrData").getString("mobile"));
					AppController.LoginEditor.putString("gender",json.getJSONObject("TDusrData").getString("gender"));
					AppController.LoginEditor.putString("dob",json.getJSONObject("TDusrData").getString("dob"));
					AppController.LoginEditor.putString("session_id",json.getJSONObject("TDusrData").getString("TDuid"));
					AppController.LoginEditor.putString("username",json.getJSONObject("TDusrData").getString("emailId"));
					// The password returned by the server is stored, so the stored username and
					// password are no longer empty and the password button later answers "Already
					// LoggedIn".
					AppController.LoginEditor.putString("password",json.getJSONObject("TDusrData").getString("loginPassword"));
					AppController.LoginEditor.putBoolean("loginCheck", true);
					AppController.LoginEditor.commit();
					AppController.FbEditor.putBoolean("fbcheck",true);
					AppController.FbEditor.commit();
					
					AppController.VERY_FIRST_LOGIN=false;
					
					Toast.makeText(mContext, "Successfully logged in", Toast.LENGTH_LONG).show();

					// On a first login without a buy-now, Home replaces this screen with no
					// back-stack entry. A buy-now pops this entry and opens the cart with a
					// back-stack entry. Any other login just pops back to the previous screen.
					if(AppController.LoginPreferences
							.getBoolean("veryFirstLogin", false) && Login_Fragment.buynow_check==false)
					{
						AppController.LoginEditor.putBoolean("veryFirstLogin",false);
						AppController.LoginEditor.commit();	

						ft = AppController.manager
								.beginTransaction();

						ft.replace(
								R.id.content_frame,
								new Home());
						ft.commitAllowingStateLoss();
					}
					else if (Login_Fragment.buynow_check == true) {
						ft = AppController.manager
								.beginTransaction();
						AppController.manager.popBackStack();

						ft.replace(R.id.content_frame,
								new MyCart_Fragment());
						ft.addToBackStack(null);
						Login_Fragment.buynow_check = false;
						ft.commitAllowingStateLoss();
					}

					else
						AppController.manager.popBackStack();

					// The Facebook path resets the cart badge to 0, while the password path asks
					// the server for the count instead.
					MainActivity.cart_count.setText("0");

					//					GCM REGISTRATION
					mContext.registerReceiver(mHandleMessageReceiver,
							new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

					if (regId.equals("")) {
						GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
					} else {
						if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
							final Context context = mContext;
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									ServerUtilities.register(mContext, name,
											email, regId);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}
							};
							mRegisterTask.execute(null, null, null);
						}
					}


				} catch (JSONException e) {
					e.printStackTrace();

					try {
						JSONObject json=new JSONObject(response);
						suc = json.getString("TDerror");
						Toast.makeText(context, suc, Toast.LENGTH_LONG).show();
						LoginManager.getInstance().logOut();

					} catch (JSONException e1) {

						e1.printStackTrace();
					}
				}
				progress_text.setVisibility(View.GONE);

				enableLoginForm();

			}
		};
	}
	//Error Handler
	private Response.ErrorListener myStringReqErrorListenerFb() {
		// Wraps the shared static handler and also hides progress_text, an instance field the
		// static handler cannot reach.
		final Response.ErrorListener loginError = myStringReqErrorListener();
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loginError.onErrorResponse(error);
				progress_text.setVisibility(View.GONE);
			} 
		};
	}


	/****	JSON PARSER PARSER STRING REQUEST FOR LOGIN	  ***/
	public synchronized void JSONLoginParser() {
		usernameEdt.setEnabled(false);
		passwordEdt.setEnabled(false);
		fb_login.setEnabled(false);
		dalmedorLogin.setEnabled(false);
		register.setEnabled(false);
		String url = "https://www.shop.example/api/" + loginURL;

		// Request a string response
		StringRequest strReq = new StringRequest(Request.Method.POST, url,
				StringReqSuccessListener(), myStringReqErrorListener())
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError 
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("usrName",usernameEdt.getText().toString()); 
				params.put("usrPasswd",passwordEdt.getText().toString()); 
				params.put("TDApiKey",ApiKey);
				// The id stored under gcm_system_id is sent, or "-1" when none is stored.
				params.put("gcmId",""+AppController.LoginPreferences.getString("gcm_system_id", "-1"));

				return params;
			}

		};


		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReq);

	}

	//Response Handler FOR JSON PARSER (CALLED AFTER READING JSON INITIALLY)
	//	CHECK FOR VERY FIRST TIME LOGIN AND TAKE ACTION
	private Response.Listener<String> StringReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					JSONObject json=new JSONObject(response);

					suc = json.getString("TDsuccess");
					json.getJSONObject("TDusrData").getString("firstName");
					AppController.LoginEditor.putString("firstname",json.getJSONObject("TDusrData").getString("firstName"));
					AppController.LoginEditor.putString("lastname",json.getJSONObject("TDusrData").getString("lastName"));
					AppController.LoginEditor.putString("emailid",json.getJSONObject("TDusrData").getString("emailId"));
					AppController.LoginEditor.putString("mobile",json.getJSONObject("TDusrData").getString("mobile"));
					String date=json.getJSONObject("TDusrData").getString("dob");
					// A value p0-p1-p2 is stored as p2-p1-p0; with fewer than three parts user_dob
					// is stored as "".
					String [] splt=date.split("[-]");
					String finalDate="";
					// dob arrives as year-month-day and is stored as day-month-year
					if(splt.length>2)
						finalDate=splt[2]+"-"+splt[1]+"-"+splt[0];
					AppController.LoginEditor.putString("user_dob",finalDate);
					AppController.LoginEditor.putString("user_gender",json.getJSONObject("TDusrData").getString("gender"));
					AppController.LoginEditor.putString("session_id",json.getJSONObject("TDusrData").getString("TDuid"));
					json.getJSONObject("TDusrData").getString("TDuid");
					// Stores the credentials the user typed, unlike the Facebook path, which
					// stores the server's values.
					AppController.LoginEditor.putString("username",usernameEdt.getText().toString());
					AppController.LoginEditor.putString("password",passwordEdt.getText().toString());
					AppController.LoginEditor.putBoolean("loginCheck", true);
					AppController.LoginEditor.commit();
					AppController.VERY_FIRST_LOGIN=false;
					Toast.makeText(context, "Successfully LoggedIn", Toast.LENGTH_LONG).show();

					if(AppController.LoginPreferences
							.getBoolean("veryFirstLogin", false) && Login_Fragment.buynow_check==false)
					{
						AppController.LoginEditor.putBoolean("veryFirstLogin",false);
						AppController.LoginEditor.commit();	

						ft = AppController.manager
								.beginTransaction();

						ft.replace(
								R.id.content_frame,
								new Home());
						ft.commitAllowingStateLoss();
					}
					else if (Login_Fragment.buynow_check == true) {
						ft = AppController.manager
								.beginTransaction();
						AppController.manager.popBackStack();

						ft.replace(R.id.content_frame,
								new MyCart_Fragment());
						ft.addToBackStack(null);
						Login_Fragment.buynow_check = false;
						ft.commitAllowingStateLoss();
					}

					else
						AppController.manager.popBackStack();

					//					GCM REGISTRATION
					mContext.registerReceiver(mHandleMessageReceiver,
							new IntentFilter("com.dalmedor.tdnew.DISPLAY_MESSAGE"));

					if (regId.equals("")) {
						GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
					} else {
						if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
							final Context context = mContext;
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {

									ServerUtilities.register(mContext, name,
											email, regId);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									mRegisterTask = null;
								}
							};
							mRegisterTask.execute(null, null, null);
						}
					}


				} catch (JSONException e) {
					try {
						JSONObject json=new JSONObject(response);
						suc = json.getString("TDerror");

						Toast.makeText(context, suc, Toast.LENGTH_LONG).show();

					} catch (JSONException e1) {
					}
				}
				// The inputs are cleared and the cart count refreshed after any parsed answer,
				// failed logins included.
				usernameEdt.setText("");
				passwordEdt.setText("");

				enableLoginForm();
				cart_count.JSONCartCountParser();

			}
		};
	}
	//Error Handler
	private static Response.ErrorListener myStringReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				enableLoginForm();
				// Every Volley failure, timeouts included, gets the same toast.
				Toast.makeText(context, "Oops.. Something went wrong!", Toast.LENGTH_SHORT).show();
			} 
		};
	}

	// Hides the progress bar and lets the user log in again after an answer
	private static void enableLoginForm() {
		// Touches only static fields, so it acts on the most recently inflated views.
		progress.setVisibility(View.GONE);
		usernameEdt.setEnabled(true);
		passwordEdt.setEnabled(true);
		fb_login.setEnabled(true);
		dalmedorLogin.setEnabled(true);
		register.setEnabled(true);
	}

	/**
	 * Fetches the city list with a GET; its error handler is the login one, so a failure here also
	 * re-enables the login form and shows the generic toast.
	 */
	public void JSONGetCities() {

		String url = "https://www.shop.example/offers/getAllCity";

		// Request a string response
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				StringReqSuccessListenerCities(), myStringReqErrorListener())
		{
		};


		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
		// Adding request to request queue
		RequestManager.getRequestQueue().add(strReq);

	}

	//Response Handler for the city list; index 0 holds the "Select City" placeholder
	private Response.Listener<String> StringReqSuccessListenerCities() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					JSONArray jsar=new JSONArray(response);
					// An empty array leaves the city arrays as they were.
					if(jsar.length()!=0)
					{
						// With 3 cities each array gets 4 slots, and server item i is stored at
						// index i + 1.
						CityId=new String [jsar.length()+1];
						CityName=new String [jsar.length()+1];
						CityStatus=new String [jsar.length()+1];
						CityAreaId=new String [jsar.length()+1];
						
						CityId[0]="-1";
						CityName[0]="Select City";
						CityStatus[0]="-1";
						CityAreaId[0]="-1";
						
						for(int i=0;i<jsar.length();i++)
						{	
							JSONObject obj=jsar.getJSONObject(i);
						
							CityId[i+1]=obj.getString("cityId");
							CityName[i+1]=obj.getString("name");
							CityStatus[i+1]=obj.getString("status");
							CityAreaId[i+1]=obj.getString("areaId");
							city_list.add(new CitiesEntry(CityId[i+1], CityName[i+1], CityStatus[i+1], CityAreaId[i+1], "", false));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}

		};
	}


	/**
	 * Forwarding to callbackManager is what delivers the LoginButton result to the registered
	 * callback; without it onSuccess, onCancel and onError never run.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
@Override public void onSaveInstanceState( Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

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
 * Unregisters the push receiver, tolerating the case where no login ever registered it, and stops
 * the token tracker before the fragment goes away.
 */
@Override
public void onDestroy() {
    if (mContext != null) {
        try {
            mContext.unregisterReceiver(mHandleMessageReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }
    if (fb_accessTokenTracker != null) {
        fb_accessTokenTracker.stopTracking();
    }
    super.onDestroy();
}
	
	

}
