package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;


import com.dalmedor.main.AppController;
import com.dalmedor.main.Home;
import com.dalmedor.tdnew.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps the local-deal tests share: what a user does on the home screen, in lists and on a deal's page. */
final class DealSteps {

    private DealSteps() {
    }

    /** Waits until the home screen has its deal of the day, its category tiles and its side banners. */
    static void awaitHome(Activity main) {
        waitUntil("home", () -> showing(main, Home.class));
        waitUntil("home dashboard", () -> shown(main, R.id.Category01) && text(main, R.id.dod_merchantName).length() > 0
                && text(main, R.id.name1).length() > 0
                && ((ViewGroup) main.findViewById(R.id.top_sub_banners)).getChildCount() > 0);
        settle();
    }

    /** The action bar's app icon: a new home screen. */
    static void goHome(Activity main) {
        click(main.findViewById(R.id.app_icon));
        awaitHome(main);
    }

    /**
     * Taps a tile or the deal of the day. While the home screen is still loading its data it answers "Please wait";
     * the user closes that, waits and taps again.
     */
    static void tapOnHome(Activity main, int id) {
        for (int i = 0; i < 3; i++) {
            ShadowDialog.reset();
            click(main.findViewById(id));
            AlertDialog wait = dialog("Please wait");
            if (wait == null) {
                return;
            }
            click(wait.getButton(AlertDialog.BUTTON_POSITIVE));
            awaitHome(main);
        }
        throw new AssertionError("the home screen kept asking to wait");
    }

    /** The dialog shown with that message, or null. */
    static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
            if (text != null && message.contentEquals(text.getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static boolean shown(Activity main, int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The list of the screen shown, by its id, once it holds at least min rows. */
    static AdapterView<?> list(Activity main, int id, int min) {
        waitUntil("a list with " + min + " rows", () -> {
            View v = current(main).getView().findViewById(id);
            return v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
                    && ((AdapterView<?>) v).getAdapter().getCount() >= min;
        });
        return (AdapterView<?>) current(main).getView().findViewById(id);
    }

    /** The texts each row of the list shows, row by row (as the adapter draws them). */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.join(" | ", texts(adapter.getView(i, null, (ViewGroup) list))));
        }
        return out;
    }

    /** Texts of the visible text views under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the first row whose texts contain the given text. */
    static void tapRow(AdapterView<?> list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    static void tapRow(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end, as a user does to see more. */
    static void scrollToEnd(AdapterView<?> list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
    }

    /** Types a keyword in the search screen's field and submits it. */
    static void search(Activity main, String keyword) {
        SearchView field = (SearchView) current(main).getView().findViewById(R.id.searchView_Parent);
        field.setQuery(keyword, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's network: connected or not. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The line to the backend goes dead: the app's requests wait on it (a proxy that answers nothing) until drop()
     * cuts them, and then fail as on a lost connection; requests made after that fail at once.
     */
    static final class DeadLine implements AutoCloseable {
        private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        private final List<Socket> waiting = new CopyOnWriteArrayList<>();
        private final ProxySelector before = ProxySelector.getDefault();

        DeadLine() throws IOException {
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        waiting.add(proxy.accept());
                    }
                } catch (IOException closed) {
                    // drop() closed the line
                }
            });
            accept.setDaemon(true);
            accept.start();
            ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) proxy.getLocalSocketAddress()));
        }

        /** Waits until a request is on the line, then cuts the line. */
        void drop() throws IOException {
            waitUntil("a request on the dead line", () -> !waiting.isEmpty());
            cut();
        }

        private void cut() throws IOException {
            proxy.close();
            for (Socket s : waiting) {
                s.close();
            }
        }

        /** The line works again. */
        @Override
        public void close() throws IOException {
            cut();
            ProxySelector.setDefault(before);
        }
    }

    /** The member's cart as the backend keeps it: deal id to quantity. */
    static Map<String, Integer> cartOf(String email, String password) {
        String body = "usr=" + enc(email) + "&hash_key=" + AppController.md5Java(email + password + "YOUR_API_KEY")
                + "&device_field=native_app";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/dealapi/my_cart/").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            JSONArray lines = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("order_list");
            Map<String, Integer> out = new LinkedHashMap<>();
            for (int i = 0; i < lines.length(); i++) {
                out.put(lines.getJSONObject(i).getString("dealId"), Integer.parseInt(lines.getJSONObject(i).getString("qty")));
            }
            return out;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
