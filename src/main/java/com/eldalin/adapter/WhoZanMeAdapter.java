/*
 * Builds the list rows that show who liked the user's posts or comments, from a list of ZanBean
 * held by reference. Each row is inflated once and reused through a ViewHolder kept in the view's
 * tag. getView fills the texts and starts the head and work image loads through AsyncImageLoader.
 * Those loads report back through callbacks that look up the target view in the ListView by its
 * url tag. addData, updateData, delDataByIndex and delAllData change the shared list and then call
 * notifyDataSetChanged so the ListView redraws.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.R;
import com.eldalin.UserInfoActivity;
import com.eldalin.bean.ZanBean;
import com.eldalin.customView.ImageTextView;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;

public class WhoZanMeAdapter extends BaseAdapter {

	MediaPlayer player;
	Context context;

	/**
	 * The caller's list object itself, not a copy, so changes made by the data methods are seen by
	 * the caller and the reverse.
	 */
	ArrayList<ZanBean> list;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Only used by the image callbacks, which search it with findViewWithTag to reach whichever
	 * row still shows a given url.
	 */
	ListView mListView;

	/**
	 * The list is stored as given, so a null list makes getCount throw on first use.
	 */
	public WhoZanMeAdapter(Context context, ArrayList<ZanBean> list,
			ListView listView) {
		super();
		this.context = context;
		this.list = list;
		asyncImageLoader = new AsyncImageLoader();
		mListView = listView;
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
		// The position is the id, so after updateData inserts at the top every existing item's id
		// grows by one.
		return position;
	}

	/**
	 * Appends after the current items, for example a page of 20 added to 20 gives positions 20 to
	 * 39; a null tempList makes ArrayList.addAll throw.
	 */
	public void addData(ArrayList<ZanBean> tempList) {
		list.addAll(tempList);
		notifyDataSetChanged();
	}

	public void updateData(ZanBean bean) {
		// Puts the new like first, shifting every other item down one position.
		list.add(0, bean);
		notifyDataSetChanged();
	}

	public void delDataByIndex(int index) {
		// An index outside 0 to size minus 1 throws IndexOutOfBoundsException before any notify
		// happens.
		list.remove(index);
		notifyDataSetChanged();
	}

	public void delAllData() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			// Inflated with a null parent, so layout_ parameters on the layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_who_zan_me, null);
			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			mHolder.imgMingshi = (ImageView) convertView
					.findViewById(R.id.imgMingshi);
			mHolder.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			mHolder.txtBeZanName = (TextView) convertView
					.findViewById(R.id.txtBeZanName);
			mHolder.txtTime = (TextView) convertView
					.findViewById(R.id.txtTime);
			mHolder.txtBeZanContent = (ImageTextView) convertView
					.findViewById(R.id.txtBeZanContent);
			mHolder.imgZuopin = (ImageView) convertView
					.findViewById(R.id.imgZuopin);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Guards a position past the end; such a row is returned with whatever the reused view
		// last showed.
		if (list.size() > position) {
			final ZanBean zan = list.get(position);
			// Resetting to the placeholder and clearing the tag first stops a recycled row from
			// showing the previous user's head image, even from a load still running. It also
			// covers an empty icon.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			// Setting the tag to the url is what lets the callback find this view later; rows with
			// no url keep the empty tag and the placeholder.
			if (zan.icon != null && !zan.icon.equals("")) {
				mHolder.imgHead.setTag(zan.icon);
				// A 52dp size turned into pixels for this screen's density, passed as the size to
				// load the head image at.
				int zoomSize = EldaLinUtil.dip2px(context, 52.0f);
				Bitmap cachedImage = asyncImageLoader.loadDrawable(context,
						mHolder.imgHead, zan.icon, FileType.headPhoto, zoomSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, ImageView imageView) {
								// the row may have been recycled, so look the view up by its url tag
								ImageView mImageView = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (mImageView != null) {
									if (imageDrawable != null) {
										mImageView
												.setImageBitmap(imageDrawable);
									} else {
										mImageView
												.setImageResource(R.drawable.icon_nohead);
									}
									// Clearing the tag after drawing stops a later callback for
									// the same url from matching this view again.
									mImageView.setTag("");
								}
							}
						});
				// A non-null return is drawn at once; otherwise the placeholder stays until the
				// callback runs.
				if (cachedImage != null) {
					mHolder.imgHead.setImageBitmap(cachedImage);
				} else {
					mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
				}
			}
			mHolder.txtName.setText(zan.name != null ? zan.name : "");
			mHolder.txtTime.setText(zan.time);
			// Only a value of exactly 1 shows the badge; both branches are needed because a reused
			// row may still have it visible.
			if (zan.teacher == 1) {
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			} else {
				mHolder.imgMingshi.setVisibility(View.GONE);
			}
			// An up_cmt_id above zero marks a like on a comment, so the label and text come from
			// cmt_content; otherwise from the post's content.
			if (zan.up_cmt_id > 0) {
				mHolder.txtBeZanName.setText("赞了我评论的：");
				if (zan.cmt_content != null && !zan.cmt_content.equals("")) {
					mHolder.txtBeZanContent.setImageText(zan.cmt_content);
				} else {
					// A comment with no text gets a voice marker instead.
					mHolder.txtBeZanContent.setText("[声音]");
				}
			} else {
				mHolder.txtBeZanName.setText("赞了我发布的：");
				if (zan.content != null && !zan.content.equals("")) {
					mHolder.txtBeZanContent.setImageText(zan.content);
				} else {
					// With no post text, type 2 shows a video marker and every other type shows an
					// image marker.
					if (zan.type != 2)
						mHolder.txtBeZanContent.setText("[图片]");
					else
						mHolder.txtBeZanContent.setText("[视频]");
				}
			}

			// The work thumbnail is reset to a placeholder color and an empty tag, in the same way
			// as the head image above.
			mHolder.imgZuopin.setImageResource(R.color.emZhanWeiBg);
			mHolder.imgZuopin.setTag("");
			if (zan.image != null && !zan.image.equals("")) {
				mHolder.imgZuopin.setTag(zan.image);
				int zoomSize = EldaLinUtil.dip2px(context, 54.0f);
				Bitmap cachedImage = asyncImageLoader.loadDrawable(context,
						mHolder.imgZuopin, zan.image, FileType.headPhoto, zoomSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, ImageView imageView) {
								ImageView mImageView = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (mImageView != null) {
									if (imageDrawable != null) {
										mImageView
												.setImageBitmap(imageDrawable);
									} else {
										mImageView
												.setImageResource(R.color.emZhanWeiBg);
									}
									mImageView.setTag("");
								}
							}
						});
				if (cachedImage != null) {
					mHolder.imgZuopin.setImageBitmap(cachedImage);
				} else {
					mHolder.imgZuopin.setImageResource(R.color.emZhanWeiBg);
				}
			}
			// A new listener on each bind captures this row's zan, so a reused row opens the
			// profile of its current user, passing up_user_id and name.
			mHolder.imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("userId", zan.up_user_id);
					intent.putExtra("userName", zan.name);
					context.startActivity(intent);
				}
			});

		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so reuse skips the findViewById calls.
	 */
	class ViewHolder {
		ImageView imgHead;
		ImageView imgMingshi;
		TextView txtName;
		TextView txtBeZanName;
		TextView txtTime;
		ImageTextView txtBeZanContent;
		ImageView imgZuopin;
	}
}
