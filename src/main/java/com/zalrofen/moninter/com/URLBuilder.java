/*
 * Builds the endpoint URLs and HTTP header sets the app's network calls use, all by static string
 * concatenation with no instance state. Protected selector methods switch on environment values
 * held in Config (SERVER_LDC, SERVER_RC, SERVER_FID, SERVER_PDV, SERVER_BOOM, SERVER_CATALINA,
 * SERVER_CGU_FID, SERVER_RESP_FID) and return a host, sometimes followed by a base path. The
 * public builders start a StringBuilder from one selector and append path segments and query pairs
 * taken from the constants. A selector reads Config each time it runs, so a URL reflects the
 * environment at the moment it is built. The PDV image, catalog, food image and Google builders
 * use fixed hosts instead, and the header methods copy a Bundle's string entries into a Google
 * HTTP client HttpHeaders object.
 */
package com.zalrofen.moninter.com;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.api.client.http.HttpHeaders;
import com.zalrofen.moninter.Config;
import com.zalrofen.moninter.model.Store;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Set;

/**
 * Immplementation de l'URLBuilder
 */
public class URLBuilder {



    // ***********************
    // AES Keys
    // ***********************
    public static final String ENCRYPT_AES_KEY = "YOUR_KEY10";
    public static final String ENCRYPT_AES_KEY_2 = "YOUR_AES_KEY_16B";

    // ******************
    // Direct URL Template
    // ******************

    // VERSION REQUEST PROD
    protected static final String VERSION_REQUEST_PROD = "/mfsc";

    // HOME IMAGE REQUEST PROD
    protected static final String HOME_IMAGE_REQUEST_PROD = "/mfsc/home/android";

    // AD REQUEST PROD
    protected static final String AD_REQUEST_PROD = "/mfsc/pub/android";

    // CGU REQUEST PROD
    protected static final String CGU_REQUEST_PROD = "/mfsc/cgu/android";

    // DEVICE REGISTER PROD
    protected static final String PUSH_REQUEST_PROD = "/mfsc/push/android/";




    // AD REQUEST PREPROD
    protected static final String AD_REQUEST_PREPROD = "/backoffice/rest/pub";

    // ******************
    // Boom URL Template
    // ******************
    protected static final String BOOM_URI_BASE = "/boom-ws/rest";

    // ******************
    // LDC URL Template
    // ******************
    public static final String LDC_URI_BASE = "/ldc-ws/rest/";

    // ******************
    // HOST constants Prod
    // ******************
    public static final String HOST_LDC_URL_PROD = "https://ldc-prd.example";

    /**
     * getFidHostUrl uses this host for SERVER_PROD and also for any environment value that has no
     * case of its own in that switch.
     */
    protected static final String HOST_FID_PROD_URL = "https://fid-prd.example";

    /**
     * The four RC-based selectors (getRefClientHostUrl, getAlternateRefClientHostUrl,
     * getBasicRefClientHostUrl, getFidV2HostUrl) all use this host for SERVER_PROD.
     */
    protected static final String HOST_RC_URL_PROD = "https://gateway.example";
    protected static final String HOST_RC_URL_PROD_OLD = "https://rc-prd.example";

    /**
     * There is one catalog host for every environment: getCatalogHostUrl does not consult Config.
     */
    protected static final String HOST_CATALOG_URL = "https://catalog.example";

    /**
     * getBoomHostUrl uses this for SERVER_PROD and for unlisted values, and also as its starting
     * value.
     */
    protected static final String HOST_FO_BOOM_URL = "https://boom-prd.example";

    /**
     * Ends with a slash so that getFoodDatabaseImageUrl can append the image name directly. The
     * same host is used whatever the environment.
     */
    public static final String HOST_IMG_NOMENCLATURE = "https://media-prd.example/repo/produit/mcom/images/autres/";

    // ******************
    // HOST constants Preprod
    // ******************
    protected static final String HOST_FID_PREPROD_URL = "http://fid-ppr.example";

    /**
     * This preprod PDV host, like the UAT and production PDV hosts, already carries a context
     * path. getRefPdvHostUrl appends /PdvFrontalWeb after it.
     */
    protected static final String HOST_PDV_URL_PREPROD = "https://gateway-pp.example/sigma-digital-px";

    /**
     * Shared by all four RC-based selectors for SERVER_PREPROD.
     */
    protected static final String HOST_RC_URL_PP = "https://gateway-pp.example";

    /**
     * Only the SERVER_PREPROD branch of getBoomHostUrl selects this host.
     */
    protected static final String HOST_FO_BOOM_URL_PREPROD = "https://boom-ppr.example";

    public static final String HOST_LDC_URL_PP = "https://ldc-ppr.example";
    // ******************
    // HOST constants REC
    // ******************
    public static final String HOST_LDC_URL_REC = "https://ldc-tst.example";

    /**
     * getFidHostUrl selects this host for SERVER_REC.
     */
    protected static final String HOST_FID_REC_URL = "http://fid-tst.example";

    /**
     * HOST_RC_URL_REC and HOST_RC_URL_UAT hold the same text. getRefClientHostUrl and
     * getAlternateRefClientHostUrl tell the two environments apart only by the /env/6 or /env/2
     * segment they add.
     */
    protected static final String HOST_RC_URL_REC = "http://gateway-rec.example";
    /**
     * HOST_RC_URL_TST2 and HOST_RC_URL_RCU are reached only through the SERVER_TST_2 and
     * SERVER_RCU cases of the RC-based selectors. The LDC, FID, PDV, Boom and Catalina switches
     * have no such case and send those values to their default branch.
     */
    protected static final String HOST_RC_URL_TST2 = "https://rc-tst2.example";
    protected static final String HOST_RC_URL_RCU = "https://gateway-rec.example";

    protected static final String HOST_FID_RCU_URL = "http://fid-uat.example";

    protected static final String HOST_PDV_URL_REC = "http://pdv-tst.example";

    // ******************
    // HOST constants UAT
    // ******************
    public static final String HOST_LDC_URL_UAT = "https://ldc-tst.example";

    protected static final String HOST_FID_UAT_URL = "http://fid-uat.example";

    protected static final String HOST_RC_URL_UAT = "http://gateway-rec.example";

    /**
     * Same text as HOST_PDV_URL_PREPROD, so SERVER_UAT and SERVER_PREPROD reach the same PDV host.
     */
    protected static final String HOST_PDV_URL_UAT = "https://gateway-pp.example/sigma-digital-px";

    protected static final String HOST_UAT_BOOM_URL = "https://boom-tst.example";

    // ******************
    // HOST constants PIG
    // ******************
    public static final String HOST_LDC_URL_PIG = "http://ldc-pig.example:8380";

    /**
     * The PIG hosts carry explicit ports, which are kept as part of the host when paths are
     * appended.
     */
    protected static final String HOST_RC_URL_PIG = "http://rc-pig.example:8580";

    protected static final String HOST_FID_PIG_URL = "http://fid-pig.example:8680";

    protected static final String HOST_PDV_URL_PIG = "http://pdv-pig.example:8780";

    /**
     * Holds the same text as the production Boom host, so SERVER_PIG Boom requests reach the
     * production Boom server.
     */
    protected static final String HOST_PIG_BOOM_URL = "https://boom-prd.example";

    //*******************
    // HOST constants DEV
    //*******************
    public static final String HOST_LDC_URL_DEV = "https://ldc-int2.example";

    /**
     * Used for SERVER_DEV and as the default of three RC-based selectors. getFidV2HostUrl defaults
     * to HOST_RC_URL_UAT instead.
     */
    protected static final String HOST_RC_URL_INT = "http://rc-int.example";

