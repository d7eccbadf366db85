/*
 * Callback passing a clicked item as a styled SpannableString plus plain text.
 */
package com.eldalin.ibusiness;

import android.text.SpannableString;

public interface OnBiaoQingItemClickCallBack {
	/**
	 * 表情点击回调
	 */
	void onItemClick(SpannableString str, String text);
}
