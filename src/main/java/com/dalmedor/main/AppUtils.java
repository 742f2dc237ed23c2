/*
 * Collects helpers shared by the app's screens: shortening prices into Lakhs and Crores, MD5 hex
 * digests, cleaning up location text, blinking text, listing installed packages, storing UTM
 * values and converting dp to pixels. The constructor must get an Activity, because it reads the
 * screen size and the first Google account name; the city dialog's banner width and the GCM server
 * registration use these later. The city selector dialog ties most of the state together. Picking
 * a city writes preferences, registers the GCM broadcast receiver and checks GCM registration,
 * then either restarts MainActivity or swaps in the Home fragment. Values from incoming GCM
 * messages land in static fields that other screens can read.
 */
package com.dalmedor.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.dalmedor.tdnew.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

//default file to call all the major functions
public class AppUtils implements ConstantVariables{

	/**
	 * Static, so every instance shares it; the constructor sets it from the first Google account,
	 * and it is sent with server registration.
	 */
	public static String email;
	public static String name;

	/**
	 * The AlertDialog built at the end of citySelectorDialog replaces this, so the item click
	 * handler, dialogShow and dialogHide all act on that dialog.
	 */
	public Dialog dialog_city;
	public AlertDialog.Builder alert_city;
	
	FragmentTransaction ft;
	
	/**
	 * Screen size in pixels, captured in the constructor; orgWidth sets the width of the city
	 * dialog's banner.
	 */
	public int orgHeight = 0, orgWidth = 0;

	// define the main context
	Context mcontext;

	// info about an installed package
	class PInfo {
		private String appname = "";
		private String pname = "";
		private String versionName = "";
		private int versionCode = 0;
		private Drawable icon;

		/**
		 * Prints the name, package, version name and version code to standard output, separated by
		 * tabs.
		 */
		private void prettyPrint() {
			System.out.println(appname + "\t" + pname + "\t" + versionName + "\t"
					+ versionCode);
		}
	}

	// Constructor
	public AppUtils(Context context) {
		// The context is cast to Activity below, so passing any other kind of Context throws
		// ClassCastException.
		mcontext = context;

		orgHeight = ((Activity) mcontext).getWindowManager()
				.getDefaultDisplay().getHeight();

		orgWidth = ((Activity) mcontext).getWindowManager().getDefaultDisplay()
				.getWidth();
		// Only the first Google account is used. With none, playStoreId keeps its empty default,
		// and the static email and name keep whatever an earlier instance set.
		AccountManager manager = AccountManager.get(mcontext);
		Account[] accounts = manager.getAccountsByType("com.google");
		if (accounts.length > 0) {
			playStoreId = accounts[0].name;
			email=accounts[0].name;
			name=accounts[0].name;
		}
	}
	//to convert to cost into a short unit to suit the units in any form
	public String NumberSystem(long amount) {
		// Builds the label by slicing the decimal digits of amount, so it truncates instead of
		// rounding. Traces: 5678 gives the currency sign then 5,678; 259999 takes "2" and "59" for
		// 2.59 Lakhs; 1234567 gives 12.34 Lakhs; 12345678 gives 1.23 Crores; 1234567890 gives
		// 123.45 Crores. Amounts below 1000, negatives included, get no separator, and anything
		// above 9999999999 becomes the fixed 1,000+ Crores label.
		String totalAmount = "";
		double tr=amount;
		NumberFormat nf2 = NumberFormat.getCurrencyInstance(new Locale("en",
				"IN"));
		String nf3 = nf2.format(tr).toString().substring(4, nf2.format(tr)
				.toString().length());

		if (amount < 100000) {
			if (amount >= 1000 && amount <= 9999) {
				String s1 = amount + "";
				String t = s1.subSequence(0, 1).toString();
				totalAmount = "\u20b9" + t + ","
						+ s1.subSequence(1, s1.length());
			} else if (amount >= 10000 && amount <= 99999) {
				String s1 = amount + "";
				String t = s1.subSequence(0, 2).toString();
				totalAmount = "\u20b9" + t + ","
						+ s1.subSequence(2, s1.length());
			}
			else {
				totalAmount = "\u20b9" + amount;
							}

		} else if (amount >= 100000 && amount <= 999999) {
			String s1 = amount + "";
			String sg = s1.subSequence(0, 1).toString();
			String sh = s1.subSequence(1, 3).toString();
			totalAmount = "\u20b9" + sg + "." + sh + " Lakhs";
		} else if (amount >= 1000000 && amount <= 9999999) {
			String s1 = amount + "";
			String sg = s1.subSequence(0, 2).toString();
			String sh = s1.subSequence(2, 4).toString();
			totalAmount = "\u20b9" + sg + "." + sh + " Lakhs";
		} else if (amount >= 10000000 && amount <= 99999999) {
			String s1 = amount + "";
			String sg = s1.subSequence(0, 1).toString();
			String sh = s1.subSequence(1, 3).toString();
			totalAmount = "\u20b9" + sg + "." + sh + " Crores";
		} else if (amount >= 10000000 && amount <= 999999999) {
			String s1 = amount + "";
			String sg = s1.subSequence(0, 2).toString();
			String sh = s1.subSequence(2, 4).toString();
			totalAmount = "\u20b9" + sg + "." + sh + " Crores";
		} else if (amount >= 1000000000 && amount <= 9999999999l) {
			String s1 = amount + "";
			String sg = s1.subSequence(0, 3).toString();
			String sh = s1.subSequence(3, 5).toString();
			totalAmount = "\u20b9" + sg + "." + sh + " Crores";

		} else {
			String s1 = amount + "";
			String v = s1.subSequence(0, 4).toString();
			totalAmount = "\u20b91,000+ Crores";
		}

		return totalAmount;

	}

