/*
 * Backend stand-in (stubs/backend): the fixed data of the stand-in servers. Stores, services and
 * the product nomenclature are read from the app's bundled assets (src/main/assets/pdv.json and
 * nomenclature.json), so the servers and the app's fallbacks hold the same data. Cards, accounts,
 * leaflets, offers and their categories are defined here, with dates relative to today.
 */
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class World {

    /** The statement separator of pdv.json, also the one the app splits on. */
    public static final String SEP = "<sep>";

    /** A store: the PDV columns of its insert statement, by column name. */
    public static final class Store {
        public final Map<String, Object> columns;

        Store(Map<String, Object> columns) {
            this.columns = columns;
        }

        public String id() {
            return str("NUM");
        }

        public String city() {
            return str("VIL");
        }

        public String postal() {
            return str("CP");
        }

        public double lat() {
            return ((Number) columns.get("LAT")).doubleValue();
        }

        public double lon() {
            return ((Number) columns.get("LON")).doubleValue();
        }

        public String str(String column) {
            Object v = columns.get(column);
            return v == null ? null : v.toString();
        }
    }

    /** A town of the store world: name, postal code, department, centre. */
    public static final class Town {
        public final String name;
        public final String postal;
        public double lat;
        public double lon;
        int stores;

        Town(String name, String postal) {
            this.name = name;
            this.postal = postal;
        }

        public String dept() {
            return postal.substring(0, 2);
        }
    }

    /** A loyalty card: number, holder and balance data. */
    public static final class Card {
        public final String num;
        public final String lastName;
        public final String firstName;
        /** Holder's birth date, "yyyy-MM-dd" as the card calls send it. */
        public final String birthDate;
        public String store;
        public String solde;
        public int visits;
        public int visitsForBonus;

        public Card(String num, String lastName, String firstName, String birthDate, String store,
                String solde, int visits, int visitsForBonus) {
            this.num = num;
            this.lastName = lastName;
            this.firstName = firstName;
            this.birthDate = birthDate;
            this.store = store;
            this.solde = solde;
            this.visits = visits;
            this.visitsForBonus = visitsForBonus;
        }
    }

    public final String pdvJson;
    public final String pdvStatements;
    public final List<Store> stores = new ArrayList<>();
    /** SERVICE rows by column name. */
    public final List<Map<String, Object>> services = new ArrayList<>();
    public final List<Town> towns = new ArrayList<>();
    /** The nomenclature tree as parsed from nomenclature.json. */
    public final List<Object> nomenclature;
    /** Article id -> [article name, shelf id, shelf name]. */
    public final Map<Long, Object[]> articles = new LinkedHashMap<>();

    World(Path assets) throws IOException {
        pdvJson = read(assets.resolve("pdv.json"));
        Map<String, Object> pdv = Json.object(Json.parse(pdvJson));
        pdvStatements = (String) pdv.get("data");
        for (String statement : pdvStatements.split(SEP)) {
            String s = statement.trim();
            if (s.toLowerCase(Locale.ROOT).startsWith("insert into pdv ")) {
                stores.add(new Store(parseInsert(s)));
            } else if (s.toLowerCase(Locale.ROOT).startsWith("insert into service ")) {
                services.add(parseInsert(s));
            }
        }
        for (Store store : stores) {
            Town town = town(store.city());
            if (town == null) {
                town = new Town(store.city(), store.postal());
                towns.add(town);
            }
            town.lat = (town.lat * town.stores + store.lat()) / (town.stores + 1);
            town.lon = (town.lon * town.stores + store.lon()) / (town.stores + 1);
            town.stores++;
        }
        nomenclature = Json.array(Json.parse(read(assets.resolve("nomenclature.json"))));
        for (Object u : nomenclature) {
            for (Object s : children(u)) {
                Map<String, Object> shelf = Json.object(s);
                for (Object f : children(s)) {
                    for (Object a : children(f)) {
                        Map<String, Object> article = Json.object(a);
                        articles.put(((Number) article.get("id")).longValue(), new Object[] {
                                article.get("libelle"), ((Number) shelf.get("id")).longValue(), shelf.get("libelle")});
                    }
                }
            }
        }
    }

    private static List<Object> children(Object category) {
        List<Object> fils = Json.array(Json.object(category).get("fils"));
        return fils == null ? new ArrayList<>() : fils;
    }

    /** The assets directory: -Dbackend.assets, else src/main/assets under the working directory. */
    static Path assetsDir() {
        String configured = System.getProperty("backend.assets");
        if (configured != null) {
            return Paths.get(configured);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("src/main/assets");
            if (Files.isRegularFile(candidate.resolve("pdv.json"))) {
                return candidate;
            }
            dir = dir.getParent();
        }
        return Paths.get("src/main/assets");
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    public Store store(String id) {
        for (Store s : stores) {
            if (s.id().equals(id)) {
                return s;
            }
        }
        return null;
    }

    public Town town(String name) {
        for (Town t : towns) {
            if (norm(t.name).equals(norm(name))) {
                return t;
            }
        }
        return null;
    }

    /** Upper case without accents, hyphens or extra spaces: for comparing names. */
    public static String norm(String s) {
        if (s == null) {
            return "";
        }
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.replace('-', ' ').replace('\'', ' ').trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    /**
     * Columns and values of "insert into T (A,B,...) values ('x',1.5,NULL,...)"; string literals
     * use '' for a quote.
     */
    static Map<String, Object> parseInsert(String sql) {
        int open = sql.indexOf('(');
        int close = sql.indexOf(')', open);
        String[] cols = sql.substring(open + 1, close).split(",");
        int values = sql.toLowerCase(Locale.ROOT).indexOf("values", close);
        int i = sql.indexOf('(', values) + 1;
        List<Object> vals = new ArrayList<>();
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == ')') {
                break;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    char d = sql.charAt(i++);
                    if (d == '\'') {
                        if (i < sql.length() && sql.charAt(i) == '\'') {
                            sb.append('\'');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(d);
                    }
                }
                vals.add(sb.toString());
            } else {
                int start = i;
                while (i < sql.length() && sql.charAt(i) != ',' && sql.charAt(i) != ')') {
                    i++;
                }
                String token = sql.substring(start, i).trim();
                vals.add(token.equalsIgnoreCase("null") ? null : Double.valueOf(token));
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (int k = 0; k < cols.length && k < vals.size(); k++) {
            row.put(cols[k].trim(), vals.get(k));
        }
        return row;
    }

    /** The cards the card servers know at start. */
    static List<Card> presetCards() {
        List<Card> cards = new ArrayList<>();
        cards.add(new Card("9250001000000000011", "DUPONT", "JEAN", "1980-03-15", "1001", "12.50", 2, 4));
        cards.add(new Card("9250001000000000029", "MARTIN", "CLAIRE", "1975-07-02", "2001", "5.00", 1, 4));
        cards.add(new Card("9250001000000000037", "BERNARD", "LUC", "1990-11-21", "3001", "0.00", 4, 4));
        return cards;
    }
}
