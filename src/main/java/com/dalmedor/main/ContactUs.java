package com.dalmedor.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

/**
 * The drawer's Contact Us page: a message and a link to the shop's website.
 */
public class ContactUs extends SherlockFragment implements ConstantVariables{

	/** The shop's website: the home page the notification page opens and deal share links point into. */
	public static final String WEBSITE_URL = "https://www.shop.example/";

	TextView txt;
	Button website;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().getActionBar().setTitle("Contact Us");

		View rootView = inflater.inflate(R.layout.contact_us, container, false);

		txt = (TextView) rootView.findViewById(R.id.contact_us_text);
		txt.setTypeface(OpenSans_Regular);

		website = (Button) rootView.findViewById(R.id.contact_us_website);
		website.setTypeface(OpenSans_Bold);
		website.setText(WEBSITE_URL);
		website.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL));
				startActivity(i);
			}
		});

		return rootView;
	}

}
