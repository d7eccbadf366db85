/*
 * Shows a user's profile page: a header with avatar, counts and a follow button above a
 * pull-to-refresh list of that user's items, which are fetched from the server page by page.
 * onCreate reads the target userId from the intent and compares it with the logged-in user to
 * choose between a read-only page and an own page whose items can be deleted. The refresh listener
 * resets paging and calls getUserZuopin; each response either rebuilds the adapter (first page) or
 * appends to it, then advances page, the cursor ids and isEnd. Scrolling to the bottom fetches the
 * next page. Following goes through getGroupList and guanzhuOrUnGuanzhu, and deleting goes through
 * DelZuopinListener, the bottom popup and delZuoPin.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.ZuoPinAdapter;
import com.eldalin.bean.GroupBean;
import com.eldalin.bean.MyInfoNumberBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.bean.response.GetUserPageResponseBean;
import com.eldalin.customView.BottomPopupWindow;
import com.eldalin.customView.CustomDialog;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.dao.GroupDao;
import com.eldalin.ibusiness.MyZuoPinDelDialogListener;
import com.eldalin.net.HttpRequestClient;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
	/**
	 * Profile owner, taken from the "userId" intent extra (0 if absent); compared with
	 * myUser.user_id to decide whether this is the viewer's own page.
	 */
	private int userId;
	private String userName;
	/**
	 * Logged-in user from EldaLinUtil.getUser; read again when the follow button is tapped, so a
	 * later login is picked up.
	 */
	private UserBean myUser;
	private TextView txtTitle;
	private ImageView imgLeftMenu;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lvUserZuopin;
	private View footerView;
	private LinearLayout layoutFooter;
	/**
	 * isLoading and isEnd together gate the scroll-triggered load in onScroll.
	 */
	private boolean isLoading;
	private boolean isEnd;
	private View layoutUserInfoHead;
	private ImageView imgHead;
	private ImageView imgMingshi;
	private TextView txtFansNum;
	private TextView txtGuanzhuNum;
	private TextView txtZanNum;
	private TextView txtInfo;
	private Button btnGuanzhu;
	private ZuoPinAdapter adapter;
	/**
	 * Page size sent to the server; a response with fewer than rows items marks the end of the
	 * list.
	 */
	private int rows;
	private ArrayList<ZuoPinBean> list;
	/**
	 * Profile owner's data, filled from personal_info of a first-page response; user.number holds
	 * the counts and is_focus.
	 */
	private UserBean user;
	private CustomDialog dialog;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * One-based page number, reset to 1 on refresh and incremented after each successful response.
	 */
	private int page;
	private ProgressDialog progressDialog;
	
	/**
	 * Created in initView, before onCreate builds the own-page adapter with it.
	 */
	private DelZuopinListener delZuopinListener;// opens the delete popup for an item
	private BottomPopupWindow bottomPopupWindow;
	/**
	 * zuopinId, zhuanId and zuopinIndex are set by DelZuopinListener before the popup opens and
	 * read by delZuoPin; zhuanId > 0 selects the share-delete endpoint.
	 */
	private int zuopinId;
	private int zhuanId;
	private int zuopinIndex;
	
	/**
	 * Paging cursor sent with every request; 0 for the first page and after a short page.
	 */
	private int last_articl_id;
	private int last_share_id;
	
	/**
	 * Extra header shown below the profile header when the first page has no items.
	 */
	private View nullView;
	
	/**
	 * Passed to every adapter built here and released in onDestroy.
	 */
	private MediaPlayer player;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_userinfo);
		isLoading=false;
		isEnd=false;
		rows=5;
		page=1;
		userId=getIntent().getIntExtra("userId", 0);
		userName=getIntent().getStringExtra("userName");
		myUser=EldaLinUtil.getUser(this);
		user=new UserBean();
		asyncImageLoader=new AsyncImageLoader();
		initView();
		// Resetting page and both cursors makes the next response take the first-page branch,
		// which rebuilds the adapter and header data.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				page=1;
				last_articl_id=0;
				last_share_id=0;
				getUserZuopin();
			}
		});
		list=new ArrayList<ZuoPinBean>();
		if(myUser.user_id!=userId)
		{
			adapter=new ZuoPinAdapter(this, list,lvUserZuopin,player);	
		}
		else
		{
			// The own-page adapter gets the true flag and delZuopinListener, so this must stay
			// after initView, which creates that listener.
			adapter=new ZuoPinAdapter(this, list,true,lvUserZuopin,player,delZuopinListener);
		}
		lvUserZuopin.setAdapter(adapter);
		pullToRefreshListView.reLoadData();
		lvUserZuopin.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The adapter from arg0 also covers the header and footer rows, so arg2 counts
				// them; header and footer rows give a null item, which the null check skips.
				ZuoPinBean zuopin=(ZuoPinBean)arg0.getAdapter().getItem(arg2);
				if(zuopin!=null&&zuopin.articl_id>0)
				{
					Intent intent=new Intent(UserInfoActivity.this,ZuoPinInfoActivity.class);
					Bundle b=new Bundle();
					b.putSerializable("zuopin", zuopin);
					b.putInt("flag", ZuoPinInfoActivity.defaultFlag);
					intent.putExtras(b);
					// Request code 1; onActivityResult reloads the list when the detail screen
					// returns RESULT_OK.
					startActivityForResult(intent, 1);
				}
			}
		});
		
		lvUserZuopin.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Fires when the last visible row is the last row. Example: header, 5 items and
				// footer give 7 rows, so first 2 plus 5 visible equals 7 and a load starts;
				// firstVisibleItem > 0 stops this while the list is still at the top.
				if(!isLoading&&!isEnd&&(firstVisibleItem+visibleItemCount)==totalItemCount&&firstVisibleItem>0)
				{
					// Set before the request so the repeated onScroll calls during a fling start
					// no second request.
					isLoading=true;
					layoutFooter.setVisibility(View.VISIBLE);
					getUserZuopin();
				}
			}
		});

		
	}

	private void initView()
	{
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		imgLeftMenu=(ImageView)findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setOnClickListener(this);
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.lvUserZuopin);
		lvUserZuopin=pullToRefreshListView.getRefreshableView();
		layoutUserInfoHead=LayoutInflater.from(this).inflate(R.layout.userinfo_head_item, null);
		txtInfo=(TextView)layoutUserInfoHead.findViewById(R.id.txtInfo);
		btnGuanzhu=(Button)layoutUserInfoHead.findViewById(R.id.btnGuanzhu);
		txtGuanzhuNum=(TextView)layoutUserInfoHead.findViewById(R.id.txtGuanzhuNum);
		txtFansNum=(TextView)layoutUserInfoHead.findViewById(R.id.txtFansNum);
		txtZanNum=(TextView)layoutUserInfoHead.findViewById(R.id.txtZanNum);
		imgHead=(ImageView)layoutUserInfoHead.findViewById(R.id.imgHead);
		imgMingshi=(ImageView)layoutUserInfoHead.findViewById(R.id.imgMingshi);
		// Headers and footers are added here, before onCreate calls setAdapter, which older
		// ListView versions require.
		lvUserZuopin.addHeaderView(layoutUserInfoHead);
		// Another user's page gets the intent's userName as title plus the info link and follow
		// button; the own page hides both and shows the stored myUser at once.
		if(myUser.user_id!=userId)
		{
			txtTitle.setText(userName);
			txtInfo.setOnClickListener(this);
			btnGuanzhu.setVisibility(View.VISIBLE);
			btnGuanzhu.setOnClickListener(this);
		}
		else
		{
			txtTitle.setText("\u6211\u7684\u4e3b\u9875");
			txtInfo.setVisibility(View.GONE);
			btnGuanzhu.setVisibility(View.GONE);
			showUserInfo(myUser);
		}
		
		footerView=LayoutInflater.from(this).inflate(R.layout.ac_houslist_footer, null);
		layoutFooter=(LinearLayout)footerView.findViewById(R.id.layoutFooter);
		layoutFooter.setVisibility(View.GONE);
		lvUserZuopin.addFooterView(footerView);
		
		nullView=LayoutInflater.from(this).inflate(R.layout.null_view, null);
		
		bottomPopupWindow=new BottomPopupWindow(this);
		// Only button 3 is used, for delete; its click reaches onClick as dialogButton3.
		bottomPopupWindow.setButton1Visibility(View.GONE);
		bottomPopupWindow.setButton2Visibility(View.GONE);
		delZuopinListener=new DelZuopinListener();
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
		dialog=new CustomDialog(this);
	}

	@Override
	public void onClick(View v)
	{
		// One handler for the back icon, the follow button, the dialog's new-group button, the
		// info link and the popup's delete button.
		switch(v.getId())
		{
			case R.id.imgLeftMenu:
			{
				
				finish();
				break;
			}
			case R.id.btnGuanzhu:
			{
				myUser=EldaLinUtil.getUser(this);
				if(myUser.user_id>0)
				{
					getGroupList();
				}
				else
				{
					Toast.makeText(this, R.string.noLogin, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.button1:
			{
				dialog.dismiss();
				Intent intent=new Intent(this,ModifGroupActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.txtInfo:
			{
				Intent intent=new Intent(this,PersonalInfoActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
				break;
			}
			case R.id.dialogButton3:
			{
				delZuoPin();
				break;
			}
		}
	}
	
	private void getGroupList()
	{
		// Does nothing until a first-page response has filled user.number. When not yet followed,
		// a group must be picked first; otherwise it unfollows at once with group id 0.
		if(user.number!=null)
		{
			if(user.number.is_focus==0)
			{
				dialog.setGroupContentVisibility(View.VISIBLE);
				dialog.setEditTextVisibility(View.GONE);
				dialog.setCustomTitle("\u9009\u62e9\u5206\u7ec4");
				dialog.setButtonName1("+ \u65b0\u5efa\u5206\u7ec4");
				GroupDao dao=new GroupDao();
				ArrayList<GroupBean> groupList=dao.getGroupList(this);
				// Clears the radio buttons from an earlier showing so groups are not listed twice.
				dialog.getGroupContent().removeAllViews();
				for(GroupBean group:groupList)
				{
					RadioButton v=addGroup(group);
					dialog.getGroupContent().addView(v);
				}
				dialog.show(this, null);
			}
			else
			{
				guanzhuOrUnGuanzhu(0);
			}
		}
	}
	
	private RadioButton addGroup(GroupBean group)
	{
		RadioButton radioButton = (RadioButton)LayoutInflater.from(this).inflate(R.layout.ac_group_dialog_radio_item, null);
		radioButton.setText(group.name);
		// The tag carries focus_group_id, which onCheckedChanged reads back as the Integer to
		// send.
		radioButton.setTag(group.focus_group_id);
		radioButton.setOnCheckedChangeListener(this);
		return radioButton;
	}
	
	private void guanzhuOrUnGuanzhu(int groupId)
	{
		if(EldaLinUtil.getUser(this).user_id<=0)
		{
			Toast.makeText(this, R.string.noLogin, Toast.LENGTH_SHORT).show();
		}
		else
		{
			RequestParams params=new RequestParams();
			params.put("user_id", myUser.user_id+"");
			params.put("friend_user_id", userId+"");
			// Following sends the chosen group with is_focus 0, and unfollowing sends the current
			// is_focus; a null user.number takes the follow branch.
			if(user.number!=null&&user.number.is_focus!=0)
			{
				params.put("is_focus", user.number.is_focus+"");
			}
			else
			{
				params.put("focus_group_id", groupId+"");
				params.put("is_focus", 0+"");
			}
			HttpRequestClient requestClient=new HttpRequestClient();
			requestClient.post(HttpRequestConstant.GUANZHU, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler()
			{
				@Override
				public void onStart()
				{
					super.onStart();
					progressDialog.show();
				}
				@Override
				public void onSuccess(String data)
				{
					super.onSuccess(data);
					progressDialog.dismiss();
					// Flips the local is_focus between 0 and 1 and the button label without
					// reloading the page.
					if(user.number.is_focus==1)
					{
						btnGuanzhu.setText("\u5173\u6ce8");
						user.number.is_focus=0;
					}
					else
					{
						btnGuanzhu.setText("\u53d6\u6d88\u5173\u6ce8");
						user.number.is_focus=1;
					}
				}
				@Override
				public void onFailure(String error, String message)
				{
					super.onFailure(error, message);
					progressDialog.dismiss();
					Toast.makeText(UserInfoActivity.this, error+" "+message, Toast.LENGTH_LONG).show();
				}
			}));
			// requestList is inherited from BaseActivity.
			requestList.add(requestClient);
		}
	}
	
	/**
	 * Posts page, rows and both cursors; the response both fills the profile header and supplies
	 * the items.
	 */
	private void getUserZuopin()
	{
		RequestParams params=new RequestParams();
		params.put("user_id", myUser.user_id+"");
		params.put("friend_user_id", userId+"");
		params.put("page", page+"");
		params.put("rows",rows+"");
		params.put("articl_id", last_articl_id+"");
		params.put("share_id", last_share_id+"");
		HttpRequestClient requestClient=new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_USER_PAGE, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler()
		{
			@Override
			public void onSuccess(String data)
			{
				super.onSuccess(data);
				pullToRefreshListView.onRefreshComplete();
				Gson g=new Gson();
				GetUserPageResponseBean response=g.fromJson(data, GetUserPageResponseBean.class);
				MyInfoNumberBean myInfo=response.personal_info;
				// Replaces the list field with a fresh copy of response.result on every response.
				list=new ArrayList<ZuoPinBean>(Arrays.asList(response.result));
				// The first page removes nullView, builds a new adapter and loads the profile
				// data; later pages are appended to the current adapter.
				if(page<=1)
				{
					lvUserZuopin.removeHeaderView(nullView);
					if(myUser.user_id!=userId)
					{
						adapter=new ZuoPinAdapter(UserInfoActivity.this, list,lvUserZuopin,player);	
					}
					else
					{
						adapter=new ZuoPinAdapter(UserInfoActivity.this, list,true,lvUserZuopin,player,delZuopinListener);
					}
					lvUserZuopin.setAdapter(adapter);
					
					// A header count of at most 1 means only the profile header is present, so
					// nullView is never added twice.
					if((list==null||list.size()<=0)&&lvUserZuopin.getHeaderViewsCount()<=1)
					{
						lvUserZuopin.addHeaderView(nullView);
					}
					
					user.number=myInfo;
					user.icon=myInfo.icon;
					user.name=myInfo.name;
					user.teacher=myInfo.teacher;
					user.user_id=userId;
					showUserInfo(user);
				}
				else
				{
					adapter.addData(list);
				}
				pullToRefreshListView.onRefreshComplete();
				page++;
				// A full page means more may exist. The cursor is the last item's articl_id and
				// the last non-zero share_id found scanning backward; for share_ids [0,12,0,7,0]
				// last_share_id becomes 7, and with none above 0 it keeps its old value.
				if(list.size()>=rows)
				{
					isEnd=false;
					last_articl_id=list.get(list.size()-1).articl_id;
					for(int i=list.size()-1;i>=0;i--)
					{
						if(list.get(i).share_id>0)
						{
							last_share_id=list.get(i).share_id;
							break;
						}
					}
				}
				else
				{
					// A short page ends scroll loading and resets both cursors.
					isEnd=true;
					last_articl_id=0;
					last_share_id=0;
				}
				isLoading=false;
				layoutFooter.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(String error, String message)
			{
				super.onFailure(error, message);
				pullToRefreshListView.onRefreshComplete();
				isLoading=false;
				// Error code "2" quietly ends paging; other errors show the server message.
				if(error!=null&&error.equals("2"))
				{
					isEnd=true;
				}
				else
				{
					Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_LONG).show();
				}
				// A failed first page leaves an empty adapter and shows nullView.
				if(page<=1)
				{
					list.clear();
					if(myUser.user_id!=userId)
					{
						adapter=new ZuoPinAdapter(UserInfoActivity.this, list,lvUserZuopin,player);	
					}
					else
					{
						adapter=new ZuoPinAdapter(UserInfoActivity.this, list,true,lvUserZuopin,player,delZuopinListener);
					}
					lvUserZuopin.setAdapter(adapter);
					if(lvUserZuopin.getHeaderViewsCount()<=1)
					{
						lvUserZuopin.addHeaderView(nullView);
					}
				}
				layoutFooter.setVisibility(View.GONE);
			}
			@Override
			public void onFinish()
			{
				super.onFinish();
				// Refresh completion also runs here.
				pullToRefreshListView.onRefreshComplete();
			}
		}));
		requestList.add(requestClient);
	}
	
	/**
	 * Draws the header from a UserBean; called with myUser at start-up and with the server's data
	 * after the first page.
	 */
	private void showUserInfo(UserBean user)
	{
		if(user.icon!=null&&!user.icon.equals(""))
		{
			// Avatar size is 80dp converted to pixels.
			int size=EldaLinUtil.dip2px(this, 80);
			Bitmap bitmap=asyncImageLoader.loadDrawable(this, imgHead, user.icon, FileType.headPhoto,size, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Bitmap imageBitmap, String url, ImageView imageView)
				{
					if (imageBitmap != null)
					{
						imageView.setImageBitmap(imageBitmap);
					}
					else
					{
						imageView.setImageResource(R.drawable.icon_nohead);
					}
				}
			});
			// loadDrawable may return a bitmap at once; if it returns null the placeholder shows
			// until the callback sets the image.
			if(bitmap!=null)
			{
				imgHead.setImageBitmap(bitmap);
			}
			else
			{
				imgHead.setImageResource(R.drawable.icon_nohead);
			}
		}
		else
		{
			imgHead.setImageResource(R.drawable.icon_nohead);
		}
		
		// Only teacher == 1 shows imgMingshi.
		if(user.teacher==1)
		{
			imgMingshi.setVisibility(View.VISIBLE);
		}
		else
		{
			imgMingshi.setVisibility(View.GONE);
		}
		
		MyInfoNumberBean number=user.number;
		if(number!=null)
		{
			txtFansNum.setText(number.all_fans_num+"");
			txtGuanzhuNum.setText(number.all_focus_num+"");
			txtZanNum.setText(number.all_up_num+"");
			if(number.is_focus==0)
			{
				btnGuanzhu.setText("\u5173\u6ce8");
			}
			else
			{
				btnGuanzhu.setText("\u53d6\u6d88\u5173\u6ce8");
			}
		}
	}
	
	/**
	 * Uses the ids stored by DelZuopinListener; a non-zero zhuanId deletes a share by share_id,
	 * otherwise the item is deleted by articl_id.
	 */
	private void delZuoPin()
	{
		bottomPopupWindow.dismiss();
		RequestParams params=new RequestParams();
		String url="";
		if(zhuanId>0)
		{
			url=HttpRequestConstant.DEL_ZHUAN;
			params.put("share_id", zhuanId+"");
		}
		else
		{
			url=HttpRequestConstant.DEL_ZUOPIN;
			params.put("articl_id", zuopinId+"");
		}
		params.put("user_id", myUser.user_id+"");
		HttpRequestClient requestClient =new HttpRequestClient();
		requestClient.post(url, params, new LoadCacheResponseLoginouthandler(this, new LoadDatahandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				progressDialog.show();
			}
			@Override
			public void onSuccess(String data)
			{
				super.onSuccess(data);
				progressDialog.dismiss();
				// The row is removed locally only after the server succeeds, using the index
				// captured when the popup opened.
				adapter.delDataByIndex(zuopinIndex);
			}
			@Override
			public void onFailure(String error, String message)
			{
				super.onFailure(error, message);
				progressDialog.dismiss();
				Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}));
		requestList.add(requestClient);
	}
	
	/**
	 * Handed to the own-page adapter; stores which row was chosen and opens the delete popup.
	 */
	class DelZuopinListener implements MyZuoPinDelDialogListener
	{
		@Override
		public void showDialog(int index,int zuopinId, int zhuanId)
		{
			zuopinIndex=index;
			UserInfoActivity.this.zuopinId=zuopinId;
			UserInfoActivity.this.zhuanId=zhuanId;
			bottomPopupWindow.setButtonText3("\u5220\u9664");
			// Anchored on the title view; passing this activity as listener routes the delete
			// button to onClick.
			bottomPopupWindow.showDialog(txtTitle,null,null,UserInfoActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, from the item detail screen, triggers a reload.
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
				case 1:
				{
					pullToRefreshListView.reLoadData();
					break;
				}
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Runs when a group radio button is checked; closes the dialog and sends the follow
		// request with that group id.
		int groupId=(Integer) buttonView.getTag();
		dialog.dismiss();
		guanzhuOrUnGuanzhu(groupId);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Refreshes the adapter's rows and stops playback through EldaLinUtil when the screen is
		// no longer visible.
		if(adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}
		EldaLinUtil.stopMediaPlayer();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the player passed to the adapters and clears the field.
		if(player!=null)
		{
			player.release();
			player=null;
		}
	}
	
	
}
