/*
 * Shows one work with its author header, media and a paged comment list, and lets a signed-in user
 * like, forward, comment on, share or delete it. onCreate reads the intent extras, then renders a
 * passed ZuoPinBean through showZuopinInfo or fetches one first with getZuopinInfo. showZuopinInfo
 * ends by calling reLoadData on the pull-to-refresh list, whose refresh listener resets paging and
 * calls getComment. Voice and video downloads run on plain threads and post their results to the
 * handler, which does the UI work. Fields such as cmted_user_id, voiceTempPath and shareStr carry
 * choices from popups, record buttons and check boxes into sendComment and sendZhuan.
 */
package com.eldalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.CommentAdapter;
import com.eldalin.bean.CommentBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.bean.response.AddZanResponseBean;
import com.eldalin.bean.response.GetZuoPinInfoCommentResponseBean;
import com.eldalin.bean.response.GetZuoPinInfoResponseBean;
import com.eldalin.bean.response.SendCommentResponseBean;
import com.eldalin.customView.BiaoQingPopupWindow;
import com.eldalin.customView.BottomPopupWindow;
import com.eldalin.customView.ImageTextView;
import com.eldalin.customView.PullToRefreshBase.OnRefreshListener;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.customView.RecordButton;
import com.eldalin.customView.RecordButton.OnFinishedRecordListener;
import com.eldalin.dao.FileDao;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.ibusiness.OnBiaoQingItemClickCallBack;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.AsyncImageLoader.ImageCallback;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 作品详情
 * 传入参数flag 0、默认值，不处理 1、自动播放视频 2、转发 3、评论
 */
