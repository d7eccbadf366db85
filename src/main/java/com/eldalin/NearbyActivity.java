/*
 * Shows users near the current location in two pull-to-refresh lists, chosen by a radio group,
 * plus a paged keyword search list. A pull on a nearby list starts a one-shot location request
 * through the LocationClient held by the application. When the callback gets a non-empty address,
 * it posts GET_NEARBY and rebuilds that list's adapter from the result. Search pages through
 * SEARCH_USER using page, rows and a last_up_time cursor, and appends each page as the search list
 * is scrolled to its end. Filter choices from NearbyFilterActivity come back in onActivityResult,
 * are kept in sexId and hobbies, and reload the visible nearby list. Every request client is added
 * to requestList, which is inherited from BaseActivity.
 */
package com.eldalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eldalin.adapter.NearbyAdapter;
import com.eldalin.bean.NearbyBean;
import com.eldalin.bean.response.GetNearbyResponseBean;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 附近activity
 * 
 */
public class NearbyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout layoutRadio, layoutTongXueList, layoutLaoShiList, layoutSearchList;
	private TextView txtSearchHint;
	private ImageView imgBack;
	private EditText etKey;
	private Button btnSearch, btnShaiXuan;
	private RadioGroup rgLoc;
	private RadioButton rbLaoShi, rbTongxue;
	private PullToRefreshListView pullToRefreshListViewTX, pullToRefreshListViewLS, pullToRefreshListViewS;
	private ListView lvTongXue, lvLaoShi, lvSearch;
	private NearbyAdapter adapterTongxue, adapterLaoshi, adapterSearch;
	private ArrayList<NearbyBean> tongxueList, laoshiList, searchList;
	/**
	 * type is 0 for the list under rbTongxue and 1 for rbLaoShi, and is sent as the "teacher"
	 * parameter. A sexId of -1 means no sex filter, so no "sex" parameter is sent.
	 */
	private int type = 0, sexId = -1;
	/**
	 * hobbies holds the filter interests joined with "_", and is not sent when null or empty. key
	 * is the last trimmed search word, which scroll paging reuses.
	 */
	private String hobbies, key;
	private ProgressDialog progressDialog;
	private View nullView, nullViewLS, nullViewS;// 每个列表一个空视图

	private LocationClient mLocClient;

	/**
	 * rows is the search page size and page is the next search page to fetch. A refresh resets
	 * page to 1, and each successful page increments it.
	 */
	private int rows = 10, page = 1;
	/**
	 * Set to "" on refresh and after the last page; otherwise it holds the last row of the
	 * previous full page.
	 */
	private String lastUpTime;// 上次最后一条的更新时间
	private LinearLayout layoutFooter;
	private View footerView;
	private boolean isEnd = false;// 判断已经加载到最后
	private boolean isLoading = false;// 判断正在加载

	/**
	 * The interests last returned by the filter screen, sent back to it so it can show the
	 * previous choice.
	 */
	private ArrayList<String> xingquArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_nearby);
		initView();
		tongxueList = new ArrayList<NearbyBean>();
		// Both adapters start with type 0. getNearbyListData later replaces each one with an
		// adapter built for its own type.
		adapterTongxue = new NearbyAdapter(this, tongxueList, type, lvTongXue);
		lvTongXue.setAdapter(adapterTongxue);
		laoshiList = new ArrayList<NearbyBean>();
		adapterLaoshi = new NearbyAdapter(this, laoshiList, type, lvLaoShi);
		lvLaoShi.setAdapter(adapterLaoshi);
		// The pull only starts locating; the nearby request is sent from the location callback in
		// getLoc.
		pullToRefreshListViewTX.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getLoc();
			}
		});
		pullToRefreshListViewTX.onRefreshComplete();
		pullToRefreshListViewLS.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getLoc();
			}
		});
		pullToRefreshListViewLS.onRefreshComplete();
		// Asks the type-0 list to reload. The type-1 list loads only when its radio button is
		// first chosen.
		pullToRefreshListViewTX.reLoadData();
		rgLoc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbTongxue) {
					type = 0;
					layoutLaoShiList.setVisibility(View.GONE);
					layoutTongXueList.setVisibility(View.VISIBLE);
					// Only an empty list reloads on switching, so switching back and forth keeps
					// results already fetched.
					if (adapterTongxue.getCount() <= 0) {
						lvTongXue.setAdapter(adapterTongxue);
						pullToRefreshListViewTX.reLoadData();
					}
				} else if (checkedId == R.id.rbLaoShi) {
					type = 1;
					layoutTongXueList.setVisibility(View.GONE);
					layoutLaoShiList.setVisibility(View.VISIBLE);
					if (adapterLaoshi.getCount() <= 0) {
						lvLaoShi.setAdapter(adapterLaoshi);
						pullToRefreshListViewLS.reLoadData();
					}
				}
			}
		});
		lvTongXue.setOnItemClickListener(this);
		lvLaoShi.setOnItemClickListener(this);
		lvSearch.setOnItemClickListener(this);
		lvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!isLoading && !isEnd) {
					// Loads more when the last row is visible and the list has scrolled. For
					// example, first 5 plus 6 visible equals a total of 11. The firstVisibleItem >
					// 0 test stops a short page that fits on screen from triggering a load.
					if (firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > 0) {
						// Set before the request so further scroll events cannot start duplicates.
						// Both search callbacks clear it.
						isLoading = true;
						layoutFooter.setVisibility(View.VISIBLE);
						getSearchData(key);
					}
				}
			}
		});
	}

	private void initView() {
		layoutRadio = (LinearLayout) findViewById(R.id.layoutRadio);
		layoutTongXueList = (LinearLayout) findViewById(R.id.layoutTongXueList);
		layoutLaoShiList = (LinearLayout) findViewById(R.id.layoutLaoShiList);
		layoutSearchList = (LinearLayout) findViewById(R.id.layoutSearchList);

		txtSearchHint = (TextView) findViewById(R.id.txtSearchHint);
		txtSearchHint.setOnClickListener(this);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);

		etKey = (EditText) findViewById(R.id.etKey);
		// The keyword field stays disabled until the search hint is tapped.
		etKey.setEnabled(false);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnShaiXuan = (Button) findViewById(R.id.btnShaiXuan);
		btnShaiXuan.setOnClickListener(this);

		rgLoc = (RadioGroup) findViewById(R.id.rgLoc);
		rbLaoShi = (RadioButton) findViewById(R.id.rbLaoShi);
		rbTongxue = (RadioButton) findViewById(R.id.rbTongxue);
		// Adapters, header views and listeners go on the inner ListView, not on the
		// pull-to-refresh wrapper.
		pullToRefreshListViewTX = (PullToRefreshListView) findViewById(R.id.lvTongXue);
		lvTongXue = pullToRefreshListViewTX.getRefreshableView();
		pullToRefreshListViewLS = (PullToRefreshListView) findViewById(R.id.lvLaoShi);
		lvLaoShi = pullToRefreshListViewLS.getRefreshableView();
		pullToRefreshListViewS = (PullToRefreshListView) findViewById(R.id.lvSearch);
		lvSearch = pullToRefreshListViewS.getRefreshableView();

		// Only the search list has this footer, and it stays hidden until a further page is
		// requested.
		footerView = LayoutInflater.from(NearbyActivity.this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout) footerView.findViewById(R.id.layoutFooter);
		layoutFooter.setVisibility(View.GONE);
		lvSearch.addFooterView(footerView);

		// Each list gets its own inflated instance because an Android View can be attached to only
		// one parent.
		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
		nullViewLS = LayoutInflater.from(this).inflate(R.layout.null_view, null);
		nullViewS = LayoutInflater.from(this).inflate(R.layout.null_view, null);

		progressDialog = new ProgressDialog(this);
	}

	private void getLoc() {
		// With no network, only a toast is shown and no location or data request is made.
		if (!EldaLinUtil.getNetState(this)) {
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
		} else {
			// The client and the listener slot belong to the Application; assigning lister stores
			// this callback there.
			mLocClient = ((EldaLinApplication) getApplication()).mLocationClient;
			EldaLinApplication.LocLister lister = new EldaLinApplication.LocLister() {

				@Override
				public void onReceive(double latitude, double longitude, String addrStr) {
					// Stopping after the first fix makes locating one-shot per refresh.
					mLocClient.stop();
					// An empty address counts as a failed fix. The current list's refresh ends,
					// and the user must pull again.
					if (addrStr == null || addrStr.equals("")) {
						if (type == 0) {
							pullToRefreshListViewTX.onRefreshComplete();
						} else {
							pullToRefreshListViewLS.onRefreshComplete();
						}
						Toast.makeText(NearbyActivity.this, "定位失败！下拉刷新重试...", Toast.LENGTH_LONG).show();
					} else {
						getNearbyListData(type);
					}
				}
			};
			((EldaLinApplication) getApplication()).lister = lister;
			// Uses network-first positioning with GPS off and bd09ll coordinates, and asks for the
			// full address that the callback checks.
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(false);// false不打开gps
			option.setPriority(LocationClientOption.NetWorkFirst);
			option.setAddrType("all");
			option.setCoorType("bd09ll");// 设置坐标类型
			mLocClient.setLocOption(option);
			mLocClient.start();
			mLocClient.requestLocation();
		}

	}

	/**
	 * This type parameter shadows the field, so the callbacks update the list that was requested
	 * even if the tab changes before the reply.
	 */
	private void getNearbyListData(final int type) {

		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(EldaLinUtil.getUser(this).user_id));
		params.put("teacher", String.valueOf(type));
		// Always asks for page 1 with 30 rows. Nearby lists are not paged, so each reply replaces
		// the whole list.
		params.put("page", String.valueOf(1));
		params.put("rows", String.valueOf(30));
		if (sexId > -1) {
			params.put("sex", String.valueOf(sexId));
		}
		if (hobbies != null && !hobbies.equals("")) {
			params.put("hobbies", hobbies);
		}
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_NEARBY, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Gson gson = new Gson();
				GetNearbyResponseBean response = gson.fromJson(data, GetNearbyResponseBean.class);
				if (type == 0) {
					lvTongXue.removeHeaderView(nullView);
					// The empty-view header is removed first. Then the result array is copied into
					// a new list and adapter, replacing the old rows instead of appending.
					tongxueList = new ArrayList<NearbyBean>(Arrays.asList(response.result));
					adapterTongxue = new NearbyAdapter(NearbyActivity.this, tongxueList, type, lvTongXue);
					lvTongXue.setAdapter(adapterTongxue);
					pullToRefreshListViewTX.onRefreshComplete();
				} else {
					lvLaoShi.removeHeaderView(nullViewLS);
					laoshiList = new ArrayList<NearbyBean>(Arrays.asList(response.result));
					adapterLaoshi = new NearbyAdapter(NearbyActivity.this, laoshiList, type, lvLaoShi);
					lvLaoShi.setAdapter(adapterLaoshi);
					pullToRefreshListViewLS.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(String error_code, String msg) {
				super.onFailure(error_code, msg);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// For error code "2", the list is left as it is, with no toast. For any other
				// code, including null, a toast shows and the list is cleared. The empty view is
				// added only when no header is present, so it never appears twice.
				if (error_code == null || !error_code.equals("2")) {
					Toast.makeText(NearbyActivity.this, error_code + " " + msg, Toast.LENGTH_LONG).show();
					if (type == 0) {
						tongxueList.clear();
						adapterTongxue = new NearbyAdapter(NearbyActivity.this, tongxueList, type, lvTongXue);
						lvTongXue.setAdapter(adapterTongxue);
						if (lvTongXue.getHeaderViewsCount() == 0) {
							lvTongXue.addHeaderView(nullView);
						}
					} else {
						laoshiList.clear();
						adapterLaoshi = new NearbyAdapter(NearbyActivity.this, laoshiList, type, lvLaoShi);
						lvLaoShi.setAdapter(adapterLaoshi);
						if (lvLaoShi.getHeaderViewsCount() == 0) {
							lvLaoShi.addHeaderView(nullViewLS);
						}
					}
				}
				// The refresh indicator is completed for every failure, whatever the code.
				if (type == 0) {
					pullToRefreshListViewTX.onRefreshComplete();
				} else {
					pullToRefreshListViewLS.onRefreshComplete();
				}
			}
		}));
		requestList.add(requestClient);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Enters search mode by hiding the radio group and both nearby lists. The search list
		// appears only after a search.
		case R.id.txtSearchHint:
			txtSearchHint.setVisibility(View.GONE);
			etKey.setVisibility(View.VISIBLE);
			etKey.setEnabled(true);
			btnSearch.setVisibility(View.VISIBLE);
			imgBack.setVisibility(View.VISIBLE);
			layoutLaoShiList.setVisibility(View.GONE);
			layoutTongXueList.setVisibility(View.GONE);
			layoutRadio.setVisibility(View.GONE);
			break;
		// Leaves search mode, shows the nearby list for the current type and clears the keyword.
		// The search list is hidden but its adapter is kept.
		case R.id.imgBack:
			txtSearchHint.setVisibility(View.VISIBLE);
			layoutRadio.setVisibility(View.VISIBLE);
			etKey.setVisibility(View.GONE);
			etKey.setEnabled(false);
			btnSearch.setVisibility(View.GONE);
			imgBack.setVisibility(View.GONE);
			if (type == 0) {
				layoutLaoShiList.setVisibility(View.GONE);
				layoutTongXueList.setVisibility(View.VISIBLE);
			} else {
				layoutLaoShiList.setVisibility(View.VISIBLE);
				layoutTongXueList.setVisibility(View.GONE);
			}
			layoutSearchList.setVisibility(View.GONE);
			etKey.setText("");
			break;
		case R.id.btnSearch:
			searchData();
			break;
		case R.id.btnShaiXuan:
			// Request code 1 is the value onActivityResult checks for.
			Intent intent = new Intent(this, NearbyFilterActivity.class);
			intent.putExtra("sexId", sexId);
			intent.putStringArrayListExtra("xingquArr", xingquArr);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * 搜索
	 */
	private void searchData() {
		// Stored in the field so scroll paging fetches later pages with the same word. An empty
		// result after trimming only shows a toast.
		key = etKey.getText().toString().trim();
		if (key.equals("")) {
			Toast.makeText(this, "请输入要搜索的关键字", Toast.LENGTH_SHORT).show();
		} else {
			EldaLinUtil.hideSoftKeyboard(NearbyActivity.this);
			layoutSearchList.setVisibility(View.VISIBLE);

			// A new empty adapter clears earlier results as soon as a new search starts.
			searchList = new ArrayList<NearbyBean>();
			adapterSearch = new NearbyAdapter(this, searchList, type, lvSearch);
			lvSearch.setAdapter(adapterSearch);

			// The listener is reinstalled on each search. A refresh restarts paging at page 1 with
			// an empty cursor.
			pullToRefreshListViewS.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					lastUpTime = "";
					page = 1;
					getSearchData(key);
				}
			});
			pullToRefreshListViewS.reLoadData();
		}
	}

	/**
	 * 获取搜索结果
	 */
	private void getSearchData(String key) {
		RequestParams params = new RequestParams();
		params.put("content", key);
		params.put("user_id", String.valueOf(EldaLinUtil.getUser(this).user_id));
		// last_up_time and page together tell the server where the previous page ended.
		params.put("last_up_time", lastUpTime);
		params.put("rows", String.valueOf(rows));
		params.put("page", String.valueOf(page));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.SEARCH_USER, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Gson gson = new Gson();
				GetNearbyResponseBean response = gson.fromJson(data, GetNearbyResponseBean.class);
				searchList = new ArrayList<NearbyBean>(Arrays.asList(response.result));
				// Page 1 replaces the adapter, built with type -1, unlike the nearby lists. Later
				// pages are appended with addData.
				if (page <= 1) {
					lvSearch.removeHeaderView(nullViewS);
					adapterSearch = new NearbyAdapter(NearbyActivity.this, searchList,-1, lvSearch);
					lvSearch.setAdapter(adapterSearch);
				} else {
					adapterSearch.addData(searchList);
				}

				pullToRefreshListViewS.onRefreshComplete();
				// Incremented only after the replace-or-append choice above, which reads the old
				// value.
				page++;
				// A short page marks the end. With rows 10, a reply of 7 sets isEnd and stops
				// scroll loads. A full reply of 10 sets its last row's last_up_time as the next
				// cursor.
				if (searchList.size() < rows) {
					isEnd = true;
					lastUpTime = "";
				} else {
					isEnd = false;
					lastUpTime = searchList.get(searchList.size() - 1).last_up_time;
				}
				isLoading = false;
				layoutFooter.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String error_code, String msg) {
				super.onFailure(error_code, msg);
				pullToRefreshListViewS.onRefreshComplete();
				isLoading = false;
				// Code "2" ends paging, and the "not found" toast shows only for page 1. Other
				// errors show msg and leave isEnd unchanged, so scrolling can try again.
				if (error_code != null && error_code.equals("2")) {
					isEnd = true;
					if (page == 1) {
						Toast.makeText(NearbyActivity.this, "未搜索到该用户", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(NearbyActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				// A failure on page 1 clears the results and shows the empty header once. Failures
				// on later pages keep the rows already loaded.
				if (page <= 1) {
					searchList.clear();
					adapterSearch = new NearbyAdapter(NearbyActivity.this, searchList, -1,lvSearch);
					lvSearch.setAdapter(adapterSearch);
					if (lvSearch.getHeaderViewsCount() == 0) {
						lvSearch.addHeaderView(nullViewS);
					}
				}
				layoutFooter.setVisibility(View.GONE);
			}
		}));
		requestList.add(requestClient);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 1) {
				// A missing extra gives 0, which is above -1 and so is sent as a sex filter.
				sexId = data.getIntExtra("sexId", 0);
				xingquArr = data.getStringArrayListExtra("xingquArr");
				// Joins the interests with "_", for example ["a","b","c"] gives "a_b_c". A null or
				// empty list gives "", so no hobbies parameter is sent.
				if (xingquArr != null && xingquArr.size() > 0) {
					int i = 0;
					for (String item : xingquArr) {
						if (i == 0) {
							hobbies = item;
						} else {
							hobbies = hobbies + "_" + item;
						}
						i++;
					}
				} else {
					hobbies = "";
				}
				// cacelRequests runs before the list matching the checked radio button reloads
				// with the new filter.
				cacelRequests();
				if (rbTongxue.isChecked()) {
					pullToRefreshListViewTX.reLoadData();
				} else {
					pullToRefreshListViewLS.reLoadData();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initView always creates the dialog, so it is not null here.
		progressDialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header and footer rows, so the item is read through the parent's adapter
		// rather than from a list field.
		NearbyBean bean = (NearbyBean) parent.getAdapter().getItem(position);
		// 空视图和底部加载行没有用户
		if (bean == null) {
			return;
		}
		// Opens the profile of the tapped user, passing their id and name.
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("userId", bean.user_id);
		intent.putExtra("userName", bean.name);
		startActivity(intent);
	}
}
