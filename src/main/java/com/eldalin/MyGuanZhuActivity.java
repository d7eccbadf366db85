/*
 * Lists the users the signed-in user follows, filtered by a follow group picked from a popup under
 * the title. Paging works as on the fans screen: getGuanzhuData posts focus_id, rows and the
 * current groupId. Its callbacks replace the adapter for a first page or append later pages. The
 * fields page, last_focus_id, isEnd and isLoading are shared with the scroll listener. The popup
 * is built from groups stored locally through GroupDao; picking a group or the all entry sets
 * groupId and triggers a pull-to-refresh reload. Every resume reloads the list, and the popup is
 * dismissed on any touch down, any click and pause.
 */
package com.eldalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.MyFriendAdapter;
import com.eldalin.bean.FriendBean;
import com.eldalin.bean.GroupBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetMyGuanzhuOrFansResponseBean;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.customView.TopPopupWindow;
import com.eldalin.dao.GroupDao;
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
 * 我的关注
 */
public class MyGuanZhuActivity extends BaseActivity implements View.OnClickListener{

	private TextView txtTitle,txtRight;
	private ImageView imgLeftMenu,imgTitleJian;
	private ListView lvMyGuanzhu;
	private ArrayList<FriendBean> list;
	private MyFriendAdapter adapter;
	private View footerView;
	private LinearLayout layoutFooter;
	private LinearLayout layoutCustom;
	private boolean isEnd = false;
	private boolean isLoading = false;
	private int rows = 20;
	/**
	 * last_focus_id is the paging cursor sent as focus_id, 0 meaning first page; page <= 1 in the
	 * callbacks marks a response that starts a fresh list.
	 */
	private int last_focus_id,page = 1;
	private View nullView;
	/**
	 * groupId is sent as focus_group_id with every list request; it is 0 before any choice and
	 * after picking the all entry.
	 */
	private int groupId;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * topPopupWindow is the group picker; layoutCustom is its content container, which
	 * getLocalGroupData refills.
	 */
	private TopPopupWindow topPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_myguanzhu);
		initView();
		list = new ArrayList<FriendBean>();
		// Passes false as the third adapter argument, where the fans screen passes true.
		adapter = new MyFriendAdapter(this, list, false, lvMyGuanzhu);
		lvMyGuanzhu.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting both before fetching makes the response replace the list for the
				// current groupId.
				page = 1;
				last_focus_id = 0;
				getGuanzhuData(groupId);
			}
		});
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only when the last row is visible, nothing is in flight and more data
				// may exist; firstVisibleItem > 0 keeps a list that fits on one screen from
				// paging.
				if(!isLoading && !isEnd && firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > 0){
					isLoading = true;
					layoutFooter.setVisibility(View.VISIBLE);
					getGuanzhuData(groupId);					
				}
			}
		});
		// Builds the popup rows once at creation; they are rebuilt each time the title is tapped.
		getLocalGroupData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Since onCreate starts no request, this is the first load; it also fetches the list again
		// on every return, e.g. from ModifGroupActivity.
		pullToRefreshListView.reLoadData();
	}
	
	private void initView(){
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("\u6211\u7684\u5173\u6ce8");
		txtTitle.setOnClickListener(this);
		imgTitleJian = (ImageView)findViewById(R.id.imgTitleJian);
		imgTitleJian.setVisibility(View.VISIBLE);
		txtRight = (TextView)findViewById(R.id.txtRight);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText("\u7f16\u8f91");
		txtRight.setOnClickListener(this);
		imgLeftMenu = (ImageView)findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.lvMyGuanzhu);
		lvMyGuanzhu = pullToRefreshListView.getRefreshableView();
		footerView = LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout)footerView.findViewById(R.id.layoutFooter);
		layoutFooter.setVisibility(View.GONE);
		lvMyGuanzhu.addFooterView(footerView);
		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
		topPopupWindow = new TopPopupWindow(this);
		layoutCustom = topPopupWindow.getLayoutContent();
	}
	
	public void onLeftMenu(View v){
		finish();
	}
	
	/**
	 * 获取我的关注数据
	 */
	private void getGuanzhuData(int groupId){
		RequestParams params  = new RequestParams();
		// Reads the stored user on every request instead of keeping it in a field.
		UserBean user = EldaLinUtil.getUser(this);
		params.put("user_id", String.valueOf(user.user_id));
		params.put("focus_id", String.valueOf(last_focus_id));
		params.put("focus_group_id", String.valueOf(groupId));
		params.put("rows", String.valueOf(rows));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_GUANZHU, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Gson gson = new Gson();
				GetMyGuanzhuOrFansResponseBean responseBean = gson.fromJson(result, GetMyGuanzhuOrFansResponseBean.class);
				// list now holds only this response's rows, so its size decides isEnd below.
				list = new ArrayList<FriendBean>(Arrays.asList(responseBean.result));
				if(page <= 1){
					lvMyGuanzhu.removeHeaderView(nullView);
					adapter = new MyFriendAdapter(MyGuanZhuActivity.this, list, false, lvMyGuanzhu);
					lvMyGuanzhu.setAdapter(adapter);
				}else{
					adapter.addData(list);
				}
				pullToRefreshListView.onRefreshComplete();
				page++;
				// A page shorter than rows ends paging; e.g. 20 rows whose last focus_id is 57
				// makes the next request send focus_id=57, while 12 rows sets isEnd.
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
				// Error code "2" silently marks the end of data; other codes show the server's
				// message.
				if(errcode != null && errcode.equals("2")){
					isEnd = true;
				}else{
					Toast.makeText(MyGuanZhuActivity.this, result, Toast.LENGTH_LONG).show();
				}
				// On a first-page failure the list is emptied and nullView is added as a header
				// once; a later successful first page removes it.
				if(page <= 1){
					list.clear();
					adapter = new MyFriendAdapter(MyGuanZhuActivity.this, list, false, lvMyGuanzhu);
					lvMyGuanzhu.setAdapter(adapter);
					if(lvMyGuanzhu.getHeaderViewsCount() == 0){
						lvMyGuanzhu.addHeaderView(nullView);
					}
				}
				layoutFooter.setVisibility(View.GONE);
			}
		}));
		requestList.add(requestClient);
	}
	
	/**
	 * 从本地读取分组并填充到弹出窗口
	 */
	private void getLocalGroupData(){
		// Clearing first keeps repeated calls, one per title tap, from duplicating group rows.
		layoutCustom.removeAllViews();
		GroupDao groupDao = new GroupDao();
		ArrayList<GroupBean> mList = groupDao.getGroupList(this);
		LinearLayout.LayoutParams lp = null;
		// More than three groups fix the scroll area at 180dp so it scrolls, e.g. 5 groups give a
		// 180dp area, while 2 groups let it wrap its content.
		if(mList.size()>3){
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, EldaLinUtil.dip2px(this, 180));
		}else{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		topPopupWindow.getPopScroll().setLayoutParams(lp);
		for(GroupBean bean : mList){
			View view = LayoutInflater.from(this).inflate(R.layout.ac_group_dialog_text_item, null);
			TextView txtView = (TextView)view.findViewById(R.id.textView);
			txtView.setText(bean.name);
			// The tag carries the group id that onClick reads back as groupId.
			txtView.setTag(bean.focus_group_id);			
			txtView.setOnClickListener(this);
			layoutCustom.addView(view);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch down closes an open popup, so tapping outside it dismisses it; the event is
		// still passed on through super.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(topPopupWindow != null){
				if(topPopupWindow.isShowing()){
					topPopupWindow.dismiss();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View v) {
		// Dismissing first means every click, a group pick included, closes the popup.
		if(topPopupWindow != null){
			if(topPopupWindow.isShowing()){
				topPopupWindow.dismiss();
			}
		}
		switch (v.getId()) {
		case R.id.txtTitle:
			// Rebuilds the rows from local storage before showing the popup anchored to the title,
			// so it reflects group edits.
			topPopupWindow.setPopupAllText("\u6240\u6709\u5173\u6ce8");
			getLocalGroupData();
			topPopupWindow.showDialog(txtTitle, null, null, this,null);
			break;
		case R.id.txtRight:
			Intent intent = new Intent(MyGuanZhuActivity.this, ModifGroupActivity.class);
			startActivity(intent);
			break;
		case R.id.popupAll:
			// The all entry clears the group filter and reloads.
			groupId = 0;
			pullToRefreshListView.reLoadData();
			break;
		
		}
		// Group rows built in getLocalGroupData carry their id as a tag, so a tagged TextView
		// click sets groupId from it and reloads the list.
		if(v.getTag() !=null && v instanceof TextView){
			groupId = (Integer)v.getTag();
			pullToRefreshListView.reLoadData();
		}

	}


	@Override
	public void onPause() {
		super.onPause();
		// Closes the popup when the screen goes to the background, so it does not stay shown over
		// the next screen.
		if(topPopupWindow != null){
			topPopupWindow.dismiss();
		}
	}
	
}
