/*
 * Fills each cell of an emoticon grid with the bitmap that BiaoQingUtil returns for the emoticon's
 * name, and gives every image view a fixed width and height. It reads only the list it is given,
 * which BiaoQingPagerAdapter passes as one page's slice, so positions here count from 0 within
 * that page.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldalin.R;
import com.eldalin.bean.BiaoQingBean;
import com.eldalin.util.BiaoQingUtil;
import com.eldalin.util.EldaLinUtil;

import java.util.List;

public class BiaoQingGridAdapter extends BaseAdapter {

	private Context context;
	private List<BiaoQingBean> list;

	public BiaoQingGridAdapter(Context context, List<BiaoQingBean> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; only a null one is inflated, with no parent.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ac_biaoqing_item, null);
		final ViewHolder mHolder = new ViewHolder();
		mHolder.imgBiaoQing = (ImageView) convertView
				.findViewById(R.id.imgBiaoQing);
		BiaoQingBean biaoqing;
		if (list.size() > position) {
			biaoqing = list.get(position);
			Bitmap bm = BiaoQingUtil.getBiaoQingBitmapCache(context,
					biaoqing.name);
			// The cast needs imgBiaoQing's parent in ac_biaoqing_item to be a LinearLayout. The
			// height is a third of the converted 210 less the converted 10, so three rows fit in
			// 210 of the same units with spacing.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.imgBiaoQing
					.getLayoutParams();
			params.width = EldaLinUtil.dip2px(context, 33);
			params.height = EldaLinUtil.dip2px(context, 210) / 3
					- EldaLinUtil.dip2px(context, 10);

			mHolder.imgBiaoQing.setLayoutParams(params);
			mHolder.imgBiaoQing.setImageBitmap(bm);
			System.out.println("biaoqing.name = " + biaoqing.name + ", bm>>>"
					+ bm);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView imgBiaoQing;
	}

}
