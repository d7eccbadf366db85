/*
 * Shows a ranking screen with three tabs (hot works, teacher ranking, child classmate ranking),
 * each a pull-to-refresh list with its own adapter, page counter, end flag, loading flag, footer
 * and empty view. The radio group switches which layout is visible, and the refresh listeners
 * reset that list's page to 1 and call getRankingData with the currently selected type.
 * getRankingData posts a page request and routes the parsed reply to getHotZuoPin, getHotLaoShi or
 * getHotTongXue, which replace the adapter on the first page or append otherwise, then advance the
 * page. Failures stop the refresh spinner, and an empty first page gets an empty-view header; only
 * the works list pages further on scroll.
 */
package com.eldalin;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.HotUserAdapter;
import com.eldalin.adapter.ZuoPinAdapter;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.bean.response.GetHotUserResponseBean;
import com.eldalin.bean.response.GetZuoPinListResponseBean;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/** 广场-排行榜主页 */
public class SquareRankingActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private RadioGroup rgType;
	private LinearLayout layoutHotZuoPin;
	private LinearLayout layoutHotLaoShi;
	private LinearLayout layoutHotTongXue;
	/**
	 * The refresh listeners and onScroll read this field instead of a fixed value, so each request
	 * goes to whichever tab is selected when it fires.
	 */
	private int type;// 0-热门作品,1-热门老师，2-热门同学
	// 热门作品
	private PullToRefreshListView pullToRefreshListViewZP;
	private ListView lvHotZuoPin;
	private ZuoPinAdapter zuopinAdapter;
	private ArrayList<ZuoPinBean> zuopinList;
	/**
	 * Set when a page returns fewer than zuopinRows items or the server answers with error "2";
	 * while true, onScroll starts no further works requests.
	 */
	private boolean zuopinIsEnd = false;
	/**
	 * Page number sent with the next works request; success and failure handlers treat any value
	 * of 1 or less as the first page.
	 */
	private int zuopinPage;
	private View zuopinFooterView;// 作品ListView滑动加载更多
	private LinearLayout layoutFooterZuoPin;
	// 老师排行榜
	private PullToRefreshListView pullToRefreshListViewLS;
	private ListView lvHotLaoShi;
	private HotUserAdapter laoshiAdapter;
	private ArrayList<UserBean> laoshiList;
	private int laoshiPage;
	private boolean laoshiIsEnd = false;
	private View laoshiFooterView;// 老师ListView滑动加载更多
	private LinearLayout layoutFooterLaoShi;

	// 幼儿同学排行榜
	private PullToRefreshListView pullToRefreshListViewTX;
	private ListView lvHotTongXue;
	private HotUserAdapter tongxueAdapter;
	private ArrayList<UserBean> tongxueList;
	private int tongxuePage;
	private boolean tongxueIsEnd = false;
	private View tongxueFooterView;// 同学ListView滑动加载更多
	private LinearLayout layoutFooterTongXue;

	private MediaPlayer player;
	/**
	 * Set by onScroll before a works request and cleared by both the success and failure paths, so
	 * a scroll cannot start a second request while one is in flight.
	 */
	private boolean zuopinIsLoading = false;
	private boolean laoshiIsLoading = false;
	private boolean tongxueIsLoading = false;
	/**
	 * Each list gets its own inflated empty view because one View can only have one parent at a
	 * time.
	 */
	private View nullView, nullViewLS, nullViewTX;// 每个列表一个空视图

	/**
	 * Page sizes sent as "rows"; a reply shorter than these marks its list as ended, e.g. 7 works
	 * against 10.
	 */
	private int zuopinRows = 10;
	private int userRows = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_square_ranking);
		tongxueList = new ArrayList<UserBean>();
		laoshiList = new ArrayList<UserBean>();
		zuopinList = new ArrayList<ZuoPinBean>();
		initView();
		zuopinAdapter = new ZuoPinAdapter(this, zuopinList, lvHotZuoPin, player);
		lvHotZuoPin.setAdapter(zuopinAdapter);
		laoshiAdapter = new HotUserAdapter(this, laoshiList, lvHotLaoShi);
		lvHotLaoShi.setAdapter(laoshiAdapter);

		tongxueAdapter = new HotUserAdapter(this, tongxueList, lvHotTongXue);
		lvHotTongXue.setAdapter(tongxueAdapter);

		// Pull-to-refresh on the works list restarts from page 1, so the reply replaces the
		// adapter instead of appending.
		pullToRefreshListViewZP
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						zuopinPage = 1;
						getRankingData(type);
					}
				});

		// Only the works tab is loaded on start; the other two tabs load the first time they are
		// selected while their adapter is empty.
		pullToRefreshListViewZP.reLoadData();

		pullToRefreshListViewLS
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						laoshiPage = 1;
						getRankingData(type);
					}
				});
		pullToRefreshListViewTX
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						tongxuePage = 1;
						getRankingData(type);
					}
				});

		// Sets type before calling reLoadData, because the refresh listener reads type to pick
		// which request to send.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbZuoPin:
					type = 0;
					layoutHotLaoShi.setVisibility(View.GONE);
					layoutHotTongXue.setVisibility(View.GONE);
					layoutHotZuoPin.setVisibility(View.VISIBLE);
					// Reloads only an empty list, so switching back to a tab keeps the rows and
					// page already loaded.
					if (zuopinAdapter.getCount() <= 0) {
						pullToRefreshListViewZP.reLoadData();
					}
					break;
				case R.id.rbLaoShi:
					type = 1;
					layoutHotLaoShi.setVisibility(View.VISIBLE);
					layoutHotTongXue.setVisibility(View.GONE);
					layoutHotZuoPin.setVisibility(View.GONE);
					if (laoshiAdapter.getCount() <= 0) {
						pullToRefreshListViewLS.reLoadData();
					}
					break;
				case R.id.rbTongXue:
					type = 2;
					layoutHotLaoShi.setVisibility(View.GONE);
					layoutHotTongXue.setVisibility(View.VISIBLE);
					layoutHotZuoPin.setVisibility(View.GONE);
					if (tongxueAdapter.getCount() <= 0) {
						pullToRefreshListViewTX.reLoadData();
					}
					break;
				}
			}
		});

		// Only the works list pages on scroll; the teacher and classmate lists get just their
		// first page through refresh.
		lvHotZuoPin.setOnScrollListener(this);
		lvHotZuoPin.setOnItemClickListener(new ZuoPinOnItemClick());

		lvHotLaoShi.setOnItemClickListener(new UserOnItemClick());

		lvHotTongXue.setOnItemClickListener(new UserOnItemClick());
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("排行榜");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		rgType = (RadioGroup) findViewById(R.id.rgType);
		layoutHotZuoPin = (LinearLayout) findViewById(R.id.layoutHotZuoPin);
		layoutHotLaoShi = (LinearLayout) findViewById(R.id.layoutHotLaoShi);
		layoutHotTongXue = (LinearLayout) findViewById(R.id.layoutHotTongXue);

		pullToRefreshListViewZP = (PullToRefreshListView) findViewById(R.id.lvHotZuoPin);
		lvHotZuoPin = pullToRefreshListViewZP.getRefreshableView();
		pullToRefreshListViewLS = (PullToRefreshListView) findViewById(R.id.lvHotLaoShi);
		lvHotLaoShi = pullToRefreshListViewLS.getRefreshableView();
		pullToRefreshListViewTX = (PullToRefreshListView) findViewById(R.id.lvHotTongXue);
		lvHotTongXue = pullToRefreshListViewTX.getRefreshableView();

		// initView runs before the adapters are set in onCreate, which older Android versions
		// require for addFooterView. Each footer stays hidden until a scroll load shows it.
		zuopinFooterView = LayoutInflater.from(this).inflate(
				R.layout.ac_houslist_footer, null);
		layoutFooterZuoPin = (LinearLayout) zuopinFooterView
				.findViewById(R.id.layoutFooter);
		layoutFooterZuoPin.setVisibility(View.GONE);
		lvHotZuoPin.addFooterView(zuopinFooterView);
		laoshiFooterView = LayoutInflater.from(this).inflate(
				R.layout.ac_houslist_footer, null);
		layoutFooterLaoShi = (LinearLayout) laoshiFooterView
				.findViewById(R.id.layoutFooter);
		layoutFooterLaoShi.setVisibility(View.GONE);
		lvHotLaoShi.addFooterView(laoshiFooterView);
		tongxueFooterView = LayoutInflater.from(this).inflate(
				R.layout.ac_houslist_footer, null);
		layoutFooterTongXue = (LinearLayout) tongxueFooterView
				.findViewById(R.id.layoutFooter);
		layoutFooterTongXue.setVisibility(View.GONE);
		lvHotTongXue.addFooterView(tongxueFooterView);

		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
		nullViewLS = LayoutInflater.from(this).inflate(R.layout.null_view, null);
		nullViewTX = LayoutInflater.from(this).inflate(R.layout.null_view, null);
	}

	public void onLeftMenu(View v) {
		finish();
	}

	/**
	 * The type parameter is final and captured by the callback, so a reply is routed by the tab
	 * that sent the request, even if the tab changed while it was pending.
	 */
	private void getRankingData(final int type) {
		RequestParams params = new RequestParams();
		String url = "";
		if (type == 0) {// 获取热门作品数据
			url = HttpRequestConstant.GET_HOT_ZUOPIN;
			params.put("rows", zuopinRows + "");
			params.put("page", zuopinPage + "");
		} else if (type == 1) {// 获取老师排行榜数据
			url = HttpRequestConstant.GET_HOT_USER;
			params.put("rows", userRows + "");
			params.put("page", laoshiPage + "");
			// Teachers and classmates share one endpoint and are told apart only by this flag, "1"
			// for teachers and "0" for classmates.
			params.put("teacher", "1");
		} else if (type == 2) {// 获取幼儿同学排行榜数据
			url = HttpRequestConstant.GET_HOT_USER;
			params.put("rows", userRows + "");
			params.put("page", tongxuePage + "");
			params.put("teacher", "0");
		}
		// A new client is made per request and kept in requestList, which comes from BaseActivity.
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(url, params, new LoadCacheResponseLoginouthandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Gson gson = new Gson();
						if (type == 0) {// 获取热门作品数据
							GetZuoPinListResponseBean response = gson.fromJson(
									data, GetZuoPinListResponseBean.class);
							getHotZuoPin(response);
						} else if (type == 1) {// 获取老师排行榜数据
							GetHotUserResponseBean response = gson.fromJson(
									data, GetHotUserResponseBean.class);
							getHotLaoShi(response);
						} else if (type == 2) {// 获取幼儿同学排行榜数据
							GetHotUserResponseBean response = gson.fromJson(
									data, GetHotUserResponseBean.class);
							getHotTongXue(response);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						if (type == 0) {// 获取热门作品数据
							pullToRefreshListViewZP.onRefreshComplete();
							zuopinIsLoading = false;
							// Error "2" means no more rows, so the list is marked ended without a
							// toast; any other error shows the server message.
							if (null != error && error.equals("2")) {// 到达尾部
								zuopinIsEnd = true;
							} else {
								Toast.makeText(SquareRankingActivity.this,
										message, Toast.LENGTH_LONG).show();
							}
							layoutFooterZuoPin.setVisibility(View.GONE);
							// The empty-state header goes in only when the first page fails on a
							// list with no rows, and the header count check keeps it from being
							// added twice.
							if (zuopinPage <= 1 && zuopinAdapter.getCount() <= 0
									&& lvHotZuoPin.getHeaderViewsCount() == 0) {
								lvHotZuoPin.addHeaderView(nullView);
							}
						} else if (type == 1) {// 获取老师排行榜数据
							pullToRefreshListViewLS.onRefreshComplete();
							laoshiIsLoading = false;
							if (null != error && error.equals("2")) {// 到达尾部
								laoshiIsEnd = true;
							} else {
								Toast.makeText(SquareRankingActivity.this,
										message, Toast.LENGTH_LONG).show();
							}
							layoutFooterLaoShi.setVisibility(View.GONE);
							if (laoshiPage <= 1 && laoshiAdapter.getCount() <= 0
									&& lvHotLaoShi.getHeaderViewsCount() == 0) {
								lvHotLaoShi.addHeaderView(nullViewLS);
							}
						} else if (type == 2) {// 获取幼儿同学排行榜数据
							pullToRefreshListViewTX.onRefreshComplete();
							tongxueIsLoading = false;
							if (null != error && error.equals("2")) {// 到达尾部
								tongxueIsEnd = true;
							} else {
								Toast.makeText(SquareRankingActivity.this,
										message, Toast.LENGTH_LONG).show();
							}
							layoutFooterTongXue.setVisibility(View.GONE);
							if (tongxuePage <= 1 && tongxueAdapter.getCount() <= 0
									&& lvHotTongXue.getHeaderViewsCount() == 0) {
								lvHotTongXue.addHeaderView(nullViewTX);
							}
						}
					}
				}));
		requestList.add(requestClient);
	}

	private void getHotZuoPin(GetZuoPinListResponseBean response) {
		// The field now holds only this page's rows: on page 1 it becomes the new adapter's list,
		// and on later pages it is handed to addData.
		zuopinList = new ArrayList<ZuoPinBean>(Arrays.asList(response.result));
		if (zuopinPage <= 1) {
			// Drops the empty-view header a failed first load may have added, now that rows have
			// arrived.
			lvHotZuoPin.removeHeaderView(nullView);
			// A fresh adapter on the first page discards the old rows, so a refresh does not
			// duplicate them.
			zuopinAdapter = new ZuoPinAdapter(this, zuopinList, lvHotZuoPin,
					player);
			lvHotZuoPin.setAdapter(zuopinAdapter);
		} else {
			zuopinAdapter.addData(zuopinList);
		}
		// Advances only on success, so a failed page is requested again with the same number, e.g.
		// page 2 stays 2.
		zuopinPage++;
		pullToRefreshListViewZP.onRefreshComplete();
		// With zuopinRows 10, a reply of 10 keeps paging open and a reply of 9 ends it.
		if (zuopinList.size() < zuopinRows) {
			zuopinIsEnd = true;
		} else {
			zuopinIsEnd = false;
		}
		zuopinIsLoading = false;
		layoutFooterZuoPin.setVisibility(View.GONE);
	}

	private void getHotLaoShi(GetHotUserResponseBean response) {
		laoshiList = new ArrayList<UserBean>(Arrays.asList(response.result));
		if (laoshiPage <= 1) {
			// Same flow as getHotZuoPin but with userRows: a reply of 50 users leaves paging open,
			// 49 ends it.
			lvHotLaoShi.removeHeaderView(nullViewLS);
			laoshiAdapter = new HotUserAdapter(this, laoshiList, lvHotLaoShi);
			lvHotLaoShi.setAdapter(laoshiAdapter);
		} else {
			laoshiAdapter.addData(laoshiList);
		}
		laoshiPage++;
		pullToRefreshListViewLS.onRefreshComplete();
		if (laoshiList.size() < userRows) {
			laoshiIsEnd = true;
		} else {
			laoshiIsEnd = false;
		}
		laoshiIsLoading = false;
		layoutFooterLaoShi.setVisibility(View.GONE);
	}

	private void getHotTongXue(GetHotUserResponseBean response) {
		tongxueList = new ArrayList<UserBean>(Arrays.asList(response.result));
		if (tongxuePage <= 1) {
			// Removes the classmate empty view once a first page arrives, mirroring the other two
			// lists.
			lvHotTongXue.removeHeaderView(nullViewTX);
			tongxueAdapter = new HotUserAdapter(this, tongxueList, lvHotTongXue);
			lvHotTongXue.setAdapter(tongxueAdapter);
		} else {
			tongxueAdapter.addData(tongxueList);
		}
		tongxuePage++;
		pullToRefreshListViewTX.onRefreshComplete();
		if (tongxueList.size() < userRows) {
			tongxueIsEnd = true;
		} else {
			tongxueIsEnd = false;
		}
		tongxueIsLoading = false;
		layoutFooterTongXue.setVisibility(View.GONE);
	}

	/** 作品滑动加载更多 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The scroll listener is only set on the works list, but the check keeps other lists from
		// triggering it.
		if (view == lvHotZuoPin) {
			// Loads when the last row, counting headers and the footer, is visible, e.g. first 5
			// plus 6 visible equals a total of 11. firstVisibleItem > 0 stops a list that fits on
			// screen from loading on its first layout.
			if (zuopinIsLoading == false
					&& zuopinIsEnd == false
					&& firstVisibleItem + visibleItemCount == totalItemCount
					&& firstVisibleItem > 0) {
				zuopinIsLoading = true;
				layoutFooterZuoPin.setVisibility(View.VISIBLE);
				getRankingData(type);
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 条目点击事件-查看作品 */
	class ZuoPinOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list adapter is wrapped for its header and footer views, so getItem is looked up
			// through parent rather than zuopinAdapter.
			ZuoPinBean zuopin = (ZuoPinBean) parent.getAdapter().getItem(
					position);
			// 空视图和底部加载行没有作品
			if (zuopin == null) {
				return;
			}
			Intent intent = new Intent(SquareRankingActivity.this,
					ZuoPinInfoActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("zuopin", zuopin);
			b.putInt("flag", ZuoPinInfoActivity.defaultFlag);
			intent.putExtras(b);
			// Request code 1 is matched in onActivityResult, where RESULT_OK reloads the works
			// list.
			startActivityForResult(intent, 1);
		}

	}

	/** 条目点击事件-查看老师/幼儿同学信息 */
	class UserOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Used by both the teacher and classmate lists, since both hold UserBean rows from
			// HotUserAdapter.
			UserBean user = (UserBean) parent.getAdapter().getItem(position);
			// 空视图和底部加载行没有用户
			if (user == null) {
				return;
			}
			Intent intent = new Intent(SquareRankingActivity.this,
					UserInfoActivity.class);
			// Only the user's id and name are passed; UserInfoActivity gets the rest from these
			// extras.
			intent.putExtra("userId", user.user_id);
			intent.putExtra("userName", user.name);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply from the works detail screen reloads the works list through its
		// refresh listener, which restarts it from page 1.
		if (resultCode == RESULT_OK && requestCode == 1) {
			pullToRefreshListViewZP.reLoadData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The works adapter is told to redraw when the screen stops, and playback is stopped
		// through EldaLinUtil.
		if (zuopinAdapter != null) {
			zuopinAdapter.notifyDataSetChanged();
		}
		EldaLinUtil.stopMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player field is released and cleared only if something assigned it.
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
