/*
 * Bundles three arrays, GuangChangBean items in result, ChannelBean items in channel and LabelBean
 * items in lables, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.ChannelBean;
import com.eldalin.bean.GuangChangBean;
import com.eldalin.bean.LabelBean;

public class GetGuangChangResponseBean extends ResponseBaseBean
{
	public GuangChangBean[] result;
	
	/**
	 * 返回频道
	 */
	public ChannelBean[] channel;
	
	/**
	 * 返回标签
	 */
	public LabelBean[] lables;

}
