/*
 * Shows the profile of the user whose id arrives in the userId extra, fetched by a POST to
 * GET_USERINFO and drawn by showUserInfo. When that id equals the id of the user from
 * EldaLinUtil.getUser, the fetched fields are also copied into that user and saved with setUser,
 * and the edit link is shown. Returning from the edit screen with RESULT_OK redraws from the saved
 * user. A progress dialog covers the request from start to success or failure.
 */
package com.eldalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetUserInfoResponseBean;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class PersonalInfoActivity extends Activity implements View.OnClickListener {

	private TextView txtTitle, txtRight;
	private ImageView imgLeftMenu;
	private ImageView imgHead, imgMingshi;
	private TextView txtName, txtSex, txtBirthday, txtJianjie, txtCity,
			txtSchool, txtXingqu, txtPhone;
	private ProgressDialog progressDialog;

	/**
	 * Id of the profile to show; 0 when the extra is missing.
	 */
	private int userId;
	/**
	 * User from EldaLinUtil.getUser; comparing its user_id with userId decides whether this is the
	 * viewer's own profile.
	 */
	private UserBean myUser;
	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_personalinfo);

		myUser = EldaLinUtil.getUser(PersonalInfoActivity.this);
		userId = getIntent().getIntExtra("userId", 0);

		asyncImageLoader = new AsyncImageLoader();

		initView();
		getUserInfo();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("详细资料");

		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);

		txtRight = (TextView) findViewById(R.id.txtRight);

		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgMingshi = (ImageView) findViewById(R.id.imgMingshi);
		txtName = (TextView) findViewById(R.id.txtName);
		txtSex = (TextView) findViewById(R.id.txtSex);
		txtBirthday = (TextView) findViewById(R.id.txtBirthday);
		txtJianjie = (TextView) findViewById(R.id.txtJianjie);
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtSchool = (TextView) findViewById(R.id.txtSchool);
		txtXingqu = (TextView) findViewById(R.id.txtXingqu);
		txtPhone = (TextView) findViewById(R.id.txtPhone);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
	}

	public void onLeftMenu(View view) {
		finish();
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		// Sent as a string field, so userId 42 goes out as "42".
		params.put("user_id", userId + "");
		HttpRequestClient client = new HttpRequestClient();
		client.post(
				HttpRequestConstant.GET_USERINFO,
				params,
				new LoadCacheResponseLoginouthandler(PersonalInfoActivity.this,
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
								GetUserInfoResponseBean result = g.fromJson(
										data, GetUserInfoResponseBean.class);
								UserBean user = result.result;

								// Own profile only: the fresh fields are copied so that the user
								// saved by setUser matches the server.
								if (myUser.user_id == userId) {
									myUser.icon = user.icon;
									myUser.teacher = user.teacher;
									myUser.name = user.name;
									myUser.hobbies = user.hobbies;
									myUser.phone = user.phone;
									myUser.sex = user.sex;
									myUser.birthday = user.birthday;
									myUser.introduction = user.introduction;
									myUser.school = user.school;
									// A city_id of 0 or less skips the lookup and keeps the
									// previous province and city. Otherwise the city becomes the
									// first entry of the looked-up province's city array.
									if (user.city_id > 0) {
										ProvinceDao dao = new ProvinceDao();
										ProvinceBean province = dao
												.getProvinceForCityId(
														PersonalInfoActivity.this,
														user.city_id);
										myUser.province = province;
										myUser.city = province.city[0];
									}
									EldaLinUtil.setUser(
											PersonalInfoActivity.this, myUser);
								}
								showUserInfo(user);

								// Sent after every successful load, whether or not the profile is
								// the viewer's own.
								sendBroadcast(new Intent(
										EldaLinConstant.ACTION_NAME_MODIF_USER));
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Dismissed here as well as on success so the dialog does not stay
								// up after a failed request; the server's message appears as a
								// toast.
								progressDialog.dismiss();
								Toast.makeText(PersonalInfoActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}

						}));
	}

	private void showUserInfo(UserBean user) {
		// The edit link and its listener appear only on the viewer's own profile.
		if (myUser.user_id == userId) {
			txtRight.setVisibility(View.VISIBLE);
			txtRight.setOnClickListener(this);
		} else {
			txtRight.setVisibility(View.GONE);
		}

		if (user.teacher == 1) {
			imgMingshi.setVisibility(View.VISIBLE);
		} else {
			imgMingshi.setVisibility(View.GONE);
		}
		txtName.setText(user.name);
		// A sex value of 0 shows one label, and any other value shows the other.
		txtSex.setText(user.sex == 0 ? "男" : "女");
		txtBirthday.setText(user.birthday == null ? "" : user.birthday);
		txtJianjie.setText(user.introduction == null ? "" : user.introduction);
		System.out.println("user.city_id>>" + user.city_id);

		// A positive city_id is looked up and the result written onto the passed user; otherwise
		// the province and city it already carries are shown.
		if (user.city_id > 0) {
			ProvinceDao dao = new ProvinceDao();
			user.province = dao.getProvinceForCityId(PersonalInfoActivity.this,
					user.city_id);
			user.city = user.province.city[0];
		}
		txtCity.setText(user.province.name + " - " + user.city.city);
		txtSchool.setText(user.school == null ? "" : user.school);

		// Every underscore becomes a space, so a_b_c displays as a b c.
		String xingqu = user.hobbies.replace('_', ' ');
		txtXingqu.setText(xingqu);

		txtPhone.setText(user.phone);

		if (user.icon != null && !user.icon.equals("")) {
			// Target size is 90 dp converted to pixels for this screen.
			int iconWidth = EldaLinUtil.dip2px(this, 90);

			// A returned bitmap is shown at once; when it is null the placeholder is set, and the
			// callback, when it runs, sets the loaded image or the placeholder again.
			Bitmap bitmap = asyncImageLoader.loadDrawable(this, imgHead,
					user.icon, FileType.headPhoto, iconWidth,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl, ImageView imageView) {
							if (imageBitmap != null) {
								imageView.setImageBitmap(imageBitmap);
							} else {
								imageView
										.setImageResource(R.drawable.icon_nohead);
							}
						}
					});
			if (bitmap != null) {
				imgHead.setImageBitmap(bitmap);
			} else {
				imgHead.setImageResource(R.drawable.icon_nohead);
			}
		} else {
			imgHead.setImageResource(R.drawable.icon_nohead);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtRight:
			Intent intent = new Intent(PersonalInfoActivity.this,
					ModifUserInfoActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Redraws from the saved user instead of fetching again; this path follows only a tap
			// on the edit link, which exists only on the viewer's own profile.
			case 1:
				myUser = EldaLinUtil
						.getUser(PersonalInfoActivity.this);
				showUserInfo(myUser);
				break;
			}
		}
	}
}
