/*
 * Backend stand-in (stubs/backend): what the stand-in servers remember between calls: RC
 * accounts, prospects and session tokens, loyalty cards, LDC lists, clients and contributors,
 * the offers loaded on cards, and the BOOM answers (update, ads, home image). A new State is the
 * start world; Backend.reset() swaps one in.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the in-memory records of the backend in insertion-ordered maps, seeded by the constructor
 * with the preset cards of World and three accounts, of which only the third is inactive and so
 * gets a random activation token. The synchronized factory methods hand out ids from private
 * counters (accounts from 100001, lists from 1001, product ids from 500001, contributors from
 * 9001, card numbers ending in a four-digit counter from 1000) and register each new record in its
 * map. accountByEmail trims the given address and compares it case-insensitively, accountByToken
 * resolves a session token to an account id and then to its account, and restoreList keeps the
 * list counter above any restored id, so restoring id 1500 makes the next new list 1501 or later.
 */
public final class State {

    /** An RC account. Its fields are kept under the RC JSON names, with the types sent back. */
    public static final class Account {
        public final String id;
        public String password;
        public boolean active;
        public String activationToken;
        /** The link of the latest forgotten-password e-mail. */
        public String resetToken;
        /** RC fields: civilite (Long), nom, prenom, dateN, email, tel, mob, adresse1..4, ... */
        public final Map<String, Object> fields = new LinkedHashMap<>();
        /** Optins by name, "true"/"false". */
        public final Map<String, String> optins = new LinkedHashMap<>();
        /** Accepted CGUs: codeCgu, idVerCgu, dateAcceptation. */
        public final List<Object> cgus = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }

        public String email() {
            return (String) fields.get("email");
        }

        public String get(String field) {
            Object v = fields.get(field);
            return v == null ? null : v.toString();
        }
    }

    /** A newsletter-only subscriber. */
    public static final class Prospect {
        public final String email;
        public boolean active;
        public final Map<String, Object> fields = new LinkedHashMap<>();

        Prospect(String email) {
            this.email = email;
        }
    }

    /** A shopping list of the LDC server. */
    public static final class ShoppingList {
        public final int id;
        public final String idClient;
        public String name;
        public long dateModif;
        /** Products by idProduit, in order. */
        public final Map<Long, Map<String, Object>> products = new LinkedHashMap<>();

        ShoppingList(int id, String idClient) {
            this.id = id;
            this.idClient = idClient;
        }
    }

    /** A person the owner shares lists with, and the lists they are linked to. */
    public static final class Contributor {
        public final long id;
        public final String owner;
        public String firstName;
        public String email;
        public String code;
        public final List<Integer> lists = new ArrayList<>();

        Contributor(long id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    public final World world;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Prospect> prospects = new LinkedHashMap<>();
    /** Session token -> account id. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final Map<String, World.Card> cards = new LinkedHashMap<>();
    public final Map<Integer, ShoppingList> lists = new LinkedHashMap<>();
    /** LDC clients (list owners): id -> {id, nom, prenom, email}. */
    public final Map<String, Map<String, Object>> clients = new LinkedHashMap<>();
    public final Map<Long, Contributor> contributors = new LinkedHashMap<>();
    /** The offers of the month (see Catalina.OFFERS for the fields); tests may add some. */
    public final List<String[]> offers = new ArrayList<>(Arrays.asList(Catalina.OFFERS));
    /** Offer ids loaded per card key (the "fsc" value the offers server receives). */
    public final Map<String, List<String>> loadedOffers = new LinkedHashMap<>();
    /** Push registration ids received. */
    public final List<String> pushIds = new ArrayList<>();

    /** BOOM: the latest app version; an app older than it is offered the update. */
    public String latestAppVersion = "5.3.7";
    /** BOOM: whether that update is mandatory (statutApp 0) or optional (1). */
    public boolean updateMandatory;
    /** BOOM: whether an interstitial ad is served at start. */
    public boolean ad;
    /** BOOM: whether a home image is served. */
    public boolean homeImage = true;

    private int nextAccount = 100001;
    private int nextList = 1001;
    private long nextProduct = 500001;
    private long nextContributor = 9001;
    private int nextCard = 1000;

    State(World world) {
        this.world = world;
        for (World.Card card : World.presetCards()) {
            cards.put(card.num, card);
        }
        Account jean = newAccount("jean.dupont@example.fr", "motdepasse1", true);
        fill(jean, 1, "Dupont", "Jean", "15/03/1980", "12 rue des Lilas", "35000", "Rennes", "0612345678");
        jean.fields.put("pdvPref", "1001");
        jean.fields.put("pdvFid", "1001");
        jean.fields.put("numfid", "9250001000000000011");
        jean.optins.put("email", "true");
        Account claire = newAccount("claire.martin@example.fr", "motdepasse2", true);
        fill(claire, 2, "Martin", "Claire", "02/07/1975", "45 boulevard des Poilus", "44300", "Nantes", "0698765432");
        claire.fields.put("pdvPref", "2001");
        Account paul = newAccount("paul.durand@example.fr", "motdepasse3", false);
        fill(paul, 1, "Durand", "Paul", "30/01/1985", "20 rue Garibaldi", "69003", "Lyon", "0611223344");
    }

    private static void fill(Account a, int civilite, String nom, String prenom, String dateN, String adresse,
            String cp, String ville, String mob) {
        a.fields.put("civilite", (long) civilite);
        a.fields.put("nom", nom);
        a.fields.put("prenom", prenom);
        a.fields.put("dateN", dateN);
        a.fields.put("adresse3", adresse);
        a.fields.put("codePostal", cp);
        a.fields.put("ville", ville);
        a.fields.put("pays", "FRA");
        a.fields.put("mob", mob);
        for (String optin : new String[] {"email", "partenaires", "courrier", "mobile", "fixe"}) {
            a.optins.put(optin, "false");
        }
    }

    public synchronized Account newAccount(String email, String password, boolean active) {
        Account a = new Account(String.valueOf(nextAccount++));
        a.fields.put("email", email);
        a.password = password;
        a.active = active;
        a.activationToken = active ? null : UUID.randomUUID().toString().replace("-", "");
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (email.trim().equalsIgnoreCase(a.email())) {
                return a;
            }
        }
        return null;
    }

    public synchronized String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    /** The account a session token belongs to, or null. */
    public synchronized Account accountByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    public synchronized ShoppingList newList(String idClient) {
        ShoppingList l = new ShoppingList(nextList++, idClient);
        lists.put(l.id, l);
        return l;
    }

    public synchronized ShoppingList restoreList(int id, String idClient) {
        ShoppingList l = new ShoppingList(id, idClient);
        lists.put(id, l);
        nextList = Math.max(nextList, id + 1);
        return l;
    }

    public synchronized long newProductId() {
        return nextProduct++;
    }

    public synchronized Contributor newContributor(String owner) {
        Contributor c = new Contributor(nextContributor++, owner);
        contributors.put(c.id, c);
        return c;
    }

    /** A new digital card for the holder, in the given store. */
    public synchronized World.Card newCard(String lastName, String firstName, String birthDate, String store) {
        String num = "925000100000000" + String.format("%04d", nextCard++);
        World.Card card = new World.Card(num, lastName, firstName, birthDate, store, "0.00", 0, 4);
        cards.put(num, card);
        return card;
    }

    public synchronized List<ShoppingList> listsOf(String idClient) {
        List<ShoppingList> result = new ArrayList<>();
        for (ShoppingList l : lists.values()) {
            if (l.idClient.equals(idClient)) {
                result.add(l);
            }
        }
        return result;
    }
}
