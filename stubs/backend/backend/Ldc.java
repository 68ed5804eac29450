/*
 * Backend stand-in (stubs/backend): the shopping-list server (ldc-prd.example/ldc-ws/rest/):
 * lists per client with their sync, list creation and deletion, list owners ("clients"), the
 * people lists are shared with ("contributeurs", with their 4-digit code), their sign-in and the
 * per-list sharing switches, and the product nomenclature ("categories", with the dateSync
 * header).
 */
package backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Ldc {

    private final State s;

    Ldc(State s) {
        this.s = s;
    }

    /** path: what follows "/ldc-ws/rest/". */
    void handle(Http h, String path) throws IOException {
        synchronized (s) {
            if (path.equals("categories") && h.method.equals("GET")) {
                categories(h);
            } else if (path.equals("listes") && h.method.equals("GET")) {
                String idClient = h.query.get("idClient");
                if (Rc.isEmpty(idClient)) {
                    missing(h, "idClient");
                } else {
                    h.json(200, listsJson(s.listsOf(idClient)));
                }
            } else if (path.equals("listes") && h.method.equals("POST")) {
                if (h.query.get("idContributeur") != null) {
                    contributorSync(h);
                } else {
                    ownerSync(h);
                }
            } else if (path.equals("liste") && h.method.equals("POST")) {
                create(h);
            } else if (path.startsWith("liste/") && h.method.equals("DELETE")) {
                delete(h, path.substring("liste/".length()));
            } else if (path.equals("clients") && h.method.equals("POST")) {
                client(h);
            } else if (path.equals("contributeurs") && h.method.equals("GET")) {
                String owner = h.query.get("idClient");
                List<Object> list = contributorsJson(owner);
                if (list.isEmpty()) {
                    h.empty(204);
                } else {
                    h.json(200, list);
                }
            } else if (path.equals("contributeurs") && h.method.equals("POST")) {
                invite(h);
            } else if (path.equals("contributeurs/auth") && h.method.equals("POST")) {
                auth(h);
            } else if (path.startsWith("contributeurs/") && h.method.equals("DELETE")) {
                deleteContributor(h, path.substring("contributeurs/".length()));
            } else if (path.equals("listeContributeurs") && h.method.equals("POST")) {
                toggles(h);
            } else if (path.equals("listeContributeurs") && h.method.equals("DELETE")) {
                leave(h);
            } else {
                h.json(404, Rc.error("erreur.ressource.inconnue", "Ressource inconnue"));
            }
        }
    }

    // ------------------------------------------------------------------ lists

    private void create(Http h) throws IOException {
        String idClient = h.query.get("idClient");
        Map<String, Object> body = h.jsonObject();
        if (Rc.isEmpty(idClient) || body == null || Rc.isEmpty(Rc.str(body.get("nom")))) {
            missing(h, "nom");
            return;
        }
        State.ShoppingList l = s.newList(idClient);
        l.name = Rc.str(body.get("nom"));
        l.dateModif = System.currentTimeMillis();
        h.json(200, (long) l.id);
    }

    private void delete(Http h, String id) throws IOException {
        State.ShoppingList l = list(id);
        if (l == null || !l.idClient.equals(h.query.get("idClient"))) {
            h.json(404, Rc.error("erreur.liste.inconnue", "Liste inconnue"));
            return;
        }
        removeList(l);
        h.empty(204);
    }

    private void removeList(State.ShoppingList l) {
        s.lists.remove(l.id);
        for (State.Contributor c : s.contributors.values()) {
            c.lists.remove(Integer.valueOf(l.id));
        }
    }

    /**
     * The owner's lists as the app has them: new ones (no id) are created, {"id","statut":1}
     * deletes, the others are renamed and their products merged. The answer is the owner's whole
     * current set.
     */
    private void ownerSync(Http h) throws IOException {
        String idClient = h.query.get("idClient");
        List<Object> body = h.jsonArray();
        if (Rc.isEmpty(idClient) || body == null) {
            missing(h, "idClient");
            return;
        }
        for (Object o : body) {
            Map<String, Object> in = Json.object(o);
            if (in == null) {
                continue;
            }
            Number id = (Number) in.get("id");
            State.ShoppingList l = id == null ? null : s.lists.get(id.intValue());
            if (l != null && !l.idClient.equals(idClient)) {
                continue; // somebody else's list
            }
            if (isDeleted(in)) {
                if (l != null) {
                    removeList(l);
                }
                continue;
            }
            if (l == null) {
                // an id this server no longer has (e.g. after a reset) is taken over as it is
                l = id == null ? s.newList(idClient) : s.restoreList(id.intValue(), idClient);
            }
            apply(l, in, idClient, null);
        }
        h.json(200, listsJson(s.listsOf(idClient)));
    }

    private static boolean isDeleted(Map<String, Object> in) {
        Object statut = in.get("statut");
        return statut instanceof Number && ((Number) statut).intValue() == 1;
    }

    /** Renames the list and merges the products sent: removed ones (statut 1 or quantity 0) go. */
    private void apply(State.ShoppingList l, Map<String, Object> in, String idClient, Long idContributeur) {
        if (!Rc.isEmpty(Rc.str(in.get("nom")))) {
            l.name = Rc.str(in.get("nom"));
        }
        if (l.name == null) {
            l.name = "Ma liste";
        }
        l.dateModif = System.currentTimeMillis();
        List<Object> products = Json.array(in.get("listeProduits"));
        if (products == null) {
            return;
        }
        for (Object o : products) {
            Map<String, Object> p = Json.object(o);
            if (p == null || !(p.get("idProduit") instanceof Number)) {
                continue;
            }
            long idProduit = ((Number) p.get("idProduit")).longValue();
            Object qte = p.get("qteProduit");
            if (isDeleted(p) || !(qte instanceof Number) || ((Number) qte).intValue() < 1) {
                l.products.remove(idProduit);
                continue;
            }
            Map<String, Object> kept = l.products.get(idProduit);
            if (kept == null) {
                kept = new LinkedHashMap<>();
                kept.put("id", s.newProductId());
                kept.put("idProduit", idProduit);
                l.products.put(idProduit, kept);
            }
            for (String key : new String[] {"libelleProduit", "idCategorie", "libelleCategorie", "ordreCategorie",
                    "ordreProduit", "qteProduit", "typeProduit", "urlPhoto", "idProspectus", "dateFinProspectus",
                    "panier"}) {
                if (p.get(key) != null) {
                    kept.put(key, p.get(key));
                }
            }
            Object[] article = s.world.articles.get(idProduit);
            if (article != null) {
                kept.putIfAbsent("libelleProduit", article[0]);
                kept.putIfAbsent("idCategorie", article[1]);
                kept.putIfAbsent("libelleCategorie", article[2]);
            }
            kept.putIfAbsent("idCategorie", 99001L);
            kept.putIfAbsent("ordreCategorie", 0L);
            kept.putIfAbsent("ordreProduit", 0L);
            kept.putIfAbsent("typeProduit", 1L);
            kept.putIfAbsent("urlPhoto", "");
            kept.put("idClient", idClient);
            kept.put("dateModif", System.currentTimeMillis());
            if (idContributeur != null) {
                kept.put("idContributeur", idContributeur);
            }
        }
    }

    static List<Object> listsJson(List<State.ShoppingList> lists) {
        List<Object> out = new ArrayList<>();
        for (State.ShoppingList l : lists) {
            out.add(listJson(l));
        }
        return out;
    }

    /** ApiShoppingList: listeProduits always present, every product with a urlPhoto string. */
    static Map<String, Object> listJson(State.ShoppingList l) {
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> p : l.products.values()) {
            Map<String, Object> out = new LinkedHashMap<>(p);
            out.put("statut", 0L);
            out.put("action", "U");
            out.putIfAbsent("panier", 0L);
            products.add(out);
        }
        return Json.obj("id", (long) l.id, "nom", l.name, "idClient", l.idClient, "dateModif", l.dateModif,
                "statut", 0L, "listeProduits", products);
    }

    private State.ShoppingList list(String id) {
        try {
            return s.lists.get(Integer.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ clients and contributors

    private void client(Http h) throws IOException {
        Map<String, Object> body = h.jsonObject();
        String idClient = h.query.get("idClient");
        if (body == null || Rc.isEmpty(idClient)) {
            missing(h, "id");
            return;
        }
        Map<String, Object> client = Json.obj("id", idClient, "nom", Rc.str(body.get("nom")),
                "prenom", Rc.str(body.get("prenom")), "email", Rc.str(body.get("email")));
        s.clients.put(idClient, client);
        h.json(200, client);
    }

    private List<Object> contributorsJson(String owner) {
        List<Object> out = new ArrayList<>();
        for (State.Contributor c : s.contributors.values()) {
            if (c.owner.equals(owner)) {
                List<Object> ids = new ArrayList<>();
                for (Integer id : c.lists) {
                    ids.add((long) id);
                }
                out.add(Json.obj("id", c.id, "prenom", c.firstName, "email", c.email, "actif", 1L, "idsListe", ids));
            }
        }
        return out;
    }

    private void invite(Http h) throws IOException {
        String owner = h.query.get("idClient");
        Map<String, Object> body = h.jsonObject();
        String email = body == null ? null : Rc.str(body.get("email"));
        String code = body == null ? null : Rc.str(body.get("codeSecret"));
        if (Rc.isEmpty(owner) || Rc.isEmpty(email) || code == null || !code.matches("\\d{4}")) {
            h.json(400, Rc.error("erreur.tuple.champ.obligatoire", "Adresse email et code à 4 chiffres obligatoires"));
            return;
        }
        email = email.trim().toLowerCase(Locale.ROOT);
        State.Contributor c = null;
        for (State.Contributor other : s.contributors.values()) {
            if (other.owner.equals(owner) && other.email.equals(email)) {
                c = other;
            }
        }
        if (c == null) {
            c = s.newContributor(owner);
            c.email = email;
        }
        c.code = code;
        if (!Rc.isEmpty(Rc.str(body.get("prenom")))) {
            c.firstName = Rc.str(body.get("prenom"));
        }
        link(c, Json.array(body.get("idsListe")), true);
        h.json(200, contributorsJson(owner));
    }

    /** Links (or unlinks) the contributor to those of the ids that are lists of its owner. */
    private void link(State.Contributor c, List<Object> ids, boolean on) {
        if (ids == null) {
            return;
        }
        for (Object o : ids) {
            if (!(o instanceof Number)) {
                continue;
            }
            Integer id = ((Number) o).intValue();
            State.ShoppingList l = s.lists.get(id);
            if (on && l != null && l.idClient.equals(c.owner) && !c.lists.contains(id)) {
                c.lists.add(id);
            } else if (!on) {
                c.lists.remove(id);
            }
        }
    }

    private void auth(Http h) throws IOException {
        Map<String, Object> body = h.jsonObject();
        String email = body == null ? null : Rc.str(body.get("email"));
        String code = body == null ? null : Rc.str(body.get("codeSecret"));
        State.Contributor found = null;
        for (State.Contributor c : s.contributors.values()) {
            if (email != null && c.email.equalsIgnoreCase(email.trim()) && c.code.equals(code)) {
                found = c; // the latest invitation wins
            }
        }
        if (found == null) {
            h.json(400, Rc.error("erreur.id.mdp.inconnu", "Adresse email ou code inconnu"));
        } else {
            h.json(200, authentified(found));
        }
    }

    /** AuthentifiedContributor: the lists shared with it and their owner in clients[0]. */
    private Map<String, Object> authentified(State.Contributor c) {
        List<State.ShoppingList> shared = new ArrayList<>();
        for (Integer id : c.lists) {
            if (s.lists.get(id) != null) {
                shared.add(s.lists.get(id));
            }
        }
        Map<String, Object> owner = s.clients.get(c.owner);
        if (owner == null) {
            State.Account a = s.accounts.get(c.owner);
            owner = Json.obj("id", c.owner, "nom", a == null ? "" : a.get("nom"), "prenom", a == null ? "" : a.get("prenom"),
                    "email", a == null ? "" : a.email());
        }
        return Json.obj("id", c.id, "email", c.email, "prenom", c.firstName, "actif", 1L, "statut", 0L,
                "listes", listsJson(shared), "clients", Json.list(owner));
    }

    /**
     * A contributor's edits of the lists shared with it, checked with its code (codeSecret
     * header). A list sent with statut 1 is no longer shared with it.
     */
    private void contributorSync(Http h) throws IOException {
        State.Contributor c;
        try {
            c = s.contributors.get(Long.valueOf(h.query.get("idContributeur").trim()));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null || !c.code.equals(h.header("codeSecret"))) {
            h.json(403, Rc.error("erreur.id.mdp.inconnu", "Adresse email ou code inconnu"));
            return;
        }
        List<Object> body = h.jsonArray();
        if (body != null) {
            for (Object o : body) {
                Map<String, Object> in = Json.object(o);
                Number id = in == null ? null : (Number) in.get("id");
                if (id == null || !c.lists.contains(id.intValue()) || s.lists.get(id.intValue()) == null) {
                    continue;
                }
                if (isDeleted(in)) {
                    c.lists.remove(Integer.valueOf(id.intValue()));
                } else {
                    apply(s.lists.get(id.intValue()), in, c.owner, c.id);
                }
            }
        }
        h.json(200, authentified(c));
    }

    private void deleteContributor(Http h, String id) throws IOException {
        String owner = h.query.get("idClient");
        State.Contributor c;
        try {
            c = s.contributors.get(Long.valueOf(id.trim()));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null || !c.owner.equals(owner)) {
            h.json(404, Rc.error("erreur.contributeur.inconnu", "Proche inconnu"));
            return;
        }
        s.contributors.remove(c.id);
        h.json(200, contributorsJson(owner));
    }

    /** [{"idContributeur","statut":0 share | 1 stop,"idListe"}] from the owner. */
    private void toggles(Http h) throws IOException {
        String owner = h.query.get("idClient");
        List<Object> body = h.jsonArray();
        if (Rc.isEmpty(owner) || body == null) {
            missing(h, "idClient");
            return;
        }
        for (Object o : body) {
            Map<String, Object> t = Json.object(o);
            if (t == null || !(t.get("idContributeur") instanceof Number)) {
                continue;
            }
            State.Contributor c = s.contributors.get(((Number) t.get("idContributeur")).longValue());
            if (c != null && c.owner.equals(owner)) {
                link(c, Json.list(t.get("idListe")), !isDeleted(t));
            }
        }
        h.json(200, contributorsJson(owner));
    }

    /** The contributor leaves lists: {"idsListe":[...]}. */
    private void leave(Http h) throws IOException {
        State.Contributor c;
        try {
            c = s.contributors.get(Long.valueOf(h.query.get("idContributeur").trim()));
        } catch (RuntimeException e) {
            c = null;
        }
        Map<String, Object> body = h.jsonObject();
        if (c == null || body == null) {
            h.json(404, Rc.error("erreur.contributeur.inconnu", "Proche inconnu"));
            return;
        }
        link(c, Json.array(body.get("idsListe")), false);
        h.json(200, authentified(c));
    }

    // ------------------------------------------------------------------ nomenclature

    /** The whole tree every time (the app replaces its copy), with the sync date in a header. */
    private void categories(Http h) throws IOException {
        h.header("dateSync", new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(new Date()));
        h.json(200, s.world.nomenclature);
    }

    private static void missing(Http h, String field) throws IOException {
        h.json(400, Json.obj("code", "erreur.tuple.champ.obligatoire", "message", "Champ obligatoire non renseigné",
                "err", Json.list(Rc.err("erreur.tuple.champ.obligatoire", "Champ obligatoire non renseigné",
                        Json.list(field)))));
    }
}
