package com.quanetix.android.ubapl.utility;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Runs one GET off the UI thread and posts the body, or null on failure, to handler as msg.obj.
 */
final class UrlFetchTask implements Runnable {

    final String url;
    final UBActivity activity;
    final Handler handler;

    UrlFetchTask(String url, UBActivity activity, Handler handler) {
	this.url = url;
	this.activity = activity;
	this.handler = handler;
    }

    @Override
    public void run() {
	String strResponse = null;
	HttpClient httpClient = new DefaultHttpClient();
	try {
	    // Prepare a request object
	    HttpGet httpget = new HttpGet(url);

	    try {
		// Execute the request
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
						    UBActivity.buildUserAgent(activity));
		// Sends the app user agent with the shared HTTP context. The status code is not checked,
		// so any body is delivered.
		HttpResponse response = httpClient.execute(httpget, UBActivity.getHttpContext());
		// Get hold of the response entity
		HttpEntity entity = response.getEntity();
		
		// Read the contents of an entity and return it as a String.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		InputStream is = entity.getContent();
		int bytesRead = 0;
		// Reads until read returns 0 or -1.
		do {
		    bytesRead = is.read(buf, 0, buf.length);
		    if (bytesRead > 0) content.write(buf, 0, bytesRead);				
		} while (bytesRead > 0);
		entity.consumeContent();
		// Decoded with the platform default charset, whatever the response declares.
		strResponse = content.toString();
	    } catch (ClientProtocolException ignore) {

	    } catch (IOException ignore) {

	    } 
	    // The message is sent even after a protocol or I/O error, with obj null. A runtime
	    // exception skips it.
	    Message msg = new Message();
	    msg.obj = strResponse;
	    handler.sendMessage(msg);
	} finally {
	    // When HttpClient instance is no longer needed,
	    // shut down the connection manager to ensure
	    // immediate deallocation of all system resources
	    httpClient.getConnectionManager().shutdown();
	}
    }
}
