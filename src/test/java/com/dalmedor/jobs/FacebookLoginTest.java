/*
 * Robolectric tests cover sign-in with the Facebook SDK up to the point where the app talks to its
 * backend. Before each test the SDK's executor is swapped for a list, so none of its background
 * tasks run. tapFacebook captures the intent started for FacebookActivity, agree() builds the
 * SDK's own token result through reflection and returns it to the activity, and graphAnswers()
 * finds the held Graph "me" batch and completes it from an in-memory HttpURLConnection so the
 * SDK's parsing and callbacks run. Calls must follow that order: tap, agree, then graphAnswers.
 * Assertions read toasts, the fragment shown and the app's LoginPreferences and FbPrefs.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalmedor.data.CitiesEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.FacebookForm_Fragment;
import com.dalmedor.main.Home;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.Register_Fragment;
import com.dalmedor.tdnew.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.login.LoginManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Facebook login. The LoginButton hands over to the Facebook SDK, which starts FacebookActivity (not rebuilt here);
 * the test answers for it as the Facebook app does when the user agrees, then gives the Graph "me" request that
 * the app makes the answer Facebook would give. From there on the app's own code runs against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** The SDK's background work (app events, Graph calls) is held back: there is no Facebook server. */
    private final List<Runnable> held = new ArrayList<>();
    /**
     * The SDK's executor before the test; releaseSdk puts it back so later tests do not queue into
     * a stale list.
     */
    private Executor sdkExecutor;

    @Before
    public void holdSdkWork() {
        sdkExecutor = FacebookSdk.getExecutor();
        // This runs before each launch, so work the SDK queues during app start also lands in held
        // and never executes.
        FacebookSdk.setExecutor(held::add);
    }

    @After
    public void releaseSdk() {
        // Logging out clears the SDK's current token, so one test's login does not carry into the
        // next.
        LoginManager.getInstance().logOut();
        FacebookSdk.setExecutor(sdkExecutor);
    }

    /** Taps the Facebook button of the shown screen and returns the hand-over to FacebookActivity. */
    private static ShadowActivity.IntentForResult tapFacebook(Activity main) {
        click(current(main).getView().findViewById(R.id.facebookLoginButton));
        // Returns null if nothing was started, and the next line then throws; the assertion also
        // fails if the button started some other activity.
        ShadowActivity.IntentForResult handOver = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), handOver.intent.getComponent().getClassName());
        return handOver;
    }

    /** FacebookActivity's answer when the user agrees: the SDK's login result carrying a token for the user. */
    private static void agree(Activity main, ShadowActivity.IntentForResult handOver, String fbUid) throws Exception {
        // The "request" extra is the SDK's own login request; its getPermissions method is not
        // public, hence the reflection.
        Object request = handOver.intent.getExtras().get("request");
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Method permissions = requestType.getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        Collection<?> asked = (Collection<?>) permissions.invoke(request);
        // The app must ask for all five read permissions listed here.
        assertTrue(asked.containsAll(List.of("public_profile", "user_friends", "email", "user_birthday", "user_location")));

        // The token grants only public_profile and email, a subset of what was asked; the nulls
        // leave its other optional fields unset.
        AccessToken token = new AccessToken("token-" + fbUid, FacebookSdk.getApplicationId(), fbUid, List.of("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        createTokenResult.setAccessible(true);
        Field resultKey = Class.forName("com.facebook.login.LoginFragment").getDeclaredField("RESULT_KEY");
        resultKey.setAccessible(true);
        // The result is the SDK's own Result object, stored under LoginFragment's RESULT_KEY,
        // which is where the SDK reads FacebookActivity's answer.
        Intent data = new Intent().putExtra((String) resultKey.get(null), (Parcelable) createTokenResult.invoke(null, request, token));
        // The shadow matches this to the original request intent and calls the activity's
        // onActivityResult with RESULT_OK.
        shadowOf(main).receiveResult(handOver.intent, Activity.RESULT_OK, data);
        // Idling runs the login callback, and the app's Graph request is queued into held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the app's held-back Graph "me" request the answer Facebook would send, through the SDK's own parsing. */
    private void graphAnswers(JSONObject me) throws Exception {
        GraphRequestBatch batch = null;
        for (Runnable r : held) {
            Field outer;
            try {
                // Only inner-class runnables carry this$0; lambdas and other runnables lack it and
                // are skipped.
                outer = r.getClass().getDeclaredField("this$0");
            } catch (NoSuchFieldException e) {
                continue;
            }
            outer.setAccessible(true);
            // A runnable created by a GraphRequestAsyncTask reaches the task through this$0, and
            // through the task its private request batch.
            if (outer.get(r) instanceof GraphRequestAsyncTask) {
                Field requests = GraphRequestAsyncTask.class.getDeclaredField("requests");
                requests.setAccessible(true);
                GraphRequestBatch b = (GraphRequestBatch) requests.get(outer.get(r));
                // The "" default means a request without a fields parameter never matches.
                String fields = b.get(0).getParameters().getString("fields", "");
                // The batch kept is one whose first request targets "me" and asks for email; if
                // several match, the last one wins.
                if ("me".equals(b.get(0).getGraphPath()) && fields.contains("email")) {
                    batch = b;
                }
            }
        }
        if (batch == null) {
            throw new AssertionError("the app made no Graph me request");
        }
        byte[] body = me.toString().getBytes(StandardCharsets.UTF_8);
        // Constructing the connection opens nothing; the overrides return status 200 and the JSON
        // body, and connect and disconnect do nothing.
        HttpURLConnection answer = new HttpURLConnection(new URL("https://graph.facebook.com/v2.4/me")) {
            @Override public int getResponseCode() { return 200; }
            @Override public InputStream getInputStream() { return new ByteArrayInputStream(body); }
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
        };
        // The SDK reads this connection as a real response, parses it and runs the batch's
        // callbacks; idling then runs the main-thread work they post.
        GraphRequest.executeConnectionAndWait(answer, batch);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject me(String id, String name, String email, String city) throws Exception {
        JSONObject me = new JSONObject().put("id", id).put("name", name).put("gender", "female")
                .put("location", new JSONObject().put("id", "1").put("name", city));
        // A null email leaves the key out, so the answer carries no e-mail address.
        return email == null ? me : me.put("email", email);
    }

    private static String newFacebookEmail() {
        // nanoTime makes the address differ between calls and between runs, so repeated runs do
        // not reuse one account.
        return "fb" + System.nanoTime() + "@example.com";
    }

    @Test
    public void facebookLoginSignsInThroughTheBackend() throws Exception {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        String email = newFacebookEmail();
        agree(main, tapFacebook(main), "fb-1001");
        graphAnswers(me("fb-1001", "Asha Kaur", email, "Chandigarh, India"));

        waitUntil("home", () -> showing(main, Home.class));
        assertEquals("Successfully logged in", lastToast());
        SharedPreferences login = AppController.LoginPreferences;
        assertTrue(login.getBoolean("loginCheck", false));
        assertEquals(email, login.getString("username", ""));
        // The stored first name is the first word of the Graph name, "Asha Kaur".
        assertEquals("Asha", login.getString("firstname", ""));
        assertTrue(login.getString("password", "").startsWith("fb-"));   // the backend's loginPassword
        assertTrue(AppController.FbPrefs.getBoolean("fbcheck", false));
    }

    @Test
    public void facebookWithoutEmailAsksForItAndACity() throws Exception {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        agree(main, tapFacebook(main), "fb-2002");
        graphAnswers(me("fb-2002", "Ravi Gill", null, "Jalandhar, Punjab"));
        assertEquals("Email ID is required", lastToast());
        waitUntil("form", () -> showing(main, FacebookForm_Fragment.class));

        View form = current(main).getView();
        Spinner cities = (Spinner) form.findViewById(R.id.select_city_fb);
        // More than two entries means more than the placeholder and the first header, so the list
        // has loaded.
        waitUntil("city list", () -> cities.getAdapter().getCount() > 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            CitiesEntry c = (CitiesEntry) cities.getAdapter().getItem(i);
            // Headers are written in brackets so the list shows where city entries and section
            // titles fall.
            names.add(c.isHeader() ? "[" + c.getHeaderTitle() + "]" : c.getCityName());
        }
        assertEquals(List.of("Select City", "[Popular Cities]", "Chandigarh", "Ludhiana", "[Others]", "Delhi", "Jalandhar", "Amritsar"), names);
        EditText email = (EditText) form.findViewById(R.id.email_fb);
        assertEquals("", email.getText().toString());
        click(form.findViewById(R.id.register_fb));
        // An empty e-mail field gives a toast whose wording ("Id") differs from the first one
        // ("ID").
        assertEquals("Email Id is required", lastToast());

        AccountSteps.selectCity(cities, "Jalandhar");
        String address = newFacebookEmail();
        type(email, address);
        click(form.findViewById(R.id.register_fb));
        // The wait is on the stored login flag, not on a screen, because this activity is
        // finishing.
        waitUntil("signed in", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        assertEquals("Successfully logged in", lastToast());
        assertEquals(address, AppController.LoginPreferences.getString("username", ""));
        assertEquals("Jalandhar", AppController.LoginPreferences.getString("td_user_city", ""));
        // The area id stored for the chosen city Jalandhar.
        assertEquals("100", AppController.LoginPreferences.getString("td_area_id", ""));

        assertTrue(main.isFinishing());   // the first login starts MainActivity afresh
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Activity again = start(restart);
        // The restarted activity is checked for a text its home shows after the city change.
        waitUntil("home of the new city", () -> showing(again, Home.class)
                && visibleTexts(current(again).getView()).toString().contains("Photo Book"));
    }

    @Test
    public void facebookWithoutGenderAsksOnTheForm() throws Exception {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        JSONObject me = me("fb-5005", "Simran Dhillon", newFacebookEmail(), "Ludhiana, Punjab");
        // Removing gender alone sends the app to the form, even though an e-mail is present.
        me.remove("gender");
        agree(main, tapFacebook(main), "fb-5005");
        graphAnswers(me);
        waitUntil("form", () -> showing(main, FacebookForm_Fragment.class));
    }

    @Test
    public void facebookFromTheRegisterForm() throws Exception {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        click(main.findViewById(R.id.register_new));
        waitUntil("register form", () -> showing(main, Register_Fragment.class));
        String email = newFacebookEmail();
        agree(main, tapFacebook(main), "fb-4004");
        graphAnswers(me("fb-4004", "Gurpreet Sandhu", email, "Ludhiana, Punjab"));

        waitUntil("home", () -> showing(main, Home.class));
        assertEquals("Successfully logged in", lastToast());
        assertEquals(email, AppController.LoginPreferences.getString("username", ""));
        assertEquals("Gurpreet", AppController.LoginPreferences.getString("firstname", ""));
        assertTrue(AppController.LoginPreferences.getBoolean("loginCheck", false));
    }

    @Test
    public void facebookCancelAndBackendErrors() throws Exception {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        // A canceled hand-over carries no data; the app answers with the "Canceled" toast.
        shadowOf(main).receiveResult(tapFacebook(main).intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Canceled", lastToast());

        agree(main, tapFacebook(main), "fb-3003");
        graphAnswers(me("fb-3003", "No Mail", "not-an-address", "Ludhiana"));
        // lastToast still holds "Canceled" until a new toast appears, so the wait is for any other
        // text.
        waitUntil("error answer", () -> !"Canceled".equals(lastToast()));
        assertEquals("An e-mail address is needed to sign in with Facebook", lastToast());
        assertNull(AccessToken.getCurrentAccessToken());   // the app logs out of Facebook again
        assertFalse(AppController.LoginPreferences.getBoolean("loginCheck", false));
        // The failed sign-in leaves the user on the login screen.
        assertTrue(showing(main, Login_Fragment.class));
    }
}
