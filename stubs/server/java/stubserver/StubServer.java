package stubserver;

// Stand-in backend for the app (a replacement for its real service, not that service).
// One process answers every host name the app uses, over https (443) and http (80), the same
// way on each; the Host header only tells which host was asked.
//
// Usage: java -cp classes:json.jar stubserver.StubServer KEYSTORE.p12 DATA.json
// System properties: stub.httpsPort (443), stub.httpPort (80), stub.bind (127.0.0.1),
// stub.keystorePassword (changeit).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class StubServer {
    private final State state;
    private final Catalogue catalogue;
    private final Account account;
    private final Shop shop;
    private final Online online;
    private final Pages pages;

    StubServer(Data data) {
        state = new State(data);
        catalogue = new Catalogue(data);
        account = new Account(state);
        shop = new Shop(state);
        online = new Online(state);
        pages = new Pages(data);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer KEYSTORE.p12 DATA.json");
            System.exit(2);
        }
        String bind = System.getProperty("stub.bind", "127.0.0.1");
        int httpsPort = Integer.getInteger("stub.httpsPort", 443);
        int httpPort = Integer.getInteger("stub.httpPort", 80);
        char[] pass = System.getProperty("stub.keystorePassword", "changeit").toCharArray();

        StubServer stub = new StubServer(new Data(Paths.get(args[1])));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https;
        HttpServer http;
        try {
            https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
            http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
        } catch (IOException e) {
            System.out.println("stub server: cannot bind " + bind + " ports " + httpsPort + "/" + httpPort + ": " + e);
            System.exit(1);
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", stub::handle);
        http.createContext("/", stub::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        http.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        http.start();
        System.out.println("stub server: listening on " + bind + ":" + httpsPort + " (https) and " + bind + ":" + httpPort + " (http)");
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String q = ex.getRequestURI().getRawQuery();
            System.out.println(r.method + " " + r.host + " " + r.rawPath + (q == null ? "" : "?" + q)
                    + (r.form.isEmpty() ? "" : " " + r.form.keySet()));
            synchronized (state) {
                route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String a = r.seg(0).toLowerCase(Locale.ROOT);
        if (r.host.startsWith("cdn.") || a.equals("images") || Pages.isImagePath(r.rawPath)) {
            pages.image(r);
        } else if (!(catalogue.handle(r) || account.handle(r) || shop.handle(r) || online.handle(r) || pages.handle(r))) {
            pages.notFound(r);
        }
    }

    /** Segment name of the route: lower-case segment i. */
    static String name(Req r, int i) {
        return r.seg(i).toLowerCase(Locale.ROOT);
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