    protected static final String HOST_PDV_URL_DEV = "http://pdv-int.example";

    /**
     * getBoomHostUrl selects this host for SERVER_DEV, and also for SERVER_REC and SERVER_UAT.
     */
    protected static final String HOST_FO_BOOM_URL_DEV = "https://boom-tst.example";

    // ***************************
    // HOST SPECIFIC                |
    // ***************************
    protected static final String HOST_PDV_URL = "https://gateway.example/sigma-digital-px";

    // ******************
    // REFERENTIEL constants
    // ******************
    protected static final String REFERENTIEL_METACLIENT_CLIENT = "/ReferentielMetaService";

    /**
     * Root path of the client referential. getRefClientHostUrl and getAlternateRefClientHostUrl
     * both append it, differing only in the version that follows.
     */
    protected static final String REFERENTIEL_CLIENT = "/ReferentielClient";

    /**
     * Appended by getFidHostUrl. The v2 card root built by getFidV2HostUrl uses
     * REFERENTIEL_METACLIENT_CLIENT instead.
     */
    protected static final String REFERENTIEL_FID = "/ReferentielFid";

    /**
     * getRefPdvHostUrl appends this to every PDV host it selects.
     */
    protected static final String REFERENTIEL_PDV = "/PdvFrontalWeb";

    // ******************
    // VERSION constants
    // ******************
    protected static final String VERSION21 = "/v2.1";
    protected static final String VERSION2 = "/v2";
    /**
     * The last segment of the v1 roots built by getRefClientHostUrl, getFidHostUrl and
     * getFidV2HostUrl. The alternate client root ends with VERSION21 instead.
     */
    protected static final String VERSION = "/v1";

    // ******************
    // VERSION REQUEST
    // ******************
    public static final String VERSION_REQUEST = "/version";
    /**
     * getVersionUrl places this segment right after /version.
     */
    public static final String VERSION_ANDROID = "2";

    // ******************
    // IMAGE REQUEST
    // ******************

    public static final String PDV_IMAGE_XXHDPI = "xxh";

    /**
     * The density flags, including PDV_IMAGE_XXHDPI above, are meant as the densityFlag argument
     * of getPdvLogoImageUrl. That method does not check the value, so any text is placed into the
     * path.
     */
    public static final String PDV_IMAGE_XHDPI = "xh";

    public static final String PDV_IMAGE_HDPI = "h";

    public static final String PDV_IMAGE_MDPI = "m";

    /**
     * getPdvLogoImageUrl appends this as the final path segment, after the density flag.
     */
    public static final String PDV_IMAGE_ID = "27";

    protected static final String PDV_IMAGE_REQUEST = "/image/pdv/ens/";

    /**
     * This path and SERVICE_SMALL_IMAGE_REQUEST end with a slash, so the numeric image id follows
     * directly.
     */
    protected static final String SERVICE_LARGE_IMAGE_REQUEST = "/image/pdv/svcLarge/";

    protected static final String SERVICE_SMALL_IMAGE_REQUEST = "/image/pdv/svcSmall/";

    public static final String FOOD_DB_IMG = "/ldc/img/";


    // ******************
    // ACCOUNT REQUEST
    // ******************
    protected static final String ACCOUNT = "/compte";

    // ******************
    // SPECIFIC REQUEST IMPLEMENTATION
    // ******************

    protected static final String LOGIN_REQUEST = "/login";

    /**
     * getRCCreateAccountUrl appends this after /compte on the v1 root. getRCCreateAccountUrlV2
     * stops at /compte on the v2.1 root and uses neither create suffix.
     */
    protected static final String CREATE_REQUEST = "/creationMinimale";

    protected static final String CREATE_REQUEST_V2 = "/creation";

    /**
     * This segment and RE_ACTIVATE__REQUEST end with '?', so the name=value pair appended next
     * starts the query string.
     */
    protected static final String ACTIVATE_REQUEST = "/activation?";

    protected static final String RE_ACTIVATE__REQUEST = "/renouvelerActivationMobile?";

    /**
     * getRCForgetPasswordUrl puts this after the email path segment, not after /compte directly.
     */
    protected static final String FORGOT_MDP_REQUEST = "/oubliMdpMobile";

    protected static final String FORGOT_MDP_REQUEST_V2 = "/oubliMdp";

    protected static final String CHANGE_MDP_REQUEST = "/changementMdp";

    protected static final String DISCONNECT_REQUEST = "/deconnexion";

    /**
     * getFIDValidity appends this to the v1 FID root. FID_SOLDE_REQUEST serves getFIDSolde the
     * same way.
     */
    protected static final String FID_VALIDITY_REQUEST = "/carte";

    /**
     * The v2 validity and balance paths, FID_VALIDITY_REQUEST_V2 and FID_SOLDE_REQUEST_V2, are
     * appended to the card root from getFidV2HostUrl.
     */
    protected static final String FID_VALIDITY_REQUEST_V2 = "/cardquest";

    protected static final String FID_SOLDE_REQUEST = "/carteEtSolde";

    protected static final String FID_SOLDE_REQUEST_V2 = "/cardbonusinfo";

    /**
     * The PDV service paths here end with '?', so each builder can append its first parameter
     * without a separator.
     */
    protected static final String GET_PDV_REQUEST = "/GetPdv?";

    protected static final String FIND_PDV_REQUEST = "/FindPdv?";

    protected static final String GET_PDV_DATA_REQUEST = "/GetData?";

    protected static final String CATALOG_SHOP = "/catalog_shop";

    protected static final String CATALOG = "/catalog";

    protected static final String CATALOG_ARTICLE = "/article";

    /**
     * Has no leading slash because LDC_URI_BASE already ends with one.
     */
    public static final String FOOD_DB_REQUEST = "categories";

    // ***************
    // LDC Services constants
    // ***************
    protected static final String SYNCHRO_LISTE = "listes?";

    /**
     * SYNCHRO_LISTE and CREATE_LISTE end with '?' because a query pair follows. DELETE_LISTE ends
     * with '/' because a list id follows as a path segment.
     */
    protected static final String CREATE_LISTE = "liste?";

    protected static final String DELETE_LISTE = "liste/";

    // ***************
    // Google API constants
    // ***************
    protected static final String GOOGLE_API_MAP = "http://maps.googleapis.com/maps/api/geocode/";

    protected static final String GOOGLE_API_STATIC_MAP = "https://maps.googleapis.com/maps/api/staticmap";

    /**
     * This base already contains a query string. PARAM_ORIGIN and PARAM_DESTINATION therefore
     * start with '&' rather than '?'.
     */
    protected static final String URL_GOOGLE_API_ITINERARY = "http://maps.googleapis.com/maps/api/directions/json?sensor=true"
            + "&" + "language=fr";

    /**
     * Ends with '?' so that getGoogleApiMapUrl appends its parameters directly after it.
     */
    protected static final String GOOGLE_JSON = "json?";
    protected static final String GOOGLE_LAT_LNG = "latlng=";
    protected static final String GOOGLE_ADDRESS = "address=";
    protected static final String GOOGLE_SENSOR = "sensor=true";
    protected static final String GOOGLE_REGION = "region=fr";
    protected static final String GOOGLE_COUNTRY = "components=country:FR";
    protected static final String GOOGLE_LANGUAGE = "language=fr";

    protected static final String PARAM_ORIGIN = "&origin=";
    protected static final String PARAM_DESTINATION = "&destination=";

