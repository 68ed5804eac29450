/*
 * Backend stand-in (stubs/backend): stands in for every server the app calls (customer accounts
 * and loyalty cards on gateway.example, shopping lists on ldc-prd.example, stores, leaflets on
 * catalog.example, the app back office on boom-prd.example, personal offers on www.offers.example
 * and www.bons.example, the loyalty terms on www.store.example, Google geocoding and directions,
 * and the image hosts). One JDK HttpServer with in-memory state answers them all, behind
 * listeners on 127.0.0.1:80 and 127.0.0.1:443 (see Front). The app reaches it through the JVM
 * settings -Djdk.net.hosts.file=stubs/hosts (every host name -> 127.0.0.1) and
 * -Djavax.net.ssl.trustStore=<the truststore made with keytool at build time>.
 *
 * Start it with main() (it runs until killed) or, in tests, Backend.start() (idempotent),
 * Backend.reset() between tests, Backend.stop(). System properties: backend.keystore and
 * backend.keystore.password (default target/backend/keystore.p12, "backend"), backend.assets
 * (default src/main/assets), backend.httpPort and backend.httpsPort (default 80 and 443).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts one loopback HttpServer on a free port, with two Front listeners on the HTTP and HTTPS
 * ports that forward to it, and builds the World and a fresh State before either listener starts.
 * If either listener fails to bind, start() tears down what it has already started and rethrows.
 * Every exchange goes through dispatch. dispatch wraps the exchange in Http and routes on path
 * prefixes or substrings to a new handler over the current State. It answers 404 when no handler
 * answers and 500 on an exception, then logs "line -> status" and closes the exchange. reset swaps
 * in a new State, and activate changes it while holding its lock.
 */
public final class Backend {

    private static HttpServer server;
    private static ExecutorService executor;
    private static Front http;
    private static Front https;
    private static World world;
    private static volatile State state;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private Backend() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: listening on 127.0.0.1:" + port("backend.httpPort", 80) + " (http) and 127.0.0.1:"
                + port("backend.httpsPort", 443) + " (https), assets " + World.assetsDir());
        Thread.currentThread().join();
    }

    /** Starts the servers with the start world; does nothing when they already run. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        world = new World(World.assetsDir());
        state = new State(world);
        requests.clear();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 64);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        s.setExecutor(executor);
        s.start();
        int target = s.getAddress().getPort();
        try {
            http = new Front(Front.bind(new ServerSocket(), port("backend.httpPort", 80)), target, "http");
            https = new Front(Front.bind(sslContext().getServerSocketFactory().createServerSocket(),
                    port("backend.httpsPort", 443)), target, "https");
        } catch (IOException | RuntimeException e) {
            if (http != null) {
                http.close();
            }
            s.stop(0);
            executor.shutdownNow();
            http = null;
            throw e;
        }
        http.start("backend-http");
        https.start("backend-https");
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        http.close();
        https.close();
        server.stop(0);
        executor.shutdownNow();
        server = null;
        http = null;
        https = null;
    }

    /** While true no server can be reached, as from a phone without network: connections drop unanswered. */
    public static volatile boolean offline;

    /** Back to the start world (accounts, cards, lists, ...) and an empty request log. */
    public static synchronized void reset() {
        offline = false;
        if (world != null) {
            state = new State(world);
        }
        requests.clear();
    }

    /** What the servers remember; tests may read it or change it (e.g. state().ad = true). */
    public static State state() {
        return state;
    }

    public static World world() {
        return world;
    }

    /** Every request answered since start or reset: "METHOD host/path?query -> status". */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Activates an account as its e-mail link would; false when there is no such account. */
    public static boolean activate(String email) {
        State s = state;
        synchronized (s) {
            State.Account a = s.accountByEmail(email);
            if (a == null) {
                return false;
            }
            a.active = true;
            a.activationToken = null;
            return true;
        }
    }

    private static int port(String property, int fallback) {
        return Integer.parseInt(System.getProperty(property, String.valueOf(fallback)));
    }

    private static SSLContext sslContext() throws IOException {
        String file = System.getProperty("backend.keystore", "target/backend/keystore.p12");
        char[] password = System.getProperty("backend.keystore.password", "backend").toCharArray();
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw new IOException("backend: cannot read the keystore " + file + " (made by keytool at build time)", e);
        } catch (Exception e) {
            throw new IOException("backend: bad keystore " + file, e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Http h = null;
        try {
            h = new Http(exchange);
            route(h, state);
            if (!h.answered()) {
                h.json(404, Rc.error("erreur.ressource.inconnue", "Ressource inconnue"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (h != null && !h.answered()) {
                h.json(500, Rc.error("erreur.interne.technique", "Erreur interne: " + e));
            }
        } finally {
            if (h != null) {
                requests.add(h.line() + " -> " + h.status());
            }
            exchange.close();
        }
    }

    private static void route(Http h, State s) throws IOException {
        String p = h.path;
        int at;
        if (p.startsWith("/ldc-ws/rest/")) {
            new Ldc(s).handle(h, p.substring("/ldc-ws/rest/".length()));
        } else if ((at = p.indexOf("/ReferentielClient")) >= 0) {
            new Rc(s).account(h, p.substring(at + "/ReferentielClient".length()));
        } else if ((at = p.indexOf("/ReferentielMetaService/card/v1")) >= 0) {
            new Rc(s).card(h, p.substring(at + "/ReferentielMetaService/card/v1".length()));
        } else if ((at = p.indexOf("/PdvFrontalWeb")) >= 0) {
            new Pdv(s.world).handle(h, p.substring(at + "/PdvFrontalWeb".length()));
        } else if (p.startsWith("/services/") && p.indexOf('/', "/services/".length()) > 0) {
            new Catalog(s.world).handle(h, p.substring(p.indexOf('/', "/services/".length())));
        } else if (p.startsWith("/boom-ws/rest/mfsc/")) {
            new Boom(s).handle(h, p.substring("/boom-ws/rest/mfsc".length()));
        } else if (p.startsWith("/api/offers/")) {
            new Catalina(s).offers(h, p.substring("/api/offers".length()));
        } else if (p.equals("/api/categories")) {
            new Catalina(s).categories(h);
        } else if (p.equals("/home.getCguData.do")) {
            new Rc(s).cgu(h);
        } else if (p.startsWith("/contents/") && p.endsWith(".html")) {
            h.text(200, "text/html; charset=utf-8", "<html><body><h1>Le programme de fidélité</h1><p>Cumulez des "
                    + "avantages à chaque passage en caisse avec votre carte.</p></body></html>");
        } else if (p.equals("/maps/api/geocode/json")) {
            new Google(s.world).geocode(h);
        } else if (p.equals("/maps/api/directions/json")) {
            new Google(s.world).directions(h);
        } else if (Images.isImage(h)) {
            Images.serve(h);
        }
    }
}
