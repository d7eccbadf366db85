/*
 * Shows a screen with an auto-advancing image pager and a grid of eight buttons, all filled from
 * one server response. onCreate finds and sizes the views, and onResume starts the request while
 * nothing has loaded and the progress dialog is hidden. On success the JSON is parsed with Gson,
 * one page view is built per item, the page listener and dots are attached, and a background
 * thread posts message 1 to the handler every 3 seconds to turn the page unless the user is
 * dragging. The channel and label lists then drive setViewSize, which stores each button's name as
 * its tag, and onClick navigates only when that tag is non-empty.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.SquarePagerAdapter;
import com.eldalin.bean.ChannelBean;
import com.eldalin.bean.GuangChangBean;
import com.eldalin.bean.LabelBean;
import com.eldalin.bean.response.GetGuangChangResponseBean;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class SquareActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager; // viewpage控件
	private TextView txtGuangGaoTitle;
	private RelativeLayout btnPaihangbang;
	private ImageView imgPaihangbang;
	private RelativeLayout btnHuoDong;
	private ImageView imgHuoDong;
	private RelativeLayout btnYinYue;
	private ImageView imgYinYue;
	private RelativeLayout btnWuDao;
	private ImageView imgWuDao;
	private RelativeLayout btnHuiHua;
	private ImageView imgHuiHua;
	private RelativeLayout btnYunDong;
	private ImageView imgYunDong;
	private RelativeLayout btnChuangYi;
	private ImageView imgChuangYi;
	private RelativeLayout btnMengQu;
	private ImageView imgMengQu;

	/**
	 * Items behind the pager pages, replaced wholesale on each successful response; page views in
	 * guangGaoViews and dots are built from it by index.
	 */
	private ArrayList<GuangChangBean> guangGaoList;
	private ArrayList<LabelBean> labelList;
	private ArrayList<ChannelBean> channelList;
	private ArrayList<View> guangGaoViews;
	/**
	 * labelViews, labelNameViews and labelLayouts are parallel lists in the same button order;
	 * setViewSize pairs their entries by index, so all three must be filled in matching order.
	 */
	private ArrayList<ImageView> labelViews;
	private ImageView[] dots;
	private ArrayList<TextView> labelNameViews;
	private ArrayList<RelativeLayout> labelLayouts;

	private SquarePagerAdapter pageAdapter; // viewpage适配器
	/**
	 * Written by the page listener on the main thread and read by the autoTurn thread; while true
	 * the thread skips posting its page-turn message.
	 */
	private boolean isScroll = false; // 判断用户是否手动滑动页面
	/**
	 * Index of the highlighted dot and shown page; the handler derives the next page from it and
	 * setCurrentDot updates it.
	 */
	private int currentIndex; // 当前界面号
	private int screenWidth;
	private ProgressDialog progressDialog; // 加载对话框
	private Thread autoTurn; // 自动翻页的线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_square);

		guangGaoList = new ArrayList<GuangChangBean>();
		labelList = new ArrayList<LabelBean>();
		channelList = new ArrayList<ChannelBean>();
		guangGaoViews = new ArrayList<View>();
		labelViews = new ArrayList<ImageView>();
		labelNameViews = new ArrayList<TextView>();
		labelLayouts = new ArrayList<RelativeLayout>();

		screenWidth = EldaLinApplication.screenWidth;

		initView();

		// 设置广告View大小
		int guanggaoWidth = screenWidth;
		// The pager keeps a fixed 1.7:1 aspect, e.g. a 1080 px wide screen gives (int) (1080 /
		// 1.7) = 635 px height.
		int guanggaoHeight = (int) (screenWidth / 1.7f);
		ViewGroup.LayoutParams guanggaoParams = viewPager.getLayoutParams();
		guanggaoParams.width = guanggaoWidth;
		guanggaoParams.height = guanggaoHeight;
		viewPager.setLayoutParams(guanggaoParams);
		// Called here with all lists empty, so every button gets the placeholder image and an
		// empty name and tag, and taps show the toast until data arrives.
		setViewSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests only while the pager, channel and label lists are all empty and the dialog
		// (created in initView) is not showing, so returning to a loaded screen does not request
		// again.
		if (guangGaoList.size() <= 0 && labelList.size() <= 0
				&& channelList.size() <= 0 && !progressDialog.isShowing())
			getGuangGaoData();
	}
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		txtGuangGaoTitle = (TextView) findViewById(R.id.txtGuangGaoTitle);

		// 创建菜单的8个按钮
		btnPaihangbang = (RelativeLayout) findViewById(R.id.btnPaihangbang);
		imgPaihangbang = (ImageView) findViewById(R.id.imgPaihangbang);
		btnPaihangbang.setOnClickListener(this);

		btnHuoDong = (RelativeLayout) findViewById(R.id.btnHuoDong);
		imgHuoDong = (ImageView) findViewById(R.id.imgHuoDong);
		btnHuoDong.setOnClickListener(this);

		btnYinYue = (RelativeLayout) findViewById(R.id.btnYinYue);
		imgYinYue = (ImageView) findViewById(R.id.imgYinYue);
		btnYinYue.setOnClickListener(this);

		btnWuDao = (RelativeLayout) findViewById(R.id.btnWuDao);
		imgWuDao = (ImageView) findViewById(R.id.imgWuDao);
		btnWuDao.setOnClickListener(this);

		btnHuiHua = (RelativeLayout) findViewById(R.id.btnHuiHua);
		imgHuiHua = (ImageView) findViewById(R.id.imgHuiHua);
		btnHuiHua.setOnClickListener(this);

		btnYunDong = (RelativeLayout) findViewById(R.id.btnYunDong);
		imgYunDong = (ImageView) findViewById(R.id.imgYunDong);
		btnYunDong.setOnClickListener(this);

		btnChuangYi = (RelativeLayout) findViewById(R.id.btnChuangYi);
		imgChuangYi = (ImageView) findViewById(R.id.imgChuangYi);
		btnChuangYi.setOnClickListener(this);

		btnMengQu = (RelativeLayout) findViewById(R.id.btnMengQu);
		imgMengQu = (ImageView) findViewById(R.id.imgMengQu);
		btnMengQu.setOnClickListener(this);

		// This order is the slot order used by setViewSize: slots 0 and 1 take channels and slots
		// 2 to 7 take labels.
		labelViews.add(imgPaihangbang);
		labelViews.add(imgHuoDong);
		labelViews.add(imgYinYue);
		labelViews.add(imgWuDao);
		labelViews.add(imgHuiHua);
		labelViews.add(imgYunDong);
		labelViews.add(imgChuangYi);
		labelViews.add(imgMengQu);

		labelNameViews.add((TextView) findViewById(R.id.txtPaihangbang));
		labelNameViews.add((TextView) findViewById(R.id.txtHuoDong));
		labelNameViews.add((TextView) findViewById(R.id.txtYinYue));
		labelNameViews.add((TextView) findViewById(R.id.txtWuDao));
		labelNameViews.add((TextView) findViewById(R.id.txtHuiHua));
		labelNameViews.add((TextView) findViewById(R.id.txtYunDong));
		labelNameViews.add((TextView) findViewById(R.id.txtChuangYi));
		labelNameViews.add((TextView) findViewById(R.id.txtMengQu));

		labelLayouts.add(btnPaihangbang);
		labelLayouts.add(btnHuoDong);
		labelLayouts.add(btnYinYue);
		labelLayouts.add(btnWuDao);
		labelLayouts.add(btnHuiHua);
		labelLayouts.add(btnYunDong);
		labelLayouts.add(btnChuangYi);
		labelLayouts.add(btnMengQu);

		// Created here so onResume can read isShowing; the request's onStart shows it and both
		// result callbacks dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));

	}

	// 设置viewPage下面的点
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.layoutPage);

		// One dot per item; initDots is only called when the list is non-empty, so dots[0] below
		// exists.
		dots = new ImageView[guangGaoList.size()];

		// 循环取得小点图片
		for (int i = 0; i < guangGaoList.size(); i++) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new ViewGroup.LayoutParams(EldaLinUtil.dip2px(
					this, 12), ViewGroup.LayoutParams.WRAP_CONTENT));
			image.setImageResource(R.drawable.guanggao_dian1);// 都设为未选中状态
			ll.addView(image);
			dots[i] = image;
		}
		currentIndex = 0;
		// Dot 0 is highlighted directly because currentIndex is already 0, which setCurrentDot
		// would treat as no change.
		dots[currentIndex].setImageResource(R.drawable.guanggao_dian2);// 选中状态
		// setCurrentDot skips the page already current, so the first title is set here
		txtGuangGaoTitle.setText(guangGaoList.get(0).title != null ? guangGaoList
				.get(0).title : "");
	}

	// 设置当前的小点的位置
	private void setCurrentDot(int position) {
		// Ignores out-of-range positions and the page already current, so the dot images and title
		// change only on a real move.
		if (position < 0 || position > guangGaoList.size() - 1
				|| currentIndex == position) {
			return;
		}
		txtGuangGaoTitle.setText(guangGaoList.get(position).title != null ? guangGaoList
				.get(position).title : "");
		// The new dot is lit before the old one is cleared and currentIndex is updated last, so
		// the next call knows which dot to reset.
		dots[position].setImageResource(R.drawable.guanggao_dian2);
		dots[currentIndex].setImageResource(R.drawable.guanggao_dian1);

		currentIndex = position;
	}

	private void getGuangGaoData() {

		HttpRequestClient requestClient = new HttpRequestClient();
		// The request's onStart shows the progress dialog; onSuccess and onFailure both dismiss
		// it.
		requestClient.post(
				HttpRequestConstant.GET_GUANGCHANG_IMAGE,

				new LoadCacheResponseLoginouthandler(SquareActivity.this,
						new LoadDatahandler() {

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								progressDialog.dismiss();
								Gson g = new Gson();
								GetGuangChangResponseBean response = g.fromJson(
										data, GetGuangChangResponseBean.class);
								guangGaoList = new ArrayList<GuangChangBean>(
										Arrays.asList(response.result));

								if (guangGaoList != null
										&& guangGaoList.size() > 0) {

									// One inflated page view per item, so guangGaoViews and
									// guangGaoList stay the same length for the adapter and for
									// the handler's wrap-around.
									for (int i = 0; i < guangGaoList.size(); i++) {
										View view = LayoutInflater
												.from(SquareActivity.this)
												.inflate(
														R.layout.square_viewpage_item,
														null);
										guangGaoViews.add(view);
									}
									pageAdapter = new SquarePagerAdapter(
											SquareActivity.this,
											guangGaoViews, guangGaoList,
											viewPager);
									viewPager.setAdapter(pageAdapter);
									viewPager
											.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
												@Override
												public void onPageScrollStateChanged(
														int state) {

													// Dragging pauses the auto-turn thread; returning to
													// idle lets it resume on its next 3-second tick.
													if (state == ViewPager.SCROLL_STATE_DRAGGING) {

														isScroll = true;
													}
													if (state == ViewPager.SCROLL_STATE_IDLE) {

														isScroll = false;
													}

												}

												@Override
												public void onPageScrolled(
														int arg0, float arg1,
														int arg2) {
												}

												@Override
												public void onPageSelected(
														int arg0) {
													setCurrentDot(arg0);
													// A selection also clears the flag, so auto-turning
													// continues after a swipe lands on a page.
													isScroll = false;
												}
											});

									initDots();
									// 每3秒自动翻到下一页，用户手动滑动时暂停；页面销毁时停止
									autoTurn = new Thread() {
										public void run() {
											try {
												while (true) {

													// Waits 3000 ms between turns; interrupt() from
													// onDestroy raises InterruptedException here, which
													// leaves the endless loop through the catch.
													sleep(3000);

													// The thread only posts message 1; the handler moves
													// the pager on the main thread.
													if (isScroll == false)
														handler.sendEmptyMessage(1);
												}
											} catch (InterruptedException e) {

												e.printStackTrace();
											}
										}
									};
									autoTurn.start();
								}
								// Channels and labels are taken even when the response has no
								// pager items.
								channelList = new ArrayList<ChannelBean>(Arrays
										.asList(response.channel));
								labelList = new ArrayList<LabelBean>(Arrays
										.asList(response.lables));

								// Re-runs the button fill now that channelList and labelList hold
								// the server data.
								setViewSize();
							}

							@Override
							public void onStart() {

								super.onStart();
								progressDialog.show();
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								progressDialog.dismiss();
								Toast.makeText(SquareActivity.this, message,
										Toast.LENGTH_LONG).show();
							}
						}));
		// The client is added to the inherited requestList.
		requestList.add(requestClient);

	}

	/**
	 * 设置广场8个按钮的大小和标题
	 */
	private void setViewSize() {
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(); // 开启异步加载图片
		for (int i = 0; i < labelViews.size(); i++) {
			ImageView imageView = labelViews.get(i);
			TextView textView = labelNameViews.get(i);
			RelativeLayout layout = labelLayouts.get(i);
			// Each button image is half the screen width minus 30 dp, at 1.5:1, e.g. on a 1080 px
			// screen with dip2px(this, 30) returning 90, width (1080 - 90) / 2 = 495 and height
			// (int) (495 / 1.5) = 330.
			int width = (screenWidth - EldaLinUtil.dip2px(this, 30)) / 2;
			int height = (int) (width / 1.5f);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.width = width;
			params.height = height;
			imageView.setLayoutParams(params);
			String image = null;
			String name = "";
			// Slots 0 and 1 use channels only when there are at least two; slots 2 to 7 use label
			// i - 2 only when there are at least six labels; otherwise the slot keeps a null image
			// and empty name.
			if (channelList.size() >= 2 && i < 2) {
				ChannelBean channelBean = channelList.get(i);
				image = channelBean.image;
				name = channelBean.title;
			} else if (labelList.size() >= labelViews.size() - 2
					&& i >= 2) {
				LabelBean labelBean = labelList.get(i - 2);
				image = labelBean.image;
				name = labelBean.name;
			}
			// The tag carries the name that onClick checks and forwards as labelName.
			layout.setTag(name);
			textView.setText(name);
			if (image != null && !image.equals("")) {
				// A non-null return is shown at once, otherwise the placeholder is shown; the
				// callback later sets the delivered bitmap, or the placeholder when it gets null.
				Bitmap bm = asyncImageLoader.loadDrawable(this, imageView,
						image, FileType.resourcePhoto, EldaLinApplication.screenWidth,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String url, ImageView imageView) {
								if (imageBitmap != null) {
									imageView.setImageBitmap(imageBitmap);
								} else {
									imageView
											.setImageResource(R.drawable.icon_guangchang_zhanwei);
								}
							}
						});
				if (bm != null) {
					imageView.setImageBitmap(bm);
				} else {
					imageView.setImageResource(R.drawable.icon_guangchang_zhanwei);
				}

			} else {
				imageView.setImageResource(R.drawable.icon_guangchang_zhanwei);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停掉自动翻页，已发出的翻页消息也不再处理
		if (autoTurn != null) {
			// Ends the auto-turn loop by interrupting its sleep.
			autoTurn.interrupt();
		}
		// Drops a page-turn message already queued so the pager is not moved after destroy.
		handler.removeMessages(1);
	}

	/**
	 * Advances one page and wraps from the last to the first, e.g. with 4 pages and currentIndex 3
	 * it shows page 0; setCurrentItem fires onPageSelected, which updates currentIndex.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager
					.setCurrentItem((currentIndex >= guangGaoViews.size() - 1) ? 0
							: (currentIndex + 1));

		}
	};

	@Override
	public void onClick(View v) {
		// An absent or empty tag means setViewSize had no data for that slot, so the toast is
		// shown instead of navigating; the first two buttons ignore the tag, the other six pass it
		// as labelName.
		if (v.getTag() != null && !v.getTag().toString().equals(""))
			switch (v.getId()) {
			case R.id.btnPaihangbang:
				Intent intent = new Intent(this, SquareRankingActivity.class);
				startActivity(intent);
				break;
			case R.id.btnHuoDong:
				intent = new Intent(this, SquareHuodongActivity.class);
				startActivity(intent);
				break;
			case R.id.btnYinYue:
				intent = new Intent(this, SquareZuopinTypeActivity.class);
				intent.putExtra("labelName", v.getTag().toString());
				startActivity(intent);
				break;
			case R.id.btnWuDao:
				intent = new Intent(this, SquareZuopinTypeActivity.class);
				intent.putExtra("labelName", v.getTag().toString());
				startActivity(intent);
				break;
			case R.id.btnHuiHua:
				intent = new Intent(this, SquareZuopinTypeActivity.class);
				intent.putExtra("labelName", v.getTag().toString());
				startActivity(intent);
				break;
			case R.id.btnYunDong:
				intent = new Intent(this, SquareZuopinTypeActivity.class);
				intent.putExtra("labelName", v.getTag().toString());
				startActivity(intent);
				break;
			case R.id.btnChuangYi:
				intent = new Intent(this, SquareZuopinTypeActivity.class);
				intent.putExtra("labelName", v.getTag().toString());
				startActivity(intent);
				break;
			case R.id.btnMengQu:
				intent = new Intent(this, SquareZuopinTypeActivity.class);
				intent.putExtra("labelName", v.getTag().toString());
				startActivity(intent);
				break;
			default:
				break;
			}
		else
			Toast.makeText(this, "暂无广场数据，重新启动试试", Toast.LENGTH_SHORT).show();
	};
}
