/*
 * Loads the static url in a WebView, or the site home page when url is unset, and shows a loader
 * while the page loads. Links that match the events browse pattern open the native
 * EventDetails_Fragment instead. The WebViewClient and MyBrowser share two values. The error flag
 * is set by onReceivedError and cleared by onPageStarted. LOAD_COUNT is raised by onPageFinished.
 * Both decide which loader views are visible. When the view is destroyed, cookies, history and
 * cache are cleared and the WebView is destroyed.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.tdnew.R;

public class Notification_Webview_Fragment extends SherlockFragment implements ConstantVariables {
	public  static String url = "";
	WebView web;
	LinearLayout loader_layout;
	ProgressBar progress,progress_back,progress_after;
	View rootView;
	TextView blink,percentage;
	FragmentTransaction ft;
	AppUtils utils;
	Button back,forward;
	int progressValue = 0;
	boolean error = false;
	/**
	 * LOAD_COUNT counts every page that finishes loading over this view's life, including
	 * redirects and later navigations.
	 */
	public int LOAD_COUNT = 0;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new AppUtils(getActivity());
		context = getActivity();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webview_layout, container,	false);
		
		loader_layout = (LinearLayout)rootView.findViewById(R.id.loader_layout);
		loader_layout.setVisibility(View.VISIBLE);
		
		percentage = (TextView)rootView.findViewById(R.id.per);
		percentage.setVisibility(View.VISIBLE);
		
		web = (WebView)rootView.findViewById(R.id.webview_custom);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadsImagesAutomatically(true); 
		    
			web.getSettings().setDomStorageEnabled(true);

			web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation is loaded in this same WebView. Returning true tells the WebView
				// that the app has handled the URL.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Clearing the flag at each page start means a failure on an earlier page does not
				// keep the loader shown.
				error = false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("finish url", "finish url - " + url);
				LOAD_COUNT++;
				// A page that finished after an error keeps the loader up as the error state.
				// Otherwise every loader view is hidden.
				if (error) {
					progress_back.setVisibility(View.VISIBLE);
					progress.setVisibility(View.VISIBLE);
					blink.setVisibility(View.VISIBLE);
					loader_layout.setVisibility(View.VISIBLE);
				} else {
					progress_back.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					blink.setVisibility(View.GONE);
					loader_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.e("load url", "load url - " + url);
				// Event links open in the native event details screen
				if (url.matches("https://www.shop.example/events/browse(.*)")) {
					// The web load is stopped before the native details screen replaces this
					// fragment.
					view.stopLoading();
					String IPL = "https://www.shop.example/events/browse/";
					String link = url.length() >= IPL.length() ? url.substring(IPL.length()) : "";
					ft = AppController.manager.beginTransaction();
					MainActivity.FRAG_CHECK = 3;
					MainActivity.savedInst = false;
					EventDetails_Fragment.SCREEN_NAME = "IPL Event";
					EventDetails_Fragment.previous_data_event = false;
					// The event path reaches the details screen through this static field, so it
					// is set before that fragment is created and committed.
					EventDetails_Fragment.EventsDetailUri = link;
					ft.replace(R.id.content_frame, new EventDetails_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				error = true;
				progress_back.setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				blink.setVisibility(View.VISIBLE);
				loader_layout.setVisibility(View.VISIBLE);
			}
		});
		
		web.setWebChromeClient(new MyBrowser());
				
		// You use the loadUrl method to load pages into a WebView from a string
		// containing a URL.
		if(url == null || url.equals("") || url.equals("null")){
			url = "https://www.shop.example/";
		}
		web.loadUrl(url);
		// These views are found after loadUrl is called. The client callbacks that use them run
		// later on the main thread, after this method has returned.
		blink = (TextView)rootView.findViewById(R.id.blink);
		blink.setText("Loading...");
		blink.setVisibility(View.VISIBLE);
		blink.startAnimation(utils.getBlinkAnimation());
		
		
		back = (Button)rootView.findViewById(R.id.go_back);
		forward = (Button)rootView.findViewById(R.id.go_forward);
		// The back and forward buttons stay hidden, even though click listeners are attached to
		// them below.
		back.setVisibility(View.GONE);
		forward.setVisibility(View.GONE);
		
		progress = (ProgressBar)rootView.findViewById(R.id.progress_horizontal);
		// A maximum of 100 matches the 0–100 range that onProgressChanged reports.
		progress.setMax(100);		
		progress.setVisibility(View.VISIBLE);
		
		progress_back = (ProgressBar)rootView.findViewById(R.id.progress_back);
		progress_back.setVisibility(View.VISIBLE);
		
		progress_after = (ProgressBar)rootView.findViewById(R.id.progress_after);
		progress_after.setVisibility(View.GONE);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				web.goBack();

			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				web.goForward();
			}
		});
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// CookieManager is process-wide, so this removes every WebView cookie in the app, not just
		// this page's. web must not be used after destroy().
		CookieManager.getInstance().removeAllCookie();
		web.clearHistory();
		web.clearCache(true);
		web.destroy();
	}
	
	public class MyBrowser extends WebChromeClient {
		/**
		 * The three checks run in order, and a later one overrides an earlier one. For example,
		 * with LOAD_COUNT=1, no error and progress 40, the loader is hidden and progress_after is
		 * shown. At progress 100, everything is hidden, including progress_after, even when error
		 * is true.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress.setProgress(newProgress);
			
			percentage.setText(newProgress+"%");
			Log.e("LOAD COUNT", "" + LOAD_COUNT);
			if (LOAD_COUNT >= 1) {
				progress.setVisibility(View.GONE);
				progress_back.setVisibility(View.GONE);
				blink.setVisibility(View.GONE);
				loader_layout.setVisibility(View.GONE);
				progress_after.setVisibility(View.VISIBLE);
				
			}
			if (error) {
				progress.setVisibility(View.VISIBLE);
				progress_back.setVisibility(View.VISIBLE);
				blink.setVisibility(View.VISIBLE);
				loader_layout.setVisibility(View.VISIBLE);
				
			}
			if (newProgress == 100) {
				progress.setVisibility(View.GONE);
				progress_back.setVisibility(View.GONE);
				blink.setVisibility(View.GONE);
				loader_layout.setVisibility(View.GONE);
				progress_after.setVisibility(View.GONE);
			}

			super.onProgressChanged(view, newProgress);
		}
	}
}
