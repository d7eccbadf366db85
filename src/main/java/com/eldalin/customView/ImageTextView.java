package com.eldalin.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldalin.util.BiaoQingUtil;

/**
 * 能显示表情的TextView，文字中的[名称]显示为表情图片
 */
public class ImageTextView extends TextView
{

	public ImageTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 替换显示的文字，表情代码换成图片
	 */
	public void setImageText(String text)
	{
		// changeString2biaoqing只追加，先清空原来的文字
		setText("");
		BiaoQingUtil.changeString2biaoqing(getContext(), text, this);
	}

}
