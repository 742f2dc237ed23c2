/*
 * Stand-in for the advanced web view (im.delight.android.webview.AdvancedWebView): a WebView that
 * can sit in a layout. setGeolocationEnabled(true) turns geolocation on for its pages: the setting
 * in WebSettings, and a WebChromeClient that grants every page's geolocation prompt. A client that
 * the caller sets with setWebChromeClient is kept and gets the progress reports (the only
 * WebChromeClient call the app's clients override), and the prompts while geolocation is off.
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

	private WebChromeClient chromeClient;
	private boolean geolocationEnabled;

	public AdvancedWebView(Context context) {
		super(context);
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGeolocationEnabled(boolean enabled) {
		geolocationEnabled = enabled;
		getSettings().setGeolocationEnabled(enabled);
		super.setWebChromeClient(new Chrome());
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		chromeClient = client;
		super.setWebChromeClient(new Chrome());
	}

	private class Chrome extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (chromeClient != null) {
				chromeClient.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				callback.invoke(origin, true, false);
			} else if (chromeClient != null) {
				chromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
			} else {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		}
	}
}
