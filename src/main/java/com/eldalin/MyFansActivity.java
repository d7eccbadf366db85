/*
 * Shows the signed-in user's fans in a pull-to-refresh list that pages through results with a
 * focus_id cursor. A pull-down refresh resets the cursor and the page count. Scrolling to the
 * bottom asks for the next batch of rows. Both go through getFansData, whose callbacks either
 * replace the adapter for a first page or append to it. The fields page, last_focus_id, isEnd and
 * isLoading are the paging state shared by the scroll listener and those callbacks. After a
 * non-empty first page, updateMessageNumber reports the newest fan's focus_id and clears the
 * cached new-fan count.
 */
package com.eldalin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.MyFriendAdapter;
import com.eldalin.bean.FriendBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetMyGuanzhuOrFansResponseBean;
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

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity {

	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lvMyFans;
	private ArrayList<FriendBean> list;
	private MyFriendAdapter adapter;
	private View footerView;
	private LinearLayout layoutFooter;
	/**
	 * isEnd stops further scroll-triggered loads once a short page or error code "2" arrives;
	 * isLoading blocks a second request while one is pending.
	 */
	private boolean isEnd = false;
	private boolean isLoading = false;
	private int rows = 20;
	/**
	 * last_focus_id is the paging cursor sent as focus_id, and 0 asks for the first page; page
	 * counts successful loads, so page <= 1 in the callbacks means the response starts a fresh
	 * list.
	 */
	private int last_focus_id,page = 1;
	private UserBean user;
	private View nullView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_myfans);
		user = EldaLinUtil.getUser(this);
		initView();
		list = new ArrayList<FriendBean>();
		adapter = new MyFriendAdapter(this, list, true, lvMyFans);
		lvMyFans.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting both before fetching makes the response replace the list instead of
				// appending to it.
				page = 1;
				last_focus_id = 0;
				getFansData();
			}
		});
		// Triggers the refresh listener set above, so this is the initial load of the screen.
		pullToRefreshListView.reLoadData();
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only when the last row is visible, nothing is in flight and more data
				// may exist; firstVisibleItem > 0 keeps a list that fits on one screen, or the
				// empty list before the first load, from paging.
				if(!isLoading && !isEnd && firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > 0){
					isLoading = true;
					layoutFooter.setVisibility(View.VISIBLE);
					getFansData();
				}
			}
		});
	}
	
	private void initView(){
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("\u6211\u7684\u7c89\u4e1d");
		imgLeftMenu = (ImageView)findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lvMyFans);
		lvMyFans = pullToRefreshListView.getRefreshableView();
		footerView = LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout)footerView.findViewById(R.id.layoutFooter);
		layoutFooter.setVisibility(View.GONE);
		lvMyFans.addFooterView(footerView);
		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
	}
	
	public void onLeftMenu(View v){
		finish();
	}
	
	/**
	 * 获取我的粉丝数据
	 */
	private void getFansData(){
		RequestParams params  = new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));
		params.put("focus_id", String.valueOf(last_focus_id));
		params.put("rows", String.valueOf(rows));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_FANS, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Gson gson = new Gson();
				GetMyGuanzhuOrFansResponseBean responseBean = gson.fromJson(result, GetMyGuanzhuOrFansResponseBean.class);
				// list now holds only this response's rows, which is why its size decides isEnd
				// below.
				list = new ArrayList<FriendBean>(Arrays.asList(responseBean.result));
				if(page <= 1){
					lvMyFans.removeHeaderView(nullView);
					adapter = new MyFriendAdapter(MyFansActivity.this, list, true, lvMyFans);
					lvMyFans.setAdapter(adapter);
					if(list.size() > 0){
						// The first row's focus_id is sent to the server, after which the stored
						// new-fan count is zeroed.
						updateMessageNumber(list.get(0).focus_id);
					}
				}else{
					adapter.addData(list);
				}
				pullToRefreshListView.onRefreshComplete();
				page++;
				// A page shorter than rows is the last one; e.g. 20 rows whose last focus_id is 57
				// makes the next request send focus_id=57, while 12 rows sets isEnd and stops
				// paging.
				if(list.size() < rows){
					isEnd = true;
					last_focus_id = 0;
				}else{
					isEnd = false;
					last_focus_id = list.get(list.size() - 1).focus_id;
				}
				isLoading = false;
				layoutFooter.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(String errcode, String result) {
				super.onFailure(errcode, result);
				pullToRefreshListView.onRefreshComplete();
				isLoading = false;
				// Error code "2" is treated as no more data and shows nothing; any other code
				// shows the server's message.
				if(errcode != null && errcode.equals("2")){
					isEnd = true;
				}else{
					Toast.makeText(MyFansActivity.this, result, Toast.LENGTH_LONG).show();
				}
				// A first-page failure leaves an empty list with nullView as a header, added once
				// thanks to the header count check and removed by the next successful first page.
				if(page <= 1){
					list.clear();
					adapter = new MyFriendAdapter(MyFansActivity.this, list, true, lvMyFans);
					lvMyFans.setAdapter(adapter);
					if(lvMyFans.getHeaderViewsCount() == 0){
						lvMyFans.addHeaderView(nullView);
					}
					
				}
				layoutFooter.setVisibility(View.GONE);
			}
		}));
		// Registers the client in requestList, inherited from BaseActivity.
		requestList.add(requestClient);
	}
	
	private void updateMessageNumber(int focus_id) {
		RequestParams params = new RequestParams();
		params.put("user_id", user.user_id+"");
		params.put("focus_id", focus_id+"");
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.UPDATE_NEW_MSG_NUM, params,
				new LoadCacheResponseLoginouthandler(MyFansActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// The cached new-fan count is reset only after the server call succeeds,
						// then saved back through EldaLinUtil.
						if (user.number != null) {
							user.number.new_focus_num = 0;
							EldaLinUtil.setUser(MyFansActivity.this, user);
						}
					}

				}));
		requestList.add(requestClient);
	}
}
