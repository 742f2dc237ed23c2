package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// the catalogue calls: app version, top searches, cities, categories, deal of the day and
// banners, category lists with their filters, deal details, trending, search, browse, near me.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {
    private final Data data;

    Catalogue(Data data) {
        this.data = data;
    }

    boolean handle(Req r) throws IOException {
        String a = StubServer.name(r, 0), b = StubServer.name(r, 1);
        int area = Data.area(r.p("td_city"));
        if (a.equals("static_data") && b.equals("top_search.json")) {
            JSONArray l = new JSONArray();
            for (Object k : data.raw.getJSONArray("topSearches")) l.put(new JSONObject().put("keyword", k));
            r.json(new JSONObject().put("topSearch", l));
        } else if (a.equals("dealapi")) {
            switch (b) {
                case "androidversion":
                    r.json(new JSONObject().put("updateAvailable", String.valueOf(data.raw.getInt("appVersion"))));
                    break;
                case "getcategories":
                    // ".../getCategories/KEY//<area>": the area is the last segment.
                    String last = r.all.get(r.all.size() - 1);
                    categories(r, last.matches("\\d+") ? Integer.parseInt(last) : area);
                    break;
                case "dealoftheday":
                    dealOfTheDay(r, area);
                    break;
                case "index":
                    index(r, area);
                    break;
                case "getdealfilters":
                    dealFilters(r, area, r.at("getdealfilters", 1));
                    break;
                case "getmerchantdealsfilter":
                    merchantFilters(r, area, r.at("getmerchantdealsfilter", 1));
                    break;
                case "dealdetails":
                    dealDetails(r, r.at("dealdetails", 2));
                    break;
                case "dealsnearme":
                    nearMe(r);
                    break;
                default:
                    return false;
            }
        } else if (a.equals("offers")) {
            switch (b) {
                case "getallcity":
                    r.json(data.raw.getJSONArray("cities"));
                    break;
                case "getsidebanners":
                    JSONArray side = banners("side", area);
                    int limit = StubServer.num(r.at("getSideBanners", 1), 5);
                    JSONArray cut = new JSONArray();
                    for (int i = 0; i < side.length() && i < limit; i++) cut.put(side.get(i));
                    r.json(new JSONObject().put("sideBanners", cut).put("webViewBanners", banners("webview", area)));
                    break;
                case "gettrendingoffers":
                    JSONArray t = new JSONArray();
                    for (Data.Deal d : data.dealsIn(area)) {
                        if (d.trending) t.put(data.summary(d));
                    }
                    r.json(new JSONObject().put("deals", t));
                    break;
                case "getsearchoffer":
                    search(r, area);
                    break;
                case "getbrowseoffers":
                    browse(r, area);
                    break;
                default:
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private void categories(Req r, int area) throws IOException {
        JSONArray l = new JSONArray();
        for (JSONObject c : data.categories.values()) {
            int cnt = 0;
            for (Data.Deal d : data.dealsIn(area)) {
                if (d.cat.equals(c.getString("id"))) cnt++;
            }
            if (cnt > 0) {
                l.put(new JSONObject().put("businessCategoryId", c.getString("id")).put("categoryName", c.getString("name"))
                        .put("icon", c.getString("icon")).put("colorCode", c.getString("color")).put("cnt", String.valueOf(cnt)));
            }
        }
        r.json(new JSONObject().put("CategoryList", l));
    }

    private JSONArray banners(String place, int area) {
        JSONArray l = new JSONArray();
        for (Object o : data.raw.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("place").equals(place) && b.getJSONArray("areas").toList().contains(area)) {
                JSONObject out = new JSONObject().put("location", b.getString("location"));
                if (b.has("type")) {
                    out.put("heading", b.getString("heading")).put("type", b.getString("type")).put("link", b.getString("link"));
                }
                l.put(out);
            }
        }
        return l;
    }

    private void dealOfTheDay(Req r, int area) throws IOException {
        JSONObject dod = data.raw.getJSONObject("dealOfTheDay");
        Data.Deal d = dod.has(String.valueOf(area)) ? data.deals.get(dod.getInt(String.valueOf(area))) : null;
        if (d == null) {
            for (Data.Deal x : data.dealsIn(area)) {
                if (x.trending && d == null) d = x;
            }
        }
        JSONArray success = new JSONArray();
        if (d != null) success.put(data.summary(d));
        JSONArray images = new JSONArray();
        for (Object o : banners("background", area)) {
            images.put(new JSONObject().put("imageLocation", ((JSONObject) o).getString("location")));
        }
        r.json(new JSONObject().put("TDsuccess", success).put("banners", banners("dod", area)).put("images", images));
    }

    /** The filter ids a filtered list posts: td_selectAllDiscountType[i], the nameless [i] and a comma list. */
    private static List<String> postedFilters(Req r) {
        List<String> ids = new ArrayList<>(r.arr("td_selectAllDiscountType"));
        ids.addAll(r.arr(""));
        if (r.form.containsKey("td_selectAllDiscountType")) ids.add(r.form.get("td_selectAllDiscountType"));
        return ids;
    }

    private List<Data.Deal> inCategory(int area, String cat) {
        List<Data.Deal> l = new ArrayList<>();
        for (Data.Deal d : data.dealsIn(area)) {
            if (d.cat.equals(cat)) l.add(d);
        }
        return l;
    }

    private void index(Req r, int area) throws IOException {
        int size = StubServer.num(r.at("index", 2), 10), page = StubServer.num(r.at("index", 3), 1);
        String cat = r.at("index", 4);
        List<Data.Deal> all = data.applyFilters(inCategory(area, cat), postedFilters(r), r.arr("td_selectMerchant"));
        JSONArray rows = new JSONArray();
        for (Data.Deal d : page(all, page, size)) rows.put(data.indexRow(d));
        int next = page * size < all.size() ? page + 1 : 0;
        r.json(new JSONObject().put("nextPage", String.valueOf(next)).put("totalDeals", String.valueOf(all.size()))
                .put("category", cat).put("TDdata", rows));
    }

    private void dealFilters(Req r, int area, String cat) throws IOException {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        List<Data.Deal> deals = inCategory(area, cat);
        for (JSONObject f : data.dealFilters.values()) {
            boolean used = false;
            for (Data.Deal d : deals) used |= d.filters.contains(f.getString("id"));
            if (!used) continue;
            JSONObject g = groups.computeIfAbsent(f.getString("group"), k -> new JSONObject().put("name", k)
                    .put("filterId", new JSONArray()).put("filterName", new JSONArray()));
            g.getJSONArray("filterId").put(f.getString("id"));
            g.getJSONArray("filterName").put(f.getString("name"));
        }
        if (groups.isEmpty()) {
            r.json(JSONObject.quote(""));
        } else {
            r.json(new JSONArray(groups.values()));
        }
    }

    private void merchantFilters(Req r, int area, String cat) throws IOException {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Data.Deal d : inCategory(area, cat)) counts.merge(d.m.id, 1, Integer::sum);
        if (counts.isEmpty()) {
            r.json(JSONObject.quote(""));
            return;
        }
        JSONArray l = new JSONArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            l.put(new JSONObject().put("merchantId", String.valueOf(e.getKey()))
                    .put("merchantName", data.merchants.get(e.getKey()).name).put("cnt", String.valueOf(e.getValue())));
        }
        r.json(new JSONObject().put("merchantDeals", l));
    }

    private void dealDetails(Req r, String idOrUri) throws IOException {
        Data.Deal d = data.deal(idOrUri);
        if (d == null) {
            r.error("This deal has expired or is no longer available");
            return;
        }
        List<String> tnc = new ArrayList<>();
        for (Object o : data.raw.getJSONArray("terms")) tnc.add((String) o);
        JSONObject details = new JSONObject()
                .put("merchantName", d.m.name).put("dealName", d.name).put("dealId", String.valueOf(d.id))
                .put("dealUri", d.uri).put("imageLocation", d.image())
                .put("actualCost", Data.money(d.cost)).put("discount", Data.money(d.disc))
                .put("highlights", Data.htmlList(d.highlights)).put("tnc", Data.htmlList(tnc))
                .put("discountType", String.valueOf(d.dtype)).put("merchantProfile", "<p>" + Data.esc(d.m.about) + "</p>")
                .put("initialPayment", Data.money(d.price)).put("rating", d.rating).put("votes", String.valueOf(d.votes))
                .put("validityType", d.validTo.isEmpty() ? "2" : "1").put("validityTo", d.validTo)
                .put("no_of_days", String.valueOf(d.days)).put("businessCategoryId", d.cat);
        JSONArray location = new JSONArray();
        for (Data.Place p : d.m.places) {
            location.put(new JSONObject()
                    .put("address", d.m.online ? p.address : p.address + ", " + p.loc.city)
                    .put("sector", p.loc.url).put("sectorName", d.m.online ? "Across India" : p.loc.name)
                    .put("city", d.m.online ? "Across India" : p.loc.city)
                    .put("latitude", String.format(Locale.ROOT, "%.5f", p.lat))
                    .put("longitude", String.format(Locale.ROOT, "%.5f", p.lng)));
        }
        // Order 0 is the master image and comes first; the app skips the last element.
        JSONArray images = new JSONArray();
        for (int i = 0; i < 4; i++) {
            images.put(new JSONObject().put("imageOrder", String.valueOf(i))
                    .put("imageLocation", i == 0 ? d.image() : "deals/" + d.uri + "-" + i + ".jpg"));
        }
        JSONArray related = new JSONArray();
        for (Data.Deal x : data.deals.values()) {
            if (x.m == d.m && x != d) related.put(data.summary(x).put("address", x.locations()));
        }
        Object menus = "false";
        if (d.m.menus > 0) {
            JSONArray l = new JSONArray();
            for (int i = 1; i <= d.m.menus; i++) {
                l.put(new JSONObject().put("imageLocation", "menus/merchant-" + d.m.id + "-" + i + ".jpg"));
            }
            menus = l;
        }
        r.json(new JSONObject()
                .put("dealData", new JSONObject().put("dealDetails", details).put("location", location).put("images", images))
                .put("relatedDeals", related).put("menuCards", menus));
    }

    private boolean matches(String text, String keyword) {
        for (String w : keyword.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(w)) return false;
        }
        return true;
    }

    private void search(Req r, int area) throws IOException {
        String kw = r.at("getSearchOffer", 1);
        int page = StubServer.num(r.at("getSearchOffer", 2), 1), size = StubServer.num(r.at("getSearchOffer", 3), 10);
        List<Data.Deal> deals = new ArrayList<>();
        for (Data.Deal d : data.dealsIn(area)) {
            if (!kw.trim().isEmpty() && matches(data.searchText(d), kw)) deals.add(d);
        }
        List<String> posted = postedFilters(r);
        if (!posted.isEmpty()) deals = data.applyFilters(deals, posted, new ArrayList<>());
        List<JSONObject> all = new ArrayList<>();
        for (Data.Deal d : deals) {
            all.add(data.summary(d).put("offerDestination", "0").put("startDate", "").put("startTime", ""));
        }
        for (JSONObject e : data.events.values()) {
            String text = (e.getString("name") + " " + e.getString("type") + " " + e.getString("place")).toLowerCase(Locale.ROOT);
            if (data.areaOfCity(e.getString("cityId")) == area && !kw.trim().isEmpty() && matches(text, kw)) {
                all.add(Online.eventAsDeal(data, e));
            }
        }
        JSONArray recommended = new JSONArray();
        for (Data.Deal d : data.dealsIn(area)) {
            if (d.trending) recommended.put(data.summary(d));
        }
        r.json(new JSONObject().put("cnt", String.valueOf(all.size())).put("result", new JSONArray(page(all, page, size)))
                .put("RecommendedDeals", recommended));
    }

    private void browse(Req r, int area) throws IOException {
        String kw = r.at("getBrowseOffers", 1).trim();
        int page = StubServer.num(r.at("getBrowseOffers", 2), 1), size = StubServer.num(r.at("getBrowseOffers", 3), 10);
        List<Data.Deal> all = new ArrayList<>();
        for (Data.Deal d : data.dealsIn(area)) {
            boolean tag = false;
            for (String t : d.tags) tag |= t.equalsIgnoreCase(kw);
            String catSlug = data.categories.get(d.cat).getString("name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
            if (tag || catSlug.equalsIgnoreCase(kw)) all.add(d);
        }
        JSONArray l = new JSONArray();
        for (Data.Deal d : page(all, page, size)) l.put(data.summary(d));
        r.json(new JSONObject().put("deals", l));
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private void nearMe(Req r) throws IOException {
        Data.Locality here = data.localities.get(r.p("sector").toLowerCase(Locale.ROOT));
        double lat, lng;
        if (here != null) {
            lat = here.lat;
            lng = here.lng;
        } else {
            try {
                lat = Double.parseDouble(r.p("latitude"));
                lng = Double.parseDouble(r.p("longitude"));
            } catch (NumberFormatException e) {
                lat = 0;
                lng = 0;
            }
            for (Data.Locality l : data.localities.values()) {
                if (here == null || km(lat, lng, l.lat, l.lng) < km(lat, lng, here.lat, here.lng)) here = l;
            }
        }
        JSONArray sectors = new JSONArray();
        for (Data.Locality l : data.localities.values()) {
            sectors.put(new JSONObject().put("loc_url", l.url).put("sectorName", l.name).put("city", l.city));
        }
        List<Object[]> near = new ArrayList<>();
        for (Data.Deal d : data.deals.values()) {
            if (d.m.online) continue;
            double best = Double.MAX_VALUE;
            for (Data.Place p : d.m.places) best = Math.min(best, km(lat, lng, p.lat, p.lng));
            if (best <= 15) near.add(new Object[] {best, d});
        }
        near.sort(Comparator.comparingDouble(x -> (Double) x[0]));
        JSONArray rows = new JSONArray();
        for (Object[] x : page(near, StubServer.num(r.p("pageNo"), 1), 10)) {
            Data.Deal d = (Data.Deal) x[1];
            rows.put(new JSONObject().put("dealId", String.valueOf(d.id)).put("dealName", d.name).put("dealUri", d.uri)
                    .put("imageLocation", d.image()).put("initialPayment", Data.money(d.price)).put("merchantName", d.m.name)
                    .put("distance", String.format(Locale.ROOT, "%.1f km", (Double) x[0])));
        }
        r.json(new JSONObject().put("getAllSectors", sectors).put("deals", new JSONObject()
                .put("total", String.valueOf(near.size()))
                .put("current_location", new JSONObject().put("loc_url", here.url))
                .put("success", rows)));
    }
}
