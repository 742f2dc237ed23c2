/*
 * Robolectric tests that change the city, once from the navigation drawer and once from the Select
 * City entry of Home's floating menu. Each check reads the toast, the stored city preferences and
 * whether the running activity is finishing. Choosing the city already in use only shows the
 * toast. Choosing the other city finishes the activity, and the next one must show that city's
 * deal of the day on Home.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalmedor.main.AppController;
import com.dalmedor.main.Home;
import com.dalmedor.tdnew.R;
import com.getbase.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing the city (Chandigarh or Ludhiana): from the drawer and from Home's button (the skip dialog: AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

    /**
     * Deal-of-the-day texts seen on Home for each city; waitForHome uses them to tell which city's
     * data has loaded.
     */
    private static final String CHANDIGARH_DEAL = "Live Grill BBQ Buffet at Barbeque Junction";
    private static final String LUDHIANA_DEAL = "Lunch Buffet at Punjab Grill House";

    private static void waitForHome(Activity main, String dealOfTheDay) {
        // Both parts must hold, so a Home fragment still showing the previous city's deal does not
        // pass.
        waitUntil("home with " + dealOfTheDay, () -> showing(main, Home.class)
                && visibleTexts(current(main).getView()).contains(dealOfTheDay));
    }

    /** After a change of city the app starts MainActivity afresh and finishes the old one. */
    private static Activity restarted(Activity main) {
        // The old activity must already be finishing; getNextStartedActivity then takes the intent
        // the shadow recorded for the new MainActivity, which is started and returned.
        assertTrue(main.isFinishing());
        return start(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void chooseTheCityFromTheDrawer() {
        // The last argument picks the city by index: 1 is Chandigarh and 2 is Ludhiana, matching
        // the td_area_id values asserted below.
        Activity main = launchLoggedIn("demo@example.com", "secret12", 1);
        waitForHome(main, CHANDIGARH_DEAL);

        // The drawer entry is found by the label of the city in use.
        drawerCity(main, "Chandigarh");
        chooseCity(1);
        assertEquals("Chandigarh Selected", lastToast());
        // Choosing the city already in use shows the toast but starts nothing.
        assertFalse(main.isFinishing());

        drawerCity(main, "Chandigarh");
        chooseCity(2);
        assertEquals("Ludhiana Selected", lastToast());
        // Both the city name and its area id are kept as strings in LoginPreferences.
        assertEquals("Ludhiana", AppController.LoginPreferences.getString("td_city", ""));
        assertEquals("2", AppController.LoginPreferences.getString("td_area_id", ""));
        Activity again = restarted(main);
        waitForHome(again, LUDHIANA_DEAL);

        // After the restart the drawer label reads Ludhiana.
        drawerCity(again, "Ludhiana");
        chooseCity(2);
        assertEquals("Ludhiana Selected", lastToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void chooseTheCityWithHomesButton() {
        Activity main = launchLoggedIn("priya@example.com", "secret34", 2);
        waitForHome(main, LUDHIANA_DEAL);
        View home = current(main).getView();
        // The menu is expanded first so that the labelled buttons under right_labels can be
        // clicked.
        click(home.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.right_labels);
        View selectCity = null;
        // The loop scans every child and keeps the last FloatingActionButton titled Select City.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View b = menu.getChildAt(i);
            if (b instanceof FloatingActionButton && "Select City".equals(((FloatingActionButton) b).getTitle())) {
                selectCity = b;
            }
        }
        click(selectCity);
        chooseCity(1);
        assertEquals("Chandigarh Selected", lastToast());
        assertEquals("1", AppController.LoginPreferences.getString("td_area_id", ""));
        waitForHome(restarted(main), CHANDIGARH_DEAL);
    }
}
