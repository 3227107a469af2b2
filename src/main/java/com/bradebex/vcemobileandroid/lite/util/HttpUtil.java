/*
 * Sends a form-encoded POST to the given URL with a new DefaultHttpClient for each call and
 * returns the raw response for the caller to read. Encoding and transport errors propagate as
 * exceptions.
 */
package com.bradebex.vcemobileandroid.lite.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	
	public static HttpResponse sendPostQuery(String uploaderUrl, List<NameValuePair> nameValuePairs)
			throws UnsupportedEncodingException, ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uploaderUrl);
        // The pairs are URL-encoded as UTF-8, so the JSON in the "query" field travels as
        // percent-escaped text.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        return httpclient.execute(httppost);
	}

}
