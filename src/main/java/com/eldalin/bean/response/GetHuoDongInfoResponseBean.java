/*
 * Pairs one HuoDongBean in activities with a HuoDongInfoBean array in result.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.HuoDongBean;
import com.eldalin.bean.HuoDongInfoBean;

public class GetHuoDongInfoResponseBean extends ResponseBaseBean
{
	public HuoDongBean activities;
	public HuoDongInfoBean[] result;
}
