/*
 * Shows an About screen with a title, app icon and two tappable rows. One row opens a local HTML
 * software-information page in PrivacyPolicyActivity. The other posts the installed version code
 * to the update endpoint. The request handler shows a progress dialog while the request runs,
 * opens any returned link with an ACTION_VIEW intent, and shows a toast on failure. Each client is
 * added to the inherited requestList so that BaseActivity cancels it when the screen is destroyed.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.bean.VersionBean;
import com.eldalin.bean.response.GetVersionResponseBean;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	ImageView imgLeftMenu, imgAppIcon;

	TextView txtTitle, txtAppQQ, txtAppUpdate, txtAppInfo;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		initView();
	}

	/**
	 * init View componets
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		txtTitle.setText("关于APP");
		txtAppQQ = (TextView) findViewById(R.id.txtAppQQ);

		txtAppUpdate = (TextView) findViewById(R.id.txtAppUpdate);
		txtAppUpdate.setOnClickListener(this);
		txtAppInfo = (TextView) findViewById(R.id.txtAppInfo);
		txtAppInfo.setOnClickListener(this);

		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);

		// The dialog is built once here and reused by every update request; the handler shows it
		// on start and dismisses it on success or failure.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));

	}

	public void onLeftMenu(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both rows share this activity as their listener, so the view id picks the action; any
		// other id does nothing.
		switch (v.getId()) {
		case R.id.txtAppUpdate:
			updateVersion();
			break;
		case R.id.txtAppInfo:
			Intent intent = new Intent(AboutActivity.this,
					PrivacyPolicyActivity.class);
			intent.putExtra("title", "软件信息");
			intent.putExtra("loadUrl", "file:///android_asset/rjxx/rjxx.htm");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * ask the web server for a newer version and open its link if one is given
	 */
	private void updateVersion() {
		int versionCode = EldaLinUtil.getVersionCode(this);

		RequestParams params = new RequestParams();
		// The version code is sent as a decimal string, so code 12 becomes "12"; device is always
		// sent as "1".
		params.put("version_number", versionCode + "");
		params.put("device", "1");

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.UPDATE_VERSION, params,
				new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
								progressDialog.show();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								progressDialog.dismiss();

								Gson g = new Gson();
								GetVersionResponseBean response = g.fromJson(
										data, GetVersionResponseBean.class);
								// A null or empty link leaves the screen unchanged; any other
								// value is parsed as a URI and handed to the system to open.
								VersionBean version = response.result;
								if (version.link == null
										|| version.link.equals("")) {

								} else {
									Intent intent = new Intent();
									// The system chooses the app that opens the link based on its scheme.
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(version.link);
									intent.setData(content_url);
									startActivity(intent);
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								progressDialog.dismiss();
								// Error code "5" gets a fixed message that the current version is
								// already the newest; any other code, including null, is shown
								// together with the server message.
								if (error != null && error.equals("5")) {
									Toast.makeText(AboutActivity.this,
											"当前版本已经是最新的", Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(AboutActivity.this,
											error + " " + message,
											Toast.LENGTH_LONG).show();
								}
							}

						}));
		// Registered after post so BaseActivity.onDestroy can cancel it if the screen closes
		// before the reply arrives.
		requestList.add(requestClient);
	}
}
