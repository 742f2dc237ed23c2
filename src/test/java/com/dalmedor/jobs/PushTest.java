/*
 * Robolectric tests for push messages, where the tests play the host's part: they hand c2dm
 * intents to GCMBroadcastReceiver, run the GCMIntentService it starts, and send the notification's
 * PendingIntent themselves. deliver is the shared entry point. push builds on it to return the
 * single notification made, and tap turns that notification into the activity intent the host
 * would start. The tests check the notification's text and flags, the routing of a tap by message
 * type, a tap that starts the app when it is not running, and registration and unregistration
 * reaching the server.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dalmedor.main.Act_NetworkListView_Fragment;
import com.dalmedor.main.BrowseBy_ListView_Fragment;
import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.EventDetails_Fragment;
import com.dalmedor.main.EventsListView_Fragment;
import com.dalmedor.main.GCMBroadcastReceiver;
import com.dalmedor.main.GCMIntentService;
import com.dalmedor.main.Home;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.Notification_Webview_Fragment;
import com.dalmedor.main.OnlineCoupons_Fragment;
import com.dalmedor.main.Search_ListView_Fragment;
import com.dalmedor.tdnew.R;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages that the host hands to GCMBroadcastReceiver, their notification, and where opening it leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application serves as the receiver's context, and its shadow records the services and
     * activities that are started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host delivers a c2dm intent to the receiver, which starts GCMIntentService; the host then runs it. */
    private void deliver(Intent c2dm) {
        c2dm.addCategory(app.getPackageName());
        new GCMBroadcastReceiver().onReceive(app, c2dm);
        // The receiver only starts the service. The test checks that the service is
        // GCMIntentService and then runs it itself through startCommand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
    }

    /** Delivers a push message and returns the notification it made. */
    private Notification push(String message, String link, String type) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means the count of one awaited below can only be this message's
        // notification.
        nm.cancelAll();
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("td_gcm_msg", message).putExtra("td_link", link).putExtra("td_type", type));
        waitUntil("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** The user taps the notification: the host starts the intent of its PendingIntent. */
    private Intent tap(Notification n) {
        try {
            // send throws a checked exception when the PendingIntent is cancelled; the exception
            // is rethrown as an AssertionError so the test fails.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The intent started by the PendingIntent is read back from the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushMakesANotificationThatOpensItsScreen() {
        // The controller is kept so that later taps can be handed to the same running activity
        // with newIntent.
        ActivityController<? extends Activity> c = launchKept(launcherIntent());
        Activity main = c.get();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));

        Notification n = push("Buffets at half price", "buffet", "3");
        assertEquals("Buffets at half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Dealbox", n.tickerText.toString());
        // FLAG_AUTO_CANCEL makes a tap dismiss the notification.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = tap(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on top receive the tap as a new
        // intent instead of being started again.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        c.newIntent(open);   // MainActivity is on top: the host hands it the intent
        waitUntil("search results", () -> showing(main, Search_ListView_Fragment.class)
                && visibleTexts(current(main).getView()).toString().contains("Buffet"));
        // The tap fills MainActivity's static utm fields: a fixed source and medium, and the
        // pushed link as the campaign.
        assertEquals("Push Notification", MainActivity.utm_source_value);
        assertEquals("GCM", MainActivity.utm_medium_value);
        assertEquals("buffet", MainActivity.utm_campaign_value);
        AccountSteps.leave(c);
    }

    @Test
    public void openingANotificationRoutesByType() {
        ActivityController<? extends Activity> c = launchKept(launcherIntent());
        Activity main = c.get();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        // Each row gives the message type, the link, the screen expected and a text that must
        // appear on it. Some links pair a slug or name with a number using '|'.
        Object[][] cases = {
                {"1", "spice-route-lunch-buffet|1001", CategoryDetail_Fragment.class, "Unlimited Lunch Buffet at Spice Route"},
                {"4", "spa", BrowseBy_ListView_Fragment.class, "Aura Wellness Spa"},
                {"5", "Food & Drinks|1", Act_NetworkListView_Fragment.class, "Unlimited Lunch Buffet at Spice Route"},
                {"6", "", OnlineCoupons_Fragment.class, "Fashion Hub"},
                {"9", "", EventsListView_Fragment.class, "Stand-up Comedy Evening"},
                {"10", "bhangra-workshop-ludhiana", EventDetails_Fragment.class, "Bhangra"},
        };
        // All cases run in turn on the same activity, each tap arriving through newIntent.
        for (Object[] k : cases) {
            c.newIntent(tap(push("message " + k[0], (String) k[1], (String) k[0])));
            Class<?> screen = (Class<?>) k[2];
            waitUntil("type " + k[0] + " opens " + screen.getSimpleName(), () -> showing(main, screen)
                    && visibleTexts(current(main).getView()).toString().contains((String) k[3]));
        }
        // Type 11 loads the link in an in-app web view, while type 12 hands the link to another
        // app as ACTION_VIEW, recorded on the activity's shadow.
        c.newIntent(tap(push("Our events", "https://www.dealsite.example/events", "11")));
        waitUntil("web page", () -> showing(main, Notification_Webview_Fragment.class));
        WebView web = (WebView) current(main).getView().findViewById(R.id.webview_custom);
        assertEquals("https://www.dealsite.example/events", shadowOf(web).getLastLoadedUrl());

        c.newIntent(tap(push("Visit us", "https://www.offers.example/sale", "12")));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://www.offers.example/sale"), outside.getData());

        // A type with no route of its own, such as "2", falls back to Home.
        c.newIntent(tap(push("Hello", "anything", "2")));
        waitUntil("home for any other type", () -> showing(main, Home.class));
        AccountSteps.leave(c);
    }

    @Test
    public void aNotificationOpensTheAppWhenItIsNotRunning() {
        // No activity is running yet, so startKept starts the app from the tapped intent itself.
        Intent open = tap(push("Lunch for two", "punjab-grill-house-lunch-buffet|1101", "1"));
        ActivityController<? extends Activity> c = startKept(open);
        waitUntil("the deal", () -> showing(c.get(), CategoryDetail_Fragment.class)
                && visibleTexts(current(c.get()).getView()).contains("Lunch Buffet at Punjab Grill House"));
        AccountSteps.leave(c);
    }

    @Test
    public void registrationIdReachesTheServer() {
        launch();
        // A registration id both reaches the server and is stored on the device. An "unregistered"
        // reply undoes both, leaving the stored id empty.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        waitUntil("registered on the server", () -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals("reg-42", GCMRegistrar.getRegistrationId(app));

        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "YOUR_GCM_SENDER_ID"));
        waitUntil("unregistered on the server", () -> !GCMRegistrar.isRegisteredOnServer(app));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }
}
