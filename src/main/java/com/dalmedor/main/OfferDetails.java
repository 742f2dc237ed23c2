/*
 * Shows the "description" string extra from the starting intent as HTML in a single text view, in
 * the OpenSans_Regular typeface.
 */
package com.dalmedor.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalmedor.tdnew.R;

public class OfferDetails extends SherlockActivity implements ConstantVariables{

	Intent intent;
	String offerDetail;
	TextView high;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_details);
		intent = getIntent();
		high = (TextView)findViewById(R.id.offer_detail);
		
		  offerDetail = "";
		// This overwrites the empty default with the extra, which is null when the intent does not
		// carry "description".
		offerDetail = intent.getStringExtra("description");
		
		high.setText(Html.fromHtml(offerDetail));
			high.setTypeface(OpenSans_Regular);
	}

}
