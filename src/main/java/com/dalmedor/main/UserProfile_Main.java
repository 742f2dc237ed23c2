/*
 * Hosts a UserProfile fragment in the fragmentLayout container of the login_main layout. The
 * action bar's home item closes the activity, and every other item is handled by
 * ActionBarCustomization.
 */
package com.dalmedor.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.dalmedor.tdnew.R;

public class UserProfile_Main extends ActionBarCustomization 
{
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		
		context = getApplicationContext();
		
		UserProfile userprofileFrag = new UserProfile();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragmentLayout, userprofileFrag);
		transaction.commit();
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		 boolean isSuper = false;
		 switch (item.getItemId()) 
		 {

		 	// Returning true marks the home press as handled, so it never reaches the superclass.
		 	case android.R.id.home:
		 						  finish();
		 						  isSuper = true;
		 						  break;
		 default: 
			 	isSuper = super.onOptionsItemSelected(item);
		 }
		 
		 return isSuper;
	 }

}
