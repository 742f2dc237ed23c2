/*
 * Hosts the payment page in a WebView. onCreate builds the target URL from the stored area id and
 * any UTM parameters. onCreateView derives an MD5 hash of username, password and API key, wires
 * the loader views and posts usr, hash_key and device_field to that URL. MyBrowser and
 * MyWebViewClient switch the loader and retry views using load progress, the shared LOAD_COUNT
 * counter and the error flag. When a payment summary URL finishes loading, the cart count is
 * zeroed and the page's HTML is passed through the HTMLOUT bridge to MyJavaScriptInterface.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CustomWebView extends SherlockFragment implements ConstantVariables{

	/**
	 * Static request values shared across the app. Most start empty; the exceptions are the fixed
	 * currency, country, state, page, channel, mode and return-URL defaults. ebs_username,
	 * ebs_password and hash_key are reassigned on every onCreateView.
	 */
	public  static String 
	  ebs_name						="",
      ebs_phone						="",
      ebs_username					="",
      ebs_password					="",
      ebs_email						="",
      ebs_city						="Chandigarh",
      ebs_postalCode				="160009",
      ebs_ship_name					="",
      ebs_ship_phone				="",
      ebs_ship_city					="",
      ebs_ship_postal_code			="",
      uid							="",
      ebs_currency					="INR",
      ebs_page_id					="27",
      ebs_channel					="0",
      ebs_account_id				="YOUR_ACCOUNT_ID",
      ebs_return_url				="https://www.dealsite.example/ebs/ebsResponse/?DR={DR}",
      ebs_return_url_1				="https://www.dealsite.example/ebs/ebsResponse/native_app",
      ebs_return_url_2				="/?DR={DR}",
      ebs_mode						="LIVE",
      ebs_country					="IND",
      ebs_ship_country				="IND",
      ebs_state						="Chandigarh",
      ebs_ship_state				="Chandigarh",
      ebs_ship_email				="",
      
      rname_Pass					="",
      rmobile_Pass					="",
      usr							="",
      hash_key						="",
      device_field					="native_app",
      ApiKey						="YOUR_API_KEY",
      reference_no					="",
      amount						="",
      secure_hash					="";
	
	
	/**
	 * Request parameter names paired with the values above. The post bodies built in this class
	 * spell out usr, hash_key and device_field literally rather than reading these fields.
	 */
	public static String  params_ebs_name				="name",
		 			params_ebs_phone					="phone",
		 			params_ebs_city						="city",
		 			params_ebs_postalCode				="postal_code",
		 			params_ebs_email					="email",
		 			params_ebs_ship_name				="ship_name",
		 			params_ebs_ship_phone				="ship_phone",
		 			params_ebs_ship_city				="ship_city",
		 			params_ebs_ship_postal_code			="ship_postal_code",
		 			params_ebs_currency					="currency",
		 			params_ebs_page_id					="page_id",
		 			params_ebs_channel					="channel",
		 			params_ebs_account_id				="account_id",
		 			params_ebs_return_url				="return_url",
		 			params_ebs_mode						="mode",
		 			params_ebs_country					="country",
		 			params_ebs_ship_country				="ship_country",
		 			params_ebs_state					="state",
		 			params_ebs_ship_state				="ship_state",
		 			params_ebs_ship_email				="ship_email",
		 			params_ebs_hash_key					="hash_key",
		 			params_ebs_usr						="usr",
		 			params_ebs_device_field				="device_field",
		 			params_ebs_ApiKey					="TDApiKey",
		 			params_ebs_reference_no				="reference_no",
		 			params_ebs_amount					="amount",
		 			params_ebs_secure_hash				="secure_hash";


	View rootView; 
	
	TextView timeout, percentage, blink;
	Button retry;
	LinearLayout retryLayout;
	AdvancedWebView web;
	String defaultHtml;		
	ProgressBar progress, progress_after, progress_back;
	LinearLayout loader_layout;
	/**
	 * startTime is overwritten with the current epoch milliseconds on every onLoadResource call,
	 * so it reflects the most recent resource request, not the page start.
	 */
	public double startTime, endTime, totalTime;
	public DatabaseHandler db;
	
	int progressValue = 0;
	/**
	 * Read once, when the fragment object is constructed, with "1" as the default; it becomes the
	 * td_city query value in url_new.
	 */
	String td_city = AppController.LoginPreferences.getString("td_area_id", "1");
	/**
	 * rating is set by showHTML. error is only ever set to true, so after the first failed load
	 * every later progress callback re-shows the loader until progress reaches 100.
	 */
	boolean rating =false, error=false;
    int cnt=0;
    /**
     * Incremented once per finished page; from 1 upward, MyBrowser swaps the full loader for the
     * slim progress_after bar.
     */
    public int LOAD_COUNT=0;
    public String url_new ="";
    
    /**
     * Used only by DownloadWebPageTask for its plain HTTP GETs.
     */
    HttpClient client = new DefaultHttpClient();
    
    public AlertDialog.Builder goBack;
    AppUtils utils;
	Button back, forward;
	
	@Override
	public void onStart() {
		super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.set("&cd", "Payment Gateway");
        easyTracker.send(MapBuilder.createAppView().build());

    }	
	
	@Override
	public void onCreate(Bundle e){
		super.onCreate(e);
		// Marks the app as being in the payment flow and locks the drawer closed. onDestroyView
		// unlocks the drawer, and reaching a summary page clears the flag and unlocks it early.
		MainActivity.NetBankingBackNavigation=true;
		MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		utils = new AppUtils(getActivity());
		
		// With UTM params the URL gets three extra query pairs, appended without encoding. A key
		// missing from the map is concatenated as the text "null". Without params, td_city "1"
		// gives ...native?td_city=1.
		HashMap<String,String> params = AppUtils.getUtmParams();
			Log.e("Web", "params - "+params);
			if(params!=null){
				
				url_new="https://www.dealsite.example/payment/process/native?td_city="+td_city+
										"&utm_source="+params.get("utm_source")+
										"&utm_medium="+params.get("utm_medium")+
										"&utm_campaign="+params.get("utm_campaign");
			}
			else{
				
				url_new="https://www.dealsite.example/payment/process/native?td_city="+td_city;
			}//end of params
	}//end of onCreateMethod
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Credentials default to empty strings. hash_key is the MD5 of username + password +
		// ApiKey joined with no separator; for example, username "a" and password "b" hash "ab"
		// followed by the key.
		ebs_password = AppController.LoginPreferences.getString("password", "");
		ebs_username = AppController.LoginPreferences.getString("username", "");

		hash_key = AppController.md5Java(ebs_username+ebs_password+ApiKey);
		
		
		rootView = inflater.inflate(R.layout.webview_layout, container, false);
		
		retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
		timeout = (TextView) rootView.findViewById(R.id.timeout);
		retry = (Button) rootView.findViewById(R.id.retry);
		
		retryLayout.setVisibility(View.GONE);
		timeout.setText("Connection error occured");
		retry.setText("Retry");
		
		// Reposts exactly the same body as EbsWebParser and hides the retry row. It leaves error
		// set, so the loader stays up until progress hits 100.
		retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String postData = "usr="+encodeParam(ebs_username)+"&hash_key="+hash_key+
						"&device_field="+device_field+"&";
				Log.e("url", url_new);
				web.postUrl(url_new, EncodingUtils.getBytes(postData, "BASE64"));
				retryLayout.setVisibility(View.GONE);
				
			}

		});
		// Initial state: the full loader, percentage and blinking text are shown, while the slim
		// bar stays hidden until LOAD_COUNT reaches 1.
		progress_after = (ProgressBar) rootView.findViewById(R.id.progress_after);
		
		progress_after.setVisibility(View.GONE);
		loader_layout = (LinearLayout) rootView.findViewById(R.id.loader_layout);
		loader_layout.setVisibility(View.VISIBLE);
		percentage = (TextView) rootView.findViewById(R.id.per);
		percentage.setVisibility(View.VISIBLE);
		
		web = (AdvancedWebView) rootView.findViewById(R.id.webview_custom);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadsImagesAutomatically(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.getSettings().setUserAgentString(""+AppController.GLOBAL_USER_AGENT);
		// Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT; onPageFinished calls
		// its showHTML on summary pages.
		web.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		web.setGeolocationEnabled(true);
		web.setWebViewClient(new MyWebViewClient());
		web.setWebChromeClient(new MyBrowser());
		
		blink = (TextView) rootView.findViewById(R.id.blink);
		blink.setVisibility(View.VISIBLE);
		blink.startAnimation(utils.getBlinkAnimation());
		
		
		back = (Button)rootView.findViewById(R.id.go_back);
		forward = (Button)rootView.findViewById(R.id.go_forward);
		
		// Back and forward start hidden; when used, their handlers just step through the WebView's
		// own history.
		back.setVisibility(View.GONE);
		forward.setVisibility(View.GONE);
		
		progress = (ProgressBar) rootView.findViewById(R.id.progress_horizontal);
		progress.setMax(100);
		progress.setVisibility(View.VISIBLE);
		
		progress_back = (ProgressBar) rootView.findViewById(R.id.progress_back);
		progress_back.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				web.goBack();
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				web.goForward();
			}
			});
		
		// Must come after the WebView is fully configured, because it posts the request
		// immediately.
		EbsWebParser();

		return rootView;
	}//end of onCreateView


	/**
	 * Form-encodes as UTF-8; for example, "a b@c" becomes "a+b%40c". If UTF-8 were unsupported it
	 * returns the raw value unchanged.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Only the username is encoded. With username "a b" the body reads
	 * usr=a+b&hash_key=<hash>&device_field=native_app&, trailing ampersand included.
	 */
	public void EbsWebParser() {
		web.setVisibility(View.VISIBLE);

		String postData = "usr="+encodeParam(ebs_username)+"&hash_key="+hash_key+
				"&device_field="+device_field+"&";
		web.postUrl(url_new, EncodingUtils.getBytes(postData, "BASE64"));
		web.setVisibility(View.VISIBLE);
		
	}

	 /**
	  * The three checks run in order, and later ones override earlier ones. For example, with
	  * LOAD_COUNT 1, error true and progress 60, the first check hides the loader, the second
	  * re-shows it, and progress_after stays visible. At 100 every indicator is hidden regardless
	  * of error.
	  */
	 public class MyBrowser extends WebChromeClient {
		 Long seconds = (long) 0;
		    
		    @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		    	progress.setProgress(newProgress);
		    	percentage.setText(newProgress+"%");
				progress_after.setProgress(newProgress);
				
				
				if (LOAD_COUNT >= 1){
					progress.setVisibility(View.GONE);
					progress_back.setVisibility(View.GONE);
					blink.setVisibility(View.GONE);
					loader_layout.setVisibility(View.GONE);
					progress_after.setVisibility(View.VISIBLE);
				}
				if (error){
		    		progress.setVisibility(View.VISIBLE);
		    		progress_back.setVisibility(View.VISIBLE);
		    		blink.setVisibility(View.VISIBLE);
		    		loader_layout.setVisibility(View.VISIBLE);
		    	}
				if (newProgress==100){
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
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			Log.e("onReceivedSslError", "ssl error url - "+error.getUrl());
			Log.e("onReceivedSslError", "ssl error cert - "+error.getCertificate());
			Log.e("onReceivedSslError", "ssl error msg - "+error.getPrimaryError());
			 final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    AlertDialog alertDialog = builder.create();
			    String message = "SSL Certificate error.";
			    switch (error.getPrimaryError()) {
			        case SslError.SSL_UNTRUSTED:
			            message = "The certificate authority is not trusted.";
			            break;
			        case SslError.SSL_EXPIRED:
			            message = "The certificate has expired.";
			            break;
			        case SslError.SSL_IDMISMATCH:
			            message = "The certificate Hostname mismatch.";
			            break;
			        case SslError.SSL_NOTYETVALID:
			            message = "The certificate is not yet valid.";
			            break;
					default:
						break;
			    }
			    message += " The page cannot be loaded.";

			    alertDialog.setTitle("SSL Certificate Error");
			    alertDialog.setMessage(message);
			    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            // Do not load pages with SSL certificate errors
			            handler.cancel();
			        }

			    });
			    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            handler.cancel();
			        }
			    });
			    alertDialog.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	       	// Loads every clicked link in this same WebView and returns true, telling the WebView
	       	// the navigation is already handled so it does not also process it.
	       	view.loadUrl(url);
	       	Log.e("ssl certificate **", "certificate - "+view.getCertificate());
	        return true;
	    }

		@Override
		public void onPageFinished( WebView view, String url){
			super.onPageFinished(view, url);
			
			// Counts every page finish, not only the first, so LOAD_COUNT stays at 1 or more after
			// the initial post completes.
			LOAD_COUNT++;
			
			progress_back.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			blink.setVisibility(View.GONE);
			loader_layout.setVisibility(View.GONE);
			
			if(url.matches("https://secure.dealsite.example/payment/summary(.*)")||url.matches("http://www.dealsite.example/payment/summary(.*)")||url.matches("https://www.dealsite.example/payment/summary(.*)")){

				MainActivity.NetBankingBackNavigation = false;
				MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				MainActivity.cart_count.setText("0");
				AppController.CartCountEditor.putString("cartItems", "0");
				AppController.CartCountEditor.commit();
				// Hand the summary page's HTML to the HTMLOUT interface
				view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url){
	        super.onLoadResource(view, url);
	        startTime = System.currentTimeMillis();
	        Log.e("load url", "load url - "+url);
	        if(view.getCertificate()!=null){
	        Log.e("ssl certificate ***", "certificate - "+ view.getCertificate().getValidNotAfterDate());
	        Log.e("ssl certificate ***", "certificate - "+ view.getCertificate().getIssuedTo());
	        }
	        
		}
		
		@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	        error=true;
	        progress_back.setVisibility(View.VISIBLE);
	        progress.setVisibility(View.VISIBLE);
    		blink.setVisibility(View.VISIBLE);
    		loader_layout.setVisibility(View.VISIBLE);
	        if(failingUrl.matches("https://secure.dealsite.example/(.*)")||failingUrl.matches("http://www.dealsite.example/(.*)")||failingUrl.matches("https://www.dealsite.example/(.*)")){
	        retryLayout.setVisibility(View.VISIBLE);
	        }
	        
		}
	 }
	 	 
	 @Override
	 public void onDestroyView()
	 {
		  // Cookie removal is app-wide through the CookieManager singleton, not limited to this
		  // page. destroy comes last because the history and cache calls need a live WebView.
		  super.onDestroyView();
		  MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		  
		  CookieManager.getInstance().removeAllCookie();
		  web.clearHistory();
		  web.clearCache(true);
		  web.destroy();
		  
	  }
	 
		  class MyJavaScriptInterface
		  {

			@JavascriptInterface
			  public void showHTML(final String html) {
			    
				// Invoked from page JavaScript on a WebView background thread, not the UI thread.
				// Jsoup's text() strips all tags, so doc holds only visible text. rating becomes
				// true only when that entire text equals "secure" ignoring case; cnt counts the
				// calls.
				defaultHtml = html;
				defaultHtml = Jsoup.parse(defaultHtml).text();
				Document doc = Jsoup.parse(defaultHtml);
				String key = "secure";
				if(doc.data().equalsIgnoreCase(key)){
					
				}
				else{
					
				}    
				System.out.println(defaultHtml);
				cnt++;
				if (doc.text().equalsIgnoreCase(key)){
					rating=true;
				}
				else{
					rating=false;
				}
			  }
			}
		  

	 /**
	  * For each URL it GETs the page with the shared client and keeps the last <b>…</b> whose
	  * content has no whitespace. For example, "<b>12</b> x <b>OK</b>" yields "<b>OK</b>". The
	  * result is the last match across all URLs, or null if there is none.
	  */
	 private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		    @Override
		    protected String doInBackground(String... urls) {
		        String displayHTML = null;
		        for (String url : urls) {
		            HttpGet pageGet = new HttpGet(url);
		            ResponseHandler<String> handler = new ResponseHandler<String>() {
		                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		                    HttpEntity entity = response.getEntity();
		                    if (entity != null) {
		                        return EntityUtils.toString(entity);
		                    } else {
		                        return null;
		                    }
		                }
		            };
		            String pageHTML = null;
		            try {
		            	if(pageHTML == null){
		            		pageHTML = client.execute(pageGet, handler);
		            	}
		            	// A response without an entity gives null, so that URL is skipped.
		            	if(pageHTML == null) continue;
		            	Document doc = Jsoup.parse(pageHTML);
		            	Element ele = doc.select("div").first();
		            } catch (ClientProtocolException e) {
		            	e.printStackTrace();
		            } catch (IOException e) {
		            	e.printStackTrace();
		            }
		            // After an IOException pageHTML is still null, so the regex step is skipped
		            // for that URL.
		            if (pageHTML == null) continue;
		            Pattern pt = Pattern.compile("<b>(\\S+)</b>", Pattern.DOTALL);
		            Matcher match = pt.matcher(pageHTML);
		            	while(match.find()){
		            		displayHTML = match.group();
		            	}
		        }
		        return displayHTML;
		    }

		    @Override
		    protected void onPostExecute(String response) {
		    }
		}
	 
	 }