public class ZuoPinInfoActivity extends BaseActivity implements
		OnClickListener, SurfaceHolder.Callback, OnCompletionListener,
		OnCheckedChangeListener {

	/**
	 * Values of the "flag" intent extra. showZuopinInfo switches on them once the work is on
	 * screen, and defaultFlag matches no case there. For videoFlag, getComment also resets flag to
	 * defaultFlag after the first page arrives, so the video starts only once.
	 */
	public static final int defaultFlag = 0;
	public static final int videoFlag = 1;
	public static final int zhuanFlag = 2;
	public static final int commentFlag = 3;

	private UserBean user;// 用户信息

	/**
	 * Holds one SHARE_ARR entry, chosen through the four share check boxes. Null or "" means
	 * nothing is shared after a forward or comment succeeds; onCheckedChanged writes "" whenever a
	 * box is unchecked.
	 */
	private String shareStr;// 选择的分享平台

	private BiaoQingPopupWindow zhuanBiaoQingPopupWindow;// 选择转发回复表情框
	/**
	 * Created in onCreate before the CommentAdapter, because the adapter is given this same
	 * player. Handler message 3 also plays the work's own voice clip through it, and onDestroy
	 * releases it.
	 */
	private MediaPlayer voicePlayer;// 声音播放
	private PopupWindow mPopupWindow;
	private SurfaceHolder surfaceHolder;
	/**
	 * Video player bound to surfaceView. surfaceCreated creates it, and both the refresh listener
	 * and onDestroy stop and release it and then set it to null.
	 */
	private MediaPlayer mediaPlayer;
	private TextView txtAddZan;// 已赞
	private TextView txtTitle;// 标题
	private TextView txtName;// 姓名
	private TextView txtAge;// 年龄
	private TextView txtAdd;// 地址
	private TextView txtTime;// 发布时间
	private ImageTextView txtContent;// 内容
	private TextView txtLabel;// 作品标签
	private TextView txtZhuanNum;// 转发数
	private TextView txtCommentNum;// 评论数
	private TextView txtZanNum;// 赞数
	private TextView txtFromName;// 从谁那里转来的图片
	private TextView txtFromTime;// 从谁那里转来的图片的时间
	private Button btnVideoStart;// 开始播放视频
	private LinearLayout layoutShare;// 分享按钮
	private LinearLayout layoutComment;// 评论按钮
	private RelativeLayout layoutZan;// 赞按钮
	private LinearLayout layoutZhuan;// 转发按钮
	private LinearLayout layoutFooter;// 底部刷新loading
	private LinearLayout layoutShareTool;// 分享工作栏
	private LinearLayout layoutCommentTool;// 评论工具栏
	private RelativeLayout layoutZhuanTool;// 转发工具栏
	private LinearLayout layoutTool;// 底部工作栏
	private LinearLayout layoutLabel;// 标签
	private RelativeLayout layoutFrom;// 从某人转过来

	private Button btnShareClose;// 关闭分享按钮
	private Button btnVoice;// 声音按钮
	private Button btnSendComment;// 发送评论按钮
	private Button btnSendZhuan;// 发送转发按钮
	private RecordButton btnZhuanSpeak;// 说话转发按钮
	private Button btnZhuanVoice;// 声音转发按钮
	private RecordButton btnCommentSpeak;// 说话评论按钮
	private EditText etCommentContent;// 评论输入框
	private EditText etZhuanContent;// 转发输入框
	private ImageView imgContent;// 内容大图
	private View viewTransparent;// 透明层
	private CheckBox cbQiaoQiao;// 悄悄
	private CheckBox cbZhuan;// 同时转发该作品
	private CheckBox cbSina;// 分享到微博
	private CheckBox cbTx;// 分享到腾讯
	private CheckBox cbWechat;// 分享到微信
	private CheckBox cbWxcircle;// 分享到微信朋友圈

	private RelativeLayout layoutContent2;// 内容布局2
	private RelativeLayout layoutZhuanContent;// 转发内容
	private ImageTextView txtZhuanContent;// 转发文字内容

	private long startTime;// 录音开始时间
	private long endTime;// 录音结束时间
	private ProgressDialog progressDialog;// 等待对话框
	private ImageView imgLeftMenu;// 返回按钮
	private PullToRefreshListView pullToRefreshListView;// 刷新控件
	private CommentAdapter adapter;// 适配器
	private ListView lvZuoPinInfo;// list对象
	private ImageView imgHead;// 头像
	private ImageView imgMingshi;// 明师
	private ImageView imgWechat;// 微信分享
	private ImageView imgTx;// 腾讯分享
	private ImageView imgSina;// 新浪分享
	private ImageView imgWxcircle;// 微信朋友圈分享
	private ImageView imgDelZuopin;// 删除作品
	private ImageView imgZhuanVoice;// 选择转发的语音按钮
	private ImageView imgZhuanBiaoqing;// 选择转发的表情按钮
	private ImageView imgCommentVoice;// 选择评论的语音按钮
	private ImageView imgCommentBiaoqing;// 选择评论的表情按钮
	private ProgressBar pbVideoLoading;// 视频加载进度条
	/**
	 * Local copy of the recorded clip, set by sendComment before upload. Its success callback
	 * reads it to register the path with FileDao, so it has to outlive the method call.
	 */
	private File voiceNewFile;

	private BiaoQingPopupWindow commentBiaoQingPopupWindow;// 选择评价表情框
	private BottomPopupWindow bottomPopupWindow;// 底部操作弹出对话框

	/**
	 * Counts successful comment loads. It only decides whether a response replaces the adapter
	 * (page 1) or is appended; the server cursor is lastCommentId.
	 */
	private int page = 1;// 页索引
	/**
	 * Page size sent to the server. A response with fewer rows than this marks the end of the
	 * comments.
	 */
	private int rows = 3;// 每页显示的数量
	/**
	 * Guards the scroll listener so repeated onScroll callbacks during one request don't start
	 * duplicate loads. getComment clears it in onSuccess, onFailure and onFinish.
	 */
	private boolean isLoading = false;// 是否正在加载
	private boolean isEnd = false;// 是否数据已经全部加载完毕了
	/**
	 * Position in the adapter's own list, without the header row. delComment removes the row at
	 * this index.
	 */
	private int commentIndex;// 评论索引

	/**
	 * Path written by the RecordButton listeners. Null or "" means there is no voice, and
	 * sendComment then sends typed text instead. Tapping the overlay sets it to null, and a
	 * successful send sets it to "".
	 */
	private String voiceTempPath;// 语音临时路径
	private long voiceTime;// 语音时长
	/**
	 * A value above 0 makes the next comment a reply (type 1) to this user; 0 makes it a comment
	 * on the work itself. Tapping the overlay resets it to 0.
	 */
	private int cmted_user_id;// 被评论用户id
	private String cmted_name;// 被评论用户昵称
	private int commentId;// 评论id

	/**
	 * Paging cursor sent as comment_id. 0 asks for the first page; after a full page it holds the
	 * last loaded comment's id.
	 */
	private int lastCommentId;// 已加载的最后一条评论id，下次从这个id开始向下查询

	private int biaoqingType;// 表情类型，1转发，2评论

	private MediaRecorder mediaRecorder = null;// 声音录制
	private View headView;// 头部试图
	private View footerView;// 底部视图

	/**
	 * Null until getZuopinInfo succeeds when no bean was passed in. Most actions check it and show
	 * a "fetching" toast instead of acting.
	 */
	private ZuoPinBean item;// 作品实体
	private int flag;// 0、默认值，不处理 1、自动播放视频 2、转发 3、评论
	private int zuopinId;// 作品id
	private ArrayList<CommentBean> list;// 评论列表
	private String videoPath;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Sent with the work id in getZuopinInfo when the screen is opened by id rather than with a
	 * bean.
	 */
	private int shareId;// 转发id

	/**
	 * Created in a field initializer while the activity is built on the main thread, so its
	 * messages run on the UI thread. The codes it handles are 0 for an error with its text, 2 for
	 * a downloaded video, 3 for the work's voice clip, 4 for the forwarder's voice clip, and 10 to
	 * hide the like label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:// 错误信息
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.obj != null) {
					Toast.makeText(ZuoPinInfoActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
				}
				// The progress bar is visible only while a video download runs, so this branch
				// undoes startVideo's UI changes when a video download fails. It leaves other
				// errors' UI unchanged.
				if (pbVideoLoading.getVisibility() == View.VISIBLE) {
					pbVideoLoading.setVisibility(View.GONE);
					btnVideoStart.setVisibility(View.VISIBLE);
					imgContent.setVisibility(View.VISIBLE);
					surfaceView.setVisibility(View.GONE);
				}
				break;
			case 2:// 加载完成的视频，播放视频
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				openVideo();
				break;
			case 3:// 加载完成的声音，播放声音
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.obj != null) {
					String voicePath = msg.obj.toString();
					try {
						// Plays the work's clip on the activity's voicePlayer and passes btnVoice
						// for its button state. The four catches only log, so a clip that fails to
						// play shows no message.
						EldaLinUtil.playVoice(ZuoPinInfoActivity.this,
								voicePlayer, voicePath, btnVoice, false);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (msg.obj != null) {
					String voicePath = msg.obj.toString();
					try {
						// Case 4 plays the forwarder's clip. It passes no player and passes the
						// forward's voice button instead.
						EldaLinUtil.playVoice(ZuoPinInfoActivity.this,
								null, voicePath, btnZhuanVoice, false);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			// Posted by addZan with a 1000 ms delay, so the like label shows for about one second.
			case 10:
				txtAddZan.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * Lives in the header view. It is visible only while a video plays inline; openVideo shows it
	 * and onCompletion and the error path hide it.
	 */
	private SurfaceView surfaceView;

	/**
	 * The order of steps matters here. The user is read first, because the item-click listener and
	 * every request use user.user_id. The list and loader come next, then the extras, then
	 * voicePlayer, which the adapter needs. initView must finish before any listener below is
	 * attached, because it creates the views and popups those listeners are set on.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_zuopininfo);
		user = EldaLinUtil.getUser(ZuoPinInfoActivity.this);// 获取用户信息

		list = new ArrayList<CommentBean>();
		asyncImageLoader = new AsyncImageLoader();

		// "zuopin" carries a full bean. When it is absent, "zuopinId" and "shareId" are used to
		// fetch the work, and both default to 0.
		item = (ZuoPinBean) getIntent().getSerializableExtra("zuopin");
		flag = getIntent().getIntExtra("flag", defaultFlag);
		zuopinId = getIntent().getIntExtra("zuopinId", 0);
		shareId = getIntent().getIntExtra("shareId", 0);
		voicePlayer = new MediaPlayer();
		initView();

		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh stops inline video first. It then resets page to 1 and
				// lastCommentId to 0, so getComment asks for the first page again and replaces the
				// adapter rather than appending.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				page = 1;
				lastCommentId = 0;
				getComment();
			}
		});
		// Starts on the empty list. getComment builds a fresh adapter when the first page arrives.
		adapter = new CommentAdapter(this, list, lvZuoPinInfo, voicePlayer);
		lvZuoPinInfo.setAdapter(adapter);
		lvZuoPinInfo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the user from EldaLinUtil again instead of using the cached field; a
				// user_id above 0 means someone is signed in. Rows do nothing for guests.
				if (EldaLinUtil.getUser(ZuoPinInfoActivity.this).user_id > 0) {
					CommentBean comment = (CommentBean) arg0.getAdapter()
							.getItem(arg2);
					if (comment != null) {
						// Tapping your own comment opens the bottom popup with Reply and Delete,
						// and both buttons come back to onClick as dialogButton1 and
						// dialogButton2. Tapping anyone else's comment opens the comment box at
						// once as a reply to its author.
						if (comment.cmt_user_id == user.user_id
								&& user.user_id > 0) {// 如果是自己的评论，弹出回复/删除选项
							cmted_user_id = comment.cmt_user_id;
							cmted_name = comment.cmt_name;
							commentId = comment.comment_id;
							// The header view takes position 0, so tapping position 3 gives
							// commentIndex 2, the third comment in the adapter's list.
							commentIndex = arg2 - 1;// 由于headview的存在，导致position被重新从0开始算
							bottomPopupWindow.setButtonText1("回复");
							bottomPopupWindow.setButton1Visibility(View.VISIBLE);
							bottomPopupWindow.setButtonText2("删除");
							bottomPopupWindow.setButton2Visibility(View.VISIBLE);
							bottomPopupWindow
									.setButton3Visibility(View.GONE);
							bottomPopupWindow.showDialog(txtTitle,
									ZuoPinInfoActivity.this,
									ZuoPinInfoActivity.this, null);
						} else {
							cmted_user_id = comment.cmt_user_id;
							cmted_name = comment.cmt_name;
							showCommentLayout();
							etCommentContent.setHint("回复 " + cmted_name + "：");
						}
					}
				}
			}
		});
		lvZuoPinInfo.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// list.size() > 0 keeps this from firing before the first page has arrived. It
				// also stops firing once isEnd is set.
				if (list.size() > 0 && !isLoading && !isEnd) {
					// Fires when the last row, the footer, is on screen. For example, first 2 plus
					// visible 5 equals total 7, which counts the header and footer. isLoading is
					// set before calling getComment so further scroll events skip loading.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						isLoading = true;
						layoutFooter.setVisibility(View.VISIBLE);
						getComment();
					}
				}
			}
		});
		// A passed bean is shown directly, with no request. Otherwise the work is fetched, and
		// showZuopinInfo runs when that request succeeds.
		if (item != null) {
			showZuopinInfo();
		} else {
			getZuopinInfo();
		}
		// onClick grows the tool layout by the same dip2px(231) before showing an emoji popup.
		// These listeners take it away again on dismiss, so the two amounts must stay equal or the
		// panel's height drifts each time.
		commentBiaoQingPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutCommentTool
								.getLayoutParams();
						lp.height = lp.height
								- EldaLinUtil.dip2px(
										ZuoPinInfoActivity.this, 231);
						layoutCommentTool.setLayoutParams(lp);
					}
				});
		zhuanBiaoQingPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutZhuanTool
								.getLayoutParams();
						lp.height = lp.height
								- EldaLinUtil.dip2px(
										ZuoPinInfoActivity.this, 231);
						layoutZhuanTool.setLayoutParams(lp);
					}
				});
		// Voice mode sends as soon as a recording ends. A null path, meaning no usable recording,
		// sends nothing. Duration is in milliseconds and is later divided by 1000.
		btnZhuanSpeak
				.setOnFinishedRecordListener(new OnFinishedRecordListener() {

					@Override
					public void onFinishedRecord(String audioPath,
							long millisecond) {
						if (audioPath != null) {
							voiceTempPath = audioPath;
							voiceTime = millisecond;
							sendZhuan();
						}
					}
				});
		btnCommentSpeak
				.setOnFinishedRecordListener(new OnFinishedRecordListener() {

					@Override
					public void onFinishedRecord(String audioPath,
							long millisecond) {
						if (audioPath != null) {
							voiceTempPath = audioPath;
							voiceTime = millisecond;
							sendComment();
						}
					}
				});
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Binds widgets from two places. Work content lives in headView, which is added as the list
	 * header, so those widgets come from headView. The bottom tool bars, input panels and overlay
	 * come from the activity layout. It also creates the footer, the shared progress dialog and
	 * the three popups.
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("作品详情");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvZuoPinInfo);
		lvZuoPinInfo = pullToRefreshListView.getRefreshableView();

		viewTransparent = findViewById(R.id.viewTransparent);
		viewTransparent.setOnClickListener(this);

		// 头视图
		headView = LayoutInflater.from(this).inflate(
				R.layout.ac_zuopininfo_head_item, null);
		imgHead = (ImageView) headView.findViewById(R.id.imgHead);
		imgHead.setOnClickListener(this);
		txtName = (TextView) headView.findViewById(R.id.txtName);
		txtAge = (TextView) headView.findViewById(R.id.txtAge);
		imgMingshi = (ImageView) headView.findViewById(R.id.imgMingshi);
		txtAdd = (TextView) headView.findViewById(R.id.txtAdd);
		txtTime = (TextView) headView.findViewById(R.id.txtTime);
		imgDelZuopin = (ImageView) headView.findViewById(R.id.imgDelZuopin);
		imgDelZuopin.setOnClickListener(this);
		imgContent = (ImageView) headView.findViewById(R.id.imgContent);
		btnVoice = (Button) headView.findViewById(R.id.btnVoice);
		btnVoice.setOnClickListener(this);
		btnVideoStart = (Button) headView
				.findViewById(R.id.btnVideoStart);
		btnVideoStart.setOnClickListener(this);
		txtContent = (ImageTextView) headView.findViewById(R.id.txtContent);
		layoutLabel = (LinearLayout) headView.findViewById(R.id.layoutLabel);
		txtLabel = (TextView) headView.findViewById(R.id.txtLabel);
		txtZhuanNum = (TextView) headView.findViewById(R.id.txtZhuanNum);
		txtCommentNum = (TextView) headView.findViewById(R.id.txtCommentNum);
		txtZanNum = (TextView) headView.findViewById(R.id.txtZanNum);
		pbVideoLoading = (ProgressBar) headView
				.findViewById(R.id.pbVideoLoading);
		// Adding this header shifts every adapter position by one, which onItemClick corrects.
		lvZuoPinInfo.addHeaderView(headView);

		txtAddZan = (TextView) findViewById(R.id.txtAddZan);
		layoutTool = (LinearLayout) findViewById(R.id.layoutTool);
		layoutZhuan = (LinearLayout) findViewById(R.id.layoutZhuan);
		layoutZhuan.setOnClickListener(this);
		layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
		layoutComment.setOnClickListener(this);
		layoutZan = (RelativeLayout) findViewById(R.id.layoutZan);
		layoutZan.setOnClickListener(this);
		layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
		layoutShare.setOnClickListener(this);

		layoutZhuanTool = (RelativeLayout) findViewById(R.id.layoutZhuanTool);
		imgZhuanVoice = (ImageView) findViewById(R.id.imgZhuanVoice);
		imgZhuanVoice.setOnClickListener(this);
		imgZhuanBiaoqing = (ImageView) findViewById(R.id.imgZhuanBiaoqing);
		imgZhuanBiaoqing.setOnClickListener(this);
		etZhuanContent = (EditText) findViewById(R.id.etZhuanContent);
		btnSendZhuan = (Button) findViewById(R.id.btnSendZhuan);
		btnSendZhuan.setOnClickListener(this);
		btnZhuanSpeak = (RecordButton) findViewById(R.id.btnZhuanSpeak);
		// Both record buttons save to the same temporary file. sendZhuan and sendComment copy it
		// to a GUID-named file before uploading, so a new recording can overwrite the temporary
		// file later.
		btnZhuanSpeak.setSavePath(EldaLinConstant.TempFilePath
				+ EldaLinConstant.VOICE_TEMP_FILE);

		layoutCommentTool = (LinearLayout) findViewById(R.id.layoutCommentTool);
		imgCommentVoice = (ImageView) findViewById(R.id.imgCommentVoice);
		imgCommentVoice.setOnClickListener(this);
		imgCommentBiaoqing = (ImageView) findViewById(R.id.imgCommentBiaoqing);
		imgCommentBiaoqing.setOnClickListener(this);
		etCommentContent = (EditText) findViewById(R.id.etCommentContent);
		btnCommentSpeak = (RecordButton) findViewById(R.id.btnCommentSpeak);
		btnCommentSpeak.setSavePath(EldaLinConstant.TempFilePath
				+ EldaLinConstant.VOICE_TEMP_FILE);
		btnSendComment = (Button) findViewById(R.id.btnSendComment);
		btnSendComment.setOnClickListener(this);
		cbZhuan = (CheckBox) findViewById(R.id.cbZhuan);
		cbZhuan.setOnCheckedChangeListener(this);
		cbQiaoQiao = (CheckBox) findViewById(R.id.cbQiaoQiao);
		cbQiaoQiao.setOnCheckedChangeListener(this);

		cbSina = (CheckBox) findViewById(R.id.cbSina);
		cbSina.setOnCheckedChangeListener(this);
		cbTx = (CheckBox) findViewById(R.id.cbTx);
		cbTx.setOnCheckedChangeListener(this);
		cbWechat = (CheckBox) findViewById(R.id.cbWechat);
		cbWechat.setOnCheckedChangeListener(this);
		cbWxcircle = (CheckBox) findViewById(R.id.cbWxcircle);
		cbWxcircle.setOnCheckedChangeListener(this);

		layoutShareTool = (LinearLayout) findViewById(R.id.layoutShareTool);
		imgSina = (ImageView) findViewById(R.id.imgSina);
		imgSina.setOnClickListener(this);
		imgTx = (ImageView) findViewById(R.id.imgTx);
		imgTx.setOnClickListener(this);
		imgWechat = (ImageView) findViewById(R.id.imgWechat);
		imgWechat.setOnClickListener(this);
		imgWxcircle = (ImageView) findViewById(R.id.imgWxcircle);
		imgWxcircle.setOnClickListener(this);
		btnShareClose = (Button) findViewById(R.id.btnShareClose);
		btnShareClose.setOnClickListener(this);

		txtZhuanContent = (ImageTextView) findViewById(R.id.txtZhuanContent);
		btnZhuanVoice = (Button) headView.findViewById(R.id.btnZhuanVoice);
		btnZhuanVoice.setOnClickListener(this);
		layoutZhuanContent = (RelativeLayout) headView
				.findViewById(R.id.layoutZhuanContent);
		layoutContent2 = (RelativeLayout) headView
				.findViewById(R.id.layoutContent2);
		layoutFrom = (RelativeLayout) headView.findViewById(R.id.layoutFrom);
		txtFromName = (TextView) headView.findViewById(R.id.txtFromName);
		txtFromName.setOnClickListener(this);
		txtFromTime = (TextView) headView.findViewById(R.id.txtFromTime);
		surfaceView = (SurfaceView) headView.findViewById(R.id.surfaceView);

		// 尾部视图
		footerView = LayoutInflater.from(this).inflate(
				R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout) footerView
				.findViewById(R.id.layoutFooter);
		// Hidden until the scroll listener starts a page load; getComment hides it again when the
		// load ends.
		layoutFooter.setVisibility(View.GONE);
		lvZuoPinInfo.addFooterView(footerView);

		// One dialog serves every request and download. Each caller sets its own message before
		// showing it, and the delete requests reuse whatever message is already there.
		progressDialog = new ProgressDialog(ZuoPinInfoActivity.this);
		zhuanBiaoQingPopupWindow = new BiaoQingPopupWindow(this);
		commentBiaoQingPopupWindow = new BiaoQingPopupWindow(this);
		bottomPopupWindow = new BottomPopupWindow(this);
	}

	/**
	 * Handles every click on the screen. This includes the bottom popup's buttons (dialogButton1
	 * to 3), because showDialog receives this activity as their listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutComment:// 评论
			// Comments need a signed-in user, meaning a user_id above 0. Guests only get the
			// not-logged-in toast.
			if (EldaLinUtil.getUser(this).user_id > 0) {
				showCommentLayout();
			} else {
				Toast.makeText(this, R.string.noLogin, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imgHead:// 进入个人主页
			if (item == null) {
				Toast.makeText(ZuoPinInfoActivity.this, "正在获取作品信息!",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("userId", item.user_id);
			intent.putExtra("userName", item.name);
			startActivity(intent);
			break;
		case R.id.btnVoice:// 播放作品声音
			// Without a network connection it returns before touching item or starting a download.
			if (!EldaLinUtil.getNetState(this)) {
				Toast.makeText(ZuoPinInfoActivity.this, R.string.noNetwork,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (item.audio != null && !item.audio.equals("")) {
				// Stops any other clip, resets the forward voice button's icon and rebinds the
				// comment rows. Then it downloads the work's audio on a background thread to a new
				// GUID-named .ca file; the handler plays it with message 3, or shows the error
				// with message 0.
				EldaLinUtil.stopMediaPlayer();
				btnZhuanVoice.setBackgroundResource(R.drawable.voice_comment_button);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				progressDialog.setMessage("加载中");
				progressDialog.show();
				new Thread() {
					@Override
					public void run() {
						try {
							String fileDir = EldaLinConstant.VoicePath;
							String fileName = EldaLinUtil.getNewGuid()
									+ ".ca";
							// Voice downloads pass FileType.voice and the video download in
							// startVideo passes FileType.video.
							String voicePath = PhotoUtil.downloadFile(
									ZuoPinInfoActivity.this, item.audio,
									fileDir, fileName, FileType.voice);
							handler.sendMessage(handler.obtainMessage(3,
									voicePath));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0,
									e.getMessage()));
						}
					}
				}.start();
			}
			break;
		case R.id.layoutZan:// 赞
			if (EldaLinUtil.getUser(this).user_id > 0) {
				addZan();
			} else {
				Toast.makeText(this, R.string.noLogin, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imgLeftMenu:
			this.finish();
			break;
		// SHARE_ARR index 0 is the Sina choice, index 1 the Tencent choice, index 2 WeChat and
		// index 3 WeChat Moments. onCheckedChanged uses the same mapping.
		case R.id.imgSina:
			EldaLinUtil.selectShare(this, EldaLinConstant.SHARE_ARR[0], item.content, item.image, item.video);
			break;
		case R.id.imgTx:
			EldaLinUtil.selectShare(this, EldaLinConstant.SHARE_ARR[1], item.content, item.image, item.video);
			break;
		case R.id.imgWxcircle:
			EldaLinUtil.selectShare(this, EldaLinConstant.SHARE_ARR[3], item.content, item.image, item.video);
			break;
		case R.id.imgWechat:
			EldaLinUtil.selectShare(this, EldaLinConstant.SHARE_ARR[2], item.content, item.image, item.video);
			break;
		case R.id.btnShareClose:
			if (layoutShareTool.getVisibility() == View.VISIBLE) {
				layoutShareTool.setVisibility(View.GONE);
			}
			viewTransparent.setVisibility(View.GONE);
			layoutTool.setVisibility(View.VISIBLE);
			break;
		// The delete-work popup shows only button 3. Its listener goes in the fourth argument, and
		// its click arrives as dialogButton3, which calls delZuoPin.
		case R.id.imgDelZuopin:// 删除作品
			bottomPopupWindow.setButton1Visibility(View.GONE);
			bottomPopupWindow.setButton2Visibility(View.GONE);
			bottomPopupWindow
					.setButton3Visibility(View.VISIBLE);
			bottomPopupWindow.setButtonText3("删除");
			bottomPopupWindow.showDialog(txtTitle, null, null,
					ZuoPinInfoActivity.this);

			break;
		case R.id.btnZhuanVoice:// 播放转发作品声音
			if (!EldaLinUtil.getNetState(this)) {
				Toast.makeText(ZuoPinInfoActivity.this, R.string.noNetwork,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Same download-then-play flow as btnVoice, but for the forwarder's clip. It resets
			// the main voice button's icon and finishes through handler message 4.
			if (item.share_audio != null && !item.share_audio.equals("")) {
				EldaLinUtil.stopMediaPlayer();
				btnVoice.setBackgroundResource(R.drawable.voice_button);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				progressDialog.setMessage("加载中");
				progressDialog.show();
				new Thread() {
					@Override
					public void run() {
						try {
							String fileDir = EldaLinConstant.VoicePath;
							String fileName = EldaLinUtil.getNewGuid()
									+ ".ca";
							String voicePath = PhotoUtil.downloadFile(
									ZuoPinInfoActivity.this, item.share_audio,
									fileDir, fileName, FileType.voice);
							handler.sendMessage(handler.obtainMessage(4,
									voicePath));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(0,
									e.getMessage()));
						}
					}
				}.start();
			}
			break;
		case R.id.txtFromName:// 原作品作者
			// Opens the profile of the original work's author, not of the person who forwarded it.
			Intent intent2 = new Intent(this, UserInfoActivity.class);
			intent2.putExtra("userId", item.articl_user_id);
			intent2.putExtra("userName", item.articl_name);
			startActivity(intent2);
			break;
		case R.id.layoutZhuan:// 转发作品
			if (EldaLinUtil.getUser(this).user_id > 0) {
				showZhuanLayout();
			} else {
				Toast.makeText(this, R.string.noLogin, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.layoutShare:// 分享作品
			showShare();
			break;
		// Tapping the dimmed overlay closes whichever tool panel is open and shows the main tool
		// bar again. It clears the reply target, so the next comment goes to the work, and drops
		// any recorded clip path.
		case R.id.viewTransparent:// 透明层
			if (layoutZhuanTool.getVisibility() == View.VISIBLE) {
				layoutZhuanTool.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.push_down_out));
			}
			layoutZhuanTool.setVisibility(View.GONE);
			if (layoutCommentTool.getVisibility() == View.VISIBLE) {
				layoutCommentTool.setAnimation(AnimationUtils.loadAnimation(
						this, R.anim.push_down_out));
				etCommentContent.setHint("");
				cmted_name = "";
				cmted_user_id = 0;
				layoutCommentTool.setVisibility(View.GONE);
			}
			if (layoutShareTool.getVisibility() == View.VISIBLE) {
				layoutShareTool.setVisibility(View.GONE);
			}
			viewTransparent.setVisibility(View.GONE);
			layoutTool.setVisibility(View.VISIBLE);

			EldaLinUtil.hideSoftKeyboard(this);// 关闭键盘
			voiceTempPath = null;
			break;
		case R.id.imgZhuanVoice:// 选择录音
			// Switches the forward panel between typing (text, send button, emoji) and
			// hold-to-record. The icon shows the mode you would switch to.
			if (etZhuanContent.getVisibility() == View.VISIBLE) {
				EldaLinUtil.hideSoftKeyboard(this);// 关闭键盘
				etZhuanContent.setVisibility(View.GONE);
				btnSendZhuan.setVisibility(View.GONE);
				imgZhuanBiaoqing.setVisibility(View.GONE);
				btnZhuanSpeak.setVisibility(View.VISIBLE);
				imgZhuanVoice.setImageResource(R.drawable.icon_send_keyboard);
			} else {
				etZhuanContent.setVisibility(View.VISIBLE);
				btnSendZhuan.setVisibility(View.VISIBLE);
				imgZhuanBiaoqing.setVisibility(View.VISIBLE);
				btnZhuanSpeak.setVisibility(View.GONE);
				imgZhuanVoice.setImageResource(R.drawable.icon_send_voice);
			}
			break;
		case R.id.imgZhuanBiaoqing:// 选择转发表情
			// Grows the forward panel by dip2px(231) before the emoji popup opens; the dismiss
			// listener from onCreate shrinks it back. A chosen emoji is appended to the text box
			// as a SpannableString.
			biaoqingType = 1;
			EldaLinUtil.hideSoftKeyboard(this);// 关闭键盘
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutZhuanTool
					.getLayoutParams();
			lp.height = lp.height + EldaLinUtil.dip2px(this, 231);
			layoutZhuanTool.setLayoutParams(lp);

			zhuanBiaoQingPopupWindow
					.showDialog(
							txtTitle,
							new OnBiaoQingItemClickCallBack() {

								@Override
								public void onItemClick(
										SpannableString spannableString,
										String biaoqingName) {
									etZhuanContent.append(spannableString);
								}
							});
			break;
		case R.id.btnSendZhuan:// 发送/转发
			EldaLinUtil.hideSoftKeyboard(this);// 关闭键盘
			sendZhuan();
			break;
		// Same text/voice toggle as imgZhuanVoice, for the comment panel. Unlike that branch, it
		// does not hide the soft keyboard.
		case R.id.imgCommentVoice:// 选择录音
			if (etCommentContent.getVisibility() == View.VISIBLE) {
				etCommentContent.setVisibility(View.GONE);
				btnSendComment.setVisibility(View.GONE);
				imgCommentBiaoqing.setVisibility(View.GONE);
				btnCommentSpeak.setVisibility(View.VISIBLE);
				imgCommentVoice.setImageResource(R.drawable.icon_send_keyboard);
			} else {
				etCommentContent.setVisibility(View.VISIBLE);
				btnSendComment.setVisibility(View.VISIBLE);
				imgCommentBiaoqing.setVisibility(View.VISIBLE);
				btnCommentSpeak.setVisibility(View.GONE);
				imgCommentVoice.setImageResource(R.drawable.icon_send_voice);
			}
			break;
		case R.id.imgCommentBiaoqing:// 选择评论表情
			// Same grow-then-popup step as the forward emoji button, applied to the comment panel.
			biaoqingType = 2;
			EldaLinUtil.hideSoftKeyboard(this);// 关闭键盘
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) layoutCommentTool
					.getLayoutParams();
			lp2.height = lp2.height + EldaLinUtil.dip2px(this, 231);
			layoutCommentTool.setLayoutParams(lp2);

			commentBiaoQingPopupWindow
					.showDialog(
							txtTitle,
							new OnBiaoQingItemClickCallBack() {

								@Override
								public void onItemClick(
										SpannableString spannableString,
										String biaoqingName) {
									etCommentContent.append(spannableString);
								}
							});

			break;
		case R.id.btnSendComment:// 发送评论
			EldaLinUtil.hideSoftKeyboard(this);// 关闭键盘
			sendComment();
			break;
		case R.id.btnVideoStart:// 开始播放视频
			startVideo();
			break;
		// cmted_name was set by onItemClick when the user tapped their own comment, so the reply
		// goes to that comment's author.
		case R.id.dialogButton1:// 回复
			showCommentLayout();
			etCommentContent.setHint("回复 " + cmted_name + "：");
			break;
		case R.id.dialogButton2:// 删除评论
			// Both values come from the last onItemClick on one of the user's own comments.
			delComment(commentId, commentIndex);
			break;
		case R.id.dialogButton3:// 删除作品
			delZuoPin();
			break;
		}
	}

	/**
	 * 删除评论
	 * @param comment_id
	 * @param commentIndex
	 */
	private void delComment(final int comment_id, final int commentIndex) {
		// Removes the row at commentIndex from the adapter only after the server confirms the
		// delete. The comment count text is not changed here.
		bottomPopupWindow.dismiss();
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));
		params.put("comment_id", String.valueOf(comment_id));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.DEL_MY_COMMENT, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler(){
					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						progressDialog.dismiss();
						adapter.delDataByIndex(commentIndex);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						progressDialog.dismiss();
						Toast.makeText(ZuoPinInfoActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 删除作品
	 */
	private void delZuoPin() {
		// A share_id above 0 means this entry is a forward, so only the forward is deleted, by
		// share_id. Otherwise the work itself is deleted, by articl_id.
		bottomPopupWindow.dismiss();
		RequestParams params = new RequestParams();

		String url = "";
		if (item.share_id > 0) {// 删除转发
			url = HttpRequestConstant.DEL_ZHUAN;
			params.put("share_id", String.valueOf(item.share_id));
		} else {// 删除作品
			url = HttpRequestConstant.DEL_ZUOPIN;
			params.put("articl_id", String.valueOf(item.articl_id));
		}
		params.put("user_id", String.valueOf(user.user_id));

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(url, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler(){
					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						progressDialog.dismiss();
						// On success the caller gets RESULT_OK, the screen closes, and
						// ACTION_HOME_REFRESH is broadcast.
						setResult(Activity.RESULT_OK);
						finish();
						sendBroadcast(new Intent(
								EldaLinConstant.ACTION_HOME_REFRESH));
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						progressDialog.dismiss();
						Toast.makeText(ZuoPinInfoActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 获取作品信息
	 */
	private void getZuopinInfo() {
		// Sends both the work id and the share id from the intent. The parsed result becomes item
		// and is rendered at once. On failure item stays null, so guarded actions keep showing the
		// "fetching" toast.
		RequestParams params = new RequestParams();
		params.put("articl_id", String.valueOf(zuopinId));
		params.put("share_id", String.valueOf(shareId));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_ZUOPIN_INFO, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.setMessage(getString(R.string.requestHosting));
						progressDialog.show();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						progressDialog.dismiss();
						Gson g = new Gson();
						GetZuoPinInfoResponseBean response = g.fromJson(data,
								GetZuoPinInfoResponseBean.class);
						item = response.result;
						showZuopinInfo();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(ZuoPinInfoActivity.this, message,
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 展示作品内容
	 */
	private void showZuopinInfo() {
		// Expects item to be set. The delete icon shows only when the work's user_id matches the
		// signed-in user.
		int padding = EldaLinUtil.dip2px(this, 10);
		if (item != null && item.user_id == user.user_id) {
			imgDelZuopin.setVisibility(View.VISIBLE);
		} else {
			imgDelZuopin.setVisibility(View.GONE);
		}
		// An articl_user_id of 0 or less marks an original work, which is drawn without a frame or
		// "from" row. A positive one marks a forward: the forwarder's text or voice goes on top
		// and the original sits in a framed, padded block.
		if (item.articl_user_id <= 0) {// 如果不是转发
			layoutZhuanContent.setVisibility(View.GONE);
			layoutFrom.setVisibility(View.GONE);
			layoutContent2
					.setBackgroundResource(R.color.emAllTransparent);
			layoutContent2.setPadding(0, 0, 0, padding);
		} else {
			layoutZhuanContent.setVisibility(View.VISIBLE);
			if (item.share_content != null && !item.share_content.equals("")) {// 转发，文字内容不为空
				btnZhuanVoice.setVisibility(View.GONE);
				txtZhuanContent.setVisibility(View.VISIBLE);
				txtZhuanContent.setImageText(item.share_content);
			} else {// 转发，文字内容为空
				btnZhuanVoice.setVisibility(View.VISIBLE);
				// The clip length is shown in seconds followed by two apostrophes, so 12 becomes
				// 12''.
				btnZhuanVoice.setText(item.share_seconds + "''");
				txtZhuanContent.setVisibility(View.GONE);
			}

			layoutFrom.setVisibility(View.VISIBLE);
			txtFromName.setText("来自：" + item.articl_name);
			txtFromTime.setText(item.articl_time);
			layoutContent2
					.setBackgroundResource(R.drawable.re_zuopin_bg);
			layoutContent2.setPadding(padding, padding, padding, padding);
		}
		if (item.icon != null && !item.icon.equals("")) {
			int newWidth = EldaLinUtil.dip2px(this, 52);
			// Handles both ways the loader can deliver an image: a bitmap returned at once is set
			// here, and one loaded later arrives through the callback. Both paths fall back to the
			// default head icon when there is no bitmap.
			Bitmap bm = asyncImageLoader.loadDrawable(this, imgHead, item.icon,
					FileType.headPhoto, newWidth,
					new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imagePath, ImageView imageView) {
							if (imageBitmap != null) {
								imageView.setImageBitmap(imageBitmap);
							} else {
								imageView.setImageResource(R.drawable.icon_nohead);
							}
						}
					});
			if (bm != null) {
				imgHead.setImageBitmap(bm);
			} else {
				imgHead.setImageResource(R.drawable.icon_nohead);
			}
		} else {
			imgHead.setImageResource(R.drawable.icon_nohead);
		}

		txtName.setText(item.name != null ? item.name : "");
		txtAge.setText(item.age != null ? "（" + item.age + "）" : "");

		// With no stored address, the text is built from city_id as province name, " - ", then the
		// first city in the returned province bean. An empty string is used when no province or
		// city is found.
		if (item.address == null || item.address.equals("")) {// 如果常住地为空，按城市显示省市
			ProvinceDao provinceDao = new ProvinceDao();
			ProvinceBean provinceBean = provinceDao.getProvinceForCityId(this,
					item.city_id);
			if (provinceBean != null && provinceBean.city != null
					&& provinceBean.city.length > 0) {
				txtAdd.setText(provinceBean.name + " - "
						+ provinceBean.city[0].city);
			} else {
				txtAdd.setText("");
			}
		} else {
			txtAdd.setText(item.address);
		}
		txtTime.setText(item.time != null ? item.time : "");

		// The content image is a square as wide as the screen minus two margins. If dip2px(30)
		// returns 90 on a 1080-pixel screen, the image is 990 by 990. openVideo later reads this
		// width.
		int margin = EldaLinUtil.dip2px(this, 30);// 两边外边距
		int newWidth = EldaLinApplication.screenWidth - margin;
		LayoutParams layoutParams = imgContent.getLayoutParams();
		layoutParams.height = newWidth;
		layoutParams.width = newWidth;
		imgContent.setLayoutParams(layoutParams);

		if (item.image != null && !item.image.equals("")) {// 设置作品图片
			newWidth = EldaLinApplication.screenWidth - margin;
			Bitmap bm = asyncImageLoader.loadDrawable(this, imgContent,
					item.image, FileType.resourcePhoto, newWidth,
					new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imagePath, ImageView imageView) {
							if (imageBitmap != null) {
								imageView.setImageBitmap(imageBitmap);
							} else {
								imageView.setImageResource(R.color.emWhite);
							}
						}
					});
			if (bm != null) {
				imgContent.setImageBitmap(bm);
			} else {
				imgContent.setImageResource(R.color.emWhite);
			}
		} else {
			imgContent.setImageResource(R.color.emWhite);
		}

		// type 0 hides both media buttons. type 1 shows the voice button only when audio is
		// present, and type 2 shows the play button only when video is present. Other values leave
		// both buttons as the layout left them.
		if (item.type == 0) {
			btnVoice.setVisibility(View.GONE);
			btnVideoStart.setVisibility(View.GONE);
		} else if (item.type == 1) {
			if (item.audio != null && !item.audio.equals("")) {
				btnVoice.setVisibility(View.VISIBLE);
				btnVoice.setText(item.seconds + "''");
			} else {
				btnVoice.setVisibility(View.GONE);
			}
			btnVideoStart.setVisibility(View.GONE);
		} else if (item.type == 2) {
			btnVoice.setVisibility(View.GONE);
			if (item.video != null && !item.video.equals("")) {
				btnVideoStart.setVisibility(View.VISIBLE);
			} else {
				btnVideoStart.setVisibility(View.GONE);
			}
		}

		txtContent.setImageText(item.content != null ? item.content : "");
		if (item.lables != null && !item.lables.equals("")) {// 作品标签
			layoutLabel.setVisibility(View.VISIBLE);
			// Labels arrive joined by underscores and are shown with spaces, so "a_b" becomes "a
			// b".
			txtLabel.setText(item.lables.replace('_', ' '));
		} else {
			layoutLabel.setVisibility(View.GONE);
		}

		if (item.teacher == 1) {// 明师显示
			imgMingshi.setVisibility(View.VISIBLE);
		} else {
			imgMingshi.setVisibility(View.GONE);
		}

		// videoFlag only shows the loading spinner here; getComment calls startVideo after the
		// first page arrives. commentFlag reads an optional reply target from the intent and sets
		// the reply hint only when its id is above 0.
		switch (flag) {
		case videoFlag:
			btnVideoStart.setVisibility(View.GONE);
			pbVideoLoading.setVisibility(View.VISIBLE);
			break;
		case zhuanFlag:
			showZhuanLayout();
			break;
		case commentFlag:
			cmted_user_id = getIntent().getIntExtra("cmted_user_id", 0);
			cmted_name = getIntent().getStringExtra("cmted_name");
			showCommentLayout();
			if (cmted_user_id > 0) {
				etCommentContent.setHint("回复 " + cmted_name + "：");
			}
			break;
		}
		pullToRefreshListView.reLoadData();
	}

	/**
	 * 开始播放视频
	 */
	private void startVideo() {
		// Downloads the video on a background thread into VideoPath under a new GUID .3gp name. It
		// stores the path in the videoPath field before posting message 2, because openVideo and
		// surfaceCreated read that field rather than the message.
		if (!EldaLinUtil.getNetState(this)) {
			Toast.makeText(ZuoPinInfoActivity.this, R.string.noNetwork,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (item.video != null && !item.video.equals("")) {
			btnVideoStart.setVisibility(View.GONE);
			pbVideoLoading.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					try {
						String fileDir = EldaLinConstant.VideoPath;
						String fileName = EldaLinUtil.getNewGuid()
								+ ".3gp";
						videoPath = PhotoUtil.downloadFile(
								ZuoPinInfoActivity.this, item.video, fileDir,
								fileName, FileType.video);
						handler.sendMessage(handler.obtainMessage(2, videoPath));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0,
								e.getMessage()));
					}
				}
			}.start();
		}
	}

	/**
	 * 获取评论
	 */
	private void getComment() {
		// Uses the intent's zuopinId while item is still null. Paging is driven by the
		// lastCommentId cursor with rows per call.
		RequestParams params = new RequestParams();

		if (item == null) {
			params.put("articl_id", String.valueOf(zuopinId));
		} else {
			params.put("articl_id", String.valueOf(item.articl_id));
		}
		params.put("user_id", String.valueOf(user.user_id));
		params.put("rows", String.valueOf(this.rows));
		params.put("comment_id", String.valueOf(this.lastCommentId));

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_COMMENT, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						isLoading = true;
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Gson g = new Gson();
						GetZuoPinInfoCommentResponseBean response = g.fromJson(
								data, GetZuoPinInfoCommentResponseBean.class);
						// The forward, comment and like counters are refreshed from every page
						// response, not only from the first.
						txtZhuanNum.setText(String.valueOf(response.share_num));
						txtCommentNum.setText(String.valueOf(response.cmt_num));
						txtZanNum.setText(String.valueOf(response.up_num));

						// list is replaced by each response, so onScroll's size check and the end
						// check below see only the latest page.
						if (response.result != null) {
							list = new ArrayList<CommentBean>(
									Arrays.asList(response.result));
						} else {
							list = new ArrayList<CommentBean>();
						}

						// The first page gets a new adapter, dropping old rows after a refresh;
						// later pages are appended. The first page is also where a pending
						// videoFlag starts the video, after which flag is reset.
						if (page <= 1) {
							adapter = new CommentAdapter(
									ZuoPinInfoActivity.this, list, lvZuoPinInfo, voicePlayer);
							lvZuoPinInfo.setAdapter(adapter);
							if (flag == videoFlag) {// 自动播放视频
								flag = defaultFlag;
								startVideo();
							}
						} else {
							adapter.addData(list);
						}
						page = page + 1;
						// With rows = 3, a page of 2 means the end and resets the cursor to 0. A
						// page of 3 moves the cursor to the third comment's id for the next
						// request.
						if (list.size() < rows) {
							isEnd = true;
							lastCommentId = 0;
						} else {
							isEnd = false;
							lastCommentId = list.get(list.size() - 1).comment_id;// 将刷新位置移动到上一个最后一个
						}
						isLoading = false;
						pullToRefreshListView.onRefreshComplete();
						layoutFooter.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// Error code "2" is treated as no more comments, which stops scroll
						// loading.
						if (error != null && error.equals("2")) {
							isEnd = true;
						}
						isLoading = false;
						layoutFooter.setVisibility(View.GONE);
						pullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						isLoading = false;
						layoutFooter.setVisibility(View.GONE);
						pullToRefreshListView.onRefreshComplete();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 打开视频
	 */
	private void openVideo() {
		// With a thumbnail, the video plays inline on surfaceView. Without one, the UI goes back
		// to the poster image and the file is handed to MyVideoPlayActivity.
		Bitmap bm = EldaLinUtil.getVideoThumbnail(videoPath);
		if (bm != null) {
			surfaceView.setVisibility(View.VISIBLE);
			LayoutParams imageParams = imgContent.getLayoutParams();
			LayoutParams videoParams = surfaceView.getLayoutParams();
			// The surface is sized to the video's aspect ratio at the image's width. For example,
			// a 640×480 thumbnail gives ratio ≈ 1.333, so a width of 990 gives a height of 742.
			float ratio = ((float) bm.getWidth()) / bm.getHeight();
			videoParams.height = (int) (imageParams.width / ratio);
			videoParams.width = imageParams.width;
			surfaceView.setLayoutParams(videoParams);
			btnVideoStart.setVisibility(View.GONE);
			pbVideoLoading.setVisibility(View.GONE);
			imgContent.setVisibility(View.GONE);
			surfaceView.setBackgroundColor(this.getResources().getColor(
					R.color.emAllTransparent));
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			surfaceHolder.setFixedSize(videoParams.width, videoParams.height);
			// Registering this activity as the callback is what starts playback, in
			// surfaceCreated. The size set here keeps the surface at the computed aspect ratio.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} else {
			btnVideoStart.setVisibility(View.VISIBLE);
			imgContent.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.GONE);
			pbVideoLoading.setVisibility(View.GONE);
			Intent intent = new Intent(this, MyVideoPlayActivity.class);
			intent.putExtra("videoPath", videoPath);
			startActivity(intent);
		}
	}

	/**
	 * Releases both players and sets them to null. The refresh listener and surfaceCreated check
	 * mediaPlayer for null before touching it.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
	}

	/**
	 * 赞作品
	 */
	private void addZan() {
		// Likes are remembered locally under "userId_workId", for example "7_42". The key is
		// written only when the server succeeds, so a failed like can be retried. The like label
		// shows for about one second whether or not the request succeeds.
		if (item == null) {
			Toast.makeText(ZuoPinInfoActivity.this, "正在获取作品信息!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		final String key = user.user_id + "_" + item.articl_id;
		if (EldaLinUtil.getSPZanData(ZuoPinInfoActivity.this, key)) {
			Toast.makeText(ZuoPinInfoActivity.this, "已赞过！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		txtAddZan.setVisibility(View.VISIBLE);
		handler.sendMessageDelayed(handler.obtainMessage(10), 1000);

		RequestParams params = new RequestParams();
		params.put("up_user_id", String.valueOf(user.user_id));
		params.put("articl_id", String.valueOf(item.articl_id));
		// user_id is the owner of the original work: articl_user_id when this entry is a forward
		// (share_id above 0), otherwise the entry's own user_id.
		params.put("user_id",
				String.valueOf(item.share_id > 0 ? item.articl_user_id
						: item.user_id));

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.ADD_ZAN_ZUOPIN, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Gson g = new Gson();
						AddZanResponseBean response = g.fromJson(data,
								AddZanResponseBean.class);
						// The server's result is used as the new like count.
						txtZanNum.setText(String.valueOf(response.result));
						EldaLinUtil.setSPZanData(
								ZuoPinInfoActivity.this, key);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(ZuoPinInfoActivity.this,
								"赞失败！" + message, Toast.LENGTH_SHORT).show();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 显示转发布局
	 */
	private void showZhuanLayout() {
		// Dims the screen with the overlay, slides the forward panel in and hides the main tool
		// bar. A tap on the overlay reverses all three.
		viewTransparent.setVisibility(View.VISIBLE);
		layoutZhuanTool.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_down_in));
		layoutZhuanTool.setVisibility(View.VISIBLE);
		layoutTool.setVisibility(View.GONE);
	}

	/**
	 * 转发作品
	 */
	private void sendZhuan() {
		if (item == null) {
			Toast.makeText(ZuoPinInfoActivity.this, "正在获取作品信息!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A forward needs trimmed text or a recorded clip. The clip is copied to a GUID-named .ca
		// file and uploaded as a stream, with seconds equal to voiceTime / 1000, so 4700 ms sends
		// 4. A copy or open failure shows a toast and sends nothing.
		if (etZhuanContent.getText().toString().trim().equals("")
				&& (voiceTempPath == null || voiceTempPath.equals(""))) {
			Toast.makeText(ZuoPinInfoActivity.this, "说点什么再转发吧！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("articl_id", String.valueOf(item.articl_id));
		params.put("user_id", String.valueOf(user.user_id));

		// Untrimmed text is sent whenever the box is not empty, so text and voice can go out
		// together.
		if (!etZhuanContent.getText().toString().equals("")) {
			params.put("content", etZhuanContent.getText().toString());
		}
		if (voiceTempPath != null && !voiceTempPath.equals("")) {
			File voiceOldFile = new File(voiceTempPath);
			File voiceNewFile = new File(EldaLinConstant.VoicePath
					+ EldaLinUtil.getNewGuid() + ".ca");
			try {
				EldaLinUtil.copyfile(voiceOldFile, voiceNewFile, true);
				FileInputStream fis = new FileInputStream(voiceNewFile);
				params.put("audio", fis, voiceNewFile.getName());
				params.put("seconds", String.valueOf(voiceTime / 1000));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(ZuoPinInfoActivity.this, "语音文件没有找到",
						Toast.LENGTH_LONG).show();
				return;
			} catch (Exception e) {
				Toast.makeText(ZuoPinInfoActivity.this, e.getMessage(),
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.ZHUAN, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler(){
					@Override
					public void onStart() {
						super.onStart();
						progressDialog.setMessage("正在转发，请稍候");
						progressDialog.show();
					}

					@Override
					public void onSuccess(String data) {
						// On success the forward panel is reset to text mode, the chosen platform
						// share runs, RESULT_OK is set and the screen closes.
						super.onSuccess(data);
						Toast.makeText(ZuoPinInfoActivity.this, "转发成功",
								Toast.LENGTH_SHORT).show();
						etZhuanContent.setText("");
						btnZhuanSpeak.setVisibility(View.GONE);
						etZhuanContent.setVisibility(View.VISIBLE);
						layoutZhuanTool.setVisibility(View.GONE);// 关闭转发输入框
						layoutTool.setVisibility(View.VISIBLE);
						imgZhuanVoice.setImageResource(R.drawable.icon_send_voice);// 录音按钮图标
						progressDialog.dismiss();
						voiceTempPath = "";
						if (shareStr != null && !shareStr.equals("")) {
							EldaLinUtil.selectShare(ZuoPinInfoActivity.this, shareStr, item.content, item.image, item.video);
						}
						setResult(Activity.RESULT_OK);
						ZuoPinInfoActivity.this.finish();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(ZuoPinInfoActivity.this, message,
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 显示评论布局
	 */
	private void showCommentLayout() {
		// Acts only when the panel is hidden, so opening it again from a row tap or popup Reply
		// doesn't replay the slide-in animation.
		if (layoutCommentTool.getVisibility() == View.GONE) {
			viewTransparent.setVisibility(View.VISIBLE);
			layoutCommentTool.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_down_in));
			layoutCommentTool.setVisibility(View.VISIBLE);
			layoutTool.setVisibility(View.GONE);
		}
	}

	/**
	 * 评论作品
	 */
	private void sendComment() {
		// Needs trimmed text or a recorded clip, like sendZhuan.
		if (item == null) {
			Toast.makeText(ZuoPinInfoActivity.this, "正在获取作品信息!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (etCommentContent.getText().toString().trim().equals("")
				&& (voiceTempPath == null || voiceTempPath.equals(""))) {
			Toast.makeText(ZuoPinInfoActivity.this, "说点什么再发送吧！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("articl_id", String.valueOf(item.articl_id));
		params.put("cmt_user_id", String.valueOf(user.user_id));

		// type 1 is a reply to cmted_user_id. type 0 is a plain comment addressed to the entry's
		// user_id.
		if (cmted_user_id > 0) {
			params.put("type", String.valueOf(1));
			params.put("cmted_user_id", String.valueOf(cmted_user_id));
		} else {
			params.put("type", String.valueOf(0));
			params.put("cmted_user_id", String.valueOf(item.user_id));
		}
		// For a plain comment on a forward, share_user_id names the forwarder, who is this entry's
		// user_id.
		if (cmted_user_id == 0 && item.share_id > 0) {
			params.put("share_user_id", String.valueOf(item.user_id));
		}

		// "hide" comes from the quiet check box and "share" from the also-forward check box, each
		// sent as 1 or 0.
		if (cbQiaoQiao.isChecked()) {
			params.put("hide", String.valueOf(1));
		} else {
			params.put("hide", String.valueOf(0));
		}
		if (cbZhuan.isChecked()) {
			params.put("share", String.valueOf(1));
		} else {
			params.put("share", String.valueOf(0));
		}

		// A voice comment is sent without content. A text comment sends the untrimmed box text.
		if (voiceTempPath != null && !voiceTempPath.equals("")) {// 语音评论不传content
			File voiceOldFile = new File(voiceTempPath);
			voiceNewFile = new File(EldaLinConstant.VoicePath
					+ EldaLinUtil.getNewGuid() + ".ca");
			try {
				EldaLinUtil.copyfile(voiceOldFile, voiceNewFile, true);
				FileInputStream fis = new FileInputStream(voiceNewFile);
				params.put("audio", fis, voiceNewFile.getName());
				params.put("seconds", String.valueOf(voiceTime / 1000));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(ZuoPinInfoActivity.this, "语音文件没有找到",
						Toast.LENGTH_LONG).show();
				return;
			} catch (Exception e) {
				Toast.makeText(ZuoPinInfoActivity.this, e.getMessage(),
						Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			params.put("content", etCommentContent.getText().toString());
		}
		params.put("articl_user_id", item.user_id + "");
		params.put("cmt_name", user.name);

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.SEND_COMMENT, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog.setMessage("正在评论，请稍候");
						progressDialog.show();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Toast.makeText(ZuoPinInfoActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();
						Gson g = new Gson();
						SendCommentResponseBean response = g.fromJson(data,
								SendCommentResponseBean.class);
						// The server's bean is completed from local state so the new row can be
						// shown without reloading. comment.content is read from the box here,
						// before the box is cleared further down; that order matters.
						CommentBean comment = response.result;

						// 补全评论显示所需的字段
						comment.teacher = user.teacher;
						comment.cmt_name = user.name;
						comment.icon = user.icon;
						comment.seconds = (int) (voiceTime / 1000);
						comment.cmt_user_id = user.user_id;
						comment.content = etCommentContent.getText().toString();
						if (cmted_user_id > 0) {
							comment.type = 1;
							comment.cmted_user_id = cmted_user_id;
							comment.cmted_name = cmted_name;
						}
						// The forwarder is stamped on the row only when the entry's type is 0 and
						// it is a forward.
						if (item.type == 0 && item.share_id > 0) {
							comment.share_user_id = item.user_id;
							comment.share_name = item.name;
						}
						if (cbQiaoQiao.isChecked()) {
							comment.hide = 1;
						} else {
							comment.hide = 0;
						}
						comment.time = "1分钟前";

						// Increments the displayed count locally, so "5" becomes 6, and a blank
						// count becomes 1.
						int newCommentNum = 0;
						if (!txtCommentNum.getText().toString().trim()
								.equals("")) {
							newCommentNum = Integer.parseInt(txtCommentNum
									.getText().toString().trim()) + 1;
						} else {
							newCommentNum = 1;
						}
						txtCommentNum.setText(String.valueOf(newCommentNum));

						adapter.updateData(comment);// 添加新数据

						// Records the server's audio value against the local copy's path in
						// FileDao as a voice file. This reads the voiceNewFile field set earlier
						// in sendComment.
						if (comment.audio != null && !comment.audio.equals("")) {// 添加缓存记录
							FileDao dao = new FileDao();
							// The local copy is stored as FileType.voice, the same value passed to
							// downloadFile for voice clips.
							dao.addFile(ZuoPinInfoActivity.this, comment.audio,
									voiceNewFile.getAbsolutePath(), FileType.voice);
						}
						// Puts the comment panel back into text mode, closes it and shows the main
						// tool bar. Unlike sendZhuan, the screen stays open.
						etCommentContent.setText("");
						btnCommentSpeak.setVisibility(View.GONE);
						etCommentContent.setVisibility(View.VISIBLE);
						btnSendComment.setVisibility(View.VISIBLE);
						imgCommentBiaoqing.setVisibility(View.VISIBLE);
						layoutCommentTool.setVisibility(View.GONE);// 关闭评论输入框
						layoutTool.setVisibility(View.VISIBLE);
						imgCommentVoice
								.setImageResource(R.drawable.icon_send_voice);// 录音按钮图标
						progressDialog.dismiss();
						voiceTempPath = "";

						if (shareStr != null && !shareStr.equals("")) {
							EldaLinUtil.selectShare(ZuoPinInfoActivity.this,
									shareStr, item.content, item.image,
									item.video);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(ZuoPinInfoActivity.this, message,
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				}));
		requestList.add(requestClient);
	}

	/**
	 * 显示分享布局
	 */
	private void showShare() {
		// Needs item because the share buttons send its content and media. It opens the share bar
		// over the overlay.
		if (item == null) {
			Toast.makeText(ZuoPinInfoActivity.this, "正在获取作品信息!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		viewTransparent.setVisibility(View.VISIBLE);
		layoutShareTool.setVisibility(View.VISIBLE);
		layoutTool.setVisibility(View.GONE);
	}

	/**
	 * Makes the four share boxes act like radio buttons that can all be off. Unchecking another
	 * box fires this listener again, which sets shareStr to "", so each branch assigns shareStr
	 * only after clearing the other boxes. Reversing that order would lose the choice.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbSina:// 分享到新浪
			if (isChecked) {
				cbTx.setChecked(false);
				cbWechat.setChecked(false);
				cbWxcircle.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[0];
			} else {
				shareStr = "";
			}
			break;
		case R.id.cbTx:// 分享到腾讯
			if (isChecked) {
				cbSina.setChecked(false);
				cbWechat.setChecked(false);
				cbWxcircle.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[1];
			} else {
				shareStr = "";
			}
			break;
		case R.id.cbWxcircle:// 分享到微信朋友圈
			if (isChecked) {
				cbTx.setChecked(false);
				cbWechat.setChecked(false);
				cbSina.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[3];
			} else {
				shareStr = "";
			}
			break;
		case R.id.cbWechat:// 分享到微信
			if (isChecked) {
				cbTx.setChecked(false);
				cbSina.setChecked(false);
				cbWxcircle.setChecked(false);
				shareStr = EldaLinConstant.SHARE_ARR[2];
			} else {
				shareStr = "";
			}
			break;
		}
	}

	/**
	 * Stops whatever EldaLinUtil is playing when the screen leaves view, and rebinds the comment
	 * rows.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		EldaLinUtil.stopMediaPlayer();
	}

	/**
	 * When the inline video ends, the poster image and play button come back and the surface is
	 * hidden.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		btnVideoStart.setVisibility(View.VISIBLE);
		imgContent.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.GONE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Runs once the surface exists. It releases any previous player and builds a new one bound to
	 * surfaceHolder with the downloaded videoPath. prepare is synchronous on the UI thread.
	 * Exceptions are only logged, so playback does not start and the surface stays visible.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {// 上一次播放的播放器先放掉
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceHolder);
		try {
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
