/*
 * Carries a FriendBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.FriendBean;

/**
 * 粉丝或关注结果返回
 * 
 */
public class GetMyGuanzhuOrFansResponseBean extends ResponseBaseBean
{
	public FriendBean[] result;
}
