/*
 * Fragment that lists the user's saved delivery addresses and passes the tapped one to the payment
 * screen chosen by the app-wide payment mode. On first view creation it loads addresses from the
 * local database when a preference flag marks them as cached. Otherwise it posts to the address
 * endpoint with the stored username and an MD5 hash of username, password and API key. A
 * successful array reply is stored in the database, shown in the list, and sets the flag so later
 * visits skip the network. A TDerror reply shows a dialog whose OK pops this fragment, and a
 * network failure pops it at once.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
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
import com.dalmedor.adapters.AddressGetterAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.data.MyCartEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressGetter_Fragment extends SherlockFragment implements ConstantVariables {

	public View rootView;
	/**
	 * This is static, so the response listener hides whichever progress bar the most recent
	 * instance created.
	 */
	public static ProgressBar progress;
	
	public ActionBar actionbar;
	public FragmentTransaction ft;
	public Fragment f1;
	public FrameLayout footer;
	public static ProgressDialog progressDialog;
	
	public static String finalCartUrl = "";
	
	private ListView mLvPicasa;

	private AddressGetterAdapter mAdapter;
	
	public static HashMap<Integer, Integer> hash;
	
	public static String device_field = "";
	
	public static String PAYMENT_MODE;
	
	/**
	 * Appended after username and password before hashing, so changing it changes every hash_key
	 * sent.
	 */
	public static String ApiKey="YOUR_API_KEY";
	public static String hash_key = "";
	public static String username="";
	public static String password="";
	
	public MyCartEntry cartEntry;
	public MyCartEntry cartEntryEnd;
	
	public static String my_cart = "my_cart";
	public static int cartItem_quantity = 1;
	public static int cartItem_delete = 0;

	public static String method_add = "/add";
	public static String method_update = "/update";
	public DatabaseHandler db;

	public AlertDialog.Builder b;
	public static boolean NoItem = false;

	public static String SCREEN_NAME = "";

	public Tracker tracker;
	public static boolean LoginActivityCheck=false;

	/**
	 * Static reference to the host activity, set in onCreateView. onDestroy clears it only while
	 * it still points to this fragment's activity, so a newer instance's value is kept.
	 */
	public static Context context;
	
	public static String[] defaultID;
	public static String[] receiverName;
	public static String[] address;
	public static String[] city;
	public static String[] mobile;
	
	public Spinner spinner;
	public TextView proceedToPayment;
	
	/**
	 * Backing list given to the adapter. Both the cache path and the network listener append to
	 * it, and the list shows new entries once notifyDataSetChanged runs.
	 */
	public ArrayList<AddressGetterEntry> mEntries = new ArrayList<AddressGetterEntry>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tracker must be set here because onResume uses it.
		tracker=EasyTracker.getInstance(getActivity());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (context == getActivity()) {
			context = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.e("onResume", "onResume");

		// Fires on every resume, so coming back to this fragment from the back stack counts as
		// another event.
		tracker.send(MapBuilder.createEvent("My Cart", 
		         "My Cart", 
		         "My Cart",
		          null)
		         .build());

	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getActionBar().setTitle("Cart");

		Log.e("cart oncreate", "cart oncreate");

		// The view is built once per fragment instance. On later calls it is detached from its old
		// parent so it can be returned and attached to the new container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.address_getter_listview, container, false); 
			b = new AlertDialog.Builder(getActivity());
			hash = new HashMap<Integer, Integer>();

			mLvPicasa = (ListView) rootView.findViewById(R.id.address_getter_list);
			db=new DatabaseHandler(getActivity());

			Drawable draw=getResources().getDrawable(R.drawable.loader);
	        progress=(ProgressBar) rootView.findViewById(R.id.progressBar_new);
	        progress.setProgressDrawable(draw);
	        progress.setBackgroundColor(Color.WHITE);
	      
			device_field = "native_app";
			password=AppController.LoginPreferences.getString("password", "");
			username=AppController.LoginPreferences.getString("username", "");
			// The MD5 is computed over username, password and ApiKey, in that order.
			hash_key=AppController.md5Java(username+password+ApiKey);
			
			context = getActivity();
			mAdapter = new AddressGetterAdapter(getActivity(), 0, mEntries);
			mAdapter.clear();
			progress.setVisibility(View.VISIBLE);
	
			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {


					// For "cod", address, mobile and receiver name are passed through
					// CashOnDelivery's static fields before the content frame is replaced. For
					// "ewallet", only mobile and name are passed. Any other value ignores the tap.
					if(AppController.PAYMENT_MODE=="cod"){
					
					AddressGetterEntry e = mAdapter.getItem(position);
					
					CashOnDelivery.raddress_Pass = e.getAddress();
					CashOnDelivery.rmobile_Pass = e.getMobile();
					CashOnDelivery.rname_Pass = e.getReceiverName();

					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new CashOnDelivery());
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the replacement run even after the activity has
					// saved state, though it can be lost if the activity is restored.
					ft.commitAllowingStateLoss();
					
					}else if(AppController.PAYMENT_MODE=="ewallet"){
						
						AddressGetterEntry e = mAdapter.getItem(position);
						
						E_Wallet.rmobile_Pass = e.getMobile();
						E_Wallet.rname_Pass = e.getReceiverName();

						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, new E_Wallet());
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
						
					}
				}
			});
			
			
			// The flag is set only by a successful network parse, so the first visit always goes
			// to the server.
			if(AppController.AddressGetterPrefs.getBoolean("addressCheck", false)==true) {
				
		        List<AddressGetterEntry> data = db.getAllAddresses();
		        
		        for (AddressGetterEntry cn : data) {

		        	Log.e("NAME" , "N - "+cn.getReceiverName());
		        	
		        	// Copied into new entries, with false as the last argument, instead of adding
		        	// the database objects directly.
		        	mEntries.add(new AddressGetterEntry(cn.getReceiverName(), cn.getAddress(), cn.getCity(), cn.getMobile(), false));
		        
		        }
				
		        db.getAddressCount();
		        // The cache path finishes synchronously, so the spinner is hidden here. The
		        // network path hides it in the response listener instead.
		        progress.setVisibility(View.GONE);
			}
			else{
	        	
				JSONAddressGetterParser();
				
			}
	        
			// The response arrives later on the main thread and appends to the same list, so
			// setting the adapter after queuing the request still shows the network results.
			mLvPicasa.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AnimationUtils.loadAnimation(getActivity(), R.anim.wave_scale);

		// Resets both of MainActivity's cart icons to the plain cart drawable with no color filter
		// when this view is torn down.
		Drawable d_cart = getResources().getDrawable(R.drawable.cart);
		d_cart.clearColorFilter();
		MainActivity.actionCart.setImageDrawable(d_cart);		
		MainActivity.actionCartEmpty.setImageDrawable(d_cart);

	}
	
	public void JSONAddressGetterParser(){
		
		device_field="native_app";
		
		password=AppController.LoginPreferences.getString("password", "");
		username=AppController.LoginPreferences.getString("username", "");
		
		// Recomputed from the currently stored credentials before each request.
		hash_key=AppController.md5Java(username+password+ApiKey);
		
		Log.e("username", username);

		StringRequest strReqCount = new StringRequest(
				Request.Method.POST, "https://www.shop.example/api/addressgetter", StringReqSuccessListener(), myStringReqErrorListener())
		{

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Log.e("params", "getParams is called");

				Map<String, String> params = new HashMap<String, String>();

				// customerId is the stored session_id. A missing value is sent as an empty string.
				params.put("customerId", AppController.LoginPreferences.getString("session_id", ""));

				params.put("hash_key", hash_key);

				params.put("usr", username);

				return params;
			}
		};

		// 40 second timeout and one retry. Volley adds the timeout times the multiplier on retry,
		// so a multiplier of 1.0 gives the retry 80 seconds.
		strReqCount.setRetryPolicy(new DefaultRetryPolicy(
				40000, 
				1, 
				1.0f));

		RequestManager.getRequestQueue().add(strReqCount);

	}
	
	
	private Response.Listener<String> StringReqSuccessListener() {
		
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Log.e("String req","Cart parser");

				Log.e("ADDRESS", response.toString());
				
			try {
				
				
				
				 // Only a JSON array is treated as addresses. Any other reply throws here and goes
				 // to the catch, which looks for a TDerror object.
				 JSONArray arr= new JSONArray(response);
				
				 // The count is saved before the entries are parsed, so it equals the array length
				 // even if a later entry fails.
				 AppController.AddressGetterEditor.putInt("addressCount", arr.length());
					AppController.AddressGetterEditor.commit();
				 
					
				 for (int i=0; i<arr.length(); i++) {
					 
					 // each entry is "id|name|address|city|mobile"
					 String str[]=arr.getString(i).split("[|]", -1);
					 
					 defaultID = new String[arr.length()];
					 receiverName = new String[arr.length()];
					 address = new String[arr.length()];
					 city = new String[arr.length()];
					 mobile =new String[arr.length()];
					 
					 int k=0;
					 
					 
					// Splitting with limit -1 keeps trailing empty fields, so "7|Ann|Main
					// St|Pune|" yields five parts with an empty mobile. Each entry needs at least
					// five parts, or the indexing below throws.
					defaultID[i] = str[k];
					receiverName[i] = str[1];
					address[i] = str[2];
					city[i] = str[3];
					mobile[i] = str[4];
					 
					 Log.e("NAME" , ""+receiverName[i]);	
					 Log.e("ADD" , ""+address[i]);
					 Log.e("MOBILE" , ""+mobile[i]);
					 Log.e("CITY" , ""+city[i]);
					
					// Each parsed entry goes to the database as well as the list. This is what the
					// cached path reads back on the next visit.
					db.addAddressGetter(new AddressGetterEntry(receiverName[i], address[i], city[i], mobile[i], false));
		        
					mEntries.add(new AddressGetterEntry(receiverName[i],address[i], city[i], mobile[i], false));
					
				 Log.e("mobile", "MOB - "+address[i]);
					 
				 }
				
				// Set only after the loop finishes, so later views load from the database instead
				// of the network.
				AppController.AddressGetterEditor.putBoolean("addressCheck", true);
				AppController.AddressGetterEditor.commit();
					
				 // With an empty array, this throws after the flag is already set. The catch then
				 // fails to parse "[]" as an object and only logs it.
				 Log.e("ADD", "ADD - "+arr.getString(0));
			
				 
			} catch (JSONException e) {
				
				// Fallback for non-array replies. An object with a TDerror key shows the dialog,
				// and anything else is only logged.
				try {
					JSONObject jsonObject = new JSONObject(response);
					jsonObject.getString("TDerror");
					
					Toast.makeText(getActivity(), "No address saved", Toast.LENGTH_SHORT).show();

					b.setMessage("No Saved Address");
					b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							AppController.manager.popBackStack();
						}
					});
					b.show();
				
				} catch (Exception e1) {
					
					Log.e("EX", ""+e1);
				}
				
				
				e.printStackTrace();
			}

			// Runs after both the success and the fallback paths, so the list refreshes and the
			// spinner hides either way.
			mAdapter.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
				
			}
		};
	}

	private Response.ErrorListener myStringReqErrorListener() {
		
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				Log.e("VOLLEY CART", error.toString());
				
				showErrorDialog();

			}
		};
	}	

	private void showErrorDialog() {


		// Network and server failures skip any dialog and leave this screen at once by popping the
		// back stack.
		AppController.manager.popBackStack();

	}
}
