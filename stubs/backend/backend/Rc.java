/*
 * Backend stand-in (stubs/backend): the customer account servers ("ReferentielClient" v1, v2,
 * v2.1 on gateway.example: login, account creation and prospects, validation, activation,
 * forgotten password, logout, account read/update/delete), the loyalty card servers
 * ("ReferentielMetaService/card/v1" cardquest and cardbonusinfo) and the loyalty terms page
 * (www.store.example/home.getCguData.do).
 * Errors use the bodies the app maps: {"code","message","err":[{"code","message","champs"}]} for
 * accounts, {"fidErrors":[{"code","message"}]} for cards.
 */
package backend;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Rc {

    /** The loyalty terms the app shows and must send back when accepting them. */
    static final String CGU_CODE = "CGU_FID";
    static final String CGU_VERSION = "3";
    static final String CGU_TEXT = "<html><body><h1>Conditions générales d'utilisation de la carte de fidélité</h1>"
            + "<p>La carte est gratuite et nominative. Elle permet de cumuler des avantages dans les magasins"
            + " participants.</p><p>Les avantages sont crédités sur la carte lors du passage en caisse.</p>"
            + "<p>Le titulaire peut supprimer sa carte à tout moment depuis son compte.</p></body></html>";

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
    private static final Pattern COMPTE_ID = Pattern.compile("/compte/([^/]+)(/.*)?");

    /** RC fields an account keeps and sends back, with the update key pdvDrv folded into pdvDrive. */
    private static final String[] FIELDS = {"civilite", "nom", "prenom", "dateN", "email", "tel", "mob",
            "adresse1", "adresse2", "adresse3", "adresse4", "codePostal", "ville", "pays", "idAdrOrda",
            "statutAdrOrda", "dateAdrOrda", "dateEmailOrda", "statutEmailOrda", "pdvPref", "pdvFid", "pdvDrive",
            "numfid", "veutCarteDemat", "requalif", "statutRequalifCU2"};

    private final State s;

    Rc(State s) {
        this.s = s;
    }

    // ------------------------------------------------------------------ accounts

    /** path: what follows "/ReferentielClient" (and an optional "/env/N"). */
    void account(Http h, String path) throws IOException {
        path = path.replaceFirst("^/env/\\d+", "");
        if (!"GET".equals(h.method) || !path.contains("/compte/activation")) {
            if (isEmpty(h.header("Msq-App"))) {
                h.json(403, error("erreur.application.inconnue", "Application inconnue"));
                return;
            }
        }
        if (path.equals("/v1/login") && h.method.equals("POST")) {
            login(h);
        } else if (path.equals("/v1/compte/creationMinimale") && h.method.equals("POST")) {
            createMinimal(h);
        } else if ((path.equals("/v2.1/compte") || path.equals("/v2/compte/creation")) && h.method.equals("POST")) {
            create(h);
        } else if (path.equals("/v2/compte/creationProspect") && h.method.equals("POST")) {
            prospect(h);
        } else if (path.equals("/v2/compte/validation") && h.method.equals("POST")) {
            validation(h);
        } else if (path.equals("/v1/compte/activation") && h.method.equals("GET")) {
            activate(h);
        } else if (path.equals("/v1/compte/renouvelerActivationMobile") && h.method.equals("GET")) {
            renew(h);
        } else {
            Matcher m = COMPTE_ID.matcher(path.replaceFirst("^/v[0-9.]+", ""));
            if (!m.matches()) {
                notFound(h);
                return;
            }
            String id = m.group(1);
            String rest = m.group(2) == null ? "" : m.group(2);
            if (rest.equals("/oubliMdpMobile") && h.method.equals("GET")) {
                forgotPassword(h, id);
            } else if (rest.equals("/deconnexion") && h.method.equals("GET")) {
                logout(h, id);
            } else if (rest.isEmpty() && h.method.equals("GET")) {
                read(h, id);
            } else if (rest.isEmpty() && h.method.equals("PUT")) {
                update(h, id);
            } else if (rest.isEmpty() && h.method.equals("DELETE")) {
                delete(h, id);
            } else {
                notFound(h);
            }
        }
    }

    private boolean appToken(Http h) throws IOException {
        if (isEmpty(h.header("Msq-Jeton-App"))) {
            h.json(403, error("erreur.jeton.application", "Jeton d'application manquant"));
            return false;
        }
        return true;
    }

    /** The request's JSON object, or null once a 400 has answered a body that is not one. */
    private Map<String, Object> body(Http h) throws IOException {
        Map<String, Object> body = h.jsonObject();
        if (body == null) {
            h.json(400, error("erreur.json.propriete.inconnue", "Corps de requête invalide"));
        }
        return body;
    }

    private void login(Http h) throws IOException {
        Map<String, Object> body = appToken(h) ? body(h) : null;
        if (body == null) {
            return;
        }
        synchronized (s) {
            State.Account a = s.accountByEmail(str(body.get("email")));
            if (a == null || a.password == null || !a.password.equals(str(body.get("mdp")))) {
                h.json(400, error("erreur.id.mdp.inconnu", "Identifiant ou mot de passe inconnu"));
            } else if (!a.active) {
                h.json(400, error("erreur.compte.inactif", "Le compte n'est pas activé"));
            } else {
                h.json(200, Json.obj("jeton", s.newToken(a), "id", a.id));
            }
        }
    }

    private void createMinimal(Http h) throws IOException {
        Map<String, Object> body = appToken(h) ? body(h) : null;
        if (body == null) {
            return;
        }
        synchronized (s) {
            List<Object> errors = new ArrayList<>();
            checkEmail(body, true, errors);
            checkPassword(body, errors);
            if (!errors.isEmpty()) {
                h.json(400, errors(errors, null));
                return;
            }
            State.Account a = s.newAccount(str(body.get("email")).trim(), str(body.get("mdp")), false);
            a.optins.put("email", String.valueOf(Boolean.TRUE.equals(body.get("optinEmail"))));
            a.optins.put("partenaires", String.valueOf(Boolean.TRUE.equals(body.get("optinPartenaires"))));
            h.json(200, Json.obj("id", a.id));
        }
    }

    /** Full account creation (v2.1): the new account waits for its activation. */
    private void create(Http h) throws IOException {
        Map<String, Object> body = appToken(h) ? body(h) : null;
        if (body == null) {
            return;
        }
        synchronized (s) {
            List<Object> errors = new ArrayList<>();
            List<Object> missing = new ArrayList<>();
            for (String field : new String[] {"civilite", "nom", "prenom", "email", "mdp"}) {
                if (isEmpty(str(body.get(field)))) {
                    missing.add(field);
                }
            }
            if (!missing.isEmpty()) {
                errors.add(err("erreur.tuple.champ.obligatoire", "Champ obligatoire non renseigné", missing));
            }
            checkEmail(body, true, errors);
            checkPassword(body, errors);
            checkBirthDate(body, errors);
            World.Card card = checkCard(body, null, errors);
            boolean wantsCard = "true".equals(str(body.get("veutCarteDemat")));
            if ((card != null || wantsCard) && !cgusAccepted(body)) {
                errors.add(err("erreur.tuple.champ.obligatoire", "Les conditions générales doivent être acceptées",
                        Json.list("cgus")));
            }
            if (!errors.isEmpty()) {
                h.json(400, errors(errors, null));
                return;
            }
            State.Account a = s.newAccount(str(body.get("email")).trim(), str(body.get("mdp")), false);
            merge(a, body);
            if (body.get("pdvDrv") != null) {
                a.fields.put("pdvDrive", str(body.get("pdvDrv")));
            }
            if (card != null && isEmpty(a.get("dateN"))) {
                a.fields.put("dateN", toRcDate(card.birthDate));
            }
            if (card == null && wantsCard) {
                digitalCard(a);
            }
            h.json(200, Json.obj("id", a.id));
        }
    }

    private void prospect(Http h) throws IOException {
        Map<String, Object> body = appToken(h) ? body(h) : null;
        if (body == null) {
            return;
        }
        synchronized (s) {
            String email = str(body.get("email"));
            List<Object> errors = new ArrayList<>();
            checkEmail(body, false, errors);
            if (!errors.isEmpty()) {
                h.json(400, errors(errors, null));
                return;
            }
            email = email.trim().toLowerCase(Locale.ROOT);
            State.Prospect p = s.prospects.get(email);
            State.Account a = s.accountByEmail(email);
            if ((p != null && !p.active) || (a != null && !a.active)) {
                h.json(400, error("erreur.compte.prospect.inactif", "Ce compte est en attente d'activation"));
            } else if (p != null || (a != null && "true".equals(a.optins.get("email")))) {
                h.json(400, error("erreur.email.prospect.unique", "Cette adresse email est déjà abonnée"));
            } else if (a != null) {
                a.optins.put("email", "true");
                h.empty(204);
            } else {
                p = new State.Prospect(email);
                p.fields.putAll(body);
                s.prospects.put(email, p);
                h.empty(204);
            }
        }
    }

    /**
     * Checks a form before it is sent for real: 204 when it is fine, 400 with every error found
     * ({"err":[...]}, and "orda" with a proposal when the address is wrong).
     */
    private void validation(Http h) throws IOException {
        Map<String, Object> body = appToken(h) ? body(h) : null;
        if (body == null) {
            return;
        }
        synchronized (s) {
            List<Object> errors = new ArrayList<>();
            // the uniqueness of the address counts for a new account (with a password) or a new
            // address (sent alone), not when the owner checks the rest of their own details
            boolean newEmail = body.get("mdp") != null || body.get("nom") == null;
            checkEmail(body, newEmail, errors);
            checkPassword(body, errors);
            checkBirthDate(body, errors);
            String numfid = str(body.get("numfid"));
            if (!isEmpty(numfid)) {
                // a whole form (with its address) naming a card is its holder's own profile, as
                // when the owner checks a new e-mail; a card checked alone must be free
                State.Account holder = null;
                for (State.Account a : s.accounts.values()) {
                    if (body.get("codePostal") != null && numfid.trim().equals(a.get("numfid"))) {
                        holder = a;
                    }
                }
                checkCard(body, holder, errors);
            }
            Map<String, Object> orda = checkAddress(body, errors);
            if (errors.isEmpty()) {
                h.empty(204);
            } else {
                h.json(400, errors(errors, orda));
            }
        }
    }

    /** The activation link of the e-mail sent at creation (also Backend.activate for tests). */
    private void activate(Http h) throws IOException {
        String token = h.query.get("jeton");
        synchronized (s) {
            for (State.Account a : s.accounts.values()) {
                if (token != null && token.equals(a.activationToken)) {
                    a.active = true;
                    a.activationToken = null;
                    h.json(200, Json.obj("statut", "ok", "id", a.id, "email", a.email()));
                    return;
                }
            }
        }
        h.json(400, error("erreur.jeton.invalide", "Lien d'activation invalide ou expiré"));
    }

    private void renew(Http h) throws IOException {
        if (!appToken(h)) {
            return;
        }
        synchronized (s) {
            State.Account a = s.accountByEmail(h.query.get("email"));
            if (a == null) {
                h.json(400, error("erreur.id.mdp.inconnu", "Adresse email inconnue"));
            } else if (a.active) {
                h.json(400, error("erreur.compte.actif", "Ce compte est déjà activé"));
            } else {
                a.activationToken = java.util.UUID.randomUUID().toString().replace("-", "");
                h.empty(204);
            }
        }
    }

    private void forgotPassword(Http h, String email) throws IOException {
        if (!appToken(h)) {
            return;
        }
        synchronized (s) {
            State.Account a = s.accountByEmail(email);
            if (a == null) {
                h.json(400, error("erreur.id.mdp.inconnu", "Adresse email inconnue"));
            } else {
                a.resetToken = java.util.UUID.randomUUID().toString().replace("-", "");
                h.empty(204);
            }
        }
    }

    /** The account of the session token, when it is the one of the URL; else a 403 is sent. */
    private State.Account session(Http h, String id) throws IOException {
        State.Account a = s.accountByToken(h.header("Msq-Jeton-Util"));
        if (a == null || !a.id.equals(id)) {
            h.json(403, error("erreur.jeton.invalide", "Session expirée, veuillez vous reconnecter"));
            return null;
        }
        return a;
    }

    private void logout(Http h, String id) throws IOException {
        synchronized (s) {
            if (session(h, id) != null) {
                s.tokens.remove(h.header("Msq-Jeton-Util"));
                h.empty(204);
            }
        }
    }

    private void read(Http h, String id) throws IOException {
        synchronized (s) {
            State.Account a = session(h, id);
            if (a != null) {
                h.json(200, user(a));
            }
        }
    }

    /** The account as the app reads it (User). */
    Map<String, Object> user(State.Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String field : FIELDS) {
            Object v = a.fields.get(field);
            if (v != null && !field.equals("veutCarteDemat")) {
                u.put(field, v);
            }
        }
        u.put("emailExt", "");
        u.put("statutCarteDemat", a.fields.containsKey("statutCarteDemat") ? a.fields.get("statutCarteDemat") : "0");
        u.putIfAbsent("requalif", "false");
        u.putIfAbsent("statutRequalifCU2", "");
        u.put("isPro", "false");
        String numfid = a.get("numfid");
        World.Card card = isEmpty(numfid) ? null : s.cards.get(numfid);
        boolean fidOk = isEmpty(numfid) || (card != null && sameHolder(card, a.get("nom"), a.get("prenom"), null));
        u.put("fidOk", fidOk ? "true" : "false");
        if (!fidOk) {
            // the account's card is flagged in its field errors as well
            u.put("err", Json.list(err("erreur.carteFid.validite", "Cette carte de fidélité n'est pas valide",
                    Json.list("numfid"))));
        }
        List<Object> optins = new ArrayList<>();
        for (Map.Entry<String, String> o : a.optins.entrySet()) {
            optins.add(Json.obj("nom", o.getKey(), "valeur", o.getValue()));
        }
        u.put("optins", optins);
        u.put("modifications", new ArrayList<>());
        // the stores the account names must still exist; the others are fields in error
        List<Object> champs = new ArrayList<>();
        for (String field : new String[] {"pdvPref", "pdvFid"}) {
            if (!isEmpty(a.get(field)) && s.world.store(a.get(field)) == null) {
                champs.add(field);
            }
        }
        if (!champs.isEmpty()) {
            u.put("err", Json.list(err("erreur.magasin.inconnu", "Magasin inconnu", champs)));
        }
        if (!a.cgus.isEmpty()) {
            u.put("cgus", new ArrayList<>(a.cgus));
        }
        return u;
    }

    private void update(Http h, String id) throws IOException {
        synchronized (s) {
            State.Account a = session(h, id);
            if (a == null) {
                return;
            }
            Map<String, Object> body = body(h);
            if (body == null) {
                return;
            }
            List<Object> errors = new ArrayList<>();
            if (body.get("email") != null && !str(body.get("email")).trim().equalsIgnoreCase(a.email())) {
                checkEmail(body, true, errors);
            }
            if (body.get("mdp") != null) {
                checkPassword(body, errors);
            }
            World.Card card = null;
            String numfid = str(body.get("numfid"));
            if (!isEmpty(numfid) && !numfid.equals(a.get("numfid"))) {
                Map<String, Object> holder = new LinkedHashMap<>(body);
                for (String f : new String[] {"nom", "prenom", "dateN"}) {
                    holder.putIfAbsent(f, a.fields.get(f));
                }
                card = checkCard(holder, a, errors);
                if (!cgusAccepted(body) && a.cgus.isEmpty()) {
                    errors.add(err("erreur.tuple.champ.obligatoire", "Les conditions générales doivent être acceptées",
                            Json.list("cgus")));
                }
            }
            boolean wantsCard = "true".equals(str(body.get("veutCarteDemat")));
            if (wantsCard && isEmpty(numfid) && !cgusAccepted(body) && a.cgus.isEmpty()) {
                errors.add(err("erreur.tuple.champ.obligatoire", "Les conditions générales doivent être acceptées",
                        Json.list("cgus")));
            }
            if (!errors.isEmpty()) {
                h.json(400, errors(errors, null));
                return;
            }
            merge(a, body);
            if ("".equals(numfid)) {
                a.fields.remove("statutCarteDemat");
            }
            if (wantsCard && isEmpty(a.get("numfid"))) {
                digitalCard(a);
            }
            h.json(200, user(a));
        }
    }

    private void delete(Http h, String id) throws IOException {
        synchronized (s) {
            State.Account a = session(h, id);
            if (a != null) {
                s.accounts.remove(a.id);
                s.tokens.values().removeIf(a.id::equals);
                h.empty(204);
            }
        }
    }

    /** Copies the RC fields of a creation or update body into the account; "" clears a field. */
    private void merge(State.Account a, Map<String, Object> body) {
        for (String field : FIELDS) {
            if (!body.containsKey(field) || body.get(field) == null) {
                continue;
            }
            Object v = body.get(field);
            if (field.equals("civilite")) {
                String c = str(v);
                if (!isEmpty(c)) {
                    try {
                        a.fields.put(field, Long.valueOf(c.trim()));
                    } catch (NumberFormatException e) {
                        // an unknown civility is left as it was
                    }
                }
            } else if (field.equals("email")) {
                a.fields.put(field, str(v).trim());
            } else {
                a.fields.put(field, str(v));
            }
        }
        if (body.get("mdp") != null && !isEmpty(str(body.get("mdp")))) {
            a.password = str(body.get("mdp"));
        }
        List<Object> optins = Json.array(body.get("optins"));
        if (optins != null) {
            for (Object o : optins) {
                Map<String, Object> optin = Json.object(o);
                if (optin != null && optin.get("nom") != null) {
                    a.optins.put(str(optin.get("nom")), String.valueOf("true".equals(str(optin.get("valeur")))));
                }
            }
        }
        List<Object> cgus = Json.array(body.get("cgus"));
        if (cgus != null && cgusAccepted(body)) {
            a.cgus.clear();
            a.cgus.addAll(cgus);
        }
    }

    /** A new digital card for the account's holder, in its loyalty (else favourite) store. */
    private void digitalCard(State.Account a) {
        String store = !isEmpty(a.get("pdvFid")) ? a.get("pdvFid") : a.get("pdvPref");
        World.Card card = s.newCard(World.norm(a.get("nom")), World.norm(a.get("prenom")),
                toCardDate(a.get("dateN")), store);
        a.fields.put("numfid", card.num);
        a.fields.put("pdvFid", store);
        a.fields.put("statutCarteDemat", "2");
    }

    // ------------------------------------------------------------------ checks

    private void checkEmail(Map<String, Object> body, boolean unique, List<Object> errors) {
        String email = str(body.get("email"));
        if (email == null) {
            return;
        }
        if (!EMAIL.matcher(email.trim()).matches()) {
            errors.add(err("erreur.email.format", "Le format de l'adresse email est invalide", Json.list("email")));
        } else if (unique && s.accountByEmail(email) != null) {
            errors.add(err("erreur.email.unique", "Cette adresse email est déjà utilisée", Json.list("email")));
        }
    }

    private static void checkPassword(Map<String, Object> body, List<Object> errors) {
        String mdp = str(body.get("mdp"));
        if (mdp != null && mdp.length() < 8) {
            errors.add(err("erreur.password.format", "Le mot de passe doit contenir au moins 8 caractères",
                    Json.list("mdp")));
        }
    }

    private static void checkBirthDate(Map<String, Object> body, List<Object> errors) {
        String dateN = str(body.get("dateN"));
        if (isEmpty(dateN)) {
            return;
        }
        Date birth = parse("dd/MM/yyyy", dateN);
        if (birth == null) {
            errors.add(err("erreur.tuple.champ.obligatoire", "Date de naissance invalide", Json.list("dateN")));
            return;
        }
        Calendar adult = Calendar.getInstance();
        adult.setTime(birth);
        adult.add(Calendar.YEAR, 18);
        if (adult.getTime().after(new Date())) {
            errors.add(err("erreur.age.mineur.valide", "Vous devez être majeur pour créer un compte",
                    Json.list("dateN")));
        }
    }

    /**
     * The card named by "numfid", if it exists and its holder matches nom, prenom and (when
     * given) dateN, and no other account holds it; else an error is added.
     */
    private World.Card checkCard(Map<String, Object> body, State.Account owner, List<Object> errors) {
        String numfid = str(body.get("numfid"));
        if (isEmpty(numfid)) {
            return null;
        }
        World.Card card = s.cards.get(numfid.trim());
        String dateN = str(body.get("dateN"));
        if (card == null || !sameHolder(card, str(body.get("nom")), str(body.get("prenom")),
                isEmpty(dateN) ? null : toCardDate(dateN))) {
            errors.add(err("erreur.carteFid.validite", "Cette carte de fidélité n'est pas valide", Json.list("numfid")));
            return null;
        }
        for (State.Account other : s.accounts.values()) {
            if (other != owner && card.num.equals(other.get("numfid"))) {
                errors.add(other.active
                        ? err("erreur.synchro.compte.actif.impossible", "Cette carte est déjà rattachée à un compte",
                                Json.list("numfid"))
                        : err("erreur.synchro.compte.inactif.impossible",
                                "Cette carte est rattachée à un compte en attente d'activation", Json.list("numfid")));
                return null;
            }
        }
        return card;
    }

    private static boolean cgusAccepted(Map<String, Object> body) {
        List<Object> cgus = Json.array(body.get("cgus"));
        if (cgus == null) {
            return false;
        }
        for (Object o : cgus) {
            Map<String, Object> cgu = Json.object(o);
            if (cgu != null && CGU_CODE.equals(str(cgu.get("codeCgu"))) && CGU_VERSION.equals(str(cgu.get("idVerCgu")))
                    && !isEmpty(str(cgu.get("dateAcceptation")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * French addresses in the stand-in's towns: a postal code that is not the town's gives
     * "erreur.adresse.invalide" with the corrected address proposed (ORDA code 10); a postal code
     * that is not 5 digits gives "erreur.adresse.introuvable" (code 15).
     */
    private Map<String, Object> checkAddress(Map<String, Object> body, List<Object> errors) {
        String cp = str(body.get("codePostal"));
        String ville = str(body.get("ville"));
        String pays = str(body.get("pays"));
        if (isEmpty(cp) || isEmpty(ville) || (!isEmpty(pays) && !pays.equals("FRA") && !pays.equals("FR"))) {
            return null;
        }
        Map<String, Object> address = Json.obj("id", "", "libelle", "", "adresse1", str(body.get("adresse1")),
                "adresse2", str(body.get("adresse2")), "adresse3", str(body.get("adresse3")),
                "adresse4", str(body.get("adresse4")), "codePostal", cp, "ville", ville, "pays", "FRA");
        if (!cp.trim().matches("\\d{5}")) {
            errors.add(err("erreur.adresse.introuvable", "Adresse introuvable", Json.list("codePostal")));
            return Json.obj("statutOrda", "2", "codeAdr", "15", "codeEmail", "0", "adresse", address,
                    "adresses", Json.list(address));
        }
        World.Town town = s.world.town(ville);
        if (town != null && !town.postal.substring(0, 2).equals(cp.trim().substring(0, 2))) {
            Map<String, Object> fixed = new LinkedHashMap<>(address);
            fixed.put("codePostal", town.postal);
            fixed.put("ville", town.name);
            fixed.put("libelle", join(str(body.get("adresse3")), town.postal + " " + town.name));
            errors.add(err("erreur.adresse.invalide", "Le code postal ne correspond pas à la ville",
                    Json.list("codePostal", "ville")));
            return Json.obj("statutOrda", "2", "codeAdr", "10", "codeEmail", "0", "adresse", fixed,
                    "adresses", Json.list(fixed));
        }
        return null;
    }

    private static String join(String a, String b) {
        return isEmpty(a) ? b : a + ", " + b;
    }

    static boolean sameHolder(World.Card card, String nom, String prenom, String birthDate) {
        return World.norm(card.lastName).equals(World.norm(nom)) && World.norm(card.firstName).equals(World.norm(prenom))
                && (birthDate == null || card.birthDate == null || card.birthDate.equals(birthDate));
    }

    // ------------------------------------------------------------------ cards

    /** path: what follows "/ReferentielMetaService/card/v1". */
    void card(Http h, String path) throws IOException {
        if (!h.method.equals("POST")) {
            h.empty(405);
            return;
        }
        String token = h.header("Msq-Jeton-Util");
        if (!isEmpty(token) && s.accountByToken(token) == null) {
            h.json(403, fidError("403", "Session expirée, veuillez vous reconnecter"));
            return;
        }
        if (path.equals("/cardquest") && isEmpty(h.header("Msq-Jeton-App"))) {
            h.json(403, fidError("403", "Jeton d'application manquant"));
            return;
        }
        Map<String, Object> body = h.jsonObject();
        Map<String, Object> ident = body == null ? null : Json.object(body.get("identClient"));
        if (body == null || Json.object(body.get("header")) == null || ident == null) {
            h.json(400, fidError("6", "Paramètre manquant"));
            return;
        }
        String numfid = str(ident.get("numfid"));
        String nom = str(ident.get("nom"));
        String prenom = str(ident.get("prenom"));
        String dateN = str(ident.get("dateN"));
        boolean needsDate = path.equals("/cardquest");
        if (isEmpty(numfid) || isEmpty(nom) || isEmpty(prenom) || (needsDate && isEmpty(dateN))) {
            h.json(400, fidError("6", "Paramètre manquant"));
            return;
        }
        World.Card card;
        synchronized (s) {
            card = s.cards.get(numfid.trim());
        }
        if (card == null) {
            h.json(400, fidError("5", "Carte inexistante"));
        } else if (!sameHolder(card, nom, prenom, isEmpty(dateN) ? null : dateN)) {
            h.json(400, fidError("4", "Le porteur ne correspond pas à la carte"));
        } else if (path.equals("/cardquest")) {
            h.json(200, Json.obj("numPdv", card.store));
        } else if (path.equals("/cardbonusinfo")) {
            h.json(200, cardInfo(card));
        } else {
            notFound(h);
        }
    }

    /** FidCardV2: every value a string. */
    static Map<String, Object> cardInfo(World.Card card) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE).format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, 1);
        String monthStart = day.format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        String monthEnd = day.format(c.getTime());
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        String nextMonthEnd = day.format(c.getTime());
        boolean bonus = card.visits >= card.visitsForBonus;
        return Json.obj("num", card.num, "solde", card.solde, "numPdv", card.store, "statut", "1",
                "nbVisitesEnCours", String.valueOf(card.visits), "nbVisitesPourBonus", String.valueOf(card.visitsForBonus),
                "nbVisitesPrecedent", "0", "flagRAZ", "false", "soldeRaz", card.solde, "dateDebutRaz", monthStart,
                "dateSoldeRaz", monthEnd, "dateFinRaz", nextMonthEnd, "dateHeure", now,
                "bonusEnCours", bonus ? "2.00" : "0.00", "tauxBonusEnCours", bonus ? "2" : "0",
                "bonusObtenuPrecedent", "0.00", "tauxBonusPrecedent", "0");
    }

    /** The loyalty terms: {"statut":"ok","cgu":{"texte","code","version"}}. */
    void cgu(Http h) throws IOException {
        if (isEmpty(h.header("X-ITM-Origin"))) {
            h.json(403, Json.obj("statut", "ko"));
        } else {
            h.json(200, Json.obj("statut", "ok", "cgu", Json.obj("texte", CGU_TEXT, "code", CGU_CODE,
                    "version", CGU_VERSION)));
        }
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> error(String code, String message) {
        return Json.obj("code", code, "message", message, "err", Json.list(err(code, message, Json.list())));
    }

    static Map<String, Object> err(String code, String message, List<Object> champs) {
        return Json.obj("code", code, "message", message, "champs", champs);
    }

    private static Map<String, Object> errors(List<Object> errors, Map<String, Object> orda) {
        Map<String, Object> first = Json.object(errors.get(0));
        Map<String, Object> body = Json.obj("code", first.get("code"), "message", first.get("message"), "err", errors);
        if (orda != null) {
            body.put("orda", orda);
        }
        return body;
    }

    static Map<String, Object> fidError(String code, String message) {
        return Json.obj("fidErrors", Json.list(Json.obj("code", code, "message", message)));
    }

    private static void notFound(Http h) throws IOException {
        h.json(404, error("erreur.ressource.inconnue", "Ressource inconnue"));
    }

    static String str(Object o) {
        return o == null ? null : o.toString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Date parse(String pattern, String value) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.FRANCE);
        f.setLenient(false);
        try {
            return f.parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** "dd/MM/yyyy" (accounts) to "yyyy-MM-dd" (cards); a date already in card form is kept. */
    static String toCardDate(String rcDate) {
        if (rcDate == null) {
            return null;
        }
        Date d = parse("dd/MM/yyyy", rcDate);
        return d == null ? rcDate.trim() : new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(d);
    }

    static String toRcDate(String cardDate) {
        Date d = parse("yyyy-MM-dd", cardDate);
        return d == null ? cardDate : new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(d);
    }
}
