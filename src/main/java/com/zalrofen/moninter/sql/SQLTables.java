package com.zalrofen.moninter.sql;

/**
 * Table names, column names, projections, and create and index statements for the local SQLite
 * database DB_MFSC. Fields of an interface are implicitly public static final, so the repeated
 * modifiers change nothing. Every create statement uses "create table if not exists", so running
 * it against an existing table keeps that table's old columns. A column added here reaches an
 * existing table only through an ALTER TABLE or a drop and recreate. The index statements have no
 * IF NOT EXISTS, so running one twice on the same database fails because the index name is already
 * taken. Index names share one namespace across all tables of the database, so each must stay
 * unique. The order of a projection decides the position of each value in a query result.
 */
public interface SQLTables {

    // TABLES
    /** Répertoire des PDV **/
    public static final String TABLE_PDV = "PDV";
    /**
     * SERVICE_CREATE makes ID an INTEGER PRIMARY KEY, which is the rowid. Inserting an ID already
     * present fails unless a conflict clause replaces the row. ORDRE_AFFICHAGE and ID_IMAGE are
     * INTEGER columns, so sorting on ORDRE_AFFICHAGE is numeric.
     */
    public static final String TABLE_SERVICE = "SERVICE";
    /**
     * The user table is named Client, not after the constant. USERS_CREATE and both user indexes
     * go through this constant. userId is TEXT NOT NULL, so an insert without a userId fails. _id
     * is AUTOINCREMENT, so SQLite never hands out the _id of a deleted row again.
     */
    public static final String TABLE_USER = "Client";
    /** Liste d'achat **/
    public static final String TABLE_SHOPPING_LIST = "shopping_list";
    /** Carte de fidélité **/
    public static final String TABLE_FID_CARD = "fidCard";
    /** Catalogue de prospectus **/
    public static final String TABLE_CATALOG = "catalog";
    /**
     * ZOOM_CREATE writes the table name zoom as a literal instead of using this constant, so a
     * rename has to change both. The same holds for catalog and CATALOG_CREATE.
     */
    public static final String TABLE_ZOOM = "zoom";
    /**
     * CATALOG_ARTICLE_CREATE writes catalogArticle as a literal, so this constant and that
     * statement must be kept in step. Its _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so an
     * insert with an _id already present fails unless a conflict clause replaces the row.
     */
    public static final String TABLE_CATALOG_ARTICLE = "catalogArticle";
    /** Images home **/
    public static final String TABLE_HOME_IMAGE = "HomeImage";
    /** Categories **/
    public static final String TABLE_CATEGORY = "categorie";
    /**
     * IMAGE_CATEGORY_CREATE writes image_categorie as a literal, while INDEX_IMAGE_ID_CATEGORY
     * uses this constant. id_category REFERENCES categorie with ON DELETE CASCADE, which only
     * takes effect while foreign key enforcement is on. Sizes such as NUMERIC(12) or NUMERIC(1)
     * set numeric affinity only. SQLite does not enforce the length, so a value with more digits
     * is still stored.
     */
    public static final String TABLE_IMAGE_CATEGORY = "image_categorie";
    /**
     * Articles live in a table named segment. ARTICLE_CREATE writes that name as a literal, while
     * the index statements and INDEX_ARTICLE_ID_CATEGORY, declared in the category section, use
     * this constant. A rename has to change both. id_categorie REFERENCES categorie with ON DELETE
     * CASCADE. SQLite applies that cascade only on a connection where foreign key enforcement is
     * turned on. Otherwise deleting a category leaves its segment rows in place.
     */
    public static final String TABLE_ARTICLE = "segment";
    /** Liste **/
    public static final String TABLE_LIST = "liste";
    /**
     * LIST_SEGMENT_CREATE writes liste_segment as a literal. Its id_liste, id_segment and
     * id_category columns carry no REFERENCES clause, so deleting a liste or segment row never
     * removes matching rows here. NUMERIC(4) on quantite is not a limit, for the same reason as
     * NUMERIC(12) elsewhere.
     */
    public static final String TABLE_LIST_SEGMENT = "liste_segment";
    /** Contributors **/
    public static final String TABLE_CONTRIBUTOR = "contributeur";
    /**
     * SHARED_LIST_CREATE gives partage an id INTEGER PRIMARY KEY AUTOINCREMENT, so ids of deleted
     * rows are not reused. id_list and id_contributor are plain NUMERIC columns with no
     * REFERENCES, so a partage row stays when its list or contributor row is deleted.
     */
    public static final String TABLE_SHARED_LIST = "partage";

    // BASE DE DONNEES
    /** Nom de la base de données **/
    public static final String DB_NAME = "DB_MFSC";
    /** Version de la base **/
    public static final int DB_VERSION = 8;


    // TABLE PDV
    // COLONNES
    /** Numéro magasin **/
    public static final String COLUMN_PDV_NUM = "NUM";
    /** Enseigne du magasin **/
    public static final String COLUMN_PDV_ENS = "ENS";
    /** Raison sociale **/
    public static final String COLUMN_PDV_RAI = "RAI";
    /** Adresse **/
    public static final String COLUMN_PDV_ADR = "ADR";
    /** Code postal **/
    public static final String COLUMN_PDV_CP = "CP";
    /** Ville **/
    public static final String COLUMN_PDV_VIL = "VIL";
    /** Téléphone **/
    public static final String COLUMN_PDV_TEL = "TEL";
    /** Horaires magasins **/
    public static final String COLUMN_PDV_LUN = "LUN";
    /**
     * MAR through DIM follow LUN with one TEXT column per weekday. They appear in PDV_PROJECTION
     * and PDV_CREATE in the same Monday to Sunday order, with HORAIRE_LIBRE as a separate
     * free-text column further down.
     */
    public static final String COLUMN_PDV_MAR = "MAR";
    public static final String COLUMN_PDV_MER = "MER";
    public static final String COLUMN_PDV_JEU = "JEU";
    public static final String COLUMN_PDV_VEN = "VEN";
    public static final String COLUMN_PDV_SAM = "SAM";
    public static final String COLUMN_PDV_DIM = "DIM";
    /** Coordonnées géographiques **/
    public static final String COLUMN_PDV_LAT = "LAT";
    /**
     * LAT and LON are the only REAL columns of PDV, so comparisons on coordinates are numeric.
     * Every other PDV column, including CP and TEL, is TEXT.
     */
    public static final String COLUMN_PDV_LON = "LON";
    /** Liste des services **/
    public static final String COLUMN_PDV_SVC = "SRV";
    /** Liste des illustrations **/
    public static final String COLUMN_PDV_APP = "APP";
    /** Numéro de censive **/
    public static final String COLUMN_PDV_CENS = "CENS";
    /** Code pays **/
    public static final String COLUMN_PDV_CPAYS = "CPAYS";
    /** Phrase accroche PDV **/
    public static final String COLUMN_PDV_PHRASE = "PHRASE";
    /** Statut **/
    public static final String COLUMN_PDV_STATUT = "STATUT";
    /** Date ouverture **/
    public static final String COLUMN_PDV_DATE_OUVERTURE = "DATE_OUVERTURE";
    /** Date fermeture **/
    public static final String COLUMN_PDV_DATE_FERMETURE = "DATE_FERMETURE";
    /** Modèle **/
    public static final String COLUMN_PDV_CMODEL = "CMODEL";
    /** Fax **/
    public static final String COLUMN_PDV_FAX = "FAX";
    /** Langue **/
    public static final String COLUMN_PDV_CLANG = "CLANG";
    /** ADH_NOM **/
    public static final String COLUMN_PDV_ADH_NOM = "ADH_NOM";
    /** ADH_PRENOM **/
    public static final String COLUMN_PDV_ADH_PRENOM = "ADH_PRENOM";
    /** SRV_LIBRE **/
    public static final String COLUMN_PDV_SRV_LIBRE = "SRV_LIBRE";
    /** Adresse 2 du PDV **/
    public static final String COLUMN_PDV_ADR2 = "ADR2";
    /** Adresse 3 du PDV **/
    public static final String COLUMN_PDV_ADR3 = "ADR3";
    /** Horaire libre **/
    public static final String COLUMN_PDV_HORAIRE_LIBRE = "HORAIRE_LIBRE";
    /** Code postal parsé **/
    public static final String COLUMN_PDV_CP_CONSO = "CP_CONSO";
    /** Numéro institution **/
    public static final String COLUMN_PDV_INSTIT = "INSTIT";
    // PROJECTION
    public static final String[] PDV_PROJECTION = {COLUMN_PDV_NUM, COLUMN_PDV_ENS,COLUMN_PDV_RAI, COLUMN_PDV_ADR,
    COLUMN_PDV_CP, COLUMN_PDV_VIL, COLUMN_PDV_TEL, COLUMN_PDV_LUN, COLUMN_PDV_MAR, COLUMN_PDV_MER, COLUMN_PDV_JEU,
    COLUMN_PDV_VEN, COLUMN_PDV_SAM, COLUMN_PDV_DIM, COLUMN_PDV_LAT, COLUMN_PDV_LON, COLUMN_PDV_SVC, COLUMN_PDV_APP,
    COLUMN_PDV_CENS, COLUMN_PDV_CPAYS, COLUMN_PDV_PHRASE, COLUMN_PDV_STATUT, COLUMN_PDV_DATE_OUVERTURE,
    COLUMN_PDV_DATE_FERMETURE, COLUMN_PDV_CMODEL, COLUMN_PDV_FAX, COLUMN_PDV_CLANG, COLUMN_PDV_ADH_NOM,
    COLUMN_PDV_ADH_PRENOM, COLUMN_PDV_SRV_LIBRE, COLUMN_PDV_ADR2, COLUMN_PDV_ADR3 , COLUMN_PDV_HORAIRE_LIBRE, COLUMN_PDV_CP_CONSO
    , COLUMN_PDV_INSTIT};

