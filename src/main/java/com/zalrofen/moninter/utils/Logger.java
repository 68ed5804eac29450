/*
 * Gives the app's logging entry points, such as v, d, w, i, e, logRequest, logResponse, logObject
 * and logList. All of these have empty bodies, so calling them writes nothing. logHttpResponse is
 * the one method that writes to logcat: it logs, under TAG plus the api suffix, the status code,
 * cookie names, content type, whether a cookie header is present, and the body. It reads the body
 * with convertStreamToString, which consumes the response stream.
 */
package com.zalrofen.moninter.utils;

import android.util.Log;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;

/**
 * Logger personnalisé
 * 
 */
public class Logger {

	// This will identify all the logs showed by the app in the Android Monitor
	public static final String TAG = "MFSC";
	public static void v(String tag, String s) {
	}
	public static void d(String s) {

	}

	public static void d(String s, boolean debug) {

	}
	public static void d(String tag, String s) {

	}
	public static void d(String tag, String s, Throwable e) {

	}
	public static void w(String s) {

	}
	public static void w(String tag, String s) {

	}
	public static void w(String tag, String s, Throwable e) {

	}
	public static void i(String tag, String s) {

	}
	public static void e(String s) {
		
	}
	public static void e(String tag, String s) {
		
	}
	public static void e(String tag, String s, Throwable e) {
		
	}
	
	
	public static void logRequest(HttpRequest request) {
		
	}
	
	public static void logRequest(HttpGet request) {
		
	}
	
	public static void logResponse(String jsonBody) {
	
	}
	
	public static void logResponse(Object object) {

	}
	
	
	
	/**
	 * Log une réponse Http
	 */
	public final static void logHttpResponse(String api, HttpResponse response, List<HttpCookie> cookies) {
		{
			// Every line's tag is TAG with api appended, so each API's output can be filtered on
			// its own in logcat.
			Log.d(TAG + api, ">>>>----------------------------------------------------------------------");
			Log.d(TAG + api, ">>>>---\t\t\tRESPONSE\t\t\t---");
			Log.d(TAG + api, ">>>>----------------------------------------------------------------------");
			if (response == null) {
				Log.d(TAG + api, ">>>>response null");
			}
			else {
				Log.d(TAG + api, ">>>>http response code: " + response.getStatusCode());
				if (cookies != null) {
					if (cookies.isEmpty()) {
						Log.d(TAG + api, ">>>>cookies empty");
					}
					// Only the cookie name is written; an empty list logs "cookies empty" and then
					// loops zero times.
					for (HttpCookie c : cookies) {
						// seul le nom du cookie est loggé, jamais sa valeur
						Log.d(TAG + api, ">>>>cookie : " + c.getName());
					}
				}
				else {
					Log.d(TAG + api, ">>>>cookies null");
				}
				Log.d(TAG + api, ">>>>content type : " + response.getContentType());
				if (response.getHeaders() != null) {
					
					HttpHeaders headers = response.getHeaders();
					int size = headers.size();
					// The cookie header's value is never printed. The else branch runs both when
					// there is no cookie header and when the header count is zero.
					if (headers.getCookie() != null && size != 0) {
						Log.d(TAG + api, ">>>>headers - cookie : <masqué>");
					}
					else {
						Log.d(TAG + api, ">>>>headers empty");
					}
				}
				else {
					Log.d(TAG + api, ">>>>headers null");
				}
				InputStream content = null;
				try {
					// Reading the content consumes the response stream, so the caller cannot read
					// the body again after this call.
					content = response.getContent();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (content != null) {
					int mult = 0;
					String contentToString = new String(convertStreamToString(content));
					// Splits the body into 1000-character pieces, which keeps each logcat entry
					// short. Example: with 2500 characters, the loop logs 0–1000 and 1000–2000,
					// then stops because 2500 > 3000 is false, and the final line logs 2000–2500.
					// An empty body logs one empty piece.
					while (contentToString.length() > (mult + 1) * 1000) {						
						Log.d(TAG + api, ">>>>" + contentToString.substring(mult * 1000, (mult + 1) * 1000));
						mult++;
					}
					Log.d(TAG + api, ">>>>" + contentToString.substring(mult * 1000, contentToString.length()));
				}
				else {
					Log.d(TAG + api, ">>>>content null");
				}
				
			}
		Log.d(TAG + api, ">>>>--------------");
		}
	}

	public static String convertStreamToString(InputStream is) {
		
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        // readLine strips line terminators, so the lines are joined with no newline between
	        // them. The stream is closed only when reading succeeds.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
	        is.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return sb.toString();
	}

	/**
	 * contains compares classes exactly, so a subclass of a listed type, such as java.sql.Date, is
	 * not counted as a member.
	 */
	private static final Set<Class> WRAPPER_TYPES = new HashSet<Class>(Arrays.asList(
			Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class,
			Float.class, Double.class, Void.class,Date.class,String.class));
	
	public final static void logObject(String api, Object object) {
	
	}

	public final static void logList(String api, List<?> objectList) {
	
	}
	
	private static boolean isWrapperType(Class clazz) {
	    return WRAPPER_TYPES.contains(clazz);
	}


	private static long previousLog = 0L;
}
