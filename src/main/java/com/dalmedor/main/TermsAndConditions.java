/*
 * Displays terms text passed in the launching intent's tnc extra, rendered from HTML in the
 * OpenSans_Regular typeface.
 */
package com.dalmedor.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalmedor.tdnew.R;

public class TermsAndConditions extends SherlockActivity implements ConstantVariables {

	TextView tc;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_condition);
		
		intent = getIntent();
		tc = (TextView) findViewById(R.id.terms_condition);
		// The caller must put the terms as an HTML string under the tnc key.
		String tnc =  intent.getStringExtra("tnc");
		tc.setText(Html.fromHtml(tnc));
		tc.setTypeface(OpenSans_Regular);

	}

}
