/*
 * Supplies an Apache DefaultHttpClient whose connection manager can serve several threads at once,
 * with plain http on port 80 and https on port 443.
 */
package com.zalrofen.moninter.com;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * The client behind every google-http-client request. All request threads share it, so it uses
 * the thread-safe connection manager, as getDefaultHttpClient in HttpService does.
 */
public class OpenHttpClient extends DefaultHttpClient {

	public OpenHttpClient() {
		super();
	}

	/**
	 * The base client calls this the first time it needs a connection manager. Passing getParams
	 * ties the pool to this client's own parameters.
	 */
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
	}
}
