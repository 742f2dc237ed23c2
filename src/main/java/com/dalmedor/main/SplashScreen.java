/*
 * Shows a splash layout, starts Facebook app-link handling and records a "Splash Screen" analytics
 * view, then after a delay hands off to MainActivity. onCreate builds the handoff runnable, and
 * onStart then schedules it 2000 ms later, so the first start already finds it set. onStop cancels
 * it, so the handoff happens only while the splash stays started. The runnable forwards the
 * launching intent's data URI as a "deep_link" extra and, when the login flag is true, may also
 * store campaign parameters through AppUtils.
 */
package com.dalmedor.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import bolts.AppLinks;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalmedor.tdnew.R;

import java.util.HashMap;

public class SplashScreen extends SherlockActivity implements ConstantVariables
{
    /**
     * Delay in milliseconds, counted again from each onStart.
     */
    private static int SPLASH_TIME_OUT = 2000;
    Tracker t;
    /**
     * Created with the activity on the main thread, so the posted runnable runs on the UI thread.
     */
    private final Handler splashHandler = new Handler();
    /**
     * Null until onCreate assigns it.
     */
    private Runnable splashRunnable;
    @Override
    protected void onStart()
    {
        super.onStart();
        if (splashRunnable != null) {
            // Removing first keeps repeated starts from queuing two handoffs; each start restarts
            // the full wait.
            splashHandler.removeCallbacks(splashRunnable);
            splashHandler.postDelayed(splashRunnable, SPLASH_TIME_OUT);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (splashRunnable != null) {
            // Without this, a splash sent to the background would still open MainActivity; onStart
            // reschedules it on return.
            splashHandler.removeCallbacks(splashRunnable);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Null when the launching intent carries no app link, which leads to the deferred lookup
        // below.
        Uri targetUrl =
    AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
if (targetUrl != null) {
    Log.e("Activity", "App Link Target URL: " + targetUrl.toString());
}
else
{
    Log.e("null","null");
    AppLinkData.fetchDeferredAppLinkData(getApplicationContext(),
    new AppLinkData.CompletionHandler() {
        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        }
    }
);
}
       // The screen name must be set before send so the hit is attributed to this screen.
       t =
                ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("Splash Screen");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        Intent appLinkIntent = getIntent();
            appLinkIntent.getAction();
            // Final so the runnable can read it later; null for a plain launcher start.
            final Uri data = appLinkIntent.getData();
          splashRunnable = new Runnable() {
 
            // Using handler with postDelayed called runnable run method
 
                @Override
            public void run() {
                    Log.e("splash","run");
                // Defaults to true when the flag was never stored, so that case takes the first
                // branch.
                boolean check = AppController.LoginPreferences.getBoolean("loginCheck", true);
                if (check) {
                    Intent i = new Intent(SplashScreen.this,MainActivity.class); // Creating an intent
                    if(data != null)
                    {
                    i.putExtra("deep_link",""+data.toString());
                    // getQuery is null for a URI without a "?" part, so the parameter lookups are
                    // skipped.
                    if(data.getQuery()!=null)
                    {
                        // All three must be present; for
                        // "?utm_source=a&utm_medium=b&utm_campaign=c" the map holds a, b and c
                        // under those keys, otherwise the gclid check runs.
                        if (data.getQueryParameter("utm_source") != null && data.getQueryParameter("utm_medium")!= null && data.getQueryParameter("utm_campaign")!= null) {
                            HashMap<String, String> params = new HashMap<String, String>();

                            params.put("utm_source", data.getQueryParameter("utm_source"));
                            params.put("utm_medium", data.getQueryParameter("utm_medium"));
                            params.put("utm_campaign", data.getQueryParameter("utm_campaign"));
                            AppUtils.setUtmParams(params);
                            Log.e("Deep", "params - " + params);
                        }
                        else if (data.getQueryParameter("gclid") != null) {
                            // Google Ads click: map the click id onto the campaign parameters
                            HashMap<String, String> params = new HashMap<String, String>();

                            params.put("utm_source", "Google");
                            params.put("utm_medium", "AdWords");
                            params.put("utm_campaign", data.getQueryParameter("gclid"));



                            AppUtils.setUtmParams(params);

                        } 
                    }
                    }
           startActivity(i);
                } else {
                    // In this branch the deep link is forwarded but no campaign parameters are
                    // stored.
                    Intent i = new Intent(SplashScreen.this,MainActivity.class); // Creating an intent

                    if(data != null)
                    {
                    i.putExtra("deep_link",""+data.toString());
        
                    }
                    startActivity(i);
                }
                // Finishing drops the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
                Log.e("splash", "after finish");
            }
        };
        }
    }
