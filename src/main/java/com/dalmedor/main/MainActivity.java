/*
 * Runs the app's single main screen: a drawer menu, a custom action bar and a content_frame into
 * which every screen is swapped as a fragment. onCreate wires the action-bar buttons and the
 * drawer, and builds two menu-entry lists, one for logged-out and one for logged-in users, chosen
 * by the loginCheck preference. It then picks the first screen from a deep_link extra, from push
 * extras via checkBundle, or from the static FRAG_CHECK code via FragmentSelection. Drawer taps
 * pass each entry's id to selectItem, whose reading of an id depends on the same loginCheck flag,
 * so entries and switch cases must change together. Many public static fields (FRAG_CHECK,
 * savedInst, ft, manager, the back-navigation flags, the icon views) are shared with fragments and
 * outlive one activity instance. Google sign-in runs as a loop: signInWithGplus sets a flag,
 * onConnectionFailed stores the failure and starts its resolution, onActivityResult reconnects,
 * and onConnected hands the profile to FacebookForm_Fragment.
 */
package com.dalmedor.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.dalmedor.adapters.MenuListAdapter_New;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.data.MenuListEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the GoogleApiClient connection and failure listener and as the result callback for the
 * people load started in onConnected, so every sign-in path lands back in this class.
 */
public class MainActivity extends ActionBarCustomization implements ConstantVariables,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {

    /**
     * Code of the screen to rebuild when the activity is created again. Deep links and push
     * handlers set 1, 3, 6 or 7; FragmentSelection maps 1, 2, 3, 6, 7, 8 and
     * DalmedorHomeFragment.ALL_CATEGORIES to a fragment class; onDestroy sets it back to 0. Being
     * static, a value left by one instance is read by the next one in the same process.
     */
    public static int FRAG_CHECK = 0;
    /**
     * While true and the back stack holds two or more entries, onBackPressed asks for
     * confirmation, naming OnlineWebview_MerchantName, before popping; choosing Yes resets it to
     * false.
     */
    public static boolean OnlineWebview = false;
    public static String OnlineWebview_MerchantName = "";

    /**
     * Runs at construction, before onCreate, so AppController.manager is already set when onCreate
     * commits its first transactions through it; onCreate later also stores the same support
     * manager in the static manager field used by selectItem and onBackPressed.
     */
    public MainActivity() {
        AppController.manager = this.getSupportFragmentManager();
    }

    /**
     * Only stores the given fragment in the static checkFragment; unlike the no-argument
     * constructor it does not set AppController.manager.
     */
    public MainActivity(Fragment inputFragment) {
        checkFragment = inputFragment;
    }

    /**
     * Tag of the last screen chosen by selectItem. The logged-out branch of selectItem uses it as
     * the back-stack entry name, so cases that replace nothing reuse the tag left by the previous
     * call.
     */
    public static String fragmentTagUniversal = "";
    public static String fragmentTagHome = "home";
    public static String fragmentTagProfile = "userprofile";
    public static String fragmenTagtDealsNearBy = "dealsnearby";
    public static String fragmentTagBecomeMember = "member";
    public static String fragmentTagAboutus = "aboutus";
    public static String fragmentTagContactUS = "contactus";
    public static String fragmentTagLogin = "login";
    public static String fragmentTagLogout = "logout";
    public static String fragmentTagMyOrders = "my_orders";
    public static String fragmentAllCategories = "all_categories";

    /**
     * Starts true and is set false by each deep-link or push branch that shows a screen itself.
     * onCreate's final routing reads it together with savedInstanceState: a fresh start with the
     * flag still true goes through checkBundle, and other combinations rebuild the screen from
     * FRAG_CHECK. Being static, once false it stays false for later instances in the same process.
     */
    public static boolean savedInst = true;

    /**
     * Created in onCreate with its own indicator disabled, so the custom toggle image is the
     * visible control; its subclass rebuilds the menus when the drawer opens and plays the
     * rotate-back animation when it closes.
     */
    ActionBarDrawerToggle mDrawerToggle;

    //Color Filter for Custom drawable
    public static ColorFilter filter;


    public static String utm_source_value = null;
    public static String utm_medium_value = null;
    public static String utm_campaign_value = null;

    /**
     * While true, every action-bar button (cart, search, profile, drawer toggle, app icon) calls
     * onBackPressed instead of its own action, and onBackPressed asks whether to cancel the
     * payment; onCreate resets it to false for each new activity.
     */
    public static boolean NetBankingBackNavigation = false;

    //for height and Width of the device
    public static int orgHeight = 0;
    /**
     * Filled from the default display in onCreate, in pixels; orgWidth sizes the city banner in
     * selectItem.
     */
    public static int orgWidth = 0;

    public String accessToken;

    /**
     * Static, and replaced by a fresh adapter whenever the drawer opens or is toggled, built over
     * whichever entry list matches loginCheck. DrawerItemClickListener looks entries up in it by
     * position, so it must match the list currently set on mDrawerList.
     */
    private static MenuListAdapter_New mMenuAdapterNew;

    /**
     * Found by id in onCreate; taps tint them red, and onBackPressed puts back untinted drawables
     * after each pop.
     */
    public static ImageView actionCart, actionUser, actionSearch, actionCartEmpty, toggleStar;

    /**
     * Shows the cart count: from the cartItems preference (default "0") when logged in, otherwise
     * from AppController.CART_ITEM_COUNT; the logout confirmation sets it to "0".
     */
    public static TextView cart_count;
    public AlertDialog.Builder alert_city;
    public Dialog dialog_city;

    //Google+ sign in
    public static final int RC_SIGN_IN = 0;    //request code for Authentication screen
    /**
     * Built in onCreate with the Plus API and the login scope, connected in onStart and
     * disconnected in onStop when connected; static, so signInWithGplus can reach it without an
     * instance.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * Set by signInWithGplus, cleared in onConnected and when the resolution activity returns
     * without RESULT_OK; onConnectionFailed starts a resolution only while it is true.
     */
    public static boolean mSignInClicked;  //variables for the user status
    /**
     * True from the moment a resolution intent is sent until onActivityResult sees RC_SIGN_IN;
     * while true, onConnectionFailed neither overwrites mConnectionResult nor starts a second
     * resolution.
     */
    public static boolean mIntentInProgress;

    /**
     * Stays null until the first failure that has a resolution, so resolveSignInError must only
     * run after onConnectionFailed has stored one.
     */
    public static ConnectionResult mConnectionResult; //kept to resolve sign in errors
    /**
     * Both email and name are set to the first Google account's name in onCreate when the device
     * has at least one; with none they keep their earlier values.
     */
    public static String email;
    public static String name;


