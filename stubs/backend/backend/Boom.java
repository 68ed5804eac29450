/*
 * Backend stand-in (stubs/backend): the app back office (boom-prd.example/boom-ws/rest/mfsc):
 * the version check (204 while the app's version is the latest), the start-up ad (204 when
 * there is none), the home slider image and the push registration.
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Locale;

/**
 * Answers GET requests only. It sends the version check, the ad and home image flags, and the push
 * registration, reading or changing State while holding its lock. Versions are compared number by
 * number, with non-digits stripped and missing parts taken as 0. For example, "2.10" against "2.9"
 * compares 10 with 9, so no update is offered.
 */
final class Boom {

    private static final String IMG = "https://boom-prd.example/img/";

    private final State s;

    Boom(State s) {
        this.s = s;
    }

    /** path: what follows "/boom-ws/rest/mfsc". */
    void handle(Http h, String path) throws IOException {
        if (!h.method.equals("GET")) {
            h.empty(405);
            return;
        }
        String[] parts = path.replaceFirst("^/", "").split("/");
        if (parts[0].equals("version") && parts.length == 3) {
            version(h, parts[2]);
        } else if (path.equals("/pub/android")) {
            synchronized (s) {
                if (s.ad) {
                    h.json(200, Json.obj("pubAndroid", Json.list(image(1, "ad"))));
                } else {
                    h.empty(204);
                }
            }
        } else if (path.equals("/home/android")) {
            synchronized (s) {
                if (s.homeImage) {
                    h.json(200, Json.obj("homeAndroid", Json.list(image(1, "home"))));
                } else {
                    h.empty(204);
                }
            }
        } else if (parts[0].equals("push") && parts.length == 3 && !parts[2].isEmpty()) {
            synchronized (s) {
                if (!s.pushIds.contains(parts[2])) {
                    s.pushIds.add(parts[2]);
                }
            }
            h.empty(204);
        } else {
            h.json(404, Rc.fidError("404", "Ressource inconnue"));
        }
    }

    /** 204 when the app's version is not older than the latest one; else the update to offer. */
    private void version(Http h, String appVersion) throws IOException {
        String latest;
        boolean mandatory;
        synchronized (s) {
            latest = s.latestAppVersion;
            mandatory = s.updateMandatory;
        }
        if (compare(appVersion, latest) >= 0) {
            h.empty(204);
            return;
        }
        h.json(200, Json.obj("lastVersionApp", latest,
                "urlAppStore", "https://play.google.com/store/apps/details?id=com.zalrofen.moninter",
                "messageApp", "Une nouvelle version " + latest + " de l'application est disponible.",
                "webServices", "", "versionApp", appVersion, "statutApp", mandatory ? 0L : 1L));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** HomeImage / Ad: valid from yesterday to a week ahead, one URL per screen density. */
    private static Map<String, Object> image(int id, String kind) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        String start = f.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 8);
        String end = f.format(c.getTime());
        String base = IMG + kind + "/" + id + "/";
        return Json.obj("id", (long) id, "start_date", start, "end_date", end, "medium", base + "medium.png",
                "high", base + "high.png", "xhigh", base + "xhigh.png", "xxhigh", base + "xxhigh.png");
    }
}
