/*
 * Runs the startup sign-in screen, which offers credential login, registration, password recovery
 * and skipping to the main screen. JSONLoginParser picks its endpoint and form fields from the
 * static fb flag and disables the inputs. The shared success and error listeners enable them
 * again. On success the user profile, the reordered birth date, the gender and the credentials are
 * saved to the login preferences. The screen then either opens MainActivity or just finishes,
 * depending on the MainActivityCheck preference. JSON_FB_PARSER posts the fb_* fields to
 * checkemailfromfb, stores the credentials the server returns and pops the back stack of
 * AppController.manager. Setting the static FINISH_CHECK makes the screen close on its next
 * resume.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class LoginFirstScreen extends SherlockActivity implements
    ConstantVariables {

  public static Button loginBtn;
  Button register, dalmedorLogin;
  public static String loginURL = "login";
  /**
   * Endpoint suffix used when fb is true; JSON_FB_PARSER also posts to this same path.
   */
  public static String fbLoginURL = "checkemailfromfb";
  /**
   * The views are static, so code outside this activity can reach them. Each onCreate reassigns
   * them.
   */
  public static EditText usernameEdt;
  public static EditText passwordEdt;
  public static ProgressBar progress;
  public static String ApiKey = "YOUR_API_KEY";
  /**
   * Sent as form fields by the fb request paths; nothing in this class assigns them.
   */
  String accessToken, fb_uid, fb_name, fb_email, fb_gender;
  /**
   * Chooses both the URL and the form fields in JSONLoginParser. The login button resets it to
   * false.
   */
  public static boolean fb = false;
  Intent intent;
  public InputMethodManager im;
  /**
   * Read in onResume: when true, the screen finishes as soon as it comes back to the front.
   */
  public static boolean FINISH_CHECK = false;
  public static String suc = "";
  TextView progress_text, skip;
