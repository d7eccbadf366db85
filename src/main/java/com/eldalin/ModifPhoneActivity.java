/*
 * Changes the account phone number using an SMS code. Getting a code validates an 11-digit number,
 * starts a two-minute countdown on the code button and posts the number. Submit checks the
 * password, number and code, then posts them with the user id. On success, it saves the new phone
 * into the stored user and returns it to the caller as the "newPhone" extra.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.bean.UserBean;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinUtil;
import com.loopj.android.http.RequestParams;

public class ModifPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgLeftMenu;
	private TextView txtTitle;
	private EditText etPsw;
	private EditText etPhone;
	private EditText etCode;
	private Button btnGetCode;
	private Button btnSubmit;
	private ProgressDialog progressDialog;
	private UserBean user;
	/**
	 * Shared between the UI thread and the countdown thread, hence volatile. time holds the
	 * seconds left, and isStop ends the loop in disableCodeButton.
	 */
	private volatile int time = 120;
	private volatile boolean isStop = false;

	/**
	 * Runs on the thread that created the activity, so button updates happen there even though the
	 * countdown thread sends the messages. Once time drops to 0 or below, it resets time to 120
	 * and sets isStop, which makes the thread's loop exit. Before that, the button is disabled and
	 * shows the seconds left, for example "87秒".
	 */
	Handler handler = new Handler() {// 获取验证码button的倒计时

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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
				btnGetCode
						.setBackgroundResource(R.drawable.btn_register_code_bg);
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modifphone);
		user = EldaLinUtil.getUser(this);
		initView();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("修改手机号");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setOnClickListener(this);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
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
		case R.id.btnGetCode:
			getCode();
			break;

		case R.id.btnSubmit:
			modifPhone();
			break;

		case R.id.imgLeftMenu:
			finish();
			break;

		default:
			break;
		}
	}

	private void disableCodeButton() {
		isStop = false;
		time = 120;
		// Sends one tick per second and then decrements time, so starting at 120 the button counts
		// 120, 119, and so on down to 1. The tick at 0 makes the handler restore the button and
		// stop the loop.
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
			};
		}.start();
	}

	private void getCode() {
		final String phone = etPhone.getText().toString().trim();
		if (phone.equals(""))
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		else if (!phone.matches("\\d{11}"))
			Toast.makeText(this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
		else {
			// The countdown starts before the request is sent and keeps running even if the
			// request fails, so the button stays disabled for the full two minutes.
			disableCodeButton();

			RequestParams params = new RequestParams();
			params.put("phone", phone);
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.GET_CODE, params,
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
									Toast.makeText(ModifPhoneActivity.this,
											"验证码已发送，稍候输入短信中的验证码",
											Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
								}

								@Override
								public void onFailure(String error, String message) {
									super.onFailure(error, message);
									Toast.makeText(
											ModifPhoneActivity.this,
											error + " " + message,
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							}));
			requestList.add(requestClient);
		}
	}

	private void modifPhone() {
		final String phone = etPhone.getText().toString().trim();
		final String code = etCode.getText().toString().trim();
		String psw = etPsw.getText().toString().trim();

		// The password is only checked for emptiness here, with no format rule. The phone must be
		// exactly 11 digits after trimming.
		if (psw.equals(""))
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		else if (phone.equals(""))
			Toast.makeText(this, "请输入新的手机号", Toast.LENGTH_SHORT).show();
		else if (!phone.matches("\\d{11}"))
			Toast.makeText(this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
		else if (code.equals(""))
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		else {
			RequestParams params = new RequestParams();
			params.put("user_id", String.valueOf(user.user_id));
			params.put("password", psw);
			params.put("phone", phone);
			params.put("code", code);

			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.MODIF_PHONE, params,
					new LoadCacheResponseLoginouthandler(this,
							new LoadDatahandler() {

								@Override
								public void onStart() {
									super.onStart();
									progressDialog.show();
								}

								@Override
								public void onSuccess(String data) {
									progressDialog.dismiss();
									super.onSuccess(data);
									Toast.makeText(ModifPhoneActivity.this,
											"手机号更换成功！", Toast.LENGTH_SHORT)
											.show();
									// The new number is written into the cached user and
									// persisted, so later reads of EldaLinUtil.getUser see it
									// without another fetch.
									user.phone = phone;
									EldaLinUtil.setUser(
											ModifPhoneActivity.this, user);
									Intent intent = new Intent();
									// The caller receives the new number as the "newPhone" extra
									// alongside RESULT_OK.
									intent.putExtra("newPhone", phone);
									setResult(RESULT_OK, intent);
									finish();
								}

								@Override
								public void onFailure(String error, String message) {
									super.onFailure(error, message);
									Toast.makeText(ModifPhoneActivity.this,
											error + " " + message,
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							}));
			requestList.add(requestClient);
		}
	}

}
