/*
 * Sends blocking HTTP requests with the Apache client and returns the response body as a string,
 * either directly or through a callback. Every public entry point builds a new DefaultHttpClient
 * with 30-second connect and read timeouts. getRequest turns the parameter map into a form-encoded
 * POST body or a GET query string, and conect runs the request and reads the body. The callback
 * variants call execute on the calling thread even when the body is null. Because each call builds
 * its own client, no cookies or connections carry over between requests.
 */
package com.lorbenix.lexing.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpConnectionHelper{

	private static String UTF8 = "UTF-8";

	private HttpConnectionHelper() {
	}

	/**
	 * Returns a new instance on every call; the class holds no state, so any instance behaves the
	 * same.
	 */
	public static HttpConnectionHelper getInstance()
	{
		return new HttpConnectionHelper();
	}

	public void connectKeepSession(String url, HttpMethod httpMethod,HttpConnectionCallback callback) {
		connectKeepSession(url, null, httpMethod, callback);
	}

	public void connectKeepSession(String url, Map<String, String> params, HttpMethod httpMethod,HttpConnectionCallback callback) {
		DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
		connectServer(url, httpClient, params, httpMethod, callback);
	}
	
	/**
	 * Blocks the caller until the response is read or a timeout fires, so on Android it cannot run
	 * on the main thread.
	 */
	public String connectKeepSession(String url, Map<String, String> params, HttpMethod httpMethod) {
		DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
		return  conect(url, httpClient, params, httpMethod);
	}
	
	public void connect(String url, Map<String, String> params, HttpMethod httpMethod, HttpConnectionCallback callback) {
		DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
		connectServer(url, httpClient, params, httpMethod, callback);
	}



	private BasicHttpParams createHttpParams() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both values are milliseconds; the read timeout limits each blocking read, not the whole
		// exchange.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		return httpParameters;
	}

	private void connectServer(String url, DefaultHttpClient httpClient,Map<String, String> params, HttpMethod httpMethod,final HttpConnectionCallback callback) {
		String json = conect(url, httpClient, params, httpMethod);		
		callback.execute(json);
	}
	
	private String conect(String url, DefaultHttpClient httpClient,Map<String, String> params, HttpMethod httpMethod) {
		String tag = "HttpConnectionUtil";
		String result = null;
		BufferedReader reader = null;
		HttpUriRequest request = getRequest(url, params, httpMethod);
		try {
			HttpResponse response = httpClient.execute(request);
			// Any status other than 200 leaves result null, as do protocol and I/O errors, so
			// callers and callbacks must treat null as failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				// No charset is given, so the body is decoded with the platform default.
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				// Lines are joined with no separator, so line breaks in the body are lost.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					builder.append(line);
				}
				result = builder.toString();
			}
			// Releases the request's connection once the body is read; it is skipped when execute
			// or a read throws.
			request.abort();
		} catch (ClientProtocolException e) {
			Log.e(tag, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return  result;
	}
	protected void showdown() {
	}

	private HttpUriRequest getRequest(String url, Map<String, String> params, HttpMethod httpMethod) {
		try {
			if (httpMethod.equals(HttpMethod.POST)) {
				List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				if (params != null) {
					for (String key : params.keySet()) {
						httpParams.add(new BasicNameValuePair(key, params.get(key)));
					}
				}
				// Null params give an empty form body; values are encoded as UTF-8.
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(httpParams, HttpConnectionHelper.UTF8);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(httpEntity);
				return httpPost;
			} else {
				// Adds '?' only if absent, then appends each parameter as '&key=value', so "/p"
				// with a=1 becomes "/p?&a=1". Values are URL-encoded but keys are inserted as
				// given.
				if (url.indexOf("?") < 0) {
					url += "?";
				}
				if (params != null) {
					for (String key : params.keySet()) {
						try {
							url += "&" + key + "=" + URLEncoder.encode(params.get(key), HttpConnectionHelper.UTF8);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				return new HttpGet(url);
			}

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public enum HttpMethod {
		GET, POST
	}
	
	public interface HttpConnectionCallback{
		void execute(String result);
	}
}
