/*
 * A bottom-anchored PopupWindow pages the BiaoQingBean list from BiaoQingUtil across a ViewPager,
 * with a row of dot indicators below it. Construction inflates the layout, works out the page
 * count from numPage, builds one dot and one page view per page, and looks up popLayout.
 * showDialog binds the pager adapter on its first call, sets up the window and shows it. A page
 * change moves the highlighted dot through setCurrentDot, and a tap released above popLayout
 * closes the window.
 */
package com.eldalin.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eldalin.R;
import com.eldalin.adapter.BiaoQingPagerAdapter;
import com.eldalin.bean.BiaoQingBean;
import com.eldalin.ibusiness.OnBiaoQingItemClickCallBack;
import com.eldalin.util.BiaoQingUtil;
import com.eldalin.util.EldaLinUtil;

import java.util.ArrayList;

public class BiaoQingPopupWindow extends PopupWindow
{
	private View view;
	private Context context;

	private ViewPager vpBiaoQing;
	private BiaoQingPagerAdapter pagerAdapter;
	private ArrayList<BiaoQingBean> list;
	private ArrayList<View> viewList;

	/** 底部小点图片 */
	private ImageView[] dots;
	/** 记录当前选中位置 */
	private int currentIndex;

	/**
	 * Items per page: the page count is list.size() divided by this and rounded up.
	 */
	private int numPage = 21;

	private RelativeLayout popLayout;

	public BiaoQingPopupWindow(Context context)
	{
		super(context);
		initView(context);
	}

	public BiaoQingPopupWindow(Context context, AttributeSet att)
	{
		super(context, att);
		initView(context);
	}

	public BiaoQingPopupWindow(Context context, AttributeSet att, int style)
	{
		super(context, att, style);
		initView(context);
	}

	private void initView(Context context)
	{
		this.context = context;
		viewList = new ArrayList<View>();
		view = LayoutInflater.from(context).inflate(R.layout.ac_biaoqing, null);
		vpBiaoQing = (ViewPager) view.findViewById(R.id.vpBiaoQing);

		list = BiaoQingUtil.getBiaoQingList(context);

		// 每页numPage个表情，计算总页数
		int pageCount;
		// Rounds up by hand, so 45 items give 45 % 21 = 3, which is not 0, so 45 / 21 + 1 = 3
		// pages, while 42 items give exactly 2 pages.
		if (list.size() % numPage != 0)
		{
			pageCount = list.size() / numPage + 1;
		} else
		{
			pageCount = list.size() / numPage;
		}

		// pageCount must be at least one, since initDots marks dots[0] as selected.
		initDots(pageCount);

		for (int i = 0; i < pageCount; i++)
		{
			View v = LayoutInflater.from(context).inflate(R.layout.ac_biaoqing_page_item, null);
			// Taken from the outer layout, not from the page v; the touch handler in showDialog
			// reads its top edge.
			popLayout = (RelativeLayout) view.findViewById(R.id.popLayout);
			// Each inflated page is kept in viewList, which showDialog passes to
			// BiaoQingPagerAdapter together with the full list.
			viewList.add(v);
		}
	}

	public void showDialog(View v, final OnBiaoQingItemClickCallBack callBack)
	{
		// The adapter and page listener are created only on the first call; later calls reuse
		// them, so the callBack given then is not bound again.
		if (pagerAdapter == null)
		{
			pagerAdapter = new BiaoQingPagerAdapter(context, viewList, list, callBack);
			vpBiaoQing.setAdapter(pagerAdapter);
			vpBiaoQing.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					// Keeps the dot row in step with the page now shown.
					setCurrentDot(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0)
				{

				}
			});
		}

		// The window settings are applied again on each call; the content view is the same view
		// inflated once in initView.
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 点击弹出内容上方的区域时关闭窗口
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// The touch y is in the view's own coordinates and is compared with popLayout's
				// top, so with a top of 300 a release at y = 120 dismisses. Returning true
				// consumes every touch on the view.
				int height = popLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
		// The parent v is used only for placement; gravity pins the window to the bottom centre
		// with zero offsets.
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 设置底部指示器
	 * 
	 * @param size
	 *            页数
	 */
	private void initDots(int size)
	{
		// Dots are added to layoutPage; initDots runs once, from initView, so they don't pile up.
		LinearLayout layoutPage = (LinearLayout) view.findViewById(R.id.layoutPage);

		dots = new ImageView[size];

		// 循环加入底部圆点
		for (int i = 0; i < size; i++)
		{
			ImageView image = new ImageView(context);
			// Each dot is 18dp wide, converted to pixels by EldaLinUtil.dip2px.
			image.setLayoutParams(new ViewGroup.LayoutParams(EldaLinUtil.dip2px(context, 18), ViewGroup.LayoutParams.WRAP_CONTENT));
			image.setImageResource(R.drawable.guanggao_dian1);
			layoutPage.addView(image);

			dots[i] = image;
		}

		// 第一个设为选中状态
		currentIndex = 0;
		// guanggao_dian2 marks the selected dot and guanggao_dian1 marks the others.
		dots[currentIndex].setImageResource(R.drawable.guanggao_dian2);
	}

	/**
	 * 设置当前选中的圆点
	 */
	private void setCurrentDot(int position)
	{
		// Returns early for a negative position, a position past the last list index, or the dot
		// that is already selected.
		if (position < 0 || position > list.size() - 1 || currentIndex == position)
		{
			return;
		}

		// The new dot is lit before the old one is cleared; currentIndex then moves, so the next
		// call clears the right dot.
		dots[position].setImageResource(R.drawable.guanggao_dian2);
		dots[currentIndex].setImageResource(R.drawable.guanggao_dian1);

		currentIndex = position;

	}

}