    /**
     * Separators used to join query pairs and path segments. The parameter prefixes below already
     * include their '=', so EQUALS_SEPARATOR is needed only for names stored without one, such as
     * FOOD_DB_DATE_SYNC.
     */
    protected static final String EQUALS_SEPARATOR = "=";
    protected static final String GET_SEPARATOR = "&";
    protected static final String QUEST_MARK_SEPARATOR = "?";
    protected static final String SLASH_SEPARATOR = "/";

    // ********************
    // USER PARAMETER
    // ********************
    protected static final String EMAIL = "email=";
    /**
     * Parameter prefixes ending in '='. The value is appended right after by the builders, without
     * URL encoding.
     */
    protected static final String TOKEN = "jeton=";
    protected static final String ID = "id=";
    protected static final String DEPT = "dept=";
    protected static final String IDCLIENT = "idClient=";
    protected static final String IDCONTRIBUTOR = "idContributeur=";
    protected static final String PDV_SEPARATEUR = "separateur=";
    protected static final String PDV_VERSION = "version=";
    /**
     * MODELE and COUNTRY are complete name=value pairs with fixed values, appended as they are.
     */
    protected static final String MODELE = "modele=2";
    protected static final String COUNTRY = "pays=FR";
    protected static final String ENSEIGNE = "ens=";
    /**
     * getPDVFindPdvUrl appends this value after ens=, but only when a department is supplied.
     */
    protected static final String ENSEIGNE_IM = "IM";
    protected static final String VALIDATION = "/validation";
    /**
     * getFidV2HostUrl places this segment between the metaservice root and the version.
     */
    protected static final String CARD = "/card";

    /**
     * getPDVGetDataUrl sends this text as the separateur value. The angle brackets go into the URL
     * unencoded.
     */
    public static final String PDV_SEPARATEUR_VAL = "<sep>";

    /**
     * The query parameter name that the food database and contributor builders join to its value
     * with EQUALS_SEPARATOR.
     */
    public static final String FOOD_DB_DATE_SYNC = "dateSync";

    // *****************
    // HEADERS
    // *****************
    public static final String HEADER_APP = "Msq-App";
    protected static final String HEADER_FOOD_SYNC = "dateSync";
    /**
     * Public header names. The header methods copy bundle keys verbatim, so a caller that uses
     * these names as bundle keys gets them as HTTP header names.
     */
    public static final String HEADER_CODE_LDC = "codeSecret";
    public static final String HEADER_TOKEN_APP = "Msq-Jeton-App";
    public static final String HEADER_TOKEN_UTIL = "Msq-Jeton-Util";

    /**
     * Msq-App values: getMCommerceHeaders sends HEADER_APP_MCOMM_VALUE, getHeaders sends
     * HEADER_APP_MFSC_VALUE and getEcwHeaders sends HEADER_APP_ECW_VALUE.
     */
    protected static final String HEADER_APP_MCOMM_VALUE = "mcommerce";
    protected static final String HEADER_APP_MFSC_VALUE = "moninter.android.smartphone";
    protected static final String HEADER_APP_ECW_VALUE = "ecw";
    protected static final String HEADER_APP_MCOMM_JETON_VALUE = "YOUR_MCOMMERCE_APP_TOKEN";
    protected static final String HEADER_APP_MFSC_JETON_VALUE = "YOUR_MFSC_APP_TOKEN";
    protected static final String HEADER_APP_ECW_JETON_VALUE = "YOUR_ECW_APP_TOKEN";

    protected static final String HEADER_APP_MFSC_JETON_FID = "YOUR_MFSC_APP_TOKEN";

    // ----------------------
    protected static final String HEADER_APP_CGU_FID_JETON_VALUE = "YOUR_CGU_FID_APP_TOKEN";

    // *****************
    // Catalina Backend constants
    // *****************
    protected static final String HOST_CATALINA_URL = "http://192.168.67.221/api/offers";
    /**
     * Only SERVER_PROD and unlisted environments reach this production Catalina host.
     * getCatalinaHostUrl sends every other listed environment to HOST_CATALINA_URL_DEV.
     */
    protected static final String HOST_CATALINA_URL_PROD = "https://www.offers.example/api/offers";
    protected static final String HOST_CATALINA_URL_DEV = "http://192.168.67.221/api/offers";
    protected static final String HOST_CATALINA_URL_PIG = "http://192.168.67.221/api/offers";
    protected static final String HOST_CATALINA_URL_REC = "http://192.168.67.221/api/offers";
    protected static final String HOST_CATALINA_URL_UAT = "http://192.168.67.221/api/offers";
    protected static final String CATALOG_SERVICES = "/services";
    protected static final String CATALOG_API_KEY = "/YOUR_CATALOG_API_KEY";

    // ********************************
    // CGU FID URL REQUEST MANAGMENT   |
    // ********************************
    protected static final String HOST_CGU_FID_URL_UAT = "http://uat-www.store.example/home.getCguData.do";
    /**
     * The CGU constants are complete page URLs, path included. getFidCguURL returns the chosen one
     * unchanged.
     */
    protected static final String HOST_CGU_FID_URL_REC = "http://tst-www.store.example/home.getCguData.do";
    protected static final String HOST_CGU_FID_URL_PP = "https://pp-www.store.example/home.getCguData.do";
    protected static final String HOST_CGU_FID_URL_PIG = "http://pp-www.store.example/home.getCguData.do";
    protected static final String HOST_CGU_FID_URL_TST = "http://tst-www.store.example/home.getCguData.do";
    protected static final String HOST_CGU_FID_URL_PROD = "https://www.store.example/home.getCguData.do";


    // ********************************
    // FIDELITY URL REQUEST MANAGMENT   |
    // ********************************
    protected static final String HOST_RESP_FID_URL_UAT = "http://uat-www.store.example/";
    /**
     * The loyalty hosts end with a slash. getRespFidURL appends a relative page path to them.
     */
    protected static final String HOST_RESP_FID_URL_REC = "http://tst-www.store.example/";
    protected static final String HOST_RESP_FID_URL_PP = "https://pp-www.store.example/";
    protected static final String HOST_RESP_FID_URL_PIG = "https://pp-www.store.example/";
    protected static final String HOST_RESP_FID_URL_TST = "http://tst-www.store.example/";
    protected static final String HOST_RESP_FID_URL_PROD = "https://www.store.example/";

    // ********************************
    // CTRL OF LDC SERVER
    // ********************************

    protected static String getLdvHostUrl() {
        // Returns an LDC host with no path. Each LDC builder appends LDC_URI_BASE itself, so
        // changing a host here moves all shopping list, contributor and food database URLs
        // together.
        String hostUrl = "";

        // An enum switch: any value without a case gets the production host. A null
        // Config.SERVER_LDC would make the switch throw NullPointerException.
        switch (Config.SERVER_LDC) {
            case SERVER_DEV:
                hostUrl = HOST_LDC_URL_DEV;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_LDC_URL_PP;
                break;
            case SERVER_REC:
                hostUrl = HOST_LDC_URL_REC;
                break;
            case SERVER_PROD:
                hostUrl = HOST_LDC_URL_PROD;
                break;
            case SERVER_PIG:
                hostUrl = HOST_LDC_URL_PIG;
                break;
            case SERVER_UAT:
                hostUrl = HOST_LDC_URL_UAT;
                break;
            default:
                hostUrl = HOST_LDC_URL_PROD;
                break;
        }

        return hostUrl;
    }

    // ********************************
    // CTRL OF RC SERVER
    // ********************************

