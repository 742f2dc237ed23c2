/*
 * Checks the app's side actions by tapping drawer rows or Home's floating buttons and then
 * inspecting what Robolectric records. The actions are invite friends, rate, share, Contact Us and
 * the drawer's social buttons. What the tests inspect is the next started intent, the latest
 * toast, or the views the drawer built. Each test keeps its activity in the main field, so the
 * @After method closes it even when an assertion fails. Guest and member states come from
 * launchSkipped, launchLoggedIn and loginFromDrawer, because several actions behave differently
 * for the two.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.MoreSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalmedor.AppDriver;
import com.dalmedor.data.MenuListEntry;
import com.dalmedor.main.ContactUs;
import com.dalmedor.tdnew.R;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.plus.PlusOneButton;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Invite friends, rate / update, share the app, Contact Us, and the drawer's +1 and Like. */
@RunWith(RobolectricTestRunner.class)
public class AppExtrasTest {

    /**
     * Store address that every rate entry is expected to open, for guests and members alike.
     */
    private static final String STORE = "market://details?id=com.dalmedor.tdnew";

    private Activity main;

    /**
     * Runs after every test, passed or failed, so an activity left open does not carry into the
     * next test.
     */
    @After
    public void close() {
        AppDriver.close(main);
    }

    /** A button of Home's floating menu, by its title. */
    private static FloatingActionButton fab(View root, String title) {
        // Depth-first search of the view tree. The first button whose title matches is returned,
        // and null means none was found.
        if (root instanceof FloatingActionButton && title.equals(((FloatingActionButton) root).getTitle())) {
            return (FloatingActionButton) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                FloatingActionButton f = fab(((ViewGroup) root).getChildAt(i), title);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private Intent started() {
        // Each call takes the next recorded intent off Robolectric's queue. Every call consumes
        // one, and it returns null once none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void inviteFriendsGoesNoFurtherThanFacebookAllows() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        FloatingActionButton invite = fab(current(main).getView(), "Invite Friends");
        assertNotNull(invite);
        // this device has neither the Facebook app nor Facebook's settings for the app, so the SDK's
        // own gate keeps the invite dialog from being offered: the tap shows and starts nothing
        assertFalse(AppInviteDialog.canShow());
        // Clearing the toasts first lets a count of 0 prove the tap showed none.
        ShadowToast.reset();
        click(invite);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(started());
    }

    @Test
    public void rateUsAndTheVersionRowOpenThePlayStore() {
        main = launchSkipped(1);
        drawerItem(main, "Rate Us");
        assertEquals(STORE, started().getDataString());

        // After logging in from the drawer, a member has a floating Rate Us button and an App
        // Version row as well. All of these must open the same store address.
        loginFromDrawer(main, "demo@example.com", "secret12", 2);
        click(fab(current(main).getView(), "Rate Us"));
        assertEquals(STORE, started().getDataString());
        drawerItem(main, "Rate Us");
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        drawerItem(main, "App Version: 1.0");
        assertEquals(STORE, started().getDataString());
    }

    @Test
    public void rateUsWithoutAnAppStoreSaysSo() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        // With checkActivities on, starting an activity that nothing resolves throws. This test
        // uses that to reach the app's "No app store found" path.
        shadowOf(main.getApplication()).checkActivities(true);
        drawerItem(main, "Rate Us");
        assertEquals("No app store found", lastToast());
        // Reset so the second toast is known to come from the floating button and not from the
        // drawer row.
        ShadowToast.reset();
        click(fab(current(main).getView(), "Rate Us"));
        assertEquals("No app store found", lastToast());
    }

    private String sharedText() {
        // Sharing goes through a chooser whose EXTRA_INTENT is the plain-text SEND intent that
        // holds subject and text.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Joining with '|' lets one startsWith check cover both the subject and the start of the
        // text. For example, a subject DealHub and a text starting with a newline give
        // "DealHub|\n...".
        return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareTheAppLoggedInAndOut() {
        main = launchSkipped(2);
        drawerItem(main, "Share This App");
        String out = sharedText();
        assertTrue(out, out.startsWith("DealHub|\nLet me recommend you this application"));
        assertTrue(out, out.contains("https://play.google.com/store/apps/details?id=com.dalmedor.tdnew"));

        loginFromDrawer(main, "demo@example.com", "secret12", 1);
        drawerItem(main, "Share This App");
        String in = sharedText();
        // A member's share uses a different subject and text from a guest's.
        assertTrue(in, in.startsWith("Check out this awesome app|"));
        assertTrue(in, in.contains("start saving at 300+ Restaurants, Salons & Gyms"));
        assertTrue(in, in.contains("https://www.dealsite.example/android"));
    }

    @Test
    public void contactUsLoggedInAndOut() {
        main = launchSkipped(1);
        drawerItem(main, "Contact Us");
        waitUntil("contact us", () -> showing(main, ContactUs.class));
        List<String> texts = visibleTexts(current(main).getView());
        // The first visible text must be the greeting, so the screen's text order is part of this
        // check.
        assertTrue(texts.toString(), texts.get(0).startsWith("We are glad to hear from you."));
        click(withText(current(main).getView(), "https://www.shop.example/"));
        Intent site = started();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.shop.example/", site.getDataString());

        loginFromDrawer(main, "demo@example.com", "secret12", 1);
        drawerItem(main, "Contact Us");
        waitUntil("contact us", () -> showing(main, ContactUs.class));
    }

    @Test
    public void theDrawerShowsPlusOneAndLike() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        click(main.findViewById(R.id.toggle));
        settle();
        View drawer = main.findViewById(R.id.listview_drawer_layout);
        assertTrue(drawer.findViewById(R.id.menu_plus_one_button) instanceof PlusOneButton);
        View like = drawer.findViewById(R.id.menu_fb_like);
        assertTrue(like instanceof LikeView);
        assertEquals(View.VISIBLE, like.getVisibility());
        // the "Social" row of the menu holds a +1 button too
        ListView menu = (ListView) main.findViewById(R.id.listview_drawer);
        // The entry with id -2 is taken as the Social row. The loop keeps the last match, and -1
        // means none was found.
        int social = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuListEntry) menu.getAdapter().getItem(i)).getId() == -2) {
                social = i;
            }
        }
        assertNotEquals(-1, social);
        View row = menu.getAdapter().getView(social, null, menu);
        // The adapter builds this row fresh (convertView null), so the +1 button is checked as the
        // adapter makes it, on screen or not.
        assertEquals("+1", ((PlusOneButton) row.findViewById(R.id.menu_plus_one_button)).getText().toString());
    }
}
