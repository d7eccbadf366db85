/*
 * Shows a list of activities. Each row has a cover image, a title and an introduction, on a
 * background that alternates by position. Rows and their ViewHolder are reused when the list view
 * recycles them. The cover goes through the adapter's own AsyncImageLoader and is shown at once
 * when the loader returns a bitmap. Otherwise a callback places it later, finding the row by the
 * URL kept in the image's tag. addData appends to the caller's own list and redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalin.R;
import com.eldalin.bean.HuoDongBean;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;

public class HuoDongAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HuoDongBean> list;

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Load callbacks search this view for the tagged image, so it must be the list view showing
	 * these rows.
	 */
	private ListView mListView;

	public HuoDongAdapter(Context context, ArrayList<HuoDongBean> list,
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
		// The id is the activity's own activities_id rather than its position; the position must
		// lie within the list.
		return list.get(position).activities_id;
	}

	public void addData(ArrayList<HuoDongBean> list) {
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_square_huodong_item, null);
			mHolder = new ViewHolder();
			mHolder.layoutHuodongItem = (RelativeLayout) convertView
					.findViewById(R.id.layoutHuodongItem);
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.txtHuodongTitle = (TextView) convertView
					.findViewById(R.id.txtHuodongTitle);
			mHolder.txtHuodongContent = (TextView) convertView
					.findViewById(R.id.txtHuodongContent);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Positions past the end leave the row unbound.
		if (list.size() > position) {
			HuoDongBean huodong = list.get(position);
			// Odd positions get emWhite and even ones emAppBg, so position 0 is emAppBg, 1 is
			// emWhite and 2 is emAppBg again. The colour is set on every bind because a recycled
			// row keeps its old one.
			if (position % 2 > 0) {
				mHolder.layoutHuodongItem.setBackgroundColor(context
						.getResources().getColor(R.color.emWhite));
			} else {
				mHolder.layoutHuodongItem.setBackgroundColor(context
						.getResources().getColor(R.color.emAppBg));
			}
			// Resets a recycled row to the placeholder colour and clears its tag before any load,
			// so an old cover never shows, not even from a load still running.
			mHolder.imgHead
					.setImageResource(R.color.emZhanWeiBg);
			mHolder.imgHead.setTag("");
			if (huodong.image != null && !huodong.image.equals("")) {
				mHolder.imgHead.setTag(huodong.image);
				// Cover size for the loader comes from dip2px of 132, and the cover uses the
				// resourcePhoto file type rather than the head type.
				int headSize = EldaLinUtil.dip2px(context, 132);
				Bitmap map = asyncImageLoader.loadDrawable(context,
						mHolder.imgHead, huodong.image, FileType.resourcePhoto, headSize,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap,
									String imageUrl, ImageView imageView) {
								// The row is found by URL, not through the captured holder, as it
								// may have been reused. A failed load falls back to the
								// placeholder colour, and the tag is cleared so a repeated
								// callback for that URL finds nothing.
								ImageView mImageView = (ImageView) mListView
										.findViewWithTag(imageUrl);
								if (mImageView != null) {
									if (imageBitmap != null)
										mImageView.setImageBitmap(imageBitmap);
									else
										mImageView
												.setImageResource(R.color.emZhanWeiBg);
									mImageView.setTag("");
								}
							}
						});
				if (map != null)// 如果缓存存在
				{
					mHolder.imgHead.setImageBitmap(map);
				} else {
					mHolder.imgHead.setImageResource(R.color.emZhanWeiBg);
				}
			}
			// A null title or introduction becomes an empty string, so a recycled row shows no old
			// text.
			mHolder.txtHuodongTitle
					.setText(huodong.title == null ? "" : huodong.title);
			mHolder.txtHuodongContent
					.setText(huodong.introductions == null ? ""
							: huodong.introductions);
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout layoutHuodongItem;
		ImageView imgHead;
		TextView txtHuodongTitle;
		TextView txtHuodongContent;
	}
}
