/*
 * Carries a UserBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.UserBean;

public class GetHotUserResponseBean extends ResponseBaseBean
{
	public UserBean[] result;

}
