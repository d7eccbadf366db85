/*
 * Builds the app's main screen: a bottom tab bar whose pages are child activities embedded in one
 * content frame, plus a left sliding menu that shows either a login form or the stored user's
 * profile. Stored user state read through EldaLinUtil decides which tabs open, and a user_id above
 * 0 counts as logged in. Login, logout, profile edits, title changes and new-message counts are
 * sent as broadcasts, and the receiver registered in onCreate redraws the menu and tabs in
 * response. Every network call is kept in requestList so onDestroy can cancel them. One
 * CustomDialog is shared by the login prompt and the update prompt, and dialogFlag records which
 * of the two was shown last.
 */
package com.eldalin;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldalin.bean.MyInfoNumberBean;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.VersionBean;
import com.eldalin.bean.response.GetNewResponseBean;
import com.eldalin.bean.response.GetVersionResponseBean;
import com.eldalin.bean.response.ModifUserResponseBean;
import com.eldalin.customView.CustomDialog;
import com.eldalin.dao.GroupDao;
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
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建首页的tab和菜单栏
 */
public class MainPageActivity extends ActivityGroup implements View.OnClickListener {
	private TextView txtTitle;//标题
	private ImageView imgTitleJian;
	private RelativeLayout layoutHead;//标题父布局
	private Button btnLogin;//登录
	private Button btnRegister;//注册
	private TextView txtRetrievePsw;//找回密码
	private FrameLayout tabcontent;//选项卡内容
	private ImageView imgLeftMenu;//菜单栏按钮
	private EditText etUserName;//电话号码 的输入框
	private EditText etPassword;//密码 的输入框
	private TextView txtModifInfo;//修改资料
	private TextView txtModifPsw;//修改密码
	private TextView txtAuth;//师资认证
	private TextView txtMore;//更多
	private TextView txtLogout;//注销
	private AsyncImageLoader asyncImageLoader;
	private LinearLayout layoutGuangGuang;
	private ProgressDialog progressDialog;
	private CheckBox cbSaveLogin;//勾勾 ，记住密码
	private ImageView imgHead;//左边栏头像菜单
	private CustomDialog dialog;//对话框
	private LinearLayout layoutMain;//进入首页 布局
	private ImageView imgMain;
	private TextView txtMain;
	private LinearLayout layoutNearby;//进入附近 布局
	private ImageView imgNearby;
	private TextView txtNearby;
	private LinearLayout layoutSquare;//进入广场 布局
	private ImageView imgSquare;
	private TextView txtSquare;
	private RelativeLayout layoutMyInfo;//我的消息
	private TextView txtNewNum;//消息数
	private ImageView imgMyInfo;
	private FrameLayout layoutInput;//发布作品 布局
	private TextView txtMyInfo;
	private ImageView imgMingshi;// 名师标识 那个“名”字
	private TextView txtName;// 人名
	private TextView txtSex;// 性别
	private TextView txtAge;//年龄
	private TextView txtAdd;// 地址
	private TextView txtHobby;// 兴趣（爱好）
	private VersionBean version;// 版本升级对话框所用到的VersionBean
	private LinearLayout layoutNoLogin;// 左滑菜单 没登陆前的布局
	private ScrollView layoutLogin;
	/**
	 * Records which prompt the shared dialog is showing, so onClick can tell what its buttons
	 * mean: 1 is set by noLoginDialog and 2 by the version check; it keeps its last value until
	 * the next prompt is shown.
	 */
	private int dialogFlag;
	/**
	 * Static, so the back-key double-press state belongs to the class rather than to one screen;
	 * onKeyDown sets it and a timer task clears it.
	 */
	private static Boolean isQuit = false;
	private LocationClient mLocClient;
	private LocalActivityManager localActivityManager;
	private SlidingMenu menu;
	private View leftView;//左滑菜单 的视图对象
	/**
	 * Each HttpRequestClient started here is added to this list and kept until onDestroy, which
	 * cancels them all and empties the list.
	 */
	private ArrayList<HttpRequestClient> requestList;// 网络请求存放的集合
	/**
	 * Registered in onCreate and unregistered in onDestroy; each branch redraws only the parts
	 * that depend on the action received.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {// 广播接收者
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Runs after login stores the new user: refreshes the message count, starts a location
			// lookup, and swaps the menu and tab content over to the logged-in layout.
			if (action.equals(EldaLinConstant.ACTION_NAME_LOGIN)) {// 登陆时候改变
				EldaLinConstant.homeLabel = "\u9996\u9875";
				getNewMsgNumber();// 刷新消息数
				getLoc();// 获取定位
				leftPageContent();
				initTabContent();
			} else if (action.equals(EldaLinConstant.ACTION_NAME_LOGOUT)) {// 注销是改变
				EldaLinConstant.homeLabel = "\u9996\u9875";
				GroupDao dao = new GroupDao();
				dao.deleteAllGroup(MainPageActivity.this);
				leftPageContent();
				initTabContent();
				txtNewNum.setVisibility(View.GONE);// 消息数目标识隐藏
				// Destroys the embedded pages that need a login, so the next user gets new
				// instances rather than ones still holding the old user's data; page3 is kept
				// because it is also shown to logged-out users.
				if (localActivityManager.getActivity("page1") != null) {
					localActivityManager.destroyActivity("page1", true);
				}
				if (localActivityManager.getActivity("page2") != null) {
					localActivityManager.destroyActivity("page2", true);
				}
				if (localActivityManager.getActivity("page4") != null) {
					localActivityManager.destroyActivity("page4", true);
				}
			} else if (action.equals(EldaLinConstant.ACTION_NAME_MODIF_USER)) {// 修改用户信息资料时候改变
				leftPageContent();// 刷新左滑页面
			} else if (action.equals(EldaLinConstant.ACTION_NAME_HOME_LABEL)) {// 修改标题时候用到
				txtTitle.setText(EldaLinConstant.homeLabel);
			} else if (action.equals(EldaLinConstant.ACTION_NEW_MESSAGE)) {// 广播 消息数时改变
				// Adds the three counts from the stored user; for example, 2 comments + 1 follow +
				// 3 likes shows "6". Unlike getNewMsgNumber, this branch does not cap the text at
				// 99+.
				MyInfoNumberBean numberBean = EldaLinUtil.getUser(MainPageActivity.this).number;
				int number = numberBean.new_commnet_num + numberBean.new_focus_num + numberBean.new_up_num;
				if (number > 0) {
					txtNewNum.setVisibility(View.VISIBLE);
					txtNewNum.setText(number + "");
				} else {
					txtNewNum.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * 
	 * <b>方法说明：</b>OnCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_mainpage);
		asyncImageLoader = new AsyncImageLoader();// 图片缓存机制
		requestList = new ArrayList<HttpRequestClient>();// 存放网络请求集合初始化
		initView();// 初始化滑动菜单

		// Must run after initView, because both methods write into views that initView looks up;
		// initTabContent also starts the first embedded page, which onClick relies on for
		// getCurrentId.
		leftPageContent();// 左滑菜单栏的内容
		initTabContent();// 初始化主页内容
		updateVersion();// 更新版本
		/** 广播接收者 设置intentfilter*/																	
		IntentFilter myIntentFilter = new IntentFilter();
		// These five actions are the only ones the receiver handles, so any new branch added to
		// onReceive also needs its action added here.
		myIntentFilter.addAction(EldaLinConstant.ACTION_NEW_MESSAGE);
		myIntentFilter.addAction(EldaLinConstant.ACTION_NAME_HOME_LABEL);
		myIntentFilter.addAction(EldaLinConstant.ACTION_NAME_LOGIN);
		myIntentFilter.addAction(EldaLinConstant.ACTION_NAME_LOGOUT);
		myIntentFilter.addAction(EldaLinConstant.ACTION_NAME_MODIF_USER);
		registerReceiver(mBroadcastReceiver, myIntentFilter);//注册广播