    protected static String getRefClientHostUrl() {
        // Builds the v1 client-referential root as host, then /ReferentielClient, then an optional
        // environment segment, then /v1. For example, SERVER_UAT gives HOST_RC_URL_UAT +
        // "/ReferentielClient/env/2/v1", while SERVER_PROD gives HOST_RC_URL_PROD +
        // "/ReferentielClient/v1".
        String hostUrl = "";
        // Stays empty except for REC and UAT, the two environments that share one gateway host and
        // are routed by this segment.
        String envMofifierForTSTandUAT = "";

        switch (Config.SERVER_RC) {
            case SERVER_DEV:
                hostUrl = HOST_RC_URL_INT;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_RC_URL_PP;
                break;
            case SERVER_REC:
                hostUrl = HOST_RC_URL_REC;
                envMofifierForTSTandUAT = "/env/6";
                break;
            case SERVER_PROD:
                hostUrl = HOST_RC_URL_PROD;
                break;
            case SERVER_PIG:
                hostUrl = HOST_RC_URL_PIG;
                break;
            case SERVER_UAT:
                hostUrl = HOST_RC_URL_UAT;
                envMofifierForTSTandUAT = "/env/2";
                break;
            case SERVER_TST_2:
                hostUrl = HOST_RC_URL_TST2;
                break;
            case SERVER_RCU:
                hostUrl = HOST_RC_URL_RCU;
                break;
            default:
                hostUrl = HOST_RC_URL_INT;
                break;
        }

        // The environment segment must sit between the referential name and the version, as the
        // REC and UAT routes expect.
        return hostUrl + REFERENTIEL_CLIENT + envMofifierForTSTandUAT + VERSION;
    }

    // *******************************************************
    // CTRL OF Alternate RC SERVER (v2.1)
    // *******************************************************

    protected static String getAlternateRefClientHostUrl() {
        // Uses the same environment mapping as getRefClientHostUrl and ends in /v2.1 instead of
        // /v1. A mapping change made in one of the four RC-based selectors and not in the others
        // would send v1 and v2.1 calls to different servers.
        String hostUrl = "";
        String envMofifierForTSTandUAT = "";

        switch (Config.SERVER_RC) {
            case SERVER_DEV:
                hostUrl = HOST_RC_URL_INT;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_RC_URL_PP;
                break;
            case SERVER_REC:
                hostUrl = HOST_RC_URL_REC;
                envMofifierForTSTandUAT = "/env/6";
                break;
            case SERVER_PROD:
                hostUrl = HOST_RC_URL_PROD;
                break;
            case SERVER_PIG:
                hostUrl = HOST_RC_URL_PIG;
                break;
            case SERVER_UAT:
                hostUrl = HOST_RC_URL_UAT;
                envMofifierForTSTandUAT = "/env/2";
                break;
            case SERVER_TST_2:
                hostUrl = HOST_RC_URL_TST2;
                break;
            case SERVER_RCU:
                hostUrl = HOST_RC_URL_RCU;
                break;
            default:
                hostUrl = HOST_RC_URL_INT;
                break;
        }

        return hostUrl + REFERENTIEL_CLIENT + envMofifierForTSTandUAT + VERSION21;
    }

    protected static String getBasicRefClientHostUrl() {
        // Returns the bare RC host, with neither the referential path nor the /env segment, even
        // for REC and UAT.
        String hostUrl = "";

        switch (Config.SERVER_RC) {
            case SERVER_DEV:
                hostUrl = HOST_RC_URL_INT;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_RC_URL_PP;
                break;
            case SERVER_REC:
                hostUrl = HOST_RC_URL_REC;
                break;
            case SERVER_PROD:
                hostUrl = HOST_RC_URL_PROD;
                break;
            case SERVER_PIG:
                hostUrl = HOST_RC_URL_PIG;
                break;
            case SERVER_UAT:
                hostUrl = HOST_RC_URL_UAT;
                break;
            case SERVER_TST_2:
                hostUrl = HOST_RC_URL_TST2;
                break;
            case SERVER_RCU:
                hostUrl = HOST_RC_URL_RCU;
                break;
            default:
                hostUrl = HOST_RC_URL_INT;
                break;
        }

        return hostUrl;
    }

    // ********************************
    // CTRL OF FID SERVER
    // ********************************

    protected static String getFidHostUrl() {
        // Reads Config.SERVER_FID. SERVER_DEV and SERVER_PREPROD both map to HOST_FID_PREPROD_URL,
        // and the result is host + /ReferentielFid/v1.
        String hostUrl = "";

        switch (Config.SERVER_FID) {
            case SERVER_DEV:
                hostUrl = HOST_FID_PREPROD_URL;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_FID_PREPROD_URL;
                break;
            case SERVER_REC:
                hostUrl = HOST_FID_REC_URL;
                break;
            case SERVER_PROD:
                hostUrl = HOST_FID_PROD_URL;
                break;
            case SERVER_PIG:
                hostUrl = HOST_FID_PIG_URL;
                break;
            case SERVER_UAT:
                hostUrl = HOST_FID_UAT_URL;
                break;
            default:
                hostUrl = HOST_FID_PROD_URL;
                break;
        }

        return hostUrl + REFERENTIEL_FID + VERSION;
    }

    // ********************************
    // CTRL OF FID SERVER V2
    // ********************************

    protected static String getFidV2HostUrl() {
        // Reads Config.SERVER_RC, not SERVER_FID, so the v2 card calls follow the RC environment.
        // Its default branch picks HOST_RC_URL_UAT, and the result is host +
        // /ReferentielMetaService/card/v1.
        String hostUrl = "";

        switch (Config.SERVER_RC) {
            case SERVER_DEV:
                hostUrl = HOST_RC_URL_INT;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_RC_URL_PP;
                break;
            case SERVER_REC:
                hostUrl = HOST_RC_URL_REC;
                break;
            case SERVER_PROD:
                hostUrl = HOST_RC_URL_PROD;
                break;
            case SERVER_PIG:
                hostUrl = HOST_RC_URL_PIG;
                break;
            case SERVER_UAT:
                hostUrl = HOST_RC_URL_UAT;
                break;
            case SERVER_TST_2:
                hostUrl = HOST_RC_URL_TST2;
                break;
            case SERVER_RCU:
                hostUrl = HOST_RC_URL_RCU;
                break;
            default:
                hostUrl = HOST_RC_URL_UAT;
                break;
        }

        return hostUrl + REFERENTIEL_METACLIENT_CLIENT + CARD + VERSION;
    }

    // ********************************
    // CTRL OF PDV SERVER
    // ********************************

    protected static String getRefPdvHostUrl() {
        // The result is host + /PdvFrontalWeb. SERVER_PROD and unlisted values use HOST_PDV_URL,
        // the same host that the image builders use directly.
        String hostUrl = "";

        switch (Config.SERVER_PDV) {
            case SERVER_DEV:
                hostUrl = HOST_PDV_URL_DEV;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_PDV_URL_PREPROD;
                break;
            case SERVER_REC:
                hostUrl = HOST_PDV_URL_REC;
                break;
            case SERVER_PROD:
                hostUrl = HOST_PDV_URL;
                break;
            case SERVER_PIG:
                hostUrl = HOST_PDV_URL_PIG;
                break;
            case SERVER_UAT:
                hostUrl = HOST_PDV_URL_UAT;
                break;
            default:
                hostUrl = HOST_PDV_URL;
                break;
        }

        return hostUrl + REFERENTIEL_PDV;
    }

    // ********************************
    // CTRL OF CATALOG CONNEXION
    // ********************************

    protected static String getCatalogHostUrl() {
        // Fixed catalog root, /services followed by the API key segment. It is the same whatever
        // Config holds.
        return HOST_CATALOG_URL + CATALOG_SERVICES + CATALOG_API_KEY;
    }

