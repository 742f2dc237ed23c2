package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// online-coupon merchants, their offers, follows and click logs, and events with their
// ticket types and filters.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Online {
    private final State state;
    private final Data data;

    Online(State state) {
        this.state = state;
        this.data = state.data;
    }

    boolean handle(Req r) throws IOException {
        String a = StubServer.name(r, 0), b = StubServer.name(r, 1);
        switch (a + "/" + b) {
            case "onlinecoupons/getallmerchants": merchants(r); break;
            case "onlinecoupons/getallfilters": r.json(couponFilters()); break;
            case "onlinecoupons/getallmerchantcoupons": offers(r); break;
            case "onlinecoupons/addfollow": follow(r); break;
            case "onlinecoupons/getofferdetails": offerDetails(r); break;
            case "onlinecoupons/addcampaignlogs": clickLog(r); break;
            case "events/geteventlist": events(r); break;
            case "events/geteventfilters": r.json(eventFilters()); break;
            case "events/geteventdetails": eventDetails(r); break;
            case "events/browse": eventPage(r); break;
            case "visit/offer":
            case "visit/store": visit(r, b); break;
            default: return false;
        }
        return true;
    }

    // ---- online coupons ----------------------------------------------------------------------

    private List<JSONObject> offersOf(int merchantId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : data.onlineOffers.values()) {
            if (o.getInt("m") == merchantId) l.add(o);
        }
        return l;
    }

    private static String logo(JSONObject m) {
        return "coupons/" + m.getString("slug") + ".png";
    }

    private JSONObject offerJson(JSONObject o) {
        JSONObject m = data.onlineMerchants.get(o.getInt("m"));
        return new JSONObject().put("id", String.valueOf(o.getInt("id"))).put("title", o.getString("title"))
                .put("description", o.getString("desc")).put("couponCode", o.getString("code"))
                .put("trackingUrl", "https://www.offers.example/visit/offer/" + o.getInt("id"))
                .put("logo", logo(m)).put("company", m.getString("company"))
                .put("website", "https://www.offers.example/visit/store/" + m.getInt("id"))
                .put("banner", "coupons/" + m.getString("slug") + "-banner.jpg")
                .put("onlineMerchantId", String.valueOf(m.getInt("id")));
    }

    private JSONArray couponFilters() {
        JSONArray cats = new JSONArray(), stores = new JSONArray();
        for (Object o : data.raw.getJSONArray("couponCategories")) {
            JSONArray c = (JSONArray) o;
            cats.put(new JSONObject().put("company", c.getString(1)).put("id", c.getString(0)));
        }
        for (JSONObject m : data.onlineMerchants.values()) {
            stores.put(new JSONObject().put("company", m.getString("company")).put("id", String.valueOf(m.getInt("id"))));
        }
        return new JSONArray()
                .put(new JSONObject().put("filterHead", "Category").put("postParam", "category").put("filterContent", cats))
                .put(new JSONObject().put("filterHead", "Store").put("postParam", "store").put("filterContent", stores));
    }

    /** The chosen filters of a POST: postParam[i]=id. */
    private static Map<String, List<String>> chosen(Req r, String... postParams) {
        List<String> known = List.of(postParams);
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (Map.Entry<String, TreeMap<Integer, String>> e : r.indexed().entrySet()) {
            for (String v : e.getValue().values()) {
                if (known.contains(e.getKey())) m.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(v);
            }
        }
        return m;
    }

    private void merchants(Req r) throws IOException {
        Map<String, List<String>> f = chosen(r, "category", "store");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject m : data.onlineMerchants.values()) {
            if (f.containsKey("category") && !f.get("category").contains(m.getString("cat"))) continue;
            if (f.containsKey("store") && !f.get("store").contains(String.valueOf(m.getInt("id")))) continue;
            List<JSONObject> offers = offersOf(m.getInt("id"));
            all.add(new JSONObject().put("id", String.valueOf(m.getInt("id"))).put("company", m.getString("company"))
                    .put("logo", logo(m)).put("offer_title", offers.get(0).getString("title"))
                    .put("offerCnt", String.valueOf(offers.size())));
        }
        int page = StubServer.num(r.at("getAllMerchants", 1), 1), size = StubServer.num(r.at("getAllMerchants", 2), 10);
        r.json(new JSONObject().put("cnt", String.valueOf(all.size())).put("merchants", new JSONArray(Catalogue.page(all, page, size))));
    }

    private void offers(Req r) throws IOException {
        int id = StubServer.num(r.p("merchantId"), -1);
        List<JSONObject> all = offersOf(id);
        int size = Math.max(1, StubServer.num(r.p("entries"), 10)), page = StubServer.num(r.p("pageNum"), 1);
        List<JSONObject> slice = Catalogue.page(all, page, size);
        if (!data.onlineMerchants.containsKey(id)) {
            r.error("Unknown merchant");
        } else if (slice.isEmpty()) {
            r.error("No more offers");   // an empty record[] would crash the offers screen
        } else {
            JSONArray l = new JSONArray();
            for (JSONObject o : slice) l.put(offerJson(o));
            r.json(new JSONObject().put("cnt", String.valueOf(all.size())).put("record", l));
        }
    }

    private void follow(Req r) throws IOException {
        String mid = r.p("merchantId"), uid = r.p("userId");
        if (!data.onlineMerchants.containsKey(StubServer.num(mid, -1))) {
            r.json(new JSONObject().put("status", "0").put("msg", "Unknown merchant"));
            return;
        }
        state.follows.put(uid + "/" + mid, new JSONObject().put("merchantId", mid).put("userId", uid)
                .put("status", r.p("status")).put("at", State.now()));
        r.json(new JSONObject().put("status", r.p("status").equals("0") ? "0" : "1").put("msg", "Saved"));
    }

    private void offerDetails(Req r) throws IOException {
        JSONObject o = data.onlineOffers.get(StubServer.num(r.at("getofferdetails", 1), -1));
        JSONArray l = new JSONArray();
        if (o != null) l.put(offerJson(o));
        r.json(l);
    }

    private void clickLog(Req r) throws IOException {
        String cust = r.at("addcampaignlogs", 1), offer = r.at("addcampaignlogs", 2);
        boolean known = data.onlineOffers.containsKey(StubServer.num(offer, -1));
        if (known) state.clickLogs.add(State.now() + " " + cust + " " + offer);
        r.json(new JSONObject().put("status", known ? "1" : "0"));
    }

    /** The tracking and store links of offers land here: a plain page naming the store. */
    private void visit(Req r, String kind) throws IOException {
        int id = StubServer.num(r.seg(2), -1);
        JSONObject offer = kind.equals("offer") ? data.onlineOffers.get(id) : null;
        JSONObject m = offer != null ? data.onlineMerchants.get(offer.getInt("m")) : data.onlineMerchants.get(id);
        if (m == null) {
            r.html(404, Pages.page("Not found", "<p>No such store.</p>"));
            return;
        }
        if (offer != null) state.clickLogs.add(State.now() + " visit " + id);
        r.html(200, Pages.page(m.getString("company"), offer == null ? "<p>Welcome to the store.</p>"
                : "<p>" + Data.esc(offer.getString("title")) + "</p>"
                + (offer.getString("code").isEmpty() ? "" : "<p>Code: <b>" + Data.esc(offer.getString("code")) + "</b></p>")));
    }

    // ---- events ------------------------------------------------------------------------------

    static String eventImage(JSONObject e) {
        return "events/" + e.getString("uri") + ".jpg";
    }

    static double fromPrice(JSONObject e) {
        double min = Double.MAX_VALUE;
        for (Object o : e.getJSONArray("tickets")) min = Math.min(min, ((JSONArray) o).getDouble(2));
        return min;
    }

    private JSONObject eventJson(JSONObject e) {
        return new JSONObject().put("id", String.valueOf(e.getInt("id"))).put("name", e.getString("name"))
                .put("startDate", e.getString("date")).put("startTime", e.getString("time"))
                .put("location", eventImage(e)).put("type", e.getString("type"))
                .put("cityName", data.cityName(e.getString("cityId"))).put("place", e.getString("place"))
                .put("eventUrl", e.getString("uri"));
    }

    /** An event as a search row: offerDestination "3", its slug as dealUri. */
    static JSONObject eventAsDeal(Data data, JSONObject e) {
        return new JSONObject().put("dealId", String.valueOf(e.getInt("id"))).put("dealName", e.getString("name"))
                .put("dealUri", e.getString("uri")).put("imageLocation", eventImage(e))
                .put("initialPayment", Data.money(fromPrice(e))).put("merchantName", e.getString("place"))
                .put("locations", data.cityName(e.getString("cityId"))).put("offerDestination", "3")
                .put("startDate", e.getString("date")).put("startTime", e.getString("time"));
    }

    private JSONArray eventFilters() {
        Map<String, String> cities = new LinkedHashMap<>(), types = new LinkedHashMap<>();
        for (JSONObject e : data.events.values()) {
            cities.put(e.getString("cityId"), data.cityName(e.getString("cityId")));
            types.put(e.getString("type"), e.getString("type"));
        }
        JSONArray c = new JSONArray(), t = new JSONArray();
        cities.forEach((id, name) -> c.put(new JSONObject().put("id", id).put("name", name)));
        types.forEach((id, name) -> t.put(new JSONObject().put("id", id).put("name", name)));
        return new JSONArray().put(new JSONObject().put("HEAD", "City").put("POSTPARAM", "city").put("DATA", c))
                .put(new JSONObject().put("HEAD", "Category").put("POSTPARAM", "category").put("DATA", t));
    }

    private void events(Req r) throws IOException {
        Map<String, List<String>> f = chosen(r, "city", "category");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject e : data.events.values()) {
            if (f.containsKey("city") && !f.get("city").contains(e.getString("cityId"))) continue;
            if (f.containsKey("category") && !f.get("category").contains(e.getString("type"))) continue;
            all.add(eventJson(e));
        }
        all.sort((x, y) -> x.getString("startDate").compareTo(y.getString("startDate")));
        int page = StubServer.num(r.at("geteventlist", 1), 1), size = StubServer.num(r.at("geteventlist", 2), 10);
        r.json(new JSONObject().put("totalEvents", new JSONArray().put(new JSONObject().put("cnt", String.valueOf(all.size()))))
                .put("events", new JSONArray(Catalogue.page(all, page, size))));
    }

    private JSONObject event(String idOrUri) {
        for (JSONObject e : data.events.values()) {
            if (String.valueOf(e.getInt("id")).equals(idOrUri) || e.getString("uri").equalsIgnoreCase(idOrUri)) return e;
        }
        return null;
    }

    /**
     * GET /events/geteventdetails/{eventUrl or id}: the event page's data (the app's event screen
     * is our own new class, which reads this shape): the list fields plus description and price (the
     * cheapest ticket), tickets [{dealId, dealName, initialCost}] and menuCards [{imageLocation}].
     */
    private void eventDetails(Req r) throws IOException {
        JSONObject e = event(r.at("geteventdetails", 1));
        if (e == null) {
            r.error("This event is over or does not exist");
            return;
        }
        JSONArray tickets = new JSONArray();
        for (Object o : e.getJSONArray("tickets")) {
            JSONArray t = (JSONArray) o;
            tickets.put(new JSONObject().put("dealId", String.valueOf(t.getInt(0))).put("dealName", t.getString(1))
                    .put("initialCost", Data.money(t.getDouble(2))));
        }
        r.json(new JSONObject().put("eventDetails", eventJson(e).put("description", "<p>" + Data.esc(e.getString("about")) + "</p>")
                        .put("price", Data.money(fromPrice(e))))
                .put("tickets", tickets)
                .put("menuCards", new JSONArray().put(new JSONObject().put("imageLocation", "events/" + e.getString("uri") + "-card.jpg"))));
    }

    private void eventPage(Req r) throws IOException {
        JSONObject e = event(r.at("browse", 1));
        if (e == null) {
            r.html(404, Pages.page("Event not found", "<p>This event is over or does not exist.</p>"));
            return;
        }
        StringBuilder b = new StringBuilder("<img src=\"https://cdn.dealhub.example/" + eventImage(e) + "\" alt=\"\">");
        b.append("<p>").append(Data.esc(e.getString("place"))).append(", ").append(Data.esc(data.cityName(e.getString("cityId"))))
                .append("</p><p>").append(e.getString("date")).append(" ").append(e.getString("time")).append("</p><p>")
                .append(Data.esc(e.getString("about"))).append("</p><ul>");
        for (Object o : e.getJSONArray("tickets")) {
            JSONArray t = (JSONArray) o;
            b.append("<li>").append(Data.esc(t.getString(1))).append(": Rs. ").append(Data.money(t.getDouble(2))).append("</li>");
        }
        r.html(200, Pages.page(e.getString("name"), b.append("</ul>").toString()));
    }
}
