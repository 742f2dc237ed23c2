/*
 * A fragment that lets a signed-in user pay for the cart from an e-wallet. On first creation it
 * builds a receiver form with a fixed city list and pre-fills it from the last stored address. It
 * then posts a balance request and shows the returned amount. The pay button checks the form,
 * locks the fields and posts the payment. On success it clears the cart count, stores the address
 * and replaces the content frame with ThanksFragment; on any failure it unlocks the form again.
 * Credentials and the hash built from them are kept in static fields, which both POST bodies read.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class E_Wallet extends SherlockFragment implements ConstantVariables {

    public DatabaseHandler db;
    public InputMethodManager im;
    public Context context;
    public View rootView;
    /**
     * Static, so these values are shared by every instance and are overwritten each time a new
     * view is built; hash_key is derived from the other three in onCreateView.
     */
    public static String hash_key = "", username = "", device_field = "", password = "", ApiKey = "YOUR_API_KEY";
    public static String balance = "";
    public ArrayAdapter adapter;
    public FragmentTransaction ft;
    public ArrayList<String> strings;
    public static boolean EWALLET_SUCCESS = false;

    public Spinner city;
    public EditText receiverName, receiverMobile;
    public TextView eWalletBalance;
    public Button pay_by_e_wallet;
    public String rName = "", rMobile = "", rCity = "";
    /**
     * Lowercased copies of the last stored address, used to pre-fill the form and later compared
     * with what was submitted to set the "addressCheck" preference.
     */
    public static String rname_Pass = "", rmobile_Pass = "", rCity_Pass = "";
    ProgressBar progress, gif_progress;
    public Tracker tracker;
    public static String SCREEN_NAME = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        tracker = EasyTracker.getInstance(getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set(Fields.SCREEN_NAME, "E-Wallet");

        easyTracker.send(MapBuilder
                .createAppView()
                .build()
        );
    }


    /**
     * Marks AddressGetter_Fragment's payment mode as "exit" on each resume, after logging an
     * analytics event.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onResume");
        tracker.send(MapBuilder.createEvent("E-Wallet", "E-Wallet", "E-Wallet", null).build());

        AddressGetter_Fragment.PAYMENT_MODE = "exit";
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across calls, so the form, listeners and requests are set up
        // only once; later calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.e_wallet, container, false);


            // Position matters: index 0 is the placeholder that the pay button rejects, and the
            // prefill below maps city names to indexes 1 to 4.
            strings = new ArrayList<String>();
            strings.add("Select City");
            strings.add("Chandigarh");
            strings.add("Panchkula");
            strings.add("Mohali");
            strings.add("Zirakpur");

            adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, strings);

            device_field = "native_app";
            password = AppController.LoginPreferences.getString("password", "");
            username = AppController.LoginPreferences.getString("username", "");
            // The request hash is the MD5 of username, then password, then ApiKey concatenated in
            // that order; empty strings are used when nothing is stored.
            hash_key = AppController.md5Java(username + password + ApiKey);

            db = new DatabaseHandler(getActivity());

            receiverName = (EditText) rootView.findViewById(R.id.receiver_name);
            receiverMobile = (EditText) rootView.findViewById(R.id.receiver_mobile);
            eWalletBalance = (TextView) rootView.findViewById(R.id.e_wallet_balance);

            eWalletBalance.setTypeface(OpenSans_Regular);

            im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            pay_by_e_wallet = (Button) rootView.findViewById(R.id.pay_e_wallet);
            city = (Spinner) rootView.findViewById(R.id.city);
            // Must run after the views above are found, since it touches the two EditTexts and the
            // button; it starts the form unlocked.
            enablePaymentForm();

            Drawable draw = getResources().getDrawable(R.drawable.loader);
            Drawable draw2 = getResources().getDrawable(R.drawable.loader_small);

            progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
            progress.setProgressDrawable(draw);
            progress.setVisibility(View.GONE);
            progress.setBackgroundColor(Color.WHITE);
            progress.setIndeterminate(true);
            progress.setIndeterminateDrawable(getActivity().getResources().getDrawable((R.drawable.loader)));

            gif_progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
            gif_progress.setProgressDrawable(draw2);
            gif_progress.setVisibility(View.GONE);
            gif_progress.setBackgroundColor(Color.WHITE);
            gif_progress.setIndeterminate(true);
            gif_progress.setIndeterminateDrawable(getActivity().getResources().getDrawable((R.drawable.loader_small)));


            Log.e("spinner", "" + strings);
            Log.e("spinner", "" + strings);
            city.setAdapter(adapter);

            // Placed after gif_progress is set up, because the balance request shows that spinner
            // straight away.
            JSONE_WalletBalance();
            int i = 0;
            int k = db.getAddressCount();

            // Prefill the form with the last saved address
            if (k != 0) {
                List<AddressGetterEntry> data = db.getAllAddresses();

                // Only the k-th entry is used, which is the last one when the list holds exactly k
                // addresses; with fewer entries nothing is pre-filled.
                for (AddressGetterEntry cn : data) {
                    Log.e("NAME", "N - " + cn.getReceiverName());
                    i++;
                    if (i == k) {
                        rname_Pass = cn.getReceiverName().toLowerCase();
                        rmobile_Pass = cn.getMobile();
                        rCity_Pass = cn.getCity().toLowerCase();

                        // The stored city is lowercased before matching, e.g. "Mohali" becomes
                        // "mohali" and selects index 3; any city not in the list selects index 2.
                        if (rCity_Pass.equals("chandigarh")) {
                            city.setSelection(1);
                        } else if (rCity_Pass.equals("panchkula")) {
                            city.setSelection(2);
                        } else if (rCity_Pass.equals("mohali")) {
                            city.setSelection(3);
                        } else if (rCity_Pass.equals("zirakpur")) {
                            city.setSelection(4);
                        } else
                            city.setSelection(2);
                    }
                }
            }

            // When there is no stored address this sets the text from whatever the static fields
            // last held, which starts as empty strings.
            receiverName.setText(rname_Pass);
            receiverMobile.setText(rmobile_Pass);

            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // rCity holds the spinner's display text such as "Chandigarh", and it is this
                    // value, not the lowercased prefill, that is sent as ewallet_rcity.
                    rCity = city.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            pay_by_e_wallet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    rName = receiverName.getText().toString();
                    rMobile = receiverMobile.getText().toString();

                    // An empty rCity (no selection event yet) passes this check, because only the
                    // placeholder text is tested.
                    if (rName.equals("") || rMobile.equals("") || rCity.equals("Select City"))
                        Toast.makeText(context, "All fields are required", Toast.LENGTH_LONG).show();
                    else {
                        // The length is the only rule, e.g. "98765" (5 characters) is rejected,
                        // while any 10 characters are accepted.
                        if (rMobile.length() != 10)
                            Toast.makeText(context, "The Mobile field must be 10 characters in length", Toast.LENGTH_LONG).show();
                        else {
                            progress.setVisibility(View.VISIBLE);
                            JSONE_WalletPayment();
                        }
                    }
                }
            });

        } else {
            // When this view is reused after a successful e-wallet payment, the success flag is
            // passed to PaymentOptions and this fragment is popped. In either case the cached view
            // is first detached from its old parent, so it can be attached again.
            if (EWALLET_SUCCESS) {
                PaymentOptions.PAYMENT_SUCCESS = true;
                ((ViewGroup) rootView.getParent()).removeView(rootView);
                AppController.manager.popBackStack();
            }
            else
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Locks both text fields and the button so the form cannot change or be resubmitted while the
     * request is in flight; the city spinner stays enabled.
     */
    public void JSONE_WalletPayment() {
        receiverName.setFocusable(false);
        receiverName.setFocusableInTouchMode(false);
        receiverName.setEnabled(false);

        receiverMobile.setFocusable(false);
        receiverMobile.setFocusableInTouchMode(false);
        receiverMobile.setEnabled(false);

        pay_by_e_wallet.setClickable(false);

        // The name match is case-sensitive against a lowercased stored name, while the city uses
        // equalsIgnoreCase because the spinner items are capitalised.
        if (receiverName.getText().toString().equals(rname_Pass) && receiverMobile.getText().toString().equals(rmobile_Pass) && city.getSelectedItem().toString().equalsIgnoreCase(rCity_Pass)) {
            AppController.AddressGetterEditor.putBoolean("addressCheck", true);
            AppController.AddressGetterEditor.commit();
        } else {
            AppController.AddressGetterEditor.putBoolean("addressCheck", false);
            AppController.AddressGetterEditor.commit();
        }


        Log.e("JSON PAYMENT", "JSON Payment");
        Log.e("bal", "https://www.shop.example/dealapi/eWallet");
        // The body is built when the request is sent, so it reads the field text and rCity current
        // at that moment.
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://www.shop.example/dealapi/eWallet", StringReqSuccessListenerPayment(), myStringReqErrorListenerPayment()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Log.e("params", "getParams is called");
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_field", device_field);
                params.put("hash_key", hash_key);
                params.put("usr", username);
                params.put("ewallet_rname", receiverName.getText().toString());
                params.put("ewallet_rmobile", receiverMobile.getText().toString());
                params.put("ewallet_rcity", rCity);

                return params;
            }
        };

        // Timeout of 40000 ms with zero retries, so a slow or failed payment is not posted a
        // second time by the queue.
        postReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getRequestQueue().add(postReq);

    }


    private Listener<String> StringReqSuccessListenerPayment() {
        return new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("String req", "Inside string response");
                JSONObject obj = null;

                try {

                    Log.e("PAY ** ", response.toString());

                    obj = new JSONObject(response);
                    String ss = obj.getString("TDsuccess");
                    // The pattern is a character class matching a literal '|', e.g. "ok|1234"
                    // splits into ["ok", "1234"] and "1234" becomes the order id.
                    String[] sp = ss.split("[|]");
                    Log.e("ewallet ss", "ss - " + ss);
                    Log.e("ewallet order", "0 - " + sp[0]);
                    Log.e("ewallet order", "1 - " + sp[1]);


                    ThanksFragment.order_id = sp[1];
                    ThanksFragment.order_type = "ewallet";
                    Toast.makeText(context, "Order successfully placed", Toast.LENGTH_LONG).show();

                    // Toggles the soft keyboard rather than only hiding it.
                    im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // The payment empties the cart, so both the visible badge and the stored
                    // "cartItems" count are reset to "0".
                    MainActivity.cart_count.setText("0");
                    AppController.CartCountEditor.putString("cartItems", "0");
                    AppController.CartCountEditor.commit();

                    // Same address comparison as before the request, repeated with the field
                    // values at response time.
                    if (receiverName.getText().toString().equals(rname_Pass) && receiverMobile.getText().toString().equals(rmobile_Pass) && city.getSelectedItem().toString().equalsIgnoreCase(rCity_Pass)) {
                        AppController.AddressGetterEditor.putBoolean("addressCheck", true);
                        AppController.AddressGetterEditor.commit();
                    } else {
                        AppController.AddressGetterEditor.putBoolean("addressCheck", false);
                        AppController.AddressGetterEditor.commit();
                    }

                    // The submitted address is appended, so it becomes the last entry that the
                    // next prefill reads.
                    db.addAddressGetter(new AddressGetterEntry(receiverName.getText().toString(), "", city.getSelectedItem().toString(), receiverMobile.getText().toString(), false));

                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new ThanksFragment());


                    ft.addToBackStack(null);
                    // Allows the commit even if the activity state was saved while the
                    // asynchronous response was pending.
                    ft.commitAllowingStateLoss();

                    Log.e("SEE", "" + obj.toString());

                } catch (JSONException e) {

                    Log.e("e", "" + e.toString());
                    enablePaymentForm();
                    // obj is null only when the body was not valid JSON. Otherwise the server sent
                    // JSON without "TDsuccess", and its "TDerror" message is shown if present.
                    if (obj == null) {
                        Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            String js = obj.getString("TDerror");
                            Toast.makeText(context, js, Toast.LENGTH_LONG).show();
                        } catch (JSONException e1) {
                            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
                        }
                    }


                }
                // Runs on both the success and the JSON-error paths, so the big loader is always
                // hidden once a response arrives.
                progress.setVisibility(View.GONE);

            }

        };

    }

    /**
     * Network or HTTP failures end here; the form is unlocked so the user can retry by hand.
     */
    private ErrorListener myStringReqErrorListenerPayment() {
        return new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", error.toString());
                progress.setVisibility(View.GONE);
                enablePaymentForm();
                Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Undoes the lock set in JSONE_WalletPayment. The button is made clickable again, but its
     * enabled state is never changed.
     */
    private void enablePaymentForm() {
        receiverName.setFocusable(true);
        receiverName.setFocusableInTouchMode(true);
        receiverName.setEnabled(true);

        receiverMobile.setFocusable(true);
        receiverMobile.setFocusableInTouchMode(true);
        receiverMobile.setEnabled(true);

        pay_by_e_wallet.setClickable(true);
    }

    public void JSONE_WalletBalance() {
        Log.e("JSON PAYMENT", "JSON Payment");
        gif_progress.setVisibility(View.VISIBLE);
        Log.e("bal", "https://www.shop.example/dealapi/getewalletbalance");
        // Posts the hash, username and the stored "session_id" as customerId; the reply is handled
        // by StringReqSuccessListener.
        StringRequest postReq = new StringRequest(Request.Method.POST, "https://www.shop.example/dealapi/getewalletbalance", StringReqSuccessListener(), myStringReqErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Log.e("params", "getParams is called");
                Map<String, String> params = new HashMap<String, String>();
                params.put("hash_key", hash_key);
                params.put("usr", username);
                params.put("customerId", AppController.LoginPreferences.getString("session_id", ""));

                return params;
            }
        };

        // Unlike the payment, this read-only request uses Volley's default retry count with the
        // same 40000 ms timeout.
        postReq.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getRequestQueue().add(postReq);

    }


    private Listener<String> StringReqSuccessListener() {
        return new Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("String req", "Inside string response");
                try {

                    Log.e("BALANCE", response.toString());

                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("BAL", "BAL - " + jsonObject.getJSONArray("TDsuccess").getString(0) );
                    // The balance is the first element of the "TDsuccess" array. A JSON null there
                    // comes back as the text "null", which the check below treats like an empty
                    // value.
                    balance = jsonObject.getJSONArray("TDsuccess").getString(0);
                    Log.e("balance amount", "bal - " + balance);

                    // Any missing value is displayed as a balance of 0 rupees, e.g. "null" shows
                    // "₹0".
                    if (!balance.equals("null") && !balance.equals("") && !balance.equals(null))
                        eWalletBalance.setText("Your E-Wallet balance is: \u20b9" + balance);
                    else
                        eWalletBalance.setText("Your E-Wallet balance is: \u20b90");

                } catch (Exception e) {
                    Log.e("e", e.toString());
                }
                gif_progress.setVisibility(View.GONE);
            }

        };

    }

    /**
     * On failure the small loader is hidden and a generic toast is shown; no retry is triggered
     * here.
     */
    private ErrorListener myStringReqErrorListener() {
        return new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", error.toString());
                gif_progress.setVisibility(View.GONE);
                Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
            }
        };
    }

}