    // CREATION DE LA TABLE
    public static final String PDV_CREATE = "create table if not exists " + TABLE_PDV + " (" + COLUMN_PDV_NUM + " TEXT PRIMARY KEY, " + COLUMN_PDV_ENS + " TEXT," +COLUMN_PDV_RAI + " TEXT," + COLUMN_PDV_ADR + " TEXT," + COLUMN_PDV_CP
            + " TEXT," + COLUMN_PDV_VIL + " TEXT," + COLUMN_PDV_TEL + " TEXT," + COLUMN_PDV_LUN + " TEXT," + COLUMN_PDV_MAR
            + " TEXT," + COLUMN_PDV_MER + " TEXT," + COLUMN_PDV_JEU + " TEXT," + COLUMN_PDV_VEN + " TEXT," + COLUMN_PDV_SAM
            + " TEXT," + COLUMN_PDV_DIM + " TEXT," + COLUMN_PDV_LAT + " REAL," + COLUMN_PDV_LON + " REAL," + COLUMN_PDV_SVC
            + " TEXT," + COLUMN_PDV_APP + " TEXT," + COLUMN_PDV_CENS + " TEXT," + COLUMN_PDV_CPAYS + " TEXT,"
            + COLUMN_PDV_PHRASE + " TEXT," + COLUMN_PDV_STATUT + " TEXT," + COLUMN_PDV_DATE_OUVERTURE + " TEXT,"
            + COLUMN_PDV_DATE_FERMETURE + " TEXT," + COLUMN_PDV_CMODEL + " TEXT," + COLUMN_PDV_FAX + " TEXT,"
            + COLUMN_PDV_CLANG + " TEXT," + COLUMN_PDV_ADH_NOM + " TEXT," + COLUMN_PDV_ADH_PRENOM + " TEXT,"
            + COLUMN_PDV_SRV_LIBRE + " TEXT," + COLUMN_PDV_ADR2 + " TEXT," + COLUMN_PDV_ADR3 + " TEXT,"
            + COLUMN_PDV_HORAIRE_LIBRE + " TEXT," + COLUMN_PDV_CP_CONSO + " TEXT" + "," + COLUMN_PDV_INSTIT + " TEXT"+")";
    // INDEX
    public static final String INDEX_PDV_CP_VALUE = "CREATE INDEX cp_value ON " +
            TABLE_PDV +" ("+COLUMN_PDV_CP+")";
    /**
     * NUM, the PDV primary key, is TEXT, so SQLite already keeps an automatic unique index on it.
     * Only CP and VIL get explicit indexes. Both are TEXT, so lookups on them compare as text.
     */
    public static final String INDEX_PDV_CITY_VALUE = "CREATE INDEX vil_value ON " +
            TABLE_PDV +" ("+COLUMN_PDV_VIL+")";


    // TABLE SERVICE
    // COLONNES
    /** Identifiant **/
    public static final String COLUMN_SERVICE_ID = "ID";
    /** Code **/
    public static final String COLUMN_SERVICE_CODE = "CODE";
    /** Description **/
    public static final String COLUMN_SERVICE_DESCRIPTION = "DESCRIPTION";
    /** Libellé **/
    public static final String COLUMN_SERVICE_LIBELLE = "LIBELLE";
    /** Url **/
    public static final String COLUMN_SERVICE_URL = "URL";
    /** Ordre d'affichage **/
    public static final String COLUMN_SERVICE_ORDRE_AFFICHAGE = "ORDRE_AFFICHAGE";
    /** Id de l'image **/
    public static final String COLUMN_SERVICE_ID_IMAGE = "ID_IMAGE";
    // PROJECTION
    public static final String[] SERVICE_PROJECTION = {COLUMN_SERVICE_ID, COLUMN_SERVICE_CODE,COLUMN_SERVICE_LIBELLE, COLUMN_SERVICE_DESCRIPTION,
            COLUMN_SERVICE_URL, COLUMN_SERVICE_ORDRE_AFFICHAGE, COLUMN_SERVICE_ID_IMAGE};
    // CREATION DE LA TABLE
    public static final String SERVICE_CREATE = "create table if not exists " + TABLE_SERVICE + " (" + COLUMN_SERVICE_ID + " INTEGER PRIMARY KEY, " + COLUMN_SERVICE_CODE + " TEXT,"
            +COLUMN_SERVICE_LIBELLE + " TEXT," + COLUMN_SERVICE_DESCRIPTION + " TEXT," + COLUMN_SERVICE_URL + " TEXT," + COLUMN_SERVICE_ORDRE_AFFICHAGE + " INTEGER," + COLUMN_SERVICE_ID_IMAGE + " INTEGER"+")";


    // TABLE CONTRIBUTOR
    // COLONNES
    public final static String COLUMN_CONTRIBUTOR_ID = "id_contributor";
    /**
     * firstname and email are the same strings as COLUMN_USER_FIRST_NAME and COLUMN_USER_EMAIL in
     * Client. A query that touches both tables has to qualify these columns with the table name,
     * or SQLite reports an ambiguous column.
     */
    public final static String COLUMN_CONTRIBUTOR_FIRST_NAME = "firstname";
    public final static String COLUMN_CONTRIBUTOR_EMAIL = "email";
    /**
     * actif, islocal and supprimer are INTEGER columns in CONTRIBUTOR_CREATE. They appear in
     * CONTRIBUTOR_PROJECTION in this order after email.
     */
    public final static String COLUMN_CONTRIBUTOR_STATE = "actif";
    public final static String COLUMN_CONTRIBUTOR_IS_CURRENT_USER = "islocal";
    /**
     * supprimer is the last column of CONTRIBUTOR_CREATE and of CONTRIBUTOR_PROJECTION. A column
     * added after it has to go into both to keep the two lists aligned.
     */
    public final static String COLUMN_CONTRIBUTOR_SUPPRESSED = "supprimer";
    // PROJECTION
    public static final String[] CONTRIBUTOR_PROJECTION = {COLUMN_CONTRIBUTOR_ID, COLUMN_CONTRIBUTOR_FIRST_NAME,
            COLUMN_CONTRIBUTOR_EMAIL, COLUMN_CONTRIBUTOR_STATE, COLUMN_CONTRIBUTOR_IS_CURRENT_USER,
            COLUMN_CONTRIBUTOR_SUPPRESSED};
    // CREATION DE LA TABLE
    public static final String CONTRIBUTOR_CREATE = "create table if not exists " + TABLE_CONTRIBUTOR + " (" + COLUMN_CONTRIBUTOR_ID +
            " NUMERIC PRIMARY KEY, " + COLUMN_CONTRIBUTOR_FIRST_NAME + " TEXT, " + COLUMN_CONTRIBUTOR_EMAIL + " TEXT, " + COLUMN_CONTRIBUTOR_STATE +
            " INTEGER, " + COLUMN_CONTRIBUTOR_IS_CURRENT_USER + " INTEGER, " + COLUMN_CONTRIBUTOR_SUPPRESSED + " INTEGER" + ")";
    // INDEX
    public static final String INDEX_CONTRIBUTOR = "CREATE INDEX contributor_id ON " +
            TABLE_CONTRIBUTOR +" ("+ COLUMN_CONTRIBUTOR_ID +")";


