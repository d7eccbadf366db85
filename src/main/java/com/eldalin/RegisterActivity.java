/*
 * Runs the phone sign-up screen. It checks the form locally, asks the server to send a
 * verification code and posts the registration. A 120-second countdown on the code button is
 * shared between a background thread and the main-thread handler through the volatile fields time
 * and isStop. Each request client is added to the inherited requestList. A successful registration
 * opens ModifUserInfoActivity for result with request code 1, and onActivityResult then either
 * finishes or moves on to MingShiAuthInfoActivity.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.bean.response.GetCodeResponseBean;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	TextView txtTitle, txtYinsi, txtFuwu;
	EditText etPhone, etCode, etPsw, etPswtoo;
	Button btnGetCode, btnSubmit;
	ImageView imgLeftMenu;
	CheckBox checkBox;
	// 弹出框
	ProgressDialog progressDialog;
	/**
	 * Holds the result field of the get-code response, and the handler clears it to an empty
	 * string once the countdown runs out.
	 */
	private String responseCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);

		initView();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("注册");
		txtYinsi = (TextView) findViewById(R.id.txtYinsi);
		txtYinsi.setOnClickListener(this);
		txtFuwu = (TextView) findViewById(R.id.txtFuwu);
		txtFuwu.setOnClickListener(this);
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etPswtoo = (EditText) findViewById(R.id.etPswtoo);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnGetCode.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.checkBox);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtYinsi:
		// Both the privacy link and the service link fall through to this case and open the same
		// bundled HTML page.
		case R.id.txtFuwu:
			Intent intent = new Intent(this, PrivacyPolicyActivity.class);
			intent.putExtra("title", "隐私条款");
			intent.putExtra("loadUrl", "file:///android_asset/yszctk/yszctk.htm");
			startActivity(intent);
			break;
		case R.id.imgLeftMenu:
			finish();
			break;
		case R.id.btnGetCode:
			getCode();
			break;
		case R.id.btnSubmit:
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * The countdown thread and the handler both read and write these fields, so they are volatile
	 * to make each write visible to the other thread.
	 */
	private volatile boolean isStop;
	private volatile int time = 120;
	/**
	 * Runs on the main thread, so all button changes for the countdown are made here and not on
	 * the counting thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After 120 decrements time reaches 0, and the next message restores the button,
			// resets time to 120 and sets isStop so the thread's loop ends.
			if (time <= 0) {
				time = 120;
				isStop = true;
				responseCode = "";
				btnGetCode.setEnabled(true);
				btnGetCode.setText("获取验证码");
				btnGetCode.setBackgroundResource(R.drawable.base_button);
			} else {
				// While time is positive the button stays disabled and shows the seconds left, for
				// example "119秒" after the first tick.
				isStop = false;
				btnGetCode.setEnabled(false);
				btnGetCode.setText(time + "秒");
				btnGetCode.setBackgroundResource(R.drawable.btn_register_code_bg);
			}
		}
	};

	/**
	 * Starts a thread that posts one message, sleeps one second and decrements time, repeating
	 * until the handler sets isStop. The button stays disabled meanwhile, which keeps a second
	 * countdown from being started through it.
	 */
	private void disableCodeButton() {
		isStop = false;
		time = 120;
		new Thread() {
			public void run() {
				try {
					while (!isStop) {
						handler.sendEmptyMessage(1);
						sleep(1000);
						time--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		final String phone = etPhone.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("\\d{11}")) {
			Toast.makeText(RegisterActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request goes out, so it keeps running even if the
			// request fails.
			disableCodeButton();

			RequestParams params = new RequestParams();
			params.put("phone", phone);
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.GET_CODE, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
				@Override
				public void onStart() {
					super.onStart();
					progressDialog.show();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					Toast.makeText(RegisterActivity.this, "验证码已发送，稍候输入短信中的验证码", Toast.LENGTH_LONG).show();

					Gson g = new Gson();
					GetCodeResponseBean response = g.fromJson(data, GetCodeResponseBean.class);
					responseCode = response.result;
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					Toast.makeText(RegisterActivity.this, error + " " + message, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}));
			requestList.add(requestClient);
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		// Unlike getCode, the phone is not trimmed here, so a trailing space makes the 11-digit
		// check fail.
		final String phone = etPhone.getText().toString();
		String code = etCode.getText().toString().trim();
		final String psw = etPsw.getText().toString();
		final String pswtoo = etPswtoo.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("\\d{11}")) {
			Toast.makeText(RegisterActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
		} else if (psw.equals("")) {
			Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!psw.matches("\\w{6,20}")) {
			Toast.makeText(RegisterActivity.this, "密码为6—20位英文或数字", Toast.LENGTH_SHORT).show();
		} else if (pswtoo.equals("")) {
			Toast.makeText(RegisterActivity.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
		} else if (!pswtoo.equals(psw)) {
			Toast.makeText(RegisterActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else if (!checkBox.isChecked()) {
			Toast.makeText(RegisterActivity.this, "请同意隐私条款和服务条款", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			// The code is not checked locally and is sent as entered after trimming, even when it
			// is empty.
			params.put("code", code);
			params.put("psd", psw);
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.REGISTER_CHECK, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
				@Override
				public void onStart() {
					super.onStart();
					progressDialog.show();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					Toast.makeText(RegisterActivity.this, "恭喜您注册成功，请完善个人资料", Toast.LENGTH_LONG).show();

					progressDialog.dismiss();

					Intent intent = new Intent(RegisterActivity.this, ModifUserInfoActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("password", psw);
					intent.putExtra("flag", 1);
					// Request code 1 is the value that onActivityResult matches.
					startActivityForResult(intent, 1);
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}));
			requestList.add(requestClient);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. With no data the screen just closes, and with any data it
		// opens MingShiAuthInfoActivity first.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && null == data) {
				finish();
			} else if (requestCode == 1 && data != null) {
				Intent intent = new Intent(RegisterActivity.this, MingShiAuthInfoActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
}
