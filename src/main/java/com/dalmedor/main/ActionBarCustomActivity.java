/*
 * Base activity on the Sherlock support action bar that sets the logo, a white background, the
 * title and the up arrow. It also handles the shared menu. Home closes the screen. Cart and
 * profile check the stored login and open their screen or redirect to the login screen with a
 * toast. Search puts a search view in place of the icon.
 */
package com.dalmedor.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.dalmedor.tdnew.R;

public class ActionBarCustomActivity extends SherlockActivity implements ConstantVariables{

	ActionBar actionbar;
	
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			 
		getSupportMenuInflater().inflate(R.menu.menu, menu);
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		
		
		// A new SearchView is built on every item selection, whatever the item, but only the
		// search case attaches it.
		final SearchView searchView= new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search");
		
		switch(menuItem.getItemId()){
				
				case android.R.id.home:
					
					finish();
					
					break;
					
				case R.id.cart:
					
					// Any stored username opens MyCart. With no username, the user is redirected
					// to login only if the password is also empty, so an empty username with a
					// saved password does nothing.
					if("".equals(AppController.LoginPreferences.getString("username", ""))){
						
						if("".equals(AppController.LoginPreferences.getString("password", ""))){
							Toast.makeText(ActionBarCustomActivity.this, "Login to see the cart", Toast.LENGTH_LONG).show();
							Intent intent=new Intent(ActionBarCustomActivity.this,LoginFirstScreen.class);
							startActivity(intent);
						}
						
				}
					else{
						Intent i=new Intent(ActionBarCustomActivity.this,MyCart.class);
						ActionBarCustomActivity.this.startActivity(i);
					}
					
					break;
					
				case R.id.userProfile:
				
					// Profile access depends on the loginCheck flag, not on the stored username
					// and password that the cart case checks.
					if(AppController.LoginPreferences.getBoolean("loginCheck", false)==true){
					Intent intent=new Intent(ActionBarCustomActivity.this,UserProfile_Main.class);
					startActivity(intent);
					}
					else{
						
						Toast.makeText(this, "Login to view profile", Toast.LENGTH_LONG).show();
						Intent intent=new Intent(ActionBarCustomActivity.this,LoginFirstScreen.class);
						startActivity(intent);
					}
					break;
	        	 
				case R.id.search:
				
				
				// No break follows, so control falls into default, which only breaks, and then
				// reaches the superclass handler.
				menuItem.setActionView(searchView).setIcon(R.drawable.search_new);
				
				default: 
					break;
					
	     }
		
		return super.onOptionsItemSelected(menuItem);
		
		
		
	}

}
