package com.dalmedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmedor.data.MenuListEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MainActivity;
import com.dalmedor.tdnew.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as its host does: the launcher intent of the manifest, the splash delay on Robolectric's clock, then
 * the activity that the splash starts. Network answers come from the backend replacement (stubs/server), which the
 * build starts before the tests; Volley delivers them on the main looper, which these helpers idle.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Waits until the backend replacement answers on 127.0.0.1:443. */
    public static void awaitServer() {
        long end = System.currentTimeMillis() + 90_000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the backend replacement is not up on 127.0.0.1:443", e);
                }
                sleep(200);
            }
        }
    }

    /** Starts the app from its launcher entry and returns the activity that follows the splash screen. */
    public static Activity launch() {
        return launch(launcherIntent());
    }

    /** Starts the splash screen with the given intent (launcher or a VIEW link) and follows it to the next screen. */
    public static Activity launch(Intent intent) {
        // a launch is a cold start: the statics that MainActivity's start reads are as a new process has them
        MainActivity.savedInst = true;
        MainActivity.FRAG_CHECK = 0;
        return launchKept(intent).get();
    }

    /** The manifest's launcher intent. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * As launch, in a process that may have run before (its statics stay), keeping the activity's controller so that
     * the host can hand it a new intent or destroy it.
     */
    public static ActivityController<? extends Activity> launchKept(Intent intent) {
        awaitServer();
        Activity splash = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("the splash screen started nothing");
        }
        return startKept(next);
    }

    /** Creates, starts and resumes the activity that the intent names, and lets its first answers arrive. */
    public static ActivityController<? extends Activity> startKept(Intent intent) {
        ActivityController<? extends Activity> controller = controller(intent);
        settle();
        return controller;
    }

    /** Creates, starts and resumes the activity that the intent names, as the host would. */
    public static Activity start(Intent intent) {
        return controller(intent).get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) {
        // this host has no Google Play services: binding to its advertising-id service fails, as on such a device
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user leaves the app: the host pauses, stops and destroys the activity, so its screens end (their
     * onDestroyView) as they do when the process goes, and the next test starts clean.
     */
    public static void close(Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.runOnMainSync(() -> {
            host.callActivityOnPause(activity);
            host.callActivityOnStop(activity);
            host.callActivityOnDestroy(activity);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending network answers and UI work run for a short while. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(25);
        }
    }

    /** The fragment shown in MainActivity's content frame. */
    public static Fragment current(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static boolean showing(Activity activity, Class<?> type) {
        Fragment f = current(activity);
        return f != null && type.isInstance(f) && f.getView() != null;
    }

    /** The texts (and hints of empty fields) of the views that are shown under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if ((s == null || s.length() == 0) && v instanceof EditText && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() == null)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The first shown view under root whose text is exactly the given one. */
    public static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View v) {
        if (v == null) {
            throw new AssertionError("no such view");
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** The text of the newest toast, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the login screen that is shown and presses its Login button; city 1 = Chandigarh, 2 = Ludhiana. */
    public static void submitLogin(Activity main, String email, String password, int city) {
        View root = current(main).getView();
        type(root.findViewById(R.id.username), email);
        type(root.findViewById(R.id.password), password);
        ((Spinner) root.findViewById(R.id.select_city_spinner)).setSelection(city);
        click(root.findViewById(R.id.dalmedorLoginButton));
    }

    /** Launches the app as a new user and logs in through the login screen, as the user does. */
    public static Activity launchLoggedIn(String email, String password, int city) {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        submitLogin(main, email, password, city);
        waitUntil("login answer", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        settle();
        return main;
    }

    /** Opens the navigation drawer with the action bar's toggle and taps the row with that title. */
    public static void drawerItem(Activity main, String title) {
        click(main.findViewById(R.id.toggle));
        ListView list = (ListView) main.findViewById(R.id.listview_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuListEntry && title.equals(((MenuListEntry) item).getTitle())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    private static int users;

    /**
     * Registers a new member on the backend replacement (as the register form does) and returns its e-mail; the
     * password is "secret12". Tests that change a member's cart, orders or profile use one of their own.
     */
    public static String newMember(String city) {
        String email = "member" + System.nanoTime() + "_" + (++users) + "@example.com";
        String body = "TDApiKey=x&regEmail=" + email + "&regPasswd=secret12&CnfregPasswd=secret12&mobile=9876543210"
                + "&giftCode=&td_user_city=" + city + "&gcmId=-1";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.deals.example/dealapi/register").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.replace("@", "%40").getBytes(StandardCharsets.UTF_8));
            String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!answer.contains("usrDetails")) {
                throw new IllegalStateException(answer);
            }
            return email;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
