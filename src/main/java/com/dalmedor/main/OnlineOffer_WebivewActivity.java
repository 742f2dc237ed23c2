/*
 * Shows a merchant page in an in-app browser whose address and title come from the static url_new
 * and merchant_name, which callers must set before the activity starts because onCreate reads them
 * once. onCreate wires the views and the two clients, then loads url_new. MyWebViewClient keeps
 * navigation inside the WebView and hands app-store links to other apps, while MyBrowser drives
 * the progress bars and the loader. The clients share LOAD_COUNT and error with the activity: page
 * finishes and load errors change them, and each progress update reads them to decide whether the
 * loader reappears. The home button asks for confirmation before finishing.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalmedor.tdnew.R;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class OnlineOffer_WebivewActivity extends SherlockActivity{
	WebView web;
	ImageView back,forward;
	TextView percentage;
	ProgressBar progress,progress_back;
	LinearLayout loader_layout,retryLayout;
	public static String url_new = "";
	public static String merchant_name = "";
	TextView blink,timeout;
	int progressValue = 0;
	boolean rating = false;
	boolean error = false;
	Button retry;
	int cnt = 0;
	public AlertDialog.Builder goBack;
	/**
	 * Number of finished page loads, counted in onPageFinished; any value of 1 or more makes later
	 * progress updates show the loader again.
	 */
	public int LOAD_COUNT = 0;
	String defaultHtml;
	ProgressBar progress_after;
	public double startTime,endTime,totalTime;
	AppUtils utils;
	HttpClient client = new DefaultHttpClient();
	
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", "Custom Browser");
		easyTracker.send(MapBuilder.createAppView().build());
	}
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId())
	        {
	        case android.R.id.home:
      		  // The home arrow opens a non-cancelable confirmation whose buttons are placed so the
      		  // positive button reads No and only dismisses, while the negative button reads Yes
      		  // and finishes the activity.
      		  goBack = new AlertDialog.Builder(this);
      		  goBack.setTitle("Warning");
      		 goBack.setCancelable(false);
      		  goBack.setMessage("Do you really want to exit "+merchant_name);
      		  goBack.setPositiveButton("No" , new DialogInterface.OnClickListener() {
      			
      			@Override
      			public void onClick(DialogInterface dialog, int arg1) {
      				dialog.dismiss();
      			}
      		});
      		  goBack.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
      			
      			@Override
      			public void onClick(DialogInterface dialog, int arg1) {
      				OnlineOffer_WebivewActivity.this.finish();
      			}
      		});
      		  goBack.show();
 		        break;
	      
	        }
	    	// Reached for every item, including home after the dialog is shown, so the superclass
	    	// still handles the selection.
	    	return super.onOptionsItemSelected(item);
	    }
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_webview);
		
		utils =new AppUtils(this);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(""+merchant_name);
		retryLayout = (LinearLayout)findViewById(R.id.retry_layout);
		timeout = (TextView)findViewById(R.id.timeout);
		retry = (Button)findViewById(R.id.retry);
		// The retry layout starts hidden while the loading views start visible, so the first page
		// load shows the loader from its start.
		retryLayout.setVisibility(View.GONE);
		timeout.setText("Connection error occured");
		retry.setText("Retry");
		progress_after = (ProgressBar)findViewById(R.id.progress_after);
		progress_after.setVisibility(View.GONE);
		loader_layout = (LinearLayout)findViewById(R.id.loader_layout);
		loader_layout.setVisibility(View.VISIBLE);
		percentage = (TextView)findViewById(R.id.per);
		percentage.setVisibility(View.VISIBLE);
		web = (WebView)findViewById(R.id.webview_custom);
		// JavaScript and DOM storage are enabled so merchant pages that depend on scripts and web
		// storage can run.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadsImagesAutomatically(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Both clients are attached before loadUrl below, so the first load already reports
		// progress and start and finish events to them.
		web.setWebViewClient(new MyWebViewClient());
		Log.e("url_new",""+url_new);
		
		
		web.setWebChromeClient(new MyBrowser());
		
				blink = (TextView)findViewById(R.id.blink);
				blink.setVisibility(View.VISIBLE);
				blink.startAnimation(utils.getBlinkAnimation());
				back = (ImageView)findViewById(R.id.go_back);
				forward = (ImageView)findViewById(R.id.go_forward);
				
				progress = (ProgressBar)findViewById(R.id.progress_horizontal);
				progress.setMax(100);
				progress.setVisibility(View.VISIBLE);
				
				progress_back = (ProgressBar)findViewById(R.id.progress_back);
				progress_back.setVisibility(View.VISIBLE);
				back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						web.goBack();
					}
				});
				forward.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						web.goForward();
					}
				});
				web.setVisibility(View.VISIBLE);
				
				Log.e("web url",""+url_new);
				web.loadUrl(url_new);
				String postData= "product_id=2905&start_longitude=76.768024&start_latitude=30.728481&end_longitude=76.811798&end_latitude=30.690256&response_type=code&client_id=YOUR_CLIENT_ID";
				Log.e("POST",""+postData);
					
	}
	public class MyBrowser extends WebChromeClient{
		
		Long seconds = 0l;
     	
             public void onProgressChanged(WebView view, int newProgress) {
            	 
            	 // newProgress runs from 0 to 100, matching the setMax(100) done in onCreate.
            	 progress.setProgress(newProgress);
            	 percentage.setText(newProgress+"%");
            	 progress_after.setProgress(newProgress);
            	 
            	 // Show the loader again for every page after the first
            	 if(LOAD_COUNT>=1)
  				{
  					progress.setVisibility(View.VISIBLE);
  					progress_back.setVisibility(View.VISIBLE);
  					blink.setVisibility(View.VISIBLE);
  					loader_layout.setVisibility(View.VISIBLE);
  					progress_after.setVisibility(View.VISIBLE);
  				}
            	 // After a load error the loader comes back on each update, but progress_after is
            	 // left as it is.
            	 if(error==true)
  				{
  					progress.setVisibility(View.VISIBLE);
  					progress_back.setVisibility(View.VISIBLE);
  					blink.setVisibility(View.VISIBLE);
  					loader_layout.setVisibility(View.VISIBLE);
  				}
            	 // Checked last so a complete load hides every loader view even when LOAD_COUNT or
            	 // error just made them visible; for example a second page at 40 shows the loader,
            	 // and at 100 hides it.
            	 if(newProgress == 100)
            	 {
            		 
            		 	progress.setVisibility(View.GONE);
						progress_back.setVisibility(View.GONE);
						blink.setVisibility(View.GONE);
						loader_layout.setVisibility(View.GONE);
						progress_after.setVisibility(View.GONE);
            	 }
           
	             super.onProgressChanged(view, newProgress);
            	  	
             }
	 
            
	 }

	public class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the address here and returning true keeps each followed link inside this
			// WebView instead of handing it to another browser app.
			view.loadUrl(url);
			return true;
		}
	
		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Counting here makes every later page show the loader from its first progress update;
			// progress_after is not hidden here but by onProgressChanged at 100.
			LOAD_COUNT++;
			progress_back.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			blink.setVisibility(View.GONE);
			loader_layout.setVisibility(View.GONE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.e("page start",""+url);
			// Hand app store links over to an external app
			if (url.matches("market(.*)")||url.matches("itunes(.*)")) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(""+url));
				startActivity(i);
			}
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Overwritten on every resource request, so it holds the time of the latest one in
			// milliseconds.
			startTime = System.currentTimeMillis();
			
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			 Log.e("error",""+errorCode);
			// Marks the failure for onProgressChanged, which then shows the loader on each update
			// until progress reaches 100.
			error = true;
			
					progress_back.setVisibility(View.VISIBLE);
					progress.setVisibility(View.VISIBLE);
					blink.setVisibility(View.VISIBLE);
					loader_layout.setVisibility(View.VISIBLE);
			
		}
	}
}
