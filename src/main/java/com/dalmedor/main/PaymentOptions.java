/*
 * Fragment that lists three payment methods and opens the matching payment screen. The view is
 * inflated and wired only on the first onCreateView; later calls reuse the cached rootView. Each
 * choice records its mode in AppController.PAYMENT_MODE, sets DatabaseHandler.AddressGetter, and
 * replaces the fragment in content_frame through AppController.manager with a back-stack entry.
 * When PAYMENT_SUCCESS is set, coming back to this fragment pops the back stack.
 */
package com.dalmedor.main;

import android.app.ProgressDialog;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.RequestQueue;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

public class PaymentOptions extends SherlockFragment implements ConstantVariables{
/**
 * Static so another screen can set it; read only when onCreateView reuses the cached view.
 */
public static boolean PAYMENT_SUCCESS = false;	
public View rootView;
public LinearLayout netbankingLayout,codLayout,ewalletLayout;
public FragmentTransaction ft;
public TextView netBanking,cod,eWallet;
public TextView paymentHeader;
ProgressDialog pd;
ProgressBar progress_Big;
public ColorFilter filter;
RequestQueue queue,requestQueue;
public static String SCREEN_NAME="";
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	tracker = EasyTracker.getInstance(getActivity());
	// Sets the cart endpoint kept in MyCart_Fragment's static field each time this fragment is
	// created.
	MyCart_Fragment.CART_URL = "https://www.shop.example/dealapi/my_cart/";
}

/**
 * Obtained in onCreate, so it is set by the time onResume sends the event.
 */
public Tracker tracker;
@Override
public void onResume() {
	super.onResume();
	tracker.send(MapBuilder.createEvent("Payment Options", "Payment Options",
            "Payment Options", null).build());
	
}
@Override
public void onStart() {
	super.onStart();
	EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
	easyTracker.set("&cd", "Payment Options");
	easyTracker.send(MapBuilder.createAppView().build());
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	getActivity().getActionBar().show();
	
	// rootView stays on the fragment instance across view recreation, so inflating and wiring the
	// listeners happens only once.
	if(rootView==null)
	{
		rootView = inflater.inflate(R.layout.payment_options, container, false);
		getActivity().getActionBar().show();
	
	netBanking=(TextView)rootView.findViewById(R.id.net_banking);
	cod=(TextView)rootView.findViewById(R.id.cod);
	eWallet=(TextView)rootView.findViewById(R.id.e_wallet);
	
	netBanking.setTypeface(OpenSans_Regular);
	cod.setTypeface(OpenSans_Regular);
	eWallet.setTypeface(OpenSans_Regular);
	
	netbankingLayout=(LinearLayout)rootView.findViewById(R.id.net_banking_layout);
	codLayout=(LinearLayout)rootView.findViewById(R.id.cod_layout);
	ewalletLayout=(LinearLayout)rootView.findViewById(R.id.ewallet_layout);
	
	paymentHeader=(TextView)rootView.findViewById(R.id.payment_header);
	paymentHeader.setTypeface(ConstantVariables.OpenSans_Regular);
	
	netbankingLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			AppController.PAYMENT_MODE = "netbanking";
			// Net banking is the only choice that sets AddressGetter to false; e-wallet and cash
			// on delivery set it to true.
			DatabaseHandler.AddressGetter = false;
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new NetBanking());
			ft.addToBackStack(null);
			// commitAllowingStateLoss lets the replacement happen even after the activity has
			// saved its state, where commit would throw; addToBackStack lets Back return to this
			// list.
			ft.commitAllowingStateLoss();
			
		}
	});
	
	ewalletLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppController.PAYMENT_MODE = "ewallet";
			DatabaseHandler.AddressGetter = true;
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new E_Wallet());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	});
	
	codLayout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppController.PAYMENT_MODE = "cod";
			
			DatabaseHandler.AddressGetter = true;
			ft = AppController.manager.beginTransaction();
			ft.replace(R.id.content_frame, new CashOnDelivery());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	});
	
	}
	else
	{
		// Reuse the cached view; after a successful payment leave this screen
		if(PaymentOptions.PAYMENT_SUCCESS)
		{
			// A view can have only one parent, so the cached rootView is detached from its old
			// container before being returned, otherwise adding it again would throw.
			getActivity().getActionBar().show();
			((ViewGroup)rootView.getParent()).removeView(rootView);
			// After a successful payment the top back-stack entry is popped so the user leaves
			// this screen instead of staying on the options.
			AppController.manager.popBackStack();
		}
		else
		{
		getActivity().getActionBar().show();
		((ViewGroup)rootView.getParent()).removeView(rootView);
		}
	}
	return rootView;
}
	
}
