/*
 * Collects feedback text and posts it with the current user's id to the feedback endpoint. The
 * text is checked first: the trimmed text must be non-empty and at most 200 characters. If it
 * fails, a toast explains the limit and nothing is sent. While the request runs, a progress dialog
 * is shown. Success thanks the user and closes the screen; failure shows the server message. The
 * client is added to the inherited requestList so it is cancelled along with the activity.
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

import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinUtil;
import com.loopj.android.http.RequestParams;

public class FeedbackActivity extends BaseActivity {

	private TextView txtTitle;

	private ImageView imgLeftMenu;
	private EditText etContent;
	private Button btnSubmit;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_feedback);
		initView();
		// The listener is attached after initView because btnSubmit is only assigned there.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("意见反馈");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		etContent = (EditText) findViewById(R.id.etContent);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
	}

	public void onLeftMenu(View v) {
		finish();
	}

	/**
	 * Send the feed back to web server
	 */
	private void sendFeedback() {
		// Trimming first means text made only of spaces counts as empty, and leading or trailing
		// spaces don't count toward the limit.
		String content = etContent.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 200) {
			Toast.makeText(this, "输入的反馈意见应在200字以内", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();

			params.put("user_id", EldaLinUtil.getUser(this).user_id + "");
			params.put("content", content);

			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.SEND_FEEDBACK, params,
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

									Toast.makeText(FeedbackActivity.this,
											"提交成功！", Toast.LENGTH_SHORT).show();
									// The screen closes only on success; on failure the text stays
									// in place so the user can submit again.
									finish();
								}

								@Override
								public void onFailure(String error,
										final String message) {
									super.onFailure(error, message);
									progressDialog.dismiss();
									Toast.makeText(FeedbackActivity.this,
											message, Toast.LENGTH_SHORT).show();
								}

							}));
			requestList.add(requestClient);
		}

	}

}
