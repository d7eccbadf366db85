/*
 * Collects a teacher-certification application and uploads it with one or two certificate photos.
 * Text fields and hobby checkboxes start from the stored user and are restored from the
 * saved-instance Bundle after recreation. Each photo slot goes through one flow: a bottom popup
 * offers camera or gallery, onActivityResult sends either result through a crop step, and the
 * cropped temp file's path goes into path1 or path2 depending on imageIndex. sendAuth validates
 * the form and posts a multipart request. Dismissing the progress dialog cancels pending requests.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.bean.UserBean;
import com.eldalin.customView.BottomPopupWindow;
import com.eldalin.customView.WheelPopupWindow;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinUtil;
import com.eldalin.util.PhotoUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MingShiAuthActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView imageView1, imageView2, imgDel1, imgDel2, imgLeftMenu;
	private TextView txtTitle, txtDate;
	private EditText etNickname, etSchool;
	private RadioButton rbMan, rbWoman;
	private CheckBox txtYinyue, txtWudao, txtHuihua, txtYundong, txtMengqu,
			txtChuangyi;
	private Button btnSubmit;
	private UserBean user;
	private int imageIndex;// 0：是资质证书1，1：是资质证书2
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private BottomPopupWindow bottomPopupWindow;
	private WheelPopupWindow wheelPopupWindow;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	/**
	 * Checked hobby labels in the order they were checked, kept at no more than three by
	 * onCheckedChanged; xingqu is the same list joined by underscores.
	 */
	private ArrayList<String> xingquArr;
	private ProgressDialog progressDialog;
	private String xingqu;
	/**
	 * Absolute paths of the cropped images for slots 1 and 2. An empty string or null means the
	 * slot has no photo, and every check below treats the two alike.
	 */
	private String path1, path2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mingshi_authenticate);
		// initView reads user fields, so user must be loaded before it is called.
		user = EldaLinUtil.getUser(this);
		xingquArr = new ArrayList<String>();
		initView();
		// Restore runs after initView because it writes into the views that initView looks up.
		// Checking a hobby box here fires onCheckedChanged, which rebuilds xingquArr and xingqu.
		if (savedInstanceState != null) {
			imageIndex = savedInstanceState.getInt("imageIndex");
			path1 = savedInstanceState.getString("path1");
			path2 = savedInstanceState.getString("path2");
			String strXinqu = savedInstanceState.getString("xingqu");
			etNickname.setText(savedInstanceState.getString("nickname"));
			txtDate.setText(savedInstanceState.getString("strData"));
			etSchool.setText(savedInstanceState.getString("school"));
			int sex = savedInstanceState.getInt("sex", 0);
			if (sex == 0) {
				rbMan.setChecked(true);
			} else {
				rbWoman.setChecked(true);
			}
			// A Bundle holds "xingqu" only when it was non-empty (see onSaveInstanceState), so
			// null here means no hobbies were saved.
			if (strXinqu != null) {
				String[] strXinqus = strXinqu.split("_");
				showXinquCheckBox(strXinqus);
			}

			if (path1 != null && !path1.equals("")) {
				Bitmap btm = PhotoUtil.loadImage(path1);
				imageView1.setImageBitmap(btm);
				imgDel1.setVisibility(View.VISIBLE);
			}
			if (path2 != null && !path2.equals("")) {
				Bitmap btm = PhotoUtil.loadImage(path2);
				imageView2.setImageBitmap(btm);
				imgDel2.setVisibility(View.VISIBLE);
			}
		}
		// progressDialog is created in initView, so this listener has to be set after that call.
		// Any dismissal, including the ones in the success and failure callbacks, calls
		// cacelRequests.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				cacelRequests();
			}
		});
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("申请名师认证");
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDate.setOnClickListener(this);
		// Date, school, sex and hobbies are prefilled from the stored user. The nickname field is
		// not prefilled.
		txtDate.setText(user.birthday == null ? "" : user.birthday);
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		etNickname = (EditText) findViewById(R.id.etNickname);
		etSchool = (EditText) findViewById(R.id.etSchool);
		etSchool.setText(user.school == null ? "" : user.school);
		rbMan = (RadioButton) findViewById(R.id.rbMan);
		rbWoman = (RadioButton) findViewById(R.id.rbWoman);
		if (user.sex == 0) {
			rbMan.setChecked(true);
		} else {
			rbWoman.setChecked(true);
		}
		txtYinyue = (CheckBox) findViewById(R.id.txtYinyue);
		txtYinyue.setOnCheckedChangeListener(this);
		txtWudao = (CheckBox) findViewById(R.id.txtWudao);
		txtWudao.setOnCheckedChangeListener(this);
		txtHuihua = (CheckBox) findViewById(R.id.txtHuihua);
		txtHuihua.setOnCheckedChangeListener(this);
		txtYundong = (CheckBox) findViewById(R.id.txtYundong);
		txtYundong.setOnCheckedChangeListener(this);
		txtMengqu = (CheckBox) findViewById(R.id.txtMengqu);
		txtMengqu.setOnCheckedChangeListener(this);
		txtChuangyi = (CheckBox) findViewById(R.id.txtChuangyi);
		txtChuangyi.setOnCheckedChangeListener(this);
		// The stored hobbies use the same underscore-joined format that getXingquStr produces, for
		// example "A_B" becomes ["A", "B"].
		if (user.hobbies != null && !user.hobbies.equals("")) {
			String[] strXinqus = user.hobbies.split("_");
			showXinquCheckBox(strXinqus);
		}

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
		// 找到Id
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setOnClickListener(this);
		imgDel1 = (ImageView) findViewById(R.id.imgDel1);
		imgDel1.setOnClickListener(this);
		imgDel2 = (ImageView) findViewById(R.id.imgDel2);
		imgDel2.setOnClickListener(this);
		// One popup serves both photo slots. imageIndex, set before it is shown, decides which
		// slot the result fills.
		bottomPopupWindow = new BottomPopupWindow(this);
		bottomPopupWindow.setButtonText1("拍照");
		bottomPopupWindow.setButtonText2("选择照片");

		wheelPopupWindow = new WheelPopupWindow(this);
		wheelPopupWindow.setLayoutWheel1Visibility(View.VISIBLE);
		wheelPopupWindow.setLayoutWheel2Visibility(View.GONE);
	}

	/**
	 * Each saved label is matched against the checkbox texts, and at most one box is checked per
	 * label. A label with no matching box is ignored. Each newly checked box goes through
	 * onCheckedChanged, so its three-item limit still applies.
	 */
	private void showXinquCheckBox(String[] xinqus) {
		for (String xinqu : xinqus) {
			if (txtYinyue.getText().equals(xinqu)) {
				txtYinyue.setChecked(true);
			} else if (txtWudao.getText().equals(xinqu)) {
				txtWudao.setChecked(true);
			} else if (txtHuihua.getText().equals(xinqu)) {
				txtHuihua.setChecked(true);
			} else if (txtYundong.getText().equals(xinqu)) {
				txtYundong.setChecked(true);
			} else if (txtMengqu.getText().equals(xinqu)) {
				txtMengqu.setChecked(true);
			} else if (txtChuangyi.getText().equals(xinqu)) {
				txtChuangyi.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			sendAuth();
			break;
		case R.id.imgLeftMenu:
			finish();
			break;
		case R.id.txtDate:
			wheelPopupWindow.showDialog(txtTitle, user.birthday, null, null,
					this);
			EldaLinUtil.hideSoftKeyboard(this);

			break;
		case R.id.imageView1:
			// imageIndex has to be set before the popup opens, because onActivityResult relies on
			// it to route the camera or gallery result to slot 1 or slot 2.
			imageIndex = 0;
			bottomPopupWindow.setButton3Visibility(View.GONE);
			bottomPopupWindow.showDialog(txtTitle, this, this, null);
			EldaLinUtil.hideSoftKeyboard(this);

			break;
		case R.id.imgDel1:
			// Clearing a slot resets the placeholder and empties the path, so sendAuth and
			// onSaveInstanceState treat the slot as having no photo.
			imageView1.setImageResource(R.drawable.newzuopin_addimage_button);
			imgDel1.setVisibility(View.GONE);
			path1 = "";
			break;
		case R.id.imageView2:
			imageIndex = 1;
			bottomPopupWindow.setButton3Visibility(View.GONE);
			bottomPopupWindow.showDialog(txtTitle, this, this, null);
			EldaLinUtil.hideSoftKeyboard(this);

			break;
		case R.id.imgDel2:
			imageView2.setImageResource(R.drawable.newzuopin_addimage_button);
			imgDel2.setVisibility(View.GONE);
			path2 = "";
			break;
		case R.id.dialogButton1:
			bottomPopupWindow.dismiss();
			// Each slot uses its own temp file, so taking a photo for one slot does not overwrite
			// the image already picked for the other.
			if (imageIndex == 0) {
				mCurrentPhotoFile = new File(EldaLinConstant.TempFilePath,
						EldaLinConstant.PHOTO_TEMP_FILE_1);
			} else {
				mCurrentPhotoFile = new File(EldaLinConstant.TempFilePath,
						EldaLinConstant.PHOTO_TEMP_FILE_2);
			}
			EldaLinUtil.doCameraFromImage(this, mCurrentPhotoFile);
			break;
		case R.id.dialogButton2:
			bottomPopupWindow.dismiss();
			// The gallery result arrives in onActivityResult as PHOTO_PICKED_WITH_DATA and is
			// copied into the slot's temp file there.
			EldaLinUtil.doPickPhotoFromImage(this, false);
			break;
		case R.id.btnWheelOK:
			wheelPopupWindow.dismiss();
			Calendar calendar = Calendar.getInstance(
					TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based while the wheel's month is one-based, hence the "+ 1".
			// For example, with today in month index 4 (the fifth month), a wheel month of 6 is
			// rejected because 6 > 4 + 1.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if (wheelPopupWindow.getYearCurrentValue() == year) {
				if (wheelPopupWindow.getMonthCurrentValue() > month + 1) {
					Toast.makeText(this, "选择的日期不能大于今天", Toast.LENGTH_LONG)
							.show();
					// break leaves the switch, so the rejected date is not applied and the popup
					// stays dismissed.
					break;
				}
				if (wheelPopupWindow.getMonthCurrentValue() == month + 1) {
					if (wheelPopupWindow.getDayCurrentValue() > day) {
						Toast.makeText(this, "选择的日期不能大于今天",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			}
			currentYear = wheelPopupWindow.getYearCurrentValue();
			currentMonth = wheelPopupWindow.getMonthCurrentValue();
			currentDay = wheelPopupWindow.getDayCurrentValue();
			// Month and day are zero-padded, so year 1990, month 3, day 7 displays as
			// "1990-03-07", which sendAuth sends unchanged as birthday.
			txtDate.setText(new StringBuilder().append(currentYear).append("-")
					.append(String.format("%02d", currentMonth)).append("-")
					.append(String.format("%02d", currentDay)));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (xingquArr.size() >= 3) {
				// Unchecking here calls this listener again with isChecked false. That remove
				// finds nothing, because the label was never added, and the list stays at three.
				buttonView.setChecked(false);
				Toast.makeText(MingShiAuthActivity.this, "最多选择三个兴趣",
						Toast.LENGTH_SHORT).show();
			} else {
				xingquArr.add(buttonView.getText().toString());
			}
		} else {
			xingquArr.remove(buttonView.getText().toString());
		}
		// xingqu is rebuilt after every change, so it always matches xingquArr when sendAuth or
		// onSaveInstanceState reads it.
		getXingquStr();
	}

	/**
	 * Joins the labels with "_" in list order. For example, ["A", "B", "C"] gives "A_B_C", and an
	 * empty list gives "".
	 */
	private void getXingquStr() {
		if (xingquArr.size() == 0) {
			xingqu = "";
		} else {
			int i = 0;
			for (String label : xingquArr) {
				if (i == 0) {
					xingqu = label;
				} else {
					xingqu += "_" + label;
				}
				i++;
			}
		}
	}

	/**
	 * Validation runs in the order name, birthday, school, hobbies, then at least one photo. The
	 * first check that fails shows its toast and nothing is sent.
	 */
	private void sendAuth() {
		String nickname = etNickname.getText().toString().trim();
		int sex;
		if (rbMan.isChecked()) {
			sex = 0;
		} else {
			sex = 1;
		}

		String strData = txtDate.getText().toString();
		String school = etSchool.getText().toString().trim();

		if (nickname.equals("")) {
			Toast.makeText(MingShiAuthActivity.this, "请输入真实姓名",
					Toast.LENGTH_SHORT).show();
		} else if (strData.equals("")) {
			Toast.makeText(MingShiAuthActivity.this, "请选择出生日期",
					Toast.LENGTH_SHORT).show();

		} else if (school.equals("")) {
			// The missing-field message reuses the school field's hint text, so it reads correctly
			// whatever the layout labels that field.
			Toast.makeText(MingShiAuthActivity.this,
					"请输入" + etSchool.getHint().toString(), Toast.LENGTH_SHORT)
					.show();

		} else if (xingquArr.size() <= 0) {
			Toast.makeText(MingShiAuthActivity.this, "请选择兴趣爱好",
					Toast.LENGTH_SHORT).show();

		} else if ((path1 != null && !path1.equals(""))
				|| (path2 != null && !path2.equals(""))) {
			// The request carries the form fields plus one or two image file parts, each with a
			// MIME type of "image/" followed by the type EldaLinUtil reports for the file's path.
			HttpRequestClient httpRequestClient;
			RequestParams params = new RequestParams();
			params.put("user_id", String.valueOf(user.user_id));
			params.put("name", nickname);
			params.put("sex", String.valueOf(sex));
			params.put("birthday", strData);
			params.put("school", school);
			params.put("hobbies", xingqu);
			FileInputStream fis;

			// 1：只有图片1，2：只有图片2，3：两张都有
			int imgNum = 0;

			// imgNum traces as follows. Only path1 gives 1. Only path2 gives 2. Both paths reach 2
			// after the second block and are then raised to 3 below.
			if (path1 != null && !path1.equals("")) {
				File file1 = new File(path1);
				try {
					fis = new FileInputStream(file1);
					String fileType = EldaLinUtil.getFileType(file1
							.getAbsolutePath());
					params.put("image1", fis, file1.getName(), "image/"
							+ fileType);
					// If a slot's file fails to open, the error is shown and nothing is sent.
					imgNum = 1;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
			}
			// This block runs after the first slot's stream has already been opened, so a failure
			// here returns after that earlier open.
			if (path2 != null && !path2.equals("")) {
				File file2 = new File(path2);
				try {
					fis = new FileInputStream(file2);
					String fileType = EldaLinUtil.getFileType(file2
							.getAbsolutePath());
					params.put("image2", fis, file2.getName(), "image/"
							+ fileType);
					imgNum = 2;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}

			}
			// The value 3 follows from both paths being set; both files opened, or it returned above.
			if ((path1 != null && !path1.equals(""))
					&& (path2 != null && !path2.equals(""))) {
				imgNum = 3;
			}
			params.put("img_num", String.valueOf(imgNum));
			httpRequestClient = new HttpRequestClient();
			// The response is handled by LoadCacheResponseLoginouthandler, which wraps the
			// anonymous LoadDatahandler whose callbacks follow.
			httpRequestClient
					.post(HttpRequestConstant.MINGSHI_AUTH, params,
							new LoadCacheResponseLoginouthandler(this,
									new LoadDatahandler() {

										@Override
										public void onStart() {
											super.onStart();
											// Showing the dialog in onStart means that dismissing
											// it, whether by the user or by the callbacks below,
											// goes through the cacelRequests listener.
											progressDialog.show();
										}

										@Override
										public void onSuccess(String data) {
											super.onSuccess(data);
											progressDialog.dismiss();
											Toast.makeText(
													MingShiAuthActivity.this,
													"恭喜您提交成功，请耐心等待审核！",
													Toast.LENGTH_LONG).show();
											// On success the activity closes. A failure only shows
											// the error, and the form stays filled for another
											// try.
											finish();

										}

										@Override
										public void onFailure(String error,
												String message) {
											super.onFailure(error, message);
											progressDialog.dismiss();
											Toast.makeText(
													MingShiAuthActivity.this,
													error + " " + message,
													Toast.LENGTH_SHORT).show();

										}
									}));
			// Registering the client in requestList is what lets cacelRequests reach it.
			requestList.add(httpRequestClient);
		} else {
			Toast.makeText(MingShiAuthActivity.this, "请上传最少一张资质照片",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the slot keeps its previous image and path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// This is the last step of both the camera and gallery flows. mCurrentPhotoFile is not
			// saved in the Bundle, so after recreation it is null and is rebuilt from the restored
			// imageIndex with the same per-slot temp name.
			case EldaLinConstant.CROP_IMAGE_WITH_DATA:
				if (imageIndex == 0) {
					if (mCurrentPhotoFile == null) {
						mCurrentPhotoFile = new File(
								EldaLinConstant.TempFilePath,
								EldaLinConstant.PHOTO_TEMP_FILE_1);
					}
					path1 = mCurrentPhotoFile.getAbsolutePath();
					Bitmap bm = PhotoUtil.loadImage(path1);
					imageView1.setImageBitmap(bm);
					imgDel1.setVisibility(View.VISIBLE);
				} else {
					if (mCurrentPhotoFile == null) {
						mCurrentPhotoFile = new File(
								EldaLinConstant.TempFilePath,
								EldaLinConstant.PHOTO_TEMP_FILE_2);
					}
					path2 = mCurrentPhotoFile.getAbsolutePath();
					Bitmap bm = PhotoUtil.loadImage(path2);
					imageView2.setImageBitmap(bm);
					imgDel2.setVisibility(View.VISIBLE);
				}
				break;
			case EldaLinConstant.PHOTO_PICKED_WITH_DATA:// 从相册选择照片返回
				// A gallery return without an Intent carries no image URI, so nothing is copied
				// and the slot is left unchanged.
				if (data == null) {
					return;
				}
				if (imageIndex == 0) {
					mCurrentPhotoFile = new File(
							EldaLinConstant.TempFilePath,
							EldaLinConstant.PHOTO_TEMP_FILE_1);
				} else {
					mCurrentPhotoFile = new File(
							EldaLinConstant.TempFilePath,
							EldaLinConstant.PHOTO_TEMP_FILE_2);
				}
				// The picked image is copied into the slot's temp file first, so the crop step
				// works on a local file and writes its result where CROP_IMAGE_WITH_DATA expects
				// it. Try-with-resources closes both streams.
				try (InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							mCurrentPhotoFile)) {// 存储图片的路径
					PhotoUtil.copyStream(inputStream, fileOutputStream);

					EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile,
							false);
				} catch (IOException e) {
					// If the copy fails, the crop is never started and the slot stays as it was.
					e.printStackTrace();
				}
				break;
			// The camera has written to mCurrentPhotoFile. The file is cropped next, and the crop
			// result comes back as CROP_IMAGE_WITH_DATA.
			case EldaLinConstant.CAMERA_WITH_DATA:
				if (imageIndex == 0) {
					if (mCurrentPhotoFile == null) {
						mCurrentPhotoFile = new File(
								EldaLinConstant.TempFilePath,
								EldaLinConstant.PHOTO_TEMP_FILE_1);
					}
					EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile,
							true);
				} else {
					if (mCurrentPhotoFile == null) {
						mCurrentPhotoFile = new File(
								EldaLinConstant.TempFilePath,
								EldaLinConstant.PHOTO_TEMP_FILE_2);
					}
					EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile,
							true);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存拍照功能中使用到
		if (path1 != null && !path1.equals("")) {
			// Empty paths and an empty hobby string are left out of the Bundle, so onCreate reads
			// them back as null and skips them.
			outState.putString("path1", path1);
		}
		if (path2 != null && !path2.equals("")) {
			outState.putString("path2", path2);
		}
		if (xingqu != null && !xingqu.equals("")) {
			outState.putString("xingqu", xingqu);
		}
		// imageIndex is saved because camera or gallery apps can cause this activity to be
		// recreated before the result returns, and the result still has to reach the right slot.
		outState.putInt("imageIndex", imageIndex);
		outState.putString("nickname", etNickname.getText().toString().trim());
		outState.putInt("sex", rbMan.isChecked() ? 0 : 1);
		outState.putString("strData", txtDate.getText().toString());
		outState.putString("school", etSchool.getText().toString());

		// The super call comes after the custom keys are written into the same outState Bundle.
		super.onSaveInstanceState(outState);
	}


}
