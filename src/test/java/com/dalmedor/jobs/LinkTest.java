/*
 * Robolectric tests that open deep links as VIEW intents aimed at SplashScreen, then check which
 * screen each link reaches and which campaign values MainActivity keeps in its static fields. open
 * builds a browsable intent and passes it to launchKept. The controller it returns lets a test
 * read the activity and later pass it to AccountSteps.leave. campaign joins the three static utm
 * values with slashes, so one string comparison covers all three. Because the fields are static,
 * values set by one link remain for later links in the same test, and two of the tests rely on
 * that.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.Home;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** VIEW links on dealsite.example that the host hands to SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /** The host hands the VIEW link to SplashScreen (the manifest's filter for dealsite.example). */
    private static ActivityController<? extends Activity> open(String url) {
        // setClass sends the intent straight to SplashScreen without resolving it, but it still
        // carries the browsable category that a link from a browser would have.
        return launchKept(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
    }

    private static String campaign() {
        return MainActivity.utm_source_value + "/" + MainActivity.utm_medium_value + "/" + MainActivity.utm_campaign_value;
    }

    @Test
    public void dealLinkOpensTheDealAndKeepsItsCampaign() {
        // Logs in before following the link; the logged-out test below expects a link's campaign
        // not to be stored.
        launchLoggedIn("demo@example.com", "secret12", 1);
        ActivityController<? extends Activity> c = open("https://www.dealsite.example/deals/spice-route-lunch-buffet"
                + "?utm_source=news&utm_medium=email&utm_campaign=winter");
        waitUntil("the linked deal", () -> showing(c.get(), CategoryDetail_Fragment.class)
                && visibleTexts(current(c.get()).getView()).contains("Unlimited Lunch Buffet at Spice Route"));
        assertEquals("news/email/winter", campaign());
        AccountSteps.leave(c);

        // This link has no utm query, so the earlier news/email/winter values stay in place.
        ActivityController<? extends Activity> other = open("http://dealsite.example/deals/punjab-grill-house-lunch-buffet");
        waitUntil("the other deal", () -> showing(other.get(), CategoryDetail_Fragment.class)
                && visibleTexts(current(other.get()).getView()).contains("Lunch Buffet at Punjab Grill House"));
        assertEquals("news/email/winter", campaign());
        AccountSteps.leave(other);
    }

    @Test
    public void siteRootOpensHomeAndKeepsTheAdClick() {
        launchLoggedIn("demo@example.com", "secret12", 1);
        ActivityController<? extends Activity> deal = open("https://www.dealsite.example/deals/spice-route-lunch-buffet");
        waitUntil("a deal left open", () -> showing(deal.get(), CategoryDetail_Fragment.class));
        // A gclid query stores fixed source and medium values, with the gclid value as the
        // campaign. The deal opened just before is still open at this point.
        ActivityController<? extends Activity> c = open("https://www.dealsite.example/?gclid=ad-click-7");
        waitUntil("home", () -> showing(c.get(), Home.class));
        assertEquals("Google/AdWords/ad-click-7", campaign());
        AccountSteps.leave(c);
        AccountSteps.leave(deal);

        // A bare root link keeps the values that the ad click stored.
        ActivityController<? extends Activity> plain = open("https://www.dealsite.example/");
        waitUntil("home", () -> showing(plain.get(), Home.class));
        assertEquals("Google/AdWords/ad-click-7", campaign());
        AccountSteps.leave(plain);
    }

    @Test
    public void aLoggedOutUsersLinkKeepsNoCampaign() {
        ActivityController<? extends Activity> c = open("https://www.dealsite.example/deals/spice-route-lunch-buffet"
                + "?utm_source=a&utm_medium=b&utm_campaign=logged-out");
        waitUntil("the linked deal", () -> showing(c.get(), CategoryDetail_Fragment.class));
        // Only checks that this link's values were not stored; whatever the fields hold instead is
        // not pinned down.
        assertNotEquals("a/b/logged-out", campaign());
        AccountSteps.leave(c);
    }
}