    // TABLE SHARED_LIST
    public static final String COLUMN_SHARED_LIST_ID = "id";
    /**
     * The shared-list projection and create statement reach COLUMN_LIST_ID through SQLTables.
     * because it is declared further down. A simple-name forward reference in a field initializer
     * does not compile. The qualified form works only because COLUMN_LIST_ID is a compile-time
     * constant and is inlined. If it became a computed value, the qualified read would see null at
     * this point. The same applies to SQLTables.COLUMN_ID and SQLTables.COLUMN_ARTICLE_CATEGORY_ID
     * used before their declarations. The status column string here is statut, the same string
     * used by fidCard, shopping_list and liste_segment in their own tables.
     */
    public static final String COLUMN_SHARING_STATUS = "statut";
    /**
     * id_contributor is the same string as COLUMN_CONTRIBUTOR_ID, so a join between partage and
     * contributeur on this column must qualify it with the table name. It is declared NUMERIC,
     * matching the key type in CONTRIBUTOR_CREATE.
     */
    public static final String COLUMN_CONTRIB_ID = "id_contributor";
    // PROJECTION
    public static final String[] SHARED_LIST_PROJECTION = {COLUMN_SHARED_LIST_ID, SQLTables.COLUMN_LIST_ID, COLUMN_SHARING_STATUS, COLUMN_CONTRIB_ID};
    // CREATION DE LA TABLE
    public static final String SHARED_LIST_CREATE = "create table if not exists " + TABLE_SHARED_LIST + " (" + COLUMN_SHARED_LIST_ID +
            " INTEGER PRIMARY KEY AUTOINCREMENT, " + SQLTables.COLUMN_LIST_ID + " NUMERIC, " + COLUMN_SHARING_STATUS +
            " INTEGER, " + COLUMN_CONTRIB_ID + " NUMERIC" + ")";
    // INDEX
    public static final String INDEX_SHARED_LIST = "CREATE INDEX shared_list_id ON " +
            TABLE_SHARED_LIST +" ("+ COLUMN_SHARED_LIST_ID +")";


    // TABLE USER
    // COLONNES
    /** Nom **/
    public static final String COLUMN_USER_LAST_NAME = "lastname";
    /** Prenom **/
    public static final String COLUMN_USER_FIRST_NAME = "firstname";
    /** Date de naissance **/
    public static final String COLUMN_USER_DOB = "dateofbirth";
    /** Numéro de fidéclient **/
    public static final String COLUMN_USER_NUM_FID = "numfid";
    /** PDV fidéclient **/
    public static final String COLUMN_USER_PDV_FID = "fidPdv";
    /** PDV préféré **/
    public static final String COLUMN_USER_PDV_PREF = "pdvPref";
    /** PDV drive **/
    public static final String COLUMN_USER_PDV_DRV = "pdvDrive";
    /** ID user **/
    public static final String COLUMN_USER_ID = "userId";
    /** Email **/
    public static final String COLUMN_USER_EMAIL = "email";
    /** Zone d'affichage du message d'activation **/
    public static final String COLUMN_USER_ACTIVATING = "isActivating";
    /** Son bitfield optim **/
    public static final String COLUMN_USER_OPTIM_EMAIL = "optimEmail";
    /** Son bitfield optim **/
    public static final String COLUMN_USER_OPTIM_PARTNERS = "optimPartners";
    /** Son bitfield optim **/
    public static final String COLUMN_USER_OPTIM_MAIL = "optimMail";
    /** Son bitfield optim **/
    public static final String COLUMN_USER_OPTIM_LAND_LINE = "optimLandLine";
    /** Son bitfield optim **/
    public static final String COLUMN_USER_OPTIM_CELL = "optimMobileLine";
    /** Téléphone mobile **/
    public static final String COLUMN_USER_CELL_PHONE = "cellPhone";
    /** Téléphone fixe **/
    public static final String COLUMN_USER_LAND_LINE = "landLine";
    /** Adresse ligne 1 **/
    public static final String COLUMN_USER_ADRESS_1 = "adress1";
    /** Adresse ligne 2 **/
    public static final String COLUMN_USER_ADRESS_2 = "adress2";
    /** Adresse ligne 3 **/
    public static final String COLUMN_USER_ADRESS_3 = "adress3";
    /** Adresse ligne 4 **/
    public static final String COLUMN_USER_ADRESS_4 = "adress4";
    /** Code postal  **/
    public static final String COLUMN_USER_ZIP_CODE = "zipCode";
    /** Pays  **/
    public static final String COLUMN_USER_COUNTRY = "country";
    /** Ville  **/
    public static final String COLUMN_USER_TOWN = "town";
    /** Email alternatif concurrent **/
    public static final String COLUMN_USER_ALTERNATIVE_EMAIL = "emailExt";
    /** Statut carte demat **/
    public static final String COLUMN_USER_STATUS_DIGITAL_LOYALTY_CARD = "statutCarteDemat";
    /** Statut de la requalification **/
    public static final String COLUMN_USER_STATUS_REQUALIF = "requalif";
    /** Statut de la requalification  CU2 **/
    public static final String COLUMN_USER_STATUS_REQUALIF_CU2 = "statutRequalifCU2";
    /** Statut message d'erreur de la requalification  CU2 **/
    public static final String COLUMN_USER_STATUS_REQUALIF_ERROR_FIELD = "RequalifCU2Error";
    /** Champ civilité **/
    public static final String COLUMN_USER_CIVILITY = "civility";
    // PROJECTION
    public static final String[] USERS_PROJECTION = {"_id", COLUMN_USER_LAST_NAME,
        COLUMN_USER_FIRST_NAME, COLUMN_USER_DOB, COLUMN_USER_NUM_FID, COLUMN_USER_PDV_FID, COLUMN_USER_PDV_PREF, COLUMN_USER_PDV_DRV, COLUMN_USER_ID,
        COLUMN_USER_EMAIL, COLUMN_USER_ACTIVATING, COLUMN_USER_OPTIM_EMAIL,
        COLUMN_USER_OPTIM_PARTNERS, COLUMN_USER_OPTIM_MAIL, COLUMN_USER_OPTIM_LAND_LINE,
        COLUMN_USER_OPTIM_CELL, COLUMN_USER_CELL_PHONE, COLUMN_USER_LAND_LINE, COLUMN_USER_ADRESS_1,
        COLUMN_USER_ADRESS_2, COLUMN_USER_ADRESS_3, COLUMN_USER_ADRESS_4, COLUMN_USER_ZIP_CODE, COLUMN_USER_TOWN, COLUMN_USER_COUNTRY,
                COLUMN_USER_ALTERNATIVE_EMAIL,COLUMN_USER_STATUS_DIGITAL_LOYALTY_CARD, COLUMN_USER_STATUS_REQUALIF, COLUMN_USER_STATUS_REQUALIF_CU2
                , COLUMN_USER_STATUS_REQUALIF_ERROR_FIELD, COLUMN_USER_CIVILITY};
    // CREATION DE LA TABLE
    public static final String USERS_CREATE = "create table if not exists " +
            TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_USER_LAST_NAME + " TEXT, " +
            COLUMN_USER_FIRST_NAME + " TEXT, " + COLUMN_USER_DOB + " TEXT, " + COLUMN_USER_NUM_FID + " TEXT, "+
            COLUMN_USER_PDV_FID +" TEXT," + COLUMN_USER_PDV_PREF + " TEXT,"+
            COLUMN_USER_PDV_DRV + " TEXT," + COLUMN_USER_ID  + " TEXT NOT NULL,"+ COLUMN_USER_EMAIL + " TEXT,"
            + COLUMN_USER_ACTIVATING + " INTEGER," +
            COLUMN_USER_OPTIM_EMAIL + " INTEGER," + COLUMN_USER_OPTIM_PARTNERS + " INTEGER," +
                    COLUMN_USER_OPTIM_MAIL + " INTEGER," + COLUMN_USER_OPTIM_LAND_LINE + " INTEGER," +
                    COLUMN_USER_OPTIM_CELL + " INTEGER,"
                    + COLUMN_USER_CELL_PHONE + " TEXT," + COLUMN_USER_LAND_LINE + " TEXT,"
                    + COLUMN_USER_ADRESS_1 + " TEXT," + COLUMN_USER_ADRESS_2 + " TEXT,"
                    + COLUMN_USER_ADRESS_3 + " TEXT," + COLUMN_USER_ADRESS_4 + " TEXT,"
                    + COLUMN_USER_ZIP_CODE + " TEXT,"+ COLUMN_USER_TOWN + " TEXT," + COLUMN_USER_COUNTRY + " TEXT,"
            + COLUMN_USER_ALTERNATIVE_EMAIL + " TEXT,"
            + COLUMN_USER_STATUS_DIGITAL_LOYALTY_CARD + " TEXT,"
            + COLUMN_USER_STATUS_REQUALIF + " TEXT,"
            + COLUMN_USER_STATUS_REQUALIF_CU2  + " TEXT,"
            + COLUMN_USER_STATUS_REQUALIF_ERROR_FIELD + " TEXT,"
            + COLUMN_USER_CIVILITY + " INTEGER)";
    // INDEX
    public static final String INDEX_USER_ID = "CREATE INDEX user_id ON " +
            TABLE_USER +" ("+COLUMN_USER_ID+")";

