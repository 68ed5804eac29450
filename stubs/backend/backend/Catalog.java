/*
 * Backend stand-in (stubs/backend): the promotional leaflet server
 * (catalog.example/services/<api key>/): the leaflets of a store (catalog_shop/<store>), one
 * leaflet with its pages and zooms (catalog/<id>[/<first>/<last>]), and one article
 * (article/<id>). The leaflets run from a few days ago to a few weeks ahead; one has ended and is
 * no longer listed. Their pictures are served by Images.
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers from the fixed CATALOGS table, whose day offsets are counted from today when each
 * request is handled. A store's list keeps only the catalogs that name the store and whose last
 * day has not yet ended. When none is left, the answer is 204. Pages are a cover on page 1,
 * followed by double pages holding four articles each. An article id is the catalog id times 1000
 * plus the article's position, so 501002 is the second article of catalog 501. That article is
 * priced 9.90 down to 7.92, which gives round(100 × 1.98 / 9.90) = 20 %. A path number that does
 * not parse gives 400.
 */
final class Catalog {

    private static final String IMG = "https://catalog.example/img/";

    /** id, name, first day (from today), last day, shops, then articles: name, old price, new price. */
    private static final Object[][] CATALOGS = {
        {501, "Les bons plans de la semaine", -3, 11, new String[] {"1001", "1002", "1003", "2001", "2002"},
            new Object[][] {{"Lait demi-écrémé 6x1L", 5.40, 4.32}, {"Café moulu 4x250g", 9.90, 7.92},
                {"Lessive liquide 40 lavages", 12.50, 8.75}, {"Pommes Golden 2kg", 3.99, 2.99}}},
        {502, "Spécial fromages", -1, 20, new String[] {"1001", "1002", "1003", "2001", "2002", "3001", "3002"},
            new Object[][] {{"Camembert au lait cru 250g", 2.45, 1.96}, {"Emmental râpé 200g", 2.10, 1.68}}},
        {503, "Rentrée à petits prix", 0, 30, new String[] {"3001", "3002"},
            new Object[][] {{"Cahiers grand format x3", 4.50, 3.15}, {"Stylos bille x10", 3.20, 2.24},
                {"Classeur à levier", 2.90, 2.03}}},
        {504, "Le catalogue du mois dernier", -40, -10, new String[] {"1001", "2001", "3001"},
            new Object[][] {{"Jus d'orange 1L", 2.30, 1.84}}},
    };

    private final World world;

    Catalog(World world) {
        this.world = world;
    }

    /** path: what follows "/services/<api key>". */
    void handle(Http h, String path) throws IOException {
        String[] parts = path.replaceFirst("^/", "").split("/");
        try {
            if (!h.method.equals("GET")) {
                h.empty(405);
            } else if (parts[0].equals("catalog_shop") && parts.length == 2) {
                list(h, parts[1]);
            } else if (parts[0].equals("catalog") && (parts.length == 2 || parts.length == 4)) {
                int first = parts.length == 4 ? Integer.parseInt(parts[2]) : -1;
                int last = parts.length == 4 ? Integer.parseInt(parts[3]) : -1;
                catalog(h, Integer.parseInt(parts[1]), first, last);
            } else if (parts[0].equals("article") && parts.length == 2) {
                article(h, Long.parseLong(parts[1]));
            } else {
                h.json(404, Json.obj("response", 1L, "message", "Ressource inconnue"));
            }
        } catch (NumberFormatException e) {
            h.json(400, Json.obj("response", 1L, "message", "Identifiant invalide"));
        }
    }

    private void list(Http h, String shop) throws IOException {
        if (world.store(shop) == null) {
            h.json(404, Json.obj("response", 1L, "message", "Magasin inconnu"));
            return;
        }
        List<Object> catalogs = new ArrayList<>();
        for (Object[] c : CATALOGS) {
            if (contains((String[]) c[4], shop) && day((Integer) c[3], 23, 59, 59).after(new Date())) {
                catalogs.add(details(c, false));
            }
        }
        if (catalogs.isEmpty()) {
            h.empty(204);
        } else {
            h.json(200, Json.obj("response", 0L, "message", "", "catalogs", catalogs));
        }
    }

