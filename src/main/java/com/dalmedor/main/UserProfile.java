/*
 * Shows the signed-in user's profile as a fragment and lets the user edit it, change the password,
 * and switch push notifications on or off. onCreateView reads stored values from
 * AppController.LoginPreferences and PushNotificationsPrefs, binds the views, wires the
 * collapsible section headers and dialogs, and starts a wallet-balance request. Profile and
 * password changes are sent as Volley POST requests with a hash key, customer id and user name.
 * Their success listeners write the accepted values back into LoginPreferences, so the next screen
 * built from those preferences shows them. Notification changes run ServerUtilities on a
 * background AsyncTask and then store the new on/off flag.
 */
package com.dalmedor.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fonts OpenSans_Bold and OpenSans_Regular are used here without being declared in the class, so
 * they come from ConstantVariables.
 */
public class UserProfile extends SherlockFragment implements ConstantVariables {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker is created in onCreate so that onResume, which runs later in the fragment
		// lifecycle, can send an event through it.
		tracker= EasyTracker.getInstance(getActivity());

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// An event with the same category, action and label is sent every time the fragment
		// resumes, including each return from the back stack.
		tracker.send(MapBuilder.createEvent("User Profile",
				"User Profile", "User Profile",
				null).build());

	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	  // "&cd" is the screen-name parameter of the analytics library, so the app view sent on the
	  // next line is recorded under "User Profile".
	  easyTracker.set("&cd", "User Profile");
	  easyTracker.send(MapBuilder.createAppView().build());
	} 
	
	
	View rootView;
	/**
	 * Static, so its value is shared by every instance of this fragment and outlives any single
	 * view.
	 */
	public static String SCREEN_NAME = "";
	TextView editInfo;
	/**
	 * Filled by the gender spinner's selection listener and sent as the gender parameter by
	 * JSONProfileParser. The other *Selected fields are copied from the edit dialog just before a
	 * save.
	 */
	String genderSelected = "";
	String fNameSelected = "";
	String lNameSelected = "";
	String dobSelected = "";
	String mobSelected = "";
	String emailSelected = "";
	/**
	 * Holds the first entry of the last wallet-balance response. It is static, so it is shared
	 * across instances and keeps its value after the view is destroyed.
	 */
	public static String balance = "";
	TextView new_balance;
	Button changePassword;
	View entry;
	Button saveChanges;
	Button my_orders;
	EditText firstnametxt;
	EditText lastnametxt;
	EditText emailtxt;
	EditText mobiletxt;
	EditText dobEdt;
	EditText currentPassword;
	EditText newPassword;
	EditText confirmPassword;
	public FragmentTransaction ft;

	TextView new_dob;
	Button notificationHeader;
	Button profileHeader;
	Button passwordHeader;
	Button manageNotification;
	Button saveNotification;
	Button savePassword;
	LinearLayout profileLayout;
	LinearLayout passwordLayout;
	LinearLayout notificationLayout;
	LinearLayout layer_1; 
	ScrollView scroll;

	public Animation rotationProfile;
	public Animation rotationPassword;
	public Animation rotationNotification;
	public Animation rotation_backProfile;
	public Animation rotation_backPassword;
	public Animation rotation_backNotification;
	
	public Spinner genderSpinner;
	/**
	 * Built once in onCreateView and reused by the spinner of each Edit Profile dialog. Position 0
	 * is "Male" and position 1 is "Female".
	 */
	public ArrayAdapter genderAdapter;
	public ArrayList<String> genderStrings;
	public ProgressBar progress;
	/**
	 * Set in onCreateView from the stored user name, password and ApiKey. Only JSONE_WalletBalance
	 * reads this field; the change-password and profile requests compute their own local copy.
	 */
	public static String hash_key="";
	String ApiKey="YOUR_API_KEY";	
	public static String username="";
	public static String password="";
	/**
	 * GCM registration id read in onCreateView. Both notification tasks pass it to
	 * ServerUtilities.
	 */
	public String regId;
	public String playStoreId;
	public AlertDialog.Builder alert;
	public ImageView plus_minus;
	public ImageView plus_minus_2;
	public ImageView plus_minus_3;
	public ImageView plus_minus_vertical;
	public ImageView plus_minus_vertical_2;
	public ImageView plus_minus_vertical_3;
	
	/**
	 * Set to "native_app" each time the view is created.
	 */
	public static String device_field="";
	Context context;
	 TextView mobile_no_field;
	 TextView new_mobile_no;
	 TextView email_field;
	 TextView new_email;
	 TextView dob_field;
	 TextView gender_field;
	 TextView new_gender;
	 TextView new_customer_name;
	 CheckBox pushNotification;
	 /**
	  * Copied from LoginPreferences in onCreateView. They are not refreshed after a profile save.
	  */
	 public String fName;
	 public String lName;
	 public String mobNumber;
	 public Tracker tracker;
	 public ColorFilter filter;
	 /**
	  * Both fields are set to the name of the first Google account, if the device has one.
	  * RegisterNotification sends them with the registration id.
	  */
	 public String name;
	 public String email;
	 public String dob;
	 public String gender;
	
	 private RadioGroup radioNotificationGroup;
	 public RadioButton yesButton;
	 public RadioButton noButton;
	 /**
	  * Recreated every time the Edit Profile dialog opens. The date-of-birth field's click handler
	  * hands it to the DatePickerFragment.
	  */
	 public DatePickerDialog.OnDateSetListener onDate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The title is set and the action bar shown before inflation, so the bar is correct as
		// soon as the view appears.
		getActivity().getActionBar().setTitle("User Profile");
		getActivity().getActionBar().show();
		rootView = inflater.inflate(R.layout.user_profile_new, container, false);
		 // A permit-all thread policy lifts StrictMode's checks for this thread, so disk or
		 // network work on the UI thread is not flagged.
		 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		           .permitAll().build();
		 StrictMode.setThreadPolicy(policy);
		 
		 device_field="native_app";
		 // The static username and password are read before the hash is built, because the hash
		 // concatenates them.
		 password = AppController.LoginPreferences.getString("password","");
		 username = AppController.LoginPreferences.getString("username", "");
		
		 // Example of the hashed input: user "amy" with password "pw" gives the input string "amy"
		 // + "pw" + ApiKey. Any later change to the stored password only affects this field on the
		 // next onCreateView.
		 hash_key=AppController.md5Java(""+username+password+ApiKey);
		
		// This first inflation is replaced whenever a dialog opens, because the notification and
		// Edit Profile handlers reassign entry.
		entry = LayoutInflater.from(getActivity()).inflate(
				R.layout.change_password_dialog, null);
		
		
		new_customer_name = (TextView) rootView.findViewById(R.id.new_customer_name);
	
		
		new_email = (TextView) rootView.findViewById(R.id.new_email);
		
		new_mobile_no = (TextView) rootView.findViewById(R.id.new_mobile_no);
		new_dob=(TextView) rootView.findViewById(R.id.new_dob);
		
		new_gender = (TextView) rootView.findViewById(R.id.new_gender);
		new_balance = (TextView) rootView.findViewById(R.id.new_balance);
		editInfo = (TextView) rootView.findViewById(R.id.edit_info);
		
		 mobile_no_field=(TextView) rootView.findViewById(R.id.mobile_field);
		 
		 email_field=(TextView) rootView.findViewById(R.id.email_field);
		 
		
		 dob_field=(TextView) rootView.findViewById(R.id.dob_field);
		 gender_field=(TextView) rootView.findViewById(R.id.gender_field);
		 
		

		
		email_field.setTypeface(OpenSans_Bold);
		mobile_no_field.setTypeface(OpenSans_Bold);
		dob_field.setTypeface(OpenSans_Bold);
		gender_field.setTypeface(OpenSans_Bold);
		new_customer_name.setTypeface(OpenSans_Bold);
		
		
	
		new_email.setTypeface(OpenSans_Regular);
		new_mobile_no.setTypeface(OpenSans_Regular);
		new_dob.setTypeface(OpenSans_Regular);
		new_gender.setTypeface(OpenSans_Regular);
		editInfo.setTypeface(OpenSans_Regular);
		new_balance.setTypeface(OpenSans_Bold);
		new_balance.setTextSize(18);		
		new_customer_name.setTextSize(19);
		
		my_orders = (Button) rootView.findViewById(R.id.my_orders);
		
		my_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new transaction from AppController.manager replaces the content frame with the
				// orders list. It is added to the back stack so Back returns to the profile.
				// commitAllowingStateLoss lets the commit go ahead even after the activity has
				// saved its state.
				ft=AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new MyOrdersExpendable());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});
		// LightingColorFilter multiplies each colour channel and then adds a value. With white as
		// the added value, every RGB channel saturates at 255, so the plus/minus icons draw solid
		// white while keeping their alpha.
		filter = new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF);


		
		// The order matters. The Edit Profile dialog picks position 0 for "Male" and 1 otherwise,
		// so reordering this list breaks that mapping.
		genderStrings = new ArrayList<String>();
		genderStrings.add("Male");
		genderStrings.add("Female");
		
		profileHeader = (Button) rootView.findViewById(R.id.profile_header);
		passwordHeader = (Button) rootView.findViewById(R.id.password_header);
		notificationHeader = (Button) rootView.findViewById(R.id.notification_header);
		
		
		profileLayout = (LinearLayout) rootView.findViewById(R.id.profile_layout);
		passwordLayout = (LinearLayout) rootView.findViewById(R.id.password_layout);
		notificationLayout = (LinearLayout) rootView.findViewById(R.id.notification_layout);
		layer_1 = (LinearLayout) rootView.findViewById(R.id.layer_1);
		scroll = (ScrollView) rootView.findViewById(R.id.scroll_view_top);
		// The scroll view is reset to the top and focus moved to layer_1, so no field has focus or
		// triggers a scroll when the screen opens.
		scroll.smoothScrollTo(0, 0);
		layer_1.requestFocus();
		profileHeader.setTypeface(OpenSans_Regular);
		passwordHeader.setTypeface(OpenSans_Regular);
		notificationHeader.setTypeface(OpenSans_Regular);

		
		// The starting backgrounds are grey for the profile header and plain for the other two.
		// The click handlers below swap them as sections open and close.
		profileHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext_grey));
		passwordHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));
		notificationHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));

		// The raw ArrayAdapter uses the dropdown item layout for both the closed spinner and its
		// list.
		genderAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, genderStrings);
		
	
		// The same loader drawable serves as both the progress and the indeterminate drawable. The
		// bar is indeterminate and is only shown while a profile or password request is running.
		Drawable draw = getResources().getDrawable(R.drawable.loader);
		progress = (ProgressBar)rootView.findViewById(R.id.progressBar_new);
		progress.setProgressDrawable(draw);
		progress.setBackgroundColor(Color.WHITE);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));
		
		
		// pushNotification is only given a listener after its initial check state is set. That
		// keeps the initial setChecked from starting a register or unregister task.
		pushNotification = (CheckBox) rootView.findViewById(R.id.push_notifications);
		saveChanges = (Button) rootView.findViewById(R.id.save_changes);
		changePassword = (Button) rootView.findViewById(R.id.change_password);
		manageNotification = (Button) rootView.findViewById(R.id.manage_notification);
		// The application context is kept rather than the activity itself.
		context=getActivity().getApplicationContext();
		plus_minus = (ImageView) rootView.findViewById(R.id.down_deals);
		plus_minus_vertical = (ImageView) rootView.findViewById(R.id.down_deals_vertical);
		
		plus_minus_2 = (ImageView) rootView.findViewById(R.id.down_deals_2);
		plus_minus_vertical_2 = (ImageView) rootView.findViewById(R.id.down_deals_vertical_2);
		
		plus_minus_3 = (ImageView) rootView.findViewById(R.id.down_deals_3);
		plus_minus_vertical_3 = (ImageView) rootView.findViewById(R.id.down_deals_vertical_3);
		

		plus_minus.setColorFilter(filter);
		plus_minus_2.setColorFilter(filter);
		plus_minus_3.setColorFilter(filter);
		plus_minus_vertical.setColorFilter(filter);
		plus_minus_vertical_2.setColorFilter(filter);
		plus_minus_vertical_3.setColorFilter(filter);

		
		// Each section gets its own pair of rotate animations from the shared anim resources, so
		// each pair can hold its own fill state.
		rotationProfile = AnimationUtils.loadAnimation(getActivity(), R.anim.button_rotate);
		rotation_backProfile = AnimationUtils.loadAnimation(getActivity(), R.anim.button_rotate_back);
		
		rotationPassword = AnimationUtils.loadAnimation(getActivity(), R.anim.button_rotate);
		rotation_backPassword = AnimationUtils.loadAnimation(getActivity(), R.anim.button_rotate_back);

		rotationNotification = AnimationUtils.loadAnimation(getActivity(), R.anim.button_rotate);
		rotation_backNotification = AnimationUtils.loadAnimation(getActivity(), R.anim.button_rotate_back);
		
		// A repeat count of 0 plays the animation once. setFillAfter keeps the final rotated pose
		// instead of snapping back.
		rotationProfile.setRepeatCount(0);
		rotationProfile.setFillAfter(true);
		
		rotationPassword.setRepeatCount(0);
		rotationPassword.setFillAfter(true);
		
		rotationNotification.setRepeatCount(0);
		rotationNotification.setFillAfter(true);
		
		rotation_backProfile.setRepeatCount(0);
		rotation_backProfile.setFillAfter(true);
		
		rotation_backPassword.setRepeatCount(0);
		rotation_backPassword.setFillAfter(true);
		
		rotation_backNotification.setRepeatCount(0);
		rotation_backNotification.setFillAfter(true);
		
		// All three sections start collapsed with their plus icons visible. Each header click
		// toggles one section independently.
		profileLayout.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
		notificationLayout.setVisibility(View.GONE);
		plus_minus.setVisibility(View.VISIBLE);
		plus_minus_3.setVisibility(View.VISIBLE);
		plus_minus_2.setVisibility(View.VISIBLE);

		profileHeader.setOnClickListener(new View.OnClickListener() {
		
			

			@Override
			public void onClick(View v) {

				// Collapsing the profile section restores the grey header and hides this section's
				// icon. Expanding shows the vertical icon, the layout, the plain header and the
				// icon again, so after one open/close cycle plus_minus is hidden until the next
				// open.
				if(profileLayout.getVisibility()==View.VISIBLE)
				{
					profileLayout.setVisibility(View.GONE);
					profileHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext_grey));
					plus_minus.setVisibility(View.GONE);
					plus_minus_3.setVisibility(View.VISIBLE);
					plus_minus_2.setVisibility(View.VISIBLE);
			
				}
				
				else
				{
					plus_minus_vertical.setVisibility(View.VISIBLE);
					profileLayout.setVisibility(View.VISIBLE);
					profileHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));
					plus_minus.setVisibility(View.VISIBLE);
				}
				
			}
		});

		passwordHeader.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {

				// Password section toggle: open means grey header and hidden plus_minus_3; closed
				// means plain header and plus_minus_3 shown again. Its shading is the reverse of
				// the profile header's.
				if(passwordLayout.getVisibility()==View.VISIBLE)
				{
					passwordLayout.setVisibility(View.GONE);
					passwordHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));
					plus_minus_3.setVisibility(View.VISIBLE);
				}
				
				else
				{
					passwordLayout.setVisibility(View.VISIBLE);
					passwordHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext_grey));
					plus_minus_3.setVisibility(View.GONE);

				}
			}
		});

		
		notificationHeader.setOnClickListener(new View.OnClickListener() {

			

					@Override
					public void onClick(View v) {

						// Notification section toggle, following the same pattern as the password
						// section, with plus_minus_2 as its icon.
						if(notificationLayout.getVisibility()==View.VISIBLE)
						{
							notificationLayout.setVisibility(View.GONE);
							notificationHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext));
							plus_minus_2.setVisibility(View.VISIBLE);
						}
						
						else
						{
							notificationLayout.setVisibility(View.VISIBLE);
							plus_minus_2.setVisibility(View.GONE);
							notificationHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext_grey));
							

						}
					
				
				}
		});
		
		// The flag defaults to true when it has never been stored, so a fresh install shows
		// notifications as on.
		if(AppController.PushNotificationsPrefs.getBoolean("push_notification", true))
		{
			pushNotification.setChecked(true);
		}
		else
		{
			pushNotification.setChecked(false);
			}
		
		// The first and last names are joined with one space. If both are missing, the label is a
		// single space.
		new_customer_name.setText(""+AppController.LoginPreferences.getString("firstname", "")+" "+AppController.LoginPreferences.getString("lastname", ""));
		
		new_email.setText(AppController.LoginPreferences.getString("emailid", ""));

		new_mobile_no.setText(AppController.LoginPreferences.getString("mobile", ""));
		new_dob.setText(AppController.LoginPreferences.getString("user_dob", ""));
		new_gender.setText(AppController.LoginPreferences.getString("user_gender", ""));
		
		
		
		// Snapshots of the stored name and mobile number taken at view creation.
		fName=AppController.LoginPreferences.getString("firstname", "");
		lName=AppController.LoginPreferences.getString("lastname", "");
		mobNumber=AppController.LoginPreferences.getString("mobile", "");
	
		// GCMRegistrar returns the id stored from the last registration. It is passed on whatever
		// its value is.
		regId=GCMRegistrar.getRegistrationId(getActivity());
		// Only the first Google account is used, and only when at least one exists. Otherwise
		// playStoreId, email and name stay null.
		Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		if (accounts.length > 0) {
			playStoreId=accounts[0].name;
			email = accounts[0].name;
			name = accounts[0].name;
		}		
		
		
		// Every user toggle starts a new AsyncTask. Checking registers and unchecking unregisters,
		// and each task writes the flag only when it finishes.
		pushNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// arg1 is the new checked state.
				if(arg1)
				{
					RegisterNotification register = new RegisterNotification();
					  register.execute();
				}
				else
				{
					UnRegisterNotification unRegister = new UnRegisterNotification();				
					unRegister.execute();
				}
			}
		});
		
		// The five text fields read here are the ones bound when the Edit Profile dialog is built.
		// A save runs only if none of them is empty.
		saveChanges.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				fNameSelected = firstnametxt.getText().toString();
				lNameSelected = lastnametxt.getText().toString();
				emailSelected = emailtxt.getText().toString();
				mobSelected = mobiletxt.getText().toString();
				dobSelected= dobEdt.getText().toString();
					
				// Gender is not checked, because the spinner always has one of its two entries
				// selected.
				if(!fNameSelected.equals("") && !lNameSelected.equals("") && !emailSelected.equals("") && !mobSelected.equals("") && !dobSelected.equals(""))
				{
					

					JSONProfileParser();
				}
				
				else
				{
					Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// As with the checkbox, the stored flag picks the radio button (yes by default). The save
		// button, not a change listener, applies the choice.
		radioNotificationGroup = (RadioGroup)rootView.findViewById(R.id.radioNotification);
			yesButton = (RadioButton)rootView.findViewById(R.id.yes);
			noButton = (RadioButton)rootView.findViewById(R.id.no);
		if(AppController.PushNotificationsPrefs.getBoolean("push_notification", true))
		{
			yesButton.setChecked(true);
		}
		else
		{
			noButton.setChecked(true);
			}
		
		currentPassword = (EditText) rootView.findViewById(R.id.current_password);
		newPassword = (EditText) rootView.findViewById(R.id.new_password);
		confirmPassword = (EditText) rootView.findViewById(R.id.confirm_password);
		
		// All three password fields are cleared each time the view is created, so no earlier input
		// is shown.
		currentPassword.setText("");
		newPassword.setText("");
		confirmPassword.setText("");
		
		saveNotification = (Button) rootView.findViewById(R.id.save_notifications);
		// savePassword and changePassword refer to the same view id, so both fields point at one
		// button.
		savePassword = (Button) rootView.findViewById(R.id.change_password);
		
		saveNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
						
				// "Changes saved" is shown as soon as the task is started, before the background
				// register or unregister call has finished.
				if(radioNotificationGroup.getCheckedRadioButtonId()==R.id.yes)
				{
					RegisterNotification register = new RegisterNotification();
					  register.execute();
					  Toast.makeText(getActivity(), "Changes saved", Toast.LENGTH_SHORT).show();
				}
				else
				{
					UnRegisterNotification unRegister = new UnRegisterNotification();				
					unRegister.execute();
					Toast.makeText(getActivity(), "Changes saved", Toast.LENGTH_SHORT).show();
					}
			}
		});
		
		// Checks run in order: any empty field first, then whether the new password and its
		// confirmation match. The request is sent only if both checks pass.
		savePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
						
				// Example: current "a", new "b", confirm "c" passes the empty check, fails the
				// match check and shows "Passwords do not match".
				if(currentPassword.getText().toString().equals("") || newPassword.getText().toString().equals("") || confirmPassword.getText().toString().equals(""))
				
				{
					Toast.makeText(getActivity(),"All fields are required",Toast.LENGTH_SHORT).show();
				}
				
				else if(!newPassword.getText().toString().equals(confirmPassword.getText().toString()))
				{
					Toast.makeText(getActivity(),"Passwords do not match",Toast.LENGTH_SHORT).show();
				}
				
				else
				{
					JSONChangePassword();

				}
			}
		});
					
		// Builds a new notification dialog on every click, with its own radio group that shadows
		// the field of the same name. OK applies the choice and Cancel does nothing.
		manageNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				LayoutInflater factory = LayoutInflater.from(getActivity());
				
				// entry is reassigned here, so it points at this dialog's view until another
				// dialog replaces it.
				entry = factory.inflate(
						R.layout.notification_dialog, null);
				final RadioGroup radioNotificationGroup = (RadioGroup)entry.findViewById(R.id.radioNotification);
				
				if(AppController.PushNotificationsPrefs.getBoolean("push_notification", true))
				{
					RadioButton yesButton = (RadioButton)entry.findViewById(R.id.yes);
					yesButton.setChecked(true);
				}
				else
				{
					RadioButton noButton = (RadioButton)entry.findViewById(R.id.no);
					noButton.setChecked(true);
					}
				
				// The builder is stored in the shared alert field. Each dialog handler overwrites
				// it before calling show.
				alert = new AlertDialog.Builder(getActivity());
				alert.setView(entry);
				alert.setTitle("Show Notifications");

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						});

				// The radio group is read at click time, so OK applies whatever the user chose in
				// the dialog.
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								if(radioNotificationGroup.getCheckedRadioButtonId()==R.id.yes)
								{
									RegisterNotification register = new RegisterNotification();
									  register.execute();
								}
								else
								{
									UnRegisterNotification unRegister = new UnRegisterNotification();				
									unRegister.execute();
									}
							}
						});

				// make an alertdialog appear
				alert.show();

			}
		});

	
		// Opens the Edit Profile dialog. It rebinds the five edit fields and the gender spinner to
		// the new view, fills them from LoginPreferences, and on Save checks and sends them
		// through JSONProfileParser.
		editInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater.from(getActivity());
				// The five edit-text fields are reassigned on every open. saveChanges and the
				// profile success listener use whichever dialog was opened last.
				entry = factory.inflate(R.layout.manage_profile,
						null);
				
				firstnametxt = (EditText)entry.findViewById(R.id.firstName);
				lastnametxt = (EditText)entry.findViewById(R.id.lastName);
				emailtxt = (EditText)entry.findViewById(R.id.emailid);
				mobiletxt = (EditText)entry.findViewById(R.id.mobile);
				dobEdt=(EditText)entry.findViewById(R.id.dob_edt);
				
				firstnametxt.setTypeface(OpenSans_Regular);
				lastnametxt.setTypeface(OpenSans_Regular);
				emailtxt.setTypeface(OpenSans_Regular);
				mobiletxt.setTypeface(OpenSans_Regular);
				dobEdt.setTypeface(OpenSans_Regular);
				firstnametxt.setText(AppController.LoginPreferences.getString("firstname", ""));
				
				lastnametxt.setText(AppController.LoginPreferences.getString("lastname", ""));
				emailtxt.setText(AppController.LoginPreferences.getString("emailid", ""));

				mobiletxt.setText(AppController.LoginPreferences.getString("mobile", ""));
				
				
				

				genderSpinner = (Spinner)entry.findViewById(R.id.gender);
				
				genderSpinner.setAdapter(genderAdapter);
				// Every selection, including one set in code, copies the chosen label into
				// genderSelected. That string is what JSONProfileParser sends.
				genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						genderSelected = genderSpinner.getSelectedItem().toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				// Formats the picked date as dd-MM-yyyy and puts it into both dobSelected and the
				// field.
				onDate = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String new_year = year + "";

						// DatePicker months run from 0, hence the +1. Integer addition happens
						// before the string concatenation, so month 2 becomes "3", not "21".
						String new_monthr = monthOfYear + 1 + "";
						String new_day;
						// Example: 1990, month index 2, day 5 gives day "05", month "03" and the
						// text "05-03-1990".
						if (dayOfMonth < 10 && dayOfMonth > 0) {
							new_day = "0" + dayOfMonth;
						} else
							new_day = dayOfMonth + "";
						String new_month;
						if (monthOfYear + 1 < 10 && monthOfYear + 1 > 0) {
							new_month = "0" + new_monthr;
						} else
							new_month = new_monthr;

						dobSelected= new_day + "-" + new_month+"-"+new_year;
						dobEdt.setText(new_day + "-" + new_month+"-"+new_year);
					}

				};
				// Tapping the field opens the date picker as a child fragment, with onDate as its
				// callback.
				dobEdt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						DatePickerFragment newFragment = new DatePickerFragment();
						newFragment.setCallBack(onDate);
						newFragment.show(getChildFragmentManager(), "date");			
					}
				});
				
				// The stored date is shown in the field before any pick. A pick then replaces it
				// with the dd-MM-yyyy form.
				dobEdt.setText(AppController.LoginPreferences.getString("user_dob",""));
				// Only the exact string "Male" selects position 0. Any other stored value,
				// including an empty one, selects "Female".
				if(AppController.LoginPreferences.getString("user_gender","").equals("Male"))
				{
					genderSpinner.setSelection(0);
				}
				else
				{
					genderSpinner.setSelection(1);
				}			
				
				alert = new AlertDialog.Builder(getActivity());
				alert.setView(entry);
				alert.setTitle("Edit Profile");

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface v, int arg1) {
								v.dismiss();
							}
						});

				// Save reads the fields again when clicked and applies the same
				// all-fields-required rule as saveChanges.
				alert.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								

								fNameSelected = firstnametxt.getText().toString();
								lNameSelected = lastnametxt.getText().toString();
								emailSelected = emailtxt.getText().toString();
								mobSelected = mobiletxt.getText().toString();
								dobSelected= dobEdt.getText().toString();
									
								// The builder's positive button dismisses the dialog even when
								// this check fails, so the toast is the only feedback.
								if(!fNameSelected.equals("") && !lNameSelected.equals("") && !emailSelected.equals("") && !mobSelected.equals("") && !dobSelected.equals(""))
								{
									JSONProfileParser();
								}
								
								else
								{
									Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_SHORT).show();
								}
								}
						});

				// make an alertdialog appear
				alert.show();

			}
		});
		
		// Requested on every view creation. The success listener fills new_balance when the
		// response arrives.
		JSONE_WalletBalance();	
		
		
		
		return rootView;
	}
	
	/**
	 * Resets the shared action-bar user icon to its plain drawable with no colour filter as this
	 * view goes away.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    Drawable d_user= getResources().getDrawable(R.drawable.user_profile);
	    
  	 d_user.clearColorFilter();
  	 MainActivity.actionUser.setImageDrawable(d_user);
	
	}
	
	/**
	 * Sends the current, new and confirmation passwords along with a hash key that is rebuilt from
	 * the stored credentials at call time. The progress bar stays visible until either listener
	 * hides it.
	 */
	public void JSONChangePassword() {
		
		progress.setVisibility(View.VISIBLE);
		// These locals shadow the static password, username and hash_key fields. The request
		// captures the values read from preferences now.
		String custId=AppController.LoginPreferences.getString("session_id", "");
		String password = AppController.LoginPreferences.getString("password","");
		String username=AppController.LoginPreferences.getString("username","");
		String hash_key=AppController.md5Java(""+username+password+ApiKey);
		String strReq = "https://www.shop.example/dealapi/change_password";

		// Volley calls getParams when it builds the POST body. The password fields are read then,
		// not when this method runs.
		StringRequest strReqCount = new StringRequest(Request.Method.POST,
				strReq, StringReqSuccessListenerChangePassword(),
				myStringReqErrorListenerProfile()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("hash_key",hash_key);
				params.put("usr",username);
				params.put("customerId",custId);
				// Prefixing with "" only turns the text into a String. It does not change the
				// value.
				params.put("currentpass",""+currentPassword.getText().toString());
				params.put("pass",""+newPassword.getText().toString());

				params.put("cpass",""+confirmPassword.getText().toString());

				return params;
			}
			
		};
		// Volley timeout: 40 000 ms for the first attempt, one retry, and a backoff multiplier of
		// 1.0 that doubles the timeout to 80 000 ms for the retry.
		strReqCount.setRetryPolicy(new  DefaultRetryPolicy(4*10000,1,1.0f));
		// Adding request to request queue

		RequestManager.getRequestQueue().add(strReqCount);

		
	}

	/**
	 * Posts the profile values held in the *Selected fields. Callers fill those fields first and
	 * check that they are not empty.
	 */
	public void JSONProfileParser() {

		progress.setVisibility(View.VISIBLE);
		String custId=AppController.LoginPreferences.getString("session_id", "");
		String password = AppController.LoginPreferences.getString("password","");
		String username=AppController.LoginPreferences.getString("username","");
		String hash_key=AppController.md5Java(""+username+password+ApiKey);
		String strReq = "https://www.shop.example/dealapi/my_profile";

		// The error listener is shared with the password request. It hides the progress bar and
		// shows a generic message.
		StringRequest strReqCount = new StringRequest(Request.Method.POST,
				strReq, StringReqSuccessListenerProfile(),
				myStringReqErrorListenerProfile()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Values are read in getParams, so they are the *Selected values at the time
				// Volley builds the request.
				params.put("lName", lNameSelected);
				params.put("fName",fNameSelected);
				params.put("mobNumber",mobSelected);
				params.put("dob",dobSelected);
				params.put("gender",genderSelected);
				params.put("hash_key",hash_key);
				params.put("customerId",custId);
				params.put("usr",username);

				return params;
			}

		};
		strReqCount.setRetryPolicy(new  DefaultRetryPolicy(4*10000,1,1.0f));
		// Adding request to request queue

		RequestManager.getRequestQueue().add(strReqCount);

	}
	
	/**
	 * Success is signalled by a "TDsuccess" key. Without it, getString throws and the catch block
	 * looks for "TDerror" to show instead.
	 */
	private Response.Listener<String> StringReqSuccessListenerChangePassword() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				try 
				{
					JSONObject jsonResponse = new JSONObject(response);
				
					// msg only checks that the key is there. If it is missing, the exception skips
					// the password update and the toast.
					String msg = jsonResponse.getString("TDsuccess");
				
					String existingPass=AppController.LoginPreferences.getString("password", "");
					
					// The stored password becomes the new one. Later hash keys, which concatenate
					// the stored password, are then built with it.
					AppController.LoginEditor.putString("password",""+newPassword.getText().toString());
					AppController.LoginEditor.commit();
					
					currentPassword.setText("");
					newPassword.setText("");
					confirmPassword.setText("");
					Toast.makeText(getActivity(), "Password Successfully Changed",
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// Parses the response a second time to read the server's error text. If that
					// key is missing too, only stack traces are printed.
					try {
						JSONObject jsonResponse;
						jsonResponse = new JSONObject(response);
						String errMsg = jsonResponse.getString("TDerror");
					
						Toast.makeText(getActivity(), ""+ errMsg,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				
					e.printStackTrace();
				}

				// Hidden after either the success or the error branch, so the bar never stays on
				// after a response that could be parsed.
				progress.setVisibility(View.GONE);

			}
		};
	}

	/**
	 * On success, stores the submitted date of birth, gender, names and mobile number in
	 * LoginPreferences and writes them back into the dialog fields. On failure, shows "TDerror" in
	 * the same way as the password listener.
	 */
	private Response.Listener<String> StringReqSuccessListenerProfile() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
		
				try {
					JSONObject jsonResponse = new JSONObject(response);
					
					
					// If the "TDsuccess" key is missing, getString throws before any preference is
					// written, so a rejected save leaves the stored profile as it was.
					String msg = jsonResponse.getString("TDsuccess");
					// The labels on the main screen are filled from these keys in onCreateView, so
					// they only show the saved values once the view is created again.
					AppController.LoginEditor.putString("user_dob", dobSelected);
					AppController.LoginEditor.putString("user_gender", genderSelected);
					AppController.LoginEditor.putString("firstname", fNameSelected);
					AppController.LoginEditor.putString("lastname", lNameSelected);
					AppController.LoginEditor.putString("mobile", mobSelected);
					AppController.LoginEditor.commit();
					
					(firstnametxt).setText(fNameSelected);
					(lastnametxt).setText(lNameSelected);
					(mobiletxt).setText(mobSelected);
					Toast.makeText(getActivity(), "Changes saved",
							Toast.LENGTH_SHORT).show();

					
				} catch (JSONException e) {
					try {
						JSONObject jsonResponse;
						jsonResponse = new JSONObject(response);
						String errMsg = jsonResponse.getString("TDerror");
						

						Toast.makeText(getActivity(), ""+ errMsg,
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					e.printStackTrace();
				}

				progress.setVisibility(View.GONE);

			}
		};
	}

	

	/**
	 * Handles network and HTTP failures for the profile and password requests. The toast uses the
	 * progress bar's context rather than getActivity.
	 */
	private Response.ErrorListener myStringReqErrorListenerProfile() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				error.printStackTrace();

				progress.setVisibility(View.GONE);
				// The failed request is not repeated here. Volley's retry policy has already used
				// its single retry by this point.
				Toast.makeText(progress.getContext(), "Oops.. Something went wrong!",
						Toast.LENGTH_SHORT).show();
			}
		};
	}	
	
	 /**
	  * Posts the static hash_key and username from onCreateView plus the stored session id. The
	  * response fills new_balance.
	  */
	 public void JSONE_WalletBalance()
	 {		 
		 
		 String strReq = "https://www.shop.example/dealapi/getewalletbalance";

			StringRequest bal = new StringRequest(Request.Method.POST, strReq,
					StringReqSuccessListenerBal(), myStringReqErrorListenerBal()) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					
					// These static fields are read when Volley builds the body, so a later
					// onCreateView in another instance would change them.
					params.put("hash_key",hash_key);
					params.put("usr", username);
					params.put("customerId", AppController.LoginPreferences.getString("session_id", ""));
					return params;
				}
			};
			
			// Same timeout and retry settings as the profile and password requests.
			bal.setRetryPolicy(new  DefaultRetryPolicy(4*10000,1,1.0f));
			RequestManager.getRequestQueue().add(bal);
	 }
	
	 /**
	  * Expects "TDsuccess" to be an array whose first element is the balance. Any parse failure is
	  * caught and leaves the label as it was.
	  */
	 private Response.Listener<String> StringReqSuccessListenerBal() {
			return new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONArray jsonArr;
					try {
						JSONObject jobj = new JSONObject(response);
						// Example: {"TDsuccess":["120"]} sets balance to "120" and the label to
						// the currency sign followed by 120.
						jsonArr = jobj.getJSONArray("TDsuccess");
						balance = jsonArr.getString(0);

						// An empty value, or the literal text "null" that JSONArray.getString
						// returns for a JSON null, is shown as zero.
						if (balance.equals("null") || balance.equals("")
								|| balance.equals(null)) {
							
							new_balance.setText("\u20B90");
						}

						else
							
							new_balance.setText("\u20B9" + balance);

					} catch (Exception e) {
					}
				}
			};
		}

		/**
		 * A failed balance request is only logged. The balance label keeps whatever it showed
		 * before.
		 */
		private Response.ErrorListener myStringReqErrorListenerBal() {
			return new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("ERROR", error.toString());

				}
			};
		}
		
		/**
		 * Runs the server unregister call off the UI thread, then stores the flag as off on the UI
		 * thread in onPostExecute.
		 */
		public class UnRegisterNotification extends AsyncTask<Void, Void, Void> {

			
			@Override
			protected Void doInBackground(Void... params) {
				
				// getActivity is called on the background thread. It refers to whatever activity
				// the fragment is attached to at that moment.
				ServerUtilities.unregister(getActivity(), regId);
				
				 return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {

				// Nothing from doInBackground is returned, so the flag is written as off after the
				// call completes, with no check on the server result.
				AppController.PushNotificationEditor.putBoolean("push_notification", false);
				AppController.PushNotificationEditor.commit();
			}
			
		}

	  
		/**
		 * Registers the device with the server using the first Google account name and the GCM id,
		 * then stores the flag as on.
		 */
		public class RegisterNotification extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
		
					// name and email hold the same account name, or null when the device has no
					// Google account.
					ServerUtilities.register(getActivity(), name, email, regId);
					
				 return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
								
				// Set once the task finishes, with no check on the register result. The next view
				// creation reads this flag to set the checkbox and radio buttons.
				AppController.PushNotificationEditor.putBoolean("push_notification", true);
				AppController.PushNotificationEditor.commit();
		
			}
			
		}
		
		
}
