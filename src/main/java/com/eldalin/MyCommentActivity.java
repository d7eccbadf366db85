/*
 * Shows the signed-in user's received and sent comments in two pull-to-refresh lists, with a radio
 * group choosing which one is visible. Each list loads in pages of rows items: getComment posts a
 * cursor (the last loaded comment ID), then either replaces the list for page 1 or appends for
 * later pages. Scrolling to the bottom asks for the next page. Tapping a row stores the comment
 * and its index and opens a bottom popup, and onClick then replies, deletes or opens the article
 * for that stored comment. commentType is shared by all these paths and decides which URL, list
 * and adapter each request uses, so it must match the visible list.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.MyCommentAdapter;
import com.eldalin.bean.CommentBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetMyCommentResponseBean;
import com.eldalin.customView.BottomPopupWindow;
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
import java.util.List;

/**
 * 我的评论
 * 
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener{

	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private LinearLayout layoutReceiveComment;//收到的评论
	private LinearLayout layoutSendComment;//发出去的评论
	private ListView lvMyReceiveComment;//我收到的评论
	private ListView lvMySendComment;//我发出去的评论
	private PullToRefreshListView pullToRefreshListViewRC;
	private PullToRefreshListView pullToRefreshListViewSC;
	private RadioGroup rgComment;//评论类型（收到的评论和发出的评论）
	private BottomPopupWindow bottomPopupWindow;

	private UserBean user;
	private ProgressDialog progressDialog;//请求
	private View nullView;//收到的评论的空布局
	private View sendNullView;//发出的评论的空布局

	private MyCommentAdapter receiveAdapter;//收到的评论数据适配器
	private MyCommentAdapter sendAdapter;//发出去的评论数据适配器
	private ArrayList<CommentBean> receiveList;//收到的评论集合
	private ArrayList<CommentBean> sendList;//发出去的评论集合
	private CommentBean comment;
	private MediaPlayer player;
	private View receiveFooterView;
	private View sendFooterView;
	private LinearLayout layoutFooterReceive;
	private LinearLayout layoutFooterSend;
	private boolean isEndReceive = false;//收到的评论是否请求完成
	private boolean isEndSend = false;//发出去的评论是否请求完成
	private boolean isLoadingReceive = false;
	private boolean isLoadingSend = false;
	/**
	 * Page size sent to the server and also used as the end-of-data test: if 20 are asked for and
	 * 13 come back, there are no more pages.
	 */
	private int rows = 20;//每次请求的数量
	/**
	 * Counts the successful loads of this list; a value of 1 or less means the next result
	 * replaces the list instead of appending to it.
	 */
	private int receivePage = 1;//收到的评论请求页面
	private int sendPage = 1;//发出去的评论请求页面
	/**
	 * Paging cursor. When it is 0, comment_id is left out of the request, which asks for the first
	 * page; otherwise it is the comment_id of the last row loaded so far.
	 */
	private int lastReceiveCommentId;//收到的评论集合中最后一条数据的评论ID
	private int lastSendCommentId;//发出去的评论集合中最后一条数据的评论ID
	/**
	 * Set by the item click listener and read by delComment after a successful delete, so it
	 * always refers to the row tapped most recently.
	 */
	private int commentIndex;//当前选中item评论在评论集合中的索引值
	/**
	 * Defaults to 0, so the first load and any refresh before the user switches tabs fetch
	 * received comments.
	 */
	private int commentType;//评论类型，区分为收到的评论和发出去的评论
	private final int REQUEST_ZUOPIN_INFO = 10;//申请作品具体信息界面的请求值
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ac_mycomment);
	    user = EldaLinUtil.getUser(this);
	    // One player is shared by both adapters and released in onDestroy.
	    player = new MediaPlayer();//媒体播放器
	    initView();
	    //创建收到评论项的数据适配器
	    receiveList = new ArrayList<CommentBean>();
	    // The adapter made here is replaced by a new one whenever a first page loads or fails.
	    receiveAdapter = new MyCommentAdapter(this, receiveList, lvMyReceiveComment, player);
	    lvMyReceiveComment.setAdapter(receiveAdapter);
	    //创建发出评论项的数据适配器
	    sendList = new ArrayList<CommentBean>();
	    sendAdapter = new MyCommentAdapter(this, sendList, lvMySendComment, player);
	    lvMySendComment.setAdapter(sendAdapter);
	    //设置下拉刷新监听
	    pullToRefreshListViewRC.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Each refresh listener resets the cursor of its own list, but getComment fetches
				// the type held in the current commentType field.
				receivePage = 1;
				lastReceiveCommentId = 0;
				getComment(commentType);
			}
	    });
	    pullToRefreshListViewSC.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				sendPage = 1;
				lastSendCommentId = 0;
				getComment(commentType);
			}
	    });
	    pullToRefreshListViewRC.reLoadData();
	    //收到的评论和发出去的逻切换
	    rgComment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rbReceiveComment){
					commentType = 0;
					layoutSendComment.setVisibility(View.GONE);
					layoutReceiveComment.setVisibility(View.VISIBLE);
					//数据适配器中无数据则加载收到的评论
					if(receiveAdapter.getCount() <= 0){
						lvMyReceiveComment.setAdapter(receiveAdapter);
						pullToRefreshListViewRC.reLoadData();
					}
				}else if(checkedId == R.id.rbSendComment){
					commentType = 1;
					layoutSendComment.setVisibility(View.VISIBLE);
					layoutReceiveComment.setVisibility(View.GONE);
					//数据适配器中无数据则加载发出去的评论
					if(sendAdapter.getCount() <= 0){
						lvMySendComment.setAdapter(sendAdapter);
						pullToRefreshListViewSC.reLoadData();
					}
				}
			}
	    });
	    
	    //收到评论项点击监听
	    lvMyReceiveComment.setOnItemClickListener(new MyCommentItemClickListener());
	    //发出去评论项点击监听
	    lvMySendComment.setOnItemClickListener(new MyCommentItemClickListener());
	    // Both lists share one scroll-listener class, which tells the two lists apart by comparing
	    // view identity.
	    lvMyReceiveComment.setOnScrollListener(new MyScollListener());
	    lvMySendComment.setOnScrollListener(new MyScollListener());
	}
	
	private void initView(){
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText("我的评论");
		imgLeftMenu = (ImageView)findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);
		
		layoutReceiveComment = (LinearLayout)findViewById(R.id.layoutReceiveComment);
		layoutSendComment = (LinearLayout)findViewById(R.id.layoutSendComment);
		pullToRefreshListViewRC = (PullToRefreshListView)findViewById(R.id.lvMyReceiveComment);
		lvMyReceiveComment = pullToRefreshListViewRC.getRefreshableView();
		pullToRefreshListViewSC = (PullToRefreshListView)findViewById(R.id.lvMySendComment);
		lvMySendComment = pullToRefreshListViewSC.getRefreshableView();
		
		rgComment = (RadioGroup)findViewById(R.id.rgComment);
		
		bottomPopupWindow = new BottomPopupWindow(this);
		bottomPopupWindow.setButtonText1("回复");
		bottomPopupWindow.setButtonText2("删除");
		bottomPopupWindow.setButtonText3("查看原文");
		bottomPopupWindow.setButtonText4("取消");
		
		// The footer's loading layout stays hidden until onScroll starts a next-page request, and
		// each request callback hides it again.
		receiveFooterView = LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooterReceive = (LinearLayout)receiveFooterView.findViewById(R.id.layoutFooter);
		layoutFooterReceive.setVisibility(View.GONE);
		lvMyReceiveComment.addFooterView(receiveFooterView);
		
		sendFooterView = LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooterSend = (LinearLayout)sendFooterView.findViewById(R.id.layoutFooter);
		layoutFooterSend.setVisibility(View.GONE);
		lvMySendComment.addFooterView(sendFooterView);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
		
		// One empty-state header per list, shown after a failed first page: a view can have only
		// one parent.
		nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
		sendNullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
	}
	
	/**
	 * 返回
	 */
	public void onLeftMenu(View v){
		this.finish();
	}
	
	/**
	 * 获取评论信息
	 * 
	 * @param commentType
	 * 评论类型：
	 *  0-收到的评论
	 *  1-发出去的评论
	 */
	private void getComment(final int commentType){
		// The success callback replaces or extends one list, moves its page counter and cursor on,
		// and clears its loading flag. The failure callback clears the loading flag too, so scroll
		// paging can try again. On failure, server code "2" ends paging silently.
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));
		params.put("rows", String.valueOf(rows));
		//上一次评论集合不为0，则向服务器发送当前评论集合中最后一条评论的评论ID
		if(commentType == 0 && lastReceiveCommentId > 0){
			params.put("comment_id", String.valueOf(lastReceiveCommentId));
		}else if(commentType == 1 && lastSendCommentId > 0){
			params.put("comment_id", String.valueOf(lastSendCommentId));
		}
		
		String url;
		if(commentType == 0){
			url = HttpRequestConstant.GET_COMMENT_MY;
		}else{
			url = HttpRequestConstant.GET_MY_COMMENT;
		}
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(url, params, new LoadCacheResponseLoginouthandler(MyCommentActivity.this, new LoadDatahandler(){

			@Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Gson gson = new Gson();
                GetMyCommentResponseBean getMyCommentResponseBean = gson.fromJson(result, GetMyCommentResponseBean.class);
                //获取评论请求成功
                if(commentType == 0){
	                // From here on receiveList holds only this page. On later pages it is handed
	                // to addData and is not the adapter's full set of rows.
	                receiveList = new ArrayList<CommentBean>(Arrays.asList(getMyCommentResponseBean.result));
	    			if(receivePage <= 1){
	    				// Takes away the empty-state header that a failed first page may have
	    				// added, so it does not stay above the real rows.
	    				lvMyReceiveComment.removeHeaderView(nullView);
	    				receiveAdapter = new MyCommentAdapter(MyCommentActivity.this, receiveList, lvMyReceiveComment, player);
	    				lvMyReceiveComment.setAdapter(receiveAdapter);
	    				//更新我收到的评论数为0
	    				if(receiveList.size() > 0){
	    					// The newest received comment's ID is passed on, and only when a first
	    					// page has at least one row.
	    					updateMessageNumber(receiveList.get(0).comment_id);
	    				}
	    			}else{
	    				receiveAdapter.addData(receiveList);
	    			}
	    			pullToRefreshListViewRC.onRefreshComplete();
	    			receivePage++;
	    			//当请求到的数量小于请求的数量，说明数据已请求结束
	    			if(receiveList.size() < rows){
	    				isEndReceive = true;
	    				// Clearing the cursor is harmless here because isEndReceive stops onScroll
	    				// from asking again; only a refresh or tab reload fetches once more.
	    				lastReceiveCommentId = 0;
	    			}else{
	    				isEndReceive = false;
	    				lastReceiveCommentId = receiveList.get(receiveList.size() - 1).comment_id;//集合中最后一条数据的评论ID
	    			}
	    			isLoadingReceive = false;
	    			layoutFooterReceive.setVisibility(View.GONE);
                }else{
	                // As with the received branch, sendList holds only this page after the
	                // assignment.
	                sendList = new ArrayList<CommentBean>(Arrays.asList(getMyCommentResponseBean.result));
	    			if(sendPage <= 1){
	    				//清空列表，防止与查询列表的差异
	    				lvMySendComment.removeHeaderView(sendNullView);
	    				sendAdapter = new MyCommentAdapter(MyCommentActivity.this, sendList, lvMySendComment, player);
	    				lvMySendComment.setAdapter(sendAdapter);
	    			}else{
	    				sendAdapter.addData(sendList);
	    			}
	    			pullToRefreshListViewSC.onRefreshComplete();
	    			sendPage++;
	    			//当请求到的数量小于请求的数量，说明数据已请求结束
	    			if(sendList.size() < rows){
	    				isEndSend = true;
	    				lastSendCommentId = 0;
	    			}else{
	    				isEndSend = false;
	    				lastSendCommentId = sendList.get(sendList.size() - 1).comment_id;//集合中最后一条数据的评论ID
	    			}
	    			isLoadingSend = false;
	    			layoutFooterSend.setVisibility(View.GONE);
                }
            }
			
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                //获取评论请求失败
                if(commentType == 0){
                	pullToRefreshListViewRC.onRefreshComplete();
                	isLoadingReceive = false;
	                // Code "2" means no more data and is not shown to the user; every other
	                // failure shows the server message.
	                if(code != null && code.equals("2")){
						isEndReceive = true;//请求数据全部加载完毕
					}else{
						Toast.makeText(MyCommentActivity.this, msg, Toast.LENGTH_LONG).show();
					}
	    			// Only a failed first page empties the list and shows the empty state; a
	    			// failed later page keeps the rows already loaded.
	    			if(receivePage <= 1){
	    				receiveList.clear();
	    				receiveAdapter = new MyCommentAdapter(MyCommentActivity.this, receiveList, lvMyReceiveComment, player);
	    				lvMyReceiveComment.setAdapter(receiveAdapter);
	    				// The header-count check stops nullView from being added twice when a
	    				// first page fails again.
	    				if(lvMyReceiveComment.getHeaderViewsCount() == 0){
	    					lvMyReceiveComment.addHeaderView(nullView);
	    				}
	    			}
	    			layoutFooterReceive.setVisibility(View.GONE);
                }else{
	                pullToRefreshListViewSC.onRefreshComplete();
	    			isLoadingSend = false;
	                if(code != null && code.equals("2")){
						isEndSend = true;//请求数据全部加载完毕
					}else{
						Toast.makeText(MyCommentActivity.this, msg, Toast.LENGTH_LONG).show();
					}
	    			layoutFooterSend.setVisibility(View.GONE);
	    			if(sendPage <= 1){
	    				//清空列表，防止与查询列表的差异
	    				sendList.clear();
	    				sendAdapter = new MyCommentAdapter(MyCommentActivity.this, sendList, lvMySendComment, player);
	    				lvMySendComment.setAdapter(sendAdapter);
	    				if(lvMySendComment.getHeaderViewsCount() == 0){
	    					lvMySendComment.addHeaderView(sendNullView);
	    				}
	    			}
                }
            }
        }));
		// Kept in requestList, which is inherited from BaseActivity.
		requestList.add(requestClient);
	}
	
	/**
	 * 更新我收到的评论数为0
	 * 
	 * @param newCommentId
	 * 我收到的评论集合第一条数据的评论ID
	 */
	private void updateMessageNumber(int newCommentId){
		// Sends the newest received comment ID to the server. When that succeeds, the cached
		// user's unread comment count is set to 0 and saved locally.
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));
		params.put("comment_id", String.valueOf(newCommentId));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.UPDATE_NEW_MSG_NUM, params, new LoadCacheResponseLoginouthandler(MyCommentActivity.this, new LoadDatahandler(){
			public void onSuccess(String result) {
                super.onSuccess(result);
                // A user with no number object is left unchanged and not saved.
                if(user.number != null){
                	user.number.new_commnet_num = 0;
                	EldaLinUtil.setUser(MyCommentActivity.this, user);
                }
            }
		}));
		requestList.add(requestClient);
	}

	/**
	 * 底部弹出框点击事件处理
	 */
    @Override
    public void onClick(View v) {
    	// The popup is dismissed for every button. Button 4 (cancel) has no case, so dismissing is
    	// all it does.
    	if(bottomPopupWindow != null){
    		bottomPopupWindow.dismiss();
    	}
	    switch(v.getId()){
		    // Reads comment, which the last item click set. The commenter's ID and name go along
		    // so the detail screen can reply to that user.
		    case R.id.dialogButton1:// 回复评论
		    	Intent intent = new Intent(this, ZuoPinInfoActivity.class);
				intent.putExtra("zuopinId", comment.articl_id);
				intent.putExtra("flag", ZuoPinInfoActivity.commentFlag);
				intent.putExtra("cmted_user_id", comment.cmt_user_id);
				intent.putExtra("cmted_name", comment.cmt_name);
				startActivityForResult(intent, REQUEST_ZUOPIN_INFO);
		    	break;
		    case R.id.dialogButton2: // 删除评论
		    	// The current commentType decides the delete URL and which adapter loses the row.
		    	delComment(commentType);
		    	break;
		    // Opens the same detail screen with the default flag, so it shows the article without
		    // starting a reply.
		    case R.id.dialogButton3: // 查看原文
		    	Intent art = new Intent(this, ZuoPinInfoActivity.class);
				art.putExtra("zuopinId", comment.articl_id);
				art.putExtra("flag", ZuoPinInfoActivity.defaultFlag);
		    	startActivityForResult(art, REQUEST_ZUOPIN_INFO);
		    	break;
	    }
    }

	/**
	 * 删除评论
	 * 
	 * @param commentType
	 * 评论类型：
	 *  0-收到的评论
	 *  1-发出去的评论
	 */
	private void delComment(final int commentType){
		// Sends the stored comment's comment_id to the delete URL for its type, with a progress
		// dialog shown until either callback runs.
		bottomPopupWindow.dismiss();
		String url;
		if(commentType == 0){
			url = HttpRequestConstant.DEL_COMMENT_MY;
		}else{
			url = HttpRequestConstant.DEL_MY_COMMENT;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));
		params.put("comment_id", String.valueOf(comment.comment_id));
		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(url, params, new LoadCacheResponseLoginouthandler(MyCommentActivity.this, new LoadDatahandler(){
			public void onStart() {
	            super.onStart();
	            progressDialog.show();
            };

			public void onSuccess(String result) {
                super.onSuccess(result);
                progressDialog.dismiss();
                //删除评论成功
                if(commentType == 0){
                	// Removes the row at commentIndex from the adapter for the type captured when
                	// delComment was called; the list is not reloaded.
                	receiveAdapter.delDataByIndex(commentIndex);
                }else{
                	sendAdapter.delDataByIndex(commentIndex);
                }
            }

            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                progressDialog.dismiss();
                // On failure the row is kept and the server message is shown.
                Toast.makeText(MyCommentActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }));
	    requestList.add(requestClient);
	}

	/**
	 * 评论项点击监听类
	 */
	class MyCommentItemClickListener implements AdapterView.OnItemClickListener{
		@Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter returned here wraps the header and footer views, so their positions
			// return null rather than a CommentBean.
			comment = (CommentBean)parent.getAdapter().getItem(position);
			// 空布局和底部加载行没有评论
			if(comment == null){
				return;
			}
			//列表位置减去头部视图数即为评论在集合中的索引
			commentIndex = position - ((ListView)parent).getHeaderViewsCount();
			bottomPopupWindow.showDialog(txtTitle, MyCommentActivity.this, MyCommentActivity.this, MyCommentActivity.this);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any successful return from the detail screen, after a reply or an article view, reloads
	    // the list that is currently selected.
	    if(resultCode == RESULT_OK && requestCode == REQUEST_ZUOPIN_INFO){//申请作品具体信息界面的返回结果
	    	if(commentType == 0){
	    		pullToRefreshListViewRC.reLoadData();
	    	}else{
	    		pullToRefreshListViewSC.reLoadData();
	    	}
	    }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The received adapter is refreshed only while the received tab is selected, but the sent
		// adapter is refreshed whenever it exists. After that, playback is stopped through
		// EldaLinUtil.
		if(commentType == 0 && receiveAdapter != null){
			receiveAdapter.notifyDataSetChanged();
		}
		if(sendAdapter != null){
			sendAdapter.notifyDataSetChanged();
		}
		EldaLinUtil.stopMediaPlayer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null makes a second destroy skip release.
		if(player != null){
			player.release();
			player = null;
		}
	}
	
	class MyScollListener implements AbsListView.OnScrollListener{
		@Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
			
	    }

		@Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			//我收到的评论滑动监听
			if(view == lvMyReceiveComment){
				// A next page is requested when the last item, counting the footer, is on screen,
				// no request is running and the end has not been reached. For example, 20 rows
				// plus the footer give a total of 21, and first 15 with 6 visible gives 21. The
				// check firstVisibleItem > 0 stops a list shorter than the screen from firing. The
				// flag is set before the call so repeated scroll callbacks do not send duplicate
				// requests.
				if(!isLoadingReceive && !isEndReceive && firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > 0){
					isLoadingReceive = true;
					layoutFooterReceive.setVisibility(View.VISIBLE);
					getComment(commentType);
				}
			}else if(view == lvMySendComment){//我发出去的评论滑动监听
				// Same rules as the received list, using the sent list's own loading flag, end
				// flag and footer.
				if(!isLoadingSend && !isEndSend && firstVisibleItem + visibleItemCount == totalItemCount && firstVisibleItem > 0){
					isLoadingSend = true;
					layoutFooterSend.setVisibility(View.VISIBLE);
					getComment(commentType);
				}
			}
	    }
	}
}
