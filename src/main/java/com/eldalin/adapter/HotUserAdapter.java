/*
 * Shows a list of users as rows. Each row has a head image, a marker shown only when teacher is 1,
 * and the user's name, city, sex, age and hobbies. getView reuses a row and its ViewHolder when
 * the list view hands one back, and inflates a new row otherwise. Head images go through the
 * adapter's one AsyncImageLoader. A bitmap it returns at once is shown directly; otherwise a later
 * callback finds the row by searching the list view for the image URL held in the head's tag.
 * addData appends to the caller's own list and redraws.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.R;
import com.eldalin.bean.UserBean;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;

public class HotUserAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference, so the caller's list and the adapter's rows change together, and addData
	 * grows it in place.
	 */
	ArrayList<UserBean> list;

	AsyncImageLoader asyncImageLoader;
	/**
	 * Load callbacks search this view by tag, so it must be the list view this adapter fills, or
	 * finished loads find no row.
	 */
	ListView mListView;

	public HotUserAdapter(Context context, ArrayList<UserBean> list,
			ListView mListView) {
		this.context = context;
		this.list = list;
		this.asyncImageLoader = new AsyncImageLoader();
		this.mListView = mListView;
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
		// The id is just the position, not a field of the user.
		return position;
	}

	public void addData(ArrayList<UserBean> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_hotuser_item, null);
			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.imgMingshi = (ImageView) convertView.findViewById(R.id.imgMingshi);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtAddr = (TextView) convertView.findViewById(R.id.txtAddr);
			mHolder.txtSex = (TextView) convertView.findViewById(R.id.txtSex);
			mHolder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			mHolder.txtXinQu = (TextView) convertView.findViewById(R.id.txtXinQu);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// A position past the end returns the row as it came, without binding.
		if (list.size()>position) {
			final UserBean user = list.get(position);
			// Rows are recycled. Without this reset, a row could show the previous user's head
			// while the new one loads; without the cleared tag, a load of that head still
			// running would find this row.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			if (user.icon != null && !user.icon.equals("")) {
				mHolder.imgHead.setTag(user.icon);
				// Head size passed to the loader, from dip2px of 52.
				int headSize = EldaLinUtil.dip2px(context, 52);
				Bitmap map = asyncImageLoader.loadDrawable(context,
						mHolder.imgHead, user.icon, FileType.headPhoto, headSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl, ImageView imageView) {
								// The row is looked up by URL, not through the captured holder,
								// because by now the row may show another user; if no view carries
								// the tag, the result is dropped. Clearing the tag afterwards
								// stops a second callback for the same URL from redrawing it.
								ImageView mImageView = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (mImageView != null) {
									if (imageBitmap != null)
										mImageView.setImageBitmap(imageBitmap);
									else
										mImageView
												.setImageResource(R.drawable.icon_nohead);
									mImageView.setTag("");
								}
							}
						});
				if (map != null)// 如果缓存存在
				{
					mHolder.imgHead.setImageBitmap(map);
				} else {
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				}
			}
			// Set both ways on each bind, since a recycled row keeps its last user's visibility.
			if (user.teacher == 1) {
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgMingshi.setVisibility(View.GONE);
			}
			mHolder.txtName.setText((user.name != null ? user.name : ""));
			mHolder.txtAddr.setText((user.city_name != null ? user.city_name : ""));
			// A sex of 0 gives "男"; any other value gives "女".
			mHolder.txtSex.setText((user.sex == 0 ? "男" : "女"));
			// Age "20" shows as "（20）"; a null or blank age clears the text, so a recycled row
			// drops the old age.
			if (user.age != null && !user.age.trim().equals("")) {
				mHolder.txtAge.setText("（" + user.age + "）");
			} else {
				mHolder.txtAge.setText("");
			}
			// split drops trailing empty parts, so "art_music_" gives "兴趣：[art] [music] ", while
			// an empty hobbies string gives one empty pair of brackets.
			String[] xingqus = user.hobbies.split("_");
			String strXingqu = "兴趣：";
			for (String str : xingqus) {
				strXingqu += "["+str+"] ";
			}
			mHolder.txtXinQu.setText(strXingqu);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imgHead;
		ImageView imgMingshi;
		TextView txtName;
		TextView txtAddr;
		TextView txtSex;
		TextView txtAge;
		TextView txtXinQu;
	}
}
