/*
 * Sherlock fragment activity that sets the support action bar's logo, white background, title and
 * up arrow. It also exposes public static fields for a search path, keyword, page and limit, plus
 * a fragment reference, that any class can read or overwrite.
 */
package com.dalmedor.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalmedor.tdnew.R;

public class ActionBarCustomization extends SherlockFragmentActivity implements ConstantVariables{

	ActionBar actionbar;
	
	public static Fragment f1;
	public static String searchURL="search/";
	
	/**
	 * These are static, so values set here outlive any one instance of this activity for the life
	 * of the process. They start empty.
	 */
	public static String keyword="";
	public static String page="";
	public static String limit="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 getSupportActionBar().setIcon(R.drawable.dalmedor_logo_new);
		 getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));//white color actionbar
		  
		    actionbar=getSupportActionBar();
		    actionbar.setDisplayShowHomeEnabled(true);
		    actionbar.setTitle("SHOPAPP");
			actionbar.setDisplayHomeAsUpEnabled(true);
	     
	}
	
	
}
