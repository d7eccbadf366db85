/*
 * Shows the signed-in user's profile page: the head image, a teacher mark, totals for follows,
 * fans and likes, and new-item badges for comments, likes and fans. Each onResume reloads the
 * stored user and draws it through showUserInfo. It then posts a request whose reply replaces the
 * user's counts, saves them and redraws the counts and badges. Clicks open the matching list
 * screen, and the three badge rows also zero their count and broadcast ACTION_NEW_MESSAGE. The
 * user stored through EldaLinUtil is the shared state: it is read on resume, on every click and in
 * the reply, and written by the clears and by the reply.
 */
package com.eldalin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.bean.MyInfoNumberBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetNewResponseBean;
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

/**
 * Acts as the click listener for every clickable view wired in initView, so onClick dispatches on
 * the view id.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layoutMyFabu;
	private RelativeLayout layoutComment;
	private RelativeLayout layoutWhozan;
	private RelativeLayout layoutMyGuanzhu;
	private RelativeLayout layoutMyFnas;

	private ImageView imgHead;
	private ImageView imgMingshi;
	private TextView txtInfo;
	private LinearLayout layoutGuanzhu;
	private LinearLayout layoutFans;
	private LinearLayout layoutZan;
	private TextView txtGuanzhuNum;
	private TextView txtFansNum;
	private TextView txtZanNum;

	/**
	 * Badges are made visible when their new count is above zero. They are hidden when their row
	 * is clicked or when a reply reports zero.
	 */
	private TextView txtCommentNewNum;
	private TextView txtWhozanNewNum;
	private TextView txtMyFnasNewNum;

	/**
	 * Copy of the stored user, reloaded in onResume and at the start of onClick; clears edit its
	 * number object in place before saving it back.
	 */
	private UserBean user;
	private AsyncImageLoader asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_myinfo);
		asyncImageLoader = new AsyncImageLoader();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that values saved while another screen was on top show here.
		user = EldaLinUtil.getUser(this);
		// Cached counts are drawn first, so the page has values before the request below answers.
		showUserInfo();
		getNewMsgNumber();
	}

	private void initView() {
		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgMingshi = (ImageView) findViewById(R.id.imgMingshi);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtInfo.setOnClickListener(this);
		txtGuanzhuNum = (TextView) findViewById(R.id.txtGuanzhuNum);
		txtFansNum = (TextView) findViewById(R.id.txtFansNum);
		txtZanNum = (TextView) findViewById(R.id.txtZanNum);

		txtCommentNewNum = (TextView) findViewById(R.id.txtCommentNewNum);
		txtWhozanNewNum = (TextView) findViewById(R.id.txtWhozanNewNum);
		txtMyFnasNewNum = (TextView) findViewById(R.id.txtMyFnasNewNum);

		layoutMyFabu = (RelativeLayout) findViewById(R.id.layoutMyFabu);
		layoutMyFabu.setOnClickListener(this);
		layoutComment = (RelativeLayout) findViewById(R.id.layoutComment);
		layoutComment.setOnClickListener(this);
		layoutWhozan = (RelativeLayout) findViewById(R.id.layoutWhozan);
		layoutWhozan.setOnClickListener(this);
		layoutMyGuanzhu = (RelativeLayout) findViewById(R.id.layoutMyGuanzhu);
		layoutMyGuanzhu.setOnClickListener(this);
		layoutMyFnas = (RelativeLayout) findViewById(R.id.layoutMyFnas);
		layoutMyFnas.setOnClickListener(this);

		layoutGuanzhu = (LinearLayout) findViewById(R.id.layoutGuanzhu);
		layoutGuanzhu.setOnClickListener(this);
		layoutFans = (LinearLayout) findViewById(R.id.layoutFans);
		layoutFans.setOnClickListener(this);
		layoutZan = (LinearLayout) findViewById(R.id.layoutZan);
		layoutZan.setOnClickListener(this);
	}

	private void showUserInfo() {
		// A null or empty icon skips the loader and shows the no-head placeholder.
		if (user.icon != null && !user.icon.equals("")) {
			int defaultW = EldaLinUtil.dip2px(this, 80);
			Bitmap bitmap = asyncImageLoader.loadDrawable(this, imgHead,
					user.icon, FileType.headPhoto, defaultW, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl, ImageView view) {
							// A null bitmap passed to the callback falls back to the placeholder.
							if (imageDrawable != null) {
								view.setImageBitmap(imageDrawable);
							} else {
								view.setImageResource(R.drawable.icon_nohead);
							}
						}
					});
			// A non-null return is shown at once; otherwise the placeholder is set.
			if (bitmap != null) {
				imgHead.setImageBitmap(bitmap);
			} else {
				imgHead.setImageResource(R.drawable.icon_nohead);
			}
		} else {
			imgHead.setImageResource(R.drawable.icon_nohead);
		}

		// Only teacher value 1 shows the mark; any other value hides it.
		if (user.teacher == 1) {
			imgMingshi.setVisibility(View.VISIBLE);
		} else {
			imgMingshi.setVisibility(View.GONE);
		}

		txtGuanzhuNum.setText(user.number.all_focus_num + "");
		txtFansNum.setText(user.number.all_fans_num + "");
		txtZanNum.setText(user.number.all_up_num + "");

		// Badges here cap at 99: a count of 5 shows "5" and 150 shows "99+". A zero count leaves
		// the badge's visibility as it was.
		if (user.number.new_commnet_num > 0) {
			txtCommentNewNum.setVisibility(View.VISIBLE);
			txtCommentNewNum.setText(user.number.new_commnet_num > 99 ? "99+"
					: user.number.new_commnet_num + "");
		}

		if (user.number.new_focus_num > 0) {
			txtMyFnasNewNum.setVisibility(View.VISIBLE);
			txtMyFnasNewNum.setText(user.number.new_focus_num > 99 ? "99+"
					: user.number.new_focus_num + "");
		}
		if (user.number.new_up_num > 0) {
			txtWhozanNewNum.setVisibility(View.VISIBLE);
			txtWhozanNewNum.setText(user.number.new_up_num > 99 ? "99+"
					: user.number.new_up_num + "");
		}
	}

	@Override
	public void onClick(View v) {
		// Read again so the clears below start from the latest stored counts, including a reply
		// saved since onResume.
		user = EldaLinUtil.getUser(this);
		switch (v.getId()) {
		case R.id.txtInfo:// 编辑个人信息
			Intent infoIntent = new Intent(this, PersonalInfoActivity.class);
			infoIntent.putExtra("userId", user.user_id);
			startActivity(infoIntent);
			break;
		// Opens the same screen with the same extras as layoutMyGuanzhu, but touches no badge.
		case R.id.layoutGuanzhu:// 我的关注
			Intent myGuanzhuIntent = new Intent(this, MyGuanZhuActivity.class);
			myGuanzhuIntent.putExtra("userId", user.user_id);
			myGuanzhuIntent.putExtra("userName", user.name);
			startActivity(myGuanzhuIntent);
			break;
		// Opens the same screen as layoutMyFnas but leaves new_focus_num unchanged.
		case R.id.layoutFans:// 我的粉丝
			Intent fansIntent = new Intent(this, MyFansActivity.class);
			fansIntent.putExtra("userId", user.user_id);
			startActivity(fansIntent);
			break;
		// layoutWhozan opens this same activity with the same extra; only that row clears
		// new_up_num.
		case R.id.layoutZan:// 我赞过的
			Intent myZanIntent = new Intent(this, MyZanActivity.class);
			myZanIntent.putExtra("userId", user.user_id);
			startActivity(myZanIntent);
			break;
		case R.id.layoutMyFabu:// 我的发布
			Intent myFabuIntent = new Intent(this, UserInfoActivity.class);
			myFabuIntent.putExtra("userId", user.user_id);
			startActivity(myFabuIntent);
			break;
		case R.id.layoutComment:// 我的评论
			// Clearing a badge follows a fixed order: hide it, zero its count, persist the user,
			// then broadcast ACTION_NEW_MESSAGE. Persisting first means a receiver reading the
			// stored user sees the zero. This row clears new_commnet_num.
			txtCommentNewNum.setVisibility(View.GONE);
			user.number.new_commnet_num = 0;
			EldaLinUtil.setUser(this, user);
			sendBroadcast(new Intent(
					EldaLinConstant.ACTION_NEW_MESSAGE));
			Intent commentIntent = new Intent(this, MyCommentActivity.class);
			commentIntent.putExtra("userId", user.user_id);
			startActivity(commentIntent);
			break;
		// Clears new_up_num in the same order used by the comment row.
		case R.id.layoutWhozan:// 谁赞了我
			txtWhozanNewNum.setVisibility(View.GONE);
			user.number.new_up_num = 0;
			EldaLinUtil.setUser(this, user);
			sendBroadcast(new Intent(
					EldaLinConstant.ACTION_NEW_MESSAGE));
			Intent whozanIntent = new Intent(this, MyZanActivity.class);
			whozanIntent.putExtra("userId", user.user_id);
			startActivity(whozanIntent);
			break;
		case R.id.layoutMyGuanzhu:// 我的关注
			Intent myGuanzhuIntent2 = new Intent(this, MyGuanZhuActivity.class);
			myGuanzhuIntent2.putExtra("userId", user.user_id);
			myGuanzhuIntent2.putExtra("userName", user.name);
			startActivity(myGuanzhuIntent2);
			break;
		case R.id.layoutMyFnas:// 我的粉丝
			// Same order as above, for new_focus_num.
			txtMyFnasNewNum.setVisibility(View.GONE);
			user.number.new_focus_num = 0;
			EldaLinUtil.setUser(this, user);
			sendBroadcast(new Intent(
					EldaLinConstant.ACTION_NEW_MESSAGE));
			Intent fansIntent2 = new Intent(this, MyFansActivity.class);
			fansIntent2.putExtra("userId", user.user_id);
			startActivity(fansIntent2);
			break;
		}
	}

	/**
	 * 获取用户最新消息个数
	 */
	private void getNewMsgNumber() {
		// This fresh copy is captured by the callback, so its user_id can be compared with the
		// stored user when the reply arrives.
		UserBean userBean = EldaLinUtil.getUser(this);
		RequestParams params = new RequestParams();
		// Each id is sent as decimal text taken from the stored user.
		params.put("user_id", String.valueOf(userBean.user_id));
		params.put("comment_id", String.valueOf(userBean.comment_id));
		params.put("focusr_id", String.valueOf(userBean.focusr_id));
		params.put("up_id", String.valueOf(userBean.up_id));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_NEW_MSG, params,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Gson g = new Gson();
						GetNewResponseBean resposne = g.fromJson(data,
								GetNewResponseBean.class);
						// result replaces the whole counts object below, totals and new counts
						// together.
						MyInfoNumberBean numberBean = resposne.result;
						// The stored user is read again: it may have logged out meanwhile, and
						// then the reply is dropped.
						UserBean now = EldaLinUtil.getUser(MyInfoActivity.this);
						if (now.user_id != userBean.user_id) {
							return;
						}
						now.number = numberBean;
						// Saved before the broadcast at the end, so any receiver reading the
						// stored user sees the new counts.
						EldaLinUtil.setUser(MyInfoActivity.this, now);
						txtGuanzhuNum.setText(numberBean.all_focus_num + "");
						txtFansNum.setText(numberBean.all_fans_num + "");
						txtZanNum.setText(numberBean.all_up_num + "");

						// Unlike showUserInfo, counts are not capped here, so 150 shows "150"; a
						// zero hides the badge.
						if (numberBean.new_commnet_num > 0) {
							txtCommentNewNum.setVisibility(View.VISIBLE);
							txtCommentNewNum
									.setText(numberBean.new_commnet_num + "");
						} else {
							txtCommentNewNum.setVisibility(View.GONE);
						}
						if (numberBean.new_focus_num > 0) {
							txtMyFnasNewNum.setVisibility(View.VISIBLE);
							txtMyFnasNewNum.setText(numberBean.new_focus_num
									+ "");
						} else {
							txtMyFnasNewNum.setVisibility(View.GONE);
						}
						if (numberBean.new_up_num > 0) {
							txtWhozanNewNum.setVisibility(View.VISIBLE);
							txtWhozanNewNum.setText(numberBean.new_up_num + "");
						} else {
							txtWhozanNewNum.setVisibility(View.GONE);
						}
						
						sendBroadcast(new Intent(
								EldaLinConstant.ACTION_NEW_MESSAGE));
					}

					@Override
					public void onFailure(String error, String message) {
						// Failure only reaches the handler's default behaviour; the views keep the
						// cached counts drawn in onResume.
						super.onFailure(error, message);
					}
				}));
		// The client is added to requestList, a field inherited from BaseActivity.
		requestList.add(requestClient);
	}
}