    /**
     * numfid is TEXT and carries no UNIQUE constraint. This index speeds lookups by card number,
     * but two Client rows may still hold the same number.
     */
    public static final String INDEX_USER_NUM_FID_VALUE = "CREATE INDEX user_num_fid_value ON " +
            TABLE_USER +" ("+COLUMN_USER_NUM_FID+")";


    // TABLE FID CARD
    // COLONNES
    /** Numéro de la carte **/
    public static final String COLUMN_FID_CARD_NUM = "num";
    /** Solde de la carte **/
    public static final String COLUMN_FID_CARD_SOLDE = "solde";
    /** Date du dernier solde **/
    public static final String COLUMN_FID_CARD_DATE = "dateSolde";
    /** Solde de RAZ de la carte **/
    public static final String COLUMN_FID_CARD_SOLDE_RAZ = "soldeRaz";
    /** Date de RAZ de la carte **/
    public static final String COLUMN_FID_CARD_DATE_RAZ = "dateRaz";
    /**
     * The column string is dateFinRaz and it is declared TEXT like the other fidCard dates. From
     * here on, the visit counts, bonus values and rates are also TEXT in FID_CARD_CREATE, while
     * solde and soldeRaz are INTEGER. Text values compare character by character, so in an ORDER
     * BY or a comparison "10" comes before "9".
     */
    public static final String COLUMN_FID_CARD_DATE_FIN_SOLDE = "dateFinRaz";
    /** PDV de la carte **/
    public static final String COLUMN_FID_CARD_PDV = "pdv";
    /** Statut de la carte **/
    public static final String COLUMN_FID_CARD_STATUT = "statut";
    /** Nombre de visites pour bonus de la carte **/
    public static final String COLUMN_FID_CARD_VISIT_AVANT_BONUS = "nbVisitesPourBonus";
    /** Nombre de visites en cours de la carte **/
    public static final String COLUMN_FID_CARD_VISIT_ACTUEL = "nbVisitesEnCours";
    /** Flag raz de la carte **/
    public static final String COLUMN_FID_CARD_FLAG_RAZ = "flagRaz";
    /** Nombre de visite précédentes de la carte **/
    public static final String COLUMN_FID_CARD_VISIT_PRECEDENT = "nbVisitesPrecedent";
    /** Bonus obtenu précédent sur la carte **/
    public static final String COLUMN_FID_CARD_BONUS_PRECEDENT = "bonusObtenuPrecedent";
    /** Taux de bonus précédent sur la carte **/
    public static final String COLUMN_FID_CARD_TAUX_BONUS_PRECEDENT = "tauxBonusPrecedent";
    /** Taux de bonus actuel sur la carte **/
    public static final String COLUMN_FID_CARD_TAUX_BONUS_ACTUEL = "tauxBonusEnCours";
    /** Bonus actuel sur la carte **/
    public static final String COLUMN_FID_CARD_BONUS_ACTUEL = "bonusEnCours";
    /** Date du dernier solde RAZ **/
    public static final String COLUMN_FID_CARD_DATE_SOLDE_RAZ = "dateSoldeRaz";
    // PROJECTION
    public static final String[] FID_CARD_PROJECTION = {"_id", COLUMN_FID_CARD_NUM, COLUMN_FID_CARD_SOLDE,
            COLUMN_FID_CARD_DATE, COLUMN_FID_CARD_SOLDE_RAZ, COLUMN_FID_CARD_DATE_RAZ, COLUMN_FID_CARD_DATE_FIN_SOLDE,
            COLUMN_FID_CARD_PDV, COLUMN_FID_CARD_STATUT, COLUMN_FID_CARD_VISIT_AVANT_BONUS, COLUMN_FID_CARD_VISIT_ACTUEL,
            COLUMN_FID_CARD_FLAG_RAZ, COLUMN_FID_CARD_VISIT_PRECEDENT, COLUMN_FID_CARD_BONUS_PRECEDENT,
            COLUMN_FID_CARD_TAUX_BONUS_PRECEDENT, COLUMN_FID_CARD_TAUX_BONUS_ACTUEL, COLUMN_FID_CARD_BONUS_ACTUEL,
            COLUMN_FID_CARD_DATE_SOLDE_RAZ};
    // CREATION DE LA TABLE
    public static final String FID_CARD_CREATE = "create table if not exists " +
            TABLE_FID_CARD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FID_CARD_NUM + " TEXT, " + COLUMN_FID_CARD_SOLDE +
            " INTEGER, " + COLUMN_FID_CARD_DATE + " TEXT, " + COLUMN_FID_CARD_SOLDE_RAZ + " INTEGER, " +
            COLUMN_FID_CARD_DATE_RAZ + " TEXT, " + COLUMN_FID_CARD_DATE_FIN_SOLDE + " TEXT, " + COLUMN_FID_CARD_PDV + " TEXT, " +
            COLUMN_FID_CARD_STATUT + " TEXT, " + COLUMN_FID_CARD_VISIT_AVANT_BONUS + " TEXT, " + COLUMN_FID_CARD_VISIT_ACTUEL +
            " TEXT, " + COLUMN_FID_CARD_FLAG_RAZ + " TEXT, " + COLUMN_FID_CARD_VISIT_PRECEDENT + " TEXT, " +
            COLUMN_FID_CARD_BONUS_PRECEDENT + " TEXT, " + COLUMN_FID_CARD_TAUX_BONUS_PRECEDENT + " TEXT, " +
            COLUMN_FID_CARD_TAUX_BONUS_ACTUEL + " TEXT, " + COLUMN_FID_CARD_BONUS_ACTUEL + " TEXT, " + COLUMN_FID_CARD_DATE_SOLDE_RAZ + " TEXT)";
    // INDEX
    public static final String INDEX_FID_CARD_NUM_VALUE = "CREATE INDEX fid_card_num_value ON " +
            TABLE_FID_CARD +" ("+COLUMN_FID_CARD_NUM+")";


