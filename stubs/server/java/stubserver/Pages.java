package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service):
// plain HTML pages (site home, offer pages, deal pages, printable coupon) and placeholder
// pictures: every image URL answers with a small solid-colour PNG made here, its colour
// taken from the image's path so that different images differ.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pages {
    private final Data data;
    private final Map<String, byte[]> pngs = new HashMap<>();

    Pages(Data data) {
        this.data = data;
    }

    static boolean isImagePath(String path) {
        return path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|webp)$");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + Data.esc(title) + "</title></head><body><h1>" + Data.esc(title) + "</h1>" + body + "</body></html>";
    }

    boolean handle(Req r) throws IOException {
        String a = StubServer.name(r, 0);
        if (a.isEmpty()) {
            r.html(200, page("Deals near you", dealLinks(1) + "<h2>Events</h2>" + eventLinks()));
        } else if (a.equals("page")) {
            r.html(200, page(r.seg(1).replace('-', ' '), dealLinks(1) + eventLinks()));
        } else if (a.equals("deals") && !r.seg(1).isEmpty()) {
            Data.Deal d = data.deal(r.seg(1));
            if (d == null) {
                r.html(404, page("Deal not found", "<p>This deal has expired.</p>"));
            } else {
                r.html(200, page(d.name, "<p>" + Data.esc(d.m.name) + "</p><p>Rs. " + Data.money(d.price) + "</p>"
                        + Data.htmlList(d.highlights)));
            }
        } else if (a.equals("android")) {
            r.html(200, page("Get the app", "<p>Deals, coupons and events on your phone.</p>"));
        } else if (a.equals("listdeals")) {
            StringBuilder b = new StringBuilder("<ul>");
            for (Map.Entry<String, org.json.JSONObject> c : data.categories.entrySet()) {
                b.append("<li>").append(Data.esc(c.getValue().getString("name"))).append("</li>");
            }
            r.html(200, page("All deals", b.append("</ul>").toString()));
        } else {
            return false;
        }
        return true;
    }

    private String dealLinks(int area) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Data.Deal d : data.dealsIn(area)) {
            if (d.trending) b.append("<li><a href=\"/deals/").append(d.uri).append("\">").append(Data.esc(d.name)).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private String eventLinks() {
        StringBuilder b = new StringBuilder("<ul>");
        for (org.json.JSONObject e : data.events.values()) {
            b.append("<li><a href=\"/events/browse/").append(e.getString("uri")).append("\">")
                    .append(Data.esc(e.getString("name"))).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    static String coupon(State.Order o, String couponId, State.Line l) {
        String where = "";
        if (l.deal != null) {
            StringBuilder b = new StringBuilder("<ul>");
            for (Data.Place p : l.deal.m.places) b.append("<li>").append(Data.esc(p.address + ", " + p.loc.city)).append("</li>");
            where = "<p>Redeem at:</p>" + b.append("</ul>");
        }
        String validity = l.deal == null ? "" : l.deal.validTo.isEmpty()
                ? "<p>Valid for " + l.deal.days + " days from " + o.created.substring(0, 10) + "</p>"
                : "<p>Valid till " + l.deal.validTo + "</p>";
        return page("Coupon " + couponId, "<p><b>" + Data.esc(l.merchant) + "</b></p><p>" + Data.esc(l.name) + "</p>"
                + "<p>Coupon code: <b id=\"coupon\">" + Data.esc(couponId) + "</b></p><p>Order " + o.id + " for "
                + Data.esc(o.customerName) + ", paid Rs. " + Data.money(l.price) + "</p>" + validity + where);
    }

    void notFound(Req r) throws IOException {
        if (r.method.equals("POST") || r.seg(0).toLowerCase(Locale.ROOT).matches("dealapi|api|offers|onlinecoupons|events")) {
            r.send(404, "application/json; charset=utf-8", "{\"TDerror\":\"Unknown request\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            r.html(404, page("Page not found", "<p>There is nothing here.</p>"));
        }
    }

    void image(Req r) throws IOException {
        // The same picture is asked for under /, /small/, /medium/, /mobile/ and /images/: one colour for all.
        String key = r.rawPath.toLowerCase(Locale.ROOT).replaceFirst("^/+((images|small|medium|mobile)/+)*", "");
        byte[] png = pngs.computeIfAbsent(key, k -> {
            int h = k.hashCode();
            int rgb = ((64 + (h & 0x7f)) << 16) | ((64 + ((h >> 8) & 0x7f)) << 8) | (64 + ((h >> 16) & 0x7f));
            return png(120, 80, rgb);
        });
        r.send(200, "image/png", png);
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);   // no filter
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = body.length;
        out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
