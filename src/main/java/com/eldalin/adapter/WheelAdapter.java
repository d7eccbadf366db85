package com.eldalin.adapter;

/**
 * 滚轮接口，提供y轴上的项目计数和最大宽度的值
 */
public interface WheelAdapter {

	/**
	 * 获取项目数量
	 * 
	 * @return 项目数量
	 */
	public int getItemsCount();

	/**
	 * 返回 {@link WheelView} 内容
	 * 
	 * @param index
	 *            the item index
	 * @return 填充项内容
	 */
	public String getItem(int index);

	/**
	 * 返回 {@link WheelView} 最大宽度.
	 * 
	 * @return 填充项最大长度
	 */
	public int getMaximumLength();
}
