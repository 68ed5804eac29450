/*
 * Holds fixed French text labels for analytics: screen names and, for events, category, action and
 * label strings, plus long values. The String fields match the screenName, category, action and
 * label parameters of AnalyticsHelper, and the long fields match its Long value parameter, so
 * callers can pass these constants straight through. Every member is public static final, so the
 * class keeps no state and needs no instance.
 */
package com.zalrofen.moninter.utils.analytics;

/**
 * A string passed to AnalyticsHelper is sent unchanged, so editing a value here renames that
 * screen or event in the collected data.
 */
public class AnalyticsConstants {

    /** 
     * Screen 
     */
    public static final String SCREEN_HOME = "Ecran - Accueil";
    /**
     * Screen names follow the pattern "Ecran - section - page", with the section left out for
     * top-level screens such as home, splash, bridge, ad and legal notices.
     */
    public static final String SCREEN_PREPARE_LIST = "Ecran - Listes - Je Prépare ma liste";
    public static final String SCREEN_ADD_LIST_CATALOG = "Ecran - Listes - Ajout depuis le catalogue";
    public static final String SCREEN_ADD_LIST_SEARCH = "Ecran - Listes - Ajout depuis la recherche";
    public static final String SCREEN_ADD_LIST_CHECK_LIST = "Ecran - Listes - Ajout depuis articles fréquents";
    public static final String SCREEN_ADD_LIST_OLD_LISTS = "Ecran - Listes - Ajout depuis mes anciennes listes";
    public static final String SCREEN_MY_LISTS = "Ecran - Listes - Mes listes de courses";
    public static final String SCREEN_OLD_LISTS = "Ecran - Listes - Mes anciennes liste de courses";
    public static final String SCREEN_SHOPPING = "Ecran - Listes - Je suis en magasin";
    public static final String SCREEN_CATALOG_HOME = "Ecran - Prospectus - Accueil";
    public static final String SCREEN_CATALOG_DETAILS = "Ecran - Prospectus - Détail d'un prospectus";
    public static final String SCREEN_CATALOG_LISTS = "Ecran - Prospectus - Liste des prospectus";
    public static final String SCREEN_CATALOG_ARTICLE = "Ecran - Prospectus - Fiche produit";
    public static final String SCREEN_BRIDGE = "Ecran - Passerelle";
    public static final String SCREEN_SPLASH_SCREEN = "Ecran - Splashscreen";
    public static final String SCREEN_VIDEO = "Ecran - Listes - Tutoriel";
    public static final String SCREEN_AD = "Ecran - Publicité";
    public static final String SCREEN_FID_HOME = "Ecran - Fidélité - Accueil";
    public static final String SCREEN_FID_DETAILS = "Ecran - Fidélité - Détails";
    public static final String SCREEN_FID_ADD = "Ecran - Fidélité - Ajout";
    public static final String SCREEN_FID_REGISTER = "Ecran - Fidélité - Enregistrement";
    public static final String SCREEN_FID_SCAN = "Ecran - Fidélité - Scanner de codes barre";
    public static final String SCREEN_STORE_HOME = "Ecran - Mon Magasin - Accueil";
    public static final String SCREEN_STORE_DETAILS = "Ecran - Mon Magasin - Détails";
    public static final String SCREEN_STORE_MAP = "Ecran - Mon Magasin - Itinéraire";
    public static final String SCREEN_STORE_SEARCH = "Ecran - Mon Magasin - Recherche";
    public static final String SCREEN_BENEFITS_LIST = "Ecran - Mes avantages personnels - Accueil";
    public static final String SCREEN_USER_HOME = "Ecran - Mon compte - Accueil";
    public static final String SCREEN_SOLDE_HOME = "Ecran - Solde - Mon solde de carte fidélité";
    public static final String SCREEN_SOLDE_CGU = "Ecran - Solde - CGU";
    public static final String SCREEN_ABOUT = "Ecran - Mentions légales";

