/*
 * Shows a web page inside an embedded WebView, with a loading overlay drawn over it. The static
 * url_new and merchant_name must be set before the fragment is created. onCreate publishes the
 * merchant name to MainActivity's static flags, and onCreateView builds the views and loads
 * url_new. onDestroyView wipes cookies, history and cache, then resets those flags. While pages
 * load, the chrome client drives the progress bar and percentage text. The view client counts
 * finished pages in LOAD_COUNT and records failures in error, and the chrome client reads both to
 * decide which overlay parts to show again on later loads.
 */
package com.dalmedor.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalmedor.tdnew.R;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class OnlineOfferWebView extends Fragment implements ConstantVariables {

    /**
     * Read once, by WebParser during onCreateView, so it must hold the target address before the
     * view is inflated.
     */
    public static String url_new = "";
    public static String merchant_name = "";

    WebView web;

    int progressValue = 0;
    boolean rating = false;
    /**
     * Set by onReceivedError and not cleared anywhere in this class, so after one failure every
     * progress update brings the overlay back until progress reaches 100.
     */
    boolean error = false;
    int cnt = 0;
    /**
     * Incremented in onPageFinished; once at least one page has finished, onProgressChanged shows
     * the whole overlay again, including progress_after, for each later navigation.
     */
    public int LOAD_COUNT = 0;

    public AlertDialog.Builder goBack;
    LinearLayout loader_layout;

    LinearLayout retryLayout;
    View rootView;
    ProgressBar progress, progress_after;
    TextView percentage, timeout, blink;
    Button retry;
    ImageView back, forward;
    String defaultHtml;
    ProgressBar progress_back;
    HttpClient client = new DefaultHttpClient();
    AppUtils utils;

    public double startTime;
    public double endTime;
    public double totalTime;

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to analytics under the fixed name "Custom Browser" each time the
        // fragment starts.
        EasyTracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", "Custom Browser");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        utils = new AppUtils(getActivity());
        // These static flags tell MainActivity the browser is open and for which merchant;
        // onDestroyView resets them to false and an empty name.
        MainActivity.OnlineWebview = true;
        MainActivity.OnlineWebview_MerchantName = merchant_name;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e("webview", "webview");

        rootView = inflater.inflate(R.layout.custom_webview, container, false);

        retryLayout = (LinearLayout) rootView.findViewById(R.id.retry_layout);
        timeout = (TextView) rootView.findViewById(R.id.timeout);
        retry = (Button) rootView.findViewById(R.id.retry);
        // The retry panel starts hidden and nothing in this class shows it again.
        retryLayout.setVisibility(View.GONE);
        timeout.setText("Connection error occured");
        retry.setText("Retry");

        progress_after = (ProgressBar) rootView
                .findViewById(R.id.progress_after);
        // The second progress bar stays hidden for the first page and only appears from the second
        // load onward, once LOAD_COUNT is at least 1.
        progress_after.setVisibility(View.GONE);
        loader_layout = (LinearLayout) rootView.findViewById(R.id.loader_layout);
        loader_layout.setVisibility(View.VISIBLE);

        percentage = (TextView) rootView.findViewById(R.id.per);
        percentage.setVisibility(View.VISIBLE);

        web = (WebView) rootView.findViewById(R.id.webview_custom);
        // JavaScript and DOM storage are enabled so that script-driven pages can run and keep
        // local state.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.setWebViewClient(new MyWebViewClient());
        Log.e("url_new", "" + url_new);
        web.setWebChromeClient(new MyBrowser());

        blink = (TextView) rootView.findViewById(R.id.blink);
        blink.setVisibility(View.VISIBLE);
        blink.startAnimation(utils.getBlinkAnimation());

        back = (ImageView) rootView.findViewById(R.id.go_back);
        forward = (ImageView) rootView.findViewById(R.id.go_forward);
        progress = (ProgressBar) rootView
                .findViewById(R.id.progress_horizontal);
        // WebView reports progress from 0 to 100, so this max lets newProgress go straight into
        // setProgress.
        progress.setMax(100);
        progress.setVisibility(View.VISIBLE);

        progress_back = (ProgressBar) rootView
                .findViewById(R.id.progress_back);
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
        // Called last because loading needs the WebView settings and both clients already
        // attached.
        WebParser();
        return rootView;
    }

    public void WebParser() {
        web.setVisibility(View.VISIBLE);
        Log.e("web url", "" + url_new);
        web.loadUrl(url_new);
        web.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // CookieManager is a process-wide singleton, so this clears cookies for every WebView in
        // the app, not just this one; destroy() comes last because the WebView cannot be used
        // after it.
        CookieManager.getInstance().removeAllCookie();
        web.clearHistory();
        web.clearCache(true);
        web.destroy();
        MainActivity.OnlineWebview = false;
        MainActivity.OnlineWebview_MerchantName = "";
    }

    public class MyBrowser extends WebChromeClient {
        Long seconds = 0L;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // For newProgress 40, both bars are set to 40 and the label reads "40%".
            progress.setProgress(newProgress);
            percentage.setText(newProgress + "%");
            progress_after.setProgress(newProgress);
            if (LOAD_COUNT >= 1) {
                progress.setVisibility(View.VISIBLE);
                progress_back.setVisibility(View.VISIBLE);
                blink.setVisibility(View.VISIBLE);
                loader_layout.setVisibility(View.VISIBLE);
                progress_after.setVisibility(View.VISIBLE);
            }
            if (error) {
                progress.setVisibility(View.VISIBLE);
                progress_back.setVisibility(View.VISIBLE);
                blink.setVisibility(View.VISIBLE);
                loader_layout.setVisibility(View.VISIBLE);
            }
            // Checked after the two show blocks, so at 100 the overlay is hidden even when
            // LOAD_COUNT or error would have shown it.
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

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String content_url) {
            // Loading the link in the same view and returning true keeps navigation inside this
            // WebView instead of handing it to another app.
            view.loadUrl(content_url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // progress_after is not hidden here; it disappears only when onProgressChanged sees
            // 100.
            LOAD_COUNT++;
            progress_back.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            blink.setVisibility(View.GONE);
            loader_layout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Overwritten for every resource the page requests, so it ends up holding the start
            // time of the most recent one.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("error", "" + errorCode);
            error = true;
            progress_back.setVisibility(View.VISIBLE);

            progress.setVisibility(View.VISIBLE);
            blink.setVisibility(View.VISIBLE);
            loader_layout.setVisibility(View.VISIBLE);

        }
    }
}
