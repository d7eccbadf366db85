/*
 * Carries a ZuoPinBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.ZuoPinBean;

public class GetZuoPinListResponseBean extends ResponseBaseBean
{
	public ZuoPinBean[] result;

}
