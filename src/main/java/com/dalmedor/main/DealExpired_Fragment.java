/*
 * Stands in for a deal the server no longer offers. It shows the expired text and a button that
 * swaps the shared content frame over to the Home screen.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

/**
 * Shown in place of a deal that the server no longer offers (the deal JSON carries TDerror).
 */
public class DealExpired_Fragment extends SherlockFragment implements ConstantVariables {

	TextView expiredText;
	Button goHome;
	FragmentTransaction ft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().show();
		getActivity().getActionBar().setTitle("Deals");
		View rootView = inflater.inflate(R.layout.deal_expired, container, false);
		expiredText = (TextView) rootView.findViewById(R.id.deal_expired_text);
		expiredText.setTypeface(OpenSans_Bold);
		goHome = (Button) rootView.findViewById(R.id.deal_expired_home);
		goHome.setTypeface(OpenSans_Regular);
		goHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This uses the app-wide AppController.manager and adds the switch to the back
				// stack, so Back from Home returns here. commitAllowingStateLoss lets the switch
				// go through even after the activity's state has been saved, at the cost of not
				// restoring it.
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new Home());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});
		return rootView;
	}

}
