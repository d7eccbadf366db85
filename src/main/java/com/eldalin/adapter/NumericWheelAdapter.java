package com.eldalin.adapter;

/**
 * 数字滚轮适配器，显示min到max的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	/** 显示格式，如"%02d"，为null时直接显示数字 */
	private String format;

	/**
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param format 显示格式
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Index 0 is minValue; an index outside the range has no item.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		if (format != null) {
			maxLen = Math.max(maxLen, String.format(format, maxValue).length());
		}
		return maxLen;
	}
}
