/*
 * Shows one activity's header (image, title, introduction, time and participation) above a paged
 * list of submitted works, fetched by POST and parsed with Gson. Pulling to refresh resets page
 * and lastZuoPinId and fetches page one; scrolling to the bottom fetches the next page. Both
 * callbacks share the fields page, lastZuoPinId, isEnd, isLoading, list and adapter. The send
 * button opens NewZuoPinActivity with the activity's label once the header data has loaded, and an
 * OK result triggers reloadData. One MediaPlayer is handed to every adapter built here and
 * released in onDestroy.
 */
package com.eldalin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.HuoDongInfoAdapter;
import com.eldalin.bean.HuoDongBean;
import com.eldalin.bean.HuoDongInfoBean;
import com.eldalin.bean.response.GetHuoDongInfoResponseBean;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 活动作品列表
 */
public class SquareHuodongInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView txtTitle;
	private ImageView imgLeftMenu;

	private PullToRefreshListView pullToRefreshListView;
	private ListView lvHuodongInfo;
	private Button btnSend;

	private View headView;
	private ImageView imgHuodongHead;
	private TextView txtHuodongTitle;
	private TextView txtHuodongJieShao;
	private TextView txtHuodongTime;
	private TextView txtHuodongFangShi;

	private View footerView;
	private LinearLayout layoutFooter;

	private ArrayList<HuoDongInfoBean> list;

	private HuoDongInfoAdapter adapter;
	private MediaPlayer player;

	private HuoDongBean huodong;

	private int huodongId;

	/**
	 * isEnd turns true when a page returns fewer than rows items or the server answers with error
	 * "2"; isLoading blocks scroll-triggered requests while one is in flight.
	 */
	private boolean isEnd = false;
	private boolean isLoading = false;
	private int rows = 10;
	/**
	 * page starts at 1 and is raised after each successful load; lastZuoPinId is the articl_id of
	 * the last item of the previous full page, sent as a cursor, and is 0 for a fresh load.
	 */
	private int page = 1;
	private int lastZuoPinId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_square_huodong_info);

		// A missing extra gives id 0, which is still sent as activities_id.
		huodongId = getIntent().getIntExtra("huodongId", 0);

		// This player is passed into each new HuoDongInfoAdapter, so all rows share one instance.
		player = new MediaPlayer();

		list = new ArrayList<HuoDongInfoBean>();

		initView();

		adapter = new HuoDongInfoAdapter(this, list, lvHuodongInfo, player);
		lvHuodongInfo.setAdapter(adapter);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Both cursor values are reset so the request asks for the first page
						// again.
						page = 1;
						lastZuoPinId = 0;
						getHuodongZuoPinList();
					}
				});
		// 加载刷新
		pullToRefreshListView.reLoadData();

		lvHuodongInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the header and footer views too. Example: firstVisibleItem
				// 5, visibleItemCount 6, totalItemCount 11 gives 11 == 11, so the next page loads.
				// The firstVisibleItem > 0 test stops a short list that fits on screen from
				// loading at once.
				if (!isLoading && !isEnd) {
					if ((firstVisibleItem + visibleItemCount) == totalItemCount
							&& firstVisibleItem > 0) {
						// The flag is set before the request so repeated onScroll calls don't
						// start duplicate requests; both callbacks clear it.
						isLoading = true;
						layoutFooter.setVisibility(View.VISIBLE);
						getHuodongZuoPinList();
					}
				}
			}
		});
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("活动介绍");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvHuodongInfo);
		lvHuodongInfo = pullToRefreshListView.getRefreshableView();
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);

		headView = LayoutInflater.from(this).inflate(
				R.layout.ac_square_huodong_info_head, null);
		imgHuodongHead = (ImageView) headView.findViewById(R.id.imgHuodongHead);
		txtHuodongTitle = (TextView) headView
				.findViewById(R.id.txtHuodongTitle);
		txtHuodongJieShao = (TextView) headView
				.findViewById(R.id.txtHuodongJieShao);
		txtHuodongTime = (TextView) headView.findViewById(R.id.txtHuodongTime);
		txtHuodongFangShi = (TextView) headView
				.findViewById(R.id.txtHuodongFangShi);
		// Header and footer are added here, before setAdapter in onCreate; on older platform
		// versions, adding a header after an adapter is set throws.
		lvHuodongInfo.addHeaderView(headView);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout) footerView
				.findViewById(R.id.layoutFooter);
		// The footer stays hidden until a scroll-triggered load shows it; both callbacks hide it
		// again.
		layoutFooter.setVisibility(View.GONE);
		lvHuodongInfo.addFooterView(footerView);
	}

	public void onLeftMenu(View v) {
		finish();
	}

	/**
	 * 获取活动作品列表
	 */
	private void getHuodongZuoPinList() {
		RequestParams params = new RequestParams();
		params.put("activities_id", huodongId + "");
		params.put("articl_id", lastZuoPinId + "");
		params.put("rows", rows + "");
		params.put("page", page + "");

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_HUODONG_INFO, params,
				new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {
							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								Gson g = new Gson();
								GetHuoDongInfoResponseBean response = g
										.fromJson(data,
												GetHuoDongInfoResponseBean.class);

								// list now holds only the page just received, not the whole loaded
								// set.
								list = new ArrayList<HuoDongInfoBean>(
										Arrays.asList(response.result));

								// The first page rebuilds the header and a fresh adapter,
								// replacing anything shown before; later pages are appended to the
								// existing adapter.
								if (page <= 1) {
									huodong = response.activities;
									// The id from the intent is kept on the bean in place of any
									// id in the reply. A reply with no activity block leaves
									// huodong null.
									if (huodong != null) {
										huodong.activities_id = huodongId;
									}
									showHuodongInfoData(huodong);

									adapter = new HuoDongInfoAdapter(
											SquareHuodongInfoActivity.this,
											list, lvHuodongInfo, player);
									lvHuodongInfo.setAdapter(adapter);
								} else {
									adapter.addData(list);
								}

								pullToRefreshListView.onRefreshComplete();
								// Example with rows 10: page 1 returns 10 items, so page becomes
								// 2, isEnd stays false and lastZuoPinId becomes the tenth item's
								// articl_id; a later page with 7 items sets isEnd and resets the
								// cursor to 0.
								page++;
								if (list.size() < rows) {
									isEnd = true;
									lastZuoPinId = 0;
								} else {
									isEnd = false;
									lastZuoPinId = list.get(list.size() - 1).articl_id;
								}

								isLoading = false;
								layoutFooter.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								pullToRefreshListView.onRefreshComplete();
								isLoading = false;
								// Error code "2" is treated as no more data and shows no toast;
								// any other error shows the server message.
								if (error != null && error.equals("2")) {
									isEnd = true;
								} else {
									Toast.makeText(
											SquareHuodongInfoActivity.this, message,
											Toast.LENGTH_LONG).show();
								}

								// A failed first page leaves an empty adapter, so stale works from
								// an earlier load are not shown.
								if (page <= 1) {
									list.clear();
									adapter = new HuoDongInfoAdapter(
											SquareHuodongInfoActivity.this,
											list, lvHuodongInfo, player);
									lvHuodongInfo.setAdapter(adapter);
								}

								layoutFooter.setVisibility(View.GONE);
							}
						}));
		// The client is added to requestList together with the other requests kept on this screen.
		requestList.add(requestClient);
	}

	private void showHuodongInfoData(HuoDongBean huodong) {
		if (huodong != null) {
			// A null or empty image URL shows the placeholder colour and skips the loader.
			if (huodong.image == null || huodong.image.equals("")) {
				imgHuodongHead.setImageResource(R.color.emZhanWeiBg);
			} else {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// A bitmap returned right away is shown directly; otherwise the placeholder is
				// shown, and the callback sets the image or placeholder on the view it receives.
				Bitmap bm = asyncImageLoader.loadDrawable(this,
						imgHuodongHead, huodong.image,
						FileType.resourcePhoto,
						EldaLinApplication.screenWidth,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageBitmap,
									String funImgUrl, ImageView iv) {
								if (imageBitmap != null) {
									iv.setImageBitmap(imageBitmap);
								} else {
									iv.setImageResource(R.color.emZhanWeiBg);
								}
							}
						});

				if (bm != null) {
					imgHuodongHead.setImageBitmap(bm);
				} else {
					imgHuodongHead.setImageResource(R.color.emZhanWeiBg);
				}
			}

			// Null text fields become empty strings, so each label prefix still shows.
			txtHuodongTitle.setText(huodong.title == null ? "" : huodong.title);
			txtHuodongJieShao.setText("活动介绍："
					+ (huodong.introductions == null ? ""
							: huodong.introductions));
			txtHuodongTime.setText("活动时间："
					+ (huodong.time == null ? "" : huodong.time));
			txtHuodongFangShi.setText("参与方式："
					+ (huodong.participation == null ? ""
							: huodong.participation));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			// huodong is set only after a first page loads, and its label is needed for the
			// new-work screen.
			if (huodong == null) {
				Toast.makeText(this, "活动信息还在加载，请稍候！", Toast.LENGTH_LONG).show();
				return;
			}
			// A non-positive user_id is treated as not logged in and shows the noLogin message.
			if (EldaLinUtil.getUser(this).user_id <= 0) {
				Toast.makeText(this, R.string.noLogin, Toast.LENGTH_LONG)
						.show();
				return;
			}
			
			Intent intent = new Intent(this, NewZuoPinActivity.class);
			intent.putExtra("huodongLabel", huodong.lable);
			// Request code 1 is the case that onActivityResult reloads on.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The list reloads only when the new-work screen returns RESULT_OK.
				pullToRefreshListView.reLoadData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (adapter != null) {
			// The adapter is told to redraw its rows as the screen stops, alongside the playback
			// stop below.
			adapter.notifyDataSetChanged();
		}

		EldaLinUtil.stopMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (player != null) {
			// The field is set to null after release so this player is not released twice.
			player.release();
			player = null;
		}
	}
}
