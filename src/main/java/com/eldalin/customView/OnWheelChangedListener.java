package com.eldalin.customView;

public interface OnWheelChangedListener
{
	
	/**
	 * onChanged 滚轮改变监听回调方法
	 * @param wheel
	 * @param oldValue : 原滚轮id
	 * @param newValue : 新滚轮id
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
