/*
 * Loads the signed-in user's cart summary from the deals API and shows its order id, item count,
 * total and discount. onCreate binds the views, builds hash_key from the stored username, password
 * and ApiKey, shows a blocking progress dialog and posts the request. The success listener fills
 * the views, or for an empty cart shows a toast and finishes. Both failure paths show an error
 * dialog that finishes the activity on OK. The static context field marks the live instance, so
 * callbacks and onDestroy ignore any other instance.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends ActionBarCustomActivity implements ConstantVariables{

	static Context context;
	
	public static String device_field = "";
	
	/**
	 * Only goes into hash_key; it is never posted as a parameter of its own.
	 */
	public static String ApiKey = "YOUR_API_KEY";
	public static String hash_key = "";
	public static String username = "";
	public static String password = "";
	public static String my_cart = "my_cart";
	public static String cartItem_quantity = "1";
	public static String method_add = "/add";
	public static TextView orderId;
	public static TextView totalItems;
	public static TextView totalCost;
	public static TextView discountAmount;
 	public static ProgressDialog progressDialog;
 	
 	public static boolean NoItem = false;
	
	public static String order_id = "";
	public static String total_items = "";
	public static String total_cost = "";
	public static String discount_amount = "";
	
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.cart);
		context = this; 
		
		orderId = (TextView) findViewById(R.id.orderId);
		totalItems = (TextView) findViewById(R.id.totalItems);
		totalCost = (TextView) findViewById(R.id.totalCost);
		discountAmount = (TextView) findViewById(R.id.discountAmount);
		
		progressDialog = new ProgressDialog(Cart.this);
		// Cannot be cancelled, so the user waits until a response dismisses it or the error dialog
		// replaces it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("Loading...");
		
		device_field = "native_app"; 
		password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");

		// Only this digest and the username are posted; the password itself is not sent.
		hash_key = AppController.md5Java(username+password+ApiKey);

		progressDialog.show();
		JSONCartParser();
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only while this instance is still the one held in the static context, so a
		// finishing older Cart cannot null out a newer one's views.
		if (context == this) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			context = null;
			orderId = null;
			totalItems = null;
			totalCost = null;
			discountAmount = null;
			progressDialog = null;
		}
		super.onDestroy();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}
	
	// For getting JSONObect from URl
    public void JSONCartParser(){
    	
    	StringRequest strReq = new StringRequest(Request.Method.POST,"https://www.deals-site.example/dealapi/"+my_cart,StringReqSuccessListener(), myStringReqErrorListener()){
 
            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The server identifies the user by usr and checks the request with hash_key.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_field", device_field);
                params.put("hash_key", hash_key);
                params.put("usr", username);
                return params;
            }
        };
 
        // Timeout is 12 seconds, with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(12000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    	RequestManager.getRequestQueue().add(strReq);
    }
    
  //---------------------------------- STRING REQUEST ---------------------------------------------------
    private Response.Listener<String> StringReqSuccessListener()
 	{   	
     	return  new Response.Listener<String>() {
             @Override
             public void onResponse(String s) {
               // Drops responses that arrive after this activity was destroyed or replaced, when
               // the static views may be null or belong to another instance.
               if (context != Cart.this) return;
            	try {
					JSONObject cart = new JSONObject(s);
					order_id = cart.getString("order_id");
					total_items = cart.getString("total_items");
					total_cost = cart.getString("total_cost");
					discount_amount = cart.getString("discount_amount");
					
					// Exact string comparison: only the literal "0" counts as empty, so a value
					// such as "00" would be shown normally.
					if(total_items.equals("0"))
					{
						NoItem = true;
						Toast.makeText(context, "Cart is empty", Toast.LENGTH_LONG).show();
					}
					else
					{
						NoItem = false;
						orderId.setTypeface(OpenSans_Regular);
						totalItems.setTypeface(OpenSans_Regular);
						totalCost.setTypeface(OpenSans_Regular);
						discountAmount.setTypeface(OpenSans_Regular);
							
						orderId.setText(order_id);
						totalItems.setText(total_items);
						totalCost.setText(total_cost);
						discountAmount.setText(discount_amount);
					}
					
					
				} catch (JSONException e) {
					// Returns early because showErrorDialog already dismisses the progress dialog
					// and leaves finishing to its OK button.
					showErrorDialog();
					return;
				}
            	
            	progressDialog.dismiss();
            	// An empty cart closes the screen right after its toast is shown.
            	if(NoItem)
            	{
            		finish();
            	}
             }
         }; 	
     }
    
    private Response.ErrorListener myStringReqErrorListener(){
     	
     	return new Response.ErrorListener(){
     		
             @Override
             public void onErrorResponse(VolleyError error) {
             	if (context != Cart.this) return;
             	showErrorDialog();
             }
   
         };
     	
     }

    /**
     * Dismisses the progress dialog first, then offers only OK, which finishes the activity.
     */
    private void showErrorDialog() {

		progressDialog.dismiss();
		final AlertDialog.Builder b=new AlertDialog.Builder(Cart.this);
		b.setMessage("Error occured");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			
				finish();
			}
		});
		b.show();
	}
}