    // ********************************
    // CTRL OF CATALINA SERVER
    // ********************************
    protected static String getPersonnalBenefitHostUrl() {
        // Returns HOST_CATALINA_URL without consulting Config.SERVER_CATALINA, unlike
        // getCatalinaHostUrl.
        return HOST_CATALINA_URL;
    }

    // ********************************
    // CTRL OF BOOM SERVER CONNEXION
    // ********************************
    protected static String getBoomHostUrl() {
        // The starting value is always overwritten, because the default branch assigns too. The
        // result is the chosen host + /boom-ws/rest, which the version, ad, home image, CGU and
        // push builders extend.
        String hostUrl = HOST_FO_BOOM_URL;

        switch (Config.SERVER_BOOM) {
            case SERVER_DEV:
                hostUrl = HOST_FO_BOOM_URL_DEV;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_FO_BOOM_URL_PREPROD;
                break;
            case SERVER_REC:
                hostUrl = HOST_FO_BOOM_URL_DEV;
                break;
            case SERVER_PROD:
                hostUrl = HOST_FO_BOOM_URL;
                break;
            case SERVER_PIG:
                hostUrl = HOST_PIG_BOOM_URL;
                break;
            case SERVER_UAT:
                hostUrl = HOST_FO_BOOM_URL_DEV;
                break;
            default:
                hostUrl = HOST_FO_BOOM_URL;
                break;
        }

        return hostUrl + BOOM_URI_BASE;
    }

    // ********************************
    // CTRL OF CATALINA SERVER CONNEXION
    // ********************************
    protected static String getCatalinaHostUrl() {
        // Returned without any path. SERVER_PROD and unlisted values get the production host, and
        // the five other listed environments all get HOST_CATALINA_URL_DEV.
        String hostUrl = HOST_CATALINA_URL;

        switch (Config.SERVER_CATALINA) {
            case SERVER_DEV:
                hostUrl = HOST_CATALINA_URL_DEV;
                break;
            case SERVER_PREPROD:
                hostUrl = HOST_CATALINA_URL_DEV;
                break;
            case SERVER_REC:
                hostUrl = HOST_CATALINA_URL_DEV;
                break;
            case SERVER_PROD:
                hostUrl = HOST_CATALINA_URL_PROD;
                break;
            case SERVER_PIG:
                hostUrl = HOST_CATALINA_URL_DEV;
                break;
            case SERVER_UAT:
                hostUrl = HOST_CATALINA_URL_DEV;
                break;
            default:
                hostUrl = HOST_CATALINA_URL_PROD;
                break;
        }

        return hostUrl;
    }

    // ********************************
    // CTRL OF CGU FID SERVER CONNEXION
    // ********************************
    protected static String getFidCguURL() {
        // Reads Config.SERVER_CGU_FID. There is no SERVER_DEV case, so a DEV build falls to the
        // production CGU page.
        String hostCguFidURL = HOST_CGU_FID_URL_PROD;

        switch (Config.SERVER_CGU_FID) {
            case SERVER_PREPROD:
                hostCguFidURL = HOST_CGU_FID_URL_PP;
                break;
            case SERVER_REC:
                hostCguFidURL = HOST_CGU_FID_URL_REC;
                break;
            case SERVER_PROD:
                hostCguFidURL = HOST_CGU_FID_URL_PROD;
                break;
            case SERVER_PIG:
                hostCguFidURL = HOST_CGU_FID_URL_PIG;
                break;
            case SERVER_UAT:
                hostCguFidURL = HOST_CGU_FID_URL_UAT;
                break;
            default:
                hostCguFidURL = HOST_CGU_FID_URL_PROD;
                break;
        }

        return hostCguFidURL;
    }

    // ********************************
    // CTRL OF FIDELITY SERVER CONNEXION
    // ********************************
    protected static String getFidRespURL() {
        // Reads Config.SERVER_RESP_FID. SERVER_DEV is not listed, so it falls to the production
        // site, as unlisted values do.
        String hostFIdURL = HOST_RESP_FID_URL_PROD;

        switch (Config.SERVER_RESP_FID) {
            case SERVER_PREPROD:
                hostFIdURL = HOST_RESP_FID_URL_PP;
                break;
            case SERVER_REC:
                hostFIdURL = HOST_RESP_FID_URL_REC;
                break;
            case SERVER_PROD:
                hostFIdURL = HOST_RESP_FID_URL_PROD;
                break;
            case SERVER_PIG:
                hostFIdURL = HOST_RESP_FID_URL_PIG;
                break;
            case SERVER_UAT:
                hostFIdURL = HOST_RESP_FID_URL_UAT;
                break;
            default:
                hostFIdURL = HOST_RESP_FID_URL_PROD;
                break;
        }

        return hostFIdURL;
    }


    // ******************
    // BUILDER ADDRESS
    // ******************

