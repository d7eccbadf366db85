/*
 * Binds a list of FriendBean entries to the rows of a ListView. The list works either as a fans
 * list or as a followed-users list, chosen once by the isFans flag. getView reuses rows through a
 * ViewHolder and loads each head picture through AsyncImageLoader. A late image is matched back to
 * its row by the image path stored in the view's tag. Row buttons post a removal or group-change
 * request through HttpRequestClient, and on success the shared list is edited at the row's
 * position and the adapter refreshed. Each request client is added to the hosting activity's
 * requestList, so the context must be a BaseActivity.
 */
package com.eldalin.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.BaseActivity;
import com.eldalin.ModifGroupActivity;
import com.eldalin.R;
import com.eldalin.UserInfoActivity;
import com.eldalin.bean.FriendBean;
import com.eldalin.bean.GroupBean;
import com.eldalin.bean.response.ModifGuanzhuGroupResponseBean;
import com.eldalin.customView.CustomDialog;
import com.eldalin.dao.GroupDao;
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

public class MyFriendAdapter extends BaseAdapter {

	Context context;
	/**
	 * When true, each row shows the city, its button removes a fan, and the group button is
	 * hidden. When false, each row shows the group, its button unfollows, and the group button is
	 * shown.
	 */
	boolean isFans = false; //用于判断是否粉丝
	
	/**
	 * Held by reference, not copied, so addData and the request callbacks also change the caller's
	 * list.
	 */
	ArrayList<FriendBean> list;

	AsyncImageLoader asyncImageLoader;

	/**
	 * One dialog is shared by every request from this adapter, so a second request started before
	 * the first ends reuses it and shows it again.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Searched by tag in the image callbacks, so a late bitmap lands only on a row that still
	 * shows that path.
	 */
	ListView mListView;

	public MyFriendAdapter(Context context, ArrayList<FriendBean> list, boolean isFans, ListView listview) {
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader();
		this.isFans = isFans;
		progressDialog = new ProgressDialog(context);
		mListView = listview;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the follow record's focus_id, not the position.
		return list.get(position).focus_id;
	}
	
