/*
 * Fetches an exam's details from the uploader service. It POSTs a JSON command, built around
 * examKey, as the form field "query" and parses the reply body as a JSON object. The uploader URL
 * comes from application metadata whose key is the package name followed by ".uploaderUrl". The
 * first request asks for the vce format, and if that yields null a second request without the
 * format follows. Every start of the loader fetches again.
 */
package com.bradebex.vcemobileandroid.lite.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.bradebex.vcemobileandroid.lite.util.HttpUtil;
import com.bradebex.vcemobileandroid.lite.util.PackageUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExamDetailsTask extends AsyncTaskLoader<JSONObject> {

	private static final int STATUS_OK = 200;
	private final String examKey;

	public GetExamDetailsTask(Context context, String examKey) {
		super(context);
		this.examKey = examKey;
	}

	@Override
	public JSONObject loadInBackground() {
		return getExam(true);
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/**
	 * Recurses at most once: the retry passes false, and with false the null check never retries
	 * again.
	 */
	private JSONObject getExam(boolean vce) {
		String query = buildQuery(vce);
		JSONObject examObject = getExamObject(query);
		if (examObject == null && vce) {
			// try again without requesting the vce format
			examObject = getExam(!vce);
		}
		return examObject;
	}

	/**
	 * Yields null for a status other than 200, or for any exception such as a network error or a
	 * body that is not a JSON object.
	 */
	private JSONObject getExamObject(String query) {
		JSONObject examObject = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("query", query));
			HttpResponse response = HttpUtil.sendPostQuery(getUploaderUrl(), nameValuePairs);

			if (response.getStatusLine().getStatusCode() == STATUS_OK) { // Status OK
				// readLine strips line breaks, so the body lines are joined without them before
				// parsing.
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}

				examObject = new JSONObject(sb.toString());
			}
		} catch (Exception ex) {
		}

		return examObject;
	}

	/**
	 * With vce set, the result holds version "1.0", locale "en", cmd "exam:show" and params
	 * carrying the key as "password" plus "format": "vce". Without vce the format entry is left
	 * out. A JSONException is swallowed and the method returns the initial value of json.
	 */
	private String buildQuery(boolean vce) {
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", "1.0");
			jsonObject.put("locale", "en");
			jsonObject.put("cmd", "exam:show");
			JSONObject params = new JSONObject();
			params.put("password", examKey);
			if (vce) {
				params.put("format", "vce");
			}
			jsonObject.put("params", params);
			json = jsonObject.toString();
		} catch (JSONException ex) {
		}
		return json;
	}
	
	private String getUploaderUrl() {
		// Both the metadata bundle and the package name come from PackageUtil, which yields null
		// when either lookup fails.
		return PackageUtil.getStringMeta(getContext(), PackageUtil.getBasePackageName(getContext()) + ".uploaderUrl");
	}
}
