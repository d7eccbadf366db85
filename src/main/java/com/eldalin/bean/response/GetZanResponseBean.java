/*
 * Carries a ZanBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.ZanBean;

/**
 * 获取点赞列表的数据
 * 
 */
public class GetZanResponseBean extends ResponseBaseBean
{
	public ZanBean[] result;

}
