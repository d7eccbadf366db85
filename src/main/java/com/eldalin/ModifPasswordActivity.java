/*
 * Changes the account password. Submit runs local checks in a fixed order and shows a toast for
 * the first one that fails. If all pass, it posts the old and new passwords with the stored user
 * id, then shows a success dialog.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.os.Bundle;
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

public class ModifPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	EditText etOldPsw;
	EditText etPsw;
	EditText etPswtoo;
	Button btnSubmit;
	ImageView imgLeftMenu;
	TextView txtTitle;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modifpassword);
		initView();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("修改密码");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		etOldPsw = (EditText) findViewById(R.id.etOldPsw);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etPswtoo = (EditText) findViewById(R.id.etPswtoo);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The success dialog is given this activity as its click listener, so a click that reaches
		// onClick with R.id.button1 closes the screen just like the back image does.
		case R.id.button1:
		case R.id.imgLeftMenu:
			finish();
			break;

		case R.id.btnSubmit:
			modifPassword();
			break;

		default:
			break;
		}
	}

	private void modifPassword() {
		String oldPsw = etOldPsw.getText().toString();
		String psw = etPsw.getText().toString();
		String pswtoo = etPswtoo.getText().toString();

		// Checks run top to bottom and stop at the first failure. The pattern \w{6,20} accepts 6
		// to 20 letters, digits or underscores, so "abc12" (5 chars) fails while "abc123" passes.
		if (oldPsw.equals(""))
			Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
		else if (!oldPsw.matches("\\w{6,20}"))
			Toast.makeText(this, "原密码的格式输入有误，请输入6—20位英文或数字",
					Toast.LENGTH_SHORT).show();
		else if (psw.equals(""))
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		else if (pswtoo.equals(""))
			Toast.makeText(this, "请再输入一次新密码", Toast.LENGTH_SHORT).show();
		else if (psw.equals(""))
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		else if (!psw.matches("\\w{6,20}"))
			Toast.makeText(this, "密码为6—20位英文或数字", Toast.LENGTH_SHORT).show();
		else if (!pswtoo.equals(psw))
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		else {
			RequestParams params = new RequestParams();
			// The user id is read from the stored user at send time rather than cached in a field.
			params.put("user_id",
					"" + EldaLinUtil.getUser(this).user_id);
			params.put("password", oldPsw);
			params.put("new_password", psw);

			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.MODIF_PASSWORD, params,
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
									final CustomDialog dialog = new CustomDialog(
											ModifPasswordActivity.this);
									dialog.setEditTextVisibility(View.GONE);
									dialog.setContentVisibility(View.VISIBLE);
									dialog.setTextContent("密码修改成功");
									// Passing the activity as the listener lets its onClick handle
									// the dialog's button. The second listener is null.
									dialog.show(ModifPasswordActivity.this,
											null);
								}

								@Override
								public void onFailure(String error,
										String message) {
									super.onFailure(error, message);
									Toast.makeText(ModifPasswordActivity.this,
											error + " " + message,
											Toast.LENGTH_SHORT).show();
									// Unlike onSuccess, the toast is raised before the progress
									// dialog is dismissed. Either way the form stays filled for
									// another attempt.
									progressDialog.dismiss();
								}
							}));
		}
	}
}
