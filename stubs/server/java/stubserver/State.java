package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// what it keeps in memory while it runs: users, carts, orders, wallets, follows, click logs
// and push registrations. All handlers lock this object (synchronized (state)) while they use it.

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class State {
    /** Salts of the app's hash_key, per call site (md5 hex of usr + password + salt). */
    static final String SALT = "YOUR_API_KEY", PROMO_SALT = "HASH_SALT_PLACEHOLDER", EBS_SALT = "YOUR_TD_API_KEY";

    static final class User {
        String id, email, password, firstName = "", lastName = "", mobile = "", gender = "", dob = "", city = "", fbUid = "";
        double wallet;
        Cart cart;
        /** Saved receivers: "id|name|address|city|mobile". */
        final List<String> addresses = new ArrayList<>();
    }

    static final class Line {
        Data.Deal deal;          // a deal, or null for an event ticket
        int ticketId;
        String name, merchant, image;
        double price;
        int qty;
        boolean giftWrap;

        String itemId() {
            return deal != null ? String.valueOf(deal.id) : String.valueOf(ticketId);
        }
    }

    static final class Cart {
        String orderId;
        final List<Line> lines = new ArrayList<>();
        String promo = "";

        double subtotal() {
            double s = 0;
            for (Line l : lines) s += l.price * l.qty;
            return s;
        }

        int items() {
            int n = 0;
            for (Line l : lines) n += l.qty;
            return n;
        }
    }

    static final class Order {
        String id, userId, created, source, customerName;
        double subtotal, discount, total;
        final List<Line> lines = new ArrayList<>();
        /** One coupon per unit bought: {couponId, line}. */
        final List<Object[]> coupons = new ArrayList<>();
        JSONObject receiver = new JSONObject();
    }

    final Data data;
    final Map<String, User> usersByEmail = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Delivery details saved for an order id (cart or placed order). */
    final Map<String, JSONObject> deliveries = new LinkedHashMap<>();
    /** Pending net-banking payments by reference number: {user email, amount, hash, order id once paid}. */
    final Map<String, String[]> payments = new LinkedHashMap<>();
    final Map<String, JSONObject> follows = new LinkedHashMap<>();
    final List<String> clickLogs = new ArrayList<>();
    final Map<String, JSONObject> pushIds = new LinkedHashMap<>();
    private int nextUser = 600, nextOrder = 90001, nextPayment = 4001;

    State(Data data) {
        this.data = data;
        for (Object o : data.raw.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getString("TDuid");
            u.email = j.getString("email");
            u.password = j.getString("password");
            u.firstName = j.getString("firstName");
            u.lastName = j.getString("lastName");
            u.mobile = j.getString("mobile");
            u.gender = j.getString("gender");
            u.dob = j.getString("dob");
            u.city = j.getString("city");
            u.wallet = j.getDouble("wallet");
            usersByEmail.put(u.email.toLowerCase(Locale.ROOT), u);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    User user(String email) {
        User u = usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        // A WebView posts its body unencoded, so a '+' in an e-mail may arrive as a space.
        if (u == null) u = usersByEmail.get(email.trim().replace(' ', '+').toLowerCase(Locale.ROOT));
        return u;
    }

    User newUser(String email, String password) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.email = email.trim();
        u.password = password;
        usersByEmail.put(u.email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    /**
     * The user whose hash_key matches: md5(usr + password + salt) with usr exactly as the app sent it
     * (the app hashes the name the user typed). A customerId/userId/TDuid, when sent, must be that user's.
     */
    User auth(Req r, String salt) {
        String usr = r.p("usr");
        User u = user(usr);
        if (u == null) return null;
        String hash = r.p("hash_key");
        boolean ok = hash.equalsIgnoreCase(md5(usr + u.password + salt))
                || hash.equalsIgnoreCase(md5(usr.replace(' ', '+') + u.password + salt));
        String cid = !r.p("customerId").isEmpty() ? r.p("customerId") : r.p("TDuid");
        if (!cid.isEmpty() && !cid.equals(u.id)) ok = false;
        return ok ? u : null;
    }

    Cart cart(User u) {
        if (u.cart == null) {
            u.cart = new Cart();
            u.cart.orderId = String.valueOf(nextOrder++);
        }
        return u.cart;
    }

    double discount(Cart c) {
        JSONObject p = data.raw.getJSONObject("promoCodes").optJSONObject(c.promo.toUpperCase(Locale.ROOT));
        if (p == null || c.lines.isEmpty()) return 0;
        double d = p.has("percent") ? Math.round(c.subtotal() * p.getDouble("percent")) / 100.0 : p.getDouble("flat");
        return Math.min(d, c.subtotal());
    }

    /** Turns the user's cart into an order and empties the cart; null when the cart is empty. */
    Order placeOrder(User u, String source, JSONObject receiver) {
        Cart c = cart(u);
        if (c.lines.isEmpty()) return null;
        Order o = new Order();
        o.id = c.orderId;
        o.userId = u.id;
        o.created = now();
        o.source = source;
        o.subtotal = c.subtotal();
        o.discount = discount(c);
        o.total = o.subtotal - o.discount;
        o.lines.addAll(c.lines);
        JSONObject delivery = deliveries.get(o.id);
        o.receiver = receiver != null ? receiver : delivery != null ? delivery : new JSONObject();
        String name = o.receiver.optString("name", "");
        o.customerName = name.isEmpty() ? (u.firstName + " " + u.lastName).trim() : name;
        if (o.customerName.isEmpty()) o.customerName = u.email;
        int n = 1;
        for (Line l : o.lines) {
            for (int i = 0; i < l.qty; i++) o.coupons.add(new Object[] {o.id + "-" + n++, l});
        }
        orders.put(o.id, o);
        u.cart = null;
        return o;
    }

    String newPaymentRef() {
        return "EBS" + nextPayment++;
    }
}