    private void catalog(Http h, int id, int first, int last) throws IOException {
        Object[] c = find(id);
        if (c == null) {
            h.json(404, Json.obj("response", 1L, "message", "Catalogue inconnu"));
            return;
        }
        Map<String, Object> details = details(c, true);
        if (first > -1 && last > -1) {
            List<Object> pages = new ArrayList<>();
            for (Object p : Json.array(details.get("pages"))) {
                long n = (Long) Json.object(p).get("page");
                if (n >= first && n <= last) {
                    pages.add(p);
                }
            }
            details.put("pages", pages);
        }
        h.json(200, Json.obj("response", 0L, "message", "", "catalog", details));
    }

    private void article(Http h, long id) throws IOException {
        Object[] c = find((int) (id / 1000));
        Object[][] articles = c == null ? null : (Object[][]) c[5];
        int index = (int) (id % 1000) - 1;
        if (articles == null || index < 0 || index >= articles.length) {
            h.json(404, Json.obj("response", 1L, "message", "Article inconnu"));
            return;
        }
        Object[] a = articles[index];
        double before = (Double) a[1];
        double after = (Double) a[2];
        int percent = (int) Math.round(100 * (before - after) / before);
        String name = (String) a[0];
        Map<String, Object> zone = Json.obj("wording_top", "Prix payé en caisse", "value", price(after),
                "wording_bottom", "soit " + price(before - after) + " d'économie", "color_top", "rgb(255,255,255)",
                "color_middle", "rgb(255,255,255)", "color_bottom", "rgb(255,255,255)", "backgroundcolor", "rgb(200,16,46)",
                "is_crossed", false);
        Map<String, Object> crossed = Json.obj("wording_top", "Prix habituel", "value", price(before),
                "wording_bottom", "", "color_top", "rgb(0,0,0)", "color_middle", "rgb(0,0,0)", "color_bottom", "rgb(0,0,0)",
                "backgroundcolor", "rgb(238,238,238)", "is_crossed", true);
        h.json(200, Json.obj("response", 0L, "message", "", "article", Json.obj(
                "id", id, "name", name, "libelle", name, "page_id", (long) (index / 4 + 2),
                "catalog_id", (long) (Integer) c[0], "public_id", id, "mark", "Marque repère", "slug", slug(name),
                "price_crossed", before, "final_price", after, "meca", "-" + percent + "%",
                "meca_result", price(after), "meca_x", 10L, "meca_y", 10L, "meca_cash", round(before - after),
                "meca_percent", (long) percent, "meca_text_unit", "l'unité", "meca_text_promo",
                "soit " + price(before - after) + " d'économie", "description", name + ", en promotion dans votre magasin.",
                "description2", "", "description3", "", "mentions", "Dans la limite des stocks disponibles.",
                "age", 0L, "sex", 0L, "type", 1L, "country", "France", "licence", "", "green_tax", 0.0, "media", 0L,
                "link_info_online", "", "link_video_youtube", "", "ean_classic", ean(id), "ean_promo", ean(id + 1),
                "code_mrm", "", "cug", "", "article_star", index == 0, "article_delete", false,
                "article_images", Json.list(Json.obj("src_zoom", IMG + "article/" + id + "/zoom.png",
                        "src_picto", IMG + "article/" + id + "/picto.png", "is_main", true)),
                "article_stickers", Json.list(),
                "zone_1", crossed, "zone_2", Json.obj("wording_top", "Remise immédiate", "value", "-" + percent + "%",
                        "wording_bottom", "", "color_top", "rgb(255,255,255)", "color_middle", "rgb(255,255,255)",
                        "color_bottom", "rgb(255,255,255)", "backgroundcolor", "rgb(0,90,160)", "is_crossed", false),
                "zone_3", zone)));
    }

