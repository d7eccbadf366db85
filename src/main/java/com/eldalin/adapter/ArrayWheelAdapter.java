package com.eldalin.adapter;

import com.eldalin.bean.CityBean;
import com.eldalin.bean.ProvinceBean;

/**
 * 数组滚轮适配器。省显示name，市显示city，其他对象显示toString()
 * 
 * @param <T> 元素类型
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	/**
	 * @param items 滚轮项
	 */
	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// The beans have no toString, so their display fields are read here.
			if (item instanceof ProvinceBean) {
				return ((ProvinceBean) item).name;
			} else if (item instanceof CityBean) {
				return ((CityBean) item).city;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int maxLen = 0;
		for (int i = 0; i < items.length; i++) {
			String text = getItem(i);
			if (text != null && text.length() > maxLen) {
				maxLen = text.length();
			}
		}
		return maxLen;
	}
}
