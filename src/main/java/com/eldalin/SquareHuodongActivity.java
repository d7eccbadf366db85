/*
 * Shows a paged list of activities with pull-to-refresh and load-more on scrolling to the end. A
 * refresh resets page to 1 and the id cursor to 0 before getData; reaching the last row while not
 * loading and not at the end shows the footer and fetches the next page. A first-page success
 * replaces the adapter and later pages are appended; a short page or error "2" marks the end. When
 * the first page fails, an empty list with a placeholder header is shown.
 */
package com.eldalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.HuoDongAdapter;
import com.eldalin.bean.HuoDongBean;
import com.eldalin.bean.response.GetHuoDongResponseBean;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class SquareHuodongActivity extends BaseActivity {

	private TextView txtTitle;
	private ImageView imgLeftMenu; //菜单按钮
	private ListView lvHuodong;
	private PullToRefreshListView pullToRefreshListView;
	private View footerView, nullView;
	private LinearLayout layoutFooter;
	private HuoDongAdapter adapter;
	private ArrayList<HuoDongBean> list;

	/**
	 * isEnd stops load-more until the next refresh or a full page; isLoading is set by the scroll
	 * listener before a request and cleared in both callbacks so scrolling does not start a second
	 * load.
	 */
	private boolean isEnd = false, isLoading = false;
	/**
	 * rows is the page size sent to the server and the length that means more data may follow.
	 */
	private int rows = 20;
	/**
	 * Number of the next page to request; reset to 1 by refresh and incremented after each
	 * success.
	 */
	private int page = 1;
	/**
	 * activities_id of the last item of the previous full page, sent as the cursor; 0 on refresh
	 * and once the end is reached.
	 */
	private int lastHuoDongId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_square_huodong);
		list = new ArrayList<HuoDongBean>();
		initView();
		adapter = new HuoDongAdapter(SquareHuodongActivity.this, list,
				lvHuodong);
		lvHuodong.setAdapter(adapter);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						page = 1;
						lastHuoDongId = 0;
						getData();
					}
				});
		pullToRefreshListView.reLoadData();

		lvHuodong.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 页面跳转到详细活动的页面
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 空视图和底部加载行不是活动
				if (arg0.getAdapter().getItem(arg2) == null) {
					return;
				}
				Intent intent = new Intent(SquareHuodongActivity.this,
						SquareHuodongInfoActivity.class);
				// The row id reported by the adapter is narrowed to int and passed as huodongId.
				intent.putExtra("huodongId", (int) arg3);
				startActivity(intent);
			}
		});

		// 详情listview的scroll滚动监听
		lvHuodong.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 判断当前屏幕内第一个item在发表页面的数量中的位置
				// 如果firstVisibleItem+listview当前屏幕内item的数量等于发表页面中的数量
				// 就刷新数据，加载更多
				if (!isLoading) {
					if (!isEnd) {
						// Loads only when the last row is visible and the list is scrolled past
						// its first row, so a list that fits on one screen does not trigger
						// load-more.
						if (firstVisibleItem + visibleItemCount == totalItemCount
								&& firstVisibleItem > 0) {
							isLoading = true;
							layoutFooter.setVisibility(View.VISIBLE);
							getData();
						}
					}
				}

			}
		});

	}

	/**
	 * 设置页面上各个按钮，文本等控件的引用
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("官方活动");
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvHuodong);
		lvHuodong = pullToRefreshListView.getRefreshableView();

		footerView = LayoutInflater.from(this).inflate(
				R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout) footerView
				.findViewById(R.id.layoutFooter);
		// Hidden until a load-more starts, and hidden again by both callbacks.
		layoutFooter.setVisibility(View.GONE);
		lvHuodong.addFooterView(footerView);

		// Inflated once here; it is added as a header only after a first-page failure and removed
		// on the next first-page success.
		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
	}
	// 左上角按钮关闭当前页面
		public void onLeftMenu(View view)
		{
			finish();
		}
	/**
	 * 从网络请求活动的数据，服务器端返回为json字符串，然后用Gson将json转为bean对象
	 * 加载活动数据然后填入列表
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("activities_id", lastHuoDongId + "");
		params.put("rows", rows + "");
		params.put("page", page + "");

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_HUODONG, params,
				new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								Gson g = new Gson();
								GetHuoDongResponseBean response = g.fromJson(
										data, GetHuoDongResponseBean.class);
								list = new ArrayList<HuoDongBean>(Arrays
										.asList(response.result));

								// Page 1 (refresh) replaces the adapter and removes the
								// empty-state header; later pages are appended through addData.
								if (page <= 1) {

									lvHuodong.removeHeaderView(nullView);
									adapter = new HuoDongAdapter(
											SquareHuodongActivity.this, list,
											lvHuodong);
									lvHuodong.setAdapter(adapter);

								} else {

									adapter.addData(list);
								}

								pullToRefreshListView.onRefreshComplete();
								page++;
								// A page shorter than rows ends loading, e.g. 7 of 20 sets isEnd;
								// a full page of 20 keeps going with the last item's id as cursor.
								if (list.size() < rows) {
									isEnd = true;
									lastHuoDongId = 0;
								} else {
									isEnd = false;
									lastHuoDongId = list.get(list.size() - 1).activities_id;
								}
								isLoading = false;
								layoutFooter.setVisibility(View.GONE);

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								pullToRefreshListView.onRefreshComplete();
								isLoading = false;
								// Error "2" marks the end without a toast; any other error shows
								// the server message.
								if (error != null && error.equals("2")) {
									isEnd = true;
								}

								else {
									Toast.makeText(SquareHuodongActivity.this,
											message, Toast.LENGTH_LONG).show();
								}
								// A first-page failure shows an empty list and adds the
								// placeholder header, with the header count check keeping it from
								// being added twice.
								if (page <= 1) {

									list.clear();

									adapter = new HuoDongAdapter(
											SquareHuodongActivity.this, list,
											lvHuodong);
									lvHuodong.setAdapter(adapter);
									if (lvHuodong.getHeaderViewsCount() == 0) {
										lvHuodong.addHeaderView(nullView);
									}
								}
								layoutFooter.setVisibility(View.GONE);
							}

						}));
		requestList.add(requestClient);

	}

}
