/*
 * Backend stand-in (stubs/backend): the personal offers server (www.offers.example/api/offers):
 * the offers of the month (loaded_updated), the offers available and loaded for a card and store
 * (ltc_ordered_for_user) and loading offers on a card (load); and the offer categories
 * (www.bons.example/api/categories). The card and store arrive encrypted ("fsc", "id"); the
 * stand-in does not decrypt them and keeps the loaded offers per "fsc" value.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Builds every answer from the State.offers rows, where an offer's itm code is "7000" followed by
 * its id. ordered lists the offers not yet loaded for an fsc, then the loaded ones, then their
 * count. load adds offers to that fsc's list under the State lock. An offer already on the list is
 * reported as loaded but not added again. An unknown code fails, and so does every code once the
 * list holds CAP ids. categories counts the offers whose category id matches each row.
 */
final class Catalina {

    /** At most this many offers are loaded on one card. */
    static final int CAP = 30;

    private static final String IMG = "https://www.offers.example/img/offer/";

    /**
     * The start world's offers of the month (State.offers): id, category id, brand, amount, name,
     * headline, stores ("*" = all).
     */
    static final String[][] OFFERS = {
        {"11", "1", "Café des Monts", "1.50", "Café moulu", "1,50 € offerts sur le café moulu", "*"},
        {"12", "1", "Pâtes Bella", "0.80", "Pâtes", "0,80 € offerts sur les pâtes", "*"},
        {"13", "2", "Source Claire", "1.00", "Eau minérale", "1,00 € offert sur le pack d'eau", "*"},
        {"14", "2", "Jus du Verger", "0.60", "Jus de fruits", "0,60 € offerts sur le jus d'orange", "1001;1002;1003"},
        {"15", "3", "Douceur", "2.00", "Gel douche", "2,00 € offerts sur le gel douche", "*"},
        {"16", "3", "Blanc Net", "3.00", "Lessive", "3,00 € offerts sur la lessive", "2001;2002;3001;3002"},
    };

    /** id, name, uri. */
    private static final String[][] CATEGORIES = {
        {"1", "Épicerie", "epicerie"},
        {"2", "Boissons", "boissons"},
        {"3", "Hygiène et entretien", "hygiene-entretien"},
    };

    private final State s;

    Catalina(State s) {
        this.s = s;
    }

    /** path: what follows "/api/offers". */
    void offers(Http h, String path) throws IOException {
        if (path.equals("/loaded_updated") && h.method.equals("GET")) {
            List<Object> out = new ArrayList<>();
            for (String[] o : s.offers) {
                out.add(voucher(o));
            }
            h.json(200, out);
        } else if (path.equals("/ltc_ordered_for_user") && h.method.equals("POST")) {
            ordered(h);
        } else if (path.equals("/load") && h.method.equals("POST")) {
            load(h);
        } else {
            h.json(404, Json.obj("message", "Ressource inconnue"));
        }
    }

    /** [available ids for the store..., loaded ids..., number of loaded ids]. */
    private void ordered(Http h) throws IOException {
        Map<String, Object> body = h.jsonObject();
        String fsc = body == null ? null : Rc.str(body.get("fsc"));
        String store = body == null ? null : Rc.str(body.get("id"));
        if (Rc.isEmpty(fsc) || Rc.isEmpty(store)) {
            h.json(400, Json.obj("message", "fsc et id obligatoires"));
            return;
        }
        List<Object> out = new ArrayList<>();
        List<String> loaded;
        synchronized (s) {
            loaded = new ArrayList<>(s.loadedOffers.getOrDefault(fsc, new ArrayList<>()));
        }
        for (String[] o : s.offers) {
            if (!loaded.contains(o[0])) {
                out.add(Long.valueOf(o[0]));
            }
        }
        for (String id : loaded) {
            out.add(Long.valueOf(id));
        }
        out.add((long) loaded.size());
        h.json(200, out);
    }

    /** Loads the offers named by their itm codes ("opcos"): {"loaded","failed","message"}. */
    private void load(Http h) throws IOException {
        Map<String, Object> body = h.jsonObject();
        String fsc = body == null ? null : Rc.str(body.get("fsc"));
        List<Object> opcos = body == null ? null : Json.array(body.get("opcos"));
        if (Rc.isEmpty(fsc) || opcos == null) {
            h.json(400, Json.obj("message", "fsc et opcos obligatoires"));
            return;
        }
        List<Object> done = new ArrayList<>();
        List<Object> failed = new ArrayList<>();
        synchronized (s) {
            List<String> loaded = s.loadedOffers.computeIfAbsent(fsc, k -> new ArrayList<>());
            for (Object code : opcos) {
                String itm = Rc.str(code);
                String[] offer = byItmCode(itm);
                if (offer == null || loaded.size() >= CAP) {
                    failed.add(itm);
                } else {
                    if (!loaded.contains(offer[0])) {
                        loaded.add(offer[0]);
                    }
                    done.add(itm);
                }
            }
        }
        h.json(200, Json.obj("loaded", done, "failed", failed,
                "message", failed.isEmpty() ? "Avantages chargés sur votre carte" : "Certains avantages n'ont pas pu être chargés"));
    }

    void categories(Http h) throws IOException {
        if (!h.method.equals("GET")) {
            h.empty(405);
            return;
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            String[] c = CATEGORIES[i];
            int count = 0;
            for (String[] o : s.offers) {
                if (o[1].equals(c[0])) {
                    count++;
                }
            }
            out.add(Json.obj("id", c[0], "hidden", "0", "precedence", String.valueOf(i + 1), "uri", c[2],
                    "name", c[1], "keywords", c[2].replace('-', ' '), "h1", c[1], "count_offers", String.valueOf(count),
                    "count_pah", "0", "count_ltc", String.valueOf(count), "created", "2025-01-01 08:00:00",
                    "updated", "2025-01-01 08:00:00"));
        }
        h.json(200, out);
    }

    private String[] byItmCode(String itm) {
        for (String[] o : s.offers) {
            if (("7000" + o[0]).equals(itm)) {
                return o;
            }
        }
        return null;
    }

    /** A voucher: every key the app requires; start/end in epoch seconds, this month. */
    static Map<String, Object> voucher(String[] o) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long start = c.getTimeInMillis() / 1000;
        c.add(Calendar.MONTH, 1);
        long end = c.getTimeInMillis() / 1000 - 1;
        String id = o[0];
        return Json.obj("id", id, "delivery_id", "21" + id, "offer_type_id", "1", "precedence", id.substring(1),
                "start", start, "end", end, "dtp_code", "DTP" + id, "amount", o[3], "uri", "offre-" + id,
                "name", o[4], "headline", o[5],
                "description", o[5] + " avec votre carte de fidélité, sur la marque " + o[2] + ".",
                "text_cart", o[4] + " " + o[2], "text_code", "Code " + id, "age", "0",
                "url_more", "https://www.offers.example/offres/" + id, "image", IMG + id + ".png",
                "image_thumb", IMG + id + "_thumb.png", "is_visible_untargeted", "1", "is_geo", "*".equals(o[6]) ? "0" : "1",
                "is_carried", "0", "is_award", "0", "has_award", "0", "itm_code", "7000" + id, "cap_user", "1",
                "cap_machine", "0", "created", "2025-01-01 08:00:00", "updated", "2025-01-01 08:00:00",
                "brand_id", "3" + id, "brands", Json.list(o[2]), "categories", Json.list(o[1]),
                "prints", 0L, "prints_cap", 1L);
    }
}