    /** 
     * Event 
     */
    // Shopping list events
    public static final String CATEGORY_SHOPPING_LIST = "Liste de courses";
    // Add product
    public static final String ACTION_PRODUCT_ADDED_CATALOG = "produits ajoutés - catalogue";
    /**
     * Like the one above, every add-source action starts with "produits ajoutés - " and differs
     * only by the source suffix.
     */
    public static final String ACTION_PRODUCT_ADDED_CHECKLIST = "produits ajoutés - produits fréquents";
    public static final String ACTION_PRODUCT_ADDED_OLD_LISTS = "produits ajoutés - anciennes listes";
    public static final String ACTION_PRODUCT_ADDED_SEARCH = "produits ajoutés - recherche";
    public static final String ACTION_PROSPECTUS_PRODUCT_ADDED = "produits ajoutés - prospectus";
    // Added in list
    public static final String ACTION_PRODUCT_ADDED = "produit ajouté";
    /**
     * Unlike the ACTION_ constants, this one is named as a label, matching the label argument of
     * AnalyticsHelper.sendEvent.
     */
    public static final String LABEL_LIST_USER_PRODUCT = "Produit créé par l'utilisateur";
    // Article stripped
    public static final String ACTION_LIST_ARTICLE_STRIPPED = "produit(s) coché(s)";
    // List shared
    public static final String ACTION_LIST_SHARED = "liste partagée";
    // List created
    public static final String ACTION_LIST_CREATED = "liste créée";

    // Catalog Prospectus event
    public static final String CATEGORY_PROSPECTUS = "Prospectus";
    public static final String ACTION_PROSPECTUS_DEFAULT_LIST = "prospectus - nouvelle liste par défaut";
    public static final String ACTION_PROSPECTUS_LIST_OPENED = "prospectus mode liste ouvert";
    public static final String ACTION_PROSPECTUS_OPENED = "prospectus ouvert";

    // Store events
    public static final String CATEGORY_STORE = "Magasin";
    public static final String ACTION_STORE_DEFINED = "magasin préféré défini";
    public static final String ACTION_STORE_MODIFIED = "magasin préféré modifié";

    // Tutorial event
    public static final String CATEGORY_TUTORIAL = "Tutoriel";
    public static final String ACTION_TUTORIAL_LEFT = "tutoriel quitté";
    public static final String ACTION_TUTORIAL_FINISHED = "tutoriel fini";
    /**
     * Consecutive longs 1 to 5, boxed into the Long value argument of sendEvent; this class gives
     * them no other meaning.
     */
    public static final long VALUE_TUTORIAL_LEFT_1 = 1;
    public static final long VALUE_TUTORIAL_LEFT_2 = 2;
    public static final long VALUE_TUTORIAL_LEFT_3 = 3;
    public static final long VALUE_TUTORIAL_LEFT_4 = 4;
    public static final long VALUE_TUTORIAL_LEFT_5 = 5;

    // Bridge event
    public static final String CATEGORY_BRIDGE = "Passerelle";
    /**
     * All five bridge actions share the "passerelle - " prefix.
     */
    public static final String ACTION_BRIDGE_CARBURANT = "passerelle - Carburant";
    public static final String ACTION_BRIDGE_50_ANS = "passerelle - Choisir 50ans";
    public static final String ACTION_BRIDGE_CHOISIR_VIN = "passerelle - Choisir son vin";
    public static final String ACTION_BRIDGE_LOC = "passerelle - Location vehicule";
    public static final String ACTION_BRIDGE_DRIVE = "passerelle - Drive";
    /**
     * Two distinct values, 0 and 1, for the event value field; 0 is a real value here and is not
     * the same as passing null.
     */
    public static final long VALUE_BRIDGE_PLAY_STORE_LAUNCHED = 0;
    public static final long VALUE_BRIDGE_APP_LAUNCHED = 1;

    // Fid events
    public static final String CATEGORY_FID = "Carte fidélité";
    /**
     * Each fidelity-card action begins with the same text as CATEGORY_FID.
     */
    public static final String ACTION_FID_ADDED = "Carte fidélité ajoutée";
    public static final String ACTION_FID_SCANNED = "Carte fidélité scannée";
    public static final String ACTION_FID_CARD_DISPLAYED = "Carte fidélité affichée";
    public static final String ACTION_FID_DELETED = "Carte fidélité supprimée";

}
