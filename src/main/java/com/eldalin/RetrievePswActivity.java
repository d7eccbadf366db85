/*
 * Runs the password-reset screen. It requests a verification code for a phone number using the
 * same 120-second countdown as the sign-up screen: a background thread decrements the shared
 * volatile time, and the main-thread handler updates the button and sets isStop when time runs
 * out. submit checks the form and posts the phone, code and new password together with the user_id
 * of the locally stored user. On success a CustomDialog reports the reset. onDestroy sets isStop
 * so the counting thread leaves its loop.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.customView.CustomDialog;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinUtil;
import com.loopj.android.http.RequestParams;

public class RetrievePswActivity extends BaseActivity implements View.OnClickListener {
	TextView txtTitle, txtYinsi, txtFuwu;
	EditText etPhone, etCode, etPsw, etPswtoo;
	Button btnGetCode, btnSubmit;
	ImageView imgLeftMenu;
	// 弹出框
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_retrievepsw);

		initView();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("找回密码");
		txtYinsi = (TextView) findViewById(R.id.txtYinsi);
		// These links are looked up but get no click listener, so tapping them does nothing on
		// this screen.
		txtFuwu = (TextView) findViewById(R.id.txtFuwu);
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

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeftMenu:
			finish();
			break;
		case R.id.btnGetCode:
			getCode();
			break;
		case R.id.btnSubmit:
			submit();
			break;
		// After finish() this case has no break and continues into default, which only breaks.
		case R.id.button1:
			finish();
		default:
			break;
		}
	}

	private volatile boolean isStop;
	private volatile int time = 120;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When time reaches 0 the button is restored and isStop ends the thread. Otherwise the
			// button stays disabled and shows the seconds left.
			if (time <= 0) {
				time = 120;
				isStop = true;
				btnGetCode.setEnabled(true);
				btnGetCode.setText("获取验证码");
				btnGetCode.setBackgroundResource(R.drawable.base_button);
			} else {
				isStop = false;
				btnGetCode.setEnabled(false);
				btnGetCode.setText(time + "秒");
				btnGetCode.setBackgroundResource(R.drawable.btn_register_code_bg);
			}
		}
	};

	/**
	 * Posts one message per second until isStop is set, either by the handler at zero or by
	 * onDestroy.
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
			Toast.makeText(RetrievePswActivity.this, "请填入手机号", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("\\d{11}")) {
			Toast.makeText(RetrievePswActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
		} else {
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
					// The response body is not parsed here. Only the toast and dismissing the
					// progress dialog depend on success.
					super.onSuccess(data);
					Toast.makeText(RetrievePswActivity.this, "验证码已发送，稍候输入短信中的验证码", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					Toast.makeText(RetrievePswActivity.this, error + " " + message, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}));
			requestList.add(requestClient);
		}
	}

	/**
	 * 提交，重置密码
	 */
	private void submit() {
		// All four inputs are trimmed. This method checks the phone only for emptiness and checks
		// no length or pattern for the password, only that both entries match.
		final String phone = etPhone.getText().toString().trim();
		final String code = etCode.getText().toString().trim();
		final String psw = etPsw.getText().toString().trim();
		final String pswtoo = etPswtoo.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(RetrievePswActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (code.equals("")) {
			Toast.makeText(RetrievePswActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (psw.equals("")) {
			Toast.makeText(RetrievePswActivity.this, "请输入修改的密码", Toast.LENGTH_SHORT).show();
		} else if (pswtoo.equals("")) {
			Toast.makeText(RetrievePswActivity.this, "请再输入一次密码", Toast.LENGTH_SHORT).show();
		} else if (!pswtoo.equals(psw)) {
			Toast.makeText(RetrievePswActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// The user_id comes from the user returned by EldaLinUtil.getUser and is turned into a
			// string by appending it to "".
			params.put("user_id", EldaLinUtil.getUser(this).user_id + "");
			params.put("phone", phone);
			params.put("code", code);
			params.put("password", psw);
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.RETRIEV_PASSWORD, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
				@Override
				public void onStart() {
					super.onStart();
					progressDialog.show();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					progressDialog.dismiss();
					CustomDialog dialog = new CustomDialog(RetrievePswActivity.this);
					dialog.setEditTextVisibility(View.GONE);
					dialog.setContentVisibility(View.VISIBLE);
					dialog.setTextContent("密码已重置，请用新密码重新登录");
					dialog.show(RetrievePswActivity.this, null);
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					Toast.makeText(RetrievePswActivity.this, error + " " + message, Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}));
			requestList.add(requestClient);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting isStop makes the thread leave its loop at the next check, which can be up to one
		// second after the screen is destroyed.
		isStop = true;
	}
}
