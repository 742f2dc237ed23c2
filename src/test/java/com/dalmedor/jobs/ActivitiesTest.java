package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dalmedor.main.Login_Fragment;
import com.dalmedor.tdnew.R;
import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens, after the app is up, with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        Context app = RuntimeEnvironment.getApplication();
        // an installed app is signed; Robolectric's package record has no signature until given one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        // the Facebook activity is started by the login screen's Facebook button
        click(current(main).getView().findViewById(R.id.facebookLoginButton));
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());

        List<String> failed = new ArrayList<>();
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Intent i = new Intent().setClassName(app, a.name);
            if (a.name.equals(FacebookActivity.class.getName())) {
                i = facebook;
            }
            // the deal screen hands its texts to these three: terms, offer details, location
            i.putExtra("tnc", "<p>Valid on weekdays</p>").putExtra("description", "<p>Buffet for two</p>")
                    .putExtra("location", "<p>Sector 17</p>");
            try {
                Activity opened = start(i);
                settle();
                assertNotNull(a.name, opened.getWindow().getDecorView());
                close(opened);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                failed.add(a.name + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
        close(main);
    }
}
