/*
 * Performs a blocking HTTP GET for one URL and returns either the response body or the status code
 * as a string, depending on the getResponse flag. There are two independent paths. executeSync
 * goes through the Retrofit generic service after dropping the Oauth_Token query parameter.
 * execute opens an HttpURLConnection itself, after a DNS lookup capped at five seconds. Both
 * report I/O failures as a null result instead of throwing, so callers must check for null.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Response;

public class HttpSyncGetRequest extends HttpRequest {
	final String TAG = "HttpGetRequest";
	String url;
	/**
	 * When true (the one-argument constructor's default), both execute methods return the body;
	 * when false, they return the status code as text.
	 */
	boolean getResponse;


	public HttpSyncGetRequest(String url) {
		this.url = url;
		this.getResponse = true;
	}

	// if getReponse = false returns the response code instead of the response body.
	public HttpSyncGetRequest(String url, boolean getResponse) {
		this.url = url;
		this.getResponse = getResponse;
	}

	// Resolves the host on a separate thread, giving up after 5 seconds.
	private InetAddress resolveDNS(URL url) {
		DNSResolver dnsRes = new DNSResolver( url.getHost() );
	    Thread t = new Thread(dnsRes);
	    t.start();
	    try {
	        // join returns after at most 5000 ms whether or not the lookup finished; whatever
	        // dnsRes.get() holds then is returned, and execute treats null as a DNS timeout.
	        t.join(5000);
	    } catch (InterruptedException e) {
	    	// An interrupt during the wait is reported as null, the same as a failed lookup.
	    	return null;
	    }
	    return dnsRes.get();
	}


	private Call<Object> getCaller() {
		String urlWithoutToken = null;
		try {
			// If StringsHelper rejects the URL or yields null, the original URL, token included,
			// is sent unchanged.
			urlWithoutToken = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
		} catch (MalformedURLException e) {
			urlWithoutToken = url;
			e.printStackTrace();
		}
		if (urlWithoutToken == null) {
			urlWithoutToken = url;
		}
		return ServiceGenerator.getGenericService().getJson(urlWithoutToken);
	}

	public String executeSync() {
		String result = null;
		try {
			Response<Object> response = getCaller().execute();
			Gson gson = new Gson();
			// Only a 200 yields a body, which Gson re-serialises from the already parsed object
			// back to a JSON string. A 204 or 404 therefore gives null here, while with
			// getResponse false a 404 gives the string "404".
			if (getResponse) {
				int statusCode = response.code();
				if (statusCode == 200) {
					result = gson.toJson(response.body());
				}
			} else {
				result = String.valueOf(response.code());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String execute() {
		String result = null;
		HttpURLConnection connection = null;
		try {
			
			URL url = new URL( this.url );
			
			// The lookup runs before any connection is opened, so a host that does not resolve in
			// five seconds never reaches the 10-second connect and read timeouts.
			if ( resolveDNS( url ) == null ) {
				Log.d(TAG, "DNS timeout");
				return null;
			}
			
		    if( this.url.split("://")[0].equals( Constants.PROTOCOL_HTTPS )) {
		    	HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				connection = https;
		    } else {
			    connection = (HttpURLConnection) url.openConnection();
		    }
			Log.d(TAG, this.url);
			
			connection.setConnectTimeout( 10000 );
			connection.setReadTimeout( 10000 );
			connection.setUseCaches( false );

			// The body is read before the status. For 4xx and 5xx statuses getInputStream throws
			// IOException, which the catch turns into null. Lines are appended without separators,
			// so line breaks in the response are lost.
			if ( getResponse ) {
				// Get response data
				BufferedReader in = new BufferedReader( new InputStreamReader(connection.getInputStream()) );
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ( (inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				result = response.toString();
				Log.d(TAG, "Post execute " + result);
			}

			int status = connection.getResponseCode();
			Log.d(TAG, "Status: " + status);
		
			// With getResponse true, a 2xx other than 200 (for example 201) has its body read but
			// still falls through to the final null.
			if ( getResponse ) {
				// Return response data
				if (status == HttpURLConnection.HTTP_OK)
					return result;
			} else {
				// Return status code
				return String.valueOf( status );
			}
		} catch( Exception e ) {
			Log.e( TAG,"Error in http connection "+e.toString() );
			return null;
		}
		finally {
			// Runs on every exit once a connection exists, including the error returns.
			if( connection != null ) {
				connection.disconnect();
			}
		}
		return null;
	}

}