    // TABLE SHOPPING LIST
    // COLONNES
    /** Nom de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_NAME = "libelle";
    /** Nom de l'owner de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_USER_NAME = "owner_name";
    /** Prénom de l'owner de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_USER_FIRST_NAME = "owner_first_name";
    /** Mail de l'owner de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_USER_MAIL = "owner_email";
    /** ID de la liste d'achats de l'api du contributeur si la liste a été partagée **/
    public static final String COLUMN_SHOPPING_LIST_API_ID = "api_id";
    /** Code de la liste pour la liste partagée **/
    public static final String COLUMN_SHOPPING_LIST_CONTRIBUTOR_CODE = "contributor_list_code";
    /** Si la liste vient d'un contributeur **/
    public static final String COLUMN_SHOPPING_LIST_FROM_CONTRIBUTOR = "from_contributor";
    /** Nombre de contributeur de la liste **/
    public static final String COLUMN_SHOPPING_LIST_CONTRIBUTORS_NUMBER = "contributor_number";
    /** Mail des contributeurs de la liste séparés d'un ";" **/
    public static final String COLUMN_SHOPPING_LIST_CONTRIBUTORS_EMAIL = "contributor_email";
    /** Statut de la liste **/
    public static final String COLUMN_SHOPPING_LIST_STATUT = "statut";
    /** ID des rayons de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_SHELF_IDS = "shelfIds";
    /** Ordre des rayons dans la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_SHELF_ORDER = "shelfOrder";
    /** Etat des rayons dans la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_SHELF_STATE = "shelfState";
    /** ID des articles de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_ARTICLE_IDS = "articleIds";
    /** ID de l'api des articles de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_API_ARTICLE_IDS = "apiArticleIds";
    /** Id des rayons auxquels les articles sont rattachés **/
    public static final String COLUMN_SHOPPING_LIST_ARTICLE_SHELF_IDS = "articleShelfIds";
    /** Quantité des articles de la liste d'achats séparée d'un ";" **/
    public static final String COLUMN_SHOPPING_LIST_ARTICLE_AMOUNTS = "articleAmounts";
    /** Ordre des articles de la liste d'achats séparée d'un ";" **/
    public static final String COLUMN_SHOPPING_LIST_ARTICLE_ORDER = "articleOrder";
    /** Statut de biffage des articles de la liste d'achats séparée d'un ";" **/
    public static final String COLUMN_SHOPPING_LIST_ARTICLE_STRIPPED = "articleStripped";
    /** ID du client de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_CLIENT_ID = "id_client";
    /** Date de création de la liste d'achats **/
    public static final String COLUMN_SHOPPING_LIST_DATE = "date_creation";
    /** Index du nom de la liste **/
    public static final String COLUMN_SHOPPING_LIST_NAME_INDEX = "name_index";
    // PROJECTION
    public static final String[] SHOPPING_LIST_PROJECTION = {"_id", COLUMN_SHOPPING_LIST_NAME,
            COLUMN_SHOPPING_LIST_API_ID, COLUMN_SHOPPING_LIST_STATUT, COLUMN_SHOPPING_LIST_CLIENT_ID,
            COLUMN_SHOPPING_LIST_DATE, COLUMN_SHOPPING_LIST_SHELF_IDS,
            COLUMN_SHOPPING_LIST_SHELF_ORDER, COLUMN_SHOPPING_LIST_SHELF_STATE, COLUMN_SHOPPING_LIST_ARTICLE_IDS,
            COLUMN_SHOPPING_LIST_API_ARTICLE_IDS, COLUMN_SHOPPING_LIST_ARTICLE_SHELF_IDS, COLUMN_SHOPPING_LIST_ARTICLE_AMOUNTS,
            COLUMN_SHOPPING_LIST_ARTICLE_ORDER,  COLUMN_SHOPPING_LIST_ARTICLE_STRIPPED, COLUMN_SHOPPING_LIST_FROM_CONTRIBUTOR,
            COLUMN_SHOPPING_LIST_CONTRIBUTORS_NUMBER, COLUMN_SHOPPING_LIST_CONTRIBUTORS_EMAIL,
            COLUMN_SHOPPING_LIST_USER_NAME, COLUMN_SHOPPING_LIST_USER_FIRST_NAME, COLUMN_SHOPPING_LIST_USER_MAIL,
            COLUMN_SHOPPING_LIST_CONTRIBUTOR_CODE, COLUMN_SHOPPING_LIST_NAME_INDEX};
    // CREATION DE LA TABLE
    public static final String SHOPPING_LIST_CREATE = "create table if not exists " +
            TABLE_SHOPPING_LIST + " (" + SQLTables.COLUMN_ID + " NUMERIC PRIMARY KEY, " +
            COLUMN_SHOPPING_LIST_API_ID + " NUMERIC, " + COLUMN_SHOPPING_LIST_STATUT + " NUMERIC, "
            + COLUMN_SHOPPING_LIST_NAME + " TEXT, " + COLUMN_SHOPPING_LIST_CLIENT_ID
            + " TEXT, " + COLUMN_SHOPPING_LIST_DATE + " TEXT,"
            + COLUMN_SHOPPING_LIST_SHELF_IDS + " TEXT," + COLUMN_SHOPPING_LIST_SHELF_ORDER + " TEXT,"
            + COLUMN_SHOPPING_LIST_SHELF_STATE + " TEXT," + COLUMN_SHOPPING_LIST_ARTICLE_IDS + " TEXT,"
            + COLUMN_SHOPPING_LIST_API_ARTICLE_IDS + " TEXT," + COLUMN_SHOPPING_LIST_ARTICLE_SHELF_IDS + " TEXT,"
            + COLUMN_SHOPPING_LIST_ARTICLE_AMOUNTS + " TEXT," + COLUMN_SHOPPING_LIST_ARTICLE_ORDER + " TEXT,"
            + COLUMN_SHOPPING_LIST_ARTICLE_STRIPPED + " TEXT," + COLUMN_SHOPPING_LIST_FROM_CONTRIBUTOR + " INTEGER, "
            + COLUMN_SHOPPING_LIST_CONTRIBUTORS_NUMBER + " NUMERIC, " + COLUMN_SHOPPING_LIST_CONTRIBUTORS_EMAIL
            + " TEXT, " +COLUMN_SHOPPING_LIST_USER_NAME +" TEXT, " + COLUMN_SHOPPING_LIST_USER_FIRST_NAME
            + " TEXT, " + COLUMN_SHOPPING_LIST_USER_MAIL + " TEXT, " + COLUMN_SHOPPING_LIST_CONTRIBUTOR_CODE
            + " TEXT, " + COLUMN_SHOPPING_LIST_NAME_INDEX + " INTEGER" + ")";


    // TABLE CATALOG
    // COLONNES
    /** Id du catalogue **/
    public static final String COLUMN_CATALOG_ID = "catalogid";
    /** Nom du catalogue **/
    public static final String COLUMN_CATALOG_NAME = "name";
    /** Date début cata **/
    public static final String COLUMN_CATALOG_START_DATE = "start_date";
    /** Date fin cata **/
    public static final String COLUMN_CATALOG_END_DATE = "end_date";
    /** Zero couv cata **/
    public static final String COLUMN_CATALOG_ZERO_COUV = "zero_couv";
    /** Lien cata **/
    public static final String COLUMN_CATALOG_LINK = "cataloglink";
    /** Début validité du catalogue **/
    public static final String COLUMN_CATALOG_VALIDITY_START_DATE = "validity_start_date";
    /** Fin validité du catalogue **/
    public static final String COLUMN_CATALOG_VALIDITY_END_DATE = "validity_end_date";
    /** type **/
    public static final String COLUMN_CATALOG_TYPE_ID = "typeid";
    /** Id du premier zoom **/
    public static final String COLUMN_CATALOG_FIRST_PAGE = "first_page";
    /** Nombre de pages total du catalogue **/
    public static final String COLUMN_CATALOG_TOTAL_PAGES = "total_pages";
    /** Date de dernière modification du cata **/
    public static final String COLUMN_CATALOG_LAST_MODIFIED = "last_modified";
    /** Liste des magasins **/
    public static final String COLUMN_CATALOG_SHOPS = "shops";
    /** Liste des univers **/
    public static final String COLUMN_CATALOG_SECTIONS = "sections";
    /** Liste des pages **/
    public static final String COLUMN_CATALOG_PAGES = "pages";
    // PROJECTION
    public static final String[] CATALOG_PROJECTION = {COLUMN_CATALOG_ID, COLUMN_CATALOG_NAME,
            COLUMN_CATALOG_ZERO_COUV, COLUMN_CATALOG_LINK, COLUMN_CATALOG_TYPE_ID, COLUMN_CATALOG_START_DATE,
            COLUMN_CATALOG_END_DATE, COLUMN_CATALOG_VALIDITY_START_DATE, COLUMN_CATALOG_VALIDITY_END_DATE,
            COLUMN_CATALOG_FIRST_PAGE, COLUMN_CATALOG_TOTAL_PAGES, COLUMN_CATALOG_LAST_MODIFIED,
            COLUMN_CATALOG_SHOPS, COLUMN_CATALOG_SECTIONS, COLUMN_CATALOG_PAGES};
    /** Table des catalogues **/
    public static final String CATALOG_CREATE = "create table if not exists catalog (" + COLUMN_CATALOG_ID + " INTEGER PRIMARY KEY, "
    + COLUMN_CATALOG_NAME + " TEXT," + COLUMN_CATALOG_ZERO_COUV + " TEXT," + COLUMN_CATALOG_LINK + " TEXT,"
            + COLUMN_CATALOG_TYPE_ID + " INTEGER," + COLUMN_CATALOG_START_DATE + " TEXT," +
            COLUMN_CATALOG_END_DATE + " TEXT," + COLUMN_CATALOG_VALIDITY_START_DATE + " TEXT,"
            + COLUMN_CATALOG_VALIDITY_END_DATE + " TEXT,"
            + COLUMN_CATALOG_FIRST_PAGE + " TEXT," + COLUMN_CATALOG_TOTAL_PAGES + " INTEGER,"  +
            COLUMN_CATALOG_LAST_MODIFIED + " INTEGER," + COLUMN_CATALOG_SHOPS + " TEXT,"
            + COLUMN_CATALOG_SECTIONS+ " TEXT," + COLUMN_CATALOG_PAGES + " TEXT" + ")";


