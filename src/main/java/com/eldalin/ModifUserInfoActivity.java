/*
 * Shows a profile form that either completes the profile during sign-up (flag 1, from the intent)
 * or edits the stored user (flag 0), and posts it to one of two server URLs. onCreate reads flag
 * and the stored user first, because initView and showData branch on both. After that, showData or
 * the saved Bundle fills the views. The pickers, interest checkboxes and head-image results from
 * onActivityResult update fields such as currentProvince, xingquArr and headPath. modifUserInfo
 * reads these fields back into RequestParams, and on success it rebuilds the global UserBean and
 * broadcasts the change.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldalin.bean.CityBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.ModifUserResponseBean;
import com.eldalin.customView.BottomPopupWindow;
import com.eldalin.customView.CustomDialog;
import com.eldalin.customView.WheelPopupWindow;
import com.eldalin.dao.FileDao;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.eldalin.util.PhotoUtil;
import com.google.gson.Gson;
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

public class ModifUserInfoActivity extends BaseActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private ImageView imgHead;
	
	private EditText etNickname;
	private EditText etSign;
	private EditText etSchool;
	private RadioButton rbMan;
	private RadioButton rbWoman;
	private LocationClient mLocClient;
	
	private CheckBox txtYinyue;
	private CheckBox txtWudao;
	private CheckBox txtHuihua;
	private CheckBox txtYundong;
	private CheckBox txtMengqu;
	private CheckBox txtChuangyi;
	
	//注册、完善社交信息判断依据1(注册时完善社交信息),0（修改社交信息）
	private int flag;
	private Button btnModifPhone;
    private CityBean currentCity;
    private ProvinceBean currentProvince;
    private String password;
    /**
     * Absolute path of a head image chosen on this screen, from cropping or the system-head
     * picker; when non-empty in sign-up mode it is uploaded.
     */
    private String headPath;
    private RelativeLayout layoutHeadImage;
    
    
	//0.不修改头像，1修改头像
	private int changeIcon;
	
    /**
     * Destination of the copy of the uploaded head image, named with a fresh GUID under
     * EldaLinConstant.PhotoPath after a successful save.
     */
    private File photoNewFile;
    /**
     * Temp file shared by the camera, gallery and crop steps; it is not saved in the Bundle, so
     * each result handler rebuilds it at the same temp path when null.
     */
    private File mCurrentPhotoFile;
	
	private CustomDialog dialog;
	private String phone;
	
    /**
     * Birthday parts, parsed from a "yyyy-MM-dd" string or taken from the date wheel; the month is
     * 1-based here.
     */
    private int currentYear,currentMonth,currentDay;
    private AsyncImageLoader asyncImageLoader;
    private TextView txtRight;
    private TextView txtDate;
	private TextView txtHeadName;
	private TextView txtPhone;
	private TextView txtTitle;
	private TextView txtCity;
	private ProgressDialog progressDialog;
	
	private BottomPopupWindow bottomPopupWindow;
	private WheelPopupWindow wheelPopupWindow;
	/**
	 * Records which picker (1 = date, 2 = city) the shared wheel popup was opened for, so
	 * btnWheelOK knows which values to read.
	 */
	private int wheelType;
	private ImageView imgLeftMenu;
	/**
	 * Only loaded in edit mode or after recreation; in first-time sign-up it stays null until a
	 * successful submit creates it.
	 */
	private UserBean user;
	/**
	 * Labels of the currently checked interest boxes, in the order they were checked, kept at
	 * three or fewer by onCheckedChanged.
	 */
	private ArrayList<String> xingquArr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modifuserinfo);
		// Defaults to 0, so an intent without the extra opens the screen in edit mode.
		flag = getIntent().getIntExtra("flag", 0);
		if (flag ==1) {
			password = getIntent().getStringExtra("password");
			phone = getIntent().getStringExtra("phone");
		}else {
			// Edit mode needs the stored user before initView, which reads user.teacher, and
			// before showData.
			user = EldaLinUtil.getUser(this);
			asyncImageLoader = new AsyncImageLoader();
		}
		
        xingquArr = new ArrayList<String>();
		
		
		initView();
		
		// Restores state after the system recreated the activity, using the keys written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			user = EldaLinUtil.getUser(this);
			headPath = savedInstanceState.getString("headPath");
			changeIcon = savedInstanceState.getInt("changeIcon");
			String strData;
			String strCity;
			// A stored user with a positive id gets the saved values written into the UserBean,
			// and showData later puts them on screen; otherwise the views are filled directly
			// below.
			if (user.user_id>0) {
				user.icon = savedInstanceState.getString("icon");
				user.hobbies = savedInstanceState.getString("xingqu");
				user.name = savedInstanceState.getString("nickname");
				user.sex = savedInstanceState.getInt("sex");
				user.birthday = savedInstanceState.getString("strData");
				user.school = savedInstanceState.getString("school");
				user.province = (ProvinceBean) savedInstanceState.getSerializable("currentProvince");
				user.city = (CityBean) savedInstanceState.getSerializable("currentCity");
				user.introduction = savedInstanceState.getString("sign");
				user.phone = savedInstanceState.getString("phone");
			}else {
				// 头像
				if (headPath!=null && !headPath.equals("")) {
					imgHead.setImageBitmap(PhotoUtil.loadImage(headPath));
				}

				
				// 昵称
				etNickname.setText(savedInstanceState.getString("nickname"));
				// 性别
				int sex = savedInstanceState.getInt("sex");
				// Sex 0 means male; any other saved value selects female.
				if (sex == 0) {
					rbMan.setChecked(true);
				} else {
					rbWoman.setChecked(true);
				}

				// 出生日期
				strData = savedInstanceState.getString("strData");
				if (strData != null && !strData.equals("")) {
					txtDate.setText(strData);
					// For example, "1990-05-07" splits into 1990, 5 and 7; a string with fewer
					// than three parts leaves the fields unchanged.
					String[] datas = strData.split("-");
					if (datas.length >= 3) {
						currentYear = Integer.parseInt(datas[0]);
						currentMonth = Integer.parseInt(datas[1]);
						currentDay = Integer.parseInt(datas[2]);
					}
				}
				// 签名
				etSign.setText(savedInstanceState.getString("sign") == null ? ""
						: savedInstanceState.getString("sign"));

				// 地址
				currentProvince = (ProvinceBean) savedInstanceState
						.getSerializable("currentProvince");
				currentCity = (CityBean) savedInstanceState
						.getSerializable("currentCity");
				
				if (currentProvince != null && currentCity != null) {
					strCity = currentProvince.name + " - " + currentCity.city;
					txtCity.setText(strCity);
				}
				
				// 学校
				etSchool.setText(savedInstanceState.getString("school") == null ? ""
						: savedInstanceState.getString("school"));

				// 兴趣
				String strXingqu = savedInstanceState.getString("xingqu");
				if (strXingqu != null && !strXingqu.equals("")) {
					String[] xingqus = strXingqu.split("_");
					// Checking the boxes fires onCheckedChanged, which is what refills xingquArr
					// from the saved string.
					setXingqu(xingqus);
				}

				// 手机
				 phone  = savedInstanceState.getString("phone");
			}
		}
		showData(flag);
		
		// Uses the application's shared LocationClient; the listener replaces the application's
		// lister and stops the client after the first callback.
		mLocClient =((EldaLinApplication)getApplication()).mLocationClient;
		EldaLinApplication.LocLister lister = new EldaLinApplication.LocLister() {
			
			@Override
			public void onReceive(double latitude, double longitude, String AddrStr) {
				mLocClient.stop();
			}
		};
		((EldaLinApplication)getApplication()).lister = lister;
		// Network-first positioning without GPS, full address and bd09ll coordinates.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		txtRight = (TextView) findViewById(R.id.txtRight);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setOnClickListener(this);
		
		txtHeadName = (TextView) findViewById(R.id.txtHeadName);
		
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDate.setOnClickListener(this);
		
		txtCity = (TextView) findViewById(R.id.txtCity);
		txtCity.setOnClickListener(this);
		
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgHead.setOnClickListener(this);
		
		etNickname = (EditText) findViewById(R.id.etNickname);
		etSign = (EditText) findViewById(R.id.etSign);
		etSchool = (EditText) findViewById(R.id.etSchool);
		rbMan = (RadioButton) findViewById(R.id.rbMan);
		rbWoman = (RadioButton) findViewById(R.id.rbWoman);
		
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
		
		btnModifPhone = (Button) findViewById(R.id.btnModifPhone);
		// Only edit mode offers phone change; teachers (user.teacher == 1) also get a read-only
		// name field.
		if (flag == 0) {
			btnModifPhone.setVisibility(View.VISIBLE);
			btnModifPhone.setOnClickListener(this);
			
			if (user.teacher == 1) {//老师的姓名不能修改。
				etNickname.setEnabled(false);
			}else {
				etNickname.setEnabled(true);
			}
		}else {
			btnModifPhone.setVisibility(View.GONE);
		}
		
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setMessage(getString(R.string.requestHosting));
		 // Dismissing the progress dialog, by the user or by the request callbacks, calls the base
		 // class's cacelRequests.
		 progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				cacelRequests();
			}
		});
		 
		 layoutHeadImage = (RelativeLayout) findViewById(R.id.layoutHeadImage);
		 layoutHeadImage.setOnClickListener(this);
		 
		bottomPopupWindow = new BottomPopupWindow(this);
		bottomPopupWindow.setButtonText1("拍照");
		bottomPopupWindow.setButtonText2("选择照片");
		bottomPopupWindow.setButtonText3("系统头像");
		
		wheelPopupWindow = new WheelPopupWindow(this);
		
		 if (flag == 0) {
			 txtTitle.setText("修改资料");
			 txtRight.setText("保存");
			 txtHeadName.setText("修改头像");
		} else {
			txtTitle.setText("完善资料");
			txtRight.setText("提交");
			txtHeadName.setText("设置头像");
		}
	}

	/**
	 * In sign-up mode only the phone from the intent is shown; in edit mode every field is filled
	 * from the UserBean.
	 */
	private void showData(int flag) {
		//注册时只显示手机号
		if (flag == 1) {
			txtPhone.setText(phone);
		}else {
			if(user.icon!=null && !user.icon.equals("")){
				int headSize = EldaLinUtil.dip2px(this, 90f);
				// A bitmap returned right away is set directly; otherwise the callback sets it on
				// the ImageView when loading finishes.
				Bitmap map = asyncImageLoader.loadDrawable(this, imgHead,
						user.icon, FileType.headPhoto, headSize, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String url, ImageView imageView) {
								if (imageBitmap != null) {
									imageView.setImageBitmap(imageBitmap);
								}
							}
						});
				if(map!=null){
					imgHead.setImageBitmap(map);
				}
			}
			//昵称
			etNickname.setText(user.name);
			int sex = user.sex;
			//性别
			if (sex == 0) {
				rbMan.setChecked(true);
			}else {
				rbWoman.setChecked(true);
			}
			if(user.birthday!=null && !user.birthday.equals("")) {
				txtDate.setText(user.birthday);
				String[] datas = user.birthday.split("-");
				if (datas.length>=3) {
					currentYear = Integer.parseInt(datas[0]);
					currentMonth = Integer.parseInt(datas[1]);
					currentDay = Integer.parseInt(datas[2]);
				}
			}
			//个性签名
			etSign.setText(user.introduction);
			//地址
			if (user.city_id>0) {
				user.province = new ProvinceDao().getProvinceForCityId(this, user.city_id);
			}
			currentProvince = user.province;
			currentCity = user.city;
			// The city label format is "province - city", the same format used after a wheel pick.
			txtCity.setText(currentProvince.name+" - "+currentCity.city);
			
			//学校
			etSchool.setText(user.school);
			
			//兴趣
			if(user.hobbies!=null && !user.hobbies.equals("")){
				// Hobbies are stored joined by "_", as produced by getXingquStr.
				String[] xingqus = user.hobbies.split("_");
				setXingqu(xingqus);
			}
			
			//电话
			txtPhone.setText(user.phone);
		}

	}

	@Override
	public void onClick(View v) {
		// Handles this screen's views, the wheel popup's OK button, and button1/button2 of the
		// completion dialog shown after sign-up.
		switch (v.getId()) {
		case R.id.btnModifPhone:
			Intent intent = new Intent(this,ModifPhoneActivity.class);
			intent.putExtra("phone", txtPhone.getText().toString());
			// Request code 1 is matched in onActivityResult to show the new phone number.
			startActivityForResult(intent, 1);
			break;
		case R.id.imgHead:
			setHeadDialogView();
			break;
		case R.id.txtDate:
			wheelType = 1;
			wheelPopupWindow.setLayoutWheel2Visibility(View.GONE);
			wheelPopupWindow.setLayoutWheel1Visibility(View.VISIBLE);
			// Passes the current date text so the wheel can start on it; the province and city
			// arguments stay null for the date picker.
			wheelPopupWindow.showDialog(txtTitle, txtDate.getText().toString(), null, null, this);
			
			EldaLinUtil.hideSoftKeyboard(this);
			break;
		case R.id.txtCity:
			wheelType = 2;
			wheelPopupWindow.setLayoutWheel1Visibility(View.GONE);
			wheelPopupWindow.setLayoutWheel2Visibility(View.VISIBLE);
			// The city picker starts on the current province and city, and the date text is null.
			wheelPopupWindow.showDialog(txtTitle, null, currentProvince, currentCity, this);
			
			EldaLinUtil.hideSoftKeyboard(this);
			break;
			
		case R.id.imgLeftMenu:
			finish();
			break;
		case R.id.txtRight:
			modifUserInfo();
			break;
			
		case R.id.layoutHeadImage:
			setHeadDialogView();
			break;
		case R.id.button1://返回
			if(dialog!=null)
				dialog.dismiss();
			// Return from the completion dialog ends the screen with RESULT_OK and no extras.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.button2://申请名师认证
			if(dialog!=null)
				dialog.dismiss();
			Intent intent2 = new Intent();
			// The extra key is read by whatever started this screen for a result; the spelling
			// must match there.
			intent2.putExtra("falg", 1);
			setResult(RESULT_OK,intent2);
			finish();
			break;
		case R.id.btnWheelOK:
			wheelPopupWindow.dismiss();
			// Calendar.MONTH is 0-based, so it is compared as currmonth + 1 against the 1-based
			// wheel month. For example, on 10 March the wheel date 11 March (month 3, 3 == 2 + 1,
			// day 11 > 10) is rejected, and 9 March passes.
			if (wheelType==1) {
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"),
						Locale.CHINA);
				int curryear = c.get(Calendar.YEAR);
				int currmonth = c.get(Calendar.MONTH);
				int currday = c.get(Calendar.DATE);
				if (wheelPopupWindow.getYearCurrentValue() == curryear) {
					if (wheelPopupWindow.getMonthCurrentValue() > currmonth + 1) {
						Toast.makeText(this, "选择的日期不能大于今天", Toast.LENGTH_LONG).show();
						return;
					} else if (wheelPopupWindow.getMonthCurrentValue() == currmonth + 1
							&& wheelPopupWindow.getDayCurrentValue() > currday) {
						
						Toast.makeText(this, "选择的日期不能大于今天", Toast.LENGTH_LONG).show();
						return;
					}
				}
				currentYear = wheelPopupWindow.getYearCurrentValue();
				currentMonth = wheelPopupWindow.getMonthCurrentValue();
				currentDay = wheelPopupWindow.getDayCurrentValue();

				// Zero-pads month and day; for example, 2001, 3 and 9 become "2001-03-09", which
				// the split-on-"-" parsing reads back.
				txtDate.setText(currentYear+"-"+String.format("%02d", currentMonth)+"-"+String.format("%02d", currentDay));
				
			}else if (wheelType == 2) {
				currentProvince = wheelPopupWindow.getProvinceCurrent();
				// The city comes from the chosen province's city array at the wheel's selected
				// index.
				currentCity = currentProvince.city[wheelPopupWindow.getCityCurrentItem()];
				txtCity.setText(currentProvince.name+" - "+currentCity.city);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改用户信息
	 */
	private void modifUserInfo() {

		String nickname = etNickname.getText().toString().trim();
		int sex;
		if (rbMan.isChecked()){
			sex = 0;
		}else {
			sex = 1;
		}
		
		String xingqu = getXingquStr();
		String introduction = etSign.getText().toString();
		String school = etSchool.getText().toString();
		// Checks run in order: nickname, then city, then at least one interest. Only the first
		// failure is shown, and nothing is sent.
		if (nickname.equals("")) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		} else if (currentCity == null) {
			Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
		}else if (xingquArr.size()<=0) {
			Toast.makeText(this, "请选择兴趣", Toast.LENGTH_SHORT).show();
		} else {
				RequestParams params = new RequestParams();
				params.put("phone", txtPhone.getText().toString());
				// In edit mode password is never assigned, so a null value is passed to put.
				params.put("password", password);
				params.put("name", nickname);
				params.put("sex", String.valueOf(sex));
				params.put("hobbies", xingqu);
				params.put("city_id", String.valueOf(currentCity.city_id));

				// In edit mode the server gets user_id and change_icon. If the icon changed, the
				// chosen file is attached; otherwise the existing icon value is sent back.
				if (flag == 0) {
					params.put("change_icon", ""+changeIcon);
					params.put("user_id", user.user_id+"");// 用户ID
					// If changeIcon is 1 but headPath is empty, no icon part is added.
					if (changeIcon == 1) {
						if (headPath != null && !headPath.equals("")) {
							File photoOldFile = new File(headPath);
							FileInputStream fis;
							try {
								fis = new FileInputStream(photoOldFile);
								String fileType = EldaLinUtil
										.getFileType(photoOldFile.getAbsolutePath());
								// The MIME type is built from the extension helper, for example
								// "image/" + "jpg". The open stream goes to RequestParams to be
								// read during upload.
								params.put("icon", fis, photoOldFile.getName(), "image/" + fileType);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
								return;
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
								return;
							}
						}
					}else {
						params.put("icon", user.icon);
					}
				} else {
					// In sign-up mode change_icon is set by whether a head image was chosen, not
					// by the changeIcon field.
					if (headPath != null && !headPath.equals("")) {
						changeIcon = 1;
						File photoOldFile = new File(headPath);
						FileInputStream fis;
						try {
							fis = new FileInputStream(photoOldFile);

							String fileType = EldaLinUtil
									.getFileType(photoOldFile.getAbsolutePath());
							params.put("icon", fis, photoOldFile.getName(), "image/" + fileType);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
							return;
						} catch (Exception e) {
							Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}
					}else {
						changeIcon = 0;
					}
					params.put("change_icon",""+changeIcon);
				}

				// Empty optional fields are left out of the request instead of being sent as empty
				// strings.
				if (!introduction.equals("")) {
					params.put("introduction", introduction);
				}
				if (!school.equals("")) {
					params.put("school", school);
				}
				if (!txtDate.getText().toString().equals("")) {
					params.put("birthday",txtDate.getText().toString());
				}

				String url;
				// Sign-up posts to REGISTER and edit mode to MODIF_USERINFO; the parameters differ
				// only as set above.
				if (flag == 1) {
					url = HttpRequestConstant.REGISTER;
				} else {
					url = HttpRequestConstant.MODIF_USERINFO;
				}

				HttpRequestClient requestClient = new HttpRequestClient();
				// sex is assigned in two branches, so it is not effectively final; this copy lets
				// the anonymous handler capture it.
				final int sexValue = sex;
				requestClient.post(url, params,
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
										
										Gson g = new Gson();
										final ModifUserResponseBean response = g.fromJson(
												data,
												ModifUserResponseBean.class);
										// Without a result object the stored user is left as it
										// was, but the broadcast and the dialog or finish below
										// still run.
										if (response.result != null) {
											UserBean newUser = response.result;
											if (user==null) {
												user = new UserBean();
											}
											
											//用提交的数据重新设置用户对象，icon和age取返回的值
											user.phone = txtPhone.getText().toString();
											user.name = nickname;
											user.sex = sexValue;
											user.province = currentProvince;
											user.city = currentCity;
											user.birthday = txtDate.getText().toString();
											user.introduction = etSign.getText().toString();
											user.school = etSchool.getText().toString();
											user.hobbies = xingqu;
											user.icon = newUser.icon; 
											user.age = newUser.age;
											
											//更换全局变量的值（UserBean）
											if (flag == 0) {
												// In edit mode the id comes from the stored user.
												// The server's icon is used only when a new image
												// was uploaded; otherwise the stored icon is kept.
												user.user_id = EldaLinUtil.getUser(ModifUserInfoActivity.this).user_id;
												if (changeIcon == 0) {
													user.icon = EldaLinUtil.getUser(ModifUserInfoActivity.this).icon;
												}else {
													if (headPath != null && !headPath.equals("")) {
														photoNewFile = new File(
																EldaLinConstant.PhotoPath
																+ EldaLinUtil.getNewGuid()
																+ ".jpg");

														try {
															// Copies the uploaded image under a new GUID name
															// and registers that local path against the server's
															// icon value with FileDao. A failure here is only
															// logged, and the save still counts as done.
															EldaLinUtil.copyfile(new File(headPath), photoNewFile,true);
															
															FileDao dao = new FileDao();
															dao.addFile(ModifUserInfoActivity.this, user.icon, photoNewFile.getAbsolutePath(), FileType.headPhoto);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
											} else {
												// In sign-up mode the id comes from the server
												// response, and isSaveInfo is set on the new user.
												user.user_id = newUser.user_id;
												user.isSaveInfo = true; 
												
												if (headPath != null && !headPath.equals("")) {
													photoNewFile = new File(
														EldaLinConstant.PhotoPath
														+ EldaLinUtil.getNewGuid()
														+ ".jpg");
													
													try {
														EldaLinUtil.copyfile(new File(headPath), photoNewFile,true);
														
														FileDao dao = new FileDao();
														dao.addFile(ModifUserInfoActivity.this, user.icon, photoNewFile.getAbsolutePath(), FileType.headPhoto);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}

											// 存储全局UserBean对象
											EldaLinUtil.setUser(ModifUserInfoActivity.this, user);
										}
										// After sign-up a dialog is shown with this activity
										// passed in, and the button1/button2 cases in onClick
										// finish the screen. An edit finishes here right away with
										// RESULT_OK.
										if (flag == 1) {
											
											// 发出更新用户广播
											sendBroadcast(new Intent(
													EldaLinConstant.ACTION_NAME_LOGIN));
											dialog = new CustomDialog(ModifUserInfoActivity.this);
											dialog.setEditTextVisibility(View.GONE);
											dialog.setContentVisibility(View.VISIBLE);
											dialog.setTextContent("恭喜您，资料完善成功");
											dialog.setButtonName1("返回");
											dialog.setButtonName2("申请名师认证");
											dialog.show(ModifUserInfoActivity.this, ModifUserInfoActivity.this);
										} else {
											// 发出更新用户广播
											sendBroadcast(new Intent(
													EldaLinConstant.ACTION_NAME_MODIF_USER));

											Toast.makeText(ModifUserInfoActivity.this,
													"修改成功！", Toast.LENGTH_SHORT).show();

											setResult(RESULT_OK);
											finish();
										}
									}

									@Override
									public void onFailure(String error, String message) {
										// Shows the server's message and closes the progress
										// dialog; the form keeps its values so the user can retry.
										super.onFailure(error, message);
										Toast.makeText(ModifUserInfoActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
										progressDialog.dismiss();
									}
								}));
				// Registers the client with the base activity's request list so pending requests
				// can be cancelled.
				this.requestList.add(requestClient);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// A fourth check is reverted right away. That setChecked(false) fires this method again
		// with isChecked false, and the remove finds no such label, so the list stays at three.
		if (isChecked) {
			if (xingquArr.size()>=3) {
				buttonView.setChecked(false);
				Toast.makeText(this, "最多选择三个兴趣", Toast.LENGTH_SHORT).show();
			}else {
				xingquArr.add(buttonView.getText().toString());
			}
		}else {
			xingquArr.remove(buttonView.getText().toString());
		}
	}

	/**
	 * Joins the labels with "_" in check order; for example, ["A", "B"] becomes "A_B", and an
	 * empty list gives "".
	 */
	private String getXingquStr() {
		String result = "";
		if (xingquArr.size() == 0) {
			result = "";
		} else {
			int index = 0;
			for (String label : xingquArr) {
				if (index==0) {
					result =label;
				}else {
					result = result+"_"+label;
				}
				index++;
			}
		}

		return result;
	}
	
	/**
	 * Matches each saved label against the checkbox texts. Unknown labels are ignored, and a label
	 * that is already checked fires no listener, so it is not added twice.
	 */
	private void setXingqu(String[] xingqus){
		
		for(String str:xingqus){
			if (str.equals(txtYinyue.getText().toString())) {
				txtYinyue.setChecked(true);
			}else if (str.equals(txtWudao.getText().toString())) {
				txtWudao.setChecked(true);
			}else if (str.equals(txtHuihua.getText().toString())) {
				txtHuihua.setChecked(true);
			}else if (str.equals(txtYundong.getText().toString())) {
				txtYundong.setChecked(true);
			}else if (str.equals(txtMengqu.getText().toString())) {
				txtMengqu.setChecked(true);
			}else if (str.equals(txtChuangyi.getText().toString())) {
				txtChuangyi.setChecked(true);
			}
		}  
	}
	
	/**
	 * 设置头像对话框
	 */
	private void setHeadDialogView() {
		// The three buttons start the camera, open the gallery, or open SelectSystemHeadActivity
		// with request code 10.
		bottomPopupWindow.setButton3Visibility(View.VISIBLE);
		bottomPopupWindow.showDialog(txtTitle, new View.OnClickListener() {//拍照
					@Override
					public void onClick(View v) {
						// Camera output goes to the shared temp file, which the CAMERA_WITH_DATA
						// and crop results later read.
						mCurrentPhotoFile = new File(
								EldaLinConstant.TempFilePath,
								EldaLinConstant.PHOTO_TEMP_FILE_1);
						EldaLinUtil.doCameraFromImage(ModifUserInfoActivity.this,
								mCurrentPhotoFile);

						bottomPopupWindow.dismiss();
					}
				}, new View.OnClickListener() {//选择照片
					@Override
					public void onClick(View v) {
						EldaLinUtil.doPickPhotoFromImage(ModifUserInfoActivity.this, true);
						bottomPopupWindow.dismiss();
					}
				}, new View.OnClickListener() {//系统头像
					@Override
					public void onClick(View v) {
						bottomPopupWindow.dismiss();
						Intent intent = new Intent(ModifUserInfoActivity.this,SelectSystemHeadActivity.class);
						startActivityForResult(intent, 10);
					}
				});
				
		EldaLinUtil.hideSoftKeyboard(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The cropped image sits in the temp file, which becomes headPath and is marked for
		// upload.
		case EldaLinConstant.CROP_IMAGE_WITH_DATA:
			if (resultCode == RESULT_OK) {
				if (mCurrentPhotoFile==null) {
					mCurrentPhotoFile = new File(EldaLinConstant.TempFilePath, EldaLinConstant.PHOTO_TEMP_FILE_1);
				}

				changeIcon = 1;
				headPath = mCurrentPhotoFile.getAbsolutePath();
				Bitmap bm = PhotoUtil.loadImage(mCurrentPhotoFile.getAbsolutePath());
				imgHead.setImageBitmap(bm);
			}
			break;
		// Copies the picked content into the temp file, then starts cropping it. The streams are
		// closed even if the copy throws.
		case EldaLinConstant.PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					if (mCurrentPhotoFile==null) {
						mCurrentPhotoFile = new File(EldaLinConstant.TempFilePath, EldaLinConstant.PHOTO_TEMP_FILE_1);
					}
					try (InputStream inputStream = getContentResolver().openInputStream(
								data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								mCurrentPhotoFile)) {
						PhotoUtil.copyStream(inputStream, fileOutputStream);
						EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;

		// The camera has written the temp file, which is now sent to cropping; the crop result
		// arrives as CROP_IMAGE_WITH_DATA.
		case EldaLinConstant.CAMERA_WITH_DATA:
			if (resultCode ==  RESULT_OK) {
				if (mCurrentPhotoFile==null) {
					mCurrentPhotoFile = new File(EldaLinConstant.TempFilePath, EldaLinConstant.PHOTO_TEMP_FILE_1);
				}
				EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile,
						true);
			}
			break;
			
		case 1:
			if (resultCode == RESULT_OK) {
				// Result from ModifPhoneActivity; the shown phone is what modifUserInfo sends.
				String newPhone = data.getStringExtra("newPhone");
				txtPhone.setText(newPhone);
			}
			break;
			
		case 10://系统头像
			if (resultCode == RESULT_OK) {
				if (data != null) {
					changeIcon = 1;
					// The system head picker returns a file path in the "path" extra, which is
					// treated like a cropped photo.
					headPath = data.getStringExtra("path");
					mCurrentPhotoFile = new File(headPath);
					Bitmap bm = PhotoUtil.loadImage(headPath);
					imgHead.setImageBitmap(bm);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the keys read back in onCreate. headPath and xingqu are written only when
		// non-empty, so a missing key restores as null.
		if (headPath!=null && !headPath.equals("")) {
		   outState.putString("headPath", headPath);
		}
		outState.putInt("changeIcon", changeIcon);
		if (user!=null) {
			outState.putString("icon", user.icon==null?"":user.icon);
		}
		String xingqu = getXingquStr();
		if (xingqu!=null && !xingqu.equals("")) {
			outState.putString("xingqu", xingqu);
		}
		outState.putString("nickname", etNickname.getText().toString().trim());
		// Stores the sex with the same 0 (male) / 1 (female) code used for the request.
		outState.putInt("sex", rbMan.isChecked()?0:1);
		outState.putString("strData", txtDate.getText().toString());
		outState.putString("school", etSchool.getText().toString());
		outState.putSerializable("currentProvince", currentProvince);
		outState.putSerializable("currentCity", currentCity);
		outState.putString("sign", etSign.getText().toString());
		outState.putString("phone", txtPhone.getText().toString());
		super.onSaveInstanceState(outState);
	}
}
