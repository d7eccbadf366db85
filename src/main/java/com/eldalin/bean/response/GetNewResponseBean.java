/*
 * Carries a single MyInfoNumberBean in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.MyInfoNumberBean;

public class GetNewResponseBean extends ResponseBaseBean
{
	public MyInfoNumberBean result;

}