    // TABLE CATALOG_ZOOMS
    // COLONNES
    /** Id du zoom **/
    public static final String COLUMN_ZOOM_ID = "id";
    /** Position x **/
    public static final String COLUMN_ZOOM_X = "x";
    /** Position y **/
    public static final String COLUMN_ZOOM_Y = "y";
    /** Hauteur **/
    public static final String COLUMN_ZOOM_HEIGHT = "height";
    /** Largeur **/
    public static final String COLUMN_ZOOM_WIDTH = "width";
    /** Ordre du zoom **/
    public static final String COLUMN_ZOOM_ORDER = "zoom_order";
    /** Description du zoom du cata **/
    public static final String COLUMN_ZOOM_INFO = "info";
    /** Meca du zoom **/
    public static final String COLUMN_ZOOM_MECA = "meca";
    /** Meca du zoom **/
    public static final String COLUMN_ZOOM_MECA_TEXT_UNIT = "meca_text_unit";
    /** Meca du zoom **/
    public static final String COLUMN_ZOOM_MECA_TEXT_PROMO = "meca_text_promo";
    /** Prix du zoom **/
    public static final String COLUMN_ZOOM_PRICE = "price";
    /** Prix crossed du zoom **/
    public static final String COLUMN_ZOOM_PRICE_CROSSED = "price_crossed";
    /** Meca X du zoom **/
    public static final String COLUMN_ZOOM_MECA_X = "meca_x";
    /** Meca Y du zoom **/
    public static final String COLUMN_ZOOM_MECA_Y = "meca_y";
    /** Meca cash du zoom **/
    public static final String COLUMN_ZOOM_MECA_CASH = "meca_cash";
    /** Meca percent du zoom **/
    public static final String COLUMN_ZOOM_MECA_PERCENT = "meca_percent";
    /** Meca result du zoom **/
    public static final String COLUMN_ZOOM_MECA_RESULT = "meca_result";
    /** Image du zoom **/
    public static final String COLUMN_ZOOM_MAIN_IMAGE = "main_image";
    /** Début de validité du zoom **/
    public static final String COLUMN_ZOOM_VALIDITY_START_DATE = "validity_start_date";
    /** Fin de validité du zoom **/
    public static final String COLUMN_ZOOM_VALIDITY_END_DATE = "validity_end_date";
    // PROJECTION
    public static final String[] ZOOM_PROJECTION = {COLUMN_ZOOM_ID, COLUMN_ZOOM_X,
            COLUMN_ZOOM_Y, COLUMN_ZOOM_HEIGHT, COLUMN_ZOOM_WIDTH, COLUMN_ZOOM_ORDER, COLUMN_ZOOM_INFO, COLUMN_ZOOM_MECA_TEXT_UNIT,
    COLUMN_ZOOM_MECA_TEXT_PROMO, COLUMN_ZOOM_PRICE, COLUMN_ZOOM_PRICE_CROSSED, COLUMN_ZOOM_MECA, COLUMN_ZOOM_MECA_X, COLUMN_ZOOM_MECA_Y,
    COLUMN_ZOOM_MECA_CASH, COLUMN_ZOOM_MECA_PERCENT, COLUMN_ZOOM_MECA_RESULT, COLUMN_ZOOM_MAIN_IMAGE, COLUMN_ZOOM_VALIDITY_START_DATE,
            COLUMN_ZOOM_VALIDITY_END_DATE};
    /** Table des zooms **/
    public static final String ZOOM_CREATE = "create table if not exists zoom (" + COLUMN_ZOOM_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_ZOOM_X + " INTEGER," + COLUMN_ZOOM_Y + " INTEGER," + COLUMN_ZOOM_HEIGHT + " INTEGER,"
            + COLUMN_ZOOM_WIDTH + " INTEGER," + COLUMN_ZOOM_ORDER + " INTEGER," +
            COLUMN_ZOOM_INFO + " TEXT," + COLUMN_ZOOM_MECA_TEXT_UNIT + " TEXT,"
            + COLUMN_ZOOM_MECA_TEXT_PROMO + " TEXT,"
            + COLUMN_ZOOM_PRICE + " INTEGER,"  +
            COLUMN_ZOOM_PRICE_CROSSED + " INTEGER,"
            + COLUMN_ZOOM_MECA + " TEXT,"
            + COLUMN_ZOOM_MECA_X + " INTEGER,"
            + COLUMN_ZOOM_MECA_Y + " INTEGER," + COLUMN_ZOOM_MECA_CASH +
            " INTEGER," + COLUMN_ZOOM_MECA_PERCENT + " INTEGER,"
            + COLUMN_ZOOM_MECA_RESULT + " TEXT,"
            + COLUMN_ZOOM_MAIN_IMAGE+ " TEXT,"
            + COLUMN_ZOOM_VALIDITY_START_DATE + " TEXT,"
            + COLUMN_ZOOM_VALIDITY_END_DATE + " TEXT" + ")";


    // TABLE CATALOG_ARTICLES
    // COLONNES
    /** Id du catalogue **/
    public static final String COLUMN_CATALOG_ARTICLE_CATALOG_ID = "catalog_id";
    /** Id public **/
    public static final String COLUMN_CATALOG_ARTICLE_PUBLIC_ID = "public_id";
    /** Id de la page **/
    public static final String COLUMN_CATALOG_ARTICLE_PAGE_ID = "page_id";
    /** Nom de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_NAME = "name";
    /** Marque de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MARK = "mark";
    /** Slug de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_SLUG = "slug";
    /** Prix de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_PRICE = "price";
    /** Prix crossed de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_PRICE_CROSSED = "price_crossed";
    /** Mention de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA = "meca";
    /** Mecax de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_X = "meca_x";
    /** Mecay de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_Y = "meca_y";
    /** Meca cash de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_CASH = "meca_cash";
    /** Meca pourcent de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_PERCENT = "meca_percent";
    /** Meca unité de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_TEXT_UNIT = "meca_text_unit";
    /** Meca promo de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_TEXT_PROMO = "meca_text_promo";
    /** Description de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_DESCRIPTION = "description";
    /** Description 2 de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_DESCRIPTION_2 = "description2";
    /** Description3 de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_DESCRIPTION_3 = "description3";
    /** Mentions de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MENTIONS = "mentions";
    /** Age de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_AGE = "age";
    /** Sexe de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_SEX = "sex";
    /** Type de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_TYPE = "type";
    /** Pays de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_COUNTRY = "country";
    /** Licence de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_LICENCE = "licence";
    /** Green tax de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_GREEN_TAX = "green_tax";
    /** Media de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MEDIA = "media";
    /** Url information en ligne */
    public final static String COLUMN_CATALOG_ARTICLE_LINK_INFO_ONLINE = "link_info_online";
    /** Url info vidéo en ligne */
    public final static String COLUMN_CATALOG_ARTICLE_LINK_VIDEO_YOUTUBE = "link_video_youtube";
    /** EAN classique de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_EAN_CLASSIC = "ean_classic";
    /** EAN promo de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_EAN_PROMO = "ean_promo";
    /**
     * code_mrm sits between the two EAN columns and cug in both CATALOG_ARTICLE_PROJECTION and
     * CATALOG_ARTICLE_CREATE. It is a TEXT column, so its values are compared and sorted as text.
     */
    public static final String COLUMN_CATALOG_ARTICLE_CODE_MRM = "code_mrm";
    /** Cug de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_CUG = "cug";
    /** Star de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_STAR = "article_star";
    /** Suppression de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_DELETE = "article_delete";
    /** Liste des images de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_IMAGES = "article_images";
    /** Prix final de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_FINAL_PRICE = "final_price";
    /** Texte meca final de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_MECA_RESULT = "meca_result";
    /** Valeur de la date de début de validité des prix de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_VALIDITY_START_DATE = "validity_start_date";
    /** Valeur de la date de fin de validité des prix de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_VALIDITY_END_DATE = "validity_end_date";
    /** Position des zones de l'article **/
    public static final String COLUMN_CATALOG_ARTICLE_ZONES = "zones";
    // PROJECTION
    public static final String[] CATALOG_ARTICLE_PROJECTION = {SQLTables.COLUMN_ID, COLUMN_CATALOG_ARTICLE_CATALOG_ID, COLUMN_CATALOG_ARTICLE_PUBLIC_ID,
    COLUMN_CATALOG_ARTICLE_PAGE_ID, COLUMN_CATALOG_ARTICLE_NAME, COLUMN_CATALOG_ARTICLE_MARK, COLUMN_CATALOG_ARTICLE_SLUG,
    COLUMN_CATALOG_ARTICLE_PRICE, COLUMN_CATALOG_ARTICLE_PRICE_CROSSED, COLUMN_CATALOG_ARTICLE_MECA,
    COLUMN_CATALOG_ARTICLE_MECA_X, COLUMN_CATALOG_ARTICLE_MECA_Y, COLUMN_CATALOG_ARTICLE_MECA_CASH,
    COLUMN_CATALOG_ARTICLE_MECA_PERCENT, COLUMN_CATALOG_ARTICLE_MECA_TEXT_UNIT, COLUMN_CATALOG_ARTICLE_MECA_TEXT_PROMO,
    COLUMN_CATALOG_ARTICLE_DESCRIPTION, COLUMN_CATALOG_ARTICLE_DESCRIPTION_2,  COLUMN_CATALOG_ARTICLE_DESCRIPTION_3,
    COLUMN_CATALOG_ARTICLE_MENTIONS, COLUMN_CATALOG_ARTICLE_AGE, COLUMN_CATALOG_ARTICLE_SEX,
    COLUMN_CATALOG_ARTICLE_TYPE,
    COLUMN_CATALOG_ARTICLE_COUNTRY,
    COLUMN_CATALOG_ARTICLE_LICENCE,
    COLUMN_CATALOG_ARTICLE_GREEN_TAX,
    COLUMN_CATALOG_ARTICLE_MEDIA,
    COLUMN_CATALOG_ARTICLE_LINK_INFO_ONLINE,
    COLUMN_CATALOG_ARTICLE_LINK_VIDEO_YOUTUBE,
    COLUMN_CATALOG_ARTICLE_EAN_CLASSIC,
    COLUMN_CATALOG_ARTICLE_EAN_PROMO,
    COLUMN_CATALOG_ARTICLE_CODE_MRM,
    COLUMN_CATALOG_ARTICLE_CUG,
    COLUMN_CATALOG_ARTICLE_STAR,
    COLUMN_CATALOG_ARTICLE_DELETE,
    COLUMN_CATALOG_ARTICLE_IMAGES,
    COLUMN_CATALOG_ARTICLE_FINAL_PRICE,
    COLUMN_CATALOG_ARTICLE_MECA_RESULT,
                    COLUMN_CATALOG_ARTICLE_VALIDITY_START_DATE, COLUMN_CATALOG_ARTICLE_VALIDITY_END_DATE, COLUMN_CATALOG_ARTICLE_ZONES};
    // CREATION DE LA TABLE
    public static final String CATALOG_ARTICLE_CREATE = "create table if not exists catalogArticle (" + SQLTables.COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_CATALOG_ARTICLE_CATALOG_ID + " INTEGER," +
            COLUMN_CATALOG_ARTICLE_PUBLIC_ID + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_PAGE_ID + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_NAME + " TEXT," + COLUMN_CATALOG_ARTICLE_MARK + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_SLUG + " TEXT," + COLUMN_CATALOG_ARTICLE_PRICE + " NUMERIC," +
            COLUMN_CATALOG_ARTICLE_PRICE_CROSSED + " NUMERIC," + COLUMN_CATALOG_ARTICLE_MECA + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_MECA_X + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_MECA_Y + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_MECA_CASH + " NUMERIC," +
            COLUMN_CATALOG_ARTICLE_MECA_PERCENT + " INTEGER," + COLUMN_CATALOG_ARTICLE_MECA_TEXT_UNIT + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_MECA_TEXT_PROMO + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_DESCRIPTION + " TEXT," + COLUMN_CATALOG_ARTICLE_DESCRIPTION_2 +
            " TEXT," + COLUMN_CATALOG_ARTICLE_DESCRIPTION_3 + " TEXT," + COLUMN_CATALOG_ARTICLE_MENTIONS + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_AGE + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_SEX + " INTEGER," + COLUMN_CATALOG_ARTICLE_TYPE + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_COUNTRY + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_LICENCE + " TEXT," + COLUMN_CATALOG_ARTICLE_GREEN_TAX + " NUMERIC,"
            + COLUMN_CATALOG_ARTICLE_MEDIA + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_LINK_INFO_ONLINE + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_LINK_VIDEO_YOUTUBE + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_EAN_CLASSIC + " TEXT," + COLUMN_CATALOG_ARTICLE_EAN_PROMO + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_CODE_MRM + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_CUG + " TEXT," + COLUMN_CATALOG_ARTICLE_STAR + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_DELETE + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_IMAGES + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_FINAL_PRICE + " INTEGER,"
            + COLUMN_CATALOG_ARTICLE_MECA_RESULT + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_VALIDITY_START_DATE + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_VALIDITY_END_DATE + " TEXT,"
            + COLUMN_CATALOG_ARTICLE_ZONES + " TEXT" + ")";

