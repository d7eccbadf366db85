/*
 * Carries a NearbyBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.NearbyBean;

public class GetNearbyResponseBean extends ResponseBaseBean
{
	public NearbyBean[] result;

}
