/*
 * Carries a HuoDongBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.HuoDongBean;

public class GetHuoDongResponseBean extends ResponseBaseBean
{
	public HuoDongBean[] result;

}