	// to generate the md5 hash key
	public String md5Java(String message) {
		// Returns 32 lowercase hex characters, two for each of the 16 MD5 bytes; if UTF-8 or MD5
		// is unavailable, the exception is swallowed and null is returned.
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(message.getBytes("UTF-8"));

			// converting byte array to Hexadecimal String
			StringBuilder sb = new StringBuilder(2 * hash.length);
			for (byte b : hash) {
				// Masking with 0xff turns the signed byte into 0..255, so negative bytes still
				// format as two digits; for example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}

			digest = sb.toString();

		} catch (UnsupportedEncodingException ex) {

		} catch (NoSuchAlgorithmException ex) {

		}
		return digest;
	}
	
	/**
	 * GCM registration ID read during city selection; an empty string means the device is not yet
	 * registered with GCM.
	 */
	String regId="";
	/**
	 * Holds the background server-registration task while it runs; onPostExecute sets it back to
	 * null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	public String playStoreId = "";
	
	/**
	 * Last values delivered through the DISPLAY_MESSAGE broadcast; they are static so any screen
	 * can read them after the receiver fires.
	 */
	public static String GCM_TD_MSG="";
	
	public static String GCM_TD_LINK="";
	
	public static String GCM_TD_TYPE="";
	
	/**
	 * Registered when a city is picked in citySelectorDialog, and unregistered there only on the
	 * restart path. It expects the intent to carry extras; otherwise getExtras() returns null and
	 * onReceive throws. The wake lock is held while the three payload strings are copied, and a
	 * key missing from the extras leaves null in its field.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String newMessage = intent.getExtras().getString(
					"message");

			// Waking up mobile if it is sleeping
			WakeLocker.acquire(mcontext);

			GCM_TD_MSG=intent.getExtras().getString("td_gcm_msg");
			
			GCM_TD_LINK=intent.getExtras().getString("td_link");
			
			GCM_TD_TYPE=intent.getExtras().getString("td_type");
			
			// Releasing wake lock
			WakeLocker.release();
		}
	};
	
	

	// for location parsing (only use outside dropdown)
	public String LocationParser(String location) {
		// A "|" marks a list of places: it becomes "Across India" if that text appears anywhere in
		// it, otherwise "Multiple Locations". Without a "|", every "NA," is removed, so
		// "NA,Chandigarh" becomes "Chandigarh". A null input gives an empty string.
		String deal_loc, deal_loc_str;

		if (location != "" && location != null)
			deal_loc_str = location;
		else
			deal_loc_str = "";

		if (deal_loc_str.indexOf("|") >= 0)
			if (deal_loc_str.indexOf("Across India") >= 0)
				deal_loc = "Across India";
			else
				deal_loc = "Multiple Locations";
		else if (deal_loc_str.indexOf("NA,") >= 0) {
			String new_loc_str = deal_loc_str.replace("NA,", "");
			deal_loc = new_loc_str;
		} else
			deal_loc = deal_loc_str;

		return deal_loc;
	}

	// for blinking text

	public void blink(final TextView txt) {
		// The Handler binds to the calling thread's Looper, so blink must be called from a thread
		// that has one, normally the UI thread, and each toggle then runs there.
		final Handler handler = new Handler();
		// Each cycle starts a new thread that sleeps one second and then posts a visibility flip,
		// which calls blink again. The chain stops only when the view has no window token. Calling
		// blink twice on one view runs two interleaved chains.
		new Thread(new Runnable() {
			public void run() {

				int timeToBlink = 1000; // in ms

				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					public void run() {

						if (txt.getWindowToken() == null) {
							return;
						}
						if (txt.getVisibility() == View.VISIBLE) {

							txt.setVisibility(View.INVISIBLE);
						} else {
							txt.setVisibility(View.VISIBLE);
						}
						blink(txt);
					}
				});
			}
		}).start();
	}
	/**
	 * Holds the most recent animation from getBlinkAnimation; stopAnimation cancels only that one
	 * and throws NullPointerException if none has been made yet.
	 */
	Animation animation;
	public Animation getBlinkAnimation(){
		 // REVERSE plays every other repeat backward, so alpha goes 1 to 0 and back. 1000 repeats
		 // plus the first run at 800 ms each last about 1001 × 0.8 s, roughly 13 minutes.
		 animation = new 
	     AlphaAnimation(1, 0); //to change visibility from visible to invisible
	    animation.setDuration(800); //800 ms duration for each animation cycle

		    animation.setInterpolator(new LinearInterpolator());
		    animation.setRepeatCount(1000); //repeating 1000 times
		    animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
		  return animation;
	}
	public void stopAnimation(){
		animation.cancel();
	}
	// To get the list of the package
	public ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		List<PackageInfo> packs = mcontext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// With getSysPackages false, packages whose versionName is null are skipped; for each
			// kept package the label and icon are loaded through the PackageManager.
			if (!getSysPackages && (p.versionName == null)) {
				continue;
			}
			PInfo newInfo = new PInfo();
			newInfo.appname = p.applicationInfo.loadLabel(
					mcontext.getPackageManager()).toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(mcontext
					.getPackageManager());
			res.add(newInfo);
		}
		return res;
	}

	public ArrayList<PInfo> getPackages() {
		// Same list as getInstalledApps(false), with each entry also printed on its own line to
		// standard output through prettyPrint.
		ArrayList<PInfo> apps = getInstalledApps(false); /*
														 * false = no system
														 * packages
														 */
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
			apps.get(i).prettyPrint();
		}
		return apps;
	}
	
	/**
	 * finish decides what happens after a city is picked. True restarts MainActivity, which needs
	 * mcontext to be a MainActivity. False puts a new Home fragment into content_frame and adds it
	 * to the back stack.
	 */
	public void citySelectorDialog(final boolean finish){
		dialog_city = new Dialog(mcontext);
		String[] arr={"Chandigarh","Ludhiana"};
		LayoutInflater factory = LayoutInflater.from(mcontext);
		 final View entry = factory.inflate(R.layout.simple_list,
		null);
		 ListView list = (ListView) entry.findViewById(R.id.select_city_list);
		 View header = ((Activity)mcontext).getLayoutInflater().inflate(R.layout.list_header_image, null);

			// The header takes list position 0, so the two cities in arr are at positions 1 and 2
			// in the click handler.
			list.addHeaderView(header);
	
			ImageView bannerImage = (ImageView) header.findViewById(R.id.city_head_image);

			double new_height, new_width;

			new_width = orgWidth;
			// The banner keeps a 5:2 shape at full screen width; for example, a 1080-pixel-wide
			// screen gives a 432-pixel-high banner.
			new_height = new_width * 0.40;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			(int) new_width, (int) new_height);

			bannerImage.setLayoutParams(params);

		 ArrayAdapter<String> adapter =   
                 new ArrayAdapter<String>(mcontext,  R.layout.text, R.id.text,arr); 
		 
		 list.setAdapter(adapter);
		 list.setClickable(true);
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position 0 is the header image
					if(position==1){
						// By the time an item is clicked, dialog_city refers to the AlertDialog
						// created below.
						dialog_city.dismiss();
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(mcontext, "Chandigarh Selected", 0).show();
						// Area id "1" goes with Chandigarh, and "2" with Ludhiana in the next
						// branch.
						AppController.LoginEditor.putString("td_city", "Chandigarh");
						AppController.LoginEditor.putString("td_area_id", "1");
						AppController.LoginEditor.commit();
						AppController.VERY_FIRST_LOGIN=false;
						MainActivity.cart_count.setText("0");
						MainActivity.mDrawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);


					// Registering here lets DISPLAY_MESSAGE broadcasts fill the static GCM_TD
					// fields.
					mcontext.registerReceiver(mHandleMessageReceiver, new IntentFilter(
							"com.dalmedor.tdnew.DISPLAY_MESSAGE"));

					// An empty ID starts GCM registration. An existing ID already known to the
					// server needs nothing more. Otherwise the AsyncTask below repeats
					// registration with the app server, using the shared name, email and regId.
					regId = GCMRegistrar.getRegistrationId(mcontext);
					if (regId.equals("")) {
						GCMRegistrar.register(mcontext,
								"YOUR_GCM_SENDER_ID");
					} else {
						// Device is already registered on GCM, check server.
						if (GCMRegistrar.isRegisteredOnServer(mcontext)) {
						} else {
							// Try to register again, but not in the UI
							// thread.
							final Context context = mcontext;
							mRegisterTask = new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(
										Void... params) {
									// Register on our server
									ServerUtilities.register(
											context, name,
											email, regId);
									return null;
								}

								@Override
								protected void onPostExecute(
										Void result) {
									mRegisterTask = null;
								}

							};

							mRegisterTask
									.execute(null, null, null);
						}
					}
					// Wipes the editor and TrendingDealsEditor preferences so values stored for
					// the previous selection are dropped. The clear is committed before ImageCheck
					// is written, so that flag survives the wipe.
					AppController.editor.clear();
					AppController.editor.commit();
					AppController.TrendingDealsEditor.clear();
					AppController.TrendingDealsEditor.commit();
					
					// clearing dod timer on city change
					AppController.DodTimeEditor.putBoolean("dod_time_check", false);
					AppController.DodTimeEditor.commit();
					
					AppController.editor.putBoolean("ImageCheck", false);
					AppController.editor.commit();


					AppController.LoginEditor.commit();
					if (finish) {
						// The receiver is unregistered before finishing, because the activity it
						// was registered on is about to be destroyed.
						mcontext.unregisterReceiver(mHandleMessageReceiver);
						((MainActivity) mcontext).finish();
						Intent intent = new Intent(mcontext, MainActivity.class);
						mcontext.startActivity(intent);
					} else {
						// commitAllowingStateLoss avoids an IllegalStateException if the activity
						// has already saved its state when the item is clicked.
						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new Home());
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();

					}


					}
					// Same steps as position 1, but for Ludhiana with area id "2".
					if(position==2){
						dialog_city.dismiss();
						Toast.makeText(mcontext, "Ludhiana Selected", 0).show();
						AppController.LoginEditor.putString("td_city", "Ludhiana");
						AppController.LoginEditor.putString("td_area_id", "2");
						AppController.LoginEditor.commit();
						AppController.VERY_FIRST_LOGIN=false;
						MainActivity.cart_count.setText("0");
						
						MainActivity.mDrawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						mcontext.registerReceiver(mHandleMessageReceiver, new IntentFilter(
								"com.dalmedor.tdnew.DISPLAY_MESSAGE"));

						regId = GCMRegistrar.getRegistrationId(mcontext);
						if (regId.equals("")) {
							GCMRegistrar.register(mcontext,
									"YOUR_GCM_SENDER_ID");
						} else {
							// Device is already registered on GCM, check server.
							if (GCMRegistrar.isRegisteredOnServer(mcontext)) {
							} else {
								// Try to register again, but not in the UI
								// thread.
								final Context context = mcontext;
								mRegisterTask = new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(
											Void... params) {
										// Register on our server
										ServerUtilities.register(
												context, name,
												email, regId);
										return null;
									}

									@Override
									protected void onPostExecute(
											Void result) {
										mRegisterTask = null;
									}

								};

								mRegisterTask
										.execute(null, null, null);
							}
						}
						AppController.editor.clear();
						AppController.editor.commit();
						AppController.TrendingDealsEditor.clear();
						AppController.TrendingDealsEditor.commit();
						
						// clearing dod timer on city change
						AppController.DodTimeEditor.putBoolean("dod_time_check", false);
						AppController.DodTimeEditor.commit();
						
						AppController.editor.putBoolean("ImageCheck", false);
						AppController.editor.commit();


						AppController.LoginEditor.commit();
						if (finish) {
							mcontext.unregisterReceiver(mHandleMessageReceiver);
							((MainActivity) mcontext).finish();
							Intent intent = new Intent(mcontext, MainActivity.class);
							mcontext.startActivity(intent);
						} else {
							ft = AppController.manager.beginTransaction();
							ft.replace(R.id.content_frame, new Home());
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();

						}

					}
					
					
				
					}
				
		 		});

		 alert_city=new AlertDialog.Builder(mcontext);
		 alert_city.setView(entry);
		
		 // create() builds the dialog that replaces the plain Dialog made at the top of the
		 // method, so dismiss, show and hide all act on this one.
		 dialog_city = alert_city.create();
			dialog_city.show();
	}
	public void dialogShow()
    {
		// Requires citySelectorDialog to have run first; otherwise dialog_city is null.
		dialog_city.show();
    }
	public void dialogHide()
    {
		// hide keeps the dialog and its list alive, so dialogShow can bring it back without
		// rebuilding it.
		dialog_city.hide();
    }
	/* Opens this app's page in the app store, or says that there is no store to open it */
	public static void openStorePage(Context context) {
		try {
			// Opens the market: URI for this app's package, and shows a short toast instead when
			// no app can handle it.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.dalmedor.tdnew")));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
		}
	}
	/* UTM parameters setter */
	public static void setUtmParams(HashMap<String, String> params)
	{
		try
		{
			// A key missing from params sets the matching value to null; a null map throws at the
			// first get, which is caught before any field changes.
			MainActivity.utm_source_value = params.get("utm_source");
			MainActivity.utm_medium_value = params.get("utm_medium");
			MainActivity.utm_campaign_value = params.get("utm_campaign");
		}
		catch(Exception e){}
	}
	
	/* UTM parameters getter */
	public static HashMap<String, String> getUtmParams()
	{
		HashMap<String, String> params = null;
		try
		{
			// A map is returned only when source and medium are both non-null, and campaign may be
			// null inside it; otherwise the result is null.
			if( (MainActivity.utm_source_value != null && MainActivity.utm_medium_value != null) && 
				(MainActivity.utm_medium_value != null)   )
			{
				params = new HashMap<String, String>();
				params.put("utm_source", MainActivity.utm_source_value);
				params.put("utm_medium", MainActivity.utm_medium_value);
				params.put("utm_campaign", MainActivity.utm_campaign_value);
			}
		}
		catch(Exception e){
			params = null;
		}
		return params;
	}
	
	/* UTM parameters clear */
	public static void clearUtmParams()
	{
		try
		{
			// After this, getUtmParams returns null until setUtmParams runs again.
			MainActivity.utm_source_value = null;
			MainActivity.utm_medium_value = null;
			MainActivity.utm_campaign_value = null;
		}
		catch(Exception e){}
	}
	
	public static float dpToPx(Context context, float dp) {
		// Scales by the screen density; for example, at density 2.0, 16 dp gives 32 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	    return px;
	}
}
