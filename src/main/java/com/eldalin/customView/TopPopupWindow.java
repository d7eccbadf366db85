package com.eldalin.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldalin.R;
import com.eldalin.util.EldaLinUtil;

/**
 * 标题下方的分组弹出框：首页、我的、所有好友、分组列表、编辑分组
 */
public class TopPopupWindow extends PopupWindow
{
	private View mMenuView;
	private Context context;

	private ScrollView popScroll;
	/** 分组列表，由调用者填充 */
	private LinearLayout layoutCustom;
	private TextView popupHome;
	private TextView popupMy;
	private TextView popupAll;
	private View line1;
	private View line3;
	private LinearLayout layoutModifGroup;

	public TopPopupWindow(Context context)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupview_item, null);

		popScroll = (ScrollView) mMenuView.findViewById(R.id.popScroll);
		layoutCustom = (LinearLayout) mMenuView.findViewById(R.id.layoutCustom);
		popupHome = (TextView) mMenuView.findViewById(R.id.popupHome);
		popupMy = (TextView) mMenuView.findViewById(R.id.popupMy);
		popupAll = (TextView) mMenuView.findViewById(R.id.popupAll);
		line1 = mMenuView.findViewById(R.id.line1);
		line3 = mMenuView.findViewById(R.id.line3);
		layoutModifGroup = (LinearLayout) mMenuView.findViewById(R.id.layoutModifGroup);
	}

	/**
	 * 分组列表的父布局
	 */
	public LinearLayout getLayoutContent()
	{
		return layoutCustom;
	}

	/**
	 * 可滚动区域，分组多时调用者设置固定高度
	 */
	public ScrollView getPopScroll()
	{
		return popScroll;
	}

	public void setPopupAllText(String text)
	{
		popupAll.setText(text);
	}

	/**
	 * 在v的下方居中显示
	 * 
	 * @param v
	 *            弹出框显示在其下方
	 * @param homeListener
	 *            首页点击，为null时隐藏
	 * @param myListener
	 *            我的点击，为null时隐藏
	 * @param allListener
	 *            所有好友点击，为null时隐藏
	 * @param modifGroupListener
	 *            编辑分组点击，为null时隐藏
	 */
	public void showDialog(View v, View.OnClickListener homeListener, View.OnClickListener myListener, View.OnClickListener allListener, View.OnClickListener modifGroupListener)
	{
		if (homeListener != null)
		{
			popupHome.setOnClickListener(homeListener);
			popupHome.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		} else
		{
			popupHome.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}

		if (myListener != null)
		{
			popupMy.setOnClickListener(myListener);
			popupMy.setVisibility(View.VISIBLE);
		} else
		{
			popupMy.setVisibility(View.GONE);
		}

		if (allListener != null)
		{
			popupAll.setOnClickListener(allListener);
			popupAll.setVisibility(View.VISIBLE);
		} else
		{
			popupAll.setVisibility(View.GONE);
		}

		if (modifGroupListener != null)
		{
			layoutModifGroup.setOnClickListener(modifGroupListener);
			layoutModifGroup.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
		} else
		{
			layoutModifGroup.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}

		int width = EldaLinUtil.dip2px(context, 160);
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 实例化一个透明的ColorDrawable，点击外部时关闭
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// 在v的下方水平居中
		showAsDropDown(v, (v.getWidth() - width) / 2, 0);
	}

}
