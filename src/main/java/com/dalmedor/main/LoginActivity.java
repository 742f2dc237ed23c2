/*
 * Runs a username-and-password login screen against the shop API. A button click sends a Volley
 * POST, but only while the stored loginCheck preference is false. The success listener copies the
 * returned user fields and the typed credentials into the shared login preferences and sets
 * loginCheck. It then asks the static MyCart_Fragment to fetch the cart count, opens MainActivity
 * and finishes. A response without the expected fields shows the server's TDerror text, and a
 * network failure shows a dialog that closes the activity. onCreate must run first, because the
 * listeners use the views and the intent it sets up.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends SherlockActivity implements
    ConstantVariables {

  private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
  /**
   * Replaced by a new instance on every onCreate; its only use here is to call JSONCartCountParser
   * after a login response.
   */
  public static MyCart_Fragment cart_count;
  public Button loginBtn;
  static Context context;
  static FragmentTransaction ft;
  static FragmentManager manager;
  public ProgressBar progress;
  public EditText usernameEdt;
  public EditText passwordEdt;
  /**
   * Appended to the API base URL in JSONLoginParser, so "login" becomes the last path segment.
   */
  public static String loginURL = "login";
  public static String ApiKey = "YOUR_API_KEY";
  public ProgressDialog progressDialog;
  public static String Username = "";
  public static String Password = "";
  public static boolean buynow_check = false;
  /**
   * Holds the last TDsuccess value, or the TDerror message when the success fields are missing.
   */
  public static String suc = "";
  Button login;
  EditText email;
  EditText password;
  public Intent intent;
  Tracker tracker;
   Button facebookLogin;
   private Button buttonLoginLogout;
   private TextView textInstructionsOrLink;
