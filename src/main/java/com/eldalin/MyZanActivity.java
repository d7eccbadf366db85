/*
 * Shows the likes the user has received, loaded page by page from the server using the last seen
 * like ids as cursors rather than a page offset. Pull to refresh resets the cursors and reloads,
 * and scrolling to the bottom fetches the next page. A successful first page replaces the adapter
 * and reports its first like ids through updateMessageNumber, which zeroes the stored new-like
 * count. Tapping a like on an article opens its detail screen, and returning from it with
 * RESULT_OK reloads the list.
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

import com.eldalin.adapter.WhoZanMeAdapter;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZanBean;
import com.eldalin.bean.response.GetZanResponseBean;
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

public class MyZanActivity extends BaseActivity{

	private ImageView imgLeftMenu;
	private TextView txtTitle;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lvMyZan;
	private WhoZanMeAdapter adapter;
	private ArrayList<ZanBean> list;
	
	private UserBean user;
	/**
	 * Cursors sent as up_id and up_cmt_id: the last article-like id and last comment-like id of
	 * the previous full page; 0 requests from the start.
	 */
	private int lastUpId;
	private int lastUpCmtId;
	private View nullView;
	private View footerView;
	private LinearLayout layoutFooter;
	/**
	 * Page size; a page shorter than this marks the end of the data.
	 */
	private int rows=10;
	/**
	 * Only separates the first load (replace the adapter) from later ones (append); it goes up
	 * after each successful load.
	 */
	private int page=1;
	private boolean isEnd=false;//同步结束标志，也即到服务器上找不到更多数据
	private boolean isLoading=false;//上拉正在进行的标识;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_myzan);
		user=EldaLinUtil.getUser(this);
		initView();
		list=new ArrayList<ZanBean>();
		adapter=new WhoZanMeAdapter(this, list, lvMyZan);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cursors and page are reset before the request so that a refresh starts again
				// from the first page.
				page=1;
				lastUpId=0;
				lastUpCmtId=0;
				getZanData();
				
			}
		});
		pullToRefreshListView.reLoadData();
		lvMyZan.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Loads more only when the last row, which counts the footer, is visible.
				// firstVisibleItem > 0 stops this from firing when everything fits on screen. For
				// example, with 10 likes plus the footer (11 rows), rows 4 to 10 in view give 4 +
				// 7 = 11.
				if (!isLoading && !isEnd && (firstVisibleItem + visibleItemCount) == totalItemCount && firstVisibleItem > 0) {
					isLoading=true;
					layoutFooter.setVisibility(View.VISIBLE);
					getZanData();
				}
			}
		});
		lvMyZan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Goes through parent.getAdapter() so that the position also counts the header and
				// footer rows.
				ZanBean zan=(ZanBean) parent.getAdapter().getItem(position);
				// 空布局和底部加载行没有赞
				if (zan==null) {
					return;
				}
				// A positive up_cmt_id marks a like on a comment, which has no detail screen to
				// open.
				if (zan.up_cmt_id>0) {
					Toast.makeText(MyZanActivity.this, "评论的赞不可以查看哦！", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent=new Intent(MyZanActivity.this,ZuoPinInfoActivity.class);
					intent.putExtra("zuopinId", zan.articl_id);
					intent.putExtra("flag",ZuoPinInfoActivity.defaultFlag);
					startActivityForResult(intent, REQUEST_ZUOPIN_INFO);
				}
				
			}
		});
	}
	
	private void initView(){
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("谁赞过我");
		imgLeftMenu=(ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.lvMyZan);
		lvMyZan=pullToRefreshListView.getRefreshableView();
		
		// The footer is added once and stays hidden except while a next page loads.
		footerView = LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooter=(LinearLayout) footerView.findViewById(R.id.layoutFooter);
		layoutFooter.setVisibility(View.GONE);
		lvMyZan.addFooterView(footerView);
		
		// Empty-state view, added as a header only when the first page fails.
		nullView=LayoutInflater.from(this).inflate(R.layout.null_view, null);
	}
	
	public void onLeftMenu(View view){
		finish();
	}
	
	private void getZanData(){
		RequestParams params=new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));
		params.put("up_id", String.valueOf(lastUpId));
		params.put("up_cmt_id", String.valueOf(lastUpCmtId));
		params.put("rows", String.valueOf(rows));
		
		HttpRequestClient requestClient=new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_WHO_ZAN_ME, params,new LoadCacheResponseLoginouthandler(this, new LoadDatahandler(){

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Gson g = new Gson();
				GetZanResponseBean response = g.fromJson(data, GetZanResponseBean.class);
				// list holds only this response's rows; later pages are appended to the adapter
				// rather than to the shown list.
				list=new ArrayList<ZanBean>(Arrays.asList(response.result));
				if (page<=1) {
					lvMyZan.removeHeaderView(nullView);
					adapter=new WhoZanMeAdapter(MyZanActivity.this, list,lvMyZan);
					lvMyZan.setAdapter(adapter);
					if (list.size() > 0) {// 开始重置赞信息
						// The first positive article-like and comment-like ids in the first page
						// are sent to the server; either stays 0 if the page has none of that
						// kind.
						int newZanId = 0;
						int newCmtZanId = 0;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).up_cmt_id > 0) {// 评论的赞
								newCmtZanId = list.get(i).up_cmt_id;
								break;
							}
						}
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).up_id > 0) {
								newZanId = list.get(i).up_id;
								break;
							}
						}
						updateMessageNumber(newZanId, newCmtZanId);
					}
				}else {
					adapter.addData(list);
				}
				pullToRefreshListView.onRefreshComplete();
				 page += 1;
				// A full page means more may follow. The next cursors are the last positive ids,
				// found by scanning from the end. For example, if the last article like has up_id
				// 57 and the last comment like has up_cmt_id 12, the next request sends 57 and 12.
				// A page without one kind keeps that cursor's old value.
				if (list.size() >= rows) {
					isEnd = false;
					// 从列表末尾取最后一个赞和评论赞的编号，作为下一页的起点
					for (int i = list.size() - 1; i >= 0; i--) {
						if (list.get(i).up_id>0) {
							lastUpId=list.get(i).up_id;
							break;
						}
					}
					for (int i = list.size() - 1; i >= 0; i--) {
						if (list.get(i).up_cmt_id>0) {
							lastUpCmtId=list.get(i).up_cmt_id;
							break;
						}
					}
				}else {
					// A short page ends paging, and the cursors return to 0.
					isEnd=true;
					lastUpId=0;
					lastUpCmtId=0;
				}
				isLoading=false;//上拉正在进行的标识;
				layoutFooter.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				pullToRefreshListView.onRefreshComplete();
				isLoading=false;
				// Error code "2" is treated as "no more data" and shows no toast.
				if (error!=null&&error.equals("2")) {
					isEnd=true;
				}else {
					Toast.makeText(MyZanActivity.this, message, Toast.LENGTH_LONG).show();
				}
				// page only rises on success, so this covers a failed first load or refresh.
				if (page<=1) {//如果加载第一页就加载不出来，那么就要清除所有数据
					list.clear();
					adapter=new WhoZanMeAdapter(MyZanActivity.this, list,lvMyZan);
					lvMyZan.setAdapter(adapter);
					// Guards against adding the empty view twice on repeated failures.
					if (lvMyZan.getHeaderViewsCount()==0) {
						lvMyZan.addHeaderView(nullView);
					}
				}
				layoutFooter.setVisibility(View.GONE);
			}
			
		}));
		requestList.add(requestClient);
	}
	
	/**
	 * Tells the server which likes have been seen; on success the locally stored user's new-like
	 * count is zeroed and saved.
	 */
	private void updateMessageNumber(int newZanId, int newCmtZanId) {
		RequestParams params = new RequestParams();
		params.put("user_id", user.user_id + "");
		params.put("up_id", newZanId + "");
		params.put("up_cmt_id", newCmtZanId + "");
		
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.UPDATE_NEW_MSG_NUM, params,
				new LoadCacheResponseLoginouthandler(this,new LoadDatahandler() {
					public void onSuccess(String result) {
						super.onSuccess(result);
						if (user.number!=null) {
							user.number.new_up_num = 0;
							EldaLinUtil.setUser(MyZanActivity.this, user);
						}
					};
				}));
		requestList.add(requestClient);
	}
	
	private final int REQUEST_ZUOPIN_INFO=10;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen reloads the list.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ZUOPIN_INFO:
				pullToRefreshListView.reLoadData();
				break;
			}
		}
	}
}