    /**
     * Construction de l'url vers Google Map Api pour la geolocation.
     */
    public static String getGoogleApiMapUrl(double latitude, double longitude, String address) {

        // Builds a geocoding request that can carry coordinates, an address or both.
        StringBuilder googleMapUrl = new StringBuilder(GOOGLE_API_MAP);
        googleMapUrl.append(GOOGLE_JSON);

        // Coordinates are skipped only when both are exactly 0.0, so a point on the equator or the
        // meridian is still sent. Doubles print with Double.toString: 0.0001 becomes "1.0E-4".
        // Example: 48.85, 2.35 gives
        // "...json?latlng=48.85,2.35&sensor=true&region=fr&components=country:FR&language=fr".
        if (latitude != 0 || longitude != 0) {
            googleMapUrl.append(GOOGLE_LAT_LNG);
            googleMapUrl.append(latitude + ",");
            googleMapUrl.append(longitude);
        }
        // The '&' is written even when no coordinates came before it. For example, (0, 0, "Paris")
        // yields "json?&address=Paris&sensor=true...", and (0, 0, null) yields
        // "json?&sensor=true&region=fr&components=country:FR&language=fr".
        if (!TextUtils.isEmpty(address)) {
            try {
                googleMapUrl.append(GET_SEPARATOR);
                googleMapUrl.append(GOOGLE_ADDRESS);
                // URLEncoder uses form encoding, so "10 rue Haute" becomes "10+rue+Haute". UTF-8
                // is a charset every Java platform must support, so the catch is not reached in
                // practice.
                googleMapUrl.append(URLEncoder.encode(address, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The four fixed parameters are always appended, in this order, whatever input was given.
        googleMapUrl.append(GET_SEPARATOR).append(GOOGLE_SENSOR);
        googleMapUrl.append(GET_SEPARATOR).append(GOOGLE_REGION);
        googleMapUrl.append(GET_SEPARATOR).append(GOOGLE_COUNTRY);
        googleMapUrl.append(GET_SEPARATOR).append(GOOGLE_LANGUAGE);

        return googleMapUrl.toString();
    }

    /**
     * Construction de l'url d'itineraire Google Map Api entre deux points.
     */
    public static String getGoogleMapItineraryUrl(double fromLatitude, double fromLongitude, double toLatitude,
            double toLongitude) {

        // StringBuilder.append(double) prints like Double.toString, and there is no zero check, so
        // (0,0) is sent as is. For example, (48.85, 2.35, 45.76, 4.83) ends with
        // "language=fr&origin=48.85,2.35&destination=45.76,4.83".
        StringBuilder googleMapUrl = new StringBuilder(URL_GOOGLE_API_ITINERARY);

        googleMapUrl.append(PARAM_ORIGIN);
        googleMapUrl.append(fromLatitude);
        googleMapUrl.append(",");
        googleMapUrl.append(fromLongitude);

        googleMapUrl.append(PARAM_DESTINATION);
        googleMapUrl.append(toLatitude);
        googleMapUrl.append(",");
        googleMapUrl.append(toLongitude);

        return googleMapUrl.toString();
    }

    // **************************
    // BUILDER LOGIN RC
    // **************************
    public static String getRCLoginUrl() {
        // The result is the v1 root + /login. For SERVER_REC, that is HOST_RC_URL_REC +
        // "/ReferentielClient/env/6/v1/login".
        StringBuilder loginUrl = new StringBuilder(getRefClientHostUrl());
        loginUrl.append(LOGIN_REQUEST);

        return loginUrl.toString();
    }

    // ******************************
    // BUILDER SYNCHRO CLIENTS LDC
    // ******************************

    public static String getSynchroShoppingListUrl(String idClient) {
        // The result is LDC host + "/ldc-ws/rest/listes?idClient=" + idClient. The id is not
        // encoded, and a null id is printed as the text "null" by StringBuilder.
        StringBuilder shoppingListUrl = new StringBuilder(getLdvHostUrl());
        shoppingListUrl.append(LDC_URI_BASE);
        shoppingListUrl.append(SYNCHRO_LISTE);
        shoppingListUrl.append(IDCLIENT).append(idClient);

        return shoppingListUrl.toString();
    }

    /**
     * Same "listes?" resource as getSynchroShoppingListUrl, but keyed by idContributeur instead of
     * idClient.
     */
    public static String getSynchroSharedShoppingListUrl(String idContributor) {
        StringBuilder shoppingListUrl = new StringBuilder(getLdvHostUrl());
        shoppingListUrl.append(LDC_URI_BASE);
        shoppingListUrl.append(SYNCHRO_LISTE);
        shoppingListUrl.append(IDCONTRIBUTOR).append(idContributor);

        return shoppingListUrl.toString();
    }

    /**
     * Uses the singular "liste?" resource. For example, "42" gives
     * ".../ldc-ws/rest/liste?idClient=42".
     */
    public static String getCreateShoppingListUrl(String idClient) {
        StringBuilder deleteListeUrl = new StringBuilder(getLdvHostUrl());
        deleteListeUrl.append(LDC_URI_BASE);
        deleteListeUrl.append(CREATE_LISTE);
        deleteListeUrl.append(IDCLIENT).append(idClient);

        return deleteListeUrl.toString();
    }

    /**
     * The list id goes into the path and the client into the query. For example, ("42", "7") gives
     * ".../ldc-ws/rest/liste/7?idClient=42".
     */
    public static String getDeleeteShoppingListUrl(String idClient, String liste) {
        StringBuilder deleteListeUrl = new StringBuilder(getLdvHostUrl());
        deleteListeUrl.append(LDC_URI_BASE);
        deleteListeUrl.append(DELETE_LISTE).append(liste);
        deleteListeUrl.append(QUEST_MARK_SEPARATOR).append(IDCLIENT).append(idClient);

        return deleteListeUrl.toString();
    }

    // ******************************
    // BUILDER CONTRIBUTOR LDC
    // ******************************

    public static String getBasicContributorURL() {
        // The result keeps the trailing slash of LDC_URI_BASE, so the caller appends a resource
        // name without a leading slash.
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE);

        return contributorURL.toString();
    }

    /**
     * For example, ("42", "D") gives ".../ldc-ws/rest/clients?idClient=42&dateSync=D". Both values
     * are appended unencoded.
     */
    public static String getCreateContributorURL(String idClient, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("clients");
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCLIENT).append(idClient);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    /**
     * Produces exactly the same string as getListContributorsURL for the same arguments.
     */
    public static String getInviteOrRetrieveContributorURL(String idClient, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("contributeurs");
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCLIENT).append(idClient);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    public static String getListContributorsURL(String idClient, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("contributeurs");
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCLIENT).append(idClient);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    /**
     * idListe comes first, then idClient and dateSync. For example, ("7", "42", "D") gives
     * ".../contributeurs?idListe=7&idClient=42&dateSync=D".
     */
    public static String getSpecificListContributorsURL(String idList, String idClient, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("contributeurs");
        contributorURL.append(QUEST_MARK_SEPARATOR).append("idListe").append(EQUALS_SEPARATOR).append(idList);
        contributorURL.append(GET_SEPARATOR).append(IDCLIENT).append(idClient);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    /**
     * The result is ".../ldc-ws/rest/contributeurs/auth", with no query string.
     */
    public static String getAuthContributorsURL() {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("contributeurs");
        contributorURL.append("/auth");

        return contributorURL.toString();
    }

    /**
     * Keyed by idClient. getRevokeContributionURL and getContribuableListURL build the same
     * listeContributeurs resource keyed by idContributeur, and those two produce identical
     * strings.
     */
    public static String getListUpdateContributorsURL(String idClient, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("listeContributeurs");
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCLIENT).append(idClient);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    public static String getRevokeContributionURL(String idContributor, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("listeContributeurs");
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCONTRIBUTOR).append(idContributor);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    /**
     * The contributor id is a path segment. For example, ("9", "42", "D") gives
     * ".../contributeurs/9?idClient=42&dateSync=D".
     */
    public static String getRemoveContributorURL(String idContributor, String idClient, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("contributeurs").append(SLASH_SEPARATOR).append(idContributor);
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCLIENT).append(idClient);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    public static String getContribuableListURL(String idContributor, String dateSync) {
        StringBuilder contributorURL = new StringBuilder(getLdvHostUrl());
        contributorURL.append(LDC_URI_BASE).append("listeContributeurs");
        contributorURL.append(QUEST_MARK_SEPARATOR).append(IDCONTRIBUTOR).append(idContributor);
        contributorURL.append(GET_SEPARATOR).append(FOOD_DB_DATE_SYNC).append(EQUALS_SEPARATOR).append(dateSync);

        return contributorURL.toString();
    }

    // **************************
    // BUILDER SERVICES CLIENTS RC
    // **************************

    public static String getRCUserInfosUrl(String idClient) {
        // The result is the v1 root + "/compte/" + idClient, for example HOST_RC_URL_PROD +
        // "/ReferentielClient/v1/compte/42".
        StringBuilder userInfosUrl = new StringBuilder(getRefClientHostUrl());
        userInfosUrl.append(ACCOUNT);
        userInfosUrl.append(SLASH_SEPARATOR);
        userInfosUrl.append(idClient);

        return userInfosUrl.toString();
    }

    /**
     * Same /compte/<id> path, built on the /v2.1 root from getAlternateRefClientHostUrl.
     */
    public static String getRCUserInfosAlternateUrl(String idClient) {
        StringBuilder userInfosUrl = new StringBuilder(getAlternateRefClientHostUrl());
        userInfosUrl.append(ACCOUNT);
        userInfosUrl.append(SLASH_SEPARATOR);
        userInfosUrl.append(idClient);

        return userInfosUrl.toString();
    }

    /**
     * The result is the v1 root + "/compte/creationMinimale".
     */
    public static String getRCCreateAccountUrl() {
        StringBuilder createAccountUrl = new StringBuilder(getRefClientHostUrl());
        createAccountUrl.append(ACCOUNT);
        createAccountUrl.append(CREATE_REQUEST);

        return createAccountUrl.toString();
    }

    /**
     * The result is the v2.1 root + "/compte", with nothing after it.
     */
    public static String getRCCreateAccountUrlV2() {
        StringBuilder createAccountUrl = new StringBuilder(getAlternateRefClientHostUrl());
        createAccountUrl.append(ACCOUNT);

        return createAccountUrl.toString();
    }

    /**
     * The result is the v1 root + "/compte/activation?jeton=" + token, with the token appended
     * unencoded.
     */
    public static String getRCActivateAccountUrl(String token) {
        StringBuilder activateAccountUrl = new StringBuilder(getRefClientHostUrl());
        activateAccountUrl.append(ACCOUNT);
        activateAccountUrl.append(ACTIVATE_REQUEST);
        activateAccountUrl.append(TOKEN).append(token);

        return activateAccountUrl.toString();
    }

    /**
     * The result is the v1 root + "/compte/renouvelerActivationMobile?email=" + email, appended
     * without encoding.
     */
    public static String getRCRenewActivationUrl(String email) {
        StringBuilder renewActivationUrl = new StringBuilder(getRefClientHostUrl());
        renewActivationUrl.append(ACCOUNT);
        renewActivationUrl.append(RE_ACTIVATE__REQUEST);
        renewActivationUrl.append(EMAIL).append(email);

        return renewActivationUrl.toString();
    }

    public static String getRCForgetPasswordUrl(String email) {
        StringBuilder forgetPasswordUrl = new StringBuilder(getRefClientHostUrl());
        forgetPasswordUrl.append(ACCOUNT);
        forgetPasswordUrl.append(SLASH_SEPARATOR);
        forgetPasswordUrl.append(email);
        forgetPasswordUrl.append(FORGOT_MDP_REQUEST);

        return forgetPasswordUrl.toString();
    }

    /**
     * The result is the v1 root + "/compte/" + idClient + "/deconnexion".
     */
    public static String getRCDisconnectUserUrl(String idClient) {
        StringBuilder disconnectUserUrl = new StringBuilder(getRefClientHostUrl());
        disconnectUserUrl.append(ACCOUNT);
        disconnectUserUrl.append(SLASH_SEPARATOR);
        disconnectUserUrl.append(idClient);
        disconnectUserUrl.append(DISCONNECT_REQUEST);

        return disconnectUserUrl.toString();
    }

    /**
     * The result is the FID v1 root + /carteEtSolde, selected by Config.SERVER_FID.
     */
    public static String getFIDSolde() {
        StringBuilder soldeUrl = new StringBuilder(getFidHostUrl());
        soldeUrl.append(FID_SOLDE_REQUEST);

        return soldeUrl.toString();
    }

    /**
     * The result is the FID v1 root + /carte, selected by Config.SERVER_FID.
     */
    public static String getFIDValidity() {
        StringBuilder validityUrl = new StringBuilder(getFidHostUrl());
        validityUrl.append(FID_VALIDITY_REQUEST);

        return validityUrl.toString();
    }

    /**
     * The result is the card root from getFidV2HostUrl + /cardbonusinfo, so this URL follows
     * Config.SERVER_RC.
     */
    public static String getFIDSoldeV2() {
        StringBuilder soldeUrl = new StringBuilder(getFidV2HostUrl());
        soldeUrl.append(FID_SOLDE_REQUEST_V2);

        return soldeUrl.toString();
    }

    /**
     * The result is the card root from getFidV2HostUrl + /cardquest, so this URL also follows
     * Config.SERVER_RC.
     */
    public static String getFIDValidityV2() {
        StringBuilder validityUrl = new StringBuilder(getFidV2HostUrl());
        validityUrl.append(FID_VALIDITY_REQUEST_V2);

        return validityUrl.toString();
    }

    // **************************
    // BUILDER SERVICES PDV
    // **************************

    public static String getPDVFindPdvUrl(String inseeDept) {
        // Without a department, the result is ".../PdvFrontalWeb/FindPdv?pays=FR". With "75" it is
        // "...?pays=FR&dept=75&ens=IM", so the ens filter is sent only together with dept.
        StringBuilder PDVFindPdvUrl = new StringBuilder(getRefPdvHostUrl());
        PDVFindPdvUrl.append(FIND_PDV_REQUEST);
        PDVFindPdvUrl.append(COUNTRY);

        if (!TextUtils.isEmpty(inseeDept)) {
            PDVFindPdvUrl.append(GET_SEPARATOR);
            PDVFindPdvUrl.append(DEPT);
            PDVFindPdvUrl.append(inseeDept);
            PDVFindPdvUrl.append(GET_SEPARATOR);
            PDVFindPdvUrl.append(ENSEIGNE);
            PDVFindPdvUrl.append(ENSEIGNE_IM);
        }

        return PDVFindPdvUrl.toString();
    }

    /**
     * Uses the fixed Google static map host. The store must not be null, and its coordinates are
     * turned into text by string concatenation. The same center string is used for both the map
     * center and the marker, and the key is appended unencoded.
     */
    public static String getStaticMapPdvUrl(Store store, String API_KEY) {
        String center = store.getLat() + "," + store.getLon();

        return GOOGLE_API_STATIC_MAP + "?center=" + center + "&zoom=13" + "&size=300x200"
                + "&maptype=roadmap&sensor=false&markers=" + center + "&key=" + API_KEY;
    }

    /**
     * An empty or null idStore leaves the URL ending in "/GetPdv?" with no parameter. For example,
     * "12" gives ".../GetPdv?id=12".
     */
    public static String getPDVGetPdvUrl(String idStore) {
        StringBuilder PDVFindPdvUrl = new StringBuilder(getRefPdvHostUrl());
        PDVFindPdvUrl.append(GET_PDV_REQUEST);

        if (!TextUtils.isEmpty(idStore)) {
            PDVFindPdvUrl.append(ID).append(idStore);
        }

        return PDVFindPdvUrl.toString();
    }

    /**
     * modele=2 and separateur are always sent, while version is only sent when it is non-empty.
     * For example, "3" gives ".../GetData?modele=2&version=3&separateur=<sep>".
     */
    public static String getPDVGetDataUrl(String version) {
        StringBuilder PDVGetData = new StringBuilder(getRefPdvHostUrl());
        PDVGetData.append(GET_PDV_DATA_REQUEST);
        PDVGetData.append(MODELE);

        if (!TextUtils.isEmpty(version)) {
            PDVGetData.append(GET_SEPARATOR);
            PDVGetData.append(PDV_VERSION).append(version);
        }
        PDVGetData.append(GET_SEPARATOR).append(PDV_SEPARATEUR).append(PDV_SEPARATEUR_VAL);

        return PDVGetData.toString();
    }

    /**
     * Built on the fixed HOST_PDV_URL rather than getRefPdvHostUrl, so the image host does not
     * follow Config.SERVER_PDV. For example, 5 gives HOST_PDV_URL + "/image/pdv/svcLarge/5".
     */
    public static String getServiceLargeImageUrl(int idImage) {
        StringBuilder imageUrl = new StringBuilder(HOST_PDV_URL);
        imageUrl.append(SERVICE_LARGE_IMAGE_REQUEST);
        imageUrl.append(idImage);

        return imageUrl.toString();
    }

    // *****************************************
    // Build Logo Image URL D'UN PDV
    // *****************************************

    public static String getPdvLogoImageUrl(String densityFlag) {
        // Also uses the fixed HOST_PDV_URL. For example, PDV_IMAGE_XHDPI gives HOST_PDV_URL +
        // "/image/pdv/ens/xh/" + PDV_IMAGE_ID.
        StringBuilder pdvPptImage = new StringBuilder(HOST_PDV_URL);
        pdvPptImage.append(PDV_IMAGE_REQUEST);
        pdvPptImage.append(densityFlag).append(SLASH_SEPARATOR);
        pdvPptImage.append(PDV_IMAGE_ID);

        return pdvPptImage.toString();
    }

    /**
     * Creation de la requette de catalogue d'un PDV.
     */
    public static String getCatalogListUrl(int idPdv) {
        // The result is the catalog root + "/catalog_shop/" + idPdv.
        StringBuilder catalogList = new StringBuilder(getCatalogHostUrl());
        catalogList.append(CATALOG_SHOP);
        catalogList.append(SLASH_SEPARATOR);
        catalogList.append(idPdv);

        return catalogList.toString();
    }

    /**
     * Creation de la requette de consultation d'un catalogue d'un PDV.
     */
    public static String getCatalogUrl(int idCatalog, int firstIndex, int lastIndex) {
        StringBuilder catalog = new StringBuilder(getCatalogHostUrl());
        catalog.append(CATALOG);
        catalog.append(SLASH_SEPARATOR);
        catalog.append(idCatalog);

        // The range is added only when both indexes are zero or more. For example, (5, 0, 19)
        // gives ".../catalog/5/0/19", while (5, -1, 19) gives just ".../catalog/5".
        if (firstIndex > -1 && lastIndex > -1) {
            catalog.append(SLASH_SEPARATOR);
            catalog.append(firstIndex);
            catalog.append(SLASH_SEPARATOR);
            catalog.append(lastIndex);
        }

        return catalog.toString();
    }

    /**
     * Creation de la requette de consultatation de detail d'un article.
     */
    public static String getCatalogArticleUrl(int idArticle) {
        // The result is the catalog root + "/article/" + idArticle.
        StringBuilder catalog = new StringBuilder(getCatalogHostUrl());
        catalog.append(CATALOG_ARTICLE);
        catalog.append(SLASH_SEPARATOR);
        catalog.append(idArticle);

        return catalog.toString();
    }

    public static String getFoodDatabaseUrl(String synchroDate) {
        StringBuilder url = new StringBuilder(getLdvHostUrl());
        url.append(LDC_URI_BASE);
        url.append(FOOD_DB_REQUEST);

        // Without a date the whole category set is requested. With "D" the URL is
        // ".../ldc-ws/rest/categories?dateSync=D".
        if (!TextUtils.isEmpty(synchroDate)) {
            url.append(QUEST_MARK_SEPARATOR);
            url.append(FOOD_DB_DATE_SYNC);
            url.append(EQUALS_SEPARATOR);
            url.append(synchroDate);
        }

        return url.toString();
    }

    /**
     * The image name is appended to a fixed host that ignores Config, with no encoding.
     */
    public static String getFoodDatabaseImageUrl(String imgName) {
        StringBuilder url = new StringBuilder(HOST_IMG_NOMENCLATURE);
        url.append(imgName);

        return url.toString();
    }

    // *****************
    // GET VERSION URL
    // *****************
    public static String getVersionUrl() {
        // The result is Boom root + "/mfsc/version/2" + "/5.3.7", so the last segment is a literal
        // fixed in this code rather than read from Config or the build.
        StringBuilder url = new StringBuilder(getBoomHostUrl());
        url.append(VERSION_REQUEST_PROD);
        url.append(VERSION_REQUEST);
        url.append(SLASH_SEPARATOR).append(VERSION_ANDROID);
        url.append(SLASH_SEPARATOR).append("5.3.7");

        return url.toString();
    }

    // *****************
    // AD URL
    // *****************

    public static String getAdUrl() {
        // The ad, home image and CGU builders all append a fixed /mfsc/... path to the Boom root
        // chosen by Config.SERVER_BOOM.
        StringBuilder url = new StringBuilder(getBoomHostUrl());
        url.append(AD_REQUEST_PROD);

        return url.toString();
    }

    public static String getHomeImageUrl() {
        StringBuilder url = new StringBuilder(getBoomHostUrl());
        url.append(HOME_IMAGE_REQUEST_PROD);

        return url.toString();
    }

    public static String getCguUrl() {
        StringBuilder url = new StringBuilder(getBoomHostUrl());
        url.append(CGU_REQUEST_PROD);

        return url.toString();
    }

    /**
     * PUSH_REQUEST_PROD ends with a slash, so the device id becomes the last path segment without
     * encoding.
     */
    public static String getPushUrl(String deviceId) {
        StringBuilder url = new StringBuilder(getBoomHostUrl());
        url.append(PUSH_REQUEST_PROD);
        url.append(deviceId);

        return url.toString();
    }

    // **************************
    // BUILDER RESP FIDELITY
    // **************************
    public static String getRespFidURL() {
        // Appends a relative page path to the loyalty site chosen by Config.SERVER_RESP_FID.
        StringBuilder url = new StringBuilder(getFidRespURL());
        url.append("contents/la-carte/programme-fidelite.adaptative.html");

        return url.toString();
    }

    // *******************
    // HEADERS CORE
    // ********************

    public static HttpHeaders getEcwHeaders(Bundle data) {
        // Sets the Msq-App header first, then copies each bundle entry. A bundle key that equals
        // the Msq-App name is set afterwards and so takes the app value's place.
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HEADER_APP, HEADER_APP_ECW_VALUE);

        // data must not be null here, because keySet is called on it directly. Each value must be
        // a String, or the cast throws ClassCastException. A null value is wrapped as a
        // one-element list holding null.
        Set<String> keys = data.keySet();
        for (String key : keys) {
            String keyValue = (String) data.get(key);

            httpHeaders.set(key, Arrays.asList(keyValue));
        }

        return httpHeaders;
    }

    /**
     * Same copy loop as getEcwHeaders, but with the mcommerce Msq-App value.
     */
    public static HttpHeaders getMCommerceHeaders(Bundle data) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HEADER_APP, HEADER_APP_MCOMM_VALUE);

        Set<String> keys = data.keySet();
        for (String key : keys) {
            String keyValue = (String) data.get(key);

            httpHeaders.set(key, Arrays.asList(keyValue));
        }

        return httpHeaders;
    }

    /**
     * Same copy loop, with the smartphone Msq-App value.
     */
    public static HttpHeaders getHeaders(Bundle data) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set(HEADER_APP, HEADER_APP_MFSC_VALUE);

        Set<String> keys = data.keySet();
        for (String key : keys) {
            String keyValue = (String) data.get(key);

            httpHeaders.set(key, Arrays.asList(keyValue));
        }

        return httpHeaders;
    }