public TextView        forgotPassword;
  Tracker tracker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	  
	// To get keyhash
	try {
		  // Computes a SHA digest of each signing certificate, but the result is discarded. Both
		  // exceptions are ignored.
		  PackageInfo info =
				  getPackageManager().getPackageInfo("com.dalmedor.tdnew", PackageManager.GET_SIGNATURES);
		  for (Signature sign : info.signatures) {
			  MessageDigest md = MessageDigest.getInstance("SHA");
			  md.update(sign.toByteArray());
		  }
	  } catch (PackageManager.NameNotFoundException e) {

	  } catch (NoSuchAlgorithmException e) {

	  }

    setContentView(R.layout.login_first_screen);

    // Find the text fields as EditTexts
    usernameEdt = (EditText) findViewById(R.id.username);
    passwordEdt = (EditText) findViewById(R.id.password);
    // The fields are cleared on every creation, so no earlier input stays on screen.
    usernameEdt.setText("");
    passwordEdt.setText("");
    forgotPassword=(TextView)findViewById(R.id.forgot_password);
    progress_text = (TextView) findViewById(R.id.progress_text);
    progress_text.setVisibility(View.GONE);

    im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Asks for the soft keyboard to be shown implicitly when the screen opens.
    im.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);

    Drawable draw = getResources().getDrawable(R.drawable.loader);
    progress = (ProgressBar) findViewById(R.id.progressBar_new);
    progress.setProgressDrawable(draw);
    progress.setBackgroundColor(Color.WHITE);

    intent = new Intent(LoginFirstScreen.this, MainActivity.class);

    dalmedorLogin = (Button) findViewById(R.id.dalmedorLoginButton);
    register = (Button) findViewById(R.id.register_new);
    skip = (TextView) findViewById(R.id.skip);
    
    tracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
  	tracker.setScreenName("Login StartUp Screen");
  	tracker.send(new HitBuilders.AppViewBuilder().build());

    register.setTextSize(15);
    register.setTypeface(OpenSans_Bold);

    dalmedorLogin.setTextSize(15);
    dalmedorLogin.setTypeface(OpenSans_Bold);

    forgotPassword.setTypeface(OpenSans_Regular);
    forgotPassword.setOnClickListener(new View.OnClickListener( ) {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(LoginFirstScreen.this,ForgotPassword_Activity.class);
			startActivity(intent);
		}
	});

    dalmedorLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {

        // Login is attempted only when loginCheck is false or has never been stored.
        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
          progress.setVisibility(View.VISIBLE);

          // Forces the credential path, even if an earlier fb call left the flag set.
          fb = false;

          JSONLoginParser();
        } else {
          usernameEdt.setText("");
          passwordEdt.setText("");
          Toast.makeText(getApplicationContext(),
              "Already Logged in.. Logout First", Toast.LENGTH_LONG).show();
        }
      }
    });

    register.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(LoginFirstScreen.this,
            RegisterActivity.class);
        startActivity(intent);
      }
    });

    skip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The in-memory and stored cart counts are both reset to "0" before the main screen opens
        // without a login.
        AppController.CART_ITEM_COUNT = "0";
        AppController.CartCountEditor.putString("cartItems", "0");
        AppController.CartCountEditor.commit();

        Intent intent = new Intent(LoginFirstScreen.this, MainActivity.class);
        startActivity(intent);
        finish();

      }
    });

  }

  /**
   * Locks the inputs and shows the progress bar and text, then queues the POST. One of the two
   * listeners later re-enables everything.
   */
  public void JSONLoginParser() {
    usernameEdt.setEnabled(false);
    passwordEdt.setEnabled(false);
    dalmedorLogin.setEnabled(false);
    register.setEnabled(false);

    progress.setVisibility(View.VISIBLE);
    progress_text.setVisibility(View.VISIBLE);

    String url;

    // The fb branch commits fbcheck and loginCheck as true before the request is queued. The
    // credential branch only clears fbcheck and leaves loginCheck to the success listener.
    if (fb) {
      url = "https://www.shop.example/api/" + fbLoginURL;
      AppController.FbEditor.putBoolean("fbcheck", true);
      AppController.FbEditor.commit();
      AppController.LoginEditor.putBoolean("loginCheck", true);
      AppController.LoginEditor.commit();
      

    } else {
      url = "https://www.shop.example/api/" + loginURL;
      AppController.FbEditor.putBoolean("fbcheck", false);
      AppController.FbEditor.commit();

    }

    StringRequest strReq = new StringRequest(Request.Method.POST, url,
        StringReqSuccessListener(), myStringReqErrorListenerLoginParser()) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();

        // fb is read when Volley builds the body, not when the request is created.
        if (fb == true) {

          params.put("ACCESSTOKEN", accessToken);
          params.put("email", fb_email);
          params.put("fbUid", fb_uid);
          params.put("name", fb_name);
          params.put("gender", fb_gender);

        } else {
          params.put("usrName", usernameEdt.getText().toString());
          params.put("usrPasswd", passwordEdt.getText().toString());
          params.put("TDApiKey", ApiKey);

        }
        return params;
      }
    };
    // Starts with a 40000 ms timeout; Volley's default retry count and backoff multiplier apply
    // after that.
    strReq.setRetryPolicy(new DefaultRetryPolicy(40000,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    RequestManager.getRequestQueue().add(strReq);
  }

  private Response.Listener<String> StringReqSuccessListener() {
    return new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        JSONObject login;
        try {
          login = new JSONObject(response);
          // A missing key throws JSONException and moves control to the TDerror branch. Even
          // TDusrData.dob and gender must be present for a login to count as successful.
          suc = login.getString("TDsuccess");

          AppController.LoginEditor.putString("firstname", login
              .getJSONObject("TDusrData").getString("firstName"));
          AppController.LoginEditor.putString("lastname", login
              .getJSONObject("TDusrData").getString("lastName"));
          AppController.LoginEditor.putString("emailid", login
              .getJSONObject("TDusrData").getString("emailId"));
          AppController.LoginEditor.putString("mobile", login
              .getJSONObject("TDusrData").getString("mobile"));
          AppController.LoginEditor.putString("session_id", login
              .getJSONObject("TDusrData").getString("TDuid"));
          // User DOB (stored as dd-MM-yyyy) and gender
          String finalDate="";
          // Splits the birth date on hyphens and reverses the first three parts. For example,
          // "1990-05-21" is stored as "21-05-1990". A value with fewer than three parts is stored
          // as an empty string.
          String[] splt=login.getJSONObject("TDusrData").getString("dob").split("[-]");
          if(splt.length>2){
          finalDate=splt[2]+"-"+splt[1]+"-"+splt[0];
          }
          AppController.LoginEditor.putString("user_dob", finalDate);

          AppController.LoginEditor.putString("user_gender", login
              .getJSONObject("TDusrData").getString("gender"));
          
          AppController.LoginEditor.putString("username", usernameEdt
              .getText().toString());
          AppController.LoginEditor.putString("password", passwordEdt
              .getText().toString());
          // Committed together with the profile fields in a single synchronous write.
          AppController.LoginEditor.putBoolean("loginCheck", true);
          AppController.LoginEditor.commit();

          Toast.makeText(getApplicationContext(), "Successfully logged in",
              Toast.LENGTH_LONG).show();

          // When MainActivityCheck is not stored or is false, MainActivity is started. Otherwise
          // this screen just finishes and shows whatever activity lies beneath it.
          if (!AppController.MainActivityPrefs.getBoolean("MainActivityCheck",
              false)) {
            startActivity(intent);
            finish();
          } else {

            finish();
          }
        } catch (JSONException e) {
        	
        	progress.setVisibility(View.VISIBLE);

          // parsing json object
          try {
            JSONObject mainObject = new JSONObject(response);
            // The server's error text is shown as the toast message.
            suc = mainObject.getString("TDerror");

            Toast.makeText(getApplicationContext(), suc, Toast.LENGTH_LONG)
                .show();

          } catch (JSONException e1) {
            progress.setVisibility(View.GONE);

          }
        }
        // Runs after both branches: it clears the input and undoes the locking done in
        // JSONLoginParser.
        usernameEdt.setText("");
        passwordEdt.setText("");
        progress_text.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        usernameEdt.setEnabled(true);
        passwordEdt.setEnabled(true);
        dalmedorLogin.setEnabled(true);
        register.setEnabled(true);

      }

    };
  }

  /**
   * Undoes the lock done in JSONLoginParser, then reports the failure. The fb path reuses this
   * listener as well.
   */
  private Response.ErrorListener myStringReqErrorListenerLoginParser() {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        progress.setVisibility(View.GONE);
        progress_text.setVisibility(View.GONE);

        usernameEdt.setEnabled(true);
        passwordEdt.setEnabled(true);
        dalmedorLogin.setEnabled(true);
        register.setEnabled(true);

        showErrorDialog();
      }
    };
  }

  private void showErrorDialog() {
	  progress.setVisibility(View.GONE);
	  AlertDialog.Builder b = new AlertDialog.Builder(LoginFirstScreen.this);
    b.setMessage("Connection Timeout");
    // The button has no action; the dialog closes and the user can try again on the same screen.
    b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int arg1) {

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

  @Override
  protected void onResume() {
    super.onResume();

    //To finish LoginFirstScreen's Activity
    if (FINISH_CHECK) {

      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	  super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  

  }


  /**
   * Posts the fb_* fields and the access token to checkemailfromfb. The inputs stay locked until
   * StringReqSuccessListenerFb or the shared error listener re-enables them.
   */
  public void JSON_FB_PARSER() {
    progress.setVisibility(View.VISIBLE);
    progress_text.setVisibility(View.VISIBLE);

    usernameEdt.setEnabled(false);
    passwordEdt.setEnabled(false);
    dalmedorLogin.setEnabled(false);
    register.setEnabled(false);

    StringRequest strReqCount = new StringRequest(Request.Method.POST,
        "https://www.shop.example/api/checkemailfromfb", StringReqSuccessListenerFb(), myStringReqErrorListenerFb()) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("ACCESSTOKEN", accessToken);
        params.put("email", fb_email);
        params.put("fbUid", fb_uid);
        params.put("name", fb_name);
        params.put("gender", fb_gender);
        
        return params;
      }
    };
    strReqCount.setRetryPolicy(new DefaultRetryPolicy(40000,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    RequestManager.getRequestQueue().add(strReqCount);
  }

  private Response.Listener<String> StringReqSuccessListenerFb() {
    return new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        JSONObject login;
        try {
          login = new JSONObject(response);
          // Stored in suc1, not suc, so the credential login's last status stays untouched.
          suc1 = login.getString("TDsuccess");

          AppController.LoginEditor.putString("firstname", login
              .getJSONObject("TDusrData").getString("firstName"));
          AppController.LoginEditor.putString("lastname", login
              .getJSONObject("TDusrData").getString("lastName"));
          AppController.LoginEditor.putString("emailid", login
              .getJSONObject("TDusrData").getString("emailId"));
          AppController.LoginEditor.putString("mobile", login
              .getJSONObject("TDusrData").getString("mobile"));
          AppController.LoginEditor.putString("session_id", login
              .getJSONObject("TDusrData").getString("TDuid"));

          // Unlike the credential path, the stored username and password come from the response
          // (emailId and loginPassword), not from the input fields.
          AppController.LoginEditor.putString("username", login
              .getJSONObject("TDusrData").getString("emailId"));
          AppController.LoginEditor.putString("password", login
              .getJSONObject("TDusrData").getString("loginPassword"));
          AppController.LoginEditor.putBoolean("loginCheck", true);
          AppController.LoginEditor.commit();

          // fbcheck is committed again here, so it is set after a successful fb response even when
          // JSONLoginParser did not run first.
          AppController.FbEditor.putBoolean("fbcheck", true);
          AppController.FbEditor.commit();

          Toast.makeText(getApplicationContext(), "Successfully logged in",
              Toast.LENGTH_LONG).show();


          // Pops the back stack of the FragmentManager held in AppController.manager; this
          // activity itself stays open.
          AppController.manager.popBackStack();
        } catch (JSONException e) {

          // parsing json object
          try {
            JSONObject mainObject = new JSONObject(response);
            suc = mainObject.getString("TDerror");
            Toast.makeText(getApplicationContext(), suc, Toast.LENGTH_LONG)
                .show();
          } catch (JSONException e1) {
          }
        }

        // Runs after both branches. The input fields keep their text here, unlike in the
        // credential listener.
        progress_text.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        usernameEdt.setEnabled(true);
        passwordEdt.setEnabled(true);
        dalmedorLogin.setEnabled(true);
        register.setEnabled(true);

      }

    };
  }

  private Response.ErrorListener myStringReqErrorListenerFb() {
    // A network failure on the fb path is handled the same way as on the credential path.
    return myStringReqErrorListenerLoginParser();
  }
  /**
   * Holds the TDsuccess value of the last fb response.
   */
  String suc1 = "";
}
