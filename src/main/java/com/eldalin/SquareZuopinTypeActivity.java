/*
 * Shows a paged list of works filtered by the label passed in the intent, reloaded by pulling down
 * and extended by scrolling to the bottom. A pull-down resets the page counter and both cursor
 * ids, and the scroll listener requests the next page when the last row comes into view.
 * getZuopinList posts the label, page size and cursors. On success, the first page replaces the
 * adapter and later pages are appended, and the cursors advance from the batch's last items.
 * isLoading and isEnd gate the scroll trigger, and a failed first page shows an empty-state
 * header.
 */
package com.eldalin;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.ZuoPinAdapter;
import com.eldalin.bean.ZuoPinBean;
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

public class SquareZuopinTypeActivity extends BaseActivity {
	private TextView txtTitle;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lvZuoPin;
	private View footerView;
	private LinearLayout layoutFooter; //列表底部布局
	/**
	 * Sent as "rows"; a batch shorter than this marks the end of the list.
	 */
	private int rows = 10; // 页面数量条数
	private boolean isEnd = false; // 判断是否加载完成，是否重新加载分页

	private boolean isLoading = false; // 判断是否进入加载更多页面
	private ZuoPinAdapter adapter;

	private ArrayList<ZuoPinBean> zuopinList; // 作品列表
	private ImageView imgLeftMenu;
	/**
	 * Cursor for the next request, taken from the last item's articl_id; 0 asks for the first
	 * page.
	 */
	private int lastArticlId;

	/**
	 * share_id of the last item in a full batch whose share_id is positive; if no item qualifies
	 * it keeps its previous value.
	 */
	private int lastShareId;
	private String labelName;
	private View nullView;
	/**
	 * A value of 1 or less makes the next success replace the list instead of appending; it goes
	 * up after each success.
	 */
	private int page;

	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_square_zuopintype);
		labelName = getIntent().getStringExtra("labelName");
		
		zuopinList = new ArrayList<ZuoPinBean>();

		initView();
		// Gives the list an adapter over the empty list before the first response arrives.
		adapter = new ZuoPinAdapter(this,zuopinList,lvZuoPin,player); 
		lvZuoPin.setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				page = 1;
				lastArticlId = 0;
				lastShareId = 0;
				getZuopinList();
			}
			
		});
		
		pullToRefreshListView.reLoadData(); //进入页面即刷新加载
		/**
		 * 列表滚动分页加载
		 */
		lvZuoPin.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动时已经加载完所有数据，不再允许加载更多
				if (!isLoading && !isEnd
						&& firstVisibleItem + visibleItemCount == totalItemCount) {

					// Requires a scrolled list, so a short page that fits on screen (first visible
					// index 0) does not chain further requests.
					if (firstVisibleItem > 0) { // 加载下一页
						// Set before the request so repeated onScroll calls while it is pending do
						// not send duplicates.
						isLoading = true;
						layoutFooter.setVisibility(View.VISIBLE);
						getZuopinList();
					}
				}
			}
		});

	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(labelName);
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvZuoPin);
		lvZuoPin = pullToRefreshListView.getRefreshableView();		
		// The footer is added once, and only its inner layout is toggled, shown while a next page
		// loads.
		footerView = LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooter = (LinearLayout) footerView.findViewById(R.id.layoutFooter);
		layoutFooter.setVisibility(View.GONE);
		lvZuoPin.addFooterView(footerView); // 设置列表底部视图
		// Inflated once so the same instance can be added as a header after a failure and removed
		// after a later success.
		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
	}

	/**
	 * 返回
	 */
	public void onLeftMenu(View view) {
		finish();
	}

	/**
	 * 获取所有作品列表
	 */
	private void getZuopinList() {
		RequestParams params = new RequestParams();
		// The label sent is the title text, which initView set from labelName.
		params.put("lables", txtTitle.getText().toString());
		params.put("rows", String.valueOf(rows));
		params.put("articl_id", String.valueOf(lastArticlId));
		params.put("share_id", String.valueOf(lastShareId));

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_GUANGCHANG_TYPE, params,
				new LoadCacheResponseLoginouthandler(this,new LoadDatahandler() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Gson g = new Gson();
						GetZuoPinListResponseBean response = g.fromJson(data,
								GetZuoPinListResponseBean.class);
						// Holds only this batch; earlier pages live in the adapter.
						zuopinList = new ArrayList<ZuoPinBean>(Arrays
								.asList(response.result));
						
						if(page <= 1){
							// Clears the empty-state header a failed first load may have added.
							lvZuoPin.removeHeaderView(nullView);
							adapter = new ZuoPinAdapter(SquareZuopinTypeActivity.this,zuopinList,lvZuoPin,player);
							lvZuoPin.setAdapter(adapter);
						}else{
							adapter.addData(zuopinList);
						}
						pullToRefreshListView.onRefreshComplete();
						page++;
						// Example with rows 10: a batch of 10 sets lastArticlId to the 10th item's
						// articl_id and scans back from the 10th for a positive share_id; a batch
						// of 7 sets isEnd and resets both cursors to 0.
						if(zuopinList.size() >= rows){
							isEnd = false;
							lastArticlId = zuopinList.get(zuopinList.size() - 1).articl_id;
							for(int i = zuopinList.size() - 1 ; i>= 0 ; i--){
								if(zuopinList.get(i).share_id > 0){
									lastShareId = zuopinList.get(i).share_id;
									break;
								}
							}
						}else{
							isEnd = true;
							lastArticlId = 0;
							lastShareId = 0;
						}

						isLoading = false;
						layoutFooter.setVisibility(View.GONE);

					}

					@Override
					public void onFailure(String error_code, String error) {
						super.onFailure(error_code, error);
						pullToRefreshListView.onRefreshComplete();
						isLoading = false;						
						
						// Code "2" is treated silently as no more data; any other failure shows
						// the message.
						if(error_code != null && error_code.equals("2")){
							 isEnd = true;
						}
						else{
							
							Toast.makeText(SquareZuopinTypeActivity.this, error, Toast.LENGTH_LONG).show();
						}
						// A failed first page empties the list and shows nullView, adding it only
						// when the list has no header so it is never added twice.
						if(page <= 1){
							zuopinList.clear();
							adapter = new ZuoPinAdapter(SquareZuopinTypeActivity.this,zuopinList,lvZuoPin,player);  							
							lvZuoPin.setAdapter(adapter);
							if (lvZuoPin.getHeaderViewsCount() == 0) {
								lvZuoPin.addHeaderView(nullView);
							}
						}						
						layoutFooter.setVisibility(View.GONE);
					}
					
				}));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Stops playback through the shared utility when the screen leaves view.
		EldaLinUtil.stopMediaPlayer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and clears the field so it is not released twice.
		if(player != null){
			player.release();
			player = null;
		}
	}
}