    /**
     * Sets no Msq-App header: the result holds only the bundle entries. A null bundle throws
     * NullPointerException.
     */
    public static HttpHeaders getLDCCodeHeaders(Bundle data) {
        HttpHeaders httpHeaders = new HttpHeaders();

        Set<String> keys = data.keySet();
        for (String key : keys) {
            String keyValue = (String) data.get(key);

            httpHeaders.set(key, Arrays.asList(keyValue));
        }

        return httpHeaders;
    }

    /**
     * Sets the form-urlencoded content type before copying, so a bundle entry named Content-Type
     * would be set after it.
     */
    public static HttpHeaders getCatalinaHeaders(Bundle data) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType("application/x-www-form-urlencoded");

        // A null bundle is allowed here and yields headers with only the content type.
        if (data != null) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                String keyValue = (String) data.get(key);

                httpHeaders.set(key, Arrays.asList(keyValue));
            }
        }

        return httpHeaders;
    }

    /**
     * Carries no app or content-type header. A null bundle gives an empty HttpHeaders object.
     */
    public static HttpHeaders getCguFidHeaders(Bundle data) {
        HttpHeaders httpHeaders = new HttpHeaders();

        if (data != null) {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                String keyValue = (String) data.get(key);

                httpHeaders.set(key, Arrays.asList(keyValue));
            }
        }

        return httpHeaders;
    }

}
