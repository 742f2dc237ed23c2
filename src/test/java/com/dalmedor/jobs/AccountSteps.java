package com.dalmedor.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalmedor.AppDriver;
import com.dalmedor.data.CitiesEntry;
import com.dalmedor.data.MenuListEntry;
import com.dalmedor.tdnew.R;

import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps of the account, city, push and link tests beyond AppDriver: leaving an activity whose controller the test
 * kept (AppDriver.launchKept), and the app's dialogs.
 */
final class AccountSteps {

    private AccountSteps() {
    }

    /** The user presses Back until the activity finishes; the host then destroys it. */
    static void leave(ActivityController<? extends Activity> c) {
        for (int i = 0; i < 10 && !c.get().isFinishing(); i++) {
            c.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog whose content holds a view with that id (the city dialogs hold R.id.select_city_list). */
    static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }

    /** The shown AlertDialog with that message. */
    static AlertDialog dialogSaying(String message) {
        AlertDialog d = DealSteps.dialog(message);
        if (d == null) {
            throw new AssertionError("no dialog says " + message);
        }
        return d;
    }

    /**
     * Opens the drawer with the action bar's toggle and taps its city row, which must carry that title. The drawer
     * names the chosen city once it has opened; the frames that would run its opening are run by computeScroll.
     */
    static void drawerCity(Activity main, String city) {
        AppDriver.click(main.findViewById(R.id.toggle));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View menu = main.findViewById(R.id.listview_drawer_layout);
        AppDriver.waitUntil("drawer open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(menu);
        });
        ListView list = (ListView) main.findViewById(R.id.listview_drawer);
        int i = row(list, city);
        if (i < 0) {
            throw new AssertionError("no city row " + city);
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuListEntry e = (MenuListEntry) list.getAdapter().getItem(i);
            if (title.equals(e.getTitle()) && (e.getId() == 9 || e.getId() == 10)) {
                return i;
            }
        }
        return -1;
    }

    /** Chooses the city of that name in a city spinner filled from the backend's list (SpinnerAdapter). */
    static void selectCity(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            CitiesEntry c = (CitiesEntry) spinner.getAdapter().getItem(i);
            if (!c.isHeader() && name.equals(c.getCityName())) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no city " + name);
    }

    /** Taps a row of the city dialog that is shown: 1 Chandigarh, 2 Ludhiana (row 0 is its banner). */
    static void chooseCity(int row) {
        ListView list = (ListView) dialogWith(R.id.select_city_list).findViewById(R.id.select_city_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
