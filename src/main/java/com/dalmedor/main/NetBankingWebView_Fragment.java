/*
 * Posts a payment form into a WebView once, the first time this fragment's view is created, and
 * sends analytics hits on start and on resume. The form body is built from static fields read off
 * NetBanking, so those fields must be filled before this fragment is shown. rootView is kept
 * across view re-creations, so the posted page stays loaded instead of being posted again.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.RequestQueue;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.tdnew.R;

import org.apache.http.util.EncodingUtils;

public class NetBankingWebView_Fragment extends  SherlockFragment implements ConstantVariables {
	
	public ColorFilter filter; 
	public static String SCREEN_NAME = "";
	public TextView netBanking,eWallet,cod;
	public LinearLayout netbankingLayout,ewalletLayout,codLayout;
	public View rootView;
	public FragmentTransaction ft;
	public WebView ebsWeb;
	public  static boolean PAYMENT_SUCCESS = false;

	public Tracker tracker;


	ProgressBar progress_Big;
	ProgressDialog pd;

	RequestQueue requestQueue;
	RequestQueue queue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// The tracker is fetched here because onCreate runs before onResume, which uses it to send
		// its event.
		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		// This runs on every resume, so coming back to this screen from another one sends the
		// event again.
		tracker.send(MapBuilder
				.createEvent("NetBanking WebView",     // Event category (required)
						"NetBanking WebView",  // Event action (required)
						"NetBanking WebView",   // Event label
						null)            // Event value
						.build()
				);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// The screen name is set before the app-view hit is built, so that hit carries this name.
		easyTracker.set(Fields.SCREEN_NAME, "NetBanking WebView");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This branch runs only on the first call. Later calls, such as when returning through the
		// back stack, reuse the cached view and its loaded page.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.webview_netbanking, container,false);		
			ebsWeb = (WebView) rootView.findViewById(R.id.ebs_webview);

			// Values are joined as plain key=value pairs separated by '&'. NetBanking.ebs_username
			// is sent three times: as email, as usr, and inside description.
			String postData="name="+NetBanking.ebs_name
					+"&phone="+NetBanking.ebs_phone
					+"&city="+NetBanking.ebs_city
					+"&postal_code="+NetBanking.ebs_postalCode
					+"&email="+NetBanking.ebs_username
					+"&ship_name="+NetBanking.ebs_ship_name
					+"&ship_phone="+NetBanking.ebs_ship_phone
					+"&ship_city="+NetBanking.ebs_ship_city
					+"&ship_postal_code="+NetBanking.ebs_ship_postal_code
					+"&currency="+NetBanking.ebs_currency
					+"&page_id="+NetBanking.ebs_page_id
					+"&channel="+NetBanking.ebs_channel
					+"&account_id="+NetBanking.ebs_account_id
					+"&return_url="+NetBanking.ebs_return_url
					+"&mode="+NetBanking.ebs_mode

					+"&country="+NetBanking.ebs_country
					+"&ship_country="+NetBanking.ebs_ship_country
					+"&state="+NetBanking.ebs_state
					+"&ship_state="+NetBanking.ebs_ship_state
					+"&ship_email="+NetBanking.ebs_ship_email
					+"&usr="+NetBanking.ebs_username

					+"&hash_key="+NetBanking.hash_key
					+"&device_field="+NetBanking.device_field
					+"&TDApiKey="+NetBanking.ApiKey


					+"&reference_no="+NetBanking.reference_no
					+"&amount="+NetBanking.amount
					+"&secure_hash="+NetBanking.secure_hash
					+"&description=deal vouchers by "+NetBanking.ebs_username
					+"&address=Chandigarh&ship_address=Chandigarh";

			// postUrl sends the bytes as the body of a POST request and shows the response in this
			// WebView.
			ebsWeb.postUrl("https://www.shop.example/epay/process", EncodingUtils.getBytes(postData, "BASE64"));
		}
		else {
			// The cached view may still be attached to the container it was last added to. It is
			// removed from that container because a View can have only one parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}			
		return rootView;
	}
}
