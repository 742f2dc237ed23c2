package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// the catalogue it ships in data.json, and the JSON shapes the app's list screens parse.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Data {

    static final class Locality {
        String url, name, city;
        int area;
        double lat, lng;
    }

    static final class Place {
        Locality loc;
        String address;
        double lat, lng;
    }

    static final class Merchant {
        int id, menus;
        String name, about;
        boolean online;
        final List<Place> places = new ArrayList<>();
    }

    static final class Deal {
        int id, area, dtype, votes, days;
        String uri, name, cat, rating, validTo;
        double price, cost, disc;
        Merchant m;
        boolean giftWrap, trending;
        final List<String> tags = new ArrayList<>(), highlights = new ArrayList<>(), filters = new ArrayList<>();

        boolean inArea(int a) {
            return area == 0 || area == a;
        }

        String image() {
            return "deals/" + uri + ".jpg";
        }

        /** The display string the lists show: "A|B" means several places, "Across India|..." an online deal. */
        String locations() {
            if (m.online) return "Across India|Online";
            List<String> l = new ArrayList<>();
            for (Place p : m.places) l.add(p.loc.name + ", " + p.loc.city);
            return String.join("|", l);
        }
    }

    final JSONObject raw;
    final Map<String, JSONObject> categories = new LinkedHashMap<>();
    final Map<String, Locality> localities = new LinkedHashMap<>();
    final Map<Integer, Merchant> merchants = new LinkedHashMap<>();
    final Map<Integer, Deal> deals = new LinkedHashMap<>();
    final Map<String, JSONObject> dealFilters = new LinkedHashMap<>();
    final Map<Integer, JSONObject> onlineMerchants = new LinkedHashMap<>();
    final Map<Integer, JSONObject> onlineOffers = new LinkedHashMap<>();
    final Map<Integer, JSONObject> events = new LinkedHashMap<>();

    Data(Path file) throws IOException {
        raw = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        for (Object o : raw.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            categories.put(c.getString("id"), c);
        }
        for (Object o : raw.getJSONArray("localities")) {
            JSONObject j = (JSONObject) o;
            Locality l = new Locality();
            l.url = j.getString("url");
            l.name = j.getString("name");
            l.city = j.getString("city");
            l.area = j.getInt("area");
            l.lat = j.getDouble("lat");
            l.lng = j.getDouble("lng");
            localities.put(l.url.toLowerCase(Locale.ROOT), l);
        }
        for (Object o : raw.getJSONArray("merchants")) {
            JSONObject j = (JSONObject) o;
            Merchant m = new Merchant();
            m.id = j.getInt("id");
            m.name = j.getString("name");
            m.about = j.getString("about");
            m.menus = j.getInt("menus");
            m.online = j.optBoolean("online");
            for (Object p : j.getJSONArray("places")) {
                JSONArray a = (JSONArray) p;
                Place pl = new Place();
                pl.loc = localities.get(a.getString(0).toLowerCase(Locale.ROOT));
                pl.address = a.getString(1);
                // Each outlet sits a little away from its locality's centre.
                pl.lat = pl.loc.lat + ((m.id % 7) - 3) * 0.002;
                pl.lng = pl.loc.lng + ((m.id % 5) - 2) * 0.002;
                m.places.add(pl);
            }
            merchants.put(m.id, m);
        }
        for (Object o : raw.getJSONArray("deals")) {
            JSONObject j = (JSONObject) o;
            Deal d = new Deal();
            d.id = j.getInt("id");
            d.uri = j.getString("uri");
            d.name = j.getString("name");
            d.m = merchants.get(j.getInt("m"));
            d.cat = j.getString("cat");
            d.area = j.getInt("area");
            d.price = j.getDouble("price");
            d.cost = j.getDouble("cost");
            d.disc = j.getDouble("disc");
            d.dtype = j.getInt("dt");
            d.rating = j.getString("rating");
            d.votes = j.getInt("votes");
            d.validTo = j.optString("validTo", "");
            d.days = j.optInt("days", 30);
            d.giftWrap = j.optBoolean("giftWrap");
            d.trending = j.optBoolean("trending");
            for (Object t : j.getJSONArray("tags")) d.tags.add((String) t);
            for (Object t : j.getJSONArray("hl")) d.highlights.add((String) t);
            for (Object t : j.getJSONArray("f")) d.filters.add((String) t);
            d.filters.add(discountFilterId(d.dtype));
            deals.put(d.id, d);
        }
        JSONArray types = raw.getJSONArray("discountTypes");
        for (int i = 0; i < types.length(); i++) {
            dealFilters.put(discountFilterId(i), new JSONObject().put("id", discountFilterId(i))
                    .put("name", types.getString(i)).put("group", "Discount Type"));
        }
        for (Object o : raw.getJSONArray("dealFilters")) {
            JSONObject f = (JSONObject) o;
            dealFilters.put(f.getString("id"), f);
        }
        for (Object o : raw.getJSONArray("onlineMerchants")) {
            JSONObject j = (JSONObject) o;
            onlineMerchants.put(j.getInt("id"), j);
        }
        for (Object o : raw.getJSONArray("onlineOffers")) {
            JSONObject j = (JSONObject) o;
            onlineOffers.put(j.getInt("id"), j);
        }
        for (Object o : raw.getJSONArray("events")) {
            JSONObject j = (JSONObject) o;
            events.put(j.getInt("id"), j);
        }
    }

    /** The "Discount Type" filter of a deal's discountType 0..5 has the id "9" + type. */
    static String discountFilterId(int dtype) {
        return "9" + dtype;
    }

    /** The area id the app sends as td_city; missing or odd values mean Chandigarh (1), as the app's default. */
    static int area(String tdCity) {
        try {
            return Integer.parseInt(tdCity.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** A deal by numeric id or by its URL slug (deep links send the slug). */
    Deal deal(String idOrUri) {
        try {
            Deal d = deals.get(Integer.parseInt(idOrUri.trim()));
            if (d != null) return d;
        } catch (NumberFormatException ignored) {
            // not a number: try the slug
        }
        for (Deal d : deals.values()) {
            if (d.uri.equalsIgnoreCase(idOrUri.trim())) return d;
        }
        return null;
    }

    List<Deal> dealsIn(int area) {
        List<Deal> l = new ArrayList<>();
        for (Deal d : deals.values()) {
            if (d.inArea(area)) l.add(d);
        }
        return l;
    }

    /** The city with that id or name, or null. */
    private JSONObject city(String cityIdOrName) {
        for (Object o : raw.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("cityId").equals(cityIdOrName) || c.getString("name").equalsIgnoreCase(cityIdOrName)) {
                return c;
            }
        }
        return null;
    }

    String cityName(String cityIdOrName) {
        JSONObject c = city(cityIdOrName);
        return c == null ? "" : c.getString("name");
    }

    String cityId(String cityIdOrName) {
        JSONObject c = city(cityIdOrName);
        return c == null ? "" : c.getString("cityId");
    }

    int areaOfCity(String cityId) {
        for (Object o : raw.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("cityId").equals(cityId)) return Integer.parseInt(c.getString("areaId"));
        }
        return 1;
    }

    /** Money as the app parses it: "499", or "449.10" when there are paise. */
    static String money(double v) {
        if (Math.abs(v - Math.rint(v)) < 0.005) return Long.toString(Math.round(v));
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** The deal fields every list screen reads (all strings). */
    JSONObject summary(Deal d) {
        return new JSONObject()
                .put("dealId", String.valueOf(d.id))
                .put("dealName", d.name)
                .put("dealUri", d.uri)
                .put("imageLocation", d.image())
                .put("initialPayment", money(d.price))
                .put("merchantName", d.m.name)
                .put("locations", d.locations())
                .put("rating", d.rating);
    }

    /** A category list row: the summary plus the category's name, icon and colour. */
    JSONObject indexRow(Deal d) {
        JSONObject c = categories.get(d.cat);
        return summary(d).put("cName", c.getString("name")).put("icon", c.getString("icon"))
                .put("colorCode", c.getString("color")).put("businessCategoryId", d.cat);
    }

    /** Text a keyword search looks in. */
    String searchText(Deal d) {
        return (d.name + " " + d.m.name + " " + categories.get(d.cat).getString("name") + " "
                + String.join(" ", d.tags)).toLowerCase(Locale.ROOT);
    }

    /** The deals that have at least one of the chosen filters in every filter group that has a choice. */
    List<Deal> applyFilters(List<Deal> in, List<String> filterIds, List<String> merchantIds) {
        Map<String, List<String>> byGroup = new LinkedHashMap<>();
        for (String id : filterIds) {
            for (String one : id.split(",")) {
                JSONObject f = dealFilters.get(one.trim());
                if (f != null) byGroup.computeIfAbsent(f.getString("group"), k -> new ArrayList<>()).add(one.trim());
            }
        }
        List<String> mids = new ArrayList<>();
        for (String id : merchantIds) {
            for (String one : id.split(",")) {
                if (!one.trim().isEmpty()) mids.add(one.trim());
            }
        }
        List<Deal> out = new ArrayList<>();
        for (Deal d : in) {
            boolean ok = mids.isEmpty() || mids.contains(String.valueOf(d.m.id));
            for (List<String> group : byGroup.values()) {
                boolean any = false;
                for (String id : group) any |= d.filters.contains(id);
                ok &= any;
            }
            if (ok) out.add(d);
        }
        return out;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String htmlList(List<String> items) {
        StringBuilder b = new StringBuilder("<ul>");
        for (String s : items) b.append("<li>").append(esc(s)).append("</li>");
        return b.append("</ul>").toString();
    }
}
