/*
 * Tab-host activity with the same branded action bar and shared menu, built on the platform action
 * bar instead of Sherlock. The cart and profile items use the same login checks as the Sherlock
 * activity. There is no home case. The search item attaches a search view whose submit handler
 * shows the query in a toast and then clears the field.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;
import com.dalmedor.tdnew.R;

public class ActionBarCustomTabActivity extends TabActivity implements ConstantVariables{

	ActionBar actionbar;
	
	/**
	 * Lint's NewApi warning is suppressed here, so nothing checks the device API level before
	 * getActionBar is called.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		 getActionBar().setIcon(R.drawable.dalmedor_logo_new);
		 getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));//white color actionbar
		   
		    
		    actionbar=getActionBar();
		    actionbar.setDisplayShowHomeEnabled(true);
		    actionbar.setTitle("SHOPAPP");
			actionbar.setDisplayHomeAsUpEnabled(true);
	     
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			 
		getMenuInflater().inflate(R.menu.menu, menu);
	
		SearchView searchView= new SearchView(getActionBar().getThemedContext());
		searchView.setQueryHint("Search");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		
		final SearchView searchView= new SearchView(getActionBar().getThemedContext());
		searchView.setQueryHint("Search");
		
		// With no android.R.id.home case, the up arrow goes to default and then to the superclass
		// handler.
		switch(menuItem.getItemId()){
			
			
				case R.id.cart:
					
					// An empty username and empty password redirect to login. An empty username
					// with a saved password does nothing. Any username opens the cart.
					if("".equals(AppController.LoginPreferences.getString("username", ""))){
						
						if("".equals(AppController.LoginPreferences.getString("password", ""))){
							Toast.makeText(ActionBarCustomTabActivity.this, "Login to see the cart", Toast.LENGTH_LONG).show();
							Intent intent=new Intent(ActionBarCustomTabActivity.this,LoginFirstScreen.class);
							startActivity(intent);
						}
						
				}
					else{
						Intent i=new Intent(ActionBarCustomTabActivity.this,MyCart.class);
						ActionBarCustomTabActivity.this.startActivity(i);
					}
					
					break;
					
				case R.id.userProfile:
				
					if(AppController.LoginPreferences.getBoolean("loginCheck", false)==true){
					Intent intent=new Intent(ActionBarCustomTabActivity.this,UserProfile_Main.class);
					startActivity(intent);
					}
					else{
						Toast.makeText(ActionBarCustomTabActivity.this, "Login to view profile", Toast.LENGTH_LONG).show();
						Intent intent=new Intent(ActionBarCustomTabActivity.this,LoginFirstScreen.class);
						startActivity(intent);
					}
					break;
	        	 
				case R.id.search:
				
				
				menuItem.setActionView(searchView).setIcon(R.drawable.search_new);
				// A fresh SearchView and listener are attached each time the search item is
				// selected, replacing the previous action view.
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					
					@Override
					public boolean onQueryTextSubmit(String query) {
						Toast.makeText(getApplicationContext(), query + " Submitted", Toast.LENGTH_LONG).show();
						// Passing false resets the text without firing another submit. Returning
						// false lets the view also run its default submit handling.
						searchView.setQuery("", false);
						searchView.clearFocus();
						return false;
					}
					
					
					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});
				
				// The search case falls through to here, then the superclass handler runs.
				default: 
					break;
					
	     }
		
		return super.onOptionsItemSelected(menuItem);
		
		
		
	}

}