    /**
     * Starts the stored failure's resolution screen under RC_SIGN_IN; its outcome comes back
     * through onActivityResult, which clears mIntentInProgress and reconnects. If the intent
     * sender was cancelled, the flag is cleared and a connect is retried at once, which can end in
     * onConnectionFailed again. A failure without a resolution leads to nothing here.
     */
    public void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                //the intent was cancelled before it could be sent
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }

    }

    //Marks a sign in request if the client is not already connecting
    public static void signInWithGplus() {
        // Only records the wish to sign in; onConnectionFailed starts the resolution on the next
        // failure that carries one. While a connect is already in flight the call does nothing.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;

        }

    }

    //Method to sign-out from G+ signed in account
    private void signOutFromGplus() {
        // Clears the default account, then disconnects and reconnects the client so it is ready
        // for a new sign-in; does nothing unless connected.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /**
     * method to revoke access to the G+ account
     */
    private void revokeGplusAccess() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            // The reconnect waits for the revoke callback, so it runs only after access has been
            // revoked and the client disconnected.
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status arg0) {
                            mGoogleApiClient.connect();
                        }
                    });
        }
    }


    @Override
    public void onConnected(Bundle arg0) {
        // Cleared first so a later connection failure does not start a resolution without a new
        // sign-in request.
        mSignInClicked = false;
        try {
            // getCurrentPerson can return null; then only a toast is shown and no form is opened.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);

                // A null page token asks for the first page; the result arrives later in onResult,
                // independent of the form opened here.
                Plus.PeopleApi.loadVisible(mGoogleApiClient, null)
                        .setResultCallback(this);

                String personName = currentPerson.getDisplayName();
                currentPerson.getImage().getUrl();
                currentPerson.getUrl();
                // The account name supplies the e-mail; name, e-mail and gender go into
                // FacebookForm_Fragment's static fields before that fragment is created, so it
                // finds them when it builds its form.
                String mEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

                FacebookForm_Fragment.fb_email_string = mEmail;
                FacebookForm_Fragment.fb_name_string = personName;
                // getGender returns an int, and concatenating with "" turns it into its decimal
                // text, for example 1 becomes "1".
                FacebookForm_Fragment.fb_gender_string = currentPerson.getGender() + "";

                ft = AppController.manager.beginTransaction();
                ft.replace(R.id.content_frame, new FacebookForm_Fragment());
                ft.addToBackStack(null);
                // This callback can arrive after the activity's state is saved, when commit would
                // throw IllegalStateException; commitAllowingStateLoss accepts that case.
                ft.commitAllowingStateLoss();

            } else {
                Toast.makeText(getApplicationContext(),
                        "Person information is null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while reading the profile is printed and swallowed, leaving the current
            // screen unchanged.
            e.printStackTrace();
        }
    }

    /**
     * to resolve google sign in errors
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution, the Play services error dialog for the error code is shown with
        // request code 0. With one, the result is stored only while no resolution is running, and
        // resolved at once only if the user has already asked to sign in.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
        } else {
            if (!mIntentInProgress) {
                //store the ConnectionResult for later usage
                mConnectionResult = result;
                if (mSignInClicked) {
                    resolveSignInError();
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this);
        // The analytics session for this activity opens here and is closed by activityStop in
        // onStop.
        EasyTracker.getInstance(this).activityStart(this);
        // Each start connects; the outcome arrives in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        // MainActivityCheck is set true whenever this activity opens Login_Fragment, and set back
        // to false each time the activity stops.
        AppController.MainActivityEditor.putBoolean("MainActivityCheck", false);
        AppController.MainActivityEditor.commit();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * The override writes nothing into outState and does not call super, so after recreation the
     * screen is rebuilt from the static FRAG_CHECK and savedInst rather than from saved fragment
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Order matters here: the Facebook SDK is initialised before the layout holding the LikeView
     * is inflated, setContentView runs before any findViewById, and routing of deep links and push
     * extras runs last, after the drawer and action bar exist, because selectItem and the push
     * handlers use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        //width and height of the device
        Display display = getWindowManager().getDefaultDisplay();
        orgHeight = display.getHeight();
        orgWidth = display.getWidth();


        AppController.LoginPreferences.getString("session_id", "N/A");
        AppController.LoginPreferences.getString("firstname", "N/A");
        AppController.LoginPreferences.getString("lastname", "N/A");

        cd = new ConnectionDetector(getApplicationContext());
        AppController application = (AppController) getApplication();
        tracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

        // Only the first account of type com.google is used; its name becomes playStoreId, email
        // and name.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0) {
            this.playStoreId = accounts[0].name;
            email = accounts[0].name;
            name = accounts[0].name;
        }
        // Holds the same support fragment manager as AppController.manager; selectItem executes
        // pending transactions and onBackPressed reads the back stack through it.
        manager = getSupportFragmentManager();

        setContentView(R.layout.drawer_main);
        // Payment-back mode is reset for each new activity. The GoogleApiClient built just after
        // registers this activity for both callbacks and is first connected in onStart, after
        // onCreate returns.
        NetBankingBackNavigation = false;

        // Plus Client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // Without connectivity a NoConnection_Fragment is pushed, but onCreate carries on, and the
        // routing at its end may still commit other screens on top of it.
        if (!cd.isConnectingToInternet()) {

            ft = AppController.manager.beginTransaction();
            ft.replace(R.id.content_frame, new NoConnection_Fragment());
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }

        mDrawerList = (ListView) findViewById(R.id.listview_drawer);

        ActionBar actionbar = getSupportActionBar();

        // The custom bar is inflated without a parent and shown alone through DISPLAY_SHOW_CUSTOM;
        // once attached, its toggle and app icon are found through the activity's findViewById.
        View ab = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        actionbar.setCustomView(ab);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final ImageView toggle = (ImageView) findViewById(R.id.toggle);
        ImageView app_icon = (ImageView) findViewById(R.id.app_icon);

        actionCart = (ImageView) findViewById(R.id.action_cart);
        actionUser = (ImageView) findViewById(R.id.action_user_profile);
        actionSearch = (ImageView) findViewById(R.id.action_search);
        cart_count = (TextView) findViewById(R.id.cart_item_count);
        actionCartEmpty = (ImageView) findViewById(R.id.action_cart_empty);

        toggleStar = (ImageView) findViewById(R.id.star);

        // The star shows only when SharedPref holds true under VERSION_CHECK_KEY; a missing key
        // counts as false.
        if (AppController.SharedPref.getBoolean(AppController.VERSION_CHECK_KEY, false)) {
            toggleStar.setVisibility(View.VISIBLE);
        } else {
            toggleStar.setVisibility(View.GONE);
        }

        // Loaded once and captured by the click handlers: rotation turns the toggle when the
        // drawer opens, shake plays on each tapped icon.
        final Animation rotation = AnimationUtils.loadAnimation(this, R.anim.menu_rotate);
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.wave_scale);

        final Animation scaleUp = AnimationUtils.loadAnimation(this, R.anim.pop_out);
        final Animation scaleDown = AnimationUtils.loadAnimation(this, R.anim.pop_in);
        // pop_in and pop_out are combined in one set whose true argument makes both use the set's
        // interpolator; it plays on the app icon before going home.
        growShrink = new AnimationSet(true);
        growShrink.addAnimation(scaleDown);
        growShrink.addAnimation(scaleUp);

        // Held in final locals so the click handlers tint the same drawable objects they set back
        // on the views; filters are cleared first so every icon starts untinted.
        final Drawable d_cart = getResources().getDrawable(R.drawable.cart);
        final Drawable d_user = getResources().getDrawable(R.drawable.user_profile);
        final Drawable d_search = getResources().getDrawable(R.drawable.search_new);

        // LightingColorFilter multiplies each channel by the first color and adds the second. With
        // red for both, the red channel becomes value × 1 + 255, clamped to 255, while green and
        // blue become value × 0 + 0 = 0, so a tinted icon is solid red with its alpha kept.
        filter = new LightingColorFilter(Color.RED, Color.RED);

        d_cart.clearColorFilter();
        d_search.clearColorFilter();
        d_user.clearColorFilter();

        actionCart.setImageDrawable(d_cart);
        actionSearch.setImageDrawable(d_search);
        actionUser.setImageDrawable(d_user);

        // The preference count is shown first, then replaced below by the value that matches the
        // login state.
        cart_count.setVisibility(View.VISIBLE);

        String cartCount = AppController.CartItemCountPref.getString("cartItems", "0");
        cart_count.setText(cartCount);

        if (AppController.LoginPreferences.getBoolean("loginCheck", false)) {

            cart_count.setVisibility(View.VISIBLE);
            String cartItemCount = AppController.CartItemCountPref.getString("cartItems", "0");
            cart_count.setText(cartItemCount);
        } else {
            // Logged out, the count comes from the in-memory AppController.CART_ITEM_COUNT instead
            // of the preference.
            String cartItemCount = AppController.CART_ITEM_COUNT;
            cart_count.setText(cartItemCount);
        }

        // Cart tap: in payment-back mode it only goes back; otherwise the icon shakes and turns
        // red, then logged-out users get the login screen and logged-in users the cart.
        actionCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetBankingBackNavigation) {
                    onBackPressed();
                } else {
                    filter = new LightingColorFilter(Color.RED, Color.RED);
                    v.startAnimation(shake);
                    d_cart.setColorFilter(filter);
                    actionCart.setImageDrawable(d_cart);

                    ft = AppController.manager.beginTransaction();
                    if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                "Login to see the cart", Toast.LENGTH_LONG).show();
                        // Marks that login was opened from this activity; onStop sets the flag
                        // back to false.
                        AppController.MainActivityEditor.putBoolean("MainActivityCheck", true);
                        AppController.MainActivityEditor.commit();
                        f1 = new Login_Fragment();
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();

                    } else {
                        // MyCart_Fragment reads its URL and check flag from these static fields,
                        // so they are set before the fragment is created.
                        MyCart_Fragment.CART_URL = "https://www.dealsite.example/dealapi/my_cart/";
                        MyCart_Fragment.MY_CART_URL_CHECK = true;
                        f1 = new MyCart_Fragment();
                        ft.remove(f1);
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        });

        // Search tap follows the same payment-back guard, tints the icon with the shared filter
        // and pushes a new SearchFinal screen on every tap.
        actionSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetBankingBackNavigation) {
                    onBackPressed();
                } else {
                    v.startAnimation(shake);
                    d_search.setColorFilter(filter);
                    actionSearch.setImageDrawable(d_search);

                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new SearchFinal());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            }
        });
        // Profile tap: logged in opens UserProfile, logged out shows a toast and the login screen.
        // This handler begins its transaction on the manager field, which holds the same support
        // manager as AppController.manager.
        actionUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetBankingBackNavigation) {
                    onBackPressed();
                } else {
                    v.startAnimation(shake);

                    d_user.setColorFilter(filter);
                    actionUser.setImageDrawable(d_user);

                    ft = manager.beginTransaction();
                    if (AppController.LoginPreferences.getBoolean("loginCheck",
                            false)) {
                        f1 = new UserProfile();
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    } else {

                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                "Login to view profile", Toast.LENGTH_LONG).show();
                        AppController.MainActivityEditor.putBoolean("MainActivityCheck", true);
                        AppController.MainActivityEditor.commit();
                        f1 = new Login_Fragment();
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }

                }
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Google Plus one button and Facebook like in the navigation drawer
        plusOne = (PlusOneButton) findViewById(R.id.menu_plus_one_button);
        // The second argument is the activity request code used for the +1 button's result.
        plusOne.initialize("https://plus.google.com/+ExamplePage", 0);

        likeview = (LikeView) findViewById(R.id.menu_fb_like);

        menu_logout = (ImageView) findViewById(R.id.menu_logout);

        menu_version = (TextView) findViewById(R.id.menu_version);

        // The login button sends id 8 and the logout image id 9. In selectItem's logged-out branch
        // 8 opens Login_Fragment, in the logged-in branch 9 asks to log out, and each control is
        // made visible only in the state where its id has that meaning.
        menu_login = (Button) findViewById(R.id.menu_login);
        menu_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                {

                    selectItem(8);
                }
            }

        });
        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

            menu_login.setVisibility(View.VISIBLE);
            menu_logout.setVisibility(View.GONE);
        } else {
            menu_login.setVisibility(View.GONE);
            menu_logout.setVisibility(View.VISIBLE);
        }
        menu_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(9);
            }
        });

        // The toggle opens or closes the drawer itself; in both directions the drawer adapter is
        // rebuilt over the entry list matching loginCheck. Opening and closing also fire
        // mDrawerToggle's callbacks, so the lists are rebuilt again in onDrawerOpened and the
        // rotate-back animation runs in onDrawerClosed.
        toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (NetBankingBackNavigation) {
                    onBackPressed();
                } else {
                    if (mDrawerLayout.isDrawerOpen(mDrawerRelativeLayout)) {
                        // The old adapter is refreshed before the drawer closes; the new adapter
                        // then replaces it on the list.
                        mMenuAdapterNew.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(mDrawerRelativeLayout);

                        plusOne.refreshDrawableState(); //refreshes the +1 icon
                        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
                            mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogin, iconLogin, iconLogout);
                            mDrawerList.setAdapter(mMenuAdapterNew);
                            mMenuAdapterNew.notifyDataSetChanged();
                            menu_login.setVisibility(View.VISIBLE);
                            menu_logout.setVisibility(View.GONE);
                        } else {
                            mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogout, iconLogin, iconLogout);
                            mDrawerList.setAdapter(mMenuAdapterNew);
                            mMenuAdapterNew.notifyDataSetChanged();
                            menu_login.setVisibility(View.GONE);
                            menu_logout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mMenuAdapterNew.notifyDataSetChanged();
                        mDrawerLayout.openDrawer(mDrawerRelativeLayout);
                        // Plays once for 200 ms and keeps its end pose, so the icon stays turned
                        // while the drawer is open.
                        rotation.setRepeatCount(0);
                        rotation.setFillAfter(true);
                        rotation.setDuration(200);
                        toggle.startAnimation(rotation);
                        plusOne.refreshDrawableState();
                        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

                            mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogin, iconLogin, iconLogout);
                            mDrawerList.setAdapter(mMenuAdapterNew);
                            mMenuAdapterNew.notifyDataSetChanged();
                        } else {

                            mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogout, iconLogin, iconLogout);
                            mDrawerList.setAdapter(mMenuAdapterNew);
                            mMenuAdapterNew.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Home tap: payment-back mode only goes back; otherwise it plays the grow-shrink set,
        // resets AppController.ONLINE_HOME to 0, closes the drawer if open and pushes a new Home,
        // adding a back-stack entry on every tap.
        app_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetBankingBackNavigation) {
                    onBackPressed();
                } else {

                    v.startAnimation(growShrink);

                    AppController.ONLINE_HOME = 0;

                    if (mDrawerLayout.isDrawerOpen(mDrawerRelativeLayout)) {
                        mMenuAdapterNew.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(mDrawerRelativeLayout);

                    }
                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new Home());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }

            }
        });

        // Both titles start as the activity title; setTitle later updates mTitle only.
        mTitle = mDrawerTitle = getTitle();
        // These title arrays feed the older MenuListAdapter below; the drawer list itself shows
        // mMenuAdapterNew, built from MenuListEntry lists.
        titleLogin = new String[]{"DealHub", "View Deals Categories", "Contact Us", "Rate Us", "Become a Member", "Share This App", "Login", ""};
        titleLogout = new String[]{"DealHub", "View Deals Categories", "User Profile", "My Orders", "Contact Us", "Rate Us", "Share This App", "Logout", ""};

        mDrawerRelativeLayout = (RelativeLayout) findViewById(R.id.listview_drawer_layout);

        // Drawable ids passed to both adapters: iconLogin holds 8 entries and iconLogout 9.
        iconLogin = new int[]{
                R.drawable.home,
                R.drawable.view_categories,
                R.drawable.contact_us,
                R.drawable.rate_us,
                R.drawable.become_a_member, R.drawable.android_icon, R.drawable.login, R.drawable.login
        };
        iconLogout = new int[]{
                R.drawable.home,
                R.drawable.view_categories,
                R.drawable.user_draw,
                R.drawable.my_orders,
                R.drawable.contact_us,
                R.drawable.rate_us, R.drawable.android_icon, R.drawable.logout_new, R.drawable.logout_new,
        };

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);

        mMenuAdapter = new MenuListAdapter(getBaseContext(), titleLogin, titleLogout, iconLogin,
                iconLogout);

        // td_city labels the city entry; with no stored city the label is an empty string.
        String selectedCity = AppController.LoginPreferences.getString("td_city", "");

        // Logged-in menu. Rows built with true, icon 0 and id -1 are not acted on by
        // DrawerItemClickListener. The other ids are case labels of selectItem's logged-in branch:
        // 0 Home, 10 city dialog, 1 categories, 4 profile, 5 orders, 6 contact, 7 store page, 8
        // share, 9 logout. onDrawerOpened rebuilds these same entries, and the two copies must
        // stay in step.
        mMenuEntriesLogout.add(new MenuListEntry("DealHub", R.drawable.home, false, 0));
        mMenuEntriesLogout.add(new MenuListEntry("" + selectedCity, R.drawable.target, false, 10));
        mMenuEntriesLogout.add(new MenuListEntry("Offers", 0, true, -1));
        mMenuEntriesLogout.add(new MenuListEntry("Local Deals", R.drawable.view_categories, false,
                1));
        mMenuEntriesLogout.add(new MenuListEntry("Personal", 0, true, -1));
        mMenuEntriesLogout.add(new MenuListEntry("User Profile", R.drawable.user_draw, false, 4));
        mMenuEntriesLogout.add(new MenuListEntry("My Orders", R.drawable.my_orders, false, 5));
        mMenuEntriesLogout.add(new MenuListEntry("Office", 0, true, -1));
        mMenuEntriesLogout.add(new MenuListEntry("Contact Us", R.drawable.contact_us, false, 6));
        mMenuEntriesLogout.add(new MenuListEntry("Rate Us", R.drawable.rate_us, false, 7));
        mMenuEntriesLogout.add(new MenuListEntry("Share This App", R.drawable.android_icon, false, 8));
        mMenuEntriesLogout.add(new MenuListEntry("Social", 0, true, -1));
        // Id -2 is not acted on by DrawerItemClickListener.
        mMenuEntriesLogout.add(new MenuListEntry("Social", R.drawable.android_icon, false, -2));
        mMenuEntriesLogout.add(new MenuListEntry("Info", 0, true, -1));
        // Id -3 makes DrawerItemClickListener open the store page.
        mMenuEntriesLogout.add(new MenuListEntry("App Version: " + AppController.versionName,
                R.drawable.android_icon, false, -3));
        mMenuEntriesLogout.add(new MenuListEntry("Logout", R.drawable.logout_new, false, 9));

        // Logged-out menu; its ids match selectItem's logged-out branch: 0 Home, 9 city dialog, 1
        // categories, 4 contact, 5 store page, 6 register, 7 share, 8 login. The same number can
        // mean another screen than in the logged-in list; 9 is the city dialog here but logout
        // there.
        mMenuEntriesLogin.add(new MenuListEntry("DealHub", R.drawable.home, false, 0));
        mMenuEntriesLogin.add(new MenuListEntry("" + selectedCity, R.drawable.target, false, 9));
        mMenuEntriesLogin.add(new MenuListEntry("Offers", 0, true, -1));
        mMenuEntriesLogin.add(new MenuListEntry("Local Deals", R.drawable.view_categories, false,
                1));
        mMenuEntriesLogin.add(new MenuListEntry("Office", 0, true, -1));
        mMenuEntriesLogin.add(new MenuListEntry("Contact Us", R.drawable.contact_us, false, 4));
        mMenuEntriesLogin.add(new MenuListEntry("Rate Us", R.drawable.rate_us, false, 5));
        mMenuEntriesLogin.add(new MenuListEntry("Become a Member", R.drawable.become_a_member, false,
                6));
        mMenuEntriesLogin.add(new MenuListEntry("Share This App", R.drawable.android_icon, false, 7));
        mMenuEntriesLogin.add(new MenuListEntry("Social", 0, true, -1));
        mMenuEntriesLogin.add(new MenuListEntry("Social", R.drawable.android_icon, false, -2));
        mMenuEntriesLogin.add(new MenuListEntry("Info", 0, true, -1));
        mMenuEntriesLogin.add(new MenuListEntry("App Version: " + AppController.versionName,
                R.drawable.android_icon, false, -3));
        mMenuEntriesLogin.add(new MenuListEntry("Login", R.drawable.login, false, 8));

        // A missing loginCheck key counts as logged out here, through the default false.
        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

            mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogin, iconLogin, iconLogout);
        } else {
            mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogout, iconLogin, iconLogout);

        }
        mDrawerList.setAdapter(mMenuAdapterNew);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        final Animation rotation_back = AnimationUtils.loadAnimation(this, R.anim.menu_rotate_back);
        // The toggle's indicator is switched off below, so it serves only as the drawer listener
        // whose callbacks are overridden here.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {

            // Runs whenever the drawer finishes closing, by toggle, swipe or selectItem's
            // closeDrawer: plays the 200 ms rotate-back once and keeps its end pose.
            public void onDrawerClosed(View view)
            {
                rotation_back.setRepeatCount(0);
                rotation_back.setDuration(200);
                rotation_back.setFillAfter(true);
                toggle.startAnimation(rotation_back);
                super.onDrawerClosed(view);
            }

            // Rebuilds both lists from scratch on every open so the city label reflects the latest
            // td_city, then installs the adapter and the login or logout button that match
            // loginCheck. The entries must match the ones built in onCreate.
            public void onDrawerOpened(View drawerView) {
                mMenuEntriesLogout.clear();
                mMenuEntriesLogin.clear();

                String selectedCity = AppController.LoginPreferences.getString("td_city", "");
                mMenuEntriesLogout.add(new MenuListEntry("DealHub", R.drawable.home, false, 0));
                mMenuEntriesLogout.add(new MenuListEntry("" + selectedCity, R.drawable.target, false, 10));
                mMenuEntriesLogout.add(new MenuListEntry("Offers", 0, true, -1));
                mMenuEntriesLogout.add(new MenuListEntry("Local Deals", R.drawable.view_categories, false,
                        1));
                mMenuEntriesLogout.add(new MenuListEntry("Personal", 0, true, -1));
                mMenuEntriesLogout.add(new MenuListEntry("User Profile", R.drawable.user_draw, false, 4));
                mMenuEntriesLogout.add(new MenuListEntry("My Orders", R.drawable.my_orders, false, 5));
                mMenuEntriesLogout.add(new MenuListEntry("Office", 0, true, -1));
                mMenuEntriesLogout.add(new MenuListEntry("Contact Us", R.drawable.contact_us, false, 6));
                mMenuEntriesLogout.add(new MenuListEntry("Rate Us", R.drawable.rate_us, false, 7));
                mMenuEntriesLogout.add(new MenuListEntry("Share This App", R.drawable.android_icon, false, 8));
                mMenuEntriesLogout.add(new MenuListEntry("Social", 0, true, -1));
                mMenuEntriesLogout.add(new MenuListEntry("Social", R.drawable.android_icon, false, -2));
                mMenuEntriesLogout.add(new MenuListEntry("Info", 0, true, -1));
                mMenuEntriesLogout.add(new MenuListEntry("App Version: " + AppController.versionName,
                        R.drawable.android_icon, false, -3));
                mMenuEntriesLogout.add(new MenuListEntry("Logout", R.drawable.logout_new, false, 9));

                mMenuEntriesLogin.add(new MenuListEntry("DealHub", R.drawable.home, false, 0));
                mMenuEntriesLogin.add(new MenuListEntry("" + selectedCity, R.drawable.target, false, 9));
                mMenuEntriesLogin.add(new MenuListEntry("Offers", 0, true, -1));
                mMenuEntriesLogin.add(new MenuListEntry("Local Deals", R.drawable.view_categories, false,
                        1));
                mMenuEntriesLogin.add(new MenuListEntry("Office", 0, true, -1));
                mMenuEntriesLogin.add(new MenuListEntry("Contact Us", R.drawable.contact_us, false,
                        4));
                mMenuEntriesLogin.add(new MenuListEntry("Rate Us", R.drawable.rate_us, false, 5));
                mMenuEntriesLogin.add(new MenuListEntry("Become a Member", R.drawable.become_a_member,
                        false, 6));
                mMenuEntriesLogin.add(new MenuListEntry("Share This App", R.drawable.android_icon,
                        false, 7));
                mMenuEntriesLogin.add(new MenuListEntry("Social", 0, true, -1));
                mMenuEntriesLogin.add(new MenuListEntry("Social", R.drawable.android_icon, false, -2));
                mMenuEntriesLogin.add(new MenuListEntry("Info", 0, true, -1));
                mMenuEntriesLogin.add(new MenuListEntry("App Version: " + AppController.versionName,
                        R.drawable.android_icon, false, -3));
                mMenuEntriesLogin.add(new MenuListEntry("Login", R.drawable.login, false,
                        8));

                if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

                    mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogin, iconLogin, iconLogout);
                    mDrawerList.setAdapter(mMenuAdapterNew);
                    mMenuAdapterNew.notifyDataSetChanged();
                    if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
                        menu_login.setVisibility(View.VISIBLE);
                        menu_logout.setVisibility(View.GONE);
                    } else {
                        menu_login.setVisibility(View.GONE);
                        menu_logout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mMenuAdapterNew = new MenuListAdapter_New(getBaseContext(), 0, mMenuEntriesLogout, iconLogin, iconLogout);
                    mDrawerList.setAdapter(mMenuAdapterNew);
                    mMenuAdapterNew.notifyDataSetChanged();

                    if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
                        menu_login.setVisibility(View.VISIBLE);
                        menu_logout.setVisibility(View.GONE);
                    } else {
                        menu_login.setVisibility(View.GONE);
                        menu_logout.setVisibility(View.VISIBLE);
                    }
                }

                super.onDrawerOpened(drawerView);
            }

        };
        // Hides the toggle's own icon, leaving the custom toggle image as the only drawer control.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Registers the toggle as the drawer's listener so onDrawerOpened and onDrawerClosed above
        // run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // These extras are the push payload later passed to checkBundle.
        Intent notifcationIntent = getIntent();
        Bundle bundle = notifcationIntent.getExtras();

        Intent intent = getIntent();
        intent.getAction();
        // deep_link holds the link to open; only the part before the first '?' is matched, so a
        // link ending in store-name?x=1 is matched as ending in store-name.
        String data = intent.getStringExtra("deep_link");
        if (data != null && data.indexOf('?') >= 0) {
            data = data.substring(0, data.indexOf('?')); // the splash screen has read the campaign values
        }
        if (data != null) {
            // Four accepted prefixes: the site's deals path on the www host and on the bare host,
            // each over http or https.
            if (data.toString().startsWith("http://www.dealsite.example/deals")
                    || data.toString().startsWith("http://dealsite.example/deals")
                    || data.toString().startsWith("https://dealsite.example/deals")
                    || data.toString().startsWith("https://www.dealsite.example/deals")) {
                // The store slug is everything after the prefix and its trailing slash; a link
                // made of that prefix plus "pizza-corner" gives the slug "pizza-corner". It names
                // the detail screen and builds its URL; FRAG_CHECK 3 lets a rebuild restore the
                // detail screen, and savedInst false steers onCreate's final routing away from
                // checkBundle.
                if (data.toString().startsWith("http://www.dealsite.example/deals") || data.toString().startsWith("https://www.dealsite.example/deals")) {
                    String website = "";
                    if (data.toString().startsWith("http://www.dealsite.example/deals")) {
                        website = "http://www.dealsite.example/deals/";
                    } else if (data.toString().startsWith("https://www.dealsite.example/deals")) {
                        website = "https://www.dealsite.example/deals/";
                    }
                    String storeUrlname = data.substring(website.length());
                    ft = AppController.manager.beginTransaction();
                    FRAG_CHECK = 3;
                    savedInst = false;
                    CategoryDetail_Fragment.SCREEN_NAME = "" + storeUrlname;
                    CategoryDetail_Fragment.previous_data_check = false;
                    // finalURL is called with the slug before the fragment is created; its boolean
                    // result is not checked on this path.
                    CategoryDetail_Fragment.finalURL(storeUrlname);
                    CategoryDetail_Fragment.deep_linking = true;
                    ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (data.toString().startsWith("http://dealsite.example/deals") || data.toString().startsWith("https://dealsite.example/deals")) {
                    String www = "";
                    if (data.toString().startsWith("http://dealsite.example/deals")) {
                        www = "http://dealsite.example/deals/";
                    } else if (data.toString().startsWith("https://dealsite.example/deals")) {
                        www = "https://dealsite.example/deals/";
                    }
                    String storeUrlname = data.substring(www.length());
                    ft = AppController.manager.beginTransaction();
                    FRAG_CHECK = 3;
                    savedInst = false;
                    CategoryDetail_Fragment.SCREEN_NAME = "" + storeUrlname;
                    CategoryDetail_Fragment.previous_data_check = false;
                    CategoryDetail_Fragment.finalURL(storeUrlname);
                    CategoryDetail_Fragment.deep_linking = true;
                    ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (data.toString().equals("http://www.dealsite.example/") || data.toString().equals("https://www.dealsite.example/")) {
                    savedInst = false;
                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new Home());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (data.toString().equals("http://www.dealsite.example/listDeals")
                        || data.toString().equals("http://www.dealsite.example/listdeals")
                        || data.toString().equals("https://www.dealsite.example/listdeals")) {

                    String website = "";
                    if (data.toString().equals("http://www.dealsite.example/listdeals")) {
                        website = "https://www.dealsite.example/listdeals/";
                    } else if (data.toString().equals("https://www.dealsite.example/listdeals")) {
                        website = "http://www.dealsite.example/listdeals/";
                    }
                    String catvalue = data.substring(website.length());
                    FRAG_CHECK = 1;
                    Act_NetworkListView_Fragment.LIST_TITLE = "";
                    Act_NetworkListView_Fragment.allCategories_check = false;
                    Act_NetworkListView_Fragment.RealCategoryID = catvalue;
                    Act_NetworkListView_Fragment.header_icon = true;
                    Act_NetworkListView_Fragment.header_check = true;

                    f1 = new Act_NetworkListView_Fragment();
                    savedInst = false;
                    Act_NetworkListView_Fragment.type_check = 0;
                    Act_NetworkListView_Fragment.method_check = false;
                    DalmedorHomeFragment.categoryIDPass = catvalue;

                    Act_NetworkListView_Fragment.type_check = 0;
                    Act_NetworkListView_Fragment.method_check = false;
                    if (CategoryDetail_Fragment.finalURL(Act_NetworkListView_Fragment.RealCategoryID)) {
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack("Act_NetworkListView");
                        ft.commitAllowingStateLoss();
                    }

                }
            } else if (data.toString().equals("http://www.dealsite.example/") || data.toString().equals("https://www.dealsite.example/")) {
                FRAG_CHECK = 0; // Home only, not the screen an earlier deal or push left in FRAG_CHECK
                savedInst = false;
                ft = AppController.manager.beginTransaction();
                ft.replace(R.id.content_frame, new Home());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        }


        // Recreated with a saved bundle after a deep link or push had set savedInst false: the
        // push extras are routed again, and the FRAG_CHECK rebuild below also runs.
        if (savedInstanceState != null && !savedInst) {

            checkBundle(bundle);

        }

        // Worked cases: a plain first launch has no saved state and savedInst still true, so only
        // checkBundle runs; a launch whose deep link set savedInst false, or any launch with saved
        // state, falls to the FRAG_CHECK rebuild.
        if (savedInstanceState == null && savedInst) {
            checkBundle(bundle);
        } else {

            // Values 1, 2 and 3 are tested separately, 6, 7 and ALL_CATEGORIES as one chain; 0
            // matches none and leaves whatever screen is already committed.
            if (FRAG_CHECK == 1) {
                // With customInstance false, FragmentSelection ignores the passed fragment and
                // builds a new one from FRAG_CHECK.
                FragmentSelection(savedInstanceState, false, Act_Nw);
            }
            if (FRAG_CHECK == 2) {
                FragmentSelection(savedInstanceState, false,
                        Static_Nw);
            }
            if (FRAG_CHECK == 3) {
                FragmentSelection(savedInstanceState, false,
                        Category_detail);
            }
            if (FRAG_CHECK == 6) {
                FragmentSelection(savedInstanceState, false,
                        SearchListView);
            } else if (FRAG_CHECK == 7) {
                FragmentSelection(savedInstanceState, false,
                        BrowseByListView);
            } else if (FRAG_CHECK == DalmedorHomeFragment.ALL_CATEGORIES) {
                FragmentSelection(savedInstanceState, false,
                        AllCategories);
            }
        }
    }

    /**
     * Only results for RC_SIGN_IN (0) are handled. A cancelled or failed resolution clears
     * mSignInClicked so the next failure is not resolved automatically; in either case
     * mIntentInProgress is cleared and, unless a connect is already running, the client
     * reconnects, ending in onConnected or onConnectionFailed.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Routes a push payload: "type" picks the screen and "link" carries its argument. A non-null
     * bundle records push UTM values first, then 3 opens search, 4 browse-by, 1 deal detail, 5
     * category list, 6 online coupons, 7 and 8 prime offer fields and show Home, 9 events, 10
     * event detail, 11 web view, 12 an external view intent, and anything else or no type Home. A
     * null bundle goes to login or Home by loginCheck.
     */
    public void checkBundle(Bundle bundle) {
        if (bundle != null) {

            String mGCM_link = bundle.getString("link");
            String mGCM_type = bundle.getString("type");
            ft = AppController.manager.beginTransaction();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("utm_source", "Push Notification");
            params.put("utm_medium", "GCM");
            // Concatenating with "" turns a missing link into the text "null", so the campaign
            // value is "null" rather than absent.
            params.put("utm_campaign", "" + mGCM_link);
            AppUtils.setUtmParams(params);

            if (mGCM_type != null) {
                // FRAG_CHECK 6 matches FragmentSelection's search-list case, so a rebuild reopens
                // the same kind of list; only the search list's header flag is left true.
                if (mGCM_type.equals("3")) {
                    FRAG_CHECK = 6;
                    savedInst = false;
                    Search_ListView_Fragment.keyword = mGCM_link;
                    Search_ListView_Fragment.method_check = false;
                    Act_NetworkListView_Fragment.header_check = false;

                    Search_ListView_Fragment.SCREEN_NAME = mGCM_link;
                    BrowseBy_ListView_Fragment.header_check = false;
                    Search_ListView_Fragment.header_check = true;
                    Act_NetworkListView_Fragment.header_check = false;

                    ft.replace(R.id.content_frame, new Search_ListView_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (mGCM_type.equals("4")) {
                    // Mirror of type 3 for the browse-by list: FRAG_CHECK 7, keyword and screen
                    // name from the link, and only its own header flag true.
                    FRAG_CHECK = 7;
                    savedInst = false;
                    BrowseBy_ListView_Fragment.keyword = mGCM_link;
                    BrowseBy_ListView_Fragment.method_check = false;
                    Act_NetworkListView_Fragment.header_check = false;
                    BrowseBy_ListView_Fragment.SCREEN_NAME = mGCM_link;
                    BrowseBy_ListView_Fragment.header_check = true;
                    Search_ListView_Fragment.header_check = false;
                    Act_NetworkListView_Fragment.header_check = false;

                    ft.replace(R.id.content_frame,
                            new BrowseBy_ListView_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (mGCM_type.equals("1")) {

                    // split takes a regex, and "[|]" is a class holding a literal bar:
                    // "Offer|1234" gives ["Offer", "1234"] and the link becomes "1234"; a link
                    // without a bar stays whole.
                    String[] split = mGCM_link.split("[|]");

                    if (split.length > 1) {
                        mGCM_link = split[1];
                    }

                    ft = AppController.manager.beginTransaction();
                    FRAG_CHECK = 3;
                    savedInst = false;

                    // The detail screen's name is fixed for notification deals; finalURL receives
                    // the id from the link and its result is not checked.
                    CategoryDetail_Fragment.SCREEN_NAME = "Notification Deal";

                    CategoryDetail_Fragment.previous_data_check = false;
                    CategoryDetail_Fragment.finalURL(mGCM_link);
                    ft.replace(R.id.content_frame, new CategoryDetail_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (mGCM_type.equals("5")) {

                    // Same bar split, but both halves are used: "Cafes|17" gives the title "Cafes"
                    // and the category id "17"; without a bar the title is empty and the whole
                    // link is the id.
                    String[] split = mGCM_link.split("[|]");
                    String catName = "";

                    ft = AppController.manager.beginTransaction();
                    if (split.length > 1) {
                        catName = split[0];
                        mGCM_link = split[1];
                    }

                    // allCategories_check ends false: it is set true and then false before the
                    // fragment is built.
                    FRAG_CHECK = 1;
                    Act_NetworkListView_Fragment.allCategories_check = true;
                    Act_NetworkListView_Fragment.LIST_TITLE = catName;
                    Act_NetworkListView_Fragment.allCategories_check = false;
                    Act_NetworkListView_Fragment.RealCategoryID = mGCM_link;
                    Act_NetworkListView_Fragment.header_icon = true;
                    Act_NetworkListView_Fragment.header_check = true;

                    f1 = new Act_NetworkListView_Fragment();
                    savedInst = false;
                    Act_NetworkListView_Fragment.type_check = 0;
                    Act_NetworkListView_Fragment.method_check = false;
                    DalmedorHomeFragment.categoryIDPass = mGCM_link;

                    Act_NetworkListView_Fragment.type_check = 0;
                    Act_NetworkListView_Fragment.method_check = false;
                    // The list is committed only if finalURL accepts the category id, under the
                    // back-stack name Act_NetworkListView.
                    if (CategoryDetail_Fragment.finalURL(Act_NetworkListView_Fragment.RealCategoryID)) {
                        ft.replace(R.id.content_frame,
                                new Act_NetworkListView_Fragment());
                        ft.addToBackStack("Act_NetworkListView");
                        ft.commitAllowingStateLoss();
                    }


                } else if (mGCM_type.equals("6")) {
                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new OnlineCoupons_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (mGCM_type.equals("7")) {
                    // OnlineOffers_Fragment's merchant id comes from the link, with empty logo,
                    // company and count; this branch shows Home, not the offers screen.
                    ft = AppController.manager.beginTransaction();
                    FRAG_CHECK = 3;
                    savedInst = false;
                    OnlineOffers_Fragment.post_merchant_id = mGCM_link;
                    OnlineOffers_Fragment.logo_url_pass = "";
                    OnlineOffers_Fragment.company_pass = "";
                    OnlineOffers_Fragment.offer_count_pass = "";

                    ft.replace(R.id.content_frame, new Home());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (mGCM_type.equals("8")) {
                    // The offer id and notification flag are stored for OnlineOffer_ViewDeal to
                    // read; this branch also shows Home.
                    ft = AppController.manager.beginTransaction();

                    OnlineOffer_ViewDeal.IdPass = mGCM_link;
                    OnlineOffer_ViewDeal.notification_check = true;

                    ft.replace(R.id.content_frame, new Home());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                } else if (mGCM_type.equals("9")) {
                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new EventsListView_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (mGCM_type.equals("10")) {
                    // Event detail reads its URI, screen name and previous-data flag from static
                    // fields set before it is created.
                    ft = AppController.manager.beginTransaction();
                    FRAG_CHECK = 3;
                    savedInst = false;
                    EventDetails_Fragment.SCREEN_NAME = "Notification Event";
                    EventDetails_Fragment.previous_data_event = false;
                    EventDetails_Fragment.EventsDetailUri = mGCM_link;
                    ft.replace(R.id.content_frame, new EventDetails_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (mGCM_type.equals("11")) {
                    ft = AppController.manager.beginTransaction();
                    // "" + turns a missing link into the text "null".
                    Notification_Webview_Fragment.url = "" + mGCM_link;
                    ft.replace(R.id.content_frame, new Notification_Webview_Fragment());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();

                } else if (mGCM_type.equals("12")) {

                    // Leaves the app's fragments and asks the system for any activity that can
                    // view the link; if none is found, startActivity throws
                    // ActivityNotFoundException.
                    Intent i = new Intent("android.intent.action.VIEW", Uri.parse("" +
                            mGCM_link));
                    startActivity(i);

                } else {
                    // Unknown type values fall back to Home.
                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new Home());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            } else {

                ft = AppController.manager.beginTransaction();
                ft.replace(R.id.content_frame, new Home());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }


        } else if (!AppController.LoginPreferences.getBoolean("loginCheck", true)) {
            // Reached only with no extras and loginCheck stored as false; a missing key defaults
            // to true and takes the Home branch below. This first-login path marks veryFirstLogin,
            // hides the action bar, opens login through selectItem(8), which is login in the
            // logged-out branch, and locks the drawer closed.
            AppController.LoginEditor.putBoolean("veryFirstLogin", true);
            AppController.LoginEditor.commit();
            getActionBar().hide(); //hides the action bar
            AppController.VERY_FIRST_LOGIN = true;
            selectItem(8);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // Logged in or key absent: veryFirstLogin false, the action bar shown, Home through
            // selectItem(0), and the drawer unlocked again after any earlier lock.
            AppController.LoginEditor.putBoolean("veryFirstLogin", false);
            AppController.LoginEditor.commit();

            getActionBar().show(); //shows the action bar

            selectItem(0);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    /**
     * Builds the screen for the current FRAG_CHECK: 1 network list, 2 static list, 3 category
     * detail, 6 search list, 7 browse-by list, 8 filtered items,
     * DalmedorHomeFragment.ALL_CATEGORIES all categories; the tests are separate, so a later match
     * overrides an earlier one. With customInstance true that choice is unused and it either shows
     * Home (no saved state) or pushes inputFragment.
     */
    public void FragmentSelection(Bundle savedInstanceState, boolean customInstance, Fragment inputFragment) {

        // A local transaction that hides the static ft, so commits here leave the transaction
        // other handlers keep in ft untouched.
        FragmentTransaction ft = AppController.manager.beginTransaction();
        Fragment new_fragment = null;

        if (FRAG_CHECK == 1) {
            new_fragment = new Act_NetworkListView_Fragment();
        }
        if (FRAG_CHECK == 2) {
            new_fragment = new Static_NetworkListView_Fragment();
        }
        if (FRAG_CHECK == 3) {
            new_fragment = new CategoryDetail_Fragment();
        }
        if (FRAG_CHECK == 6) {

            Toast.makeText(getApplicationContext(), "SER_", Toast.LENGTH_SHORT)
                    .show();

            new_fragment = new Search_ListView_Fragment();
        }
        if (FRAG_CHECK == 7) {

            new_fragment = new BrowseBy_ListView_Fragment();
        }
        if (FRAG_CHECK == DalmedorHomeFragment.ALL_CATEGORIES) {

            new_fragment = new AllCategories_Fragment();
        }
        if (FRAG_CHECK == 8) {

            new_fragment = new FilteredItems_ListView();
        }

        if (customInstance) {
            if (savedInstanceState == null) {

                selectItem(0);
            } else {
                ft.replace(R.id.content_frame, inputFragment);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        } else {
            ft.replace(R.id.content_frame, new_fragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            // Runs the commit at once so the fragment is attached before onCreate goes on.
            AppController.manager.executePendingTransactions();
        }
    }

    /**
     * Push taps that reach a running instance arrive here; only the extras are routed, onCreate's
     * deep_link handling is not repeated, and getIntent still returns the original intent because
     * setIntent is not called.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        checkBundle(bundle);
    }

    /**
     * Copies the message, link and type extras into the GCM_TD_ fields while holding a wake lock,
     * released once the copy is done.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
            WakeLocker.acquire(getApplicationContext());

            GCM_TD_MSG = intent.getExtras().getString("td_gcm_msg");
            GCM_TD_LINK = intent.getExtras().getString("td_link");
            GCM_TD_TYPE = intent.getExtras().getString("td_type");

            WakeLocker.release();
        }
    };


    /**
     * Maps a tapped row to its MenuListEntry through the current adapter. Ids of 0 and above go to
     * selectItem, which reads them according to loginCheck; -3 opens the store page; -1 and -2 do
     * nothing.
     */
    public class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            MenuListEntry entry = mMenuAdapterNew.getItem(position);
            if (entry.getId() >= 0) {
                selectItem(entry.getId());
            }
            if (entry.getId() == -3) {
                AppUtils.openStorePage(MainActivity.this);
            }
        }

    }

    public static DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    RelativeLayout mDrawerRelativeLayout;

    private CharSequence mDrawerTitle;

    private CharSequence mTitle;

    PlusOneButton plusOne;
    public LikeView likeview;

    TextView menu_version;
    /**
     * 1024 × 1024 × 10 = 10,485,760 bytes, the disk cache size given to the image cache manager in
     * createImageCache_DISK.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * PNG output is lossless, so Bitmap.compress ignores the quality value for it.
     */
    private static int DISK_IMAGECACHE_QUALITY = 100;

    String[] subtitle;
    String[] titleLogin, titleLogout;

    int[] iconLogin, iconLogout;

    /**
     * Filled by mHandleMessageReceiver.
     */
    public String GCM_TD_MSG = "";
    public String GCM_TD_LINK = "";
    public String GCM_TD_TYPE = "";

    /**
     * Created with each activity instance. selectItem reuses Home, OnlineCoupons, ContactUs,
     * MyOrders and, in the logged-out branch, AllCategories, so those cases put back the same
     * fragment object, while the other cases build a new one on each call.
     */
    Fragment Home = new Home();
    Fragment DealsNearMe = new DealsNearMe();
    Fragment OnlineCoupons = new OnlineCoupons_Fragment();
    Fragment ContactUs = new ContactUs();
    Fragment AboutUs = new AboutUs();
    Fragment BecomeMember = new Register_Fragment();
    Fragment fragment2 = new Fragment2();
    /**
     * Set by the one-argument constructor.
     */
    public static Fragment checkFragment;

    Fragment userProfile = new UserProfile();
    Fragment login = new Login_Fragment();
    public MenuListAdapter mMenuAdapter;
    Fragment Act_Nw = new Act_NetworkListView_Fragment();
    Fragment Static_Nw = new Static_NetworkListView_Fragment();
    Fragment Category_detail = new CategoryDetail_Fragment();

    Fragment MyCart = new MyCart_Fragment();
    Fragment SearchListView = new Search_ListView_Fragment();
    Fragment BrowseByListView = new BrowseBy_ListView_Fragment();
    Fragment AllCategories = new AllCategories_Fragment();
    Fragment FilteredItems = new FilteredItems_ListView();
    public static final int CART = 5;
    Fragment MyOrders = new MyOrdersExpendable();


    /**
     * Shared static transaction holder written by onCreate, the click handlers, onConnected and
     * checkBundle; a FragmentTransaction can be committed only once, so a route needs a fresh
     * beginTransaction before it replaces anything.
     */
    public static FragmentTransaction ft;
    public static FragmentManager manager;

    public AlertDialog.Builder goBack;

    /**
     * Built in onCreate; its connectivity check decides whether the no-connection screen is
     * pushed.
     */
    public ConnectionDetector cd;

    /**
     * The first Google account's name, or "" when the device has none.
     */
    public String playStoreId = "";

    Button menu_login;
    ImageView menu_logout;
    /**
     * Both lists are cleared and refilled on each drawer open; the first holds the logged-out
     * entries, the second the logged-in ones.
     */
    public ArrayList<MenuListEntry> mMenuEntriesLogin = new ArrayList<MenuListEntry>();
    public ArrayList<MenuListEntry> mMenuEntriesLogout = new ArrayList<MenuListEntry>();


    Tracker tracker;

    /**
     * Cancelled with interruption in onDestroy when set.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Of these constants only 1, 2 and 3 coincide with FRAG_CHECK meanings in FragmentSelection;
     * there 6 and 7 select the search and browse-by lists.
     */
    public static final int ACT_NW_LIST = 1;
    public static final int STAT_NW_LIST = 2;
    public static final int CAT_DET = 3;


    public static final int LOGIN = 4;
    public static final int All_CATEGORIES = 6;
    public static final int FILTERED_ITMES = 7;


    public PlusOneButton plus;

    AlertDialogManager alert = new AlertDialogManager();

    public AnimationSet growShrink;


    /**
     * Any suspension triggers an immediate reconnect.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }


    //logs the display names of the people visible to the user
    @Override
    public void onResult(People.LoadPeopleResult peopleData) {
        // Only a successful load is read; the buffer is closed in finally so its data is released
        // even if reading a person throws.
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {

            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            try {
                int count = personBuffer.getCount();
                for (int i = 0; i < count; i++) {

                    Log.d("G+", "Display name: " + personBuffer.get(i).getDisplayName());
                }
            } finally {
                personBuffer.close();
            }
        }
    }

    /**
     * Initialises AppController's disk image cache under the package code path with the size,
     * format and quality constants above; onResume calls it on every resume.
     */
    public void createImageCache_DISK() {
        AppController.cacheManager_DISK.init(this, this.getPackageCodePath(),
                DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
                DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.DISK);
    }

    @Override
    public void onResume() {
        super.onResume();
        createImageCache_DISK();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * On the way out, a logged-out user gets veryFirstLogin set again, the registration task is
     * cancelled and GCMRegistrar is told of the destroy; FRAG_CHECK is reset after super so the
     * next instance starts without rebuilding an old screen.
     */
    @Override
    protected void onDestroy() {
        if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
            AppController.LoginEditor.putBoolean("veryFirstLogin", true);
            AppController.LoginEditor.commit();
        }

        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch absorbs it.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
        }
        GCMRegistrar.onDestroy(this);
        super.onDestroy();
        FRAG_CHECK = 0;

    }


    /**
     * Shows the screen for a drawer id inside one transaction, reading loginCheck with default
     * true, so a missing key takes the first branch. Ids that open no fragment (store page, share,
     * city dialog) still commit the transaction with a back-stack entry. After the commit the
     * pending work is executed at once, the row is checked and the drawer closed.
     */
    public void selectItem(int position) {
        boolean fragCheck = true;
        FragmentTransaction fts = AppController.manager.beginTransaction();
        if (AppController.LoginPreferences.getBoolean("loginCheck", true)) {

            switch (position) {
                case 0:
                    fragCheck = true;
                    // Logged-in ids: 0 Home, 1 all categories, 2 online coupons, 3 events, 4
                    // profile, 5 orders, 6 contact, 7 store page, 8 share, 9 logout, 10 city
                    // dialog; they match the entries in mMenuEntriesLogout.
                    fts.replace(R.id.content_frame, Home);
                    fragmentTagUniversal = fragmentTagHome;
                    break;
                case 1:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, new AllCategories_Fragment());
                    fragmentTagUniversal = fragmentAllCategories;
                    break;

                case 2:
                    fragCheck = true;

                    fts.replace(R.id.content_frame, OnlineCoupons);
                    fragmentTagUniversal = fragmenTagtDealsNearBy;
                    break;
                case 3:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, new EventsListView_Fragment());
                    fragmentTagUniversal = fragmentTagProfile;
                    break;

                case 4:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, new UserProfile());
                    fragmentTagUniversal = fragmentTagProfile;


                    break;

                case 5:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, MyOrders);
                    fragmentTagUniversal = fragmentTagMyOrders;

                    break;

                case 6:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, ContactUs);

                    fragmentTagUniversal = fragmentTagContactUS;

                    break;

                // No fragment here; the transaction still commits below with only its back-stack
                // entry.
                case 7:
                    AppUtils.openStorePage(MainActivity.this);
                    break;

                case 8:

                    try {

                        // A plain-text ACTION_SEND offered through a chooser; any failure while
                        // building or starting it is printed and ignored.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this awesome app");

                        String shareMessage = "\nYou need to check out this awesome app by dealsite.example and start saving at 300+ Restaurants, Salons & Gyms.\n\nCheck it here: \n";
                        shareMessage = shareMessage + "https://www.dealsite.example" + "/android \n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "Choose one"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Logout. The outer default true admits a missing loginCheck key, while the check
                // below uses default false, so with the key absent and no stored password the
                // toast says the user is already logged out. Otherwise a confirmation dialog is
                // shown. Home is put into the transaction right away, before the dialog is
                // answered.
                case 9:
                    fragCheck = true;
                    getActionBar().setTitle("DealHub");

                    if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

                        if (AppController.LoginPreferences.getString("password", "").equals("")) {
                            Toast.makeText(this, "Already LoggedOut", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        goBack = new AlertDialog.Builder(this);
                        goBack.setTitle("Warning");
                        goBack.setCancelable(false);
                        goBack.setMessage("Are you sure you want to logout?");
                        // "No" sits on the positive button and "Yes" on the negative one; "No"
                        // only closes the dialog.
                        goBack.setPositiveButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        goBack.setNegativeButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // "Yes" blanks the stored credentials and profile fields
                                        // and marks loginCheck false, all saved by the one commit
                                        // below, then zeroes the cart badge, logs out of the
                                        // Facebook SDK and refreshes the drawer adapter.
                                        AppController.LoginEditor.putString(
                                                "username", "");
                                        AppController.LoginEditor.putString(
                                                "password", "");

                                        AppController.LoginEditor.putString(
                                                "firstname", "");

                                        AppController.LoginEditor.putString(
                                                "lastname", "");
                                        AppController.LoginEditor.putString(
                                                "emailid", "");
                                        AppController.LoginEditor.putString(
                                                "mobile", "");
                                        AppController.LoginEditor.putBoolean(
                                                "loginCheck", false);
                                        AppController.LoginEditor.commit();

                                        cart_count.setText("0");

                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Logged out successfully", Toast.LENGTH_LONG).show();
                                        //Facebook logout
                                        LoginManager.getInstance().logOut();
                                        mMenuAdapterNew.notifyDataSetChanged();

                                    }
                                });
                        goBack.show();
                    }
                    fts.replace(R.id.content_frame, Home);
                    fragmentTagUniversal = fragmentTagLogout;


                    break;
                // City dialog: the list has a banner header at position 0, so taps there are
                // ignored, 1 is the first city (area id "1") and 2 the second (area id "2").
                case 10:

                    //city selection dialog
                    dialog_city = new Dialog(this);

                    String arr[] = {"Chandigarh", "Ludhiana"};

                    LayoutInflater factory = LayoutInflater
                            .from(getApplicationContext());
                    View entry = factory.inflate(R.layout.simple_list, null);
                    ListView list = (ListView) entry
                            .findViewById(R.id.select_city_list);

                    View header = getLayoutInflater().inflate(
                            R.layout.list_header_image, null);
                    list.addHeaderView(header);

                    ImageView bannerImage = (ImageView) header

                            .findViewById(R.id.city_head_image);
                    // The banner's height is 0.4 of the screen width: on a display 1080 pixels
                    // wide it is 1080 × 432.
                    double screenWidth = orgWidth;
                    double new_width = screenWidth;
                    double cover_new_height = ((0.4 * (new_width)));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) new_width,
                            (int) cover_new_height);
                    bannerImage.setLayoutParams(params);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                            R.layout.text, R.id.text, arr);
                    list.setAdapter(adapter);
                    list.setClickable(true);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the header row.
                            if (position != 0) {
                                if (position == 1) {
                                    // A missing td_area_id counts as "1", so with nothing stored,
                                    // choosing the first city only closes the dialog.
                                    if (AppController.LoginPreferences
                                            .getString("td_area_id", "1").equals("1")) {
                                        dialog_city.dismiss();
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Chandigarh Selected",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Switching city stores the new name and area id, wipes
                                        // AppController.editor's and TrendingDealsEditor's
                                        // preferences, resets dod_time_check, then starts a new
                                        // MainActivity and finishes this one.
                                        AppController.LoginEditor.putString("td_city",
                                                "Chandigarh");
                                        AppController.LoginEditor.putString(
                                                "td_area_id", "1");
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Chandigarh Selected",
                                                Toast.LENGTH_SHORT).show();

                                        AppController.editor.clear();
                                        AppController.editor.commit();

                                        AppController.TrendingDealsEditor.clear();
                                        AppController.TrendingDealsEditor.commit();

                                        AppController.DodTimeEditor.putBoolean(
                                                "dod_time_check", false);
                                        AppController.DodTimeEditor.commit();

                                        // Written after the clear has been committed, so
                                        // ImageCheck false survives the wipe.
                                        AppController.editor
                                                .putBoolean("ImageCheck", false);
                                        AppController.editor.commit();

                                        // The city and area id put above are saved only by this
                                        // commit.
                                        AppController.LoginEditor.commit();
                                        dialog_city.dismiss();

                                            Intent i = new Intent(MainActivity.this,
                                                    MainActivity.class);
                                        startActivity(i);
                                        finish();
                                    }

                                }

                                if (position == 2) {
                                    if (AppController.LoginPreferences
                                            .getString("td_area_id", "1").equals("2")) {
                                        dialog_city.dismiss();
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Ludhiana Selected",
                                                Toast.LENGTH_SHORT).show();

                                    } else {
                                        AppController.LoginEditor.putString("td_city",
                                                "Ludhiana");
                                        AppController.LoginEditor.putString(
                                                "td_area_id", "2");
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Ludhiana Selected",
                                                Toast.LENGTH_SHORT).show();

                                        AppController.editor.clear();
                                        AppController.editor.commit();

                                        AppController.TrendingDealsEditor.clear();
                                        AppController.TrendingDealsEditor.commit();

                                        AppController.DodTimeEditor.putBoolean(
                                                "dod_time_check", false);
                                        AppController.DodTimeEditor.commit();

                                        AppController.editor
                                                .putBoolean("ImageCheck", false);
                                        AppController.editor.commit();

                                        AppController.LoginEditor.commit();
                                        dialog_city.dismiss();
                                            Intent i = new Intent(MainActivity.this,
                                                    MainActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }

                            }
                        }
                    });
                    // dialog_city is replaced by the AlertDialog created here; the list handler
                    // reads the field when tapped, so it dismisses this dialog rather than the
                    // plain Dialog built above.
                    alert_city = new AlertDialog.Builder(this);
                    alert_city.setView(entry);

                    dialog_city = alert_city.create();
                    // Not cancelable, so only choosing a city closes it.
                    dialog_city.setCancelable(false);
                    dialog_city.show();

                    break;

                default:
                    fragCheck = false;
                    break;
            }
            // Logged-in entries go on the back stack unnamed.
            fts.addToBackStack(null);
        } else {
            // Logged-out ids: 0 Home, 1 all categories, 2 online coupons, 3 events, 4 contact, 5
            // store page, 6 register, 7 share, 8 login, 9 city dialog; they match
            // mMenuEntriesLogin.
            switch (position) {
                case 0:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, Home);
                    fragmentTagUniversal = fragmentTagHome;
                    break;
                case 1:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, AllCategories);
                    fragmentTagUniversal = fragmentAllCategories;
                    break;
                case 2:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, OnlineCoupons);
                    fragmentTagUniversal = fragmenTagtDealsNearBy;
                    break;

                case 3:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, new EventsListView_Fragment());
                    fragmentTagUniversal = fragmentTagContactUS;

                    break;
                case 4:
                    fragCheck = true;
                    fts.replace(R.id.content_frame, ContactUs);

                    fragmentTagUniversal = fragmentTagContactUS;
                    break;
                case 5:
                    AppUtils.openStorePage(MainActivity.this);
                    break;
                case 6:
                    fragCheck = true;

                    // buynow_check is cleared before the register screen opens.
                    Login_Fragment.buynow_check = false;
                    fts.replace(R.id.content_frame, new Register_Fragment());
                    fragmentTagUniversal = fragmentTagBecomeMember;
                    break;

                case 7:
                    try {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DealHub");

                        String shareMessage = "\nLet me recommend you this application\n\n";
                        String packageName = "com.dalmedor.tdnew";
                        // The shared text carries a store listing link built from the package
                        // name.
                        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + packageName + " \n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "Choose one"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                case 8:
                    fragCheck = true;
                    // Same MainActivityCheck marker as the cart and profile taps; onStop clears
                    // it.
                    AppController.MainActivityEditor.putBoolean("MainActivityCheck", true);
                    AppController.MainActivityEditor.commit();
                    fts.replace(R.id.content_frame, new Login_Fragment());
                    fragmentTagUniversal = fragmentTagLogin;
                    break;


                // Same city dialog as the logged-in id 10; here the builder, not the created
                // dialog, is made non-cancelable.
                case 9:
                    //city selection dialog
                    dialog_city = new Dialog(this);

                    String arrs[] = {"Chandigarh", "Ludhiana"};

                    LayoutInflater factorys = LayoutInflater
                            .from(getApplicationContext());
                    View entrys = factorys.inflate(R.layout.simple_list, null);
                    ListView lists = (ListView) entrys
                            .findViewById(R.id.select_city_list);
                    View headers = getLayoutInflater().inflate(
                            R.layout.list_header_image, null);
                    lists.addHeaderView(headers);

                    ImageView bannerImages = (ImageView) headers

                            .findViewById(R.id.city_head_image);
                    double screenWidths = orgWidth;
                    double new_widths = screenWidths;
                    double cover_new_heights = ((0.4 * (new_widths)));
                    RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams((int) new_widths,
                            (int) cover_new_heights);
                    bannerImages.setLayoutParams(paramss);

                    ArrayAdapter<String> adapters = new ArrayAdapter<String>(this,
                            R.layout.text, R.id.text, arrs);
                    lists.setAdapter(adapters);
                    lists.setClickable(true);
                    lists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position != 0) {
                                if (position == 1) {
                                    if (AppController.LoginPreferences
                                            .getString("td_area_id", "1").equals("1")) {
                                        dialog_city.dismiss();
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Chandigarh Selected",
                                                Toast.LENGTH_SHORT).show();

                                    } else {
                                        AppController.LoginEditor.putString("td_city",
                                                "Chandigarh");
                                        AppController.LoginEditor.putString(
                                                "td_area_id", "1");
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Chandigarh Selected",
                                                Toast.LENGTH_SHORT).show();

                                        AppController.editor.clear();
                                        AppController.editor.commit();

                                        AppController.TrendingDealsEditor.clear();
                                        AppController.TrendingDealsEditor.commit();

                                        AppController.DodTimeEditor.putBoolean(
                                                "dod_time_check", false);
                                        AppController.DodTimeEditor.commit();

                                        AppController.editor
                                                .putBoolean("ImageCheck", false);
                                        AppController.editor.commit();

                                        AppController.LoginEditor.commit();


                                        dialog_city.dismiss();

                                        Intent i = new Intent(MainActivity.this,
                                                MainActivity.class);
                                        startActivity(i);
                                        finish();
                                    }

                                }

                                if (position == 2) {
                                    if (AppController.LoginPreferences
                                            .getString("td_area_id", "1").equals("2")) {
                                        dialog_city.dismiss();
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Ludhiana Selected",
                                                Toast.LENGTH_SHORT).show();

                                    } else {
                                        AppController.LoginEditor.putString("td_city",
                                                "Ludhiana");
                                        AppController.LoginEditor.putString(
                                                "td_area_id", "2");
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Ludhiana Selected",
                                                Toast.LENGTH_SHORT).show();

                                        AppController.editor.clear();
                                        AppController.editor.commit();

                                        AppController.TrendingDealsEditor.clear();
                                        AppController.TrendingDealsEditor.commit();

                                        AppController.DodTimeEditor.putBoolean(
                                                "dod_time_check", false);
                                        AppController.DodTimeEditor.commit();

                                        AppController.editor
                                                .putBoolean("ImageCheck", false);
                                        AppController.editor.commit();

                                        AppController.LoginEditor.commit();

                                        dialog_city.dismiss();

                                        Intent i = new Intent(MainActivity.this,
                                                MainActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }

                            }
                        }
                    });
                    alert_city = new AlertDialog.Builder(this);
                    alert_city.setView(entrys);

                    alert_city.setCancelable(false);
                    dialog_city = alert_city.create();
                    dialog_city.show();

                    break;

                default:
                    fragCheck = false;
                    break;
            }
            // Named with fragmentTagUniversal; for ids that set no tag (5, 7, 9) the name is
            // whatever the previous call left.
            fts.addToBackStack(fragmentTagUniversal);
        }
        fts.commitAllowingStateLoss();

        // Executing at once makes the swap happen before the row is checked and the drawer closed.
        manager.executePendingTransactions();
        mDrawerList.setItemChecked(position, true);

        if (fragCheck && !AppController.LoginPreferences.getBoolean("loginCheck", false)) {
            int length = titleLogout.length;
        }


        // Also runs for ids that open a dialog or another app.
        mDrawerLayout.closeDrawer(mDrawerRelativeLayout);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after restore so the toggle matches the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle adapts to the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the title and shows it on the support action bar.
     */
    @Override
    public void setTitle(CharSequence title) {

        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * Shows the action bar again after the first-login path hid it. With two or more back-stack
     * entries it pops, asking first while a merchant web view or a payment is active; with one or
     * none it finishes the activity instead of emptying content_frame. A stack of [Home] finishes,
     * [Home, Cart] pops back to Home.
     */
    @Override
    public void onBackPressed() {

        getActionBar().show();

        if (manager.getBackStackEntryCount() >= 2) {
            if (OnlineWebview) {
                goBack = new AlertDialog.Builder(this);
                goBack.setTitle("Warning");
                goBack.setCancelable(false);
                goBack.setMessage("Do you really want to exit " + OnlineWebview_MerchantName);
                // In both dialogs "No" is the positive button and only dismisses; "Yes" clears its
                // flag and pops.
                goBack.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                goBack.setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                OnlineWebview = false;
                                manager.popBackStack();
                            }
                        });
                goBack.show();
            } else if (NetBankingBackNavigation) {
                goBack = new AlertDialog.Builder(this);
                goBack.setTitle("Warning");
                goBack.setCancelable(false);
                goBack.setMessage("Do you really want to cancel the payment");
                goBack.setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                goBack.setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                NetBankingBackNavigation = false;
                                manager.popBackStack();
                            }
                        });
                goBack.show();
            } else
                manager.popBackStack();

            // Runs right after the pop, or as soon as a dialog is shown and before it is answered:
            // the three icons get fresh untinted drawables.
            final Drawable d_cart = getResources().getDrawable(
                    R.drawable.cart);
            Drawable d_user = getResources().getDrawable(
                    R.drawable.user_profile);
            Drawable d_search = getResources().getDrawable(
                    R.drawable.search_new);

            // The filter is rebuilt with the same red tint used by the tap handlers.
            filter = new LightingColorFilter(Color.RED, Color.RED);


            d_cart.clearColorFilter();
            d_search.clearColorFilter();
            d_user.clearColorFilter();
            actionCart.setImageDrawable(d_cart);
            actionSearch.setImageDrawable(d_search);
            actionUser.setImageDrawable(d_user);

        } else if (manager.getBackStackEntryCount() == 1 || manager.getBackStackEntryCount() == 0) {
            // Reached when the back stack holds one entry or none.
            finish();
            finish();

        } else
            super.onBackPressed();

    }

}
