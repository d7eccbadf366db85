/*
 * Sends GET and POST requests through one lazily built AsyncHttpClient with a 30-second timeout
 * and records each returned RequestHandle. POSTs with non-null params also carry the stored
 * longitude, latitude and address when an address is set. cancelRequests cancels Context-bound
 * requests and every recorded handle, then drops the client and clears the list; until then the
 * list grows with each request, and the next request rebuilds the client.
 */
package com.eldalin.net;

import android.content.Context;

import com.eldalin.util.EldaLinApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestClient {

	private AsyncHttpClient mClient;
	// 发出的请求：请求不带 Context，cancelRequests 按它们取消
	private List<RequestHandle> handles = new ArrayList<RequestHandle>();

	public HttpRequestClient() {
		getHttpClient();
	}

	private void getHttpClient() {
		if (mClient == null) {
			mClient = new AsyncHttpClient();
			mClient.setTimeout(30 * 1000);
		}
	}

	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		post(url, null, responseHandler);
	}
	
	public void cancelRequests(Context context) {
		if (mClient != null) {
			mClient.cancelRequests(context, true);
			// Nulling the client makes the next get or post build a fresh one through
			// getHttpClient.
			mClient = null;
		}
		for (RequestHandle handle : handles) {
			handle.cancel(true);
		}
		handles.clear();
		System.gc();
	}
	

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			// A null or empty address means no location fields are added at all.
			if (EldaLinApplication.address != null && !EldaLinApplication.address.equals("")) {
				params.put("longitude", String.valueOf(EldaLinApplication.longitude));
				params.put("latitude", String.valueOf(EldaLinApplication.latitude));
				params.put("address", String.valueOf(EldaLinApplication.address));
			}
			System.out.println("url = " + url);
		}
		getHttpClient();
		handles.add(mClient.post(url, params, responseHandler));
	}

	public void post(String url, RequestParams params, boolean isLocation, AsyncHttpResponseHandler responseHandler) {
		// With isLocation false this skips both the location fields and the URL print done by the
		// three-argument post.
		if (params != null && isLocation) {
			if (EldaLinApplication.address != null && !EldaLinApplication.address.equals("")) {
				params.put("longitude", String.valueOf(EldaLinApplication.longitude));
				params.put("latitude", String.valueOf(EldaLinApplication.latitude));
				params.put("address", String.valueOf(EldaLinApplication.address));
			}
			System.out.println("url = " + url);
		}
		getHttpClient();
		handles.add(mClient.post(url, params, responseHandler));
	}

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getHttpClient();
		handles.add(mClient.get(url, params, responseHandler));
	}
}
