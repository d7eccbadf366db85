/*
 * Drives the screen for composing and posting a new work: a photo with either text or a voice
 * clip, or a video with text, plus up to two labels, an optional address and one share target.
 * Media choices start in onClick and come back through onActivityResult, which fill photoPath,
 * videoPath, videoPhotoPath and voicePath. Those paths, selectLabelArr and labelStr are the shared
 * state that sendZuopin reads to build one multipart request. On success a background thread
 * copies the local files into permanent folders and records them with FileDao, then messages
 * handler, which sets the result and finishes. onSaveInstanceState and the restore branch of
 * onCreate carry the draft across recreation.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldalin.bean.LabelBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.bean.response.GetLabelResponseBean;
import com.eldalin.bean.response.SendZuoPinResponseBean;
import com.eldalin.customView.BiaoQingPopupWindow;
import com.eldalin.customView.BottomPopupWindow;
import com.eldalin.customView.RecordButton;
import com.eldalin.dao.FileDao;
import com.eldalin.ibusiness.OnBiaoQingItemClickCallBack;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.BiaoQingUtil;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.eldalin.util.PhotoUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves as click listener for its own buttons and for the bottom popup's dialogButton1 and
 * dialogButton2. It is also the checked-change listener for the share checkboxes and for every
 * inflated label checkbox; label boxes reach the default branch of onCheckedChanged.
 */
