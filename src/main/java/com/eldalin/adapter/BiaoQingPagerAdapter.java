/*
 * Spreads the emoticon list over a ViewPager, 21 to a page. Each page view comes from the caller
 * and holds a GridView, which gets a BiaoQingGridAdapter over that page's slice of the list. A tap
 * on a cell reads the bean from the grid's own adapter, asks BiaoQingUtil for its spannable form
 * and passes the spannable and the name to the callback. The page count comes from the views list,
 * so emoticons past the last view's slice are not shown.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eldalin.R;
import com.eldalin.bean.BiaoQingBean;
import com.eldalin.ibusiness.OnBiaoQingItemClickCallBack;
import com.eldalin.util.BiaoQingUtil;

import java.util.ArrayList;
import java.util.List;

public class BiaoQingPagerAdapter extends PagerAdapter {

	private Context context;
	private int numPage = 21;// emoticons per page
	private ArrayList<BiaoQingBean> list;
	private ArrayList<View> views;
	private OnBiaoQingItemClickCallBack callBack;

	public BiaoQingPagerAdapter(Context context, ArrayList<View> views,
			ArrayList<BiaoQingBean> list,
			OnBiaoQingItemClickCallBack callBack) {
		this.context = context;
		this.list = list;
		this.views = views;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return this.views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page is built and added only while the container holds fewer children than there are
		// views; if this view already sits at that child index, it is returned without being added
		// again.
		if (container.getChildCount() < this.views.size()) {
			View view = this.views.get(position);
			if (container.getChildAt(position) == view) {
				return view;
			}
			GridView gvBiaoQing = (GridView) view.findViewById(R.id.gvBiaoQing);
			// Worked example: with 50 emoticons, page 2 gets index1 = 42 and index2 = 63, which is
			// clipped to 50, so its grid shows the 8 items 42 to 49.
			int index1 = position * numPage;
			int index2 = 0;
			if (index1 <= (numPage * position + numPage)) {
				index2 = numPage * position + numPage;
				if (index2 > list.size()) {
					index2 = list.size();
				}
				List<BiaoQingBean> newList = list.subList(index1, index2);
				BiaoQingGridAdapter adapter = new BiaoQingGridAdapter(context,
						newList);
				gvBiaoQing.setAdapter(adapter);
				gvBiaoQing.setOnItemClickListener(new MyOnItemClickListener());
			}
			container.addView(this.views.get(position));
			return views.get(position);
		} else {
			return container;
		}

	}

	/**
	 * Removes the page view, so it can be added again when the page comes back.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			BiaoQingBean biaoqing = (BiaoQingBean) arg0.getAdapter().getItem(
					position);
			SpannableString spannable = BiaoQingUtil.getBiaoQingByName(
					context, biaoqing.name);
			callBack.onItemClick(spannable, biaoqing.name);

		}
	}
}
