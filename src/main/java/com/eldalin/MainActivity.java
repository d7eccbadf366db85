/*
 * Shows a paged feed of works in a pull-to-refresh list, loaded from the server and filtered by a
 * group chosen in a popup under the title. onCreate registers a refresh receiver, builds the
 * views, installs the title click hook and asks the list to reload. getNetData fetches one page
 * using the page number and the lastArticlId/lastShareId cursor. Its callbacks either swap in a
 * new adapter for the first page or append to the current one. Scrolling to the bottom while idle
 * asks for the next page. Popup group rows come first from the GroupDao cache and are then
 * replaced by the server list.
 */
package com.eldalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.ZuoPinAdapter;
import com.eldalin.bean.GroupBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.bean.response.GetGroupResponseBean;
import com.eldalin.bean.response.GetZuoPinListResponseBean;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.customView.TopPopupWindow;
import com.eldalin.dao.GroupDao;
import com.eldalin.ibusiness.TitleClickListener;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 作品列表
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**布局View*/
    private View view;
    /**
     * Popup holding the home, all-friends, my-page and group rows; its content layout is emptied
     * and refilled by getLocalGroupData and getNetGroupData.
     */
    private TopPopupWindow topPopupWindow;
    /**
     * Handed to every adapter created here and released in onDestroy.
     */
    private MediaPlayer player;
    /**作品列表*/
    private ArrayList<ZuoPinBean> list;
    private PullToRefreshListView pullToRefreshListView;
    private ListView lvZuoPin;
    private LinearLayout layoutFooter;
    private View footerView;
    private ZuoPinAdapter adapter;
    /**
     * isEnd stops further paging after a short page or an error "2"; isLoading keeps a second
     * scroll-triggered request from starting while one is still pending.
     */
    private boolean isEnd = false, isLoading = false;
    /**
     * Latest values from onScroll, kept so onScrollStateChanged can tell whether the last row is
     * on screen.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Paging cursor sent with the next request; 0 for both means start from the newest items.
     */
    private int lastArticlId, lastShareId;
    /**
     * rows is the page size and the full-page threshold; page starts at 1 and goes up by one after
     * each successful response.
     */
    private int rows = 5, page = 1;
    private ArrayList<GroupBean> groupList;
    /**-1：首页 0：所有好友 >0：组id*/
    private int groupId = -1;
    /**
     * Placeholder header shown when the first page fails, and removed when a first page arrives.
     */
    private View nullView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(EldaLinConstant.ACTION_HOME_REFRESH);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        list = new ArrayList<ZuoPinBean>();
        initView();
        // Static hook so the title bar can open the popup; the local groups are reloaded first so
        // the rows reflect any edits.
        EldaLinConstant.titleClickListener = new TitleClickListener() {
            
            @Override
            public void onClick() {
                getLocalGroupData();
                topPopupWindow.showDialog(view, MainActivity.this, MainActivity.this, MainActivity.this, MainActivity.this);
            }
        };
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // A pull restarts paging: page 1 with a zeroed cursor returns the newest items,
                // and the success handler then replaces the adapter instead of appending.
                page = 1;
                lastArticlId = 0;
                lastShareId = 0;
                getNetData(groupId);
            }
        });
        // Starts over an empty list; the first successful page replaces this adapter.
        adapter = new ZuoPinAdapter(MainActivity.this, list, lvZuoPin, player);
        lvZuoPin.setAdapter(adapter);
        pullToRefreshListView.reLoadData();
        lvZuoPin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Goes through arg0.getAdapter() so header and footer positions resolve through
                // the list's own adapter; those rows give null.
                ZuoPinBean zuopin = (ZuoPinBean) arg0.getAdapter().getItem(arg2);
                // 空布局和底部加载行没有作品
                if (zuopin == null) {
                    return;
                }
                Intent intent = new Intent(MainActivity.this, ZuoPinInfoActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("zuopin", zuopin);
                b.putInt("flag", ZuoPinInfoActivity.defaultFlag);
                intent.putExtras(b);
                // Request code 1 is handled in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        lvZuoPin.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops on the last row and the first row
                // is off screen. Example: firstVisibleItem 2, visibleItemCount 5, totalItemCount 7
                // gives 2+5=7, so the request fires. A list that fits on one screen has
                // firstVisibleItem 0 and never pages.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading && !isEnd && (firstVisibleItem + visibleItemCount == totalItemCount) && firstVisibleItem > 0) {
                    isLoading = true;
                    getNetData(groupId);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                MainActivity.this.firstVisibleItem = firstVisibleItem;
                MainActivity.this.visibleItemCount = visibleItemCount;
                MainActivity.this.totalItemCount = totalItemCount;
                // Only shows the loading footer while dragging; the request itself waits for the
                // idle state above.
                if (!isLoading && !isEnd && (firstVisibleItem + visibleItemCount == totalItemCount) && firstVisibleItem > 0) {
                    layoutFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        getLocalGroupData();
        getNetGroupData();
    }
    
    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvZuoPin);
        lvZuoPin = pullToRefreshListView.getRefreshableView();
        // Footer is added once and kept hidden until the bottom is reached.
        footerView = LayoutInflater.from(MainActivity.this).inflate(R.layout.ac_houslist_footer, null);
        layoutFooter = (LinearLayout) footerView.findViewById(R.id.layoutFooter);
        layoutFooter.setVisibility(View.GONE);
        lvZuoPin.addFooterView(footerView);
        view = findViewById(R.id.view);
        topPopupWindow = new TopPopupWindow(MainActivity.this);
        nullView = LayoutInflater.from(this).inflate(R.layout.null_view, null);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (topPopupWindow != null) {
            topPopupWindow.dismiss();
        }
    }
    
    private void getLocalGroupData() {
        // Emptied first so that rebuilding does not duplicate the group rows.
        topPopupWindow.getLayoutContent().removeAllViews();
        GroupDao dao = new GroupDao();
        groupList = dao.getGroupList(MainActivity.this);
        LinearLayout.LayoutParams params;
        // More than two groups caps the scroll area at 180dp; two or fewer let it wrap its
        // content.
        if (groupList.size() > 2) {
            int height = EldaLinUtil.dip2px(this, 180);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
        else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        topPopupWindow.getPopScroll().setLayoutParams(params);
        for (GroupBean group : groupList) {
            addGroup(group);
        }
    }
    
    private void getNetGroupData() {
        RequestParams params = new RequestParams();
        params.put("user_id", String.valueOf(EldaLinUtil.getUser(MainActivity.this).user_id));
        HttpRequestClient requestClient = new HttpRequestClient();
        requestClient.post(HttpRequestConstant.GET_GROUP, params, new LoadCacheResponseLoginouthandler(MainActivity.this, new LoadDatahandler() {
            
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Gson g = new Gson();
                GetGroupResponseBean response = g.fromJson(data, GetGroupResponseBean.class);
                GroupDao dao = new GroupDao();
                // A successful response replaces the whole cache: every stored group is deleted,
                // then each returned group is stored and given a popup row.
                dao.deleteAllGroup(MainActivity.this);
                topPopupWindow.getLayoutContent().removeAllViews();
                for (GroupBean group : response.result) {
                    dao.addGroup(MainActivity.this, group);
                    addGroup(group);
                }
            }
            
            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                // Error "2" clears the cached groups but leaves the popup rows already shown.
                if (error != null && error.equals("2")) {
                    GroupDao dao = new GroupDao();
                    dao.deleteAllGroup(MainActivity.this);
                }
            }
        }));
        requestList.add(requestClient);
    }
    
    private void addGroup(GroupBean group) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.ac_group_dialog_text_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(group.name);
        // The tag carries focus_group_id; onClick reads a non-null tag on a TextView as a group
        // choice.
        textView.setTag(group.focus_group_id);
        textView.setOnClickListener(this);
        topPopupWindow.getLayoutContent().addView(view);
    }
    
    private void getNetData(int groupId) {
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        params.put("articl_id", String.valueOf(lastArticlId));
        params.put("share_id", String.valueOf(lastShareId));
        params.put("user_id", String.valueOf(EldaLinUtil.getUser(MainActivity.this).user_id));
        // The group id is always sent, but the URL depends on it: -1 uses the home feed, while 0
        // (all friends) and group ids use the group feed.
        params.put("focus_group_id", String.valueOf(groupId));
        String url;
        if (groupId > -1) {
            url = HttpRequestConstant.GET_ZUOPIN_GROUP;
        }
        else {
            url = HttpRequestConstant.GET_ZUOPIN;
        }
        HttpRequestClient requestClient = new HttpRequestClient();
        requestClient.post(url, params, new LoadCacheResponseLoginouthandler(MainActivity.this, new LoadDatahandler() {
            
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Gson g = new Gson();
                GetZuoPinListResponseBean response = g.fromJson(data, GetZuoPinListResponseBean.class);
                // Holds only the page just received; later pages are appended through addData.
                list = new ArrayList<ZuoPinBean>(Arrays.asList(response.result));
                // On the first page the empty-state header is dropped and a new adapter replaces
                // the old rows.
                if (page <= 1) {
                    lvZuoPin.removeHeaderView(nullView);
                    adapter = new ZuoPinAdapter(MainActivity.this, list, lvZuoPin, player);
                    lvZuoPin.setAdapter(adapter);
                }
                else {
                    adapter.addData(list);
                }
                pullToRefreshListView.onRefreshComplete();
                page++;
                // A full page means more may follow, so the cursor moves to the last item's
                // articl_id and to the last positive share_id found scanning backward. Example:
                // rows 5 and share_ids [3,0,7,0,0] give lastShareId 7. If none is positive, the
                // previous value stays. A short page ends paging and zeroes the cursor.
                if (list.size() >= rows) {
                    isEnd = false;
                    lastArticlId = list.get(list.size() - 1).articl_id;
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).share_id > 0) {
                            lastShareId = list.get(i).share_id;
                            break;
                        }
                    }
                }
                else {
                    isEnd = true;
                    lastArticlId = 0;
                    lastShareId = 0;
                }
                isLoading = false;
                layoutFooter.setVisibility(View.GONE);
            }
            
            @Override
            public void onFailure(String error, String message) {
                super.onFailure(error, message);
                pullToRefreshListView.onRefreshComplete();
                isLoading = false;
                // Error "2" ends paging quietly; any other error shows the server message.
                if (error != null && error.equals("2")) {
                    isEnd = true;
                }
                else {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                }
                // page is not advanced on failure, so a failed first load clears the rows and adds
                // the placeholder. The header count check keeps it from being added twice.
                if (page <= 1) {
                    list.clear();
                    adapter = new ZuoPinAdapter(MainActivity.this, list, lvZuoPin, player);
                    lvZuoPin.setAdapter(adapter);
                    if (lvZuoPin.getHeaderViewsCount() == 0) {
                        lvZuoPin.addHeaderView(nullView);
                    }
                }
                layoutFooter.setVisibility(View.GONE);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator and footer are always
                // reset.
                pullToRefreshListView.onRefreshComplete();
                layoutFooter.setVisibility(View.GONE);
            }
        }));
        requestList.add(requestClient);
    }
    
    
    /**
     * 如果有弹出对话框显示的情况，无论点击哪里，对话框都会消失
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Any touch-down dismisses the popup, and the event is still passed on so the touch
			// also reaches its target.
			if( topPopupWindow!=null && topPopupWindow.isShowing() ){
				topPopupWindow.dismiss();
			}
			break;

		default:
			break;
		}
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // Request 1 is the detail screen: the feed reloads only while the home feed is
                // shown. Request 2 is group editing: the popup is rebuilt from the local cache.
                if (EldaLinConstant.homeLabel.equals("首页")) {
                    pullToRefreshListView.reLoadData();
                }
                break;
            case 2:
                getLocalGroupData();
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
    	if( topPopupWindow!=null && topPopupWindow.isShowing() ){
    		topPopupWindow.dismiss();
		}
        switch (v.getId()) {
        case R.id.popupHome:
            // The label is shared through EldaLinConstant, and the broadcast tells listeners
            // to update the title before the feed reloads.
            EldaLinConstant.homeLabel = "首页";
            // -1 selects the home feed URL in getNetData.
            groupId = -1;
            sendBroadcast(new Intent(EldaLinConstant.ACTION_NAME_HOME_LABEL));
            pullToRefreshListView.reLoadData();
            break;
        case R.id.popupMy:
            Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
            intent.putExtra("userId", EldaLinUtil.getUser(this).user_id);
            startActivity(intent);
            break;
        case R.id.popupAll:
            EldaLinConstant.homeLabel = "所有好友";
            // 0 means all friends and goes to the group feed URL.
            groupId = 0;
            sendBroadcast(new Intent(EldaLinConstant.ACTION_NAME_HOME_LABEL));
            pullToRefreshListView.reLoadData();
            break;
        case R.id.layoutModifGroup:
            Intent intent2 = new Intent(MainActivity.this, ModifGroupActivity.class);
            startActivityForResult(intent2, 2);
        default:
            break;
        }
        // Rows built by addGroup are TextViews tagged with an Integer group id. Any tagged
        // TextView clicked here sets the label from its text and the group id from its tag, then
        // reloads.
        if(v.getTag() !=null && v instanceof TextView) {
        	EldaLinConstant.homeLabel = ((TextView) v).getText().toString();
        	groupId = (Integer)v.getTag();
            sendBroadcast(new Intent(EldaLinConstant.ACTION_NAME_HOME_LABEL));
            pullToRefreshListView.reLoadData();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            // Refreshes the rows as playback is stopped through EldaLinUtil.
            adapter.notifyDataSetChanged();
        }
        EldaLinUtil.stopMediaPlayer();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Released and set to null so the player is not used after destroy.
        if (player != null) {
            player.release();
            player = null;
        }
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Refresh broadcasts only reload the list while the home feed is showing; group and
            // all-friends views ignore them.
            if (action.equals(EldaLinConstant.ACTION_HOME_REFRESH) && EldaLinConstant.homeLabel.equals("首页")) {
                pullToRefreshListView.reLoadData();
            }
        }
    };
}