		/** 
		 * 首次启动 打开帮助页面
		 */
		if (EldaLinUtil.getFirst(this)) {
			// Clears the first-launch flag before opening the help screen, so the help screen
			// appears only on the first launch.
			EldaLinUtil.setFirst(this);
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("isFirst", true);
			startActivity(intent);
		}
	}

	/**
	 *	<b>方法说明：</b>onResume 生命周期方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge each time the screen returns to the front; the request is sent only
		// when a user is stored.
		getNewMsgNumber();
	}

	/**
	 * 
	 * <b>方法说明：</b>初始化滑动菜单
	 */
	private void initView() {
		// The manager supplied by ActivityGroup runs the tab pages under the string ids page1 to
		// page4; onClick compares getCurrentId against these ids to skip reopening the tab that is
		// already showing.
		localActivityManager = getLocalActivityManager();

		layoutHead = (RelativeLayout) findViewById(R.id.layoutHead);
		/** 标题布局菜单按钮（三条线） */
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setImageResource(R.drawable.leftmenu_info_click);
		imgLeftMenu.setVisibility(View.VISIBLE);
		imgLeftMenu.setOnClickListener(this);
		/** 标题上的文字 */
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setOnClickListener(this);
		imgTitleJian = (ImageView) findViewById(R.id.imgTitleJian);
		imgTitleJian.setOnClickListener(this);
		/** 初始化内容帧布局 */
		tabcontent = (FrameLayout) findViewById(R.id.tabcontent);
		/** 滑动菜单 的整体布局初始化 */
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The menu panel is the screen width minus 60dp; on a 1080px screen at density 3, 60dp is
		// 180px, so the panel is 900px wide.
		int width = EldaLinApplication.screenWidth - EldaLinUtil.dip2px(this, 60);
		menu.setBehindWidth(width);// 设置滑动菜单 的宽度
		menu.setFadeDegree(0.35f);
		// After attaching, the sliding menu holds the activity's content, and leftView becomes the
		// panel that slides in from the left.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);// 设置全局视图的是上下文
		leftView = LayoutInflater.from(this).inflate(R.layout.ac_left_menu, null);
		menu.setMenu(leftView);

		/** 
		 * 左滑菜单的布局 获取左滑菜单的id信息初始化
		 * 
		 */
		layoutNoLogin = (LinearLayout) leftView.findViewById(R.id.layoutNoLogin);
		// The fields from here through txtLogout all live in the menu's inflated view, so they
		// must be looked up on leftView and not on the activity.
		etUserName = (EditText) leftView.findViewById(R.id.etUserName);
		etPassword = (EditText) leftView.findViewById(R.id.etPassword);
		cbSaveLogin = (CheckBox) leftView.findViewById(R.id.cbSaveLogin);
		txtRetrievePsw = (TextView) leftView.findViewById(R.id.txtRetrievePsw);
		txtRetrievePsw.setOnClickListener(this);
		btnLogin = (Button) leftView.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnRegister = (Button) leftView.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		layoutGuangGuang = (LinearLayout) leftView.findViewById(R.id.layoutGuangGuang);
		layoutGuangGuang.setOnClickListener(this);

		layoutLogin = (ScrollView) leftView.findViewById(R.id.layoutLogin);
		imgHead = (ImageView) leftView.findViewById(R.id.imgHead);
		imgMingshi = (ImageView) leftView.findViewById(R.id.imgMingshi);
		txtName = (TextView) leftView.findViewById(R.id.txtName);
		txtSex = (TextView) leftView.findViewById(R.id.txtSex);
		txtAge = (TextView) leftView.findViewById(R.id.txtAge);
		txtAdd = (TextView) leftView.findViewById(R.id.txtAdd);
		txtHobby = (TextView) leftView.findViewById(R.id.txtHobby);
		txtModifInfo = (TextView) leftView.findViewById(R.id.txtModifInfo);
		txtModifInfo.setOnClickListener(this);
		txtModifPsw = (TextView) leftView.findViewById(R.id.txtModifPsw);
		txtModifPsw.setOnClickListener(this);
		txtAuth = (TextView) leftView.findViewById(R.id.txtAuth);
		txtAuth.setOnClickListener(this);
		txtMore = (TextView) leftView.findViewById(R.id.txtMore);
		txtMore.setOnClickListener(this);
		txtLogout = (TextView) leftView.findViewById(R.id.txtLogout);
		txtLogout.setOnClickListener(this);

		/** 下方导航栏 */
	
		layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
		layoutMain.setOnClickListener(this);
		layoutNearby = (LinearLayout) findViewById(R.id.layoutNearby);
		layoutNearby.setOnClickListener(this);
		layoutSquare = (LinearLayout) findViewById(R.id.layoutSquare);
		layoutSquare.setOnClickListener(this);
		layoutMyInfo = (RelativeLayout) findViewById(R.id.layoutMyInfo);
		layoutMyInfo.setOnClickListener(this);
		// The badge shows the unread count; the receiver and getNewMsgNumber hide it when the
		// count is zero.
		txtNewNum = (TextView) findViewById(R.id.txtNewNum);

		layoutInput = (FrameLayout) findViewById(R.id.layoutInput);
		layoutInput.setOnClickListener(this);
		
		/** 文字修改颜色(其中包括各种 有关修改字体颜色的初始化 imgMain...txtMyInfo) */
		imgMain = (ImageView) findViewById(R.id.imgMain);
		imgNearby = (ImageView) findViewById(R.id.imgNearby);
		imgSquare = (ImageView) findViewById(R.id.imgSquare);
		imgMyInfo = (ImageView) findViewById(R.id.imgMyInfo);

		txtMain = (TextView) findViewById(R.id.txtMain);
		txtNearby = (TextView) findViewById(R.id.txtNearby);
		txtSquare = (TextView) findViewById(R.id.txtSquare);
		txtMyInfo = (TextView) findViewById(R.id.txtMyInfo);
		// Both dialogs are created once and reused; the CustomDialog gets its text and button
		// labels set again every time it is shown.
		progressDialog = new ProgressDialog(this);
		dialog = new CustomDialog(this);
	}

	/** 
	 * 初始化字体颜色
	 * */
	private void initTabBackground() {
		// Puts every tab back to its unselected icon and colour; each caller then highlights only
		// the tab it opened.
		imgMain.setImageResource(R.drawable.tab_home);
		imgNearby.setImageResource(R.drawable.tab_fujin);
		imgSquare.setImageResource(R.drawable.tab_guangchang);
		imgMyInfo.setImageResource(R.drawable.tab_myinfo);

		txtMain.setTextColor(getResources().getColor(R.color.emTabText_bg));
		txtNearby.setTextColor(getResources().getColor(R.color.emTabText_bg));
		txtSquare.setTextColor(getResources().getColor(R.color.emTabText_bg));
		txtMyInfo.setTextColor(getResources().getColor(R.color.emTabText_bg));
	}
	/**
	 * 
	 * <b>方法说明：</b>初始化主页内容
	 */
	private void initTabContent() {
		initTabBackground();//初始化字体颜色
		layoutHead.setVisibility(View.VISIBLE);//设置标题布局为可见
		// A logged-in user lands on the home page (page1); otherwise the square page (page3) is
		// shown, since every other tab asks for a login first.
		if (EldaLinUtil.getUser(this).user_id > 0) {// 有用户登陆过的情况下，
			txtTitle.setVisibility(View.VISIBLE);//标题的文字可见
			imgTitleJian.setVisibility(View.VISIBLE);//标题之前的小图标可见
			imgMain.setImageResource(R.drawable.tab_home_selected);
			txtMain.setTextColor(getResources().getColor(R.color.emOrange));
			txtTitle.setText(EldaLinConstant.homeLabel);
			/** 通过 仅仅吧 tabcontent 工具清空 ，在添加home 活动，初始化home活动*/
			tabcontent.removeAllViews();
			// The frame holds one page at a time: removeAllViews clears the previous page's window
			// view, then the decor view of the started activity is added.
			tabcontent.addView(localActivityManager.startActivity("page1", new Intent(this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView());
		} else {// 没有用户登陆过的情况下，
			/** 一样的初始化 标题 */
			imgTitleJian.setVisibility(View.GONE);
			imgSquare.setImageResource(R.drawable.tab_guangchang_selected);
			txtSquare.setTextColor(getResources().getColor(R.color.emOrange));
			txtTitle.setText("\u5e7f\u573a");
			tabcontent.removeAllViews();
			tabcontent.addView(localActivityManager.startActivity("page3",
					new Intent(this, SquareActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView());
		}
	}
	
	/**
	 *  
	 * <b>方法说明：</b>登陆的布局内容
	 * <p> 第一行 修改资料的右边 头像图标&压缩处理 ；   第二行第三行 名字  性别&年龄 ； 第四行爱好， 第五行修改资料 </p>
	 */
	private void leftPageContent() {
		//获取用户信息
		UserBean user = EldaLinUtil.getUser(this);
		// The menu shows one of two layouts: the profile when a user id is stored, otherwise the
		// login form.
		if (user.user_id > 0) {// 用户id大于0的情况（就是登陆状态下）
			layoutNoLogin.setVisibility(View.GONE); //设置不可见
			layoutLogin.setVisibility(View.VISIBLE);//设置可见
			showUserInfo(user);//显示用户信息
		} else {
			layoutLogin.setVisibility(View.GONE);
			layoutNoLogin.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * <b>方法说明：</b> 显示用户信息，头像图标&压缩处理
	 */
	private void showUserInfo(UserBean user) {
		// A missing or empty icon URL shows the default head image straight away and makes no load
		// request.
		if (user.icon == null || user.icon.equals("")) {// 头像url为空的情况下
			imgHead.setImageResource(R.drawable.icon_login_nohead);//设置为无头像背景
		} else {
			// The loader gets the 100dp target size in pixels; at density 2 that is 200px.
			int zoomSize = EldaLinUtil.dip2px(this, 100);
			/**
			 *  zoomSize 是要压缩的大小（100dip）
			 * AsyncImageLoader.ImageCallback （加载图像的回调函数）
			 * 
			 * */
			Bitmap bm = asyncImageLoader.loadDrawable(this, imgHead, user.icon, FileType.headPhoto, zoomSize,
					new AsyncImageLoader.ImageCallback() {
						@Override
						/**
						 * 
						 * <b>方法说明：</b>加载图片
						 */
						public void imageLoaded(Bitmap imageBitmap, String imageUrl, ImageView imageView) {
							if (imageBitmap != null) {
								imageView.setImageBitmap(PhotoUtil.getRoundedCornerBitmap(imageBitmap));
							} else {
								imageView.setImageResource(R.drawable.icon_login_nohead);
							}
						}
					});
			// If the loader returns a bitmap right away, it is rounded and shown here; if it
			// returns null, the placeholder stays until the callback delivers the image, which is
			// rounded the same way.
			if (bm != null) {
				bm = PhotoUtil.getRoundedCornerBitmap(bm);
				imgHead.setImageBitmap(bm);
			} else {
				imgHead.setImageResource(R.drawable.icon_login_nohead);
			}
		}
		txtName.setText(user.name);
		// A sex of 0 picks the first label; any other value picks the second.
		txtSex.setText(user.sex == 0 ? "\u7537" : "\u5973");
		txtAge.setText(user.age != null ? user.age : "");
		// Joins province name and city name with a separator; both province and city must be set,
		// as login does through ProvinceDao.
		txtAdd.setText(user.province.name + " \u00b7 " + user.city.city);
		// Shows a fixed prefix and then the hobbies, with every '_' replaced by a list separator
		// character.
		txtHobby.setText("\u7231\u597d\uff1a" + user.hobbies.replace('_', '\u3001'));
		// The badge image is shown only when teacher equals 1.
		if (user.teacher == 1) {
			imgMingshi.setVisibility(View.VISIBLE);
		} else {
			imgMingshi.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	 * <b>方法说明：</b>点击事件处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.txtTitle:
			// Clicks on the title reach the shared listener only while the home page is showing;
			// on other tabs they do nothing.
			if (localActivityManager.getCurrentId().equals("page1")) {
				EldaLinConstant.titleClickListener.onClick();
			}
			break;
		case R.id.imgTitleJian:
			if (localActivityManager.getCurrentId().equals("page1")) {
				EldaLinConstant.titleClickListener.onClick();
			}
			break;
		case R.id.imgLeftMenu:
			menu.toggle();
			break;
		case R.id.txtRetrievePsw:
			intent = new Intent(this, RetrievePswActivity.class);
			startActivity(intent);
			break;
		case R.id.btnLogin:
			EldaLinUtil.hideSoftKeyboard(this);//隐藏输入法，因为输入完内容后，输入法界面还是在下方
			login();
			break;
		case R.id.btnRegister:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutGuangGuang:
			menu.toggle();
			// Opens the square page from the logged-out menu link; the menu is closed first, and
			// the page is not reopened if it is already current.
			if (!localActivityManager.getCurrentId().equals("page3")) {
				layoutHead.setVisibility(View.VISIBLE);
				imgTitleJian.setVisibility(View.GONE);
				txtTitle.setText("\u5e7f\u573a");
				tabcontent.removeAllViews();
				tabcontent.addView(localActivityManager.startActivity("page3",
						new Intent(this, SquareActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView());
				initTabBackground();
				layoutSquare.setBackgroundColor(getResources().getColor(R.color.emBlue));
			}

			break;
		case R.id.txtModifInfo:
			intent = new Intent(this, ModifUserInfoActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.txtModifPsw:
			intent = new Intent(this, ModifPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.txtAuth:
			if (EldaLinUtil.getUser(this).teacher == 1) {
				Toast.makeText(this, "\u4f60\u5df2\u7ecf\u662f\u8001\u5e08\uff0c\u65e0\u9700\u7533\u8bf7", Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(this, MingShiAuthInfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.txtMore:
			intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			break;
		case R.id.txtLogout:
			/** 删除push TAG*/
			int userId = EldaLinUtil.getUser(this).user_id;
			// Removes the push tag set at login (the user id as text) and stops the push service;
			// this must happen before the stored user is reset, because the id is read from it.
			List<String> list = new ArrayList<String>();
			list.add(userId + "");
			PushManager.delTags(this, list);//自带方法 删除TAG
			PushManager.stopWork(this);//自带方法 停止百度push服务
			System.out.println("push stop  tag_id>>>" + userId);
			/** 恢复初始化UserBean*/
			EldaLinUtil.setUser(this, new UserBean());//恢复初始化UserBean
			/** 发送广播 该广播LOGOUT*/
			sendBroadcast(new Intent(EldaLinConstant.ACTION_NAME_LOGOUT));
			break;
		case R.id.layoutMain:
			// Pages that need a login open only when user_id is above 0; otherwise noLoginDialog
			// asks the user to log in.
			if (EldaLinUtil.getUser(this).user_id > 0) {
				if (!localActivityManager.getCurrentId().equals("page1")) {
					layoutHead.setVisibility(View.VISIBLE);
					imgTitleJian.setVisibility(View.VISIBLE);
					txtTitle.setText(EldaLinConstant.homeLabel);
					tabcontent.removeAllViews();
					tabcontent.addView(localActivityManager.startActivity("page1",
							new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
							.getDecorView());
					initTabBackground();
					imgMain.setImageResource(R.drawable.tab_home_selected);
					txtMain.setTextColor(getResources().getColor(R.color.emOrange));
				}
			} else {
				noLoginDialog();
			}
			break;
		/**
		 *  附近
		 */
		case R.id.layoutNearby:
			if (EldaLinUtil.getUser(this).user_id > 0) {
				if (!localActivityManager.getCurrentId().equals("page2")) {
					layoutHead.setVisibility(View.GONE);
					imgTitleJian.setVisibility(View.GONE);
					txtTitle.setText("\u9644\u8fd1");
					tabcontent.removeAllViews();
					tabcontent.addView(localActivityManager.startActivity("page2",
							new Intent(this, NearbyActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
							.getDecorView());
					initTabBackground();
					imgNearby.setImageResource(R.drawable.tab_fujin_selected);
					txtNearby.setTextColor(getResources().getColor(R.color.emOrange));
				}
			} else {
				noLoginDialog();
			}
			break;
		case R.id.layoutSquare:
			// The square tab needs no login, so it opens for every user.
			if (!localActivityManager.getCurrentId().equals("page3")) {
				layoutHead.setVisibility(View.VISIBLE);
				imgTitleJian.setVisibility(View.GONE);
				txtTitle.setText("\u5e7f\u573a");
				tabcontent.removeAllViews();
				tabcontent.addView(localActivityManager.startActivity("page3",
						new Intent(this, SquareActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).getDecorView());
				initTabBackground();
				imgSquare.setImageResource(R.drawable.tab_guangchang_selected);
				txtSquare.setTextColor(getResources().getColor(R.color.emOrange));
			}
			break;
		case R.id.layoutMyInfo:
			UserBean user = EldaLinUtil.getUser(this);
			// The title on this tab is the stored user's name, read at the moment of the click.
			if (user.user_id > 0) {
				if (!localActivityManager.getCurrentId().equals("page4")) {
					layoutHead.setVisibility(View.VISIBLE);
					imgTitleJian.setVisibility(View.GONE);
					txtTitle.setText(user.name);
					tabcontent.removeAllViews();
					tabcontent.addView(localActivityManager.startActivity("page4",
							new Intent(this, MyInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
							.getDecorView());
					initTabBackground();
					imgMyInfo.setImageResource(R.drawable.tab_myinfo_selected);
					txtMyInfo.setTextColor(getResources().getColor(R.color.emOrange));
				}
			} else {
				noLoginDialog();
			}
			break;
		case R.id.layoutInput:
			// Opened for a result with request code 2, so onActivityResult can offer a share and
			// refresh the home page after a post.
			if (EldaLinUtil.getUser(this).user_id > 0) {
				intent = new Intent(this, NewZuoPinActivity.class);
				startActivityForResult(intent, 2);
			} else {
				noLoginDialog();
			}
			break;
		case R.id.button1:
			dialog.dismiss();
			// Button 1 does something only for the update prompt: it opens version.link in a
			// viewer when the link is not empty. In the login prompt it only closes the dialog.
			if (dialogFlag == 2) {
				if (version.link == null || version.link.equals("")) {

				} else {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(version.link);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
			break;
		case R.id.button2:
			dialog.dismiss();
			// In the login prompt, button 2 opens the sliding menu, where the login form is.
			if (dialogFlag == 1) {
				menu.toggle();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * <b>方法说明：</b>获取用户位置
	 */
	private void getLoc() {
		if (EldaLinUtil.getNetState(this)) {
			// The location client and the listener slot belong to the Application; installing the
			// listener here means the next result is sent to this screen.
			mLocClient = ((EldaLinApplication) getApplication()).mLocationClient;
			// 定位结果回调，停止定位并上传位置
			EldaLinApplication.LocLister lister = new EldaLinApplication.LocLister() {
				@Override
				public void onReceive(double Latitude, double Longitude, String AddrStr) {
					// Stops the client after the first result so only one fix is taken; the upload
					// happens only when a non-blank address came back.
					mLocClient.stop();
					if (AddrStr == null || AddrStr.trim().equals("")) {
					} else {
						updateLocation();// 上传此用户的地址服务器
					}
				}
			};
			((EldaLinApplication) getApplication()).lister = lister;
			// 设置相关参数
			LocationClientOption option = new LocationClientOption();
			// Network positioning without GPS, with full address details and coordinates in the
			// bd09ll system.
			option.setOpenGps(false); // 不打开gps
			option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级
			option.setAddrType("all");
			option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
			mLocClient.setLocOption(option);
			mLocClient.start();// 客户端开始定位，该服务不一定返回定位结果
			mLocClient.requestLocation();// 最终会通过lister回调返回定位结果
		}

	}

	private void updateLocation() {
		// The request carries only the stored user_id; the handler defines no callbacks, so its
		// result is ignored.
		RequestParams params = new RequestParams();
		params.put("user_id", "" + EldaLinUtil.getUser(this).user_id);
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.UPDATE_LOCATION, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {

				}));
		requestList.add(requestClient);
	}
	/**
	 * 
	 * <b>方法说明：</b>登陆信息检查，检查用户名和密码是否正确
	 */
	private void login() {
		// Inputs are checked in order and only the first failing check shows a message: the phone
		// is required and must be exactly 11 digits (a 10-digit entry fails), and the password is
		// required and must be 6 to 20 word characters (letters, digits or '_'), so "abc12" fails.
		String phone = etUserName.getText().toString();
		String psw = etPassword.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("\\d{11}")) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u6709\u6548\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
		} else if (psw.equals("")) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT).show();
		} else if (!psw.matches("\\w{6,20}")) {
			Toast.makeText(this, "\u5bc6\u7801\u4e3a6\u201420\u4f4d\u82f1\u6587\u6216\u6570\u5b57", Toast.LENGTH_SHORT).show();
		} else {
			// Sent only after every check has passed; the progress dialog opens in onStart and
			// closes on both success and failure.
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("password", psw);
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.LOGIN, params,
					new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {

						@Override
						public void onStart() {
							super.onStart();
							progressDialog.setMessage("\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u5019");
							progressDialog.show();
						}

						@Override
						public void onSuccess(String data) {
							super.onSuccess(data);
							etUserName.setText("");
							etPassword.setText("");
							Gson g = new Gson();
							// The user object from the response gets the remember-login choice and
							// its province and city before it is saved.
							ModifUserResponseBean response = g.fromJson(data, ModifUserResponseBean.class);
							UserBean user = response.result;
							if (cbSaveLogin.isChecked()) {
								user.isSaveInfo = true;
							} else {
								user.isSaveInfo = false;
							}
							// Looks up the province from the user's city_id and takes the first
							// entry of its city array as the user's city; showUserInfo reads both
							// of these later.
							ProvinceDao dao = new ProvinceDao();
							ProvinceBean province = dao.getProvinceForCityId(MainPageActivity.this, user.city_id);
							user.province = province;
							user.city = province.city[0];
							EldaLinUtil.setUser(MainPageActivity.this, user);
							// The LOGIN broadcast must come after setUser, because the receiver
							// reads the stored user to refresh the badge, the menu and the tabs.
							sendBroadcast(new Intent(EldaLinConstant.ACTION_NAME_LOGIN));
							// Starts the push service and tags this device with the user id as
							// text; logout removes the same tag.
							PushManager.startWork(MainPageActivity.this, 0,
									EldaLinUtil.getMetaValue(MainPageActivity.this));
							List<String> list = new ArrayList<String>();
							list.add(user.user_id + "");
							PushManager.setTags(MainPageActivity.this, list);

							progressDialog.dismiss();
						}

						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
							Toast.makeText(MainPageActivity.this, message, Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}

					}));
			requestList.add(requestClient);
		}
	}

	private void getNewMsgNumber() {
		// The user read here gives the request's ids. The response rereads the stored user, which
		// may have logged out or changed meanwhile, and saves the counts only for the same user.
		final UserBean user = EldaLinUtil.getUser(this);
		if (user.user_id > 0) {
			RequestParams params = new RequestParams();
			params.put("user_id", "" + user.user_id);
			params.put("comment_id", "" + user.comment_id);
			params.put("focusr_id", "" + user.focusr_id);
			params.put("up_id", "" + user.up_id);
			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.GET_NEW_MSG, params,
					new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {

						@Override
						public void onSuccess(String data) {
							super.onSuccess(data);
							Gson g = new Gson();
							GetNewResponseBean resposne = g.fromJson(data, GetNewResponseBean.class);
							MyInfoNumberBean numberBean = resposne.result;
							UserBean now = EldaLinUtil.getUser(MainPageActivity.this);
							// Throws away a late response that belongs to a different user, so one
							// account's counts are never saved onto another.
							if (now.user_id != user.user_id) {
								return;
							}
							now.number = numberBean;
							EldaLinUtil.setUser(MainPageActivity.this, now);
							// The badge is capped in text: a total of 150 shows "99+", and 42
							// shows "42".
							int number = numberBean.new_commnet_num + numberBean.new_up_num + numberBean.new_focus_num;
							if (number > 0) {
								txtNewNum.setVisibility(View.VISIBLE);
								txtNewNum.setText(number > 99 ? "99+" : String.valueOf(number));
							} else {
								txtNewNum.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
						}
					}));
			requestList.add(requestClient);
		}
	}

	/**
	 * 
	 * <b>方法说明：</b>调用其他Activity 跳转时 的回调方法
	 * // 请求码 相当于传递数据的标识
	 * // 结果码 代表状态
	 * // data---意图（初始化的一个intent对象）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Request code 1 comes from the profile editor
		// and only refreshes the menu; request code 2 comes from the post screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {// 判断 请求码
			case 1:
				leftPageContent();
				break;
			case 2:

				// A share is offered only when the result carries a non-empty shareStr; the
				// content, image and video extras are passed through as they are.
				if (data != null) {
					String shareStr = data.getStringExtra("shareStr");
					String shareContent = data.getStringExtra("shareContent");
					String imageUrl = data.getStringExtra("imageUrl");
					String videoUrl = data.getStringExtra("videoUrl");
					if (shareStr != null && !shareStr.equals("")) {
						EldaLinUtil.selectShare(this, shareStr, shareContent, imageUrl, videoUrl);
					}
				}
				// Opens the home page again and then broadcasts ACTION_HOME_REFRESH, so the page
				// can reload and show the new post.
				initTabContent();
				sendBroadcast(new Intent(EldaLinConstant.ACTION_HOME_REFRESH));
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 
	 * <b>方法说明：</b>销毁一个Activity时触发的方法，在这里实现把广播接收者删除
	 */

	@Override
	protected void onDestroy() {
		// Push keeps running after the screen closes only if the user chose to remember the login;
		// a logged-out user has nothing to stop.
		UserBean user = EldaLinUtil.getUser(this);
		if (!user.isSaveInfo && user.user_id > 0) {
			PushManager.stopWork(this);
		}
		// Cancels every request still kept in requestList, so no callback tries to update this
		// screen's views after it is destroyed.
		for (HttpRequestClient request : requestList) {
			if (request != null) {
				request.cancelRequests(this);
			}
		}
		requestList.clear();
		// Pairs with registerReceiver in onCreate; calling it again without that registration
		// would throw.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	 
		/**
		 * <b>方法说明：</b>退出时候的Timer计时器
		 */
	Timer timer = new Timer();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed: the first press shows a hint and opens a 2000 ms window,
		// and a second press inside that window exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at 0 ms sets isQuit, and a press at 1500 ms finds it still true
			// and exits; a press at 2500 ms finds it reset and starts a new window.
			if (!isQuit) {
				isQuit = true;
				Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				// The shared Timer clears isQuit on its own thread 2000 ms after the first press.
				timer.schedule(task, 2000);
			} else {
				// Finishes the screen and then ends the whole process, so onDestroy cleanup may
				// not run before the exit.
				finish();
				System.exit(0);
			}
			return true;
		}
		// Other keys (volume and the rest) get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void noLoginDialog() {
		// Sets flag 1 before showing, so the dialog's buttons are read as cancel (button 1) and
		// go-to-login (button 2).
		dialogFlag = 1;
		dialog.setEditTextVisibility(View.GONE);
		dialog.setContentVisibility(View.VISIBLE);
		dialog.setTextContent(getString(R.string.noLogin));
		dialog.setButtonName1("\u53d6\u6d88");
		dialog.setButtonName2("\u53bb\u767b\u5f55");
		dialog.show(this, this);
	}

	private void updateVersion() {
		// Sends this build's version code with device "1"; the server's answer decides whether an
		// update is offered.
		int versionCode = EldaLinUtil.getVersionCode(this);
		RequestParams params = new RequestParams();
		params.put("version_number", versionCode + "");
		params.put("device", "1");
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.UPDATE_VERSION, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);

						Gson g = new Gson();
						GetVersionResponseBean response = g.fromJson(data, GetVersionResponseBean.class);
						version = response.result;
						// An empty or missing link means no update is offered, and no dialog is
						// shown.
						if (version.link == null || version.link.equals("")) {

						} else {
							// Flag 2 makes button 1 open version.link; version is stored in a
							// field so onClick can still read it after this callback returns.
							dialogFlag = 2;
							dialog.setEditTextVisibility(View.GONE);
							dialog.setTextContent("\u53d1\u73b0\u65b0\u7248\u672c\uff0c\u73b0\u5728\u66f4\u65b0\uff1f");
							dialog.setButtonName1("\u662f");
							dialog.setContentVisibility(View.VISIBLE);
							dialog.setButtonName2("\u5426");
							dialog.show(MainPageActivity.this, MainPageActivity.this);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}
				}));
		// Tracked like every other request, so it is cancelled if the screen is destroyed before
		// the version check answers.
		requestList.add(requestClient);
	}

}
