package com.eldalin.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldalin.ibusiness.EmptyViewMethodAccessor;

/**
 * 下拉刷新的ListView，布局中写的列表属性(分割线等)交给里面的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
{

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView lv = new InternalListView(context, attrs);
		// 布局里的id留给外层控件
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull()
	{
		// 第一项完整显示在顶部时才能下拉
		if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0)
		{
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() == 0)
		{
			return refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
		}
		return false;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		refreshableView.setOnScrollListener(listener);
	}

	/**
	 * 设置空视图，没有父布局时放到列表下面
	 */
	public void setEmptyView(View newEmptyView)
	{
		if (newEmptyView.getParent() == null)
		{
			addView(newEmptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(newEmptyView);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor
	{

		public InternalListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView)
		{
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView)
		{
			super.setEmptyView(emptyView);
		}
	}

}
