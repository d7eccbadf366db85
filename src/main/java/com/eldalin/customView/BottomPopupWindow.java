/*
 * A bottom-anchored PopupWindow offers four buttons inflated from bottom_popupwindow_dialog. The
 * text and visibility setters act straight on those buttons, so they work any time after
 * construction. showDialog binds the first three buttons to the listeners given and hides each one
 * whose listener is null. It makes button 4 close the window, sets the window size, animation and
 * transparent background, and shows it at the bottom of the screen. A tap released above popLayout
 * also closes it.
 */
package com.eldalin.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eldalin.R;

public class BottomPopupWindow extends PopupWindow
{

	/**
	 * The root inflated once in initView; showDialog makes it the content view and gives it the
	 * touch listener.
	 */
	private View mMenuView;
	/**
	 * Its top edge is the cutoff: releases above it dismiss the window.
	 */
	private LinearLayout popLayout;

	private Button dialogButton1;
	private Button dialogButton2;
	private Button dialogButton3;
	private Button dialogButton4;

	public BottomPopupWindow(Context context)
	{
		super(context);
		initView(context);
	}

	public BottomPopupWindow(Context context, AttributeSet att)
	{
		super(context, att);
		initView(context);
	}

	public BottomPopupWindow(Context context, AttributeSet att, int style)
	{
		super(context, att, style);
		initView(context);
	}

	/**
	 * All views are looked up here, so the setters can be called right after construction, before
	 * showDialog.
	 */
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bottom_popupwindow_dialog, null);

		popLayout = (LinearLayout) mMenuView.findViewById(R.id.popLayout);
		dialogButton1 = (Button) mMenuView.findViewById(R.id.dialogButton1);
		dialogButton2 = (Button) mMenuView.findViewById(R.id.dialogButton2);
		dialogButton3 = (Button) mMenuView.findViewById(R.id.dialogButton3);
		dialogButton4 = (Button) mMenuView.findViewById(R.id.dialogButton4);

	}

	/**
	 * The text setters change the label only; click behaviour is bound in showDialog.
	 */
	public void setButtonText1(String textContent)
	{
		dialogButton1.setText(textContent);
	}

	public void setButtonText2(String textContent)
	{
		dialogButton2.setText(textContent);
	}

	public void setButtonText3(String textContent)
	{
		dialogButton3.setText(textContent);
	}

	public void setButtonText4(String textContent)
	{
		dialogButton4.setText(textContent);
	}

	public void setButton1Visibility(int visibility)
	{
		dialogButton1.setVisibility(visibility);
	}

	public void setButton2Visibility(int visibility)
	{
		dialogButton2.setVisibility(visibility);
	}

	public void setButton3Visibility(int visibility)
	{
		dialogButton3.setVisibility(visibility);
	}

	public void setButton4Visibility(int visibility)
	{
		dialogButton4.setVisibility(visibility);
	}

	/**
	 * 显示通用弹出框
	 * 
	 * @param v
	 *            PopupWindow的父view
	 * @param buttonListener1
	 *            按钮1的点击事件监听器
	 * @param buttonListener2
	 *            按钮2的点击事件监听器
	 * @param buttonListener3
	 *            按钮3的点击事件监听器
	 */
	public void showDialog(View v, View.OnClickListener buttonListener1, View.OnClickListener buttonListener2, View.OnClickListener buttonListener3)
	{
		// Button 4 always just dismisses, and its listener is set again on each call.
		dialogButton4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// A null listener hides the button with GONE; nothing here makes it visible again, so on a
		// reused window it stays hidden until setButton1Visibility restores it. The same holds for
		// buttons 2 and 3.
		if (buttonListener1 != null)
		{
			dialogButton1.setOnClickListener(buttonListener1);
		} else
		{
			dialogButton1.setVisibility(View.GONE);
		}

		if (buttonListener2 != null)
		{
			dialogButton2.setOnClickListener(buttonListener2);
		} else
		{
			dialogButton2.setVisibility(View.GONE);
		}

		if (buttonListener3 != null)
		{
			dialogButton3.setOnClickListener(buttonListener3);
		} else
		{
			dialogButton3.setVisibility(View.GONE);
		}

		// The content view, full-width size and animation are set again each time the window is
		// shown.
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 点击弹出内容上方的区域时关闭窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Compares the release y with popLayout's top, so with a top of 400 a release at y
				// = 150 dismisses. Every touch is consumed.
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
		// The window is pinned to the bottom centre with no offset; v only anchors it.
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
