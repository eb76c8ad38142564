/*
 * Sends a blocking HTTP POST with a caller-supplied string body and Content-Type, and returns the
 * response body only when the status is 200, otherwise null. execute first bounds the host lookup
 * to five seconds using a DNSResolver thread. It then opens the connection, writes the body, reads
 * the status and finally reads the body. Every exception is logged and turned into null, and an
 * opened connection is disconnected on every exit.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpSyncPostStringRequest extends HttpRequest {
	final String TAG = "HttpPostStringRequest";
	String contentType;
	String body;
	String url;
	
	
	public HttpSyncPostStringRequest(String url, String contentType, String body ) {
        this.contentType = contentType;
        this.body = body;
        this.url = url;
	}
	
	// Resolves the host on a separate thread, giving up after 5 seconds.
	private InetAddress resolveDNS(URL url) {
		DNSResolver dnsRes = new DNSResolver( url.getHost() );
	    Thread t = new Thread(dnsRes);
	    t.start();
	    try {
	        // join returns after at most 5000 ms whether or not the lookup finished; a null from
	        // dnsRes.get() stops execute before connecting.
	        t.join(5000);
	    } catch (InterruptedException e) {
	    	return null;
	    }
	    return dnsRes.get();
	}

	public String execute() {
		Log.d(TAG, "Url: " + this.url );
		if ( this.contentType != null ) Log.d(TAG, "Content: " + this.contentType );
		Log.d(TAG, "Body: " + this.body );
		String result = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL( this.url );
			
			if ( resolveDNS( url ) == null ) {
				Log.d(TAG, "DNS timeout");
				return null;
			}
		    // Only a lowercase "https" prefix takes this branch; both branches end up in the same
		    // HttpURLConnection variable.
		    if( this.url.split("://")[0].equals( "https" ) ) {
		    	HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				connection = https;
		    } else {
			    connection = (HttpURLConnection) url.openConnection();
		    }
			
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout( 10000 );
			connection.setReadTimeout( 10000 );
			connection.setUseCaches( false );
			connection.setRequestProperty("Content-Type", this.contentType );
			connection.setRequestMethod( "POST" );
			OutputStream os = connection.getOutputStream();
			
			// getBytes uses the platform default charset. A null body throws NullPointerException
			// here, which the catch turns into a null result.
			os.write( this.body.getBytes() );
			os.flush();
			os.close();
			
			// For 4xx and 5xx statuses, the getInputStream call below throws IOException, so those
			// also return null through the catch.
			int status = connection.getResponseCode();
			Log.d(TAG, "Status: " + status);
		
			BufferedReader in;
			in = new BufferedReader( new InputStreamReader(connection.getInputStream()) );
			
			String inputLine;
			StringBuffer response = new StringBuffer();
			// Lines are appended without separators, so line breaks in the response are lost.
			while ( (inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			result = response.toString();
			
			// A 2xx other than 200, such as 201, is read in full but then discarded by the final
			// null.
			if (status == HttpURLConnection.HTTP_OK)
				return result;
		} catch( Exception e ) {
			Log.d(TAG, "Error: " + (e.getMessage() == null ? "" : e.getMessage()) );
			return null;
		}
		finally {
			if( connection != null ) {
				connection.disconnect();
			}
		}
		return null;
	}
}
