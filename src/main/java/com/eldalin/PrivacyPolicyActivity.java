/*
 * Shows a page whose title and address come from the title and loadUrl extras, loading the address
 * in a WebView with JavaScript enabled; onLeftMenu closes the screen.
 */
package com.eldalin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class PrivacyPolicyActivity extends BaseActivity {

	private String title, loadUrl;
	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_privacypolicy);

		title = getIntent().getStringExtra("title");
		loadUrl = getIntent().getStringExtra("loadUrl");
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);

		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is switched on before loadUrl so that scripts on the first page run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(loadUrl);
	}

	public void onLeftMenu(View v) {
		finish();
	}
}
