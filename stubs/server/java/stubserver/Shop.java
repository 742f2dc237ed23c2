package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// cart, promo codes, delivery details, the shop's own checkout pages, cash on delivery,
// e-wallet, net banking (the gateway itself is not rebuilt), orders and printable coupons.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class Shop {
    private static final List<String> DELIVERY_CITIES = Arrays.asList("chandigarh", "panchkula", "mohali", "zirakpur");
    private final State state;
    private final Data data;

    Shop(State state) {
        this.state = state;
        this.data = state.data;
    }

    boolean handle(Req r) throws IOException {
        String a = StubServer.name(r, 0), b = StubServer.name(r, 1);
        String ab = a + "/" + b;
        switch (ab) {
            case "dealapi/my_cart": cart(r); break;
            case "dealapi/applypromo": promo(r); break;
            case "offers/getdeliveryaddress": getDelivery(r); break;
            case "offers/savedeliveryaddress": saveDelivery(r); break;
            case "dealapi/cod": cashOnDelivery(r); break;
            case "dealapi/ewallet": eWallet(r); break;
            case "dealapi/getewalletbalance": balance(r); break;
            case "dealapi/getcoupondetails": couponDetails(r); break;
            case "dealapi/addressgetter":
            case "api/addressgetter": addresses(r); break;
            case "dealapi/my_orders": myOrders(r); break;
            case "dealengine/print_coupon": printCoupon(r); break;
            case "payment/process": checkoutPage(r); break;
            case "payment/confirm": confirm(r); break;
            case "payment/summary": summary(r); break;
            case "ebs/pay": ebsPay(r); break;
            case "epay/process": ebsPage(r); break;
            case "ebs/ebsresponse": ebsResponse(r); break;
            default: return false;
        }
        return true;
    }

    // ---- cart -------------------------------------------------------------------------------

    private JSONObject cartJson(State.Cart c) {
        double discount = state.discount(c);
        JSONArray list = new JSONArray();
        for (State.Line l : c.lines) {
            list.put(new JSONObject().put("merchantName", l.merchant).put("dealName", l.name)
                    .put("giftWrap", l.giftWrap ? "1" : "").put("initialPayment", Data.money(l.price))
                    .put("discount_amount", "0").put("imageLocation", l.image).put("dealId", l.itemId())
                    .put("qty", String.valueOf(l.qty)));
        }
        return new JSONObject().put("total_items", String.valueOf(c.items())).put("order_id", c.orderId)
                .put("total_cost", Data.money(c.subtotal() - discount)).put("discount_amount", Data.money(discount))
                .put("promo_code", c.promo).put("order_list", list);
    }

    /** A cart line for a deal, an event ticket, or an event (its first ticket); null if unknown. */
    private State.Line newLine(String id) {
        State.Line l = new State.Line();
        Data.Deal d = data.deal(id);
        if (d != null) {
            l.deal = d;
            l.name = d.name;
            l.merchant = d.m.name;
            l.image = d.image();
            l.price = d.price;
            l.giftWrap = d.giftWrap;
            return l;
        }
        for (JSONObject e : data.events.values()) {
            for (Object o : e.getJSONArray("tickets")) {
                JSONArray t = (JSONArray) o;
                if (String.valueOf(t.getInt(0)).equals(id) || String.valueOf(e.getInt("id")).equals(id)) {
                    l.ticketId = t.getInt(0);
                    l.name = t.getString(1) + " ticket";
                    l.merchant = e.getString("name");
                    l.image = "events/" + e.getString("uri") + ".jpg";
                    l.price = t.getDouble(2);
                    return l;
                }
            }
        }
        return null;
    }

    /** Applies /my_cart/{id}/{qty}/add|update (qty 0 with update removes); null or an error message. */
    private String change(State.Cart c, String id, String qtyText, String action) {
        if (!action.equals("add") && !action.equals("update")) return "Unknown cart action";
        int qty = StubServer.num(qtyText, -1);
        if (qty < 0 || (qty == 0 && action.equals("add"))) return "Please choose a valid quantity";
        State.Line fresh = newLine(id);
        if (fresh == null) return "This deal is no longer available";
        State.Line line = null;
        for (State.Line l : c.lines) {
            if (l.itemId().equals(fresh.itemId())) line = l;
        }
        if (line == null) {
            if (qty == 0) return null;
            line = fresh;
            c.lines.add(line);
        }
        if (action.equals("add")) {
            line.qty += qty;
        } else if (qty == 0) {
            c.lines.remove(line);
        } else {
            line.qty = qty;
        }
        c.promo = "";   // the app shows the promo field again after any change
        return null;
    }

    private void cart(Req r) throws IOException {
        String action = r.at("my_cart", 3).toLowerCase(Locale.ROOT);
        State.User u = state.auth(r, State.SALT);
        if (u == null) {
            if (!action.isEmpty()) {
                r.error("Please log in to use the cart");
            } else {
                // No TDerror here: the cart screen answers a TDerror by reloading itself.
                r.json(new JSONObject().put("total_items", "0").put("order_id", "0").put("total_cost", "0")
                        .put("discount_amount", "0").put("order_list", new JSONArray())
                        .put("order_data_error", "no_items").put("message", "Please log in to see your cart"));
            }
            return;
        }
        State.Cart c = state.cart(u);
        if (!action.isEmpty()) {
            String err = change(c, r.at("my_cart", 1), r.at("my_cart", 2), action);
            if (err != null) {
                r.error(err);
                return;
            }
        }
        r.json(cartJson(c));
    }

    private void promo(Req r) throws IOException {
        State.User u = state.auth(r, State.PROMO_SALT);
        String code = r.p("promo_code").trim().toUpperCase(Locale.ROOT);
        if (u == null) {
            r.error("Please log in again");
        } else if (state.cart(u).lines.isEmpty()) {
            r.error("Your cart is empty");
        } else if (!data.raw.getJSONObject("promoCodes").has(code)) {
            r.error("Invalid promo code");
        } else {
            State.Cart c = state.cart(u);
            c.promo = code;
            r.json(new JSONObject().put("promo_code_success", code + "|" + c.orderId + "|" + Data.money(state.discount(c))));
        }
    }

    // ---- delivery details and saved receivers -----------------------------------------------

    private boolean knownOrder(String orderId) {
        if (state.orders.containsKey(orderId)) return true;
        for (State.User u : state.usersByEmail.values()) {
            if (u.cart != null && u.cart.orderId.equals(orderId)) return true;
        }
        return false;
    }

    private void getDelivery(Req r) throws IOException {
        JSONObject d = state.deliveries.get(r.p("orderId"));
        JSONArray l = new JSONArray();
        if (d != null) l.put(d);
        r.json(l);
    }

    private void saveDelivery(Req r) throws IOException {
        String orderId = r.p("orderId"), city = r.p("deliveryCity").trim();
        // receiver name and mobile belong to the gift part of the form (the app asks for them only then)
        boolean gift = r.p("sendAsGiftCheck").equals("1");
        String msg = null;
        if (!knownOrder(orderId)) msg = "Unknown order";
        else if (gift && r.p("userName").trim().isEmpty()) msg = "Please enter the receiver's name";
        else if (r.p("address").trim().isEmpty()) msg = "Please enter the delivery address";
        else if (gift && !r.p("mobile").trim().matches("\\d{10}")) msg = "Please enter a valid 10-digit mobile number";
        else if (!DELIVERY_CITIES.contains(city.toLowerCase(Locale.ROOT))) msg = "We deliver in Chandigarh, Panchkula, Mohali and Zirakpur";
        if (msg != null) {
            r.json(new JSONObject().put("status", "0").put("msg", msg));
            return;
        }
        state.deliveries.put(orderId, new JSONObject().put("name", r.p("userName").trim()).put("address", r.p("address").trim())
                .put("mobile", r.p("mobile").trim()).put("city", city).put("deliveryTime", r.p("deliveryTime"))
                .put("senderName", gift ? r.p("senderName") : "").put("message", gift ? r.p("userMessage") : "")
                .put("sendAsGift", gift ? "1" : "0"));
        r.json(new JSONObject().put("status", "1").put("msg", "Delivery details saved"));
    }

    private static void remember(State.User u, JSONObject receiver) {
        String tail = receiver.getString("name") + "|" + receiver.optString("address") + "|" + receiver.getString("city")
                + "|" + receiver.getString("mobile");
        for (String s : u.addresses) {
            if (s.endsWith("|" + tail)) return;
        }
        u.addresses.add((u.addresses.size() + 1) + "|" + tail);
    }

    private void addresses(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        if (u == null) r.error("Please log in again");
        else if (u.addresses.isEmpty()) r.error("No saved address");
        else r.json(new JSONArray(u.addresses));
    }

    // ---- cash on delivery, e-wallet --------------------------------------------------------

    /** Checks the receiver fields; null or an error message. */
    private static String receiverError(String name, String mobile, String city) {
        if (name.trim().isEmpty()) return "Please enter the receiver's name";
        if (!mobile.trim().matches("\\d{10}")) return "Please enter a valid 10-digit mobile number";
        if (!DELIVERY_CITIES.contains(city.trim().toLowerCase(Locale.ROOT))) return "Please choose a delivery city";
        return null;
    }

    private void cashOnDelivery(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        String err = receiverError(r.p("rname"), r.p("rmobile"), r.p("rcity"));
        if (u == null) err = "Please log in again";
        else if (state.cart(u).lines.isEmpty()) err = "Your cart is empty";
        else if (err == null && r.p("radd").trim().length() < 5) err = "Please enter the delivery address";
        if (err != null) {
            r.error(err);
            return;
        }
        JSONObject receiver = new JSONObject().put("name", r.p("rname").trim()).put("mobile", r.p("rmobile").trim())
                .put("address", r.p("radd").trim()).put("city", r.p("rcity").trim());
        State.Order o = state.placeOrder(u, "", receiver);
        remember(u, receiver);
        r.json(new JSONObject().put("TDsuccess", "Order placed|" + o.id));
    }

    private void eWallet(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        String err = receiverError(r.p("ewallet_rname"), r.p("ewallet_rmobile"), r.p("ewallet_rcity"));
        if (u == null) err = "Please log in again";
        else if (state.cart(u).lines.isEmpty()) err = "Your cart is empty";
        else if (err == null) {
            State.Cart c = state.cart(u);
            if (c.subtotal() - state.discount(c) > u.wallet + 0.001) err = "Insufficient balance in your e-wallet";
        }
        if (err != null) {
            r.error(err);
            return;
        }
        JSONObject receiver = new JSONObject().put("name", r.p("ewallet_rname").trim())
                .put("mobile", r.p("ewallet_rmobile").trim()).put("address", "").put("city", r.p("ewallet_rcity").trim());
        State.Order o = state.placeOrder(u, "E-Wallet", receiver);
        u.wallet -= o.total;
        remember(u, receiver);
        r.json(new JSONObject().put("TDsuccess", "Order placed|" + o.id));
    }

    private void balance(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        if (u == null) r.error("Please log in again");
        else r.json(new JSONObject().put("TDsuccess", new JSONArray().put(Data.money(u.wallet))));
    }

    // ---- orders and coupons ----------------------------------------------------------------

    private void myOrders(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        if (u == null) {
            r.error("Please log in again");
            return;
        }
        List<State.Order> mine = new ArrayList<>();
        for (State.Order o : state.orders.values()) {
            if (o.userId.equals(u.id)) mine.add(0, o);
        }
        JSONArray rows = new JSONArray();
        for (State.Order o : mine) {
            // One row per coupon, so total_items is the number of rows of the order.
            for (Object[] c : o.coupons) {
                State.Line l = (State.Line) c[1];
                rows.put(new JSONObject().put("order_id", o.id).put("total_items", String.valueOf(o.coupons.size()))
                        .put("customer_name", o.customerName).put("updated_at", o.created)
                        .put("total_cost", Data.money(o.total)).put("source", o.source).put("delivery_status", "0")
                        .put("initialAdvance", Data.money(l.price)).put("dealName", l.name)
                        .put("merchantName", l.merchant).put("couponId", c[0]));
            }
        }
        r.json(new JSONObject().put("orders", rows));
    }

    /** getcoupondetails/{Base64 of "usr|password|order_id|order_type"} (raw in the path, newlines and all). */
    private void couponDetails(Req r) throws IOException {
        String token = r.rawPath.substring(r.rawPath.toLowerCase(Locale.ROOT).indexOf("getcoupondetails/") + "getcoupondetails/".length());
        String[] p;
        try {
            p = new String(Base64.getMimeDecoder().decode(Req.decode(token, false).trim()), StandardCharsets.UTF_8).split("\\|", -1);
        } catch (IllegalArgumentException e) {
            p = new String[0];
        }
        State.User u = p.length >= 4 ? state.user(p[0]) : null;
        String password = p.length >= 4 ? String.join("|", Arrays.copyOfRange(p, 1, p.length - 2)) : "";
        State.Order o = p.length >= 4 ? state.orders.get(p[p.length - 2]) : null;
        if (u == null || !u.password.equals(password) || o == null || !o.userId.equals(u.id)) {
            r.error("Order not found");
            return;
        }
        JSONArray l = new JSONArray();
        for (State.Line line : o.lines) {
            l.put(new JSONObject().put("dealName", line.name).put("merchantName", line.merchant)
                    .put("qty", String.valueOf(line.qty)).put("initialAdvance", Data.money(line.price * line.qty)));
        }
        r.json(new JSONObject().put("TDsuccess", l));
    }

    private void printCoupon(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        String couponId = r.p("couponId");
        if (u != null) {
            for (State.Order o : state.orders.values()) {
                if (!o.userId.equals(u.id)) continue;
                for (Object[] c : o.coupons) {
                    if (c[0].equals(couponId)) {
                        r.html(200, Pages.coupon(o, couponId, (State.Line) c[1]));
                        return;
                    }
                }
            }
        }
        r.html(404, Pages.page("Coupon not found", "<p>No coupon " + Data.esc(couponId) + " for this account.</p>"));
    }

    // ---- the shop's own checkout pages (opened in the app's payment WebView) ------------------

    private static String table(List<State.Line> lines, double discount, double total) {
        StringBuilder b = new StringBuilder("<table border=\"1\" cellpadding=\"6\"><tr><th>Item</th><th>Qty</th><th>Price</th><th>Amount</th></tr>");
        for (State.Line l : lines) {
            b.append("<tr><td>").append(Data.esc(l.merchant)).append(": ").append(Data.esc(l.name)).append("</td><td>")
                    .append(l.qty).append("</td><td>Rs. ").append(Data.money(l.price)).append("</td><td>Rs. ")
                    .append(Data.money(l.price * l.qty)).append("</td></tr>");
        }
        if (discount > 0) b.append("<tr><td colspan=\"3\">Promo discount</td><td>- Rs. ").append(Data.money(discount)).append("</td></tr>");
        return b.append("<tr><th colspan=\"3\">Total</th><th id=\"total\">Rs. ").append(Data.money(total)).append("</th></tr></table>").toString();
    }

    private void checkoutPage(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        if (u == null) {
            r.html(200, Pages.page("Checkout", "<p class=\"error\">We could not verify your account. Please log in again.</p>"));
            return;
        }
        State.Cart c = state.cart(u);
        if (c.lines.isEmpty()) {
            r.html(200, Pages.page("Checkout", "<p>Your cart is empty.</p>"));
            return;
        }
        double discount = state.discount(c);
        StringBuilder b = new StringBuilder("<p>Order " + c.orderId + " for " + Data.esc(u.email) + "</p>");
        b.append(table(c.lines, discount, c.subtotal() - discount));
        JSONObject d = state.deliveries.get(c.orderId);
        if (d != null) {
            b.append("<p>Deliver to ").append(Data.esc(d.getString("name"))).append(", ").append(Data.esc(d.getString("address")))
                    .append(", ").append(Data.esc(d.getString("city"))).append("</p>");
        }
        b.append("<form method=\"post\" action=\"/payment/confirm\">")
                .append("<input type=\"hidden\" name=\"usr\" value=\"").append(Data.esc(r.p("usr"))).append("\">")
                .append("<input type=\"hidden\" name=\"hash_key\" value=\"").append(Data.esc(r.p("hash_key"))).append("\">")
                .append("<input type=\"hidden\" name=\"order_id\" value=\"").append(c.orderId).append("\">")
                .append("<button type=\"submit\" id=\"confirm\">Confirm and pay Rs. ").append(Data.money(c.subtotal() - discount))
                .append("</button></form>");
        r.html(200, Pages.page("Checkout", b.toString()));
    }

    private void confirm(Req r) throws IOException {
        State.User u = state.auth(r, State.SALT);
        String orderId = r.p("order_id");
        State.Order done = state.orders.get(orderId);
        if (u != null && done != null && done.userId.equals(u.id)) {
            r.redirect("/payment/summary?order_id=" + orderId);   // confirmed already
        } else if (u == null || !state.cart(u).orderId.equals(orderId) || state.cart(u).lines.isEmpty()) {
            r.html(200, Pages.page("Checkout", "<p class=\"error\">This order can no longer be confirmed.</p>"));
        } else {
            State.Order o = state.placeOrder(u, "Online Payment", null);
            r.redirect("/payment/summary?order_id=" + o.id);
        }
    }

    /**
     * The end page. The app reads its HTML through a JS bridge and looks, after two Jsoup passes,
     * for a script whose data is "secure"; the escaped, hidden text below holds that marker.
     */
    private void summary(Req r) throws IOException {
        State.Order o = state.orders.get(r.p("order_id"));
        if (o == null) {
            r.html(200, Pages.page("Payment summary", "<p class=\"error\">Order not found.</p>"));
            return;
        }
        String body = "<p id=\"status\">Payment successful</p><p>Order number <b id=\"order\">" + o.id + "</b>, "
                + Data.esc(o.created) + "</p>" + table(o.lines, o.discount, o.total)
                + "<p>Your coupons are in My Orders.</p><div style=\"display:none\">&lt;script&gt;secure&lt;/script&gt;</div>";
        r.html(200, Pages.page("Payment summary", body));
    }

    // ---- net banking (the gateway is not rebuilt: the shop's page stands in for it) ----------

    private void ebsPay(Req r) throws IOException {
        State.User u = state.auth(r, State.EBS_SALT);
        if (u == null) {
            r.error("Please log in again");
            return;
        }
        State.Cart c = state.cart(u);
        if (c.lines.isEmpty()) {
            r.error("Your cart is empty");
        } else if (r.p("name").trim().isEmpty() || !r.p("phone").trim().matches("\\d{10}")) {
            r.error("Please enter your name and a 10-digit mobile number");
        } else {
            String ref = state.newPaymentRef(), amount = Data.money(c.subtotal() - state.discount(c));
            String hash = State.md5(ref + "|" + amount + "|" + r.p("account_id"));
            state.payments.put(ref, new String[] {u.email, amount, hash, ""});
            r.json(new JSONObject().put("TDsuccess", ref + "|" + amount + "|" + hash));
        }
    }

    private void ebsPage(Req r) throws IOException {
        String ref = r.p("reference_no");
        String[] p = state.payments.get(ref);
        if (p == null || !p[2].equals(r.p("secure_hash"))) {
            r.html(200, Pages.page("Payment", "<p class=\"error\">This payment request is not valid.</p>"));
            return;
        }
        String back = r.p("return_url").replaceFirst("^https?://[^/]+", "").replace("{DR}", ref);
        if (back.isEmpty()) back = "/ebs/ebsResponse/?DR=" + ref;
        r.html(200, Pages.page("Payment", "<p>Pay Rs. " + p[1] + " for reference " + ref + ".</p>"
                + "<p><a id=\"pay\" href=\"" + Data.esc(back) + "\">Pay now</a></p>"));
    }

    private void ebsResponse(Req r) throws IOException {
        String ref = r.p("DR");
        String[] p = state.payments.get(ref);
        State.User u = p == null ? null : state.user(p[0]);
        if (u == null) {
            r.html(200, Pages.page("Payment", "<p class=\"error\">Unknown payment.</p>"));
            return;
        }
        if (p[3].isEmpty()) {
            State.Order o = state.placeOrder(u, "Net Banking", null);
            if (o == null) {
                r.html(200, Pages.page("Payment", "<p class=\"error\">Nothing left to pay for.</p>"));
                return;
            }
            p[3] = o.id;
        }
        State.Order o = state.orders.get(p[3]);
        r.html(200, Pages.page("Payment", "<p id=\"status\">Payment successful</p><p>Order number <b>" + o.id + "</b></p>"
                + table(o.lines, o.discount, o.total)));
    }
}
