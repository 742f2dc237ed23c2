/*
 * Builds the home screen: a tabbed view pager of nested fragments, plus a floating actions menu
 * with three buttons that open a city picker, an app invite dialog and the store page. A
 * translucent overlay is shown only while the menu is expanded, and tapping it collapses the menu.
 * Picking a different city rewrites shared preferences and restarts MainActivity. When
 * AppController.androidVersionCheck is set, creating the view also shows an update dialog that
 * cannot be cancelled. onDetach clears the child fragment manager, which onCreateView uses for the
 * pager.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.astuetz.PagerSlidingTabStrip;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.dalmedor.tdnew.R;

import java.lang.reflect.Field;

public class Home extends SherlockFragment implements ConstantVariables{

	FloatingActionsMenu rightLabels;
	
	int [] icon ;
	View entry;
	public AlertDialog.Builder alert;
	public AlertDialog.Builder alert_city;
	public Dialog dialog_city;
	TextView tabText;
	public ColorFilter filter;
	String [] subtitle ;
	/**
	 * These static fields are shared by every instance; myAlertDialog holds the last update dialog
	 * shown in onCreateView.
	 */
	public static int THEME = R.style.Theme_Sherlock;
	public static AlertDialog myAlertDialog = null;
	public static Context context;
	boolean loading;
	TextView tabCenter ;
	PagerSlidingTabStrip PageTabs;

	String [] title ;
	RelativeLayout back_trans;
	/**
	 * Display size in pixels, read in onCreate; orgWidth sets the width of the city banner.
	 */
	public int orgHeight=  0,orgWidth = 0;
	
	TestFragmentAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Asks the host activity to route options menu callbacks to this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
		// Read here so the size is known before any view is built.
		orgHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		orgWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
	}
	 
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {

		getActivity().getActionBar().setTitle("Dealhub Home");
		
		View rootView = inflater.inflate(R.layout.simple_titles, container, false);
		final ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		
		// The pages are fragments nested inside this one, so they go through the child manager,
		// which onDetach clears.
		FragmentManager fm = getChildFragmentManager();
		mViewPager.setAdapter(new ViewPagerAdapter(fm));
		
		// The overlay starts hidden and is shown or hidden by the menu listener set further down.
		// A tap on it calls toggle, which collapses the open menu.
		back_trans = (RelativeLayout) rootView.findViewById(R.id.background_trans);
		back_trans.setVisibility(View.GONE);
		back_trans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rightLabels.toggle();
			}
		});

		
		// The add colour is white, so every channel is pushed to 255 and any colour this filter is
		// applied to comes out white.
		filter = new LightingColorFilter(Color.WHITE,
				Color.WHITE);
		
		
		PageTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.page_tabs);
		  
		// Opens on the second page, index 1, rather than the first.
		mViewPager.setCurrentItem(1);
		// The listener is given to the tab strip, which forwards pager events to it; all three
		// callbacks do nothing.
		PageTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
			
		});
		// Converts 4 dp to pixels with the display density; at density 2.0 this gives 8, and the
		// cast drops any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
		                .getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);

		PageTabs.setViewPager(mViewPager);
		
		rightLabels = (FloatingActionsMenu) rootView.findViewById(R.id.right_labels);
		rightLabels.setVisibility(View.VISIBLE);
		
		// Makes the menu start collapsed each time the view is rebuilt.
		if(rightLabels.isExpanded()){
			rightLabels.toggle();
        }
		
		// Buttons appear in the order they are added: Select City, Invite Friends, Rate Us.
		FloatingActionButton others = new FloatingActionButton(getActivity());
		others.setTitle("Select City");
		others.setIconDrawable(getActivity().getResources().getDrawable(
				R.drawable.target_white));
		others.setColorNormal(Color.rgb(251, 192, 45));
		rightLabels.addButton(others);
		
		others.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// This Dialog is replaced by the AlertDialog created below. The item listener
				// reads dialog_city only when a row is tapped, so it dismisses the dialog that is
				// actually shown.
				dialog_city = new Dialog(getActivity());				
				// The order must match the position checks below: header at 0, Chandigarh at 1,
				// Ludhiana at 2.
				String[]  arr = {"Chandigarh","Ludhiana"};
				LayoutInflater factory = LayoutInflater.from(getActivity());
                // This local entry hides the field of the same name; the update dialog uses the
                // field.
                final View entry = factory.inflate(R.layout.simple_list, null);
                ListView list = (ListView) entry.findViewById(R.id.select_city_list);
                View header = getActivity().getLayoutInflater().inflate(R.layout.list_header_image, null);
                // The header is added before setAdapter, which older platform versions require.
                list.addHeaderView(header);
                ImageView img = (ImageView) header.findViewById(R.id.city_head_image);
                // Banner keeps a 640x256 aspect ratio at full screen width
                double original_width_image = 640,original_height_image = 256;
                // 256 / 640 gives 0.4, so on a screen 1080 pixels wide the banner is 1080 by 432.
                double coeff_aspect_ratio = original_height_image/original_width_image;
                double new_width = orgWidth;
                double cover_new_height = coeff_aspect_ratio*new_width;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)new_width,(int)cover_new_height);
                img.setLayoutParams(params);
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.text, R.id.text, arr);
				list.setAdapter(adapter);
				list.setClickable(true);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// Position 0 is the header image
							if(position == 1)
							{
								
								// When no area has been saved the default is "1", so Chandigarh
								// counts as already chosen and the dialog just closes.
								if(AppController.LoginPreferences.getString("td_area_id", "1").equals("1"))
								{
									dialog_city.dismiss();
									Toast.makeText(getActivity(), "Chandigarh Selected", Toast.LENGTH_SHORT).show();
								}
								else
								{
									// City name and area id are staged in LoginEditor, but they
									// are committed only after the cached data is wiped.
									AppController.LoginEditor.putString("td_city","Chandigarh");
									AppController.LoginEditor.putString("td_area_id","1");
									Toast.makeText(getActivity(), "Chandigarh Selected", Toast.LENGTH_SHORT).show();
									// Clears and commits before ImageCheck is written, so the flag
									// is written after the wipe. Trending deals are cleared and
									// dod_time_check is reset so the next screen reloads for the
									// new city.
									AppController.editor.clear();
									AppController.editor.commit();
									AppController.TrendingDealsEditor.clear();
									AppController.TrendingDealsEditor.commit();
									AppController.DodTimeEditor.putBoolean("dod_time_check", false);
									AppController.DodTimeEditor.commit();
									AppController.editor.putBoolean("ImageCheck", false);
									AppController.editor.commit();
									// Commits the new city before MainActivity is started, so the
									// restarted activity reads it.
									AppController.LoginEditor.commit();
									dialog_city.dismiss();
									// Starts a fresh MainActivity and finishes the current one,
									// which reloads the app for the new area.
									Intent i = new Intent(getActivity(), MainActivity.class);
									startActivity(i);
									getActivity().finish();
								}
								
							}
							if(position == 2)
							{
								// The same steps as for Chandigarh, with area id "2".
								if(AppController.LoginPreferences.getString("td_area_id", "1").equals("2"))
								{
									dialog_city.dismiss();
									Toast.makeText(getActivity(), "Ludhiana Selected", Toast.LENGTH_SHORT).show();
								}
								else
								{
									
									AppController.LoginEditor.putString("td_city","Ludhiana");
									AppController.LoginEditor.putString("td_area_id","2");
									Toast.makeText(getActivity(), "Ludhiana Selected", Toast.LENGTH_SHORT).show();
									
									AppController.editor.clear();
									AppController.editor.commit();
									AppController.TrendingDealsEditor.clear();
									AppController.TrendingDealsEditor.commit();
									AppController.DodTimeEditor.putBoolean("dod_time_check", false);
									AppController.DodTimeEditor.commit();
									AppController.editor.putBoolean("ImageCheck", false);
									AppController.editor.commit();
									AppController.LoginEditor.commit();
									dialog_city.dismiss();
									Intent i = new Intent(getActivity(), MainActivity.class);
									startActivity(i);
									getActivity().finish();
								}
							}
							
						}
		        });
				
				
				alert_city = new AlertDialog.Builder(getActivity());
				
				alert_city.setView(entry);
				dialog_city = alert_city.create();
				dialog_city.show();
				
			}
		});
		
		  // Keeps the overlay in step with the menu: visible when expanded, gone when collapsed.
		  rightLabels.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
	            @Override
	            public void onMenuExpanded() {
	            	back_trans.setVisibility(View.VISIBLE);
	            }

				@Override
				public void onMenuCollapsed() {
					back_trans.setVisibility(View.GONE);					
				}
	        });
		
		final FloatingActionButton action_2 = new FloatingActionButton(getActivity());
		action_2.setTitle("Invite Friends");	
		rightLabels.addButton(action_2);		
		action_2.setColorNormal(Color.rgb(72, 160, 220));
		
		action_2.setIconDrawable(getActivity().getResources().getDrawable(
				R.drawable.user_white));
		action_2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				String appLinkUrl, previewImageUrl;

				appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
				previewImageUrl = "https://lh3.ggpht.com/mBySY2Wcdx2K1JCPXUZ9iqH9OLe_YoJUeHc_af_7iPJUFi2bXLLM6OHIxibTqikzdBUS=w300";

       // If the invite dialog cannot be shown, the tap does nothing and no toast appears.
       if (AppInviteDialog.canShow()) {
       AppInviteContent content = new AppInviteContent.Builder()
    		   .setApplinkUrl(appLinkUrl)
    		   .setPreviewImageUrl(previewImageUrl)
    		   .build();
		
			
				Toast.makeText(getActivity(), "Please wait..", Toast.LENGTH_SHORT).show();

				AppInviteDialog.show(getActivity(), content);
					}
				
			}
			
		});

		
		final FloatingActionButton action_3 = new FloatingActionButton(getActivity());
		
		action_3.setTitle("Rate Us");
		rightLabels.addButton(action_3);
		action_3.setColorNormal(Color.rgb(151, 119, 168));
		action_3.setIconDrawable(getActivity().getResources().getDrawable(
				R.drawable.rate_us_white));
		action_3.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View arg0) {
						// Uses the same store page helper as the update dialog.
						AppUtils.openStorePage(getActivity());
					}
				});
		
	
		
		// The static flag lives in AppController. Each button clears it, so the dialog does not
		// show again in this process when the view is rebuilt.
		if(AppController.androidVersionCheck){
			
			
			alert = new AlertDialog.Builder(getActivity());
		   LayoutInflater factory = LayoutInflater.from(getActivity());
	       entry = factory.inflate(R.layout.android_version, null);
	       alert.setView(entry);	      
	       // Not cancellable, so the dialog is closed only through one of its two buttons.
	       alert.setCancelable(false);
	       alert.setTitle("New Version Available!");
	       
	       alert.setNegativeButton("Later",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface v, int arg1) {
			   
			    	v.dismiss();
			    	
			    	AppController.androidVersionCheck = false;
			    }
			    
			  });
			          
		       alert.setPositiveButton("Download Now!", new DialogInterface.OnClickListener()
		       {
						
			public void onClick(DialogInterface arg0, int arg1) 
			{
				
				AppUtils.openStorePage(getActivity());
				
				AppController.androidVersionCheck = false;
				
			}
		});
		        
		       // show builds and displays the dialog, and the static field keeps the instance.
		       myAlertDialog = alert.show();
		
	}
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Collapses the menu when the view goes away, so it is not left expanded.
		if(rightLabels.isExpanded()){
			
			rightLabels.toggle();
			
		}
	}
	
	/**
	 * Uses reflection to set the support Fragment's private mChildFragmentManager to null, so the
	 * next attach creates a new child manager instead of reusing the old one. A missing or
	 * inaccessible field is rethrown as a RuntimeException.
	 */
	public void onDetach() {
	    super.onDetach();

	    try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
