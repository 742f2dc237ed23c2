/*
 * Test steps shared by several test classes: starting the app as a visitor who skipped login,
 * logging in from the drawer, opening a Home tab's page, finding a view by its text, reading the
 * visible texts of every adapter row and recording finished network requests. The steps build on
 * the AppDriver helpers and use waitUntil on conditions, so each returns once the screen it leads
 * to is showing. Sent registers itself on two Volley queues when it is created. Call stop when
 * done, as the tests do in finally, to remove it from both queues.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dalmedor.main.Home;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.tdnew.R;


import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.main.AppController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Steps shared by the online-coupon, event and drawer tests. */
final class MoreSteps {

    /**
     * The class is never instantiated; only its static steps and the nested Sent are used.
     */
    private MoreSteps() {
    }

    /** Starts the app as a new visitor and goes past the login screen with "Skip" (city 1 or 2). */
    static Activity launchSkipped(int city) {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        // The spinner and the skip button are looked up in the login fragment's own view, which is
        // the fragment current returns.
        View root = current(main).getView();
        ((Spinner) root.findViewById(R.id.select_city_spinner)).setSelection(city);
        click(root.findViewById(R.id.skip));
        waitUntil("home", () -> showing(main, Home.class));
        return main;
    }

    /** A visitor logs in from the drawer's "Login" row. */
    static void loginFromDrawer(Activity main, String email, String password, int city) {
        drawerItem(main, "Login");
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        submitLogin(main, email, password, city);
        // The first wait shows the login answer arrived through the loginCheck preference, and the
        // second shows the app left the login screen. current may return null in between, and the
        // null check allows for that.
        waitUntil("login answer", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        waitUntil("the screen before", () -> current(main) != null && !showing(main, Login_Fragment.class));
    }

    /** Taps the Home tab whose title is given and returns that tab's page, once its view is built. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T homeTab(Activity main, String title, Class<T> type) {
        waitUntil("home", () -> showing(main, Home.class));
        // The title is matched ignoring case, so it need not follow the tab's capitalisation.
        View tab = withTextIgnoringCase(current(main).getView(), title);
        click(tab);
        settle();
        // Returns the first child fragment of Home that has the requested type and a built view.
        // Pages the pager has not created a view for are skipped, and an AssertionError is thrown
        // if none qualifies.
        for (Fragment f : current(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page on Home");
    }

    /**
     * Depth-first search, in child order, for the first TextView whose entire text equals the
     * given text ignoring case; returns null if none is found.
     */
    static View withTextIgnoringCase(View root, String text) {
        if (root instanceof android.widget.TextView
                && text.equalsIgnoreCase(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withTextIgnoringCase(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the list's rows (of the adapter's views, whether or not they are on screen). */
    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position,
            // so rows off screen are read as well. Each row's texts are joined with single spaces,
            // so Fashion Hub and 11 Offers give Fashion Hub 11 Offers.
            View row = list.getAdapter().getView(i, null, list);
            out.add(String.join(" ", texts(row)));
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof android.widget.TextView) {
            CharSequence s = ((android.widget.TextView) v).getText();
            // Keeps only non-blank text, trimmed, from a TextView whose own visibility is VISIBLE.
            // A visible TextView inside a hidden parent is still collected.
            if (s != null && s.toString().trim().length() > 0 && v.getVisibility() == View.VISIBLE) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    /** Records the requests the app's Volley queues finish: "METHOD url body". */
    static final class Sent implements RequestQueue.RequestFinishedListener<Object> {
        /**
         * Wrapped as synchronized because the listener can be called on a thread other than the
         * test's. has holds the list's lock while it iterates, as the synchronized wrapper
         * requires.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        Sent() {
            // Registers on both the RequestManager queue and the AppController queue, so requests
            // from either one land in the same list.
            RequestManager.getRequestQueue().addRequestFinishedListener(this);
            AppController.getInstance().getRequestQueue().addRequestFinishedListener(this);
        }

        @Override
        public void onRequestFinished(Request<Object> r) {
            // A request with no body records an empty body. If getBody throws, the exception's
            // text is recorded instead, so the line still appears.
            String body = "";
            try {
                byte[] b = r.getBody();
                body = b == null ? "" : new String(b, StandardCharsets.UTF_8);
            } catch (Exception e) {
                body = e.toString();
            }
            // Any method other than POST is written as GET. A POST to url with body a=1 is
            // recorded as POST url a=1.
            lines.add((r.getMethod() == Request.Method.POST ? "POST " : "GET ") + r.getUrl() + " " + body);
        }

        /**
         * Matches a substring of any recorded line, so the part can be a path or a fragment of a
         * body.
         */
        boolean has(String part) {
            synchronized (lines) {
                for (String l : lines) {
                    if (l.contains(part)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Removes the listener from the same two queues it was added to.
         */
        void stop() {
            RequestManager.getRequestQueue().removeRequestFinishedListener(this);
            AppController.getInstance().getRequestQueue().removeRequestFinishedListener(this);
        }
    }
}