    //TABLE HOME_IMAGE
    // COLONNES
    /** Id de l'image **/
    public static final String COLUMN_HOME_IMAGE_ID = "id";
    /** Start_date Image **/
    public static final String COLUMN_HOME_IMAGE_START_DATE = "start_date";
    /** End_date Image **/
    public static final String COLUMN_HOME_IMAGE_END_DATE = "end_date";
    /** Image Urls **/
    public static final String COLUMN_HOME_IMAGE_MEDIUM = "medium";
    /**
     * high, xhigh and xxhigh are further TEXT URL columns next to medium. They appear in
     * HOME_IMAGE_PROJECTION and HOME_IMAGE_CREATE in this order.
     */
    public static final String COLUMN_HOME_IMAGE_HIGH = "high";
    public static final String COLUMN_HOME_IMAGE_X_HIGH = "xhigh";
    /**
     * HOME_IMAGE_CREATE gives each row its own _id AUTOINCREMENT key. id is a plain INTEGER
     * without UNIQUE, so two rows may carry the same id.
     */
    public static final String COLUMN_HOME_IMAGE_XX_HIGH = "xxhigh";


    // PROJECTION
    public static final String[] HOME_IMAGE_PROJECTION = {"_id", COLUMN_HOME_IMAGE_ID, COLUMN_HOME_IMAGE_START_DATE,
            COLUMN_HOME_IMAGE_END_DATE, COLUMN_HOME_IMAGE_MEDIUM, COLUMN_HOME_IMAGE_HIGH, COLUMN_HOME_IMAGE_X_HIGH
    , COLUMN_HOME_IMAGE_XX_HIGH};
    /** Table des images home **/
    public static final String HOME_IMAGE_CREATE = "create table if not exists HomeImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_HOME_IMAGE_ID + " INTEGER, " + COLUMN_HOME_IMAGE_START_DATE + " TEXT, " +
            COLUMN_HOME_IMAGE_END_DATE + " TEXT, "
            + COLUMN_HOME_IMAGE_MEDIUM + " TEXT"
            + "," + COLUMN_HOME_IMAGE_HIGH + " TEXT" + "," + COLUMN_HOME_IMAGE_X_HIGH + " TEXT" + "," +COLUMN_HOME_IMAGE_XX_HIGH +" TEXT"+ ")";



    // TABLE CATEGORIES
    // COLONNES
    /** ID **/
    public static final String COLUMN_ID = "_id";
    /** Libellé **/
    public static final String COLUMN_CATEGORY_LIBELLE = "libelle";
    /** Id parent segment **/
    public static final String COLUMN_CATEGORY_PARENT_ID = "id_parent";
    /** Id niveau **/
    public static final String COLUMN_CATEGORY_ID_LEVEL = "id_niveau";
    /** Nom niveau  **/
    public static final String COLUMN_CATEGORY_LEVEL_NAME = "libelle_niveau";
    /** Pondération  **/
    public static final String COLUMN_CATEGORY_PONDERATION = "ponderation";
    /** Concat articles  **/
    public static final String COLUMN_CATEGORY_ARTICLE_CONCAT = "article_concat";
    /** Image  **/
    public static final String COLUMN_CATEGORY_IMAGE = "imageUrl";
    // PROJECTION
    public static final String[] CATEGORY_PROJECTION = {COLUMN_ID, COLUMN_CATEGORY_LIBELLE,
            COLUMN_CATEGORY_ID_LEVEL, COLUMN_CATEGORY_LEVEL_NAME, COLUMN_CATEGORY_PARENT_ID, COLUMN_CATEGORY_PONDERATION,
            COLUMN_CATEGORY_IMAGE};
    /** Index **/
    public static final String INDEX_ARTICLE_ID_CATEGORY = "CREATE INDEX article_id_categorie ON " +
            TABLE_ARTICLE +" ("+ SQLTables.COLUMN_ARTICLE_CATEGORY_ID+")";
    /** Table des catégories **/
    public static final String CATEGORY_CREATE = "create table if not exists categorie (" + COLUMN_ID + " NUMERIC(12) PRIMARY KEY, "
            + COLUMN_CATEGORY_LIBELLE + " TEXT NOT NULL, " + COLUMN_CATEGORY_ID_LEVEL + " NUMERIC(1), "
            + COLUMN_CATEGORY_LEVEL_NAME + " TEXT, " + COLUMN_CATEGORY_PARENT_ID + " NUMERIC(12), "
            + COLUMN_CATEGORY_PONDERATION + " INTEGER, " + COLUMN_CATEGORY_IMAGE + " TEXT" + ")";


    // TABLE IMAGES
    // COLONNES
    /** ID **/
    public static final String COLUMN_IMAGE_ID_CATEGORY= "id_category";
    /** LIBELLE **/
    public static final String COLUMN_IMAGE_LIBELLE = "libelle";
    /** TYPE **/
    public static final String COLUMN_IMAGE_TYPE = "type_image";
    // PROJECTION
    public static final String[] IMAGE_CATEGORY_PROJECTION = {COLUMN_ID, COLUMN_IMAGE_LIBELLE,
            COLUMN_IMAGE_TYPE, COLUMN_IMAGE_ID_CATEGORY};
    /** Index **/
    public static final String INDEX_IMAGE_ID_CATEGORY = "CREATE INDEX image_id_categorie ON " +
            TABLE_IMAGE_CATEGORY +" ("+ COLUMN_IMAGE_ID_CATEGORY+")";
    /** Table des images des catégories **/
    public static final String IMAGE_CATEGORY_CREATE = "create table if not exists image_categorie (" + COLUMN_ID + " NUMERIC(12) PRIMARY KEY, "
            + COLUMN_IMAGE_LIBELLE + " TEXT, " + COLUMN_IMAGE_TYPE + " NUMERIC(1), "
            + COLUMN_IMAGE_ID_CATEGORY + " NUMERIC(12) REFERENCES " + TABLE_CATEGORY + "(" + COLUMN_ID + ") ON DELETE CASCADE" + ")";