public static Button logoutBtn;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.login);

    facebookLogin=(Button)findViewById(R.id.facebookLoginButton);
    facebookLogin.setVisibility(View.GONE);
    
    // Created before any request can be sent, so the response listener always has an instance to
    // call.
    cart_count = new MyCart_Fragment();
    //GA
    tracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
	// Sends one screen-view hit each time the activity is created.
	tracker.setScreenName("Login Activity");
	tracker.send(new HitBuilders.AppViewBuilder().build());

    // Built here so the success listener only has to start it.
    intent = new Intent(LoginActivity.this, MainActivity.class);

	  // To get keyhash
	  try {
		  // Takes a SHA digest of each signing certificate and logs it in Base64. Both caught
		  // exceptions are ignored, so a failure just skips the log.
		  PackageInfo info =
				  getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		  for (Signature sign : info.signatures) {
			  MessageDigest md = MessageDigest.getInstance("SHA");
			  md.update(sign.toByteArray());
			  Log.e("keyhash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		  }
	  } catch (PackageManager.NameNotFoundException e) {

	  } catch (NoSuchAlgorithmException e) {

	  }

    // The response listeners show their toasts through this application context.
    context = getApplicationContext();

    // Find the text fields as EditTexts
    usernameEdt = (EditText) findViewById(R.id.username);
    passwordEdt = (EditText) findViewById(R.id.password);
    loginBtn = (Button) findViewById(R.id.loginButton);

	progressDialog = new ProgressDialog(this);
	progressDialog.setCancelable(false);
	progressDialog.setCanceledOnTouchOutside(false);
	progressDialog.setTitle("Loading...");

	Drawable draw = getResources().getDrawable(R.drawable.loader);
	progress = (ProgressBar) findViewById(R.id.progressBar_new);
	progress.setProgressDrawable(draw);
	progress.setBackgroundColor(Color.WHITE);

    // Find the Login button
    login = (Button) findViewById(R.id.loginButton);

    // CHECK LOGIN ON BUTTON CLICK
    login.setOnClickListener(new View.OnClickListener() {

      /**
       * called when the login button is clicked
       * 
       * @param arg0
       */
      @Override
      public void onClick(View arg0) {

        // The default of false means a device with no stored flag is treated as logged out, so the
        // request is sent.
        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
        	
        	progress.setVisibility(View.VISIBLE);
        	// Sets a static flag on MyCart_Fragment before the request goes out.
        	MyCart_Fragment.LoginActivityCheck = true;
        	JSONLoginParser();

        }else{

        // Already logged in: the typed credentials are cleared and nothing is sent.
        usernameEdt.setText("");
        passwordEdt.setText("");
    	Toast.makeText(context, "Already LoggedIn.. Logout First",
    		Toast.LENGTH_LONG).show();

        }
       
      }
    });
  }

  /**
   * Builds a form-encoded POST to the login endpoint and queues it. The result arrives later in
   * one of the two listeners below, not as a return value.
   */
  public void JSONLoginParser() {
    Log.e("JSON ", "JSON");
    StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.shop.example/api/" + loginURL,
        StringReqSuccessListener(), myStringReqErrorListener()) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        // Volley calls this when it builds the request body, so the fields are read when the
        // request is sent, not when it is created.
        Log.e("params", "getParams is called");
        Map<String, String> params = new HashMap<String, String>();
        params.put("usrName", usernameEdt.getText().toString());
        params.put("usrPasswd", passwordEdt.getText().toString());
        params.put("TDApiKey", ApiKey);
        return params;
      }
    };
    // Starts with a 40000 ms timeout. Volley's default retry count and backoff multiplier then
    // decide how many retries happen and how the timeout grows between them.
    strReq.setRetryPolicy(new DefaultRetryPolicy(40000,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Uses the shared queue from RequestManager.
    RequestManager.getRequestQueue().add(strReq);

  }

  /**
   * Volley delivers responses on the main thread, which is why this listener can update the views
   * directly.
   */
  private Response.Listener<String> StringReqSuccessListener() {
    return new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.e("String req", "Inside string response");
        JSONObject login;
        try {
          // getString and getJSONObject throw JSONException when a key is missing. So the success
          // path runs only if TDsuccess and all five TDusrData fields are present, whatever their
          // values are.
          login = new JSONObject(response);
          suc = login.getString("TDsuccess");
          Log.e("login",
              login.getJSONObject("TDusrData").getString("firstName"));

          AppController.LoginEditor.putString("firstname",
              login.getJSONObject("TDusrData").getString("firstName"));
          AppController.LoginEditor.putString("lastname", login
              .getJSONObject("TDusrData").getString("lastName"));
          AppController.LoginEditor.putString("emailid", login
              .getJSONObject("TDusrData").getString("emailId"));
          AppController.LoginEditor.putString("mobile",
              login.getJSONObject("TDusrData").getString("mobile"));
          AppController.LoginEditor.putString("session_id", login
              .getJSONObject("TDusrData").getString("TDuid"));

          // The credentials come from the fields as typed, because the response does not carry
          // them.
          AppController.LoginEditor.putString("username", usernameEdt
              .getText().toString());
          AppController.LoginEditor.putString("password", passwordEdt
              .getText().toString());
          // loginCheck is set true, so later clicks take the already-logged-in branch until
          // something clears it. commit writes synchronously before the next activity starts.
          AppController.LoginEditor.putBoolean("loginCheck", true);
          AppController.LoginEditor.commit();

          Toast.makeText(context, "Successfully logged in",
              Toast.LENGTH_LONG).show();

          cart_count.JSONCartCountParser();

          // The activity finishes, so Back from MainActivity does not return to this login screen.
          startActivity(intent);
          finish();

        } catch (JSONException e2) {
        	progress.setVisibility(View.GONE);

          // parsing json object
          try {
            JSONObject mainObject = new JSONObject(response);
            suc = mainObject.getString("TDerror");
            Toast.makeText(context, suc, Toast.LENGTH_LONG).show();
            Log.e("err", suc);
          } catch (JSONException e) {
        	  progress.setVisibility(View.GONE);
            Log.e("e", e.toString());
          }

        }
        // Runs after both branches: the fields are cleared, the spinner is hidden and the cart
        // count is requested.
        usernameEdt.setText("");
        passwordEdt.setText("");
        progress.setVisibility(View.GONE);
        cart_count.JSONCartCountParser();
      }

    };
  }

  /**
   * Called on timeout or connection failure, after the retry policy has run out.
   */
  private Response.ErrorListener myStringReqErrorListener() {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("n/w", "Network Error");
        progress.setVisibility(View.GONE);
        showErrorDialog();
      }
    };
  }

  /**
   * Pressing OK finishes the activity.
   */
  private void showErrorDialog() {
	  progress.setVisibility(View.GONE);
	  AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this);
    b.setMessage("Connection Timeout");
    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int arg1) {
        finish();
      }
    });
    b.show();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }


}
