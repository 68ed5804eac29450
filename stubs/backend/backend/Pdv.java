/*
 * Backend stand-in (stubs/backend): the store server (gateway.example/sigma-digital-px/
 * PdvFrontalWeb): GetData, the store database as a ZIP whose last entry is
 * {"statut","version","data"} with "data" the SQL statements joined by the requested separator
 * (as the app unpacks and runs them); GetPdv, one store as JSON under the PDV column names.
 * Service icons are served by Images.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pdv {

    private final World world;

    Pdv(World world) {
        this.world = world;
    }

    /** path: what follows "PdvFrontalWeb". */
    void handle(Http h, String path) throws IOException {
        if (!h.method.equals("GET")) {
            h.empty(405);
        } else if (path.equals("/GetData")) {
            data(h);
        } else if (path.equals("/GetPdv")) {
            store(h);
        } else {
            h.json(404, Rc.error("erreur.ressource.inconnue", "Ressource inconnue"));
        }
    }

    private void data(Http h) throws IOException {
        String sep = h.query.get("separateur");
        if (Rc.isEmpty(sep) || !"2".equals(h.query.get("modele"))) {
            h.json(400, Rc.error("erreur.tuple.champ.obligatoire", "Paramètres modele et separateur obligatoires"));
            return;
        }
        // the full dump every time: it starts by emptying the tables
        String data = world.pdvStatements.replace(World.SEP, sep);
        String version = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date());
        String json = Json.write(Json.obj("statut", "ok", "version", version, "data", data));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pdv_" + version + ".json"));
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        h.bytes(200, "application/zip", zip.toByteArray());
    }

    private void store(Http h) throws IOException {
        World.Store store = h.query.get("id") == null ? null : world.store(h.query.get("id").trim());
        if (store == null) {
            h.json(404, Rc.error("erreur.pdv.inconnu", "Point de vente inconnu"));
        } else {
            h.json(200, storeJson(store));
        }
    }

    /** Store: the PDV columns; LAT and LON as numbers, the others as strings. */
    static Map<String, Object> storeJson(World.Store store) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : store.columns.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Double && !e.getKey().equals("LAT") && !e.getKey().equals("LON")) {
                v = String.valueOf(((Double) v).longValue());
            }
            if (v != null) {
                out.put(e.getKey(), v);
            }
        }
        return out;
    }
}
