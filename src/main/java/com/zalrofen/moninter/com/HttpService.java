/*
 * Wraps the app's network calls in static methods. Each public method builds one request (JSON,
 * form-encoded or a plain GET) and sends it through a lazily built google-http-client request
 * factory that wraps the Apache client created in init. It then checks the status code and maps
 * the body to a model object or to one of the app's exceptions. The send helpers apply a first
 * status filter that differs per verb and body type. The processError* methods then turn error
 * bodies into AuthenticationException, NetworkException, RefClientException or FidException
 * according to the error code they carry. Many calls also write sync dates, the current user's
 * error fields and analytics flags through DataManager and BatchHelper, while the zip,
 * food-database and bitmap downloads skip the factories and open their own connections.
 */
package com.zalrofen.moninter.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.zalrofen.moninter.Config;
import com.zalrofen.moninter.DataManager;
import com.zalrofen.moninter.com.response.ActivationResponse;
import com.zalrofen.moninter.com.response.AdResponse;
import com.zalrofen.moninter.com.response.CatalogArticleResponse;
import com.zalrofen.moninter.com.response.CatalogDetailsResponse;
import com.zalrofen.moninter.com.response.CatalogListResponse;
import com.zalrofen.moninter.com.response.ErrorFidResponse;
import com.zalrofen.moninter.com.response.ErrorRcResponse;
import com.zalrofen.moninter.com.response.FidValidityResponse;
import com.zalrofen.moninter.com.response.FindPdvResponse;
import com.zalrofen.moninter.com.response.GoogleApiMapResponse;
import com.zalrofen.moninter.com.response.HomeImageResponse;
import com.zalrofen.moninter.com.response.LoginResponse;
import com.zalrofen.moninter.com.response.PdvDataResponse;
import com.zalrofen.moninter.exception.AuthenticationException;
import com.zalrofen.moninter.exception.FidException;
import com.zalrofen.moninter.exception.NetworkException;
import com.zalrofen.moninter.exception.RefClientException;
import com.zalrofen.moninter.model.Ad;
import com.zalrofen.moninter.model.ApiShoppingList;
import com.zalrofen.moninter.model.AuthentifiedContributor;
import com.zalrofen.moninter.model.BenefitCategory;
import com.zalrofen.moninter.model.CGUs;
import com.zalrofen.moninter.model.CardQuestCustomerDetailsFidV2;
import com.zalrofen.moninter.model.CatalogArticle;
import com.zalrofen.moninter.model.CatalogDetails;
import com.zalrofen.moninter.model.Contributor;
import com.zalrofen.moninter.model.ContributorForListUpdate;
import com.zalrofen.moninter.model.CustomerDetailsFidV2;
import com.zalrofen.moninter.model.CustomerIdFidV2;
import com.zalrofen.moninter.model.FidCard;
import com.zalrofen.moninter.model.FidCardV2;
import com.zalrofen.moninter.model.FidCguResponse;
import com.zalrofen.moninter.model.HeaderDetailsFidV2;
import com.zalrofen.moninter.model.HomeImage;
import com.zalrofen.moninter.model.Load2CardResult;
import com.zalrofen.moninter.model.Load2CardVoucher;
import com.zalrofen.moninter.model.Optin;
import com.zalrofen.moninter.model.PdvFid;
import com.zalrofen.moninter.model.PersonalBenefit;
import com.zalrofen.moninter.model.ShoppingList;
import com.zalrofen.moninter.model.Store;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.Version;
import com.zalrofen.moninter.model.itinerary.Itinerary;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;
import com.zalrofen.moninter.utils.BatchHelper;
import com.zalrofen.moninter.utils.DateHelper;
import com.zalrofen.moninter.utils.FileHelper;
import com.zalrofen.moninter.utils.Logger;
import com.zalrofen.moninter.utils.RijndaelCrypt;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpService
{
	/**
	 * Connect and read timeout in milliseconds for every request built by the default factory: 15
	 * * 1000 = 15000 ms. getPdvData reuses it for its own URLConnection.
	 */
	private static final int TIME_OUT = 15 * 1000;
	/**
	 * Shorter connect and read timeout, 3500 ms. It is set only on requests from the ad factory,
	 * which getAds and sendDeviceKey reach through sendAdsGetRequest.
	 */
	private static final int TIME_OUT_ADS = 3500;
	private static final int TIME_OUT_IMAGE = 5000;
	
	/**
	 * Log tag passed to Logger.logHttpResponse and Log.i across the class.
	 */
	protected static final String TAG = "MFSC";
	
	/**
	 * Field names written verbatim as keys into JSON and form bodies. Changing a value changes
	 * what the server receives; renaming a constant does not.
	 */
	protected static final String PARAM_LAST_NAME = "nom";
	protected static final String PARAM_FIRST_NAME = "prenom";
	protected static final String PARAM_DATE = "dateN";
	protected static final String PARAM_NUM_FID = "numfid";
	protected static final String PARAM_CIVILITY = "civilite";
	protected static final String PARAM_ID = "id";
	protected static final String PARAM_EMAIL = "email";
	protected static final String PARAM_PASSWORD = "mdp";
	protected static final String PARAM_PDV_PREF = "pdvPref";
	protected static final String PARAM_PDV_FID = "pdvFid";
	protected static final String PARAM_PDV_DRV = "pdvDrive";
	protected static final String PARAM_OPTION_MAIL = "optinEmail";
	protected static final String PARAM_OPTION_PARTNERS = "optinPartenaires";
	protected static final String PARAM_SYNCHRO = "synchro";
	/**
	 * Keys for the encrypted voucher requests. "fsc" holds an encrypted card number in
	 * getPersonalBenefitList, postLoad2CardWs2 and postLoad2CardWs3. PARAM_CATALINA_2 holds the
	 * encrypted store id, and "opcos" holds the numeric offer ids. PARAM_CATALINA_2 has the same
	 * value as PARAM_ID.
	 */
	protected static final String PARAM_CATALINA = "fsc";
	protected static final String PARAM_CATALINA_2 = "id";
	protected static final String PARAM_CATALINA_3 = "opcos";
	
	/**
	 * Single Jackson-backed factory shared by JsonHttpContent request bodies and every
	 * JsonObjectParser, so requests and responses use the same JSON mapping.
	 */
	public static final JsonFactory JSON_FACTORY = new JacksonFactory();
	/**
	 * Apache client created in init. Both request factories wrap the value it holds when they are
	 * first built, so it must be set before the first request.
	 */
	private static DefaultHttpClient client;
	/**
	 * Header name that sendDeleteWithBodyRequest writes and the interceptor registered in init
	 * reads and strips.
	 */
	private static final String METHOD_OVERRIDE = "X-HTTP-Method-Override";
	/**
	 * Built by getFactory on first use and cleared by onDestroy. Every request except ad requests
	 * and the raw Apache downloads goes through it.
	 */
	private static HttpRequestFactory factory;
	/**
	 * Same lifecycle as factory, but built with the 3500 ms ad timeouts; only sendAdsGetRequest
	 * uses it.
	 */
	private static HttpRequestFactory adRequestFactory;
	
	/**
	 * Must run before the first request, because the factories built later wrap whatever client
	 * holds at that moment. A factory built before a second call to init keeps the earlier client
	 * until onDestroy clears it.
	 */
	public static void init(Context context)
	{
		client = new OpenHttpClient();
		// Sends with the method it names a request that sendDeleteWithBodyRequest marks.
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(org.apache.http.HttpRequest request, HttpContext context) {
				// getFirstHeader gives null when the marker is absent, which leaves every ordinary
				// request untouched.
				Header method = request.getFirstHeader(METHOD_OVERRIDE);
				// DefaultHttpClient hands interceptors a RequestWrapper, the type that allows the
				// method to be replaced. The marker header is then removed, so it does not travel
				// with the request.
				if (method != null && request instanceof RequestWrapper) {
					((RequestWrapper) request).setMethod(method.getValue());
					request.removeHeader(method);
				}
			}
		});
	}
	
	/**
	 * Permet d'interroger Google maps API afin d'obtenir l'adresse correspondant a la position passee en argument
	 * @param currentLocation latitude et longitude
	 * @return la réponse de google maps API
	 * @throws IOException si erreur d'IO
	 * @throws AuthenticationException si le serveur répond avec une erreur de type Authentification
	 * @throws NetworkException si erreur réseau (mauvais code réponse par exemple)
	 */
	public static GoogleApiMapResponse getLocation(double[] currentLocation) throws IOException, AuthenticationException, NetworkException {
		HttpResponse response = null;
		GoogleApiMapResponse result;
		try {
			// Entries 0 and 1 of the array are passed as the two coordinates, so it needs at least
			// two entries; the address argument is null. sendGetRequest does no status checking of
			// its own.
			response = sendGetRequest(
					URLBuilder.getGoogleApiMapUrl(currentLocation[0], currentLocation[1], null),
					null);
			// A 403 becomes AuthenticationException with code "403". Any other status except 200
			// becomes NetworkException with that status, e.g. a 500 gives NetworkException("erreur
			// Google API maps", 500).
			if (response.getStatusCode() == 403) {
				Logger.logHttpResponse(TAG, response, null);
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "erreur Google API maps");
			} else if (response.getStatusCode() != 200) {
				Logger.logHttpResponse(TAG, response, null);
				throw new NetworkException("erreur Google API maps", response.getStatusCode());
			}
			// parseAs maps the JSON body through the factory's JsonObjectParser. An
			// IllegalArgumentException on unusable content is reported as AuthenticationException
			// with an empty code and "contenu vide".
			try {
				result = response.parseAs(GoogleApiMapResponse.class);
				Logger.logResponse(result);
			} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new AuthenticationException("", "contenu vide");
		}
		} finally {
			if (response != null) {
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Permet d'interroger Google maps API afin d'obtenir la position d'une adresse passée en argument
	 * @param address
	 * @return la réponse de google maps API (position GPS) 
	 * @throws IOException si erreur d'IO
	 * @throws AuthenticationException si le serveur répond avec une erreur de type Authentification
	 * @throws NetworkException si erreur réseau (mauvais code réponse par exemple)
	 */
	public static GoogleApiMapResponse getLocation(String address) throws IOException, AuthenticationException, NetworkException {
		HttpResponse response = null;
		GoogleApiMapResponse result;
		try {
			// Coordinates 0.0, 0.0 are passed together with the address. Status and parse handling
			// match the coordinate overload.
			response = sendGetRequest(
					URLBuilder.getGoogleApiMapUrl(0.0, 0.0, address),
					null);
			if (response.getStatusCode() == 403) {
				Logger.logHttpResponse(TAG, response, null);
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "erreur Google API maps");
			} else if (response.getStatusCode() != 200) {
				Logger.logHttpResponse(TAG, response, null);
				throw new NetworkException("erreur Google API maps", response.getStatusCode());
			}
			try {
				result = response.parseAs(GoogleApiMapResponse.class);
				Logger.logResponse(result);}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		} finally {
			if (response != null) {
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Same GET, status and parse pattern as getLocation, using an origin and a destination
	 * coordinate pair; the body is mapped straight onto Itinerary.
	 */
	public static Itinerary getItinerary(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude) throws IOException, AuthenticationException, NetworkException
	{
		HttpResponse response = null;
		Itinerary result;
		try
		{
			response = sendGetRequest(URLBuilder.getGoogleMapItineraryUrl(originLatitude, originLongitude, destinationLatitude, destinationLongitude), null);
			
			if (response.getStatusCode() == 403)
			{
				Logger.logHttpResponse(TAG, response, null);
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "erreur Google API maps");
			}
			else if (response.getStatusCode() != 200)
			{
				Logger.logHttpResponse(TAG, response, null);
				throw new NetworkException("erreur Google API maps", response.getStatusCode());
			}
			try {
				result = response.parseAs(Itinerary.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
			
		}
		finally
		{
			if (response != null)
			{
					{InputStream inputstream = response.getContent();
					if (inputstream != null) {
						inputstream.close();
					}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Permet de se connecter <br/>
	 * Si aucune exception et que le retour est null alors il n'existe pas de résultat, l'authentification a échoué
	 * @param email
	 * @param password
	 * @return Le résultat de la connexion
	 * @throws IOException si erreur d'IO
	 * @throws AuthenticationException si le serveur répond avec une erreur de type Authentification (erreur de login/mdp par exemple)
	 * @throws NetworkException si erreur réseau (mauvais code réponse par exemple)
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static LoginResponse login(String email, String password) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the data 
		GenericData data = new GenericData();
		// The body is a JSON object with the email key and "mdp". Because data is a GenericData,
		// the private sendPostRequest overload is chosen, which lets 400 through along with 200,
		// 201 and 204.
		data.put(PARAM_EMAIL, email);
		data.put(PARAM_PASSWORD, password);
		
		// configure the header
		Bundle b = new Bundle();
		// Header values are collected in a Bundle; URLBuilder.getHeaders turns it into the
		// HttpHeaders given to the request.
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		b.putString("content-type", "application/json");
		
		// the response from the servers
		HttpResponse response = null;
		LoginResponse result;
		try
		{
			response = sendPostRequest(URLBuilder.getRCLoginUrl(), URLBuilder.getHeaders(b), data);
			
			Logger.d(" response : "+ response.getContentType() + " " +response.getContentEncoding() + "  " + response.getStatusMessage() + "  " + response.getHeaders().getContentEncoding() + " " + response.getStatusCode());
			
			// Any status except 200 goes to processErrorRCResponse, e.g. a 400 that
			// sendPostRequest let through. That method throws AuthenticationException,
			// NetworkException or RefClientException depending on the error code in the body.
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorRCResponse(response);
			}
			try {
				result = response.parseAs(LoginResponse.class);
				Logger.logResponse(result);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true whenever no exception was raised; every failure leaves as an exception. The
	 * body holds email, password and the two opt-in booleans.
	 */
	public static boolean createAccount(String email, String password, boolean optionEmail, boolean optionPartners) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		GenericData data = new GenericData();
		data.put(PARAM_EMAIL, email);
		data.put(PARAM_PASSWORD, password);
		data.put(PARAM_OPTION_MAIL, optionEmail);
		data.put(PARAM_OPTION_PARTNERS, optionPartners);
		
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		b.putString("Msq-App", "moninter.android.smartphone");
		
		// the response from the servers
		HttpResponse response = null;
		boolean result;
		try
		{
			response = sendPostRequest(URLBuilder.getRCCreateAccountUrl(), URLBuilder.getHeaders(b), data);
			
			// Only 200 and 204 count as success. A 201 or 400 that the GenericData post overload
			// let through goes to processErrorRCResponse, which throws for every status other than
			// 200. A 403 does not reach this test, since sendPostRequest already throws
			// AuthenticationException for it.
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
			try {
				result = true;
				Logger.logHttpResponse(TAG, response, null);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the full account-creation body from the User and posts it to the V2 URL. The body
	 * covers identity, optional phone numbers, five opt-ins, either an address id or a dated
	 * address block, store ids, the digital-card wish and, when a card is involved, the accepted
	 * terms. Like createAccount, it returns true or throws.
	 */
	public static boolean createAccountV2(User user) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		GenericData data = new GenericData();
		data.put(PARAM_CIVILITY, user.getCivility());
		data.put(PARAM_LAST_NAME, user.getLastName());
		data.put(PARAM_FIRST_NAME, user.getFirstName());
		data.put(PARAM_DATE, user.getBirthDate());
		data.put(PARAM_EMAIL, user.getEmail());
		data.put(PARAM_PASSWORD, user.getPassword());
		// Phone and mobile keys are left out when null or empty, rather than sent blank.
		if (user.getPhoneNumber() != null && !user.getPhoneNumber().equals(""))
			data.put("tel", user.getPhoneNumber());
		if (user.getMobileNumber() != null && !user.getMobileNumber().equals(""))
			data.put("mob", user.getMobileNumber());
		// reSetOptim runs before the five setOptim calls below. Each Optin pairs a channel name
		// with "true" when the matching flag equals 1 and "false" for any other value, e.g.
		// isOptimEmail() == 0 gives ("email", "false").
		user.reSetOptim();
		Optin opti1 = new Optin();
		if (user.isOptimEmail() == 1)
			opti1.setOptin("email", "true");
		else
			opti1.setOptin("email", "false");
		user.setOptim(opti1);

		Optin opti2 = new Optin();
		if (user.isOptimPartners() == 1)
			opti2.setOptin("partenaires", "true");
		else
			opti2.setOptin("partenaires", "false");
		user.setOptim(opti2);

		Optin opti3 = new Optin();
		if (user.isOptimMail() == 1)
			opti3.setOptin("courrier", "true");
		else
			opti3.setOptin("courrier", "false");
		user.setOptim(opti3);

		Optin opti4 = new Optin();
		if (user.isOptimCell() == 1)
			opti4.setOptin("mobile", "true");
		else
			opti4.setOptin("mobile", "false");
		user.setOptim(opti4);

		Optin opti5 = new Optin();
		if (user.isOptimLandLine() == 1)
			opti5.setOptin("fixe", "true");
		else
			opti5.setOptin("fixe", "false");
		user.setOptim(opti5);


		data.put("optins", user.getOptins());
		data.put("optins", user.getOptins());

		// A non-empty mIdAddrOrda is sent alone as idAdrOrda. Otherwise the non-empty address
		// lines are sent with postal code and city, plus today's date in DateHelper's numeric
		// format as dateAdrOrda and statutAdrOrda "3".
		if (user.mIdAddrOrda != null && !user.mIdAddrOrda.equals("")) { // si valide
			data.put("idAdrOrda", user.mIdAddrOrda);
		} else { // si pas valide
			data.put("dateAdrOrda", DateHelper.getNumericFormat(new Date()));
			data.put("statutAdrOrda", "3");
			if (user.mAddress != null && !user.mAddress.equals(""))
				data.put("adresse1", user.mAddress);
			if (user.mAddress2 != null && !user.mAddress2.equals(""))
				data.put("adresse2", user.mAddress2);
			if (user.mAddress3 != null && !user.mAddress3.equals(""))
				data.put("adresse3", user.mAddress3);
			if (user.mAddress4 != null && !user.mAddress4.equals(""))
				data.put("adresse4", user.mAddress4);
			data.put("codePostal", user.getPostal());
			data.put("ville", user.getCity());
		}
		// Country, the e-mail date and statutEmailOrda "2" are sent in both address cases.
		data.put("pays", user.getCountry());
		data.put("dateEmailOrda", DateHelper.getNumericFormat(new Date()));
		data.put("veutCarteDemat", "false");
		data.put("statutEmailOrda", "2");
		if (user.getPdvPref() != null && !user.getPdvPref().equals(""))
			data.put(PARAM_PDV_PREF, user.getPdvPref());
		if (user.getPdvFid() != null && !user.getPdvFid().equals(""))
			data.put(PARAM_PDV_FID, user.getPdvFid());
		if (user.getNumfid() != null && !user.getNumfid().equals(""))
			data.put(PARAM_NUM_FID, user.getNumfid());
		if (user.getPdvDrv() != null && !user.getPdvDrv().equals(""))
			data.put("pdvDrv", user.getPdvDrv());

		// GenericData keeps one value per key, so this put replaces the "false" written a few
		// lines earlier with mWantFid as it stands.
		data.put("veutCarteDemat", user.mWantFid);
		// When the user asks for the card, pdvFid falls back to pdvPref if no card store was
		// given. For example, pdvFid "" and pdvPref "123" sends pdvFid "123".
		if (user.mWantFid != null && user.mWantFid.equals("true")) {
			if (user.getPdvFid() != null && !user.getPdvFid().equals(""))
				data.put(PARAM_PDV_FID, user.getPdvFid());
			else
				data.put(PARAM_PDV_FID, user.getPdvPref());
		}

		// Terms are attached when a card is wanted or a card number is present. The terms object
		// from DataManager gets today's date as its acceptance date and is sent as a one-element
		// cgus list, which is also stored on user.mCGUs.
		if ((user.mWantFid != null && user.mWantFid.toString().equals("true"))
				|| (user.getNumfid() != null && !user.getNumfid().equals(""))) {
			CGUs cgus = new CGUs();
			cgus = DataManager.getInstance().getmCgus();
			cgus.mAcceptationDate = DateHelper.getNumericFormat(new Date());
			user.mCGUs = new ArrayList<CGUs>();
			user.mCGUs.add(cgus);
			data.put("cgus", user.mCGUs);
		}

		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		b.putString("Msq-App", "moninter.android.smartphone");

		// the response from the servers
		HttpResponse response = null;
		boolean result;
		try
		{
			response = sendPostRequest(URLBuilder.getRCCreateAccountUrlV2(), URLBuilder.getHeaders(b), data);
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
			try {
				result = true;
				Logger.logHttpResponse(TAG, response, null);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Creates a prospect account from civility, names and e-mail only, with the e-mail opt-in
	 * forced to "true". It returns true or throws, like createAccount.
	 */
	public static boolean createAccountProspect(User user) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		GenericData data = new GenericData();
		data.put(PARAM_CIVILITY, user.getCivility());
		data.put(PARAM_LAST_NAME, user.getLastName());
		data.put(PARAM_FIRST_NAME, user.getFirstName());
		data.put(PARAM_EMAIL, user.getEmail());

		data.put("optinEmail", "true");

		data.put("dateEmailOrda", DateHelper.getNumericFormat(new Date()));
		data.put("statutEmailOrda", "2");

		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-App", "moninter.android.smartphone");
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");


		// the response from the servers
		HttpResponse response = null;
		boolean result;
		try
		{
			// The path segment depends on the configured server: SERVER_REC inserts "/env/6",
			// SERVER_UAT inserts "/env/2", and any other state inserts nothing. For example, UAT
			// gives <host>/ReferentielClient/env/2/v2/compte/creationProspect.
			String envMofifierForTSTandUAT = "";
			if (Config.SERVER_RC == Config.ServerState.SERVER_REC)
				envMofifierForTSTandUAT = "/env/6";
			else if (Config.SERVER_RC == Config.ServerState.SERVER_UAT)
				envMofifierForTSTandUAT = "/env/2";

			response = sendPostRequest(URLBuilder.getBasicRefClientHostUrl() + "/ReferentielClient" + envMofifierForTSTandUAT + "/v2/compte/creationProspect", URLBuilder.getHeaders(b), data);

			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
			try {
				result = true;
				Logger.logHttpResponse(TAG, response, null);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Envoie une demande de suppression de liste de course
	 * @param shoppingList
	 * @param idClient
	 * @return
	 * @throws IOException
	 * @throws AuthenticationException
	 * @throws NetworkException
	 * @throws RefClientException
	 */
	public static boolean deleteShoppingList(ShoppingList shoppingList, String idClient) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		HttpResponse response = null;
		boolean retour = false; 


		// configure the POST content 
		int id = shoppingList.getApiId();
		// An api id of -1 skips the request entirely and returns false.
		if(id==-1){
			retour=false;
		} else{
			// Every exception inside this try is swallowed, so the result is only true or false:
			// true for 200 or 204, false otherwise. That covers sendDeleteRequest's
			// AuthenticationException and NetworkException and whatever processErrorRCResponse
			// throws. An IOException from closing in finally can still escape.
			try
			{	
				
				response = sendDeleteRequest(URLBuilder.getDeleeteShoppingListUrl(idClient + "", id + ""), null);
				if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
				{

					processErrorRCResponse(response);
				} else retour = true; 

			}
			catch (Exception e)
			{ 
			}
			finally
			{
				if (response != null)
				{
					{InputStream inputstream = response.getContent();
					if (inputstream != null) {
						inputstream.close();
					}}
					response.disconnect();
				}
			}
		}
		return retour; 
	}
	
	/**
	 * Permet de créer une liste de courses de l'utilisateur
	 * @param shoppingList
	 * @param idClient
	 * @return
	 * @throws IOException
	 * @throws AuthenticationException
	 * @throws NetworkException
	 * @throws RefClientException
	 */
	public static Integer createShoppinglist(ShoppingList shoppingList, String idClient) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		ApiShoppingList datas = ApiShoppingList.fromShoppingList(shoppingList, idClient);
		
		// the response from the servers
		HttpResponse response = null;
		Integer result; 
		try
		{	
			
			// Success needs 200 here. Any other status that sendPostRequest let through goes to
			// processErrorRCResponse, which throws.
			response = sendPostRequest(URLBuilder.getCreateShoppingListUrl(idClient + ""), null, datas);
			
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorRCResponse(response);
			}
			try {
				// The body is read as a bare JSON integer and returned. The creation is reported
				// to BatchHelper only after that parse succeeds.
				result = response.parseAs(Integer.class);
				
				Logger.logResponse(result);
				BatchHelper.setCreatedShoppingList();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
			
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;

	}
	
	/**
	 * Sends the local lists together with the ids to delete, then returns the array of lists the
	 * server answers with.
	 */
	public static ApiShoppingList[] synchroShoppingLists(ArrayList<ShoppingList> shoppingList, ArrayList<Integer> suppressListIds, String idClient) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		ApiShoppingList[] result = null;
		List<ApiShoppingList> datas = ApiShoppingList.fromShoppingList(shoppingList, suppressListIds, idClient);
		// The sync date is computed once and saved through DataManager before the request, so it
		// is stored even when the request then fails. It is appended to the client id, giving
		// <id>&dateSync=<date>.
		String dateListSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		DataManager.getInstance().saveUserListSync(dateListSync);

		// the response from the servers
		HttpResponse response = sendPostRequest(URLBuilder.getSynchroShoppingListUrl(idClient + "&dateSync=" + dateListSync), null,  datas);	
		// datas is a List, so the Object overload of sendPostRequest is used: 403 and anything
		// other than 200, 201 or 204 already threw there, and this test then rejects 201.
		if (response.getStatusCode() != HttpURLConnection.HTTP_OK &&  response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT)
		{
			processErrorRCResponse(response);
		}
		try {
			// An IOException while reading the body is printed and null is returned. A non-empty
			// array sets the has-shopping-list flag to "true"; an empty or null one sets it to
			// "false".
			result = response.parseAs(ApiShoppingList[].class);
			Logger.logResponse(result);
			if(result != null && result.length > 0) {
				BatchHelper.setUserHasShoppingList("true");
			} else {
				BatchHelper.setUserHasShoppingList("false");
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new AuthenticationException("", "contenu vide");
		}   catch (IOException e) {
			e.printStackTrace();
		} finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	public static ApiShoppingList[] synchroGetShoppingLists(String idClient) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		ApiShoppingList[] result = null;
		// Same sync-date rule as synchroShoppingLists, but nothing local is sent; the lists come
		// back from a GET.
		String dateListSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		DataManager.getInstance().saveUserListSync(dateListSync);

		// the response from the servers
		HttpResponse response = sendGetRequest(URLBuilder.getSynchroShoppingListUrl(idClient + "&dateSync=" + dateListSync), null);	
		if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			processErrorRCResponse(response);
		}
		try {
			// The lists are parsed from the response that passed the status check and is closed
			// in finally. An IOException while reading is printed and null is returned.
			result = response.parseAs(ApiShoppingList[].class);
			if(result != null && result.length > 0) {
				BatchHelper.setUserHasShoppingList("true");
			} else {
				BatchHelper.setUserHasShoppingList("false");
			}
			Logger.logResponse(result);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new AuthenticationException("", "contenu vide");
		}   catch (IOException e) {
			e.printStackTrace();
		} finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}

	/**
	 * Synchronises the lists shared with a contributor. The URL is keyed by idContributor, and the
	 * contributor code of the first list is sent as a codeSecret header, so shoppingList must not
	 * be empty.
	 */
	public static AuthentifiedContributor synchroSharedShoppingLists(ArrayList<ShoppingList> shoppingList, ArrayList<Integer> suppressListIds, String idClient, Long idContributor ) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		AuthentifiedContributor result = null;
		ArrayList<ApiShoppingList> datas = ApiShoppingList.fromSharedShoppingList(shoppingList, suppressListIds, idClient, idContributor);
		// the response from the servers
		HttpResponse response = null;
		
		String dateListSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		Bundle b = new Bundle();
		b.putString("codeSecret", String.valueOf(shoppingList.get(0).getContributorCode()));

			// Any exception from the post is swallowed. response then stays null and the method
			// returns null without parsing.
			try {
				response = sendPostRequest(URLBuilder.getSynchroSharedShoppingListUrl(idContributor + "&dateSync=" + dateListSync), URLBuilder.getLDCCodeHeaders(b),  datas);
					Logger.logResponse(result);
			} catch (Exception e) {

			}
		
		if(response != null) {
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK )
			{
				processErrorRCResponse(response);
			}
			try {
				// Parses the contributor together with its lists. An IOException on read is
				// printed and null is returned.
				result = response.parseAs(AuthentifiedContributor.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}   catch (IOException e) {
				e.printStackTrace();
			} finally
			{
				if (response != null)
				{
					{InputStream inputstream = response.getContent();
					if (inputstream != null) {
						inputstream.close();
					}}
					response.disconnect();
				}
			}

		}
		return result;
	}
	
	/**
	 * Same exchange as synchroSharedShoppingLists for one list, with the codeSecret header taken
	 * from that list. Here exceptions from the post propagate to the caller.
	 */
	public static AuthentifiedContributor synchroRemoveSharedShoppingLists(ShoppingList shoppingList, ArrayList<Integer> suppressListIds, String idClient, Long idContributor) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		AuthentifiedContributor result = null;
		ApiShoppingList datas = ApiShoppingList.fromSharedShoppingListToRemove (shoppingList, suppressListIds, idClient,	 idContributor);
		String dateListSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		Bundle b = new Bundle();
		b.putString("codeSecret", String.valueOf(shoppingList.getContributorCode()));
		// the response from the servers
		HttpResponse response = sendPostRequest(URLBuilder.getSynchroSharedShoppingListUrl(idContributor + "&dateSync=" + dateListSync), URLBuilder.getLDCCodeHeaders(b),  datas);	
		
		if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			processErrorRCResponse(response);
		}
		try {
			result = response.parseAs(AuthentifiedContributor.class);
			Logger.logResponse(result);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new AuthenticationException("", "contenu vide");
		}   catch (IOException e) {
			e.printStackTrace();
		} finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Registers the user as a contributor with id, names and e-mail. Nothing is returned; failure
	 * comes only as exceptions from sendPostRequest or processErrorRCResponse.
	 */
	public static void createRcUserOnLDC(User user, String dateSync) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		GenericData data = new GenericData(); 

		data.put("id", user.getId());
		data.put(PARAM_LAST_NAME, user.getLastName());
		data.put(PARAM_FIRST_NAME, user.getFirstName());
		data.put(PARAM_EMAIL, user.getEmail());
		// the response from the servers
		HttpResponse response = sendPostRequest(URLBuilder.getCreateContributorURL(user.getId(), dateSync), null,  data);	
		if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			processErrorRCResponse(response);
		}
		
		if (response != null)
		{
			{InputStream inputstream = response.getContent();
			if (inputstream != null) {
				inputstream.close();
			}}
			response.disconnect();
		}
	}
	
	/**
	 * Invites a person by first name and e-mail to the list ids in listNumbers, guarded by code.
	 * It returns the contributors the server sends back.
	 */
	public static ArrayList<Contributor> inviteContributor(User user, String email, String prenom, String code, ArrayList<Integer> listNumbers) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		ArrayList<Contributor> parsedResult = new ArrayList<Contributor>();
		
		String dateSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		// initialize the post request content
		GenericData data = new GenericData();
		data.put(PARAM_FIRST_NAME, prenom);
		data.put(PARAM_EMAIL, email);
		data.put("codeSecret", code);
		data.put("idsListe", listNumbers);
		
		// the response from the servers
		HttpResponse response = sendPostRequest(URLBuilder.getInviteOrRetrieveContributorURL(user.getId(), dateSync), null, data);	
	// The shared-list flag is set in BatchHelper only for a 200. Any other status throws from
	// processErrorRCResponse before parsing.
	if(response.getStatusCode() != HttpURLConnection.HTTP_OK){
		processErrorRCResponse(response);
	}else 	BatchHelper.setSharedShoppingList();
		try {
			// Parsed contributors are copied into the returned list in order. An IOException while
			// reading is printed, and the list built so far, possibly empty, is returned.
			Contributor[] result = (Contributor[])response.parseAs(Contributor[].class);
			for(int i = 0; i < result.length; i++) {
				Contributor contributor = new Contributor();
				contributor = result[i];
				parsedResult.add(contributor);
				Logger.logResponse(result);
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new AuthenticationException("", "contenu vide");
		}   catch (IOException e) {
			e.printStackTrace();
		} 
		
		if (response != null)
		{
			{InputStream inputstream = response.getContent();
			if (inputstream != null) {
				inputstream.close();
			}}
			response.disconnect();
		}
		
		return parsedResult;
	}
	
	public static ArrayList<Contributor> getContributors(User user, String dateSync) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		ArrayList<Contributor> parsedResult = new ArrayList<Contributor>();
		// The sync date sent is the current time formatted by DateHelper.getSyncFormat. A 204
		// returns the empty list; only a 200 body is parsed.
		String s = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		HttpResponse response = sendGetRequest(URLBuilder.getInviteOrRetrieveContributorURL(user.getId(), s), null);	
		if(response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT ){
			processErrorRCResponse(response);
		}


		if(response.getStatusCode() == HttpURLConnection.HTTP_OK){
		try {  
			Contributor[] result = response.parseAs(Contributor[].class);

			for(int i = 0; i < result.length; i++) {
				Contributor contributor = new Contributor();
				contributor = result[i];
				parsedResult.add(contributor);
			}
			Logger.logResponse(result);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new AuthenticationException("", "contenu vide");
		} 

		if (response != null)
		{
			{InputStream inputstream = response.getContent();
			if (inputstream != null) {
				inputstream.close();
			}}
			response.disconnect();
		}}

		return parsedResult;
	}
	
	/**
	 * Authenticates a contributor by e-mail and secret code. A 204 returns the empty
	 * AuthentifiedContributor created at the start rather than null; a 200 body replaces it.
	 */
	public static AuthentifiedContributor authLdc(String email, String codeSecret) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the POST content 
		AuthentifiedContributor parsedResponse = new AuthentifiedContributor();

		GenericData data = new GenericData(); 
		data.put(PARAM_EMAIL, email);
		data.put("codeSecret", codeSecret);
		HttpResponse response = sendPostRequest(URLBuilder.getAuthContributorsURL(), null, data);	
		if(response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT ){
			processErrorRCResponse(response);
		}

		if( response.getStatusCode() == HttpURLConnection.HTTP_OK){
			
			try {  
				parsedResponse = response.parseAs(AuthentifiedContributor.class);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			} 
		}

		if (response != null)
		{
			{InputStream inputstream = response.getContent();
			if (inputstream != null) {
				inputstream.close();
			}}
			response.disconnect();
		}

		return parsedResponse;
	}
	
	/**
	 * Both 200 and 204 pass sendDeleteRequest and the check below, but only 200 returns true; 204
	 * returns false. Any other status leaves as an exception.
	 */
	public static Boolean deleteContributors(User user, String idContributeur) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		String dateSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));

		// the response from the servers
		HttpResponse response = sendDeleteRequest(URLBuilder.getRemoveContributorURL(idContributeur, user.getId(), dateSync), null);	
		if(response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT){
			processErrorRCResponse(response);
		}
		Boolean b;
		if(response.getStatusCode() == HttpURLConnection.HTTP_OK){
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}

			b = true;
		} else b = false; 

		return b;
	}
	
	/**
	 * Revokes a contributor's access to the given list ids. The ids go in a JSON body sent as a
	 * DELETE through sendDeleteWithBodyRequest. As in deleteContributors, 200 gives true and 204
	 * gives false.
	 */
	public static Boolean deleteListContributors(String idContributeur, int[] idsLists) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		String dateSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		GenericData data = new GenericData(); 

		data.put("idsListe", idsLists);
		// the response from the servers
		HttpResponse response = sendDeleteWithBodyRequest(URLBuilder.getRevokeContributionURL(idContributeur, dateSync), null,  data);	
		if(response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT){
			processErrorRCResponse(response);
		}
		Boolean b;
		if(response.getStatusCode() == HttpURLConnection.HTTP_OK){
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}

			b = true;
		} else b = false; 

		return b;
	}
	
	/**
	 * The list goes through the Object overload of sendPostRequest. A 200 returns true and a 204
	 * returns false. A 201 passes sendPostRequest but is then handed to processErrorRCResponse,
	 * which throws.
	 */
	public static Boolean updateContributorsList(User user, ArrayList<ContributorForListUpdate> ListOfUpdatedContributor) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		List<ContributorForListUpdate> datas = ListOfUpdatedContributor;
		String dateSync = String.valueOf(DateHelper.getSyncFormat(Calendar.getInstance().getTime()));
		// the response from the servers
		HttpResponse response = sendPostRequest(URLBuilder.getListUpdateContributorsURL(user.getId(), dateSync), null,  datas);	
		if(response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT){
			processErrorRCResponse(response);
		}
		Boolean b;
		if(response.getStatusCode() == HttpURLConnection.HTTP_OK){
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}

			b = true;
		} else b = false; 
		return b;
	}
	
	/**
	 * Activates an account from the token. Headers come from URLBuilder.getEcwHeaders instead of
	 * getHeaders. Any status except 200, including 204, goes to processErrorRCResponse.
	 */
	public static ActivationResponse activateAccount(String token) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_ECW_JETON_APP");
		
		// the response from the servers
		HttpResponse response = null;
		ActivationResponse result;
		try
		{
			response = sendGetRequest(URLBuilder.getRCActivateAccountUrl(token), URLBuilder.getEcwHeaders(b));
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorRCResponse(response);
			}
			try {
				result = response.parseAs(ActivationResponse.class);
				
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
			
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Requests a new activation mail for the e-mail address. Only 200 and 204 get past the error
	 * check, and both lead to true; other statuses leave as exceptions.
	 */
	public static boolean renewActivationTokenAccount(String email) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		
		// the response from the servers
		HttpResponse response = null;
		try
		{
			response = sendGetRequest(URLBuilder.getRCRenewActivationUrl(email), URLBuilder.getHeaders(b));
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
			Logger.logHttpResponse(TAG, response, null);
			try {
				if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
				{
					if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
						return true;
					else
						return false;
				}
				return true;
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
			
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
	}
	
	/**
	 * Same flow as renewActivationTokenAccount for a password reset. The e-mail is trimmed first,
	 * so " x " and "x" produce the same URL.
	 */
	public static boolean forgetPassword(String email) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		
		// the response from the servers
		HttpResponse response = null;
		try
		{
			response = sendGetRequest(URLBuilder.getRCForgetPasswordUrl(email.trim()), URLBuilder.getHeaders(b));
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
			Logger.logHttpResponse(TAG, response, null);
			try {
				if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
				{
					if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
						return true;
					else
						return false;
				}
				return true;
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
			
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
	}
	
	/**
	 * Fetches the loyalty-card terms, with a fixed origin header set directly on HttpHeaders. A
	 * bad status does not throw. A 403, or any status other than 200 or 204, yields a fresh
	 * FidCguResponse with statut "ko", which callers have to test.
	 */
	public static FidCguResponse getFidCgu() throws IOException, AuthenticationException, NetworkException, RefClientException {
		HttpResponse response = null;
		FidCguResponse result = null;

		// configure the GET content headers
		HttpHeaders headers = new HttpHeaders();
		headers.set("X-ITM-Origin", "YOUR_X_ITM_ORIGIN");

		try {
			response = sendGetRequest(URLBuilder.getFidCguURL(), headers);
			if(response.getStatusCode() == 403 || (response.getStatusCode() != 200 && response.getStatusCode() != 204)) {
				result = new FidCguResponse();
				result.setStatut("ko");
			}
			if (response.getStatusCode() == 200 || response.getStatusCode() == 204) {
				result = response.parseAs(FidCguResponse.class);
			}
		}
		finally {
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
	

	return result;
	}
	
	/**
	 * Logs the user out using the user token in Msq-Jeton-Util. Status handling matches
	 * renewActivationTokenAccount, so it returns true or throws.
	 */
	public static boolean disconnectUser(String id, String token) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-Util", token);
		
		// the response from the servers
		HttpResponse response = null;
		try
		{
			response = sendGetRequest(URLBuilder.getRCDisconnectUserUrl(id), URLBuilder.getHeaders(b));
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
			Logger.logHttpResponse(TAG, response, null);
			try {
				if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
				{
					if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
						return true;
					else
						return false;
				}
				return true;
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
			
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
	}
	
	public static User getUserInfos(String id, String token, String dm) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// the response from the servers
		User result = null;
		// configure the header
		HttpResponse response = null;
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-Util", token);
		try
		{


			// The user token goes in Msq-Jeton-Util, and dm is appended as a query parameter, e.g.
			// <url>?dm=1.
			response = sendGetRequest(URLBuilder.getRCUserInfosAlternateUrl(id)+"?dm="+dm, URLBuilder.getHeaders(b));

			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorRCResponse(response);
			}
			try {
				result = response.parseAs(User.class);
				// The id comes from the argument. Each opt-in flag parsed from JSON is copied into
				// the field set by setOptimEmail and its siblings.
				result.setId(id);
				result.setOptimEmail(result.isOptimEmailFromJson());
				result.setOptimPartners(result.isOptimPartnersFromJson());
				result.setOptimCell(result.isOptimCellFromJson());
				result.setOptimLandLine(result.isOptimLandLineFromJson());
				result.setOptimMail(result.isOptimMailFromJson());
				// All field names from every RCErrorMess are flattened into one list and stored as
				// its toString. For example, errors on ["numfid"] and ["cgus", "email"] give
				// "[numfid, cgus, email]". Nothing is set when no field names were found.
				// modifyUserInfos and getPersonalBenefitList later run contains tests on the
				// current user's value of this field.
				if (result.getRCErrorMess() != null && result.getRCErrorMess().size() > 0) {
					ArrayList<String> ErrorFieldList = new ArrayList<String>();
					for (RCErrorMess rcError : result.getRCErrorMess()) {
						for (String field: rcError.mFields) {
							ErrorFieldList.add(field);
						}
					}
					if (ErrorFieldList.size() > 0) {
						result.setCu2FieldsError(ErrorFieldList.toString());
					}
				}
				Logger.logResponse(result);
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
					throw new AuthenticationException("", "contenu vide");
			}
			catch (IOException e) {
				// An IOException while reading is printed, and the method returns what result
				// holds, null if parsing did not finish.
				e.printStackTrace();
			}

		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();

			}
			
		}

		return result;
	}
	
	/**
	 * Sends a partial profile update by PUT. Users whose isLocalUser is true get true without a
	 * request, and an empty id or token gives false. Otherwise only the fields set on user are
	 * written into the body. Several of them, such as gender, first name, birth date, stores and
	 * card number, are also reported to BatchHelper.
	 */
	public static boolean modifyUserInfos(User user, String id, String token) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		// the response from the servers
		boolean result;
		if (user == null || !user.isLocalUser())
		{
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(token))
			{
				User dbUser = DataManager.getInstance().getCurrentUser();
				// initialize the post request content
				GenericData data = new GenericData();
				// Civility -1 means unset and is not sent. Values 1 and 2 are also reported to
				// BatchHelper as male and female; any other value is only sent.
				if (user.getCivility() != -1)
				{
					data.put(PARAM_CIVILITY, user.getCivility());
					switch (user.getCivility()) {
					case 1:
						BatchHelper.setUserGender("male");
						break;
					case 2:
						BatchHelper.setUserGender("female");
						break;
					}
				}
				if (user.getLastName() != null)
					data.put(PARAM_LAST_NAME, user.getLastName());
				if (user.getFirstName() != null) {
					data.put(PARAM_FIRST_NAME, user.getFirstName());
					BatchHelper.setUserName(user.getFirstName());
				}
				if (user.getBirthDate() != null) {
					data.put(PARAM_DATE, user.getBirthDate());
					BatchHelper.setUserDob(user.getBirthDate());
				}
				if (user.getEmail() != null) {
					data.put(PARAM_EMAIL, user.getEmail());
				}
				// A phone value of "0" is sent as an empty string, null leaves the key out, and
				// any other value is sent as is; the mobile number follows the same rule.
				if(user.getPhoneNumber() != null && ! user.getPhoneNumber().equals("0"))
					data.put("tel", user.getPhoneNumber());
				else if (user.getPhoneNumber() != null && user.getPhoneNumber().equals("0"))
					data.put("tel", "");

				if (user.getMobileNumber() != null && ! user.getMobileNumber().equals("0"))
					data.put("mob", user.getMobileNumber());
				else if (user.getMobileNumber() != null && user.getMobileNumber().equals("0"))
					data.put("mob", "");

				// si au moins l'un des champs adresses est modifié ou supprimé, les dates d'adresses doivent etre mises a jour
				boolean addressChanged = false;
				// Any non-null address field, the empty string included, is sent and sets
				// addressChanged.
				if (user.mAddress != null) {
					data.put("adresse1", user.mAddress);
					addressChanged = true;
				} else if (dbUser.mAddress != null && ! dbUser.mAddress.equals("") &&
						user.mAddress != null && user.mAddress.equals("")) {
					data.put("adresse1", "");
					addressChanged = true;
				}
				if (user.mAddress2 != null) {
					data.put("adresse2", user.mAddress2);
					addressChanged = true;
				} else if (dbUser.mAddress2 != null && ! dbUser.mAddress2.equals("") &&
						user.mAddress2 != null && user.mAddress2.equals("")) {
					data.put("adresse2", "");
					addressChanged = true;
				}
				if (user.mAddress3 != null) {
					data.put("adresse3", user.mAddress3);
					addressChanged = true;
				} else if (dbUser.mAddress3 != null && ! dbUser.mAddress3.equals("") &&
						user.mAddress3 != null && user.mAddress3.equals("")) {
					data.put("adresse3", "");
					addressChanged = true;
				}
				if (user.mAddress4 != null) {
					data.put("adresse4", user.mAddress4);
					addressChanged = true;
				} else if (dbUser.mAddress4 != null && ! dbUser.mAddress4.equals("") &&
						user.mAddress4 != null && user.mAddress4.equals("")) {
					data.put("adresse4", "");
					addressChanged = true;
				}
				if (user.getPostal() != null) {
					data.put("codePostal", user.getPostal());
					addressChanged = true;
				} else if (dbUser.getPostal() != null && ! dbUser.getPostal().equals("") &&
						user.getPostal() != null && user.getPostal().equals("")) {
					data.put("codePostal", "");
					addressChanged = true;
				}
				if (user.getCity() != null) {
					data.put("ville", user.getCity());
					addressChanged = true;
				} else if (dbUser.getCity() != null && ! dbUser.getCity().equals("") &&
						user.getCity() != null && user.getCity().equals("")) {
					data.put("ville", "");
					addressChanged = true;
				}
				if (user.getCountry() != null) {
					data.put("pays", user.getCountry());
					addressChanged = true;
				} else if (dbUser.getCountry() != null && ! dbUser.getCountry().equals("") &&
						user.getCountry() != null && user.getCountry().equals("")) {
					data.put("pays", "");
					addressChanged = true;
				}
				if(user.getPassword() != null && !user.getPassword().equals(""))
					data.put(PARAM_PASSWORD, user.getPassword());
				
				ArrayList<Optin> optinsToSend = new ArrayList<Optin>();
				// un optin n'est renvoye que s'il etait present dans les donnees du User, pour ne pas supprimer les optins non modifiables ici
				if (user.isOptimFromJson("email") == 1) {
					Optin opti1 = new Optin();
					if(user.isOptimEmailFromJson()==1)
						opti1.setOptin("email", "true");
					else
						opti1.setOptin("email", "false");
					optinsToSend.add(opti1);
				}

				if (user.isOptimFromJson("partenaires") == 1) {
					Optin opti2= new Optin();
					if(user.isOptimPartnersFromJson()==1)
						opti2.setOptin("partenaires", "true");
					else
						opti2.setOptin("partenaires", "false");
					optinsToSend.add(opti2);
				}

				if (user.isOptimFromJson("courrier") == 1) {
					Optin opti3= new Optin();
					if(user.isOptimMailFromJson()==1)
						opti3.setOptin("courrier", "true");
					else
						opti3.setOptin("courrier", "false");
					optinsToSend.add(opti3);
				}

				if (user.isOptimFromJson("mobile") == 1) {
					Optin opti4= new Optin();
					if(user.isOptimCellFromJson()==1)
						opti4.setOptin("mobile", "true");
					else
						opti4.setOptin("mobile", "false");
					optinsToSend.add(opti4);
				}

				if (user.isOptimFromJson("fixe") == 1) {
					Optin opti5= new Optin();
					if(user.isOptimLandLineFromJson()==1)
						opti5.setOptin("fixe", "true");
					else
						opti5.setOptin("fixe", "false");
					optinsToSend.add(opti5);
				}
				// optins is left out entirely when none of the five channels appeared in the
				// user's JSON data.
				if (optinsToSend != null && optinsToSend.size() > 0){
					data.put("optins", optinsToSend);
				}

				// When any address field was sent, dateAdrOrda is set to now in DateHelper's
				// numeric format and statutAdrOrda to "3", and the existing mIdAddrOrda is sent
				// along.
				if (addressChanged) {
					data.put("dateAdrOrda", DateHelper.getNumericFormat(new Date()));
					data.put("statutAdrOrda", "3");
					data.put("idAdrOrda", user.mIdAddrOrda);
				}
				// When no preferred store is given but a non-empty card store is, the card store
				// is also sent as pdvPref. For example, pdvPref null and pdvFid "42" sends both
				// keys as "42".
				if(user.getPdvPref() != null) {
					data.put(PARAM_PDV_PREF,user.getPdvPref());
					BatchHelper.setUserHasStore("true");
					BatchHelper.setUserFavStore(user.getPdvPref());
				}
				if(user.getPdvFid() != null) {
					data.put(PARAM_PDV_FID,user.getPdvFid());
					BatchHelper.setUserFidStore(user.getPdvFid());
				}
				if (user.getPdvPref() == null && user.getPdvFid() != null && ! user.getPdvFid().equals("")) {
					data.put(PARAM_PDV_PREF,user.getPdvFid());
					BatchHelper.setUserHasStore("true");
				}
				if(user.getNumfid() != null) {
					data.put(PARAM_NUM_FID,user.getNumfid());
					BatchHelper.setUserHasLoyalty("true");
				}
				if(user.getPdvDrv() != null) {
					data.put(PARAM_PDV_DRV,user.getPdvDrv());
					BatchHelper.setUserDriveStore(user.getPdvDrv());
				}

				// veutCarteDemat is sent only when mWantFid is set. When it reads "true", the
				// terms from DataManager are attached with today's acceptance date, as in
				// createAccountV2.
				if (user.mWantFid != null)
					data.put("veutCarteDemat", user.mWantFid);

				if (user.mWantFid != null && user.mWantFid.toString().equals("true") ) {
					CGUs cgus = new CGUs();
					cgus= DataManager.getInstance().getmCgus();
					cgus.mAcceptationDate = DateHelper.getNumericFormat(new Date());
					user.mCGUs = new ArrayList<CGUs>();
					user.mCGUs.add(cgus);
					data.put("cgus", user.mCGUs);
				}

				// Terms are also attached in two other cases. One is when the current user's error
				// field list, filled by getUserInfos, mentions "cgus". The other is when
				// DataManager holds terms and a non-empty card number is being sent.
				if ((DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null &&
						DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("cgus")) ||
						(DataManager.getInstance().getmCgus() != null && ! DataManager.getInstance().getmCgus().equals("") &&
								user.getNumfid() != null && ! user.getNumfid().equals(""))
						) {
					CGUs cgus = new CGUs();
					cgus= DataManager.getInstance().getmCgus();
					cgus.mAcceptationDate = DateHelper.getNumericFormat(new Date());
					user.mCGUs = new ArrayList<CGUs>();
					user.mCGUs.add(cgus);
					data.put("cgus", user.mCGUs);
				}
				
				// The requalif flag is read from the current user in DataManager, not from the
				// user argument.
				if (DataManager.getInstance().getCurrentUser().getRequalif() != null && DataManager.getInstance().getCurrentUser().getRequalif().toString().equals("true")) {
					data.put("requalif", "true");
				}
				
				if(user.getStatutRequalifCU2() != null)
					data.put("statutRequalifCU2", user.getStatutRequalifCU2().toString());

				// configure the header
				Bundle b = new Bundle();
				b.putString("Msq-Jeton-Util", token);

				// the response from the servers
				HttpResponse response = null;

				try
				{
					response = sendPutRequest(URLBuilder.getRCUserInfosAlternateUrl(id), URLBuilder.getHeaders(b), data);

					// sendPutRequest throws for anything but 200 and 201, and this test hands a
					// 201 to processErrorRCResponse. So only a 200 reaches the branch that clears
					// the current user's error field list.
					if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
					{
						processErrorRCResponse(response);
					} else {
						DataManager.getInstance().getCurrentUser().setCu2FieldsError(null);
					}
					result = true;
					try {
						Logger.logResponse(result);
					}catch (IllegalArgumentException e) {
						e.printStackTrace();
						throw new AuthenticationException("", "contenu vide");
					}
				} catch (IllegalStateException e) {
					return false;
				} finally
				{
					if (response != null)
					{
						{InputStream inputstream = response.getContent();
						if (inputstream != null) {
							inputstream.close();
						}}
						response.disconnect();
					}
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
		return result;
	}

	
	/**
	 * Same PUT and status rules as modifyUserInfos. The body holds only the password, when
	 * non-empty, and statutRequalifCU2, when set.
	 */
	public static boolean modifyUserPwd(User user, String id, String token) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		boolean result ;
		if (user == null || !user.isLocalUser())
		{
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(token))
			{
				DataManager.getInstance().getCurrentUser();
				// initialize the post request content
				GenericData data = new GenericData();				
				if(user.getPassword() != null && !user.getPassword().equals(""))
					data.put(PARAM_PASSWORD, user.getPassword());
				
				if(user.getStatutRequalifCU2() != null)
					data.put("statutRequalifCU2", user.getStatutRequalifCU2().toString());
				
				// configure the header
				Bundle b = new Bundle();
				b.putString("Msq-Jeton-Util", token);

				// the response from the servers
				HttpResponse response = null;
			
				try
				{
					response = sendPutRequest(URLBuilder.getRCUserInfosAlternateUrl(id), URLBuilder.getHeaders(b), data);

					if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
					{
						processErrorRCResponse(response);
					} else {
						DataManager.getInstance().getCurrentUser().setCu2FieldsError(null);
					}
					result = true;
					try {
						Logger.logResponse(result);
					}catch (IllegalArgumentException e) {
						e.printStackTrace();
						throw new AuthenticationException("", "contenu vide");
					}
				}
				finally
				{
					if (response != null)
					{
						{InputStream inputstream = response.getContent();
						if (inputstream != null) {
							inputstream.close();
						}}
						response.disconnect();
					}
				}
			}
			else
			{
				return false;
			}
		} else {
			return true;
		}
		return result;
	}

	/**
	 * Deletes the account at getRCUserInfosUrl, not the alternate URL used for reading and
	 * updating. 200 and 204 return true; every other outcome is an exception.
	 */
	public static boolean deleteUser(String id, String token) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		boolean result;
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-Util", token);
		
		// the response from the servers
		HttpResponse response = null;
		try
		{
			response = sendDeleteRequest(URLBuilder.getRCUserInfosUrl(id), URLBuilder.getHeaders(b));
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT)
			{
				processErrorRCResponse(response);
			}
			result = true; 
			try {
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Queries the loyalty balance with a form body such as numfid=1&nom=A&prenom=B&dateN=C. The
	 * values are concatenated as given, without URL encoding.
	 */
	public static FidCard fidSolde(String lastName, String firstName, String numFid, String dateNaiss) throws IOException, AuthenticationException, FidException, NetworkException
	{
		// configure the POST content 
		StringBuilder requestBody = new StringBuilder();
		requestBody.append(PARAM_NUM_FID);
		requestBody.append("=" + numFid + "&");
		requestBody.append(PARAM_LAST_NAME);
		requestBody.append("=" + lastName + "&");
		requestBody.append(PARAM_FIRST_NAME);
		requestBody.append("=" + firstName + "&");
		requestBody.append(PARAM_DATE);
		requestBody.append("=" + dateNaiss);
		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		
		// the response from the servers
		HttpResponse response = null;
		FidCard result;
		try
		{
			response = sendPostRequest(URLBuilder.getFIDSolde(), URLBuilder.getHeaders(b), requestBody.toString());
			
			// The form overload of sendPostRequest does no status check, so every status except
			// 200 is turned into an exception here by processErrorFidResponse.
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorFidResponse(response);
			}
			try {
				result = response.parseAs(FidCard.class);
				
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return result;
	}
	
	
	/**
	 * JSON version of the balance query, authorised by the current user's token from DataManager.
	 * It returns null without a request when the last name, first name or card number is null or
	 * empty. For a card with a non-empty number it also pushes store, balance, visit count and a
	 * bonus flag to BatchHelper.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static FidCardV2 fidSoldev2(String lastName, String firstName, String numFid, String dateNaiss) throws IOException, AuthenticationException, FidException, NetworkException
	{
		FidCardV2 result = null;
		if (lastName == null || lastName.isEmpty() || firstName == null || firstName.isEmpty() || numFid == null || numFid.isEmpty()) {}
			else {
		// initialize the post request content
		GenericData data = new GenericData();
		CustomerIdFidV2 cust = new CustomerIdFidV2();
		CustomerDetailsFidV2 custDetails = new CustomerDetailsFidV2();
		
		try {
			custDetails.setCustNumFid(numFid);
			custDetails.setCustName(lastName);
			custDetails.setCustFirstName(firstName);
		} catch (NullPointerException np) { 
			return result;
		}
		// The birth date is optional. When present it is reparsed with
		// DateHelper.parseWSFormatShort and sent as that object's toString.
		if (dateNaiss != null && !dateNaiss.isEmpty())
			custDetails.setCustDOB(DateHelper.parseWSFormatShort(dateNaiss).toString());
		
		// Fixed identification values sent on every call, alongside the customer's own fields.
		custDetails.setCustCountry("FR");
		custDetails.setCustBrand("IM");	
		custDetails.setCustControlType("false");		
		cust.setCustDetailsFidV2(custDetails);
				
		
		HeaderDetailsFidV2 headerDetailsFidV2 = new HeaderDetailsFidV2();		
		data.put("header", headerDetailsFidV2);
		data.put("identClient", custDetails);
		
		Bundle b = new Bundle();
		b.putString("Msq-App", "moninter.android.smartphone");
		b.putString("Msq-Jeton-Util", DataManager.getInstance().getAuthentToken());
		b.putString("content-type", "application/json");

		// the response from the servers
		HttpResponse response = null;
		try
		{
			
			response = sendPostRequest(URLBuilder.getFIDSoldeV2(), URLBuilder.getHeaders(b), data);

			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				// The header date is saved before processErrorFidResponse throws, and saved again
				// after a successful parse. The GenericData overload lets 400 through, so a 400
				// ends here as a FidException.
				DataManager.getInstance().saveHeaderDate(Calendar.getInstance().getTime());
				processErrorFidResponse(response);
			}
			try {
				result = response.parseAs(FidCardV2.class);
				DataManager.getInstance().saveHeaderDate(Calendar.getInstance().getTime());
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			} catch (NullPointerException npe) {
				Log.i(TAG, "Null Pointer Exception FidCardV2");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		if (result != null && result.getNum() != null && ! (result.getNum().equals(""))) {
			BatchHelper.setUserHasLoyalty("true");
			BatchHelper.setUserFidStore(result.getPdv());
			BatchHelper.setUserLoyaltyBalance(result.getSolde());
			BatchHelper.setUserLoyaltyVisitNumber(result.getNbVisitesEnCours());
			// The bonus flag is "true" once the current visit count reaches the count needed for a
			// bonus. For example, 10 of 10 gives "true" and 9 of 10 gives "false".
			if (Integer.valueOf(result.getNbVisitesEnCours()).intValue() >= Integer.valueOf(result.getNbVisitesPourBonus()).intValue())
				BatchHelper.setUserLoyaltyBonus("true");
			else
				BatchHelper.setUserLoyaltyBonus("false");
		}

			}
	return result;
	}
	
	/**
	 * Form-encoded card check with numfid, nom and prenom only; status handling matches fidSolde.
	 */
	public static FidValidityResponse fidValidity(String lastName, String firstName, String numFid) throws IOException, AuthenticationException, FidException, NetworkException
	{
		// configure the POST content 
		StringBuilder requestBody = new StringBuilder();
		requestBody.append(PARAM_NUM_FID);
		requestBody.append("=" + numFid + "&");
		requestBody.append(PARAM_LAST_NAME);
		requestBody.append("=" + lastName + "&");
		requestBody.append(PARAM_FIRST_NAME);
		requestBody.append("=" + firstName);

		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		
		// the response from the servers
		HttpResponse response = null;
		FidValidityResponse result;
		try
		{
			response = sendPostRequest(URLBuilder.getFIDValidity(), URLBuilder.getHeaders(b), requestBody.toString());
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorFidResponse(response);
			}
			try {
				result = response.parseAs(FidValidityResponse.class);
				
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * JSON card check that returns the card's store. It uses the app token, and always reparses
	 * dob with DateHelper.parseWSFormatShort.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static PdvFid fidValidityV2(String lastName, String firstName, String numFid, String dob) throws IOException, AuthenticationException, FidException, NetworkException
	{
		// initialize the post request content
		GenericData data = new GenericData();		
		HeaderDetailsFidV2 headerDetailsFidV2 = new HeaderDetailsFidV2();		
		data.put("header", headerDetailsFidV2);
		
		CardQuestCustomerDetailsFidV2 custDetails = new CardQuestCustomerDetailsFidV2();
		custDetails.setCustNumFid(numFid);
		custDetails.setCustName(lastName);
		custDetails.setCustFirstName(firstName);
		custDetails.setCustDOB(DateHelper.parseWSFormatShort(dob).toString());
		data.put("identClient", custDetails);

		// configure the header
		Bundle b = new Bundle();
		b.putString("Msq-App", "moninter.android.smartphone");
		b.putString("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
		b.putString("content-Type", "application/json");
		
		// the response from the servers
		HttpResponse response = null;
		PdvFid result;
		try
		{
		
			response = sendPostRequest(URLBuilder.getFIDValidityV2(), URLBuilder.getHeaders(b), data);
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorFidResponse(response);
			}
			try {
				result = response.parseAs(PdvFid.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Lists the stores for a department code. Errors are mapped by processErrorPdvResponse, which
	 * never raises RefClientException.
	 */
	public static FindPdvResponse findPdv(String dept) throws IOException, AuthenticationException, NetworkException
	{
		// the response from the servers
		HttpResponse response = null;
		FindPdvResponse result;
		try
		{
			response = sendGetRequest(URLBuilder.getPDVFindPdvUrl(dept), null);
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorPdvResponse(response);
			}
			try {
				result = response.parseAs(FindPdvResponse.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}  
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Fetches one store. initSchedule and initService are called on it right after parsing, before
	 * it is returned.
	 */
	public static Store getPdv(String id) throws IOException, AuthenticationException, NetworkException
	{
		// the response from the servers
		HttpResponse response = null;
		Store result;
		try
		{
			response = sendGetRequest(URLBuilder.getPDVGetPdvUrl(id), null);
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				processErrorPdvResponse(response);
			}
			try {
				result = response.parseAs(Store.class);
				result.initSchedule();
				result.initService();
				Logger.logResponse(response);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}  
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return result;
	}
	
	/**
	 * Downloads a zip of store data over a plain URLConnection with 15 s timeouts and extracts it
	 * under the external storage path plus DataManager.directory_path. It then parses the last
	 * extracted entry as PdvDataResponse. Every IOException is printed and gives null.
	 */
	public static PdvDataResponse getPdvData(String timeStamp)
	{
		String url = URLBuilder.getPDVGetDataUrl(timeStamp);
		try
		{
			String innerFileName = null;
			URL finalUrl = new URL(url);
			final int TIMEOUT_CONNECTION = TIME_OUT; // milliseconds
			final int TIMEOUT_SOCKET = TIME_OUT;
			
			URLConnection urlConnection = finalUrl.openConnection();
			urlConnection.setReadTimeout(TIMEOUT_CONNECTION);
			urlConnection.setConnectTimeout(TIMEOUT_SOCKET);
			// For an HTTP error status, HttpURLConnection.getInputStream throws IOException, which
			// ends in the null return.
			ZipInputStream zipInputStream = new ZipInputStream(urlConnection.getInputStream());
			String targetPath = FileHelper.getExternalStoragePath() + DataManager.directory_path;
			String targetCanonicalPath = new File(targetPath).getCanonicalPath();
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// iterates over entries in the zip file
			while (zipEntry != null) {
				innerFileName = targetPath + File.separator + zipEntry.getName();
				File innerFile = new File(innerFileName);
				// Each entry is checked against the canonical target path. An entry that resolves
				// outside it, such as one named "../x", closes the stream and aborts the whole
				// extraction with IOException.
				if (!innerFile.getCanonicalPath().startsWith(targetCanonicalPath + File.separator)) {
					zipInputStream.close();
					throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
				}
				// An existing file of the same name is deleted before writing, so each download
				// replaces the previous copy.
				if (innerFile.exists()) {
					Log.d("DEBUG", ">>> The Entry already exits!, so deleting..");
					innerFile.delete();
				}
				// File entries are copied in 2048-byte chunks until read returns -1 at the end of
				// the entry; directory entries are created with mkdirs.
				if(!zipEntry.isDirectory()){
					FileOutputStream outputStream=new FileOutputStream(innerFileName);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 2048);
					byte[] buffer = new byte[2048];
					int count;
					while ((count = zipInputStream.read(buffer, 0,2048)) != -1) {
						bufferedOutputStream.write(buffer,0,count);
					}
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
				else	innerFile.mkdirs();

				zipInputStream.closeEntry();
				zipEntry = zipInputStream.getNextEntry();
			}
			zipInputStream.close();
			// the last extracted file holds the JSON data
			if (! TextUtils.isEmpty(innerFileName)) {
		        File yourFile = new File(innerFileName);
		        FileInputStream stream = new FileInputStream(yourFile);
		        String jString = null;
		        try {
		            FileChannel fc = stream.getChannel();
		            // The file is memory-mapped, decoded with the platform default charset (UTF-8
		            // on Android), then re-encoded as UTF-8 for JsonObjectParser.
		            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		            jString = Charset.defaultCharset().decode(bb).toString();
		        }
		        finally {
		            stream.close();
		        }
				PdvDataResponse result = new JsonObjectParser(JSON_FACTORY).parseAndClose(new ByteArrayInputStream(jString.getBytes("utf-8")), Charset.forName("utf-8"), PdvDataResponse.class);
				
				if (result != null)
					return result;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Ad list fetched through the ad factory with its 3500 ms timeouts. 200 and 204 pass; other
	 * statuses go to processErrorAdsResponse. It returns the list inside AdResponse, or null when
	 * parsing yielded null.
	 */
	public static ArrayList<Ad> getAds() throws IOException, AuthenticationException, NetworkException
	{
		// the response from the servers
		HttpResponse response = null;
		AdResponse result;
		try
		{
			response = sendAdsGetRequest(URLBuilder.getAdUrl(), null);
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorAdsResponse(response);
			}
			try {
				result = response.parseAs(AdResponse.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		if (result == null)
		{
			return null;
		}
		else
		{
			return result.getAdList();
		}
	}
	
	/**
	 * Uses the default 15 s factory but the ad error mapping. Returns getHomImages of the parsed
	 * response, or null.
	 */
	public static ArrayList<HomeImage> getHomeImage() throws IOException, AuthenticationException, NetworkException, NullPointerException
	{
		// the response from the servers
		HttpResponse response = null;
		HomeImageResponse result;
		try
		{
			response = sendGetRequest(URLBuilder.getHomeImageUrl(), null);
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorAdsResponse(response);
			}
			try {
				result = response.parseAs(HomeImageResponse.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		if (result == null)
		{
			return null;
		}
		else
		{
			return result.getHomImages();
		}
	}
	
	/**
	 * Returns the terms text read line by line with the line breaks dropped, so a body "a\nb"
	 * becomes "ab". Read errors are printed and the text gathered so far is returned; only a
	 * non-200 status throws, through processErrorAdsResponse.
	 */
	public static String getCgu() throws IOException, AuthenticationException, NetworkException
	{
		String result = null;
		// the response from the servers
		HttpResponse response = null;
		StringBuffer cgu = new StringBuffer();
		try
		{
			response = sendGetRequest(URLBuilder.getCguUrl(), null);
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK))
			{
				processErrorAdsResponse(response);
			}
			try {
				InputStream inputStream = response.getContent();
				try {
					// InputStreamReader is built without a charset, so the platform default is
					// used.
					BufferedReader entree = new BufferedReader(new InputStreamReader(inputStream) );
					// The buffer reads one line after the other. when there is
					// nothing anymore to read it returns null 
					String thisLine; 
					while ((thisLine = entree.readLine()) != null) { 
						cgu.append(thisLine);
					}
					entree.close();
					inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		return cgu.toString();
	}
	
	/**
	 * Registers the push key through the ad factory. The status is logged but does not change the
	 * result, which is true whenever execute produced a response; a null response or an I/O
	 * failure leaves as an exception.
	 */
	public static boolean sendDeviceKey(String key) throws IOException, AuthenticationException, NetworkException
	{
		// the response from the servers
		boolean result;
		HttpResponse response = null;
		try
		{
			response = sendAdsGetRequest(URLBuilder.getPushUrl(key), null);
			
			Logger.logHttpResponse(TAG, response, null);
			if (response.getStatusCode() != 403)
			{
				response.getStatusCode();
			}
			
			result = true;
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		
		
		return result;
	}
	
	/**
	 * Recupere les bons personnels du client 
	 * @param numFid
	 * @return
	 * @throws IOException
	 * @throws AuthenticationException
	 * @throws NetworkException
	 */
	public static ArrayList<PersonalBenefit> getPersonalBenefitList(String numFid) throws IOException, AuthenticationException, NetworkException
	{
		// configure the POST content 
		ArrayList<PersonalBenefit> list = null;
		ArrayList<PersonalBenefit> resultMapped = new ArrayList<PersonalBenefit>();
		// the response from the servers
		HttpResponse response = null;
		// The request is skipped and null returned when the current user's error field list,
		// filled by getUserInfos, contains "numfid". A null list lets the request through.
		if (DataManager.getInstance().getCurrentUser().getCu2FieldsError() == null ||
				(DataManager.getInstance().getCurrentUser().getCu2FieldsError() != null &&
				! DataManager.getInstance().getCurrentUser().getCu2FieldsError().contains("numfid"))) {	

			// The card number encrypted is the current user's, not the numFid argument, which is
			// only logged. If RijndaelCrypt fails, the exception is logged and the empty crypto
			// string is still sent.
			String iv = new String("YOUR_PERSONAL_BENEFIT_KEY");
			String crypto = "";

			try{
				Logger.d(" Le num FID : " + numFid);
				
				RijndaelCrypt rc = new RijndaelCrypt(iv);
				crypto = rc.encrypt(DataManager.getInstance().getCurrentUser().getNumfid().getBytes());

			} catch (Exception e) {
				Logger.d(" Exception : " + e.getMessage() +" " + e.getCause());
			}

			// Form body fsc=<ciphertext>, with the ciphertext URL-encoded as UTF-8 so it fits in a
			// form field.
			StringBuilder requestBody = new StringBuilder();
			requestBody.append(PARAM_CATALINA);
			requestBody.append("=" + URLEncoder.encode(crypto, "UTF-8"));
			try
			{
				HttpHeaders headers = new HttpHeaders();
				headers.setAccept("application/json");
				headers.setContentType("application/x-www-form-urlencoded; charset=UTF8");	
				
				GenericData datas = new GenericData();
				datas.put(PARAM_CATALINA,crypto);
				
				response = sendPostRequest(URLBuilder.getCatalinaHostUrl() + "/loaded", headers, requestBody.toString());
				// The body is read as a string before the status is examined. 204 returns an empty
				// list, 403 or any other non-200 returns null, and only a 200 body is mapped.
				String responseParseAsString = response.parseAsString();
				if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
					return new ArrayList<PersonalBenefit>();
				} else if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
				{
					return list;
				} 

				// A body that is not a JSON array is logged, and the empty list created at the
				// start is returned.
				try {
					resultMapped = getMappedResult(responseParseAsString);
					Logger.logResponse(resultMapped);
				}catch (IllegalArgumentException e) {
					e.printStackTrace();
					String responseString = response.parseAsString();
					Logger.d("result : "+ responseString);
				} catch (Exception e){
					e.printStackTrace();
					String responseString = response.parseAsString();
					Logger.d("result : "+ responseString);
				}
			}
			finally
			{
				if (response != null)
				{
					{InputStream inputstream = response.getContent();
					if (inputstream != null) {
						inputstream.close();
					}}
					response.disconnect();
				}
			}
			return resultMapped;
		} else {
			return list;
		}
	}

	/**
	 * A body that is not a JSON array throws JSONException to the caller. A row is dropped if it
	 * lacks id, brand_id, amount, brands, categories, description, end, headline, image,
	 * image_thumb, start or text_cart.
	 */
	private static ArrayList<PersonalBenefit> getMappedResult(String s ) throws JSONException {	
		ArrayList<PersonalBenefit> result = new ArrayList<PersonalBenefit>();


		JSONArray array = new JSONArray(s);		
		for (int i=0; i<array.length(); i++){
			try {
				JSONObject row = array.getJSONObject(i);	
				PersonalBenefit pb = new PersonalBenefit();
				// getInt accepts a number or a numeric string; any other value throws, and the
				// catch below drops the row.
				pb.setId(row.getInt("id"));
		
				pb.setBrandId(row.getString("brand_id"));
				pb.setAmount(row.getString("amount"));
				
				JSONArray brands = row.getJSONArray("brands");
				pb.setBrands(new ArrayList<String>());
				for (int j=0; j<brands.length(); j++){
					pb.getBrands().add(brands.getString(j)); 
				}

				JSONArray categories = row.getJSONArray("categories");
				pb.setCategories(new ArrayList<String>());
				for (int j=0; j<categories.length(); j++){
					pb.getCategories().add(categories.getString(j)); 
				}
				pb.setDescription(row.getString("description"));
				pb.setEndDate(row.getString("end"));
				pb.setHeadline(row.getString("headline"));

				pb.setImage(row.getString("image"));
				pb.setImageThumb(row.getString("image_thumb"));

				pb.setStartDate(row.getString("start"));
				pb.setTextCart(row.getString("text_cart"));
				result.add(pb);
			} catch (Exception e) {
				// malformed entries are skipped
				Logger.d(" On bypass un bon mal formaté");
			}
		}


		return result;
	}
	
	/**
	 * Permet d'obtenir la liste des catalogues en cours pour le magasin passe en parametre
	 * 
	 * @param pdvPref
	 *            l'id du magasin concerne
	 * @return la liste des catalogues en cours pour ce magasin
	 * @throws IOException
	 * @throws AuthenticationException
	 * @throws NetworkException
	 */
	public static ArrayList<CatalogDetails> getCatalogList(final String pdvPref) throws IOException, AuthenticationException, NetworkException
	{
		ArrayList<CatalogDetails> list = null;
		// the response from the servers
		HttpResponse response = null;
		CatalogListResponse result;
		try
		{
			// pdvPref must be numeric. Integer.valueOf throws NumberFormatException before any
			// request for values such as "" or "A1".
			response = sendGetRequest(URLBuilder.getCatalogListUrl(Integer.valueOf(pdvPref)), null);
			// 204 returns an empty list, and 403 or any other non-200 returns null. An unparsable
			// body also returns an empty list instead of throwing.
			if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				return new ArrayList<CatalogDetails>();
				
			} else if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				return list;
			}
			try {
				result = response.parseAs(CatalogListResponse.class);
				
				// formatName is applied to every catalog before the list is returned.
				if (result.getCatalogs() != null && !result.getCatalogs().isEmpty())
				{
					for (CatalogDetails catalog : result.getCatalogs())
					{
						catalog.formatName();
					}
				}
				
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				return new ArrayList<CatalogDetails>();
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return result.getCatalogs();
	}
	
	/**
	 * Permet d'obtenir un catalogue
	 * 
	 * @param id
	 *            l'id du catalogue
	 * @return le catalogue demande
	 * @throws IOException
	 * @throws AuthenticationException
	 * @throws NetworkException
	 */
	public static CatalogDetails getCatalog(int id, int firstPage, int lastPage) throws IOException, AuthenticationException, NetworkException
	{
		HttpResponse response = null;
		CatalogDetailsResponse result;
		try
		{
			response = sendGetRequest(URLBuilder.getCatalogUrl(id, firstPage, lastPage), null);
			
			// Any status but 200 becomes NetworkException carrying the status message and code.
			// After parsing, init is called on the catalog before it is returned.
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
				throw new NetworkException(response.getStatusMessage(), response.getStatusCode());
			}
			try {
				result = response.parseAs(CatalogDetailsResponse.class);
				result.getCatalog().init();
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}  
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return result.getCatalog();
	}
	
	/**
	 * Permet d'obtenir un article de catalogue
	 * 
	 * @param id
	 *            l'id de l'article
	 * @return l'article demande
	 * @throws IOException
	 * @throws AuthenticationException
	 * @throws NetworkException
	 */
	public static CatalogArticle getCatalogArticle(int id) throws IOException, AuthenticationException, NetworkException
	{
		HttpResponse response = null;
		CatalogArticleResponse result;
		try
		{
			response = sendGetRequest(URLBuilder.getCatalogArticleUrl(id), null);
			
			if (response.getStatusCode() == 403 || response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
			}
			try {
				// The article of the parsed response is returned; a parse failure becomes
				// AuthenticationException "contenu vide".
				result = response.parseAs(CatalogArticleResponse.class);
				
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}  
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return result.getCatalogArticle();
	}
	
	/**
	 * Downloads the food database with its own Apache client using 5 s timeouts, not the shared
	 * factory. The last saved dateSync is passed to getFoodDatabaseUrl.
	 */
	public static String getFoodDatabase() throws IOException, AuthenticationException, NetworkException
	{
		DefaultHttpClient httpclient = getDefaultHttpClient(getDefaultHttpParams());
		String dateSync = DataManager.getInstance().getFoodDbSync();
		HttpGet httpGet = new HttpGet(URLBuilder.getFoodDatabaseUrl(dateSync));
		httpGet.setHeader("Content-type", "application/json");
		InputStream inputStream = null;
		String result = null;
		try
		{
			Logger.logRequest(httpGet);
			org.apache.http.HttpResponse response = httpclient.execute(httpGet);
			Header[] headers = response.getHeaders("dateSync");
			int statusCode = response.getStatusLine().getStatusCode();
			// The server's dateSync header is saved only for a 200 or 204 that carries one, and
			// only its first value is kept. The next call passes that value to getFoodDatabaseUrl.
			if ((statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NO_CONTENT) && headers != null && headers.length > 0 && headers[0] != null)
			{
				DataManager.getInstance().saveFoodDbSync(headers[0].getValue());
			}
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();

			// The body is decoded as UTF-8 and each line is re-joined with "\n", so "a\r\nb"
			// becomes "a\nb\n". result is set only once the whole body was read, so any failure
			// returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses the version body whatever the status. Only a parse failure or an exception from
	 * sendGetRequest leaves the method early.
	 */
	public static Version getVersion() throws IOException, AuthenticationException, NetworkException
	{
		HttpResponse response = null;
		Version result;
		try
		{
			response = sendGetRequest(URLBuilder.getVersionUrl(), null);
			
			if (response.getStatusCode() != HttpURLConnection.HTTP_FORBIDDEN && response.getStatusCode() != HttpURLConnection.HTTP_OK)
			{
			}
			try {
				result = response.parseAs(Version.class);
				Logger.logResponse(result);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException("", "contenu vide");
			}
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return result;
	}	
	
	/**
	 * Posts the registration User as JSON to the validation endpoint, using the same environment
	 * path segment as createAccountProspect. It returns null in every path that does not throw. A
	 * RefClientException is printed and swallowed, while network, unknown-host, authentication and
	 * null-pointer exceptions are rethrown.
	 */
	public static String validation(User register) throws IOException, NetworkException, AuthenticationException {
		HttpResponse response = null;
		
		try {
			// configure the header
			HttpHeaders headers = new HttpHeaders();
			headers.set("Msq-App", "moninter.android.smartphone");
			headers.set("Msq-Jeton-App", "YOUR_MSQ_JETON_APP");
			
			String envMofifierForTSTandUAT = "";
			if (Config.SERVER_RC == Config.ServerState.SERVER_REC)
				envMofifierForTSTandUAT = "/env/6";
			else if (Config.SERVER_RC == Config.ServerState.SERVER_UAT)
				envMofifierForTSTandUAT = "/env/2";
			
			response = sendPostRequest(URLBuilder.getBasicRefClientHostUrl() + "/ReferentielClient" + envMofifierForTSTandUAT + "/v2/compte/validation", headers, register);
			
			if (response.getStatusCode() == 403 || (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))
			{
				processErrorRCResponse(response);
			}
		
		} catch (NetworkException dnee) {
			throw dnee;
		}catch (UnknownHostException  uhe) {
			throw uhe;
		} catch (AuthenticationException  uhe) {
			 throw uhe;
		}
		catch (NullPointerException np) {
			throw np;
		} catch (RefClientException e) {
			e.printStackTrace();
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Clears the shared client and both factories. init must run again before the next request,
	 * since the factories are rebuilt from the client field on next use.
	 */
	public static void onDestroy()
	{
		client = null;
		factory = null;
		adRequestFactory = null;
	}
	
	/**
	 * Turns an RC error response into an exception. Every status other than 200 ends in a throw,
	 * so callers use it as the failing branch of their status check. A 403 gives
	 * AuthenticationException, carrying the body's error code when there is one and "403"
	 * otherwise.
	 */
	protected static void processErrorRCResponse(HttpResponse response) throws IOException, AuthenticationException, NetworkException, RefClientException
	{
		ErrorRcResponse error;
		if (response.getStatusCode() == 403)
		{
			try
			{
				error = response.parseAs(ErrorRcResponse.class);
				
				Logger.logResponse(error);
				if(error.getErrorCode() == null)
				{
					throw new AuthenticationException(String.valueOf(response.getStatusCode()), error.getMessage());
				}
				else
				{
					throw new AuthenticationException(String.valueOf(error.getErrorCode()), error.getMessage());
					}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "Erreur lors du parsing de la réponse");
			}
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			// A 503 also sets isFidAvailable to false on the current user, when there is one,
			// before the error is thrown.
			if (response.getStatusCode() == 503 && DataManager.getInstance().getCurrentUser() != null) {
				DataManager.getInstance().getCurrentUser().setIsFidAvailable(false);
			}
			try
			{
				error = response.parseAs(ErrorRcResponse.class);
				
				Logger.logResponse(error);
				// The error code decides the exception. Null keeps the HTTP status in a
				// NetworkException. A BigDecimal or Integer code replaces the status, so a numeric
				// code 12 gives NetworkException with 12. A String code gives RefClientException,
				// and any other type falls back to the status.
				Object code = error.getErrorCode();
				if (code == null)
				{
					throw new NetworkException(error.getMessage(), response.getStatusCode());
				}
				else if (code instanceof BigDecimal)
				{
					throw new NetworkException(error.getMessage(), ((BigDecimal)code).intValue());
				}
				else if (code instanceof Integer)
				{
					throw new NetworkException(error.getMessage(), ((Integer)code).intValue());
				}
				else if (code instanceof String)
				{
					throw new RefClientException(error.getMessage(), (String) code);
				}
				else
				{
					throw new NetworkException(error.getMessage(), response.getStatusCode());
				}
			}
			catch (IllegalArgumentException e) {
				// A body that cannot be parsed still throws, as NetworkException with the HTTP
				// status.
				e.printStackTrace();
				throw new NetworkException("Erreur lors du parsing de la réponse", response.getStatusCode());
			}
		}
	}
	
	/**
	 * Same mapping as processErrorRCResponse, but without the 503 side effect or the
	 * RefClientException branch: a String error code falls through to NetworkException with the
	 * HTTP status.
	 */
	protected static void processErrorPdvResponse(HttpResponse response) throws IOException, AuthenticationException, NetworkException
	{
		ErrorRcResponse error;
		if (response.getStatusCode() == 403)
		{
			try
			{
				error = response.parseAs(ErrorRcResponse.class);
				
				Logger.logResponse(error);
				if(error.getErrorCode() == null)
				{
					throw new AuthenticationException(String.valueOf(response.getStatusCode()), error.getMessage());
				}
				else
				{
					throw new AuthenticationException(String.valueOf(error.getErrorCode()), error.getMessage());
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "Erreur lors du parsing de la réponse");
			}
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			try
			{
				error = response.parseAs(ErrorRcResponse.class);
				
				Logger.logResponse(error);
				Object code = error.getErrorCode();
				if (code == null)
				{
					throw new NetworkException(error.getMessage(), response.getStatusCode());
				}
				else if (code instanceof BigDecimal)
				{
					throw new NetworkException(error.getMessage(), ((BigDecimal)code).intValue());
				}
				else if (code instanceof Integer)
				{
					throw new NetworkException(error.getMessage(), ((Integer)code).intValue());
				}
				else
				{
					throw new NetworkException(error.getMessage(), response.getStatusCode());
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new NetworkException("Erreur lors du parsing de la réponse", response.getStatusCode());
			}
		}
	}
	
	/**
	 * Loyalty variant that reads only the first entry of getFidError, so an empty error array
	 * raises ArrayIndexOutOfBoundsException instead of a mapped exception. A 403 gives
	 * AuthenticationException, and other non-200 statuses give FidException.
	 */
	protected static void processErrorFidResponse(HttpResponse response) throws IOException, AuthenticationException, FidException
	{
		ErrorFidResponse error;
		if (response.getStatusCode() == 403)
		{
			try
			{
				error = response.parseAs(ErrorFidResponse.class);
				
				Logger.logResponse(error);
				if(error.getFidError()[0].getErrorCode() == null)
				{
					throw new AuthenticationException(String.valueOf(response.getStatusCode()), error.getFidError()[0].getErrorMsg());
				}
				else
				{
					throw new AuthenticationException(String.valueOf(error.getFidError()[0].getErrorCode()), error.getFidError()[0].getErrorMsg());
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "Erreur lors du parsing de la réponse");
			}
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			try
			{
				error = response.parseAs(ErrorFidResponse.class);
				
				Logger.logResponse(error);
				// A String code is converted with Integer.valueOf, so "42" gives FidException with
				// 42, while a non-numeric code raises NumberFormatException. A null code keeps the
				// HTTP status.
				Object code =  error.getFidError()[0].getErrorCode() != null ? error.getFidError()[0].getErrorCode() : null;
				if (code == null)
				{
					throw new FidException(error.getFidError()[0].getErrorMsg(), response.getStatusCode());
				}
				else if (code instanceof BigDecimal)
				{
					throw new FidException(error.getFidError()[0].getErrorMsg(), ((BigDecimal)code).intValue());
				}
				else if (code instanceof Integer)
				{
					throw new FidException(error.getFidError()[0].getErrorMsg(), ((Integer)code));
				}
				else if (code instanceof String)
				{
					throw new FidException(error.getFidError()[0].getErrorMsg(), Integer.valueOf((String) code));
				}
				else
				{
					throw new FidException(error.getFidError()[0].getErrorMsg(), response.getStatusCode());
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new FidException("Erreur lors du parsing de la réponse", response.getStatusCode());
			}
		}
	}
	
	/**
	 * Reads the same error shape as processErrorFidResponse, first entry only, but reports non-403
	 * failures as NetworkException. String codes are not converted and fall back to the HTTP
	 * status.
	 */
	protected static void processErrorAdsResponse(HttpResponse response) throws IOException, AuthenticationException, NetworkException
	{
		ErrorFidResponse error;
		if (response.getStatusCode() == 403)
		{
			try
			{
				error = response.parseAs(ErrorFidResponse.class);
				
				Logger.logResponse(error);
				if(error.getFidError()[0].getErrorCode() == null)
				{
					throw new AuthenticationException(String.valueOf(response.getStatusCode()), error.getFidError()[0].getErrorMsg());
				}
				else
				{
					throw new AuthenticationException(String.valueOf(error.getFidError()[0].getErrorCode()), error.getFidError()[0].getErrorMsg());
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new AuthenticationException(String.valueOf(response.getStatusCode()), "Erreur lors du parsing de la réponse");
			}
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			try
			{
				error = response.parseAs(ErrorFidResponse.class);
				
				Logger.logResponse(error);
				Object code = error.getFidError()[0].getErrorCode();
				if (code == null)
				{
					throw new NetworkException(error.getFidError()[0].getErrorMsg(), response.getStatusCode());
				}
				else if (code instanceof BigDecimal)
				{
					throw new NetworkException(error.getFidError()[0].getErrorMsg(), ((BigDecimal)code).intValue());
				}
				else if (code instanceof Integer)
				{
					throw new NetworkException(error.getFidError()[0].getErrorMsg(), ((Integer)code).intValue());
				}
				else
				{
					throw new NetworkException(error.getFidError()[0].getErrorMsg(), response.getStatusCode());
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new NetworkException("Erreur lors du parsing de la réponse", response.getStatusCode());
			}
		}
	}
	
	/*-------------------------------------------------------Gestion des requetes HTTP------------------*/
	
	private static HttpRequestFactory getFactory()
	{
		// Built on first use around the current client and reused until onDestroy sets it back to
		// null.
		if (factory == null)
		{
			HttpTransport transport = new ApacheHttpTransport(client);
		    factory = transport.createRequestFactory(new HttpRequestInitializer()
			{

		    	@Override
				public void initialize(HttpRequest request)
				{
					// Every request gets the JSON parser that parseAs relies on. With
					// throwExceptionOnExecuteError false, execute returns error statuses as
					// responses instead of throwing, which is why callers inspect getStatusCode.
					// Redirects are not followed, so a 3xx also comes back as a response.
					request.setParser(new JsonObjectParser(JSON_FACTORY));
					request.setThrowExceptionOnExecuteError(false);
					request.setFollowRedirects(false);
					// Both timeouts are TIME_OUT, 15000 ms.
					request.setConnectTimeout(TIME_OUT);
					request.setReadTimeout(TIME_OUT);
		    		Logger.d("getConnectTimeout : "+ request.getConnectTimeout());
		    		Logger.d("getReadTimeout : "+ request.getReadTimeout());
		    		Logger.d("getNumberOfRetries : "+ request.getNumberOfRetries());
				}
		    	
			});
		}
		return factory;
	}
	
	private static HttpRequestFactory getAdRequestFactory()
	{
		// Same construction as getFactory, except both timeouts are TIME_OUT_ADS (3500 ms). The
		// two factories share the client and differ only in timeouts and log prefix.
		if (adRequestFactory == null)
		{
			HttpTransport transport = new ApacheHttpTransport(client);
            adRequestFactory = transport.createRequestFactory(new HttpRequestInitializer()
            {
            	
            	@Override
				public void initialize(HttpRequest request)
				{
            		request.setParser(new JsonObjectParser(JSON_FACTORY));
            		request.setThrowExceptionOnExecuteError(false);
            		request.setFollowRedirects(false);
            		request.setConnectTimeout(TIME_OUT_ADS);
            		request.setReadTimeout(TIME_OUT_ADS);
            		Logger.d("ads getConnectTimeout : "+ request.getConnectTimeout());
            		Logger.d("ads getReadTimeout : "+ request.getReadTimeout());
            		Logger.d("ads getNumberOfRetries : "+ request.getNumberOfRetries());
				}
            	
            });
		}
		return adRequestFactory;
	}
	
	/**
	 * JSON POST of any object serialised through JSON_FACTORY. A 403 throws
	 * AuthenticationException, and any status other than 200, 201 or 204 throws a NetworkException
	 * built from the response. Java picks it for bodies whose static type is neither GenericData
	 * nor String, such as the lists in synchroShoppingLists and updateContributorsList.
	 */
	public static HttpResponse sendPostRequest(String url, HttpHeaders headers, Object data) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getFactory().buildPostRequest(new GenericUrl(url), new JsonHttpContent(JSON_FACTORY, data));
		if (headers != null)
		{
			// setHeaders replaces the request's whole header object rather than merging into it.
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		else if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
		{
			throw new AuthenticationException();
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_CREATED && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT)
		{
			throw new NetworkException(response);
		}
		return response;
	}

	/**
	 * DELETE without a status check. Only a null response becomes NetworkException, so the caller
	 * must inspect the status itself.
	 */
	public static HttpResponse deleteRequest(String url, HttpHeaders headers) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getFactory().buildDeleteRequest(new GenericUrl(url));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		return response;
	}
	
	/**
	 * Form-encoded POST of a prepared body, sent as application/x-www-form-urlencoded;
	 * charset=utf-8. It does no status filtering; fidSolde, fidValidity and getPersonalBenefitList
	 * check the status afterwards.
	 */
	public static HttpResponse sendPostRequest(String url, HttpHeaders headers, String requestBody) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/x-www-form-urlencoded; charset=utf-8", requestBody));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		return response;
	}
	
	
	/**
	 * JSON POST chosen whenever the body's static type is GenericData. Unlike the public Object
	 * overload it also lets 400 through, so a 400 body reaches the caller's processError* method.
	 * A 403 still throws AuthenticationException, and other codes throw NetworkException with the
	 * status message.
	 */
	private static HttpResponse sendPostRequest(String url, HttpHeaders headers, GenericData data) throws IOException, AuthenticationException, NetworkException
	{
		Logger.d(" url  " + url);
		HttpRequest request = getFactory().buildPostRequest(new GenericUrl(url), new JsonHttpContent(JSON_FACTORY, data));
		Logger.d(" after buildPostRequest");
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		
		// Sets the JVM-wide http.keepAlive system property to false on each call; it stays set for
		// the rest of the process.
		System.setProperty("http.keepAlive", "false");
		HttpResponse response = null ;
		try
		{
			// An IllegalStateException from execute is swallowed and leaves response null, which
			// is then reported as NetworkException with SC_DATA_NULL.
			response = request.execute();
		}
	    catch (IllegalStateException e) {
	    
	    }
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		else if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
		{
			throw new AuthenticationException();
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_CREATED && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT && response.getStatusCode() != HttpURLConnection.HTTP_BAD_REQUEST)
		{
			throw new NetworkException(response.getStatusMessage(), response.getStatusCode());
		}
		return response;
	}
	
	/**
	 * GET without status filtering. IllegalStateException and NullPointerException from execute
	 * are swallowed and reported, like a null response, as NetworkException with SC_DATA_NULL;
	 * IOException still propagates.
	 */
	public static HttpResponse sendGetRequest(String url, HttpHeaders headers) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getFactory().buildGetRequest(new GenericUrl(url));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = null;
		try {
			response = request.execute();
		} catch (IllegalStateException | NullPointerException ee) {
			
		}
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		return response;
	}
	
	/**
	 * GET through the 3500 ms ad factory. Like sendGetRequest it leaves status checks to the
	 * caller, but exceptions from execute propagate unchanged.
	 */
	public static HttpResponse sendAdsGetRequest(String url, HttpHeaders headers) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getAdRequestFactory().buildGetRequest(new GenericUrl(url));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		return response;
	}
	
	/**
	 * JSON PUT. A 403 throws AuthenticationException, and any status other than 200 or 201 throws
	 * NetworkException, so a 204 counts as a failure here.
	 */
	public static HttpResponse sendPutRequest(String url, HttpHeaders headers, GenericData data) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getFactory().buildPutRequest(new GenericUrl(url), new JsonHttpContent(JSON_FACTORY, data));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		else if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
		{
			throw new AuthenticationException();
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_CREATED && response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			throw new NetworkException(response.getStatusMessage(), response.getStatusCode());
		}
		return response;
	}
	
	
	/**
	 * DELETE that accepts only 200 and 204. A 403 throws AuthenticationException, and anything
	 * else throws NetworkException with the status message.
	 */
	public static HttpResponse sendDeleteRequest(String url, HttpHeaders headers) throws IOException, AuthenticationException, NetworkException
	{
		HttpRequest request = getFactory().buildDeleteRequest(new GenericUrl(url));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		else if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
		{
			throw new AuthenticationException();
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT)
		{
			throw new NetworkException(response.getStatusMessage(), response.getStatusCode());
		}
		return response;
	}
	
	public static HttpResponse sendDeleteWithBodyRequest(String url, HttpHeaders headers, GenericData data) throws IOException, AuthenticationException, NetworkException
	{
		// A DELETE that carries a JSON body. The status rule is the same as in sendDeleteRequest:
		// 200 and 204 pass, 403 raises AuthenticationException, and anything else raises
		// NetworkException. The Apache transport refuses content on a DELETE, so the request is
		// built as a POST marked with the DELETE method, which the client sends (see init).
		HttpRequest request = getFactory().buildPostRequest(new GenericUrl(url), new JsonHttpContent(JSON_FACTORY, data));
		if (headers != null)
		{
			request.setHeaders(headers);
		}
		// Must follow setHeaders, which swaps in the caller's header object; a marker set earlier
		// would be lost. When headers were passed in, that same object now carries the marker too.
		request.getHeaders().set(METHOD_OVERRIDE, HttpMethod.DELETE);
		Logger.logRequest(request);
		HttpResponse response = request.execute();
		if (response == null)
		{
			throw new NetworkException("response is null", NetworkException.SC_DATA_NULL);
		}
		else if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)
		{
			throw new AuthenticationException();
		}
		else if (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT)
		{
			throw new NetworkException(response.getStatusMessage(), response.getStatusCode());
		}
		return response;
	}
	
	/**
	 * Inner, non-static POST subclass whose getMethod reports DELETE. Being non-static, it can
	 * only be created through an HttpService instance.
	 */
	class MyDelete extends HttpPost {

		public MyDelete(String url) {
			super(url);
		}

		@Override
		public String getMethod() {
			return "DELETE";
		}
	}
	/**
	 * Entity-enclosing request whose method is DELETE, so a body can be attached to it. The String
	 * constructor uses URI.create, which throws IllegalArgumentException for a malformed URI. It
	 * is also an inner class that needs an HttpService instance.
	 */
	class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase
	{
		public final static String METHOD_NAME = "DELETE";

		@Override
		public String getMethod()
		{
			return METHOD_NAME;
		}

		public HttpDeleteWithBody(final String uri)
		{
			super();
			setURI(URI.create(uri));
		}

		public HttpDeleteWithBody(final URI uri)
		{
			super();
			setURI(uri);
		}

		public HttpDeleteWithBody()
		{
			super();
		}
	}
	/**
	 * Télécharge l'image distante et la décode en Bitmap.
	 * @param url
	 * @return Bitmap, ou null en cas d'erreur
	 */
	public static final Bitmap getRemoteBitmap(String url)
	{
		// Each call builds its own Apache client with the 5 s bitmap parameters, and the outer
		// finally shuts its connection manager down, also after the early returns.
		HttpGet request = new HttpGet(url);
		DefaultHttpClient client = getDefaultHttpClient(getBitmapHttpParams());
		try
		{
			org.apache.http.HttpResponse response = client.execute(request);
			// Any status other than 200 returns null without decoding.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				return null;
			}
			HttpEntity entity = response.getEntity();
			
			if (entity != null)
			{
				InputStream inputStream = null;
				try
				{
					inputStream = entity.getContent();
					// The stream is wrapped in FlushedInputStream before decoding. The inner
					// finally closes it and consumes the entity even when decoding throws.
					return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
				}
				finally
				{
					if (inputStream != null)
					{
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		}
		catch (Exception e)
		{
			// Any failure aborts the request, is printed, and leads to the null return below.
			request.abort();
			e.printStackTrace();
		}
		finally
		{
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	
	/**
	 * Builds a standalone client for the raw downloads. It registers plain sockets on port 80 for
	 * http and the default SSL socket factory on port 443 for https, with the browser-compatible
	 * hostname verifier. The connection manager is a ThreadSafeClientConnManager that uses the
	 * given parameters.
	 */
	private static final DefaultHttpClient getDefaultHttpClient(HttpParams httpParams)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		
		SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
		sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslFactory, 443));
		
		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(manager, httpParams);
	}
	
	/**
	 * Connect and socket timeouts of 5000 ms with HTTP/1.1; getFoodDatabase uses these.
	 */
	private static HttpParams getDefaultHttpParams()
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		
		return httpParams;
	}
	
	/**
	 * Same values as getDefaultHttpParams, built separately for getRemoteBitmap.
	 */
	private static HttpParams getBitmapHttpParams()
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		
		return httpParams;
	}
	
	/**
	 * Input stream wrapper whose skip keeps going until n bytes are skipped or the stream ends.
	 */
	private static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(final InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(final long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the wrapped skip makes no progress, one byte is read instead. For n = 10
				// with skips of 4 and then 0, that read brings the total to 5 and the loop
				// continues. A read of -1 stops it, so the result is below n only at end of
				// stream.
				if (bytesSkipped == 0L) {
					final int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/*----------------------------------------------  topAttitude bon -----------------------------------*/

	/**
	 * Récupère les bons chargés
	 * @return
	 */
	public static ArrayList<Load2CardVoucher> getLoad2CardWs1() throws IOException, NetworkException { 
		ArrayList<Load2CardVoucher> list = null;
		ArrayList<Load2CardVoucher> result = new ArrayList<Load2CardVoucher>();	

		// the response from the servers
		HttpResponse response = null;
		String catalinaUrl = URLBuilder.getCatalinaHostUrl() + "/loaded_updated";
		// The current time in whole seconds is saved before the request, e.g. 12345678 ms gives
		// "12345". Both branches store it, so it is written in every case.
		long timeStamp = System.currentTimeMillis() / 1000;
		if (DataManager.getInstance().getLoad2CardTimeStamp() != null && !DataManager.getInstance().getLoad2CardTimeStamp().equals(""))
		{			
			DataManager.getInstance().saveOrUpdateLoad2CardTimeStamp(String.valueOf(timeStamp));
		} else {
			DataManager.getInstance().saveOrUpdateLoad2CardTimeStamp(String.valueOf(timeStamp));

		}
		try
		{
			HttpHeaders headers = new HttpHeaders();
			// An empty HttpHeaders replaces the factory's default headers for this GET.
			response = sendGetRequest(catalinaUrl, headers);
			int respStatusCode = response.getStatusCode();
			// 204 returns an empty list and 403 returns null. 304 returns the vouchers already
			// held by DataManager.getAllPersonalBenefitV2. Every other status, errors included,
			// goes on to parsing.
			if (respStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
				return new ArrayList<Load2CardVoucher>();

			} 
			else if (respStatusCode == 403) 

			{
				return list;
			} else if (respStatusCode == 304)
			{
				result = DataManager.getInstance().getAllPersonalBenefitV2();
				return result ;
			}
			// A JSONException from a body that is not an array falls through to the final null
			// return. Any other exception, including one from sendGetRequest, is logged and
			// returns the empty list created at the start.
			try {
				String responseParseAsString = response.parseAsString();
				result = getLoad2CardMappedResult(responseParseAsString);
				Log.i("<<<MAT>>>", result.toString());
				return result;
			} catch (JSONException e) {
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String responseString = e.getMessage();
			Logger.d("result : "+ responseString);
			return result;
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return null;
	}



	/**
	 * Maps a JSON array of voucher objects to Load2CardVoucher; a body that is not an array throws
	 * JSONException to the caller. A row is dropped when any listed key is missing, when brands or
	 * categories is not an array, or when prints or prints_cap cannot be read as a long.
	 */
	private static ArrayList<Load2CardVoucher> getLoad2CardMappedResult(String s ) throws JSONException {	
		ArrayList<Load2CardVoucher> result = new ArrayList<Load2CardVoucher>();

		JSONArray array = new JSONArray(s);		
		for (int i=0; i<array.length(); i++){
			try {
				JSONObject row = array.getJSONObject(i);	
				Load2CardVoucher l2cv = new Load2CardVoucher();
				l2cv.setId(row.getString("id"));
				l2cv.setDeliveryId(row.getString("delivery_id"));
				l2cv.setOfferTypeId(row.getString("offer_type_id"));
				l2cv.setPrecedence(row.getString("precedence"));
				l2cv.setStart(row.getString("start"));
				l2cv.setEnd(row.getString("end"));
				l2cv.setDtpCode(row.getString("dtp_code"));
				l2cv.setAmount(row.getString("amount"));
				l2cv.setUri(row.getString("uri"));
				l2cv.setName(row.getString("name"));
				l2cv.setHeadline(row.getString("headline"));
				l2cv.setDescription(row.getString("description"));
				l2cv.setTextCart(row.getString("text_cart"));
				l2cv.setTextCode(row.getString("text_code")); 
				l2cv.setAge(row.getString("age"));
				l2cv.setUrlMore(row.getString("url_more"));
				l2cv.setImage(row.getString("image"));
				l2cv.setImageThumb(row.getString("image_thumb"));
				l2cv.setIsVisibleUntargeted(row.getString("is_visible_untargeted"));
				l2cv.setIsGeo(row.getString("is_geo"));
				l2cv.setIsCarried(row.getString("is_carried"));
				l2cv.setIsAward(row.getString("is_award"));
				l2cv.setHasAward(row.getString("has_award"));
				l2cv.setItmCode(row.getString("itm_code"));
				l2cv.setCapUSer(row.getString("cap_user"));
				l2cv.setCapMachine(row.getString("cap_machine"));
				l2cv.setCreated(row.getString("created"));
				l2cv.setUpdated(row.getString("updated")); 
				l2cv.setBrandId(row.getString("brand_id"));

				JSONArray brands = row.getJSONArray("brands");
				l2cv.setBrands(new ArrayList<String>());
				for (int j=0; j<brands.length(); j++){
					l2cv.getBrands().add(brands.getString(j)); 
				}	

				JSONArray categories = row.getJSONArray("categories");
				l2cv.setCategories(new ArrayList<String>()); 
				for (int j=0; j<categories.length(); j++){
					l2cv.getCategories().add(categories.getString(j)); 
				}
				l2cv.setPrints(row.getLong("prints"));
				l2cv.setPrintsCap(row.getLong("prints_cap"));
				result.add(l2cv);
			} catch (Exception e) {
				// malformed entries are skipped
				Logger.d(" On bypass un bon mal formaté");
			}
		}
		return result;
	}
	/*---------------------------- topAttitude bon détails --------------------------------------*/

	/**
	 * La requete renvoi les id des bons éditables
	 * @param numFid
	 * @param pdvFid
	 * @return
	 */

	public static Long[] postLoad2CardWs2(String numFid, String pdvFid) {
		// Starts as an empty array, which is returned unchanged when the post fails or parsing
		// raises IOException.
		Long[] result = new Long[0];
		HttpResponse response = null;

		// The cipher key comes from the named system property when it is set, otherwise from the
		// default string.
		String iv = System.getProperty("catalina.key", "YOUR_CATALINA_KEY");
		GenericData data = new GenericData();
		String crypto = "";
		String crypto2 = "";
		try{
			Logger.d(" Le num FID : " + numFid);

			RijndaelCrypt rc = new RijndaelCrypt(iv);
			crypto = rc.encrypt(numFid.getBytes());

		} catch (Exception e) {
			Logger.d(" Exception : " + e.getMessage() +" " + e.getCause());
		}

		try{
			Logger.d(" Le pdv FID : " + pdvFid);

			RijndaelCrypt rc = new RijndaelCrypt(iv);
			crypto2 = rc.encrypt(pdvFid.getBytes());

		} catch (Exception e) {
			Logger.d(" Exception : " + e.getMessage() +" " + e.getCause());
		}
		// Line breaks are removed from both ciphertexts before they go into the JSON body. A
		// failed encryption leaves an empty string, which is still sent.
		data.put(PARAM_CATALINA, crypto.replace("\n", ""));
		data.put(PARAM_CATALINA_2, crypto2.replace("\n", ""));	
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType("application/json");
		try
		{
			// Any exception from the post is swallowed and leaves response null, including a
			// status rejected by sendPostRequest.
			response = sendPostRequest(URLBuilder.getCatalinaHostUrl() + "/ltc_ordered_for_user", headers, data);
		} catch (Exception e) {

		}
		if (response != null)
		{
			try {
				// The body is parsed as a JSON array of longs, e.g. [3,7] gives {3, 7}.
				result = response.parseAs(Long[].class);
				Log.i("<<<MAT>>>", result.toString());
			} catch (IOException e) {
				Log.i("<<<MAT>>>", "erreur de parsing");
			}
		}
		return result;
	}
	/*---------------------------- topAttitude bon Dd2 bon Détails --------------------------------------*/
	/**
	 * on mail le bon au client
	 * @param numFid
	 * @param email
	 * @param opcos
	 * @return
	 */
	public static Load2CardResult postLoad2CardWs3(String numFid, String email, String[] opcos) {
		// Starts as an empty Load2CardResult, which is returned when the post or the parse fails.
		Load2CardResult result = new Load2CardResult();
		HttpResponse response = null;
		String iv = System.getProperty("catalina.key", "YOUR_CATALINA_KEY");

		String crypto = "";
		String crypto3 = "";
		try{

			RijndaelCrypt rc = new RijndaelCrypt(iv);
			crypto = rc.encrypt(numFid.getBytes());

		} catch (Exception e) {
			Logger.d(" Exception : " + e.getMessage() +" " + e.getCause());
		}

		try{

			RijndaelCrypt rc = new RijndaelCrypt(iv);
			// The e-mail is encrypted from its UTF-8 bytes, while the card number uses getBytes
			// with the platform default encoding.
			crypto3 = rc.encrypt(email.getBytes("UTF-8"));

		} catch (Exception e) {
			Logger.d(" Exception : " + e.getMessage() +" " + e.getCause());
		}

		String opcosText = new String();
		opcosText = Arrays.toString(opcos).toString();
		opcosText.replace("[", "[\"");
		opcosText.replace("]", "\"]");
		opcosText.replace(",", "\",\"");
		// Each offer id string is parsed with Long.parseLong, e.g. {"12", "7"} becomes [12, 7]. A
		// non-numeric id throws NumberFormatException out of the method, since this loop is not
		// inside a try.
		Long[] opcos2 = new Long[opcos.length];
		int x = 0;
		for(String opcos1: opcos){
			opcos2[x] = Long.parseLong(opcos1);
			x++;
		}



		// The body holds the encrypted card number under fsc, the encrypted e-mail under the email
		// key, and the numeric offer ids under opcos.
		GenericData data = new GenericData();
		data.put(PARAM_CATALINA, crypto.replace("\n", ""));
		data.put(PARAM_EMAIL, crypto3.replace("\n", ""));
		data.put(PARAM_CATALINA_3, opcos2);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType("application/json");
		try
		{
			response = sendPostRequest(URLBuilder.getCatalinaHostUrl() + "/load", headers, data);
		} catch (Exception e) {

		}
		if (response != null)
		{

			try {
				result = response.parseAs(Load2CardResult.class);
			}catch (IOException e) {
			}
		}
		return result;
	}
	/*---------------------------- topAttitude bon Dd2 bon Détails --------------------------------------*/

	private static ArrayList<BenefitCategory> getLoad2CardCategoriesMappedResult(String s ) throws JSONException {	
		ArrayList<BenefitCategory> result = new ArrayList<BenefitCategory>();

		// A body that is not a JSON array throws JSONException to the caller. A row missing any of
		// the twelve keys read below, "count_pah" included, is dropped without logging.
		JSONArray array = new JSONArray(s);		
		for (int i=0; i<array.length(); i++){
			try {
				JSONObject row = array.getJSONObject(i);	
				BenefitCategory l2cv = new BenefitCategory();
				l2cv.setId(row.getString("id"));
				l2cv.setHidden(row.getString("hidden"));
				l2cv.setPrecedence(row.getString("precedence"));
				l2cv.setUri(row.getString("uri"));
				l2cv.setName(row.getString("name"));
				l2cv.setKeyword(row.getString("keywords"));
				l2cv.setH1(row.getString("h1"));
				l2cv.setOffersCount(row.getString("count_offers"));
				l2cv.setPathCount(row.getString("count_pah"));
				l2cv.setLtcCount(row.getString("count_ltc"));
				l2cv.setCreated(row.getString("created"));
				l2cv.setUpdated(row.getString("updated")); 
				result.add(l2cv);
			} catch (Exception e) {
				// malformed entries are skipped
			}
		}
		return result;
	}
	/**
	 * On va chercher les categories de bons d'achats
	 * @return
	 */
	public static ArrayList<BenefitCategory> getCategoriesLoad2CardWs4() throws IOException, NetworkException { 

		ArrayList<BenefitCategory> result = new ArrayList<BenefitCategory>();	

		// the response from the servers
		HttpResponse response = null;
		// Fixed absolute URL, not built by URLBuilder.
		String catalinaUrl = "https://www.bons.example/api/categories" ;
		try
		{
			HttpHeaders headers = new HttpHeaders();

			response = sendGetRequest(catalinaUrl, headers);
			// The body is read before the status is examined. 204 returns an empty list and 403
			// returns null, while a body that is not a JSON array reaches the final null return.
			// Any other exception is logged and returns the empty list.
			String responseParseAsString = response.parseAsString();
			int respStatusCode = response.getStatusCode();
			if (respStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
				return new ArrayList<BenefitCategory>();

			} 
			else if (respStatusCode == 403) 

			{
				return null;
			}
			try {
				result = getLoad2CardCategoriesMappedResult(responseParseAsString);
				return result;
			} catch (JSONException e) {
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String responseString = e.getMessage();
			Logger.d("result : "+ responseString);
			return result;
		}
		finally
		{
			if (response != null)
			{
				{InputStream inputstream = response.getContent();
				if (inputstream != null) {
					inputstream.close();
				}}
				response.disconnect();
			}
		}
		return null;
	}

	/*----------------------------------------------  fin topAttitude --------------------------------*/


}
