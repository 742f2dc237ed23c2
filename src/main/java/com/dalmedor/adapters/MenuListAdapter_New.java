/*
 * Fills the navigation drawer from a list of MenuListEntry objects, choosing a layout per position
 * in getView. The order of checks is position 1 first, then header entries, then the social media
 * entry with id -2, then ordinary items. An item with id -3 is turned into a version row that
 * shows either an update notice or the installed version name, depending on a flag in SharedPref.
 * Each call inflates a new view. The login flag is read in getCount, getItem and getView, but both
 * branches of each check give the same result.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.dalmedor.data.MenuListEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

public class MenuListAdapter_New extends ArrayAdapter<MenuListEntry> implements ConstantVariables {
     Context context;
     ArrayList<MenuListEntry> mlist = new ArrayList<MenuListEntry>();
     String[] mTitleLogin, mTitleLogout;
     int[] mIconLogin,mIconLogout;
     LayoutInflater inflater;
     
     /**
      * Stores the two icon arrays; getView takes each row's icon from its entry instead.
      */
     public MenuListAdapter_New(Context context, int textViewResourceId,
                           ArrayList<MenuListEntry> aList,int[] iconLogin, int[] iconLogout) {
                super(context, textViewResourceId, aList);
                this.context=context;
                this.context=context;
                this.mlist=aList;
                this.mIconLogin=iconLogin;
                this.mIconLogout=iconLogout;
              }

    @Override
    public int getCount() {
    	return !(AppController.LoginPreferences.getBoolean("loginCheck", false))?mlist.size():mlist.size();
    }

    @Override
    public MenuListEntry getItem(int position) {
       
        return !(AppController.LoginPreferences.getBoolean("loginCheck", false))?mlist.get(position):mlist.get(position);
     
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

          

    @Override               
    public View getView(int position, View convertView, ViewGroup parent) {
     
        MenuListEntry entry=getItem(position);
        View itemView = null;
        
        // Position 1 is always drawn as a normal item with a down arrow on the title's right, and
        // this check comes before the header test, so even a header entry there is drawn this way.
        if(position==1) {
        	inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
     		itemView = inflater.inflate(R.layout.drawer_item_new, parent, false);
     	TextView txtTitle = (TextView) itemView.findViewById(R.id.menu_title);
 		ImageView icon = (ImageView) itemView.findViewById(R.id.menu_icon);
 		 txtTitle.setTypeface(OpenSans_Regular);
 		txtTitle.setText(""+entry.getTitle());
 		icon.setImageDrawable(context.getResources().getDrawable(entry.getIcon()));
	 		txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_city, 0); 
        }else 
        if(entry.getHeader()){
     		inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
     		itemView = inflater.inflate(R.layout.menu_header, parent, false);
     			TextView header = (TextView) itemView.findViewById(R.id.menu_header_title);
     			
     			// Headers use a bold 17sp title and are disabled, so they do not react to touch.
     			header.setTypeface(OpenSans_Bold);
     		header.setTextSize(17);
     		header.setText(""+entry.getTitle());
     		header.setEnabled(false);
        }
      
        
        else if(entry.getId()==-2){
        	
     		inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
     		itemView = inflater.inflate(R.layout.social_media, parent, false);
     		PlusOneButton mPlusOneButton = (PlusOneButton) itemView.findViewById(R.id.menu_plus_one_button);
     		mPlusOneButton.initialize("https://plus.google.com/+ExamplePage", 0);
        	
        }else {
             inflater = (LayoutInflater) context
						.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				itemView = inflater.inflate(R.layout.drawer_item_new, parent, false);

				TextView txtTitle = (TextView) itemView
						.findViewById(R.id.menu_title);

				ImageView icon = (ImageView) itemView
						.findViewById(R.id.menu_icon);
         		 txtTitle.setTypeface(OpenSans_Regular);
         		// The logged-in and logged-out branches set the same title and icon.
         		if(!(AppController.LoginPreferences.getBoolean("loginCheck", false))){
         		txtTitle.setText(""+entry.getTitle());
         		icon.setImageDrawable(context.getResources().getDrawable(entry.getIcon()));
         		}else {
         			txtTitle.setText(""+entry.getTitle());
             		icon.setImageDrawable(context.getResources().getDrawable(entry.getIcon()));
         		}
         		 // Id -3 overrides the title just set: if the update flag is true it shows a teal
         		 // update notice with the alert icon, otherwise "App Version: " plus the installed
         		 // version name in black.
         		 if(entry.getId()==-3){
         			 if(AppController.SharedPref.getBoolean(AppController.VERSION_CHECK_KEY, false)){
         				 txtTitle.setText("New Update Available!");
         				txtTitle.setTextColor(Color.rgb(0,150,136));
         				 icon.setImageDrawable(context.getResources().getDrawable(R.drawable.alert_icon));
         			 }else {
         				txtTitle.setText("App Version: "+AppController.versionName);
         				txtTitle.setTextColor(Color.BLACK);
         				icon.setImageDrawable(context.getResources().getDrawable(entry.getIcon()));
         			 }
         		 }
        }
              
        return itemView;
    }
}
