/*
 * Shows a retry screen when the device has no connection, and logs a screen view on start. The
 * retry button asks ConnectionDetector whether the device is online. If it is, the content frame
 * is replaced with Home through the shared AppController.manager. If it is not, a toast is shown
 * and the screen stays as it is.
 */
package com.dalmedor.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalmedor.tdnew.R;

public class NoConnection_Fragment extends SherlockFragment implements ConstantVariables {

	Button tryAgain;
	public ConnectionDetector cd;
	FragmentTransaction ft;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME,"No internet connection");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each time the view is created, the action bar is shown again with an empty title.
		getActivity().getActionBar().show();
		getActivity().getActionBar().setTitle("");
		// The detector is created with the view, and the click listener below uses it later.
		cd = new ConnectionDetector(getActivity());
		View rootView = inflater.inflate(R.layout.no_connection_error, container,false);
		tryAgain = (Button)rootView.findViewById(R.id.try_again);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cd.isConnectingToInternet()){

					// addToBackStack lets the back key return to this screen.
					// commitAllowingStateLoss lets the replace go through even after the activity
					// has saved its state, at the risk that the change is not restored afterwards.
					ft= AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new Home());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}else{
					Toast.makeText(getActivity(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return rootView;
	}

}
