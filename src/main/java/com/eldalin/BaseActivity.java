/*
 * Base for the app's screens: it keeps the HTTP clients a screen starts and cancels them all when
 * the screen is destroyed.
 */
package com.eldalin;

import android.app.Activity;
import android.os.Bundle;

import com.eldalin.net.HttpRequestClient;

import java.util.ArrayList;

public class BaseActivity extends Activity {
	public ArrayList<HttpRequestClient> requestList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestList = new ArrayList<HttpRequestClient>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cacelRequests();
	}

	/**
	 * cancel http request
	 */
	public void cacelRequests() {
		// Null entries are skipped, and the list is emptied afterwards so that no client is
		// cancelled twice.
		for (HttpRequestClient request : requestList) {
			if (request != null) {
				request.cancelRequests(this);
			}
		}
		requestList.clear();
	}
}
