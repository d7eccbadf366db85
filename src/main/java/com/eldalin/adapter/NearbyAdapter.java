/*
 * Binds NearbyBean entries to the rows of a ListView of nearby users. Each row shows a name, age,
 * address, distance, time, post text, a head picture and an optional work image. Rows are reused
 * through a ViewHolder. Both pictures load through one AsyncImageLoader and are matched to their
 * rows by the image path stored in the view's tag. The type given at construction either decides
 * the teacher badge for every row or leaves it to each entry. delData and addData edit the shared
 * list and refresh the view.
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
import com.eldalin.bean.NearbyBean;
import com.eldalin.customView.ImageTextView;
import com.eldalin.util.AsyncImageLoader;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant.FileType;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;

public class NearbyAdapter extends BaseAdapter {

	Context context;

	/**
	 * A type of 1 shows the teacher badge on every row and 0 hides it on every row. Any other
	 * value uses each entry's teacher field.
	 */
	int type;
	ArrayList<NearbyBean> list;

	AsyncImageLoader asyncImageLoader;
	
	ListView mListView;

	public NearbyAdapter(Context context, ArrayList<NearbyBean> list, int type, ListView listview) {
		this.context = context;
		this.list = list;
		this.type = type;
		asyncImageLoader = new AsyncImageLoader();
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
		// Ids are positions, not record ids.
		return position;
	}
	
	/**
	 * 清空数据
	 */
	public void delData(){
		// Because the list is held by reference, this also empties the caller's list.
		list.clear();
		this.notifyDataSetChanged();
	}
	
	public void addData(ArrayList<NearbyBean> plist){
		list.addAll(plist);
		this.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_nearby_item, null);

			mHolder = new ViewHolder();
			mHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			mHolder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			mHolder.imgMingshi = (ImageView) convertView.findViewById(R.id.imgMingshi);
			mHolder.imgZuopin = (ImageView) convertView.findViewById(R.id.imgZuopin);
			mHolder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
			mHolder.txtDist = (TextView) convertView.findViewById(R.id.txtDist);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			mHolder.txtZuopinHint = (TextView) convertView.findViewById(R.id.txtZuopinHint);
			mHolder.txtContent = (ImageTextView) convertView.findViewById(R.id.txtContent);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (list.size() > position) {
			NearbyBean nearby = list.get(position);

			// 称谓
			mHolder.txtName.setText((nearby.name != null) ? nearby.name : "");

			// 年龄
			if (nearby.age != null) {
				// The age is wrapped in full-width brackets, so 25 shows as （25）.
				mHolder.txtAge.setText("（" + nearby.age + "）");
			} else {
				mHolder.txtAge.setText("");
			}

			// 地址
			if (nearby.address != null) {
				// The city is used only when the address is null; an empty address still shows
				// empty.
				mHolder.txtAdd.setText(nearby.address);
			} else {
				mHolder.txtAdd.setText(nearby.city);
			}

			// 距离
			mHolder.txtDist.setText((nearby.distance != null) ? nearby.distance : "");

			// 时间
			mHolder.txtTime.setText((nearby.time != null) ? nearby.time : "");

			// 动态内容
			mHolder.txtContent.setImageText((nearby.content != null) ? nearby.content : "");

			// Reset before loading, so a recycled row does not keep another user's head, nor get
			// it from a load still running for its old tag.
			mHolder.imgHead.setImageResource(R.drawable.icon_nohead);
			mHolder.imgHead.setTag("");
			// 加载图像
			if (nearby.icon != null && !nearby.icon.equals("")) {

				// 因为有缓存，而且listview有复用珠，所以先给个tag
				mHolder.imgHead.setTag(nearby.icon);
				// 设置图片的显示尺寸
				int zoomSize = EldaLinUtil.dip2px(context, 52);

				final Bitmap bm = asyncImageLoader.loadDrawable(context, mHolder.imgHead, nearby.icon, FileType.headPhoto, zoomSize,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap, String imagePath, ImageView imageView) {
								ImageView iView = (ImageView) mListView.findViewWithTag(imagePath);
								if (iView != null) {
									if (imageBitmap != null) {
										iView.setImageBitmap(imageBitmap);
									} else {
										iView.setImageResource(R.drawable.icon_nohead);
									}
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

			// A non-empty articl_id means the entry has a work, so the hint is hidden and the
			// image shown. Otherwise the hint is shown and the image hidden.
			if (nearby.articl_id != null && !nearby.articl_id.equals("")) {

				mHolder.txtZuopinHint.setVisibility(View.GONE);
				mHolder.imgZuopin.setVisibility(View.VISIBLE);
				// 作品图片显示
				int padding = EldaLinUtil.dip2px(context,30);
				// The work image is made square, with a side equal to the screen width minus 30
				// dp. For example, if 30 dp converts to 90 px on a 1080 px screen, the side is 990
				// px.
				int newWidth = EldaLinApplication.screenWidth - padding;
				
				ViewGroup.LayoutParams layoutParams = mHolder.imgZuopin.getLayoutParams();
				layoutParams.height = newWidth;
				layoutParams.width = newWidth;
				mHolder.imgZuopin.setLayoutParams(layoutParams);
				// The placeholder color and empty tag are set before loading, so a recycled row
				// drops the previous work image.
				mHolder.imgZuopin.setImageResource(R.color.emZhanWeiBg);
				mHolder.imgZuopin.setTag("");
				// 加载图像

				if (nearby.image != null && !nearby.image.equals("")) {

					// 因为有缓存，而且listview有复用珠，所以先给个tag
					mHolder.imgZuopin.setTag(nearby.image);
					// 设置图片的显示尺寸
					int zoomSize = EldaLinApplication.screenWidth - padding;
					// Loaded as resourcePhoto at the same size as the view. A null result keeps
					// the placeholder color.
					final Bitmap bm = asyncImageLoader.loadDrawable(context, mHolder.imgZuopin, nearby.image, FileType.resourcePhoto,
							zoomSize, new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap imageBitmap, String imagePath, ImageView imageView) {
									ImageView iView = (ImageView) mListView.findViewWithTag(imagePath);
									if (iView != null) {
										if (imageBitmap != null) {
											iView.setImageBitmap(imageBitmap);
										} else {
											iView.setImageResource(R.color.emZhanWeiBg);
										}
										iView.setTag("");
									}

								}
							});
					if (bm != null) {
						mHolder.imgZuopin.setImageBitmap(bm);
					} else {
						mHolder.imgZuopin.setImageResource(R.color.emZhanWeiBg);
					}
				}
			} else {
				// 没有作品
				mHolder.txtZuopinHint.setVisibility(View.VISIBLE);
				mHolder.imgZuopin.setVisibility(View.GONE);
			}

			// Each branch sets the visibility explicitly, so a recycled row never keeps the
			// previous badge state.
			if (type == 1) {
				// 如果是老师
				mHolder.imgMingshi.setVisibility(View.VISIBLE);
			} else if (type == 0) {
				// 如果是学生
				mHolder.imgMingshi.setVisibility(View.GONE);
			} else {
				if (nearby.teacher == 0) {
					mHolder.imgMingshi.setVisibility(View.GONE);
				} else {
					mHolder.imgMingshi.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row.
	 */
	private class ViewHolder {
		ImageView imgHead, imgMingshi, imgZuopin;
		TextView txtName, txtAdd, txtAge, txtTime, txtDist, txtZuopinHint;

		ImageTextView txtContent;
	}
}
