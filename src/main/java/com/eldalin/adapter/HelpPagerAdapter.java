/*
 * Shows help images in a ViewPager, one per resource id, on page views supplied by the caller;
 * only the last page shows a button wired to the given click listener. The page count comes from
 * resIds but the pages come from views, so views needs at least as many entries.
 */
package com.eldalin.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldalin.R;

import java.util.ArrayList;

public class HelpPagerAdapter extends PagerAdapter {

	private ArrayList<Integer> resIds;
	private ArrayList<View> views;
	private View.OnClickListener onClick;

	public HelpPagerAdapter(ArrayList<Integer> resIds, ArrayList<View> views,
			View.OnClickListener onClick) {
		this.resIds = resIds;
		this.views = views;
		this.onClick = onClick;
	}

	@Override
	public int getCount() {
		return this.resIds.size();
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
		View view;
		// Pages are built only while the container has fewer children than there are views;
		// otherwise the container itself is returned.
		if (container.getChildCount() < views.size()) {
			view = this.views.get(position);
			ImageView imgHelp = (ImageView) view.findViewById(R.id.imgHelp);
			ImageView imgButton = (ImageView) view.findViewById(R.id.imgButton);
			if (position == views.size() - 1) {
				imgButton.setVisibility(View.VISIBLE);
				imgButton.setOnClickListener(onClick);
			} else {
				imgButton.setVisibility(View.GONE);
			}
			imgHelp.setImageResource(resIds.get(position));
			container.addView(view);
		} else {
			view = container;
		}
		return view;
	}

	/**
	 * Removing the page view lowers the child count, so instantiateItem can add it again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));

	}

}
