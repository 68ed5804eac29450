/*
 * Backend stand-in (stubs/backend): Google's geocoding and directions APIs
 * (maps.googleapis.com/maps/api/geocode/json and /directions/json), in Google's JSON shape.
 * Geocoding knows the towns of the stand-in's stores: an address naming one of them, or its
 * postal code or department, gives that town (several matches, several results); a position
 * gives the nearest town. Directions give a straight route between the two points with its
 * length and a driving time.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Google {

    /** Department code -> department, region. */
    private static final Map<String, String[]> DEPARTMENTS = new LinkedHashMap<>();

    static {
        DEPARTMENTS.put("35", new String[] {"Ille-et-Vilaine", "Bretagne"});
        DEPARTMENTS.put("44", new String[] {"Loire-Atlantique", "Pays de la Loire"});
        DEPARTMENTS.put("69", new String[] {"Rhône", "Auvergne-Rhône-Alpes"});
    }

    private final World world;

    Google(World world) {
        this.world = world;
    }

    void geocode(Http h) throws IOException {
        String address = h.query.get("address");
        String latlng = h.query.get("latlng");
        List<Object> results = new ArrayList<>();
        if (!Rc.isEmpty(address)) {
            // the app sends the address form-encoded: '+' stands for a space
            String original = address.replace('+', ' ');
            String text = World.norm(original);
            for (World.Town t : world.towns) {
                if ((" " + text + " ").contains(" " + World.norm(t.name) + " ")) {
                    results.add(result(t, street(original, t)));
                }
            }
            if (results.isEmpty()) {
                for (World.Town t : world.towns) {
                    String digits = text.replaceAll("\\D", "");
                    if (digits.length() >= 2 && (t.postal.startsWith(digits) || digits.startsWith(t.postal))) {
                        results.add(result(t, null));
                    }
                }
            }
        } else if (!Rc.isEmpty(latlng)) {
            double[] p = point(latlng);
            if (p == null) {
                h.json(200, Json.obj("results", Json.list(), "status", "INVALID_REQUEST",
                        "error_message", "Invalid latlng parameter"));
                return;
            }
            World.Town nearest = null;
            for (World.Town t : world.towns) {
                if (nearest == null || distance(p[0], p[1], t.lat, t.lon) < distance(p[0], p[1], nearest.lat, nearest.lon)) {
                    nearest = t;
                }
            }
            if (nearest != null) {
                results.add(result(nearest, null));
            }
        } else {
            h.json(200, Json.obj("results", Json.list(), "status", "INVALID_REQUEST",
                    "error_message", "Invalid request. Missing the 'address' or 'latlng' parameter."));
            return;
        }
        h.json(200, Json.obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
    }

    /** The address without the town's name and postal code, or null when nothing is left. */
    private static String street(String address, World.Town town) {
        List<String> words = new ArrayList<>();
        for (String w : address.trim().split("[\\s,-]+")) {
            words.add(w);
        }
        String[] name = World.norm(town.name).split(" ");
        for (int i = 0; i + name.length <= words.size(); i++) {
            boolean match = true;
            for (int k = 0; k < name.length && match; k++) {
                match = World.norm(words.get(i + k)).equals(name[k]);
            }
            if (match) {
                words.subList(i, i + name.length).clear();
                break;
            }
        }
        words.removeIf(w -> w.matches("\\d{5}") || w.isEmpty());
        return words.isEmpty() ? null : String.join(" ", words);
    }

    private static Map<String, Object> result(World.Town t, String street) {
        String[] dept = DEPARTMENTS.getOrDefault(t.dept(), new String[] {t.dept(), ""});
        List<Object> components = new ArrayList<>();
        if (street != null) {
            components.add(component(street, street, "route"));
        }
        components.add(component(t.name, t.name, "locality", "political"));
        components.add(component(dept[0], t.dept(), "administrative_area_level_2", "political"));
        components.add(component(dept[1], dept[1], "administrative_area_level_1", "political"));
        components.add(component("France", "FR", "country", "political"));
        components.add(component(t.postal, t.postal, "postal_code"));
        String formatted = (street == null ? "" : street + ", ") + t.postal + " " + t.name + ", France";
        return Json.obj("address_components", components, "formatted_address", formatted,
                "geometry", Json.obj("location", Json.obj("lat", t.lat, "lng", t.lon), "location_type", "APPROXIMATE"),
                "types", Json.list(street == null ? "locality" : "route", "political"));
    }

    private static Map<String, Object> component(String longName, String shortName, String... types) {
        return Json.obj("long_name", longName, "short_name", shortName, "types", Json.list((Object[]) types));
    }

    /** A route of a straight polyline from origin to destination, its length and driving time. */
    void directions(Http h) throws IOException {
        double[] from = point(h.query.get("origin"));
        double[] to = point(h.query.get("destination"));
        if (from == null || to == null) {
            h.json(200, Json.obj("routes", Json.list(), "status", "INVALID_REQUEST"));
            return;
        }
        int steps = 10;
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            points.add(new double[] {from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
        }
        double meters = distance(from[0], from[1], to[0], to[1]);
        long seconds = Math.round(meters / (40000.0 / 3600)); // 40 km/h on average
        Map<String, Object> leg = Json.obj(
                "distance", Json.obj("text", distanceText(meters), "value", Math.round(meters)),
                "duration", Json.obj("text", durationText(seconds), "value", seconds),
                "start_location", Json.obj("lat", from[0], "lng", from[1]),
                "end_location", Json.obj("lat", to[0], "lng", to[1]), "steps", Json.list());
        Map<String, Object> route = Json.obj(
                "bounds", Json.obj("northeast", Json.obj("lat", Math.max(from[0], to[0]), "lng", Math.max(from[1], to[1])),
                        "southwest", Json.obj("lat", Math.min(from[0], to[0]), "lng", Math.min(from[1], to[1]))),
                "legs", Json.list(leg), "overview_polyline", Json.obj("points", encode(points)),
                "summary", "Itinéraire direct", "copyrights", "Données cartographiques", "warnings", Json.list());
        h.json(200, Json.obj("routes", Json.list(route), "status", "OK"));
    }

    static String distanceText(double meters) {
        return meters < 1000 ? Math.round(meters) + " m"
                : String.format(Locale.FRANCE, "%.1f km", meters / 1000);
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return minutes < 60 ? minutes + " min" : (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    private static double[] point(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.split(",");
        if (p.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(sb, lat - lastLat);
            encodeValue(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
