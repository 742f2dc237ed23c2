/*
 * When its view is created, the fragment sends two GET requests for the same URL on the shared
 * Volley queue. The string request only logs the nextPage value. The object request parses the
 * TDdata array into static parallel arrays, turns each deal into a map of row fields and binds
 * them to the list rows with a SimpleAdapter. The URL is built from the static path pieces below
 * and DalmedorHomeFragment.categoryIDPass.
 */
package com.dalmedor.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of deals for DalmedorHomeFragment.categoryIDPass, loaded with Volley when the view is
 * created.
 */
public class ListFragment extends SherlockListFragment {
	 /**
	  * Parallel arrays where index i is the same deal in each. They are rebuilt on every object
	  * response and shared by all instances.
	  */
	 public static String []categoryListNames, categoryListLocation,
			 categoryListCost, categoryListMerchant,categoryListImage,categoryListButton;
	 int [] location_icon ;
	 RequestQueue requestQueue;
	 Intent intent;
	 
	 Button viewdeal;
	 ImageView img;
	 String[] countries = new String[] 
			 { 
			      "India", 
			      "Pakistan", 
			      "Sri Lanka", 
			      "China", 
			      "Bangladesh", 
			      "Nepal", 
			      "Afghanistan", 
			      "North Korea", 
			      "South Korea", 
			      "Japan" 
			 }; 
			 String[] currency = new String[] 
			 { 
			      "Indian Rupee", 
			      "Pakistani Rupee", 
			      "Sri Lankan Rupee", 
			      "Renminbi", 
			      "Bangladeshi Taka", 
			      "Nepalese Rupee", 
			      "Afghani", 
			      "North Korean Won", 
			      "South Korean Won", 
			      "Japanese Yen" 
			 }; 
			 
			 /**
			  * Every entry is the same logo; row i shows flags[i] as its image.
			  */
			 int[] flags = new int[] 
			 { 
			      R.drawable.dalmedor_logo, 
			      R.drawable.dalmedor_logo, 
			      R.drawable.dalmedor_logo, 
			      R.drawable.dalmedor_logo,
			      R.drawable.dalmedor_logo,
			      R.drawable.dalmedor_logo,
			      R.drawable.dalmedor_logo,
			      R.drawable.dalmedor_logo,
			      R.drawable.dalmedor_logo,
			      R.drawable.dalmedor_logo,
			 };
		
		 /**
		  * These pieces form the request URL BaseURL + dealAPI + index + TDApiKey + entries + "/"
		  * + page_no + "/" + category. With entries 10, page 1 and category "5", the URL ends in
		  * "/10/1/5".
		  */
		 public static String imagesURL = "images/";
		 public static String dealAPI = "dealapi/";
		public static String BaseURL = "https://www.dealhub.example/";
		public static String TDApiKey = "YOUR_API_KEY/";
		public static  String index = "index/";
		public static   int entries = 10;
		public static   int page_no = 1;
		public static   String categoryID = "";
	 
