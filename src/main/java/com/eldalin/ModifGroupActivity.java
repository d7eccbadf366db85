/*
 * Lets the user edit their contact groups. On create, the list is wired to a pull-to-refresh view
 * whose listener calls getGroupData, which fetches the groups from the server, shows them and
 * rewrites the local GroupDao copy. The footer row opens a dialog that adds an unsaved group to
 * the adapter. The save text then sends every group not marked status -1 as a JSON array. When the
 * server answers, the local copy is replaced with its result and RESULT_OK is returned.
 */
package com.eldalin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.adapter.GroupAdapter;
import com.eldalin.bean.GroupBean;
import com.eldalin.bean.UserBean;
import com.eldalin.bean.response.GetGroupResponseBean;
import com.eldalin.bean.response.SaveGroupResponseBean;
import com.eldalin.customView.CustomDialog;
import com.eldalin.customView.PullToRefreshBase;
import com.eldalin.customView.PullToRefreshListView;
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

public class ModifGroupActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgLeftMenu;
	private TextView txtTitle;
	private TextView txtRight;
	private PullToRefreshListView pullToRefreshListView;
	private ListView lvGroup;
	private View footerView;
	private LinearLayout layoutFooter;
	/**
	 * Starts as the adapter's backing list but is replaced on every load and reassigned from
	 * adapter.getData() on save, so treat the adapter as the source of truth.
	 */
	private ArrayList<GroupBean> list;
	private GroupAdapter adapter;
	private UserBean user;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modifgroup);
		user = EldaLinUtil.getUser(this);
		initView();
		list = new ArrayList<GroupBean>();
		adapter = new GroupAdapter(this, list);
		lvGroup.setAdapter(adapter);
		// The refresh listener is the only caller of getGroupData in this class, so both the first
		// load and any later pull go through it.
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getGroupData();
					}
				});
		pullToRefreshListView.reLoadData();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("编辑分组");
		txtRight = (TextView) findViewById(R.id.txtRight);
		txtRight.setText("保存");
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setOnClickListener(this);
		imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
		imgLeftMenu.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvGroup);
		lvGroup = pullToRefreshListView.getRefreshableView();
		footerView = LayoutInflater.from(this).inflate(
				R.layout.ac_group_footer, null);
		layoutFooter = (LinearLayout) footerView
				.findViewById(R.id.layoutFooter);
		layoutFooter.setOnClickListener(this);
		// The footer is added once, so it stays in place even when getGroupData later installs a
		// new adapter.
		lvGroup.addFooterView(footerView);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.requestHosting));
	}

	public void onLeftMenu(View view) {
		finish();
	}

	private void getGroupData() {
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(user.user_id));

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.GET_GROUP, params,
				new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								Gson g = new Gson();
								GetGroupResponseBean response = g.fromJson(
										data, GetGroupResponseBean.class);
								// Both the list and the adapter are rebuilt rather than changed in
								// place, so references taken before a refresh no longer match what
								// is on screen.
								list = new ArrayList<GroupBean>(Arrays
										.asList(response.result));
								adapter = new GroupAdapter(
										ModifGroupActivity.this, list);
								lvGroup.setAdapter(adapter);
								GroupDao dao = new GroupDao();
								// The local cache is wiped and refilled from the same result so it
								// mirrors the server exactly, including deletions.
								dao.deleteAllGroup(ModifGroupActivity.this);
								for (GroupBean group : list)
									dao.addGroup(ModifGroupActivity.this, group);

								// Called on both success and failure so the pull indicator never
								// stays spinning.
								pullToRefreshListView.onRefreshComplete();
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Error code "2" clears the cached groups without a toast. Any
								// other error is shown as "error message" and leaves the cache
								// untouched.
								if (error != null && error.equals("2")) {
									GroupDao dao = new GroupDao();
									dao.deleteAllGroup(ModifGroupActivity.this);
								} else
									Toast.makeText(ModifGroupActivity.this,
											error + " " + message,
											Toast.LENGTH_SHORT).show();
								pullToRefreshListView.onRefreshComplete();
							}
						}));
		// Tracked in the inherited requestList with the other clients this activity starts.
		requestList.add(requestClient);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutFooter:
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setGroupContentVisibility(View.GONE);
			dialog.setEditTextVisibility(View.VISIBLE);
			dialog.setCustomTitle("新建分组");
			dialog.show(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The trimmed text is only checked for emptiness, so a name of spaces is
					// rejected, but an accepted name is stored untrimmed.
					if (!dialog.getEditTextContent().trim().equals("")) {
						GroupBean group = new GroupBean();
						group.focus_group_id = 0;// 标识该分组是新建的分组
						group.name = dialog.getEditTextContent();
						group.status = 2;// 标识该分组是新建的分组
						// The group exists only in the adapter until saveData sends it. Cancelling
						// the activity loses it.
						adapter.addData(group);
						dialog.dismiss();
					} else
						Toast.makeText(ModifGroupActivity.this, "请输入组名",
								Toast.LENGTH_SHORT).show();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;

		case R.id.txtRight:
			saveData();
			break;
		}

	}

	private void saveData() {//将该次操作，产生的本地修改更新
		StringBuffer sb = new StringBuffer();
		list = adapter.getData();
		sb.append("[");
		for (int i = 0; i < list.size(); i++) {
			GroupBean group = list.get(i);
			// Groups with status -1 are left out of the payload entirely.
			if (group.status != -1)// 剔除将新建分组删除的分组
				if (sb.length() == 1) {
					sb.append("{\"focus_group_id\":\""
							+ group.focus_group_id + "\",");
					// The name goes through Gson so quotes and backslashes are escaped, while the
					// id and status are written as quoted strings. Given an existing group 5
					// "Friends" with status 1 and a new "Work", the result is
					// [{"focus_group_id":"5","name":"Friends","status":"1"},{"focus_group_id":"0","name":"Work","status":"2"}].
					sb.append("\"name\":" + new Gson().toJson(group.name) + ",");
					sb.append("\"status\":\"" + group.status + "\"}");
				} else {
					sb.append(",{\"focus_group_id\":\""
							+ group.focus_group_id + "\",");
					sb.append("\"name\":" + new Gson().toJson(group.name) + ",");
					sb.append("\"status\":\"" + group.status + "\"}");
				}
		}
		sb.append("]");

		// A length of 2 is exactly "[]", meaning no group survived the filter, so the activity
		// closes without a request and without RESULT_OK.
		if (sb.length() == 2)// 若全部为空，无需操作
			finish();
		else {
			RequestParams params = new RequestParams();
			params.put("user_id", String.valueOf(user.user_id));
			params.put("content", sb.toString());

			HttpRequestClient requestClient = new HttpRequestClient();
			requestClient.post(HttpRequestConstant.MODIF_GROUP, params,
					new LoadCacheResponseLoginouthandler(this,
							new LoadDatahandler() {

								@Override
								public void onStart() {
									super.onStart();
									progressDialog.show();
								}

								@Override
								public void onSuccess(String data) {
									super.onSuccess(data);
									progressDialog.dismiss();
									Gson g = new Gson();
									SaveGroupResponseBean response = g.fromJson(
											data,
											SaveGroupResponseBean.class);
									GroupDao dao = new GroupDao();
									// The cache is rebuilt from the server's response.result
									// rather than the list just sent, so the server-assigned ids
									// replace the 0 used for new groups.
									dao.deleteAllGroup(ModifGroupActivity.this);
									for (GroupBean group : response.result)
										dao.addGroup(ModifGroupActivity.this,
												group);
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onFailure(String error, String message) {
									super.onFailure(error, message);
									// On failure the activity stays open with the edits still in
									// the adapter, so the user can retry the save.
									progressDialog.dismiss();
									Toast.makeText(ModifGroupActivity.this,
											error + " " + message,
											Toast.LENGTH_SHORT).show();
								}
							}));
			requestList.add(requestClient);
		}
	}
}
