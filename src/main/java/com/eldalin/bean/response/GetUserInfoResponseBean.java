/*
 * Carries a single UserBean in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.UserBean;

public class GetUserInfoResponseBean extends ResponseBaseBean
{
	/**
	 * 用户信息
	 */
	public UserBean result;
}