		public ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.list_view, container, false);
			
		// The requests go on the app's one queue.
		requestQueue = RequestManager.getRequestQueue();
			Log.e("asdsfasfa", "BEFORE JSON");
			
			img = (ImageView)view.findViewById(R.id.flag);
		
		// Reads nextPage from the text response. If the text is not JSON or the key is missing,
		// the exception is printed and the raw response is still logged.
		StringRequest strReq = new StringRequest(Method.GET, BaseURL+dealAPI+index+TDApiKey+entries+"/"+page_no+"/"+DalmedorHomeFragment.categoryIDPass,
		        new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		   
		    	try {
					JSONObject json = new JSONObject(response);
					
			    	 String qw = json.getString("nextPage") ;
			    	 Log.e("PAGE","PAGE -- "+qw);
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		        Log.e("String req", response.toString());
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		        VolleyLog.d("Volley String req", "Error: " + error.getMessage());
		    }
		}) ;
		requestQueue.add(strReq);
		// The same URL again, with no request body, this time parsed into rows.
		JsonObjectRequest jsonObjReq3 = new JsonObjectRequest(Method.GET, BaseURL+dealAPI+index+TDApiKey+entries+"/"+page_no+"/"+DalmedorHomeFragment.categoryIDPass, null,
		        new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		        // The response can arrive after the fragment has left its activity. The adapter
		        // needs that activity's context, so the response is dropped in that case.
		        if (getActivity() == null) {
		            return;
		        }
		        try {
		        	// The logged URL leaves out the TDApiKey segment.
		        	Log.e("URL","URL -- "+BaseURL+dealAPI+index+entries+"/"+page_no+"/"+DalmedorHomeFragment.categoryIDPass);

		        	Log.e("PAGE","Object Request -- "+response.toString());
					JSONArray jsonArray = response.getJSONArray("TDdata");
					
		    		// Arrays are sized to the deal count; an empty TDdata array gives zero rows
		    		// and an empty adapter.
		    		categoryListImage = new String[jsonArray.length()];
					categoryListNames = new String[jsonArray.length()];
					categoryListCost = new String[jsonArray.length()];
					categoryListMerchant = new String[jsonArray.length()];
					categoryListLocation = new String[jsonArray.length()];
					location_icon = new int[jsonArray.length()];
					
					categoryListButton = new String[jsonArray.length()];
					
					// A missing key makes getString throw, which jumps to the catch and skips
					// building the adapter.
					for (int i=0; i < jsonArray.length();i++){
						JSONObject qwerty = jsonArray.getJSONObject(i);
						categoryListNames[i] = qwerty.getString("dealName");
						categoryListImage[i] = qwerty.getString("imageLocation");
						categoryListCost[i] = qwerty.getString("initialPayment");
						categoryListMerchant[i] = qwerty.getString("merchantName");
						categoryListLocation[i]=qwerty.getString("locations");
						location_icon[i] = R.drawable.location;
						
					}
	
					
				List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();			
				
				
				for(int i=0;i<jsonArray.length();i++){
					HashMap<String, String> hm = new HashMap<String,String>();

					hm.put("deal_name", categoryListNames[i]) ;
					// The cost is shown with an "Rs." prefix, so "499" becomes "Rs.499".
					hm.put("cost","Rs."+categoryListCost[i]) ;
					hm.put("merchant_name", categoryListMerchant[i]) ;
					hm.put("location",categoryListLocation[i]);
					// Drawable ids are stored as strings; SimpleAdapter parses a numeric string as
					// a resource id when it fills an ImageView.
					hm.put("location_icon", Integer.toString(location_icon[i])) ;
					
					hm.put("flag", Integer.toString(flags[i])) ;
					hm.put("view_deal", "View Deal");
					
					aList.add(hm);
				}
						
				//Keys used in Hashmap 
				String[] from = {"flag","merchant_name","deal_name","location","cost","location_icon","view_deal"};
						
				//Ids of views in the item layout
				int[] to = {R.id.flag,R.id.merchant_name,R.id.deal_name,R.id.location,R.id.cost,R.id.location_icon,R.id.view_deal};
						
				//R.layout.list_view defines the layout of each item
				SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), aList, R.layout.list_view, from, to);
			
				// Fills the fragment's list view with the rows.
				setListAdapter(adapter);
		        
		        } catch (JSONException e) {
		            Log.e("asdsfasfa", "EXCEPTION "+e.getStackTrace().toString());
		        }
	        	
	        }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                VolleyLog.d("ERROR RESPONSE", "Error Res--: " + error.getMessage());
	            }
	        });
		
		// Adding the object to the request queue
		requestQueue.add(jsonObjReq3);
		Log.e("asdsfasfa", "AFTER JSON");
				
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
				
			
		// The view returned is the list fragment's own default list, which setListAdapter fills.
		// The layout inflated above is used only to look up img.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	

}