    /** CatalogDetails; with pages: a cover, then double pages of two articles per side. */
    private static Map<String, Object> details(Object[] c, boolean withPages) {
        int id = (Integer) c[0];
        Object[][] articles = (Object[][]) c[5];
        int doublePages = (articles.length + 3) / 4;
        int totalPages = 1 + 2 * doublePages;
        String start = catalogDate(day((Integer) c[2], 0, 0, 0));
        String end = catalogDate(day((Integer) c[3], 23, 59, 59));
        List<Object> shops = new ArrayList<>();
        for (String shop : (String[]) c[4]) {
            shops.add(shop);
        }
        Map<String, Object> d = Json.obj("catalogid", (long) id, "name", c[1], "typeid", 1L, "total_pages", (long) totalPages,
                "first_page", "1", "cataloglink", "https://catalog.example/catalogue/" + id,
                "last_modified", start, "start_date", start, "end_date", end, "validity_start_date", start,
                "validity_end_date", end, "zero_couv", IMG + "catalog/" + id + "/cover.png", "shops", shops);
        if (withPages) {
            d.put("sections", Json.list(Json.obj("name", c[1], "first_page", 1L, "last_page", (long) totalPages)));
            List<Object> pages = new ArrayList<>();
            pages.add(Json.obj("page", 1L, "doublepage", Json.list(Json.obj("side", "right",
                    "background", IMG + "catalog/" + id + "/page1.png", "zooms", Json.list()))));
            for (int dp = 0; dp < doublePages; dp++) {
                List<Object> sides = new ArrayList<>();
                for (int side = 0; side < 2; side++) {
                    int page = 2 + 2 * dp + side;
                    List<Object> zooms = new ArrayList<>();
                    for (int k = 0; k < 2; k++) {
                        int index = 4 * dp + 2 * side + k;
                        if (index < articles.length) {
                            zooms.add(zoom(id, index, articles[index], k));
                        }
                    }
                    sides.add(Json.obj("side", side == 0 ? "left" : "right",
                            "background", IMG + "catalog/" + id + "/page" + page + ".png", "zooms", zooms));
                }
                pages.add(Json.obj("page", (long) (2 + dp), "doublepage", sides));
            }
            d.put("pages", pages);
        }
        return d;
    }

    private static Map<String, Object> zoom(int catalog, int index, Object[] a, int k) {
        long id = catalog * 1000L + index + 1;
        double before = (Double) a[1];
        double after = (Double) a[2];
        int percent = (int) Math.round(100 * (before - after) / before);
        return Json.obj("id", id, "x", 20L, "y", (long) (40 + 300 * k), "width", 400L, "height", 260L,
                "order", (long) (k + 1), "meca", "-" + percent + "%", "meca_x", 330L, "meca_y", (long) (50 + 300 * k),
                "meca_cash", 0L, "meca_percent", (long) percent, "price", after, "price_crossed", before,
                "info", a[0], "meca_text_unit", "l'unité", "meca_text_promo", "soit " + price(before - after) + " d'économie",
                "meca_result", price(after), "main_image", IMG + "article/" + id + "/zoom.png",
                "src_middle", IMG + "article/" + id + "/middle.png");
    }

    private static Object[] find(int id) {
        for (Object[] c : CATALOGS) {
            if ((Integer) c[0] == id) {
                return c;
            }
        }
        return null;
    }

    private static boolean contains(String[] shops, String shop) {
        for (String s : shops) {
            if (s.equals(shop.trim())) {
                return true;
            }
        }
        return false;
    }

    private static Date day(int offset, int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        return c.getTime();
    }

    private static String catalogDate(Date d) {
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.FRANCE).format(d);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String price(double v) {
        return String.format(Locale.FRANCE, "%.2f €", round(v));
    }

    private static String slug(String name) {
        return World.norm(name).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String ean(long id) {
        return String.format("3%012d", id % 1000000000000L);
    }
}
