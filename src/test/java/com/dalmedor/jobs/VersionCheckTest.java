package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.dalmedor.main.AppController;
import com.dalmedor.main.Home;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The version check that AppController makes once a day, and the star and dialog that follow from it. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    private final SharedPreferences meta = app.getSharedPreferences("DalmedorMetaData", 0);

    /**
     * The host starts the app's process again on the same storage: Application.onCreate runs anew. (Its hour comes
     * from android.text.format.Time, on Robolectric's clock: before 23h, so a start on the same day asks nothing.)
     */
    private void restartProcess() {
        app.onCreate();
        settle();
    }

    private static List<AlertDialog> updateDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "New Version Available!".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    @Test
    public void theDailyCheckShowsTheStarAndTheUpdateDialog() {
        // today's first start asked the server, which has version 1: the installed one
        Activity main = launch();
        waitUntil("version answer", () -> meta.contains(AppController.VERSION_CHECK_KEY));
        assertFalse(meta.getBoolean(AppController.VERSION_CHECK_KEY, true));
        assertEquals(View.GONE, main.findViewById(R.id.star).getVisibility());

        // an older build (version code 0) is installed: a start on the same day does not ask again
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        restartProcess();
        assertFalse(meta.getBoolean(AppController.VERSION_CHECK_KEY, true));

        // on the next day it asks again and learns of version 1
        meta.edit().putInt(AppController.DAY_VER, meta.getInt(AppController.DAY_VER, 0) - 1).commit();
        restartProcess();
        waitUntil("newer version known", () -> meta.getBoolean(AppController.VERSION_CHECK_KEY, false));

        Activity again = launchLoggedIn("demo@example.com", "secret12", 1);
        waitUntil("home", () -> showing(again, Home.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.star).getVisibility());
        List<AlertDialog> updates = updateDialogs();
        assertEquals(1, updates.size());
        AlertDialog update = updates.get(0);
        assertTrue(update.isShowing());
        click(update.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent market = shadowOf(again).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.dalmedor.tdnew"), market.getData());

        // the dialog is shown once; the star stays
        click(again.findViewById(R.id.app_icon));
        waitUntil("home", () -> showing(again, Home.class));
        assertEquals(updates, updateDialogs());
        assertFalse(update.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.star).getVisibility());
    }
}