    // TABLE ARTICLES
    // COLONNES
    /** Libellé **/
    public static final String COLUMN_ARTICLE_NAME = "libelle";
    /** Libellé de recherche **/
    public static final String COLUMN_ARTICLE_SEARCH_NAME = "searchLibelle";
    /** Id catégorie **/
    public static final String COLUMN_ARTICLE_CATEGORY_ID = "id_categorie";
    /** Mots clés **/
    public static final String COLUMN_ARTICLE_KEYWORDS = "mots_cles";
    /** TOP SELECTION **/
    public static final String COLUMN_ARTICLE_TOP_SELECTION = "top_selection";
    /** SHELF ID **/
    public static final String COLUMN_ARTICLE_SHELF_ID = "shelf_id";
    /** IMAGE **/
    public static final String COLUMN_ARTICLE_IMAGE = "image";
    /** Type de produit **/
    public static final String COLUMN_ARTICLE_TYPE = "typeProduit";
    /** Pondération **/
    public static final String COLUMN_ARTICLE_PONDERATION = "ponderation";
    // PROJECTION
    public static final String[] ARTICLE_PROJECTION = {COLUMN_ID, COLUMN_ARTICLE_NAME,
            COLUMN_ARTICLE_CATEGORY_ID, COLUMN_ARTICLE_KEYWORDS, COLUMN_ARTICLE_TOP_SELECTION, COLUMN_ARTICLE_SHELF_ID,
            COLUMN_ARTICLE_SEARCH_NAME, COLUMN_ARTICLE_IMAGE, COLUMN_ARTICLE_TYPE, COLUMN_ARTICLE_PONDERATION};
    /** Index **/
    public static final String INDEX_ARTICLE_NAME = "CREATE INDEX article_libelle ON " +
            TABLE_ARTICLE +" ("+ COLUMN_ARTICLE_NAME+")";
    /**
     * The index name is spelled article_seacrh_libelle. A DROP INDEX or a lookup in sqlite_master
     * must use the name exactly as written here. searchLibelle is NOT NULL in ARTICLE_CREATE, so
     * every segment row has a value in this index.
     */
    public static final String INDEX_ARTICLE_SEARCH_NAME = "CREATE INDEX article_seacrh_libelle ON " +
            TABLE_ARTICLE +" ("+ COLUMN_ARTICLE_SEARCH_NAME+")";
    /**
     * A LIKE pattern that starts with a wildcard, such as '%x%', cannot use this index and scans
     * the whole segment table. Only equality and prefix comparisons on mots_cles benefit from it.
     */
    public static final String INDEX_ARTICLE_KEYWORDS = "CREATE INDEX article_mots_cles ON " +
            TABLE_ARTICLE +" ("+ COLUMN_ARTICLE_KEYWORDS+")";
    /**
     * Indexes image, a TEXT column that may be null. Null values are stored in the index as well.
     */
    public static final String INDEX_ARTICLE_IMAGE = "CREATE INDEX article_image ON " +
            TABLE_ARTICLE +" ("+ COLUMN_ARTICLE_IMAGE+")";
    /**
     * typeProduit is an INTEGER column, so comparisons through this index are numeric.
     */
    public static final String INDEX_ARTICLE_TYPE = "CREATE INDEX article_type ON " +
            TABLE_ARTICLE +" ("+ COLUMN_ARTICLE_TYPE+")";
    /**
     * ponderation is an INTEGER column in segment. The column with the same name in liste is TEXT,
     * so an ordering on it compares differently between the two tables.
     */
    public static final String INDEX_ARTICLE_PONDERATION = "CREATE INDEX article_ponderation ON " +
            TABLE_ARTICLE +" ("+ COLUMN_ARTICLE_PONDERATION+")";
    /** Table des articles **/
    public static final String ARTICLE_CREATE = "create table if not exists segment (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
            + COLUMN_ARTICLE_NAME + " TEXT NOT NULL, " + COLUMN_ARTICLE_CATEGORY_ID + " INTEGER REFERENCES " + TABLE_CATEGORY + "(" + COLUMN_ID + ") ON DELETE CASCADE, "
            + COLUMN_ARTICLE_KEYWORDS + " TEXT, " + COLUMN_ARTICLE_TOP_SELECTION + " NUMERIC(1), " + COLUMN_ARTICLE_SHELF_ID + " INTEGER, "
            + COLUMN_ARTICLE_SEARCH_NAME + " TEXT NOT NULL, " + COLUMN_ARTICLE_IMAGE + " TEXT, " + COLUMN_ARTICLE_TYPE + " INTEGER, "
            + COLUMN_ARTICLE_PONDERATION + " INTEGER" + ")";


    // UNIVERS, RAYONS ET FAMILLES
    // COLONNES
    /** Nom de l'univers **/
    public static final String COLUMN_UNIVERS_NAME = "name";
    /** ID des rayons de l'univers **/
    public static final String COLUMN_UNIVERS_SHELF_IDS = "shelfIds";
    /** Nom du rayon **/
    public static final String COLUMN_SHELF_NAME = "name";
    /** ID des familles du rayon **/
    public static final String COLUMN_SHELF_FAMILY_IDS = "familyIds";
    /** Nom de la famille **/
    public static final String COLUMN_FAMILY_NAME = "name";
    /** ID des articles de la famille **/
    public static final String COLUMN_FAMILY_ARTICLE_IDS = "articleIds";


    // TABLE LISTE
    // COLONNES
    /** Libellé **/
    public static final String COLUMN_LIST_LIBELLE = "libelle";
    /** ID list **/
    public static final String COLUMN_LIST_ID = "id_list";
    /** Id client liste **/
    public static final String COLUMN_LIST_ID_CLIENT = "id_client";
    /** ID date de création liste **/
    public static final String COLUMN_LIST_CREATION_DATE = "date_creation";
    /** ID pondération **/
    public static final String COLUMN_LIST_PONDERATION = "ponderation";
    // PROJECTION
    public static final String[] LIST_PROJECTION = {COLUMN_ID, COLUMN_LIST_LIBELLE,
            COLUMN_LIST_ID_CLIENT, COLUMN_LIST_CREATION_DATE, COLUMN_LIST_PONDERATION};
    /** Table des listes **/
    public static final String LIST_CREATE = "create table if not exists liste (" + COLUMN_ID + " NUMERIC PRIMARY KEY, "
            + COLUMN_LIST_LIBELLE + " TEXT, " + COLUMN_LIST_ID_CLIENT + " NUMERIC, "
            + COLUMN_LIST_CREATION_DATE + " TIMESTAMP, " + COLUMN_LIST_PONDERATION + " TEXT" + ")";


    // TABLE LISTE-SEGMENT
    // COLONNES
    /** ID list **/
    public static final String COLUMN_LIST_SEGMENT_ID_LIST = "id_liste";
    /** ID segment **/
    public static final String COLUMN_LIST_SEGMENT_ID_SEGMENT = "id_segment";
    /** ID category segment **/
    public static final String COLUMN_LIST_SEGMENT_ID_CATEGORY = "id_category";
    /** Quantité segment **/
    public static final String COLUMN_LIST_SEGMENT_QUANTITE = "quantite";
    /**  Status segment **/
    public static final String COLUMN_LIST_SEGMENT_STATUS = "statut";
    // PROJECTION
    public static final String[] LIST_SEGMENT_PROJECTION = {COLUMN_ID, COLUMN_LIST_SEGMENT_ID_LIST,
            COLUMN_LIST_SEGMENT_ID_SEGMENT, COLUMN_LIST_SEGMENT_ID_CATEGORY, COLUMN_LIST_SEGMENT_QUANTITE,
            COLUMN_LIST_SEGMENT_STATUS};
    /** Table des segments de la liste **/
    public static final String LIST_SEGMENT_CREATE = "create table if not exists liste_segment (" + COLUMN_ID + " NUMERIC PRIMARY KEY, "
            + COLUMN_LIST_SEGMENT_ID_LIST + " NUMERIC, "
            + COLUMN_LIST_SEGMENT_ID_SEGMENT + " NUMERIC(12), "
            + COLUMN_LIST_SEGMENT_ID_CATEGORY + " NUMERIC(12), " + COLUMN_LIST_SEGMENT_QUANTITE + " NUMERIC(4), "
            + COLUMN_LIST_SEGMENT_STATUS + " NUMERIC(1)" + ")";
}