public class NewZuoPinActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private ImageView imgAddr;
	private ImageView imgYuyin;
	private ImageView imgVoiceDel;
	private ImageView imgBiaoqing;
	private CheckBox imgSina;
	private CheckBox imgTx;
	private CheckBox imgWechat;
	private CheckBox imgWxcircle;
	private TextView txtAddr;
	private TextView txtAddLabel1;
	private TextView txtAddLabel2;
	private EditText etContent;
	private ImageView imgDelAddr;
	private ImageView imageViewPhoto;
	private ImageView imageViewVideo;
	private Button btnDelPhoto;
	private Button btnDelVideo;
	private Button btnSend;
	private Button btnVoice;
	private RecordButton btnSpeak;
	private LinearLayout layoutVoice;
	private LinearLayout layoutSpeak;
	private LinearLayout layoutHuodongLabel;
	private RelativeLayout layoutImagePhoto;
	private RelativeLayout layoutImageVideo;
	private RelativeLayout layoutAddLabel;
	private LinearLayout layoutLabel;
	private LinearLayout layoutRecommend01;
	private LinearLayout layoutRecommend02;
	private RadioGroup rgResourceType;
	private RadioButton rbImage;
	private RadioButton rbVideo;

	/**
	 * Fixed temp-file targets for the camera, crop and recorder flows. Neither is saved in
	 * onSaveInstanceState, so onActivityResult rebuilds them from the same temp path when they are
	 * null.
	 */
	private File mCurrentPhotoFile;
	private File mCurrentVideoFile;
	/**
	 * Local paths of the chosen media; null or empty means nothing is chosen, and every reader
	 * checks both. videoPhotoPath is the JPEG cover made from the video's thumbnail, which is
	 * uploaded as the image of a video post.
	 */
	private String photoPath;
	private String videoPath;
	private String videoPhotoPath;
	private String voicePath;
	private LocationClient mLocClient;

	/**
	 * Length of the recorded clip in milliseconds, as reported by RecordButton; it is shown and
	 * sent in whole seconds.
	 */
	private long voiceTime;
	/**
	 * True while the voice panel replaces the text field; only imgYuyin toggles it, and
	 * imgVoiceDel resets it.
	 */
	private boolean isYuyin = false;
	private int maxTime = 60000;

	private UserBean user;

	private MediaPlayer player;

	/**
	 * Names of the checked label checkboxes in check order, capped at two by onCheckedChanged;
	 * labelStr is this list joined with "、". labelArr1 fills the recommended rows and labelArr2
	 * the event label area. labelStrs is a restored labelStr split apart, used only to re-check
	 * boxes.
	 */
	private ArrayList<String> selectLabelArr;
	private ArrayList<LabelBean> labelArr1;
	private ArrayList<LabelBean> labelArr2;
	private String[] labelStrs;

	private String labelStr;

	/**
	 * Label passed in the starting Intent. When present it becomes labelStr, and the label picker
	 * gets no click listener.
	 */
	private String huodongLabel;

	private BiaoQingPopupWindow biaoQingPopupWindow;
	private BottomPopupWindow bottomPopupWindow;

	private ProgressDialog progressDialog;

	/**
	 * Filled in when the post succeeds and handed back to the caller as result extras. shareStr
	 * holds the EldaLinConstant.SHARE_ARR entry for the one checked share box, or is empty.
	 */
	private String shareContent;
	private String shareStr;
	private String imageUrl;
	private String videoUrl;

	/**
	 * Permanent copies of the uploaded files, written on the background thread after a successful
	 * send.
	 */
	private File photoNewFile;
	private File voiceNewFile;
	private File videoNewFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_newzuopin);
		user = EldaLinUtil.getUser(this);

		selectLabelArr = new ArrayList<String>();
		labelArr1 = new ArrayList<LabelBean>();
		labelArr2 = new ArrayList<LabelBean>();

		// Read before initView, which uses it to decide how the label header is shown.
		huodongLabel = getIntent().getStringExtra("huodongLabel");

		player = new MediaPlayer();
		initView();
		// After recreation the draft is rebuilt from the bundle, including both label lists, so
		// the label request is skipped. On a fresh start the labels come from the network.
		if (savedInstanceState != null) {
			String addrStr;
			String content;
			voicePath = savedInstanceState.getString("voicePath");
			photoPath = savedInstanceState.getString("photoPath");
			videoPath = savedInstanceState.getString("videoPath");
			if (photoPath != null && !photoPath.equals("")) {
				Bitmap bm = PhotoUtil.loadImage(photoPath);
				imageViewPhoto.setImageBitmap(bm);
				btnDelPhoto.setVisibility(View.VISIBLE);
			}
			if (voicePath != null && !voicePath.equals("")) {
				layoutVoice.setVisibility(View.VISIBLE);
				etContent.setVisibility(View.GONE);
				imgYuyin.setImageResource(R.drawable.icon_newzuopin_keyboard);
			} else {
				layoutVoice.setVisibility(View.GONE);
				etContent.setVisibility(View.VISIBLE);
				imgYuyin.setImageResource(R.drawable.icon_newzuopin_send_voice);
			}
			// The cover path is not saved, so it is regenerated from the video: the thumbnail is
			// compressed to JPEG at quality 80 and written to the fixed temp cover file.
			if (videoPath != null && !videoPath.equals("")) {
				Bitmap bm = EldaLinUtil.getVideoThumbnail(videoPath);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
				videoPhotoPath = PhotoUtil.getFileToBitmap(bm,
						EldaLinConstant.TempFilePath,
						EldaLinConstant.VIDEO_PHOTO_TEMP_FILE, os);
				imageViewVideo.setImageBitmap(bm);
				btnDelVideo.setVisibility(View.VISIBLE);
			}
			content = savedInstanceState.getString("content");
			BiaoQingUtil.changeString2biaoqing(this, content, etContent);
			labelArr1 = (ArrayList<LabelBean>) savedInstanceState
					.getSerializable("labelArr1");
			labelArr2 = (ArrayList<LabelBean>) savedInstanceState
					.getSerializable("labelArr2");
			labelStr = savedInstanceState.getString("labelStr");
			if (labelStr != null && !labelStr.equals("")) {
				// "A、B" becomes ["A","B"]. showLabelCheckBox then checks each box whose name
				// matches. The listener is attached before that, so those checks rebuild
				// selectLabelArr and labelStr.
				labelStrs = labelStr.split("、");
			}
			addrStr = savedInstanceState.getString("addrStr");
			if (addrStr != null && !addrStr.equals("")) {
				txtAddr.setText(addrStr);
				imgDelAddr.setVisibility(View.VISIBLE);
			}
			showLabelCheckBox();
		} else {
			getNetLabels();
		}

		// Image mode shows the voice toggle and brings back either the voice clip or the text
		// field, depending on voicePath. Video mode forces the text field visible, because a video
		// post always needs text, and hides the voice controls.
		rgResourceType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (checkedId == R.id.rbImage) {
							imgYuyin.setVisibility(View.VISIBLE);
							if (voicePath != null && !voicePath.equals("")) {
								layoutVoice.setVisibility(View.VISIBLE);
								etContent.setVisibility(View.GONE);
								imgYuyin.setImageResource(R.drawable.icon_newzuopin_keyboard);
							} else {
								layoutVoice.setVisibility(View.GONE);
								etContent.setVisibility(View.VISIBLE);
								imgYuyin.setImageResource(R.drawable.icon_newzuopin_send_voice);
							}
							layoutImagePhoto.setVisibility(View.VISIBLE);
							layoutImageVideo.setVisibility(View.GONE);
						} else if (checkedId == R.id.rbVideo) {
							if (etContent.getVisibility() != View.VISIBLE) {
								etContent.setVisibility(View.VISIBLE);
							}
							layoutVoice.setVisibility(View.GONE);
							layoutImagePhoto.setVisibility(View.GONE);
							layoutImageVideo.setVisibility(View.VISIBLE);
							imgYuyin.setVisibility(View.INVISIBLE);
						}
					}
				});

		// Registers the listener on the application object. Each onReceive shows the address,
		// shows the delete button only for a non-empty address, and stops the client, so one
		// request yields one fix.
		mLocClient = ((EldaLinApplication) getApplication()).mLocationClient;
		EldaLinApplication.LocLister lister = new EldaLinApplication.LocLister() {
			@Override
			public void onReceive(double latitude, double longitude,
					String addrStr) {
				if (addrStr != null && !addrStr.equals("")) {
					imgDelAddr.setVisibility(View.VISIBLE);
				} else {
					imgDelAddr.setVisibility(View.GONE);
				}
				txtAddr.setText(addrStr);
				mLocClient.stop();
			}
		};
		((EldaLinApplication) getApplication()).lister = lister;
		// Network-first positioning with GPS off, full address text and bd09ll coordinates. The
		// options are set once here; getLocation only starts the client and requests a fix.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);

		// A null path leaves the previous state. A 12500 ms clip shows as 12'' because integer
		// division drops the fraction.
		btnSpeak.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, long millisecond) {
				if (audioPath != null) {
					voicePath = audioPath;
					voiceTime = millisecond;
					layoutSpeak.setVisibility(View.GONE);
					layoutVoice.setVisibility(View.VISIBLE);
					btnVoice.setText(String.valueOf(voiceTime / 1000) + "''");
				}
			}
		});
	}

	/**
	 * Binds every view and listener. With huodongLabel, the first header slot shows that label on
	 * a transparent background, the second slot is hidden and layoutAddLabel gets no listener, so
	 * the picker cannot open. Otherwise both slots show the add-label drawable.
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("发布");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		rgResourceType = (RadioGroup) findViewById(R.id.rgResourceType);
		rbImage = (RadioButton) findViewById(R.id.rbImage);
		rbVideo = (RadioButton) findViewById(R.id.rbVideo);
		txtAddr = (TextView) findViewById(R.id.txtAddr);
		etContent = (EditText) findViewById(R.id.etContent);
		imgDelAddr = (ImageView) findViewById(R.id.imgDelAddr);
		imgDelAddr.setOnClickListener(this);
		imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		imageViewPhoto.setOnClickListener(this);
		imageViewVideo = (ImageView) findViewById(R.id.imageViewVideo);
		imageViewVideo.setOnClickListener(this);
		imgBiaoqing = (ImageView) findViewById(R.id.imgBiaoqing);
		imgBiaoqing.setOnClickListener(this);
		imgAddr = (ImageView) findViewById(R.id.imgAddr);
		imgAddr.setOnClickListener(this);
		imgYuyin = (ImageView) findViewById(R.id.imgYuyin);
		imgYuyin.setOnClickListener(this);
		imgVoiceDel = (ImageView) findViewById(R.id.imgVoiceDel);
		imgVoiceDel.setOnClickListener(this);
		btnVoice = (Button) findViewById(R.id.btnVoice);
		btnVoice.setOnClickListener(this);
		imgSina = (CheckBox) findViewById(R.id.imgSina);
		imgSina.setOnCheckedChangeListener(this);
		imgTx = (CheckBox) findViewById(R.id.imgTx);
		imgTx.setOnCheckedChangeListener(this);
		imgWechat = (CheckBox) findViewById(R.id.imgWechat);
		imgWechat.setOnCheckedChangeListener(this);
		imgWxcircle = (CheckBox) findViewById(R.id.imgWxcircle);
		imgWxcircle.setOnCheckedChangeListener(this);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		btnSpeak = (RecordButton) findViewById(R.id.btnSpeak);
		btnSpeak.setSavePath(EldaLinConstant.TempFilePath
				+ EldaLinConstant.VOICE_TEMP_FILE);
		btnDelPhoto = (Button) findViewById(R.id.btnDelPhoto);
		btnDelPhoto.setOnClickListener(this);
		btnDelVideo = (Button) findViewById(R.id.btnDelVideo);
		btnDelVideo.setOnClickListener(this);
		layoutImagePhoto = (RelativeLayout) findViewById(R.id.layoutImagePhoto);
		layoutImageVideo = (RelativeLayout) findViewById(R.id.layoutImageVideo);
		layoutSpeak = (LinearLayout) findViewById(R.id.layoutSpeak);
		layoutVoice = (LinearLayout) findViewById(R.id.layoutVoice);
		layoutAddLabel = (RelativeLayout) findViewById(R.id.layoutAddLabel);
		layoutLabel = (LinearLayout) findViewById(R.id.layoutLabel);
		layoutRecommend01 = (LinearLayout) findViewById(R.id.layoutRecommend01);
		layoutRecommend02 = (LinearLayout) findViewById(R.id.layoutRecommend02);
		layoutHuodongLabel = (LinearLayout) findViewById(R.id.layoutHuodongLabel);
		txtAddLabel1 = (TextView) findViewById(R.id.txtAddLabel1);
		txtAddLabel2 = (TextView) findViewById(R.id.txtAddLabel2);
		if (huodongLabel != null && !huodongLabel.equals("")) {
			txtAddLabel1.setBackgroundColor(getResources().getColor(
					R.color.emAllTransparent));
			txtAddLabel1.setText(huodongLabel);
			txtAddLabel2.setVisibility(View.GONE);
			labelStr = huodongLabel;
		} else {
			txtAddLabel1.setText("");
			txtAddLabel1.setBackgroundResource(R.drawable.button_add_label);
			txtAddLabel2.setVisibility(View.VISIBLE);
			layoutAddLabel.setOnClickListener(this);
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.requestHosting));
		// Dismissing the progress dialog for any reason, including the back handling in onKeyDown,
		// calls cacelRequests from the base class.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cacelRequests();
			}
		});

		bottomPopupWindow = new BottomPopupWindow(this);
		biaoQingPopupWindow = new BiaoQingPopupWindow(this);
	}

	/**
	 * Posts to GET_LABLES. On success, labels of type 0 go to labelArr1 and every other type to
	 * labelArr2, then the checkboxes are built. The client is added to the inherited requestList.
	 */
	private void getNetLabels() {
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_LABLES,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Gson g = new Gson();
						GetLabelResponseBean response = g.fromJson(data,
								GetLabelResponseBean.class);
						for (LabelBean label : response.result) {
							if (label.type == 0) {
								labelArr1.add(label);
							} else {
								labelArr2.add(label);
							}
						}
						showLabelCheckBox();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(
								NewZuoPinActivity.this,
								error + " " + "标签信息获取失败！" + message,
								Toast.LENGTH_SHORT).show();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * Inflates one label_item checkbox per label. Recommended labels share width by weight 1 and
	 * margins of 5dp. Event labels get a fixed 40dp height and 5dp margins and padding on all
	 * sides.
	 */
	private void showLabelCheckBox() {
		CheckBox checkbox;
		LinearLayout.LayoutParams params;
		for (LabelBean label : labelArr1) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			int margin = EldaLinUtil.dip2px(this, 5);
			params.leftMargin = margin;
			params.rightMargin = margin;
			checkbox = (CheckBox) LayoutInflater.from(this).inflate(
					R.layout.label_item, null);
			checkbox.setText(label.name);
			checkbox.setLayoutParams(params);
			checkbox.setOnCheckedChangeListener(this);
			// The first row takes three boxes and the rest overflow into the second; five
			// recommended labels give rows of 3 and 2.
			if (layoutRecommend01.getChildCount() < 3) {
				layoutRecommend01.addView(checkbox);
			} else {
				layoutRecommend02.addView(checkbox);
			}
			// The listener set above fires on this setChecked, so restored selections pass through
			// the default branch of onCheckedChanged.
			if (labelStrs != null && labelStrs.length > 0) {
				for (String str : labelStrs) {
					if (str.equals(label.name)) {
						checkbox.setChecked(true);
					}
				}
			}
		}
		for (LabelBean label : labelArr2) {
			int height = EldaLinUtil.dip2px(this, 40);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
			int margin = EldaLinUtil.dip2px(this, 5);
			params.leftMargin = margin;
			params.rightMargin = margin;
			params.topMargin = margin;
			params.bottomMargin = margin;
			checkbox = (CheckBox) LayoutInflater.from(this).inflate(
					R.layout.label_item, null);
			checkbox.setText(label.name);
			checkbox.setLayoutParams(params);
			checkbox.setPadding(margin, 0, margin, 0);
			checkbox.setOnCheckedChangeListener(this);
			layoutHuodongLabel.addView(checkbox);
			if (labelStrs != null && labelStrs.length > 0) {
				for (String str : labelStrs) {
					if (str.equals(label.name)) {
						checkbox.setChecked(true);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeftMenu:
			finish();
			break;
		// Plays the recorded clip through the shared player; any failure is only logged.
		case R.id.btnVoice:
			try {
				EldaLinUtil.playVoice(this, player, voicePath, btnVoice, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Emptying voicePath makes sendZuopin fall back to the typed text.
		case R.id.imgVoiceDel:
			isYuyin = false;
			layoutVoice.setVisibility(View.GONE);
			layoutSpeak.setVisibility(View.GONE);
			etContent.setVisibility(View.VISIBLE);
			imgYuyin.setImageResource(R.drawable.icon_newzuopin_send_voice);
			voicePath = "";
			break;
		// Ignored in video mode. Switching to voice hides the keyboard and the emoticon button,
		// then shows the recorded clip if one exists, otherwise the recorder. Switching back shows
		// the text field again.
		case R.id.imgYuyin:
			if (!rbVideo.isChecked()) {
				if (isYuyin) {
					isYuyin = false;
					layoutVoice.setVisibility(View.GONE);
					layoutSpeak.setVisibility(View.GONE);
					etContent.setVisibility(View.VISIBLE);
					imgYuyin.setImageResource(R.drawable.icon_newzuopin_send_voice);
					imgBiaoqing.setVisibility(View.VISIBLE);
				} else {
					EldaLinUtil.hideSoftKeyboard(this);
					isYuyin = true;
					if (voicePath != null && !voicePath.equals("")) {
						layoutVoice.setVisibility(View.VISIBLE);
						etContent.setVisibility(View.GONE);
					} else {
						etContent.setVisibility(View.GONE);
						layoutSpeak.setVisibility(View.VISIBLE);
					}
					imgYuyin.setImageResource(R.drawable.icon_newzuopin_keyboard);
					imgBiaoqing.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.imgAddr:
			getLocation();
			break;
		case R.id.layoutAddLabel:
			if (layoutLabel.getVisibility() == View.VISIBLE) {
				layoutLabel.setVisibility(View.GONE);
			} else {
				layoutLabel.setVisibility(View.VISIBLE);
			}
			break;
		// Clears the position kept in static fields on the application as well as the view.
		// txtAddr is then empty, so sendZuopin passes isLocation false.
		case R.id.imgDelAddr:
			EldaLinApplication.latitude = 0.0d;
			EldaLinApplication.longitude = 0.0d;
			EldaLinApplication.address = "";
			txtAddr.setText("");
			txtAddr.setVisibility(View.GONE);
			imgDelAddr.setVisibility(View.GONE);
			break;
		case R.id.imgBiaoqing:
			if (etContent.getVisibility() == View.VISIBLE) {
				EldaLinUtil.hideSoftKeyboard(this);
			}
			showBiaoQingLayout();
			break;
		// dialogButton1 and dialogButton2 belong to the bottom popup opened by showDialogView. The
		// radio mode at click time picks the action. The camera writes into the fixed photo temp
		// file, which CAMERA_WITH_DATA later crops.
		case R.id.dialogButton1:
			hideDialogView();
			if (rbImage.isChecked()) {
				mCurrentPhotoFile = new File(EldaLinConstant.TempFilePath,
						EldaLinConstant.PHOTO_TEMP_FILE_1);
				EldaLinUtil.doCameraFromImage(this, mCurrentPhotoFile);
			} else {
				Intent intent = new Intent(this, MyVideoRecorder.class);
				// 4021: video recorded
				startActivityForResult(intent, EldaLinConstant.CAMERA_VIDEO_WITH_DATA);
			}
			break;
		// Gallery pickers, answered in PHOTO_PICKED_WITH_DATA or VIDEO_PICKED_WITH_DATA.
		case R.id.dialogButton2:
			hideDialogView();
			if (rbImage.isChecked()) {
				EldaLinUtil.doPickPhotoFromImage(this, false);
			} else {
				EldaLinUtil.doVideoPickIntent(this);
			}
			break;
		// Opens the chooser only when no photo is set; to replace a photo the user must first
		// remove it with btnDelPhoto.
		case R.id.imageViewPhoto:
			if (photoPath == null || photoPath.equals("")) {
				showDialogView();
				bottomPopupWindow.setButtonText1("拍照");
				bottomPopupWindow.setButtonText2("选择照片");
			}
			break;
		case R.id.imageViewVideo:
			if (videoPath == null || videoPath.equals("")) {
				showDialogView();
				bottomPopupWindow
						.setButtonText1("录像");
				bottomPopupWindow
						.setButtonText2("选择视频");
			}
			break;
		// Forgetting the path makes sendZuopin ask for a video again, and the placeholder image
		// returns.
		case R.id.btnDelVideo:
			btnDelVideo.setVisibility(View.GONE);
			videoPath = null;
			mCurrentVideoFile = null;
			imageViewVideo.setImageResource(R.drawable.newzuopin_addimage_button);
			break;
		case R.id.btnDelPhoto:
			btnDelPhoto.setVisibility(View.GONE);
			photoPath = null;
			mCurrentPhotoFile = null;
			imageViewPhoto.setImageResource(R.drawable.newzuopin_addimage_button);
			break;
		// The radio mode picks the post kind, 0 for image and 1 for video; sendZuopin maps these
		// to the server's type field.
		case R.id.btnSend:
			int type;
			if (rbImage.isChecked()) {
				type = 0;
			} else {
				type = 1;
			}
			sendZuopin(type);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示底部视图
	 */
	private void showDialogView() {
		bottomPopupWindow.setButton3Visibility(View.GONE);
		bottomPopupWindow.showDialog(txtTitle, this, this, null);
		// 如果显示视图时软键盘还在，则把它隐藏掉
		if (etContent.getVisibility() == View.VISIBLE) {
			EldaLinUtil.hideSoftKeyboard(this);
		}
	}

	/**
	 * 隐藏底部视图
	 */
	private void hideDialogView() {
		bottomPopupWindow.dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Each share box unchecks the other three before it sets shareStr. Those setChecked(false)
		// calls re-enter this method and empty shareStr, so the assignment must come after them to
		// keep the checked box's entry. Index 0 is imgSina, 1 imgTx, 2 imgWechat and 3
		// imgWxcircle.
		case R.id.imgWechat:
			if (isChecked) {
				imgTx.setChecked(false);
				imgSina.setChecked(false);
				imgWxcircle.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[2];
			} else {
				shareStr = "";
			}
			break;
		case R.id.imgSina:
			if (isChecked) {
				imgTx.setChecked(false);
				imgWechat.setChecked(false);
				imgWxcircle.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[0];
			} else {
				shareStr = "";
			}
			break;
		case R.id.imgTx:
			if (isChecked) {
				imgSina.setChecked(false);
				imgWechat.setChecked(false);
				imgWxcircle.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[1];
			} else {
				shareStr = "";
			}
			break;
		case R.id.imgWxcircle:
			if (isChecked) {
				imgTx.setChecked(false);
				imgWechat.setChecked(false);
				imgSina.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[3];
			} else {
				shareStr = "";
			}
			break;
		// Any other checkbox is a label. A third check is undone at once; that setChecked(false)
		// re-enters here and removes a name that is not in the list, which leaves the list
		// unchanged. With A and B checked, checking C shows a toast and labelStr stays "A、B".
		default:
			if (isChecked) {
				if (selectLabelArr.size() >= 2) {
					buttonView.setChecked(false);
					Toast.makeText(this, "最多选择两个标签", Toast.LENGTH_SHORT).show();
				} else {
					selectLabelArr.add(buttonView.getText().toString());
				}
			} else {
				selectLabelArr.remove(buttonView.getText().toString());
			}
			showLabelStr();
		}
	}

	/**
	 * Rebuilds labelStr and both header slots from selectLabelArr on every call. The slots are
	 * cleared first so an unchecked label disappears; names fill slot 1, then slot 2. With an
	 * empty list labelStr stays "", and sendZuopin refuses to send.
	 */
	private void showLabelStr() {
		txtAddLabel1.setText("");
		txtAddLabel1.setBackgroundResource(R.drawable.button_add_label);
		txtAddLabel2.setText("");
		txtAddLabel2.setBackgroundResource(R.drawable.button_add_label);
		labelStr = "";
		if (selectLabelArr == null || selectLabelArr.size() <= 0) {
			return;
		}
		int i = 0;
		for (String label : selectLabelArr) {
			if (i == 0) {
				labelStr = label;
			} else {
				labelStr = labelStr + "、" + label;
			}
			i = i + 1;
			if (txtAddLabel1.getText().toString().equals("")) {
				txtAddLabel1.setBackgroundResource(getResources().getColor(
						R.color.emAllTransparent));
				txtAddLabel1.setText(label);
			} else if (txtAddLabel2.getText().toString().equals("")) {
				txtAddLabel2
						.setBackgroundResource(getResources().getColor(
								R.color.emAllTransparent));
				txtAddLabel2.setText(label);
			}
		}
	}

	/**
	 * 获取当前位置
	 */
	private void getLocation() {
		// The placeholder stays until the registered listener's onReceive replaces it with the
		// address.
		txtAddr.setVisibility(View.VISIBLE);
		txtAddr.setText("正在定位...");
		mLocClient.start();
		mLocClient.requestLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		Bitmap bm;
		switch (requestCode) {
		case EldaLinConstant.PHOTO_PICKED_WITH_DATA:
			// photo picked from the gallery
			if (data != null) {
				// Copies the picked content into the photo temp file so the crop step works on a
				// file path. An IOException is logged, and the crop is skipped.
				if (mCurrentPhotoFile == null) {
					mCurrentPhotoFile = new File(
							EldaLinConstant.TempFilePath,
							EldaLinConstant.PHOTO_TEMP_FILE_1);
				}
				InputStream inputStream;
				FileOutputStream fileOutputStream;
				try {
					inputStream = getContentResolver().openInputStream(
							data.getData());
					fileOutputStream = new FileOutputStream(mCurrentPhotoFile);
					PhotoUtil.copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					// 执行剪切
					EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case EldaLinConstant.CAMERA_WITH_DATA:
			// photo taken with the camera
			if (mCurrentPhotoFile == null) {
				mCurrentPhotoFile = new File(
						EldaLinConstant.TempFilePath,
						EldaLinConstant.PHOTO_TEMP_FILE_1);
			}
			EldaLinUtil.doCropFromImage(this, mCurrentPhotoFile, false);
			break;
		case EldaLinConstant.CROP_IMAGE_WITH_DATA:
			// cropped photo ready
			if (mCurrentPhotoFile == null) {
				mCurrentPhotoFile = new File(
						EldaLinConstant.TempFilePath,
						EldaLinConstant.PHOTO_TEMP_FILE_1);
			}
			// The crop writes back into the same temp file, so its path becomes photoPath and the
			// preview.
			photoPath = mCurrentPhotoFile.getAbsolutePath();
			bm = PhotoUtil.loadImage(mCurrentPhotoFile.getAbsolutePath());
			imageViewPhoto.setImageBitmap(bm);
			btnDelPhoto.setVisibility(View.VISIBLE);
			break;
		case EldaLinConstant.VIDEO_PICKED_WITH_DATA:
			// video picked from the gallery
			if (data != null) {
				Uri uri = data.getData();
				// A content URI is resolved to a file path through the "_data" column; a query
				// failure is logged. A file URI gives its path directly.
				if ("content".equalsIgnoreCase(uri.getScheme())) {
					String[] projection = { "_data" };
					Cursor cursor;
					try {
						cursor = getContentResolver().query(uri, projection,
								null, null, null);
						int column_index = cursor.getColumnIndexOrThrow("_data");
						if (cursor.moveToFirst()) {
							videoPath = cursor.getString(column_index);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					videoPath = uri.getPath();
				}
				// A path that can't be resolved, or a file with no frame for the cover, leaves no
				// video.
				bm = videoPath != null ? EldaLinUtil.getVideoThumbnail(videoPath) : null;
				if (bm == null) {
					videoPath = null;
					Toast.makeText(this, "视频文件没有找到", Toast.LENGTH_SHORT).show();
					break;
				}
				// Same cover generation as the restore path: a JPEG at quality 80 in the fixed
				// temp cover file, also shown as the preview.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
				videoPhotoPath = PhotoUtil.getFileToBitmap(bm,
						EldaLinConstant.TempFilePath,
						EldaLinConstant.VIDEO_PHOTO_TEMP_FILE, os);
				imageViewVideo.setImageBitmap(bm);
				btnDelVideo.setVisibility(View.VISIBLE);
			}
			break;
		case EldaLinConstant.CAMERA_VIDEO_WITH_DATA:
			// video recorded
			if (mCurrentVideoFile == null) {
				mCurrentVideoFile = new File(
						EldaLinConstant.TempFilePath, EldaLinConstant.VIDEO_TEMP_FILE);
			}
			videoPath = mCurrentVideoFile.getAbsolutePath();
			bm = EldaLinUtil.getVideoThumbnail(videoPath);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
			videoPhotoPath = PhotoUtil.getFileToBitmap(bm,
					EldaLinConstant.TempFilePath, EldaLinConstant.VIDEO_PHOTO_TEMP_FILE,
					os);
			if (imageViewVideo == null) {
				imageViewVideo = (ImageView) findViewById(R.id.imageViewVideo);
			}
			imageViewVideo.setImageBitmap(bm);
			if (btnDelVideo == null) {
				btnDelVideo = (Button) findViewById(R.id.btnDelVideo);
			}
			btnDelVideo.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the multipart request and stops with a toast at the first missing piece. The checks
	 * run in this order: media present, text or voice present, video size, cover image readable,
	 * at least one label. Server type 0 is a photo with text, 1 a photo with voice, 2 a video with
	 * text.
	 */
	private void sendZuopin(final int type) {
		RequestParams params = new RequestParams();
		File photoOldFile;
		if (type == 0) {
			if (photoPath == null || photoPath.equals("")) {
				Toast.makeText(this, "请上传照片", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// A recorded clip takes priority over typed text; a voice post does not send the
				// text.
				if (voicePath != null && !voicePath.equals("")) {
					if (voicePath == null || voicePath.equals("")) {
						Toast.makeText(this, "说点什么再发布吧", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					params.put("type", String.valueOf(1));
					File voiceOldFile = new File(voicePath);
					FileInputStream fis;
					try {
						fis = new FileInputStream(voiceOldFile);
						params.put("audio", fis, voiceOldFile.getName());
						params.put("seconds", String.valueOf(voiceTime / 1000));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(this, "语音文件没有找到", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} else {
					if (etContent.getText().toString().equals("")) {
						Toast.makeText(this, "说点什么再发布吧", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					params.put("type", String.valueOf(0));
					params.put("content", etContent.getText().toString());
				}
			}
		} else {
			if (videoPath == null || videoPath.equals("")) {
				Toast.makeText(this, "请上传视频", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (etContent.getText().toString().equals("")) {
					Toast.makeText(this, "说点什么再发布吧", Toast.LENGTH_SHORT).show();
					return;
				}
				params.put("type", String.valueOf(2));
				params.put("content", etContent.getText().toString());
				File videoOldFile = new File(videoPath);
				// The limit is in bytes: an 8,500,000-byte file is rejected, and one of exactly
				// 8,000,000 bytes passes.
				long size = 8000000L;
				if (videoOldFile.length() > size) {
					Toast.makeText(this, "视频文件过大，无法上传", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				FileInputStream fis;
				try {
					fis = new FileInputStream(videoOldFile);
					params.put("video", fis, videoOldFile.getName());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "视频文件没有找到", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		// The image part is the photo for a photo post and the generated cover for a video post.
		// Its MIME type is "image/" plus whatever EldaLinUtil.getFileType returns.
		if (type == 0) {
			photoOldFile = new File(photoPath);
		} else {
			photoOldFile = new File(videoPhotoPath);
		}
		FileInputStream fis;
		try {
			fis = new FileInputStream(photoOldFile);
			String fileType = EldaLinUtil.getFileType(photoOldFile
					.getAbsolutePath());
			params.put("image", fis, photoOldFile.getName(), "image/"
					+ fileType);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "图片文件没有找到", Toast.LENGTH_LONG).show();
			return;
		}

		if (labelStr == null || labelStr.equals("")) {
			Toast.makeText(this, "最少选择一个标签", Toast.LENGTH_LONG).show();
			return;
		}
		// The server gets labels joined by underscores, so "A、B" is sent as "A_B".
		String lables = labelStr.replace('、', '_');
		params.put("lables", lables);
		params.put("user_id", String.valueOf(user.user_id));
		// isLocation is true whenever txtAddr shows any text; it is passed on to
		// HttpRequestClient.post.
		boolean isLocation = false;
		if (!txtAddr.getText().equals("")) {
			isLocation = true;
		}
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.SEND_ZUOPIN, params,
				isLocation, new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
								// Shown when the request starts; the handler dismisses it after
								// success, and onFailure dismisses it on failure.
								progressDialog.show();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								Toast.makeText(NewZuoPinActivity.this,
										"发布成功！", Toast.LENGTH_SHORT).show();
								Gson g = new Gson();
								SendZuoPinResponseBean response = g.fromJson(
										data, SendZuoPinResponseBean.class);
								final ZuoPinBean zuopin = response.result;
								// The text is read on the UI thread before the worker starts, and
								// the handler later puts it in the share extras.
								shareContent = etContent.getText().toString();
								// File copies and FileDao writes run off the UI thread. Each part
								// the server returns a URL for is copied, under a fresh GUID name,
								// into PhotoPath, VoicePath or VideoPath and recorded against that
								// URL. The image and video URLs are also kept for sharing.
								new Thread() {
									@Override
									public void run() {
										try {
											File photoOldFile;
											FileDao dao;
											if (zuopin.image != null
													&& !zuopin.image.equals("")) {
												if (type == 0) {
													photoOldFile = new File(
															photoPath);
												} else {
													photoOldFile = new File(
															videoPhotoPath);
												}
												photoNewFile = new File(
														EldaLinConstant.PhotoPath
																+ EldaLinUtil
																		.getNewGuid()
																+ ".jpg");
												EldaLinUtil.copyfile(
														photoOldFile,
														photoNewFile, true);
												dao = new FileDao();
												dao.addFile(
														NewZuoPinActivity.this,
														zuopin.image,
														photoNewFile
																.getAbsolutePath(),
														FileType.resourcePhoto);
												imageUrl = zuopin.image;
											}
											if (zuopin.audio != null
													&& !zuopin.audio.equals("")) {
												voiceNewFile = new File(
														EldaLinConstant.VoicePath
																+ EldaLinUtil
																		.getNewGuid()
																+ ".ca");
												EldaLinUtil.copyfile(
														new File(voicePath),
														voiceNewFile, true);
												dao = new FileDao();
												dao.addFile(
														NewZuoPinActivity.this,
														zuopin.audio,
														voiceNewFile
																.getAbsolutePath(),
														FileType.voice);
											}
											if (zuopin.video != null
													&& !zuopin.video.equals("")) {
												videoNewFile = new File(
														EldaLinConstant.VideoPath
																+ EldaLinUtil
																		.getNewGuid()
																+ ".3gp");
												File videoOldFile = new File(
														videoPath);
												EldaLinUtil.copyfile(
														videoOldFile,
														videoNewFile, true);
												dao = new FileDao();
												dao.addFile(
														NewZuoPinActivity.this,
														zuopin.video,
														videoNewFile
																.getAbsolutePath(),
														FileType.video);
												videoUrl = zuopin.video;
											}
										} catch (Exception e) {
											e.printStackTrace();
											handler.sendMessage(handler
													.obtainMessage(0,
															e.getMessage()));
										}
										// what 2 hands the posted work to the handler, which
										// returns the result and closes the screen.
										handler.sendMessage(handler
												.obtainMessage(2, zuopin));
									}
								}.start();
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// If the server's message reports a missing video file while a
								// video is set, the user gets a specific retry hint; other
								// failures show the error and message.
								if (message.contains("video文件不存在")
										&& videoPath != null && !videoPath.equals("")) {
									Toast.makeText(NewZuoPinActivity.this,
													"网络不给力，换个视频试一试",
													Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(NewZuoPinActivity.this,
											error + " " + message,
											Toast.LENGTH_SHORT).show();
								}
								progressDialog.dismiss();
							}
						}));
		requestList.add(requestClient);
	}

	/**
	 * Created with the activity on the main thread, so its messages can touch views and finish the
	 * screen. what 0 shows the given error text or a default string; what 2 returns the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				if (msg.obj != null) {
					Toast.makeText(NewZuoPinActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(NewZuoPinActivity.this,
							R.string.requestHostErr, Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				progressDialog.dismiss();
				// With a share target, the caller gets shareStr, the text and the server URLs in
				// the result Intent; otherwise it gets a bare RESULT_OK.
				if (shareStr != null && !shareStr.equals("")) {
					Intent intent = new Intent();
					intent.putExtra("shareStr", shareStr);
					intent.putExtra("shareContent", shareContent);
					intent.putExtra("imageUrl", imageUrl);
					intent.putExtra("videoUrl", videoUrl);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}
				finish();
			default:
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Paths and labelStr are written only when non-empty, and onCreate treats absent keys as
		// null. Both label lists are saved so that recreation skips the network call.
		if (voicePath != null && !voicePath.equals("")) {
			outState.putString("voicePath", voicePath);
		}
		if (labelStr != null && !labelStr.equals("")) {
			outState.putString("labelStr", labelStr);
		}
		if (photoPath != null && !photoPath.equals("")) {
			outState.putString("photoPath", photoPath);
		}
		if (videoPath != null && !videoPath.equals("")) {
			outState.putString("videoPath", videoPath);
		}
		outState.putSerializable("labelArr1", labelArr1);
		outState.putSerializable("labelArr2", labelArr2);
		outState.putSerializable("addrStr", txtAddr.getText().toString());
		outState.putString("content", etContent.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each tapped emoticon is appended as a SpannableString at the end of the text, not at the
	 * cursor.
	 */
	private void showBiaoQingLayout() {
		biaoQingPopupWindow
				.showDialog(txtTitle, new OnBiaoQingItemClickCallBack() {
					@Override
					public void onItemClick(SpannableString spannableString,
							String biaoqingName) {
						etContent.append(spannableString);
					}
				});
	}

	@Override
	protected void onStop() {
		// Calls EldaLinUtil.stopMediaPlayer each time the screen stops; the player field itself is
		// released only in onDestroy.
		super.onStop();
		EldaLinUtil.stopMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the MediaPlayer created in onCreate and drops the reference.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen. Dismissing the dialog first triggers its listener, which
		// cancels pending requests, before finish runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			progressDialog.dismiss();
			progressDialog.cancel();
			finish();
			return true;
		}
		// Other keys (volume and the rest) get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