	/**
	 * Appends after the existing rows without filtering duplicates, then redraws.
	 */
	public void addData(ArrayList<FriendBean> plist){
		list.addAll(plist);
		this.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_myfriend_item, null);

			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.imgMingshi = (ImageView) convertView.findViewById(R.id.imgMingshi);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtCity = (TextView) convertView.findViewById(R.id.txtCity);
			mHolder.txtGroup = (TextView) convertView.findViewById(R.id.txtGroup);
			mHolder.txtSign = (TextView) convertView.findViewById(R.id.txtSign);
			mHolder.btnGuanzhu = (Button) convertView.findViewById(R.id.btnGuanzhu);
			mHolder.btnModifGroup = (Button) convertView.findViewById(R.id.btnModifGroup);
			// The holder is stored on the row so that recycled calls skip the findViewById
			// lookups.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// A position past the end of the list leaves the row as it was.
		if (list.size() > position) {

			final FriendBean friend = list.get(position);

			// Reset to the default head and clear the tag first, because a recycled row would
			// otherwise show the previous user's picture until the new one loads, or when a load
			// of it still running finds the row by its tag.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			// 加载图像
			if (friend.icon != null && !friend.icon.equals("")) {

				// 因为有缓存，而且listview有复用珠，所以先给个tag
				mHolder.imgHead.setTag(friend.icon);
				// 设置图片的显示尺寸
				int zoomSize = EldaLinUtil.dip2px(context, 52);

				// A non-null result is shown at once; a null result keeps the default head until
				// the callback runs.
				final Bitmap bm = asyncImageLoader.loadDrawable(context, mHolder.imgHead, friend.icon, FileType.headPhoto, zoomSize,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap, String imagePath, ImageView imageView) {
								// Looks the row up by path instead of using imageView, because the
								// row handed to the loader may since have been recycled for
								// another user. A null result means no visible row still wants
								// this image.
								ImageView iView = (ImageView) mListView.findViewWithTag(imagePath);
								if (iView != null) {
									if (imageBitmap != null) {
										iView.setImageBitmap(imageBitmap);
									} else {
										iView.setImageResource(R.drawable.icon_nohead);
									}
									// Clearing the tag stops this view from matching the path any
									// more.
									iView.setTag("");
								}

							}
						});
				if (bm != null) {
					mHolder.imgHead.setImageBitmap(bm);
				} else {
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				}
			}

			// 称谓
			mHolder.txtName.setText((friend.name != null) ? friend.name : "");

			// A teacher value of 1 shows the badge; any other value hides it.
			if (friend.teacher == 1) {
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgMingshi.setVisibility(View.GONE);
			}

			// Every view that differs between the two modes is set in both branches, because a
			// recycled row keeps whatever the previous bind left.
			if (isFans) {
				// 显示城市
				mHolder.txtGroup.setVisibility(View.GONE);
				mHolder.txtCity.setVisibility(View.VISIBLE);
				
				mHolder.txtCity.setText(friend.address);
				
				mHolder.btnGuanzhu.setText("移除粉丝");
				mHolder.btnModifGroup.setVisibility(View.GONE);
			} else {
				// 显示分组信息
				mHolder.txtGroup.setVisibility(View.VISIBLE);
				mHolder.txtCity.setVisibility(View.GONE);
				
				// A null or empty group name shows the ungrouped label.
				if (friend.group_name != null && !friend.group_name.equals("")) {
					mHolder.txtGroup.setText(friend.group_name);
				} else {
					mHolder.txtGroup.setText("未分组");
				}

				// 显示取消关注
				mHolder.btnGuanzhu.setText("取消关注");
				mHolder.btnModifGroup.setVisibility(View.VISIBLE);
			}

			// 展示个性签名
			mHolder.txtSign.setText((friend.introduction == null) ? "" : friend.introduction);

			// 的关注事件
			mHolder.btnGuanzhu.setOnClickListener(new View.OnClickListener() {

				// Listeners are set again on every bind, so a recycled row's button acts on its
				// current friend and position.
				@Override
				public void onClick(View v) {
					// 点击取消关注
					UnGuanzhuOrUnFans(friend.focus_id, friend.user_id, position, isFans);
				}
			});

			// 修改分组事件
			mHolder.btnModifGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击选择分组
					modifGroupDialog(friend.focus_id, position);
				}
			});
			//点击头像，显示个人信息
			mHolder.imgHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens this row's user profile, passing the id and name as extras.
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userId", friend.user_id);
					intent.putExtra("userName", friend.name);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * 由于 如果isFanse 为true则为粉丝界面，删除粉丝，否则为取消关注
	 * 
	 * @param focus_id
	 * @param userId
	 * @param position
	 * @param isFanse
	 */
	private void UnGuanzhuOrUnFans(int focus_id, int userId, final int position, boolean isFanse) {
		// 用于取消关注
		RequestParams params;
		String url;
		// In fans mode the fan record is deleted by focus_id. Otherwise the request goes to
		// GUANZHU with the current user's id, the friend's user_id and is_focus set to 1.
		if (isFanse) {
			params = new RequestParams();
			params.put("focus_id", String.valueOf(focus_id));
			url = HttpRequestConstant.DEL_FANSE;
		} else {
			params = new RequestParams();
			params.put("user_id", String.valueOf(EldaLinUtil.getUser(context).user_id));
			params.put("friend_user_id", String.valueOf(userId));
			params.put("is_focus", String.valueOf(1));
			url = HttpRequestConstant.GUANZHU;
		}

		HttpRequestClient requestClient = new HttpRequestClient();
		// The LoadDatahandler is wrapped in LoadCacheResponseLoginouthandler. Its callbacks show
		// the dialog on start and dismiss it on either outcome.
		requestClient.post(url, params, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog.setMessage(context.getString(R.string.requestHosting));
				progressDialog.show();
			}

			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				progressDialog.dismiss();

				// Later rows shift down by one; for example, removing position 2 of 5 moves the
				// old position 3 to 2. The redraw binds the listeners again with the new
				// positions.
				list.remove(position);
				MyFriendAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				progressDialog.dismiss();

				// On failure, the error and the message are joined by a space and shown in a
				// toast, and the row is kept.
				Toast.makeText(context, error + " " + message, Toast.LENGTH_LONG).show();
			}
		}));
		// 添加此网络接口到请求队列
		((BaseActivity) context).requestList.add(requestClient);
	}

	/**
	 * 修改分组的对话框
	 * 
	 * @param focusId
	 * @param position
	 */
	private void modifGroupDialog(final int focusId, final int position) {
		// Builds a group picker from radio buttons plus a button that leads to group creation.
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setGroupContentVisibility(View.VISIBLE);
		dialog.setEditTextVisibility(View.GONE);
		dialog.setCustomTitle("选择分组");
		dialog.setButtonName1("+ 新建分组");

		GroupDao dao = new GroupDao();
		// Groups are read through GroupDao, with no network request here.
		ArrayList<GroupBean> grouplist = dao.getGroupList(context);

		// 先清空，再添加
		dialog.getGroupContent().removeAllViews();

		// Adds one radio button per group; an empty group list leaves only the create button.
		for (GroupBean bean : grouplist) {
			// 加载一个RadioButton控件，文字设为分组名，tag设为分组id
			RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(
					R.layout.ac_group_dialog_radio_item, null);
			radioButton.setText(bean.name);
			// The listener reads the group id back from this tag with an Integer cast.
			radioButton.setTag(bean.focus_group_id);
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isChecked is not read, so any check change closes the dialog and sends the
					// request for this group.
					int groupId = (Integer) buttonView.getTag();
					dialog.dismiss();// 关闭组件

					// 点击某一分组的时候，请求网络 ,并刷新列表
					modifGroup(focusId, groupId, position);
				}
			});

			// 添加
			dialog.getGroupContent().addView(radioButton);
		}

		// The listener given here closes the dialog and opens ModifGroupActivity; no second
		// listener is passed.
		dialog.show(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();// 关闭组件

				// 到新建分组界面
				Intent intent = new Intent(context, ModifGroupActivity.class);
				context.startActivity(intent);
			}
		}, null);
	}

	/**
	 * 修改分组
	 * 
	 * @param focusId
	 * @param groupId
	 * @param position
	 */
	private void modifGroup(int focusId, int groupId, final int position) {
		// Sends the follow record's focus_id together with the chosen focus_group_id.
		RequestParams params = new RequestParams();
		params.put("focus_id", String.valueOf(focusId));
		params.put("focus_group_id", String.valueOf(groupId));

		HttpRequestClient requestClient = new HttpRequestClient();
		requestClient.post(HttpRequestConstant.MODIF_GUANZHU_GROUP, params, new LoadCacheResponseLoginouthandler(
				context, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.setMessage(context.getString(R.string.requestHosting));
						progressDialog.show();
					}

					@Override
					public void onSuccess(String message) {
						super.onSuccess(message);
						progressDialog.dismiss();

						// The result field of the parsed response is taken as the new group name
						// and written into the row at the captured position. A null or empty
						// result then shows the ungrouped label on the next bind.
						Gson g = new Gson();
						ModifGuanzhuGroupResponseBean response = g.fromJson(message,
								ModifGuanzhuGroupResponseBean.class);
						String groupName = response.result;
						// 修改列表中的分组信息
						MyFriendAdapter.this.list.get(position).group_name = groupName;
						MyFriendAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						progressDialog.dismiss();

						Toast.makeText(context, error + " " + message, Toast.LENGTH_LONG).show();
					}
				}));
		// 添加此网络接口到请求队列
		((BaseActivity) context).requestList.add(requestClient);
	}

	/**
	 * Caches the child views of one row.
	 */
	class ViewHolder {
		ImageView imgHead, imgMingshi;
		TextView txtName, txtCity, txtGroup, txtSign;
		Button btnGuanzhu, btnModifGroup;
	}
}
